// Stand-in for the Baidu Map SDK (map service, not served and can't run here): coordinate systems.
package com.baidu.mapapi;

public enum CoordType {
    BD09LL
}
