/*
 * Stand-in for the Baidu map SDK's map (see MapView): the centre and zoom, the markers added and
 * the info window shown.
 */
package com.baidu.mapapi.map;

import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mView;
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private LatLng mCenter = new LatLng(39.915, 116.404);
    private float mZoom = 12;
    private InfoWindow mInfoWindow;
    private OnMapClickListener mMapClickListener;
    private OnMarkerClickListener mMarkerClickListener;

    BaiduMap(MapView view) {
        mView = view;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    /** Adds a marker as an image of its icon that reports taps to the marker listener. */
    public Marker addOverlay(MarkerOptions options) {
        ImageView image = new ImageView(mView.getContext());
        final Marker marker = new Marker(options, image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMarkerClickListener != null) {
                    mMarkerClickListener.onMarkerClick(marker);
                }
            }
        });
        mMarkers.add(marker);
        mView.addView(image);
        return marker;
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        hideInfoWindow();
        mInfoWindow = infoWindow;
        mView.addView(infoWindow.view);
    }

    public void hideInfoWindow() {
        if (mInfoWindow != null) {
            mView.removeView(mInfoWindow.view);
            mInfoWindow = null;
        }
    }

    /** Moves the map at once: there is no animation to run. */
    public void animateMapStatus(MapStatusUpdate update) {
        mCenter = update.status.target != null ? update.status.target : mCenter;
        mZoom = update.status.zoom != null ? update.status.zoom : mZoom;
        mView.requestLayout();
    }

    LatLng center() {
        return mCenter;
    }

    /** Pixels per degree: a world 256 pixels wide at zoom 0, doubling with each level. */
    double pixelsPerDegree() {
        return 256 * Math.pow(2, mZoom - 3) / 360;
    }

    void placeAll() {
        for (Marker marker : mMarkers) {
            mView.place(marker.view, marker.getPosition(), 0);
        }
        if (mInfoWindow != null) {
            mView.place(mInfoWindow.view, mInfoWindow.position, mInfoWindow.yOffset);
        }
    }

    void mapClicked(LatLng point) {
        if (mMapClickListener != null) {
            mMapClickListener.onMapClick(point);
        }
    }
}
