// Stand-in for Google Play services (see README): a plain replacement that lets MapActivity run.
package com.google.android.gms.maps;

import android.location.Location;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final SupportMapFragment fragment;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private boolean myLocationEnabled;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public void moveCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target, update.zoom);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    /**
     * The map's view size; the screen's until the view is laid out.
     */
    public Projection getProjection() {
        View view = fragment.getView();
        DisplayMetrics screen = fragment.getResources().getDisplayMetrics();
        boolean laidOut = view != null && view.getWidth() > 0 && view.getHeight() > 0;
        return new Projection(camera, laidOut ? view.getWidth() : screen.widthPixels,
                laidOut ? view.getHeight() : screen.heightPixels);
    }

    /**
     * In this stub, each marker becomes a tappable text entry showing its snippet in the
     * fragment's view, unlike Google Maps, which draws it on the map; the view must already exist.
     */
    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        ViewGroup markers = (ViewGroup) fragment.getView();
        TextView entry = new TextView(markers.getContext());
        entry.setText(marker.getSnippet());
        entry.setPadding(16, 16, 16, 16);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        markers.addView(entry);
        return marker;
    }

    public void clear() {
        ((ViewGroup) fragment.getView()).removeAllViews();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * In this stub it gives the newest last-known fix of the enabled providers, not the location
     * shown by the map's my-location layer.
     */
    public Location getMyLocation() {
        return myLocationEnabled ? FusedLocationProviderApi.lastKnown(fragment.getActivity()) : null;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }
}
