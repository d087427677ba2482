// Stand-in for the Baidu Map SDK (map service, not served and can't run here): what addOverlay takes.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
