/*
 * Shows events on a Baidu map in one of two modes, chosen by the EVENT_TYPE intent extra. Single
 * mode reads one coordinate from the intent, and on each resume zooms to it and places a plain
 * marker. All mode fetches the venue list over HTTP, parses it with Gson, adds one marker per
 * event, and wires marker taps and map taps to one shared info-window view. The previously focused
 * marker (mPreMarker) and the selected event id (mEventId) are state shared by the marker click,
 * the map click and the info-window click. The MapView's pause, resume and destroy calls follow
 * the activity's own lifecycle.
 */
package com.albevex.app.module.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevex.app.AlbevexContext;
import com.albevex.app.R;
import com.albevex.app.activity.BaseActivity;
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.bean.EventListBean;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.ui.ImageLoadView;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class EventMapActivity extends BaseActivity {
    public static final int EVENT_TYPE_ALL = 1;
    public static final int EVENT_TYPE_SINGLE = 0;
    public static final String EVENT_TYPE = "event_type";
    /**
     * Keys for the single-mode coordinates in the intent, and for the per-marker extraInfo Bundle
     * that addMarkers writes and the click listeners read back.
     */
    public static final String EVENT_LAT = "event_lat";
    public static final String EVENT_LON = "event_lon";
    public static final String EVENT_AVATAR = "event_avatar";
    public static final String EVENT_LOCATION = "event_location";
    public static final String EVENT_TITLE = "event_title";
    public static final String EVENT_VENUE = "event_venue";
    public static final String EVENT_ID = "event_id";
    public static final String EVENT_END = "event_end";
    private MapView mvEventMap;
    private AsyncHttp mAsyncHttp;
    private BitmapDescriptor mMarkerIcon;
    /**
     * Icon for the selected marker; on deselection the marker gets mMarkerIconEnd or mMarkerIcon
     * back, depending on the EVENT_END flag in its extraInfo.
     */
    private BitmapDescriptor mMarkerIconFoucs;
    private BitmapDescriptor mMarkerIconEnd;
    /**
     * One info-window view, inflated once in initAll and reused for every marker, with its texts
     * rewritten on each marker tap.
     */
    private RelativeLayout vInfoWindow;
    private TextView tvTitle;
    private TextView tvLocation;
    private ImageLoadView ilvImage;
    private TextView tvVenue;
    private InfoWindow mInfoWindow;
    private EventListBean mEventArray;
    /**
     * Marker currently showing the focus icon, or null before the first marker tap; it is kept so
     * its normal or ended icon can be restored later.
     */
    private Marker mPreMarker;
    /**
     * Server id of the event whose info window was last opened; the info-window click passes it on
     * to the details page.
     */
    private int mEventId;
    /**
     * Coordinate for single mode; it is set in initSingle and used again on every resume.
     */
    private LatLng mPosition;
    private int mScreenWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_map);
        // The extra is read with -1 as its default, so an absent extra matches neither mode
        // constant and neither init method runs.
        if (getIntent().getIntExtra(EVENT_TYPE, -1) == EVENT_TYPE_ALL) {
            initAll();
        } else if (getIntent().getIntExtra(EVENT_TYPE, -1) == EVENT_TYPE_SINGLE) {
            initSingle();
        }
        initActionBar();
    }

    private void initSingle() {
        mvEventMap = (MapView) findViewById(R.id.event_map);
        //隐藏缩放图标
        mvEventMap.showZoomControls(false);
        // Missing coordinates default to 0, which gives latitude 0, longitude 0.
        double lat = getIntent().getDoubleExtra(EVENT_LAT, 0);
        double lon = getIntent().getDoubleExtra(EVENT_LON, 0);
        mPosition = new LatLng(lat, lon);
    }

    private void initAll() {
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        //Info window view
        vInfoWindow = (RelativeLayout) getLayoutInflater().inflate(R.layout.info_window_event, null);
        // Tapping the shown info window opens the event details page in CommonFragmentActivity for
        // mEventId, the event picked by the last marker tap, sliding in from the right.
        vInfoWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra(CommonFragmentActivity.KEY, CommonFragmentActivity.EVENT_DETAILS_PAGE);
                intent.putExtra(CommonFragmentActivity.EXTRA_INT_KEY, mEventId);
                intent.setClass(EventMapActivity.this, CommonFragmentActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_activity_right_in, 0);
            }
        });
        //Info window view texts
        ilvImage = (ImageLoadView) vInfoWindow.findViewById(R.id.info_window_avatar);
        tvLocation = (TextView) vInfoWindow.findViewById(R.id.info_window_location);
        tvTitle = (TextView) vInfoWindow.findViewById(R.id.info_window_title);
        tvVenue = (TextView) vInfoWindow.findViewById(R.id.info_window_venue);
        //初始化,增加mvEventMap
        mvEventMap = (MapView) findViewById(R.id.event_map);
        //隐藏缩放图标
        mvEventMap.showZoomControls(false);
        //点击地图关闭InfoWindow
        mvEventMap.getMap().setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Deselects: the view is hidden, the focused marker gets its icon back from its
                // EVENT_END flag, and the window is removed from the map. mPreMarker is not
                // cleared, so the next marker tap resets that icon once more.
                vInfoWindow.setVisibility(View.GONE);
                if (mPreMarker != null) {
                    if (mPreMarker.getExtraInfo().getBoolean(EVENT_END)) {
                        mPreMarker.setIcon(mMarkerIconEnd);
                    } else {
                        mPreMarker.setIcon(mMarkerIcon);
                    }
                }
                mvEventMap.getMap().hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
        //初始化网络引擎
        mAsyncHttp = new AsyncHttp();
        // The venue list is requested once, when all mode starts; markers exist only after
        // onSuccess has run.
        mAsyncHttp.getRequest(AsyncHttp.RequestType.GET_GET_MAP_VENUES, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                // The progress dialog opened here is hidden in both onSuccess and onFailure.
                Utils.showProgressDialog(EventMapActivity.this, "请稍后...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                Gson gson = new Gson();
                // The whole body is parsed as an EventListBean, and its events list drives
                // addMarkers.
                mEventArray = gson.fromJson(responseBody, EventListBean.class);
                Utils.hideProgressDialog();
                //画上标记点
                addMarkers();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // On failure the error body goes to Utils.parserErrorInfo with the application
                // context, and no markers are added.
                Utils.parserErrorInfo(AlbevexContext.getInstance(), responseBody);
                Utils.hideProgressDialog();

            }
        });
    }

    private void initActionBar() {
        getActionBarCustomView()
                .setTitle("活动地图")
                .setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK)
                .setBackBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * Builds the three icons, adds one marker per event with its display fields copied into an
     * extraInfo Bundle, centres the map on the first event, and installs the marker click
     * listener. The map click listener uses these icons only when mPreMarker is set, which needs a
     * marker tap, and that can only happen after this method has run.
     */
    private void addMarkers() {
        //构建Marker图标
        mMarkerIconEnd = BitmapDescriptorFactory.fromResource(R.drawable.location_event_end);
        mMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.location_event);
        mMarkerIconFoucs = BitmapDescriptorFactory.fromResource(R.drawable.location_event_foucs);
        MarkerOptions option;
        for (EventListBean.EventBean e : mEventArray.getEvents()) {
            LatLng point = new LatLng(e.getLatitude(), e.getLongitude());
            // Expired events get the ended icon, and the same flag is stored under EVENT_END so
            // deselection can choose the right icon again.
            if (e.getIs_expired()) {
                option = new MarkerOptions().position(point).icon(mMarkerIconEnd);
            } else {
                option = new MarkerOptions().position(point).icon(mMarkerIcon);
            }
            //将值存入extraInfo,方便读取
            Bundle bundle = new Bundle();
            bundle.putString(EVENT_AVATAR, e.getMedium_cover_url());
            bundle.putString(EVENT_LOCATION, e.getLocation());
            bundle.putString(EVENT_TITLE, e.getTitle());
            bundle.putString(EVENT_VENUE, e.getVenue());
            bundle.putInt(EVENT_ID, e.getServer_id());
            bundle.putBoolean(EVENT_END, e.getIs_expired());
            //向地图添加Marker
            option.extraInfo(bundle);
            mvEventMap.getMap().addOverlay(option);
        }
        // With an empty list no marker is added and the camera stays where it was; otherwise it
        // moves to the first event in list order.
        if (!mEventArray.getEvents().isEmpty()) {
            LatLng point = new LatLng(mEventArray.getEvents().get(0).getLatitude(),
                    mEventArray.getEvents().get(0).getLongitude());
            animateToMarker(point);
        }
        //Set the listener for markers
        mvEventMap.getMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                //ExtraInfo
                Bundle bundle = marker.getExtraInfo();
                // The old marker gets its normal or ended icon back before the new one is focused.
                // Tapping the same marker twice resets it and then focuses it again, so it stays
                // focused.
                if (mPreMarker != null) {
                    if (mPreMarker.getExtraInfo().getBoolean(EVENT_END)) {
                        mPreMarker.setIcon(mMarkerIconEnd);
                    } else {
                        mPreMarker.setIcon(mMarkerIcon);
                    }
                    marker.setIcon(mMarkerIconFoucs);
                    mPreMarker = marker;
                    // The old info window is hidden first, so only one window shows at a time.
                    vInfoWindow.setVisibility(View.GONE);
                    mvEventMap.getMap().hideInfoWindow();
                } else {
                    marker.setIcon(mMarkerIconFoucs);
                    mPreMarker = marker;
                }

                //Animate to center
                animateToMarker(marker.getPosition());
                //Init the info window
                LatLng marker_point = marker.getPosition();
                tvTitle.setText(bundle.getString(EVENT_TITLE));
                tvVenue.setText(bundle.getString(EVENT_VENUE));
                tvLocation.setText(bundle.getString(EVENT_LOCATION));
                ilvImage.setImgUrl(bundle.getString(EVENT_AVATAR));
                // The info-window click listener set up in initAll reads this value.
                mEventId = bundle.getInt(EVENT_ID);
                // -60 is the vertical offset of the window from marker_point.
                mInfoWindow = new InfoWindow(vInfoWindow, marker_point, -60);
                // A tap on the map or on another marker hid the view before.
                vInfoWindow.setVisibility(View.VISIBLE);
                mvEventMap.getMap().showInfoWindow(mInfoWindow);
                return false;
            }
        });

    }

    /**
     * Animates the map centre to point, with only the target set in the MapStatus; it is used for
     * the first event and for every tapped marker.
     */
    private void animateToMarker(LatLng point) {
        //定义地图状态
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(point)
                .build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改变地图状态
        mvEventMap.getMap().animateMapStatus(mMapStatusUpdate);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MapView is destroyed together with the activity.
        mvEventMap.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mvEventMap.onResume()，实现地图生命周期管理
        if (mvEventMap != null)
            mvEventMap.onResume();
        // Single mode places its marker here and not in initSingle: at each resume the map
        // animates to zoom level 18 around mPosition and adds a marker with the normal icon.
        if (getIntent().getIntExtra(EVENT_TYPE, -1) == EVENT_TYPE_SINGLE) {
            mMarkerIcon = BitmapDescriptorFactory.fromResource(R.drawable.location_event);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(mPosition, 18);
            mvEventMap.getMap().animateMapStatus(u);
            MarkerOptions point_option = new MarkerOptions().position(mPosition).icon(mMarkerIcon);
            mvEventMap.getMap().addOverlay(point_option);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map view is paused together with the activity.
        mvEventMap.onPause();
    }
}
