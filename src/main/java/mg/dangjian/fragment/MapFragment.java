/*
 * Shows a map page that tracks the device's location and marks places loaded from the server.
 * onCreateView inflates the layout once, caches it and calls initMap on that first pass. initMap
 * asks for location permission; only after it is granted does it start a LocationClient that feeds
 * the map's location layer, and then call loadMarkers, which adds a marker and label for each
 * server entry. onPause, onResume and onDestroy pass the lifecycle on to the MapView, and
 * onDestroy also stops location updates.
 */
package mg.dangjian.fragment;

import android.os.Bundle;
import com.blankj.utilcode.constant.PermissionConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import mg.dangjian.R;
import mg.dangjian.base.BaseFragment;
import mg.dangjian.net.MapBean;
import mg.dangjian.system.AppConfig;

public class MapFragment extends BaseFragment {
    /**
     * Created only in onGranted, so it stays null when permission is denied; onDestroy checks for
     * that.
     */
    LocationClient locationClient;
    private MapView mapView;
    /**
     * Cached root view that onCreateView reuses instead of inflating again.
     */
    View mapRootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mapRootView == null) {
            mapRootView = inflater.inflate(R.layout.fragment_map, container, false);
            // Runs only when the view is first inflated, so the permission request and marker
            // load happen once.
            initMap(mapRootView);
        }

        return mapRootView;
    }

    @Override
    public void onDestroy() {
        // Stops updates first; any fix that still arrives is dropped by the mapView null check in
        // the listener, since mapView is set to null below.
        if (locationClient != null) locationClient.stop();
        mapView.getMap().setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Passes the pause on to the MapView; onResume does the same for resume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    private void initMap(View v) {
        mapView = v.findViewById(R.id.bmapView);
        // The permission request is asynchronous, and all location and marker setup waits for
        // onGranted.
        PermissionUtils.permission(PermissionConstants.LOCATION).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                locationClient = new LocationClient(activity);
                mapView.getMap().setMyLocationEnabled(true);
                LocationClientOption option = new LocationClientOption();
                // Fixes are requested in the bd09ll coordinate type before they are passed to the
                // map's location layer.
                option.setCoorType("bd09ll");
                locationClient.setLocOption(option);
                locationClient.registerLocationListener(new BDAbstractLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation location) {
                        // Guards against an absent fix and against callbacks after onDestroy has
                        // set mapView to null.
                        if (location == null || mapView == null) return;
                        mapView.getMap().setMyLocationData(new MyLocationData.Builder()
                                .accuracy(location.getRadius())
                                .latitude(location.getLatitude())
                                .longitude(location.getLongitude())
                                .build());
                    }
                });
                locationClient.start();

                // Markers load only after permission is granted, so a denial leaves the map
                // without them.
                loadMarkers();
            }

            @Override
            public void onDenied() {
                // The error snackbar is attached to mapView.
                SnackbarUtils.with(mapView)
                        .setMessage("功能所需权限被禁用")
                        .showError();
            }
        }).request();
    }

    /**
     * Fetches the place list and draws each entry; an empty list adds nothing and leaves the map
     * view where it was.
     */
    private void loadMarkers() {
        EasyHttp.get(AppConfig.baseUrl + "/api/dangwu/ditu")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        e.printStackTrace();
                        SnackbarUtils.with(mapView)
                                .setMessage("服务器错误!错误代码:" + e.getCode())
                                .showError();
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            MapBean b = gson.fromJson(s, MapBean.class);
                            if (b.getStatus() == 1) {
                                // For each entry, getWei() is used as latitude and getJing() as
                                // longitude.
                                for (MapBean.DataBean mdb : b.getData()) {

                                    //定义Maker坐标点
                                    LatLng point = new LatLng(mdb.getWei(), mdb.getJing());
                                    //构建Marker图标
                                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.logo_icon);
                                    //构建MarkerOption，用于在地图上添加Marker
                                    MarkerOptions option = new MarkerOptions()
                                            .position(point)
                                            .icon(bitmap);
                                    //在地图上添加Marker，并显示
                                    mapView.getMap().addOverlay(option);

                                    // Each entry gets a label view built in code that shows
                                    // getGroups(), with 6dp padding converted to pixels.
                                    TextView infoTextView = new TextView(activity);
                                    infoTextView.setBackgroundResource(R.color.transparent_white);
                                    //信息窗口文字内容
                                    infoTextView.setText(mdb.getGroups());
                                    //信息窗口文字样式
                                    int infoPadding = ConvertUtils.dp2px(6.0F);
                                    infoTextView.setPadding(infoPadding, infoPadding, infoPadding, infoPadding);
                                    //创建InfoWindow
                                    InfoWindow infoWindow = new InfoWindow(infoTextView, point, -50);
                                    //显示InfoWindow
                                    mapView.getMap().showInfoWindow(infoWindow, false);

                                    //设置地图中心点以及缩放级别
                                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                                            .newMapStatus(new MapStatus.Builder().target(point).zoom(18).build());
                                    // The map is recentered on every pass, so after the loop it
                                    // sits at zoom 18 on the last entry; with three entries, the
                                    // third ends up centered.
                                    mapView.getMap().setMapStatus(mapStatusUpdate);
                                }
                            } else if (b.getStatus() == -1) {
                                // Status -1 is handled as an expired session, as in the home
                                // screen's requests.
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(activity);
                            } else {
                                SnackbarUtils.with(mapView)
                                        .setMessage("加载失败:" + b.getMsg())
                                        .showError();
                            }
                        } catch (Exception e) {
                            // Any parse or null error, including a null data list, ends here and
                            // shows a generic snackbar.
                            e.printStackTrace();
                            SnackbarUtils.with(mapView)
                                    .setMessage("服务器竟然出错了!")
                                    .showError();
                        }
                    }
                });
    }
}
