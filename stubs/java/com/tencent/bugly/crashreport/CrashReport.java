// Stand-in for Tencent Bugly (crash-report service): a no-op, since the real one takes over the
// uncaught-exception handler and kills the test JVM.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
