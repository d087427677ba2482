// Stand-in for SmartRefresh's MaterialHeader (in no served 3.0.0-alpha artifact): a plain header
// built on the served ClassicsHeader; the first scheme color tints its arrow, progress and text.
package com.scwang.smart.refresh.header;

import android.content.Context;
import android.util.AttributeSet;

public class MaterialHeader extends ClassicsHeader {
    public MaterialHeader(Context context) {
        super(context);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialHeader setColorSchemeColors(int... colors) {
        if (colors != null && colors.length > 0) setAccentColor(colors[0]);
        return this;
    }
}
