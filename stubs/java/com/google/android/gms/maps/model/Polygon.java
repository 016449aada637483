package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' Polygon: a polygon drawn on the map. */
public final class Polygon {
    private final PolygonOptions options;

    public Polygon(PolygonOptions options) {
        this.options = options;
    }
}
