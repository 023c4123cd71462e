// Stand-in for Google Play services (see README): a plain replacement that lets MapActivity run.
// Web-Mercator: at zoom z the world is 256 * 2^z pixels round.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {
    private final VisibleRegion visibleRegion;

    Projection(CameraPosition camera, int width, int height) {
        double world = 256 * Math.pow(2, camera.zoom);
        double x = (camera.target.longitude + 180) / 360 * world;
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        visibleRegion = new VisibleRegion(new LatLngBounds(point(x - width / 2.0, y + height / 2.0, world),
                point(x + width / 2.0, y - height / 2.0, world)));
    }

    private static LatLng point(double x, double y, double world) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new LatLng(latitude, x / world * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
