// Stand-in for the Baidu Map SDK (map service, not served and can't run here): initialisation only.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType type) {
    }
}
