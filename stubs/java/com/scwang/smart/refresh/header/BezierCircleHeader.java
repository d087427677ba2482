// Stand-in for SmartRefresh's BezierCircleHeader (in no served 3.0.0-alpha artifact): a plain
// header built on the served ClassicsHeader.
package com.scwang.smart.refresh.header;

import android.content.Context;
import android.util.AttributeSet;

public class BezierCircleHeader extends ClassicsHeader {
    public BezierCircleHeader(Context context) {
        super(context);
    }

    public BezierCircleHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
