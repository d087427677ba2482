// Stand-in for zxing-lite 1.x (its capture helper is not served): the result of one scan.
package com.king.zxing;

public interface OnCaptureCallback {
    boolean onResultCallback(String result);
}
