/*
 * Stand-in for the Baidu map SDK's marker (see MapView): its point, icon and extra info.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class Marker {
    final ImageView view;
    private final LatLng mPosition;
    private final Bundle mExtraInfo;

    Marker(MarkerOptions options, ImageView view) {
        this.view = view;
        mPosition = options.position;
        mExtraInfo = options.extraInfo;
        setIcon(options.icon);
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }

    public void setIcon(BitmapDescriptor icon) {
        if (icon != null) {
            view.setImageResource(icon.resourceId);
        }
    }
}
