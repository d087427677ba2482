// Stand-in for the Alibaba RTC SDK (org.webrtc.sdk, not served): the surface a video track is
// rendered on. A plain SurfaceView; the stand-in engine draws nothing on it.
package org.webrtc.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SophonSurfaceView extends SurfaceView {
    public SophonSurfaceView(Context context) {
        super(context);
    }

    public SophonSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
