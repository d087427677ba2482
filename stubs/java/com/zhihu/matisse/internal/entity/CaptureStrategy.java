// Stand-in for Matisse 0.5.x's CaptureStrategy (not served): where a camera shot would be stored (the stand-in offers no camera).
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
