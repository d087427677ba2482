// Stand-in for the Baidu Location SDK (a device's position service, not served and can't run here):
// one fix, or a failed one (loc type TypeCriteriaException, no coordinates, no address).
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String addrStr;

    BDLocation(int locType, double latitude, double longitude, String addrStr) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The fix's accuracy radius in metres; the stand-in's fixes are exact. */
    public float getRadius() {
        return 0f;
    }

    /** The street address, or null when the fix failed or the option did not ask for it. */
    public String getAddrStr() {
        return addrStr;
    }
}
