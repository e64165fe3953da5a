package x1;

/**
 * Stand-in for Google Play services' API exception: a failure with its status code (b()).
 */
public class b_2 extends Exception {
    private final int status;

    public b_2(int status, String message) {
        super(status + ": " + message);
        this.status = status;
    }

    public int b() {
        return status;
    }
}
