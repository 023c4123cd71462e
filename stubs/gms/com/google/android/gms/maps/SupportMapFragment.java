// Stand-in for Google Play services (see README): a plain replacement that lets MapActivity run.
// Its view draws no map: it lists each marker as a tappable entry showing the marker's snippet.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap(this);

    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout markers = new LinearLayout(inflater.getContext());
        markers.setOrientation(LinearLayout.VERTICAL);
        markers.setGravity(Gravity.CENTER);
        return markers;
    }
}
