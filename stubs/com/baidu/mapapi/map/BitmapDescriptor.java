/*
 * Stand-in for the Baidu map SDK's marker icon (see MapView): a drawable resource.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
