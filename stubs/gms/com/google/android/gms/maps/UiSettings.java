// Stand-in for Google Play services (see README): a plain replacement that lets MapActivity run.
// Flags only: the stand-in shows no controls.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean myLocationButtonEnabled;
    private boolean rotateGesturesEnabled;
    private boolean zoomControlsEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
