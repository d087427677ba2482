// Stand-in for the Baidu Map SDK (map service, not served and can't run here): a thing on the map.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
