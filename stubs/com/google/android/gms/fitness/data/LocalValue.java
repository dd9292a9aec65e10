// Stand-in for Play services Fitness's LocalValue.
package com.google.android.gms.fitness.data;

public final class LocalValue {
    private final int value;

    LocalValue(int value) {
        this.value = value;
    }

    public int asInt() {
        return value;
    }
}
