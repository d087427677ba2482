// Stand-in for the Baidu Location SDK (a device's position service, not served and can't run here):
// the callback a LocationClient reports each fix to.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
