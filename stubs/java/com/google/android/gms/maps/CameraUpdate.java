package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps' CameraUpdate: either a new target and zoom, or a scroll by pixels
 * (Web Mercator, 256-pixel tiles).
 */
public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final float scrollX;
    private final float scrollY;

    CameraUpdate(LatLng target, float zoom, float scrollX, float scrollY) {
        this.target = target;
        this.zoom = zoom;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }

    CameraPosition applyTo(CameraPosition current) {
        if (target != null) {
            return new CameraPosition(target, zoom);
        }
        // Scrolls in a 256-pixel-tile world with no screen-density scaling, unlike Google Maps,
        // whose scrollBy takes screen pixels.
        double size = 256 * Math.pow(2, current.zoom);
        double sinLat = Math.sin(Math.toRadians(current.target.latitude));
        double x = (current.target.longitude + 180) / 360 * size + scrollX;
        double y = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * size + scrollY;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new CameraPosition(new LatLng(lat, x / size * 360 - 180), current.zoom);
    }
}
