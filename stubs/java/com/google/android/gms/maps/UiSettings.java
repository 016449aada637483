package com.google.android.gms.maps;

/** Stand-in for Google Maps' UiSettings: the map's zoom buttons and gestures switches. */
public class UiSettings {
    private boolean zoomControlsEnabled = true;
    private boolean allGesturesEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        // Only stored; no map here reacts to either switch.
        zoomControlsEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
