package i2;

/**
 * Stand-in for Play Games' annotated data: the loaded value (a()).
 */
public class b_2<T> {
    private final T value;

    b_2(T value) {
        this.value = value;
    }

    public T a() {
        return value;
    }
}
