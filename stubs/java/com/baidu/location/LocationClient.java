// Stand-in for the Baidu Location SDK (a device's position service, not served and can't run here):
// the device's position is what a test sets with setTestLocation (Baidu bd09ll coordinates). start()
// and requestLocation() report it to the registered listeners on the main thread, and while started
// with a scan span of 1000 ms or more a fix follows every span; with no position set they report a
// failed fix (BDLocation.TypeCriteriaException).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static double testLatitude;
    private static double testLongitude;
    private static String testAddress;
    private static boolean hasTestLocation;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    /** Sets the device's position (latitude, longitude, street address) that later fixes report. */
    public static void setTestLocation(double latitude, double longitude, String address) {
        testLatitude = latitude;
        testLongitude = longitude;
        testAddress = address;
        hasTestLocation = true;
    }

    /** Forgets the position, so later fixes fail. */
    public static void clearTestLocation() {
        hasTestLocation = false;
        testAddress = null;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    private final Runnable periodic = new Runnable() {
        @Override
        public void run() {
            if (!started || option.scanSpan < 1000) return;
            report();
            mainHandler.postDelayed(this, option.scanSpan);
        }
    };

    public void start() {
        if (started) return;
        started = true;
        report();
        if (option.scanSpan >= 1000) mainHandler.postDelayed(periodic, option.scanSpan);
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(periodic);
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for one more fix: 0 when one will be reported, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) return 1;
        report();
        return 0;
    }

    private void report() {
        final BDLocation location = hasTestLocation
                ? new BDLocation(BDLocation.TypeNetWorkLocation, testLatitude, testLongitude,
                        option.isNeedAddress ? testAddress : null)
                : new BDLocation(BDLocation.TypeCriteriaException, Double.MIN_VALUE, Double.MIN_VALUE, null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) return;
                for (BDAbstractLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(location);
            }
        });
    }
}
