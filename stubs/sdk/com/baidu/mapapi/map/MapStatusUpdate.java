/*
 * Stand-in for the Baidu map SDK: a change of the map's centre or zoom; the map draws nothing, so
 * nothing of it is kept.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}
