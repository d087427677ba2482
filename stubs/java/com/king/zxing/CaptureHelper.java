// Stand-in for zxing-lite 1.x's CaptureHelper (not served). The camera is a device and is not
// rebuilt: the helper of the screen that is scanning takes the text a scan would give through
// CaptureHelper.scan(text) and hands it to the screen's OnCaptureCallback.
package com.king.zxing;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.SurfaceView;

public class CaptureHelper {
    private static CaptureHelper scanning;
    private OnCaptureCallback callback;

    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView) {
    }

    public CaptureHelper setOnCaptureCallback(OnCaptureCallback callback) {
        this.callback = callback;
        return this;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        return this;
    }

    public CaptureHelper fullScreenScan(boolean fullScreenScan) {
        return this;
    }

    public CaptureHelper supportVerticalCode(boolean supportVerticalCode) {
        return this;
    }

    public CaptureHelper continuousScan(boolean continuousScan) {
        return this;
    }

    public void onCreate() {
    }

    public void onResume() {
        scanning = this;
    }

    public void onPause() {
        if (scanning == this) {
            scanning = null;
        }
    }

    public void onDestroy() {
        onPause();
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /** What the camera would report: the text of the code in front of it. False when no screen scans. */
    public static boolean scan(String text) {
        CaptureHelper helper = scanning;
        return helper != null && helper.callback != null && helper.callback.onResultCallback(text);
    }
}
