/*
 * Stand-in for the Baidu map SDK's map view (see com.baidu.mapapi.SDKInitializer): no tiles are
 * drawn. Each marker is an image of its icon, placed around the map's centre by a flat projection
 * at the map's zoom; the info window sits above its point. A tap on a marker goes to the marker
 * listener, a tap elsewhere to the map listener.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap mMap;
    private float mTouchX;
    private float mTouchY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE8EEF2);
        mMap = new BaiduMap(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                double perDegree = mMap.pixelsPerDegree();
                mMap.mapClicked(new LatLng(mMap.center().latitude - (mTouchY - getHeight() / 2.0) / perDegree,
                        mMap.center().longitude + (mTouchX - getWidth() / 2.0) / perDegree));
            }
        });
    }

    public BaiduMap getMap() {
        return mMap;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        mTouchX = event.getX();
        mTouchY = event.getY();
        return super.dispatchTouchEvent(event);
    }

    /** There are no zoom controls to show. */
    public void showZoomControls(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        removeAllViews();
    }

    /** Places a child with its bottom centre on the point, raised by yOffset pixels. */
    void place(View child, LatLng point, int yOffset) {
        int x = (int) Math.round(getWidth() / 2.0 + (point.longitude - mMap.center().longitude) * mMap.pixelsPerDegree());
        int y = (int) Math.round(getHeight() / 2.0 - (point.latitude - mMap.center().latitude) * mMap.pixelsPerDegree());
        child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int left = x - child.getMeasuredWidth() / 2;
        int top = y + yOffset - child.getMeasuredHeight();
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mMap.placeAll();
    }
}
