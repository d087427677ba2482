// Stand-in for the Baidu Map SDK (map service, not served and can't run here): a plain view with no
// map tiles. It draws each marker as a red dot at its place around the camera (Web Mercator, the zoom
// level as in Baidu's), and lays each info window's view out above its point.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xFFF2EFE9);
        dotPaint.setColor(0xFFE53935);
        ringPaint.setColor(0xFFFFFFFF);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.overlays.clear();
        map.infoWindows.clear();
        removeAllViews();
    }

    /** Screen x and y of a point around the camera at the current zoom. */
    private float[] toScreen(LatLng p) {
        double worldSize = 256 * Math.pow(2, map.status.zoom) * getResources().getDisplayMetrics().density;
        double x = (mercatorX(p.longitude) - mercatorX(map.status.target.longitude)) * worldSize;
        double y = (mercatorY(p.latitude) - mercatorY(map.status.target.latitude)) * worldSize;
        return new float[]{(float) (getWidth() / 2.0 + x), (float) (getHeight() / 2.0 + y)};
    }

    private static double mercatorX(double lng) {
        return lng / 360.0;
    }

    private static double mercatorY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
        return -Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = 6 * getResources().getDisplayMetrics().density;
        for (Overlay o : map.overlays) {
            if (!(o instanceof Marker)) continue;
            float[] xy = toScreen(((Marker) o).position);
            canvas.drawCircle(xy[0], xy[1], r + 2, ringPaint);
            canvas.drawCircle(xy[0], xy[1], r, dotPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (InfoWindow w : map.infoWindows) {
            if (w.view.getParent() != this) continue;
            View v = w.view;
            float[] xy = toScreen(w.position);
            int l = Math.round(xy[0] - v.getMeasuredWidth() / 2f);
            int b = Math.round(xy[1] + w.yOffset);
            v.layout(l, b - v.getMeasuredHeight(), l + v.getMeasuredWidth(), b);
        }
    }
}
