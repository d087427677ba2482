// Stand-in for the Baidu Map SDK (map service, not served and can't run here): the map of a MapView.
// It keeps the markers and the info windows the app adds, the camera it sets and the my-location data;
// the MapView draws them.
package com.baidu.mapapi.map;

import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    final MapView mapView;
    final List<Overlay> overlays = new ArrayList<>();
    final List<InfoWindow> infoWindows = new ArrayList<>();
    /** Baidu's default camera: Tiananmen at zoom 12. */
    MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    boolean myLocationEnabled;
    MyLocationData myLocationData;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        mapView.invalidate();
        return overlay;
    }

    /** Shows the window's view over its point, in place of the ones shown before. */
    public void showInfoWindow(InfoWindow window) {
        showInfoWindow(window, true);
    }

    /** Shows the window's view over its point, in place of the ones shown before if isHideOthers. */
    public void showInfoWindow(InfoWindow window, boolean isHideOthers) {
        if (isHideOthers) {
            for (InfoWindow w : infoWindows) mapView.removeView(w.view);
            infoWindows.clear();
        }
        infoWindows.add(window);
        if (window.view.getParent() != null) ((ViewGroup) window.view.getParent()).removeView(window.view);
        mapView.addView(window.view, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                MapView.LayoutParams.WRAP_CONTENT));
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus s = update.status;
        status = new MapStatus(s.target != null ? s.target : status.target, Float.isNaN(s.zoom) ? status.zoom : s.zoom);
        mapView.requestLayout();
        mapView.invalidate();
    }

    public MapStatus getMapStatus() {
        return status;
    }
}
