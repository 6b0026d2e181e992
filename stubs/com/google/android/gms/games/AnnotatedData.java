// Stand-in for Play services' AnnotatedData (com.google.android.gms.games), which is not served.
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
