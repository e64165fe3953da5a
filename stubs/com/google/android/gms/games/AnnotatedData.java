package com.google.android.gms.games;

/**
 * Stand-in for Play Games' annotated data: the loaded value.
 */
public class AnnotatedData<T> {
    private final T value;

    AnnotatedData(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
