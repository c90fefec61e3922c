/*
 * Stand-in for the Baidu map SDK's point of interest (see MapView): the stand-in shows none.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
