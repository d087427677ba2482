// Stand-in for the Baidu Location SDK (a device's position service, not served and can't run here):
// the client's settings. Only isNeedAddress changes what a fix holds.
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;
    boolean openGps;
    String coorType = "gcj02";
    boolean isNeedAddress;

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
