// Stand-in for Google Play services (see README): a plain replacement that lets MapActivity run.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
