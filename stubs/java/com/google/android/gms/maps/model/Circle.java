package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' Circle: a circle drawn on the map. */
public final class Circle {
    private final CircleOptions options;

    public Circle(CircleOptions options) {
        this.options = options;
    }
}
