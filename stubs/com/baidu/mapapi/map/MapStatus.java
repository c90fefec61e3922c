/*
 * Stand-in for the Baidu map SDK's map state (see MapView): a centre and, when set, a zoom.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
    final LatLng target;
    final Float zoom;

    MapStatus(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static class Builder {
        private LatLng mTarget;

        public Builder target(LatLng target) {
            mTarget = target;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(mTarget, null);
        }
    }
}
