/*
 * Shows a Baidu map with the user's position and server-provided markers. The view is inflated and
 * set up only once per fragment instance, and initMap requests the location permission group. On
 * grant, a LocationClient using bd09ll coordinates feeds each fix into the map's my-location
 * layer, and markers are loaded. Each marker gets an info window with its name and moves the
 * camera to it. Pause, resume and destroy are forwarded to the MapView, and onDestroy also stops
 * the location client.
 */
package jaltaro.dangjian.fragment;

import android.Manifest;
import android.os.Bundle;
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
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.c;
import com.chenenyu.router.Router;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.base.BaseFragment;
import jaltaro.dangjian.net.LocationListBean;

public class MapFragment extends BaseFragment {

    private MapView mapView;
    View mapRootView;
    /**
     * Null until the permission is granted, which is why onDestroy checks it before stopping.
     */
    LocationClient locationClient;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated once per fragment instance and reused. initMap runs only then, so the
        // permission request and marker loading happen once.
        if (mapRootView == null) {
            mapRootView = inflater.inflate(R.layout.fragment_map, container, false);
            initMap(mapRootView);
        }
        return mapRootView;
    }

    @Override
    public void onDestroy() {
        if (locationClient != null) {
            locationClient.stop();
        }
        // The location layer is turned off and the MapView destroyed before the field is cleared.
        // Clearing it makes the listener's null check drop any fix that arrives later.
        mapView.getMap().setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // MapView has its own lifecycle, so the fragment's pause and resume must be passed on to
        // it.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    private void initMap(View rootView) {
        mapView = rootView.findViewById(R.id.bmapView);
        PermissionUtils permission = PermissionUtils.permission(Manifest.permission_group.LOCATION);
        permission.callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                // Everything that needs location, including the client, the my-location layer and
                // the marker request, is created only after the grant.
                locationClient = new LocationClient(activity);
                mapView.getMap().setMyLocationEnabled(true);
                LocationClientOption option = new LocationClientOption();
                // bd09ll is the coordinate type the Baidu map uses, so fixes can be passed
                // straight to the map.
                option.setCoorType("bd09ll");
                locationClient.setLocOption(option);
                locationClient.registerLocationListener(new BDAbstractLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation location) {
                        // Skips null fixes and any fix delivered after onDestroy has cleared
                        // mapView.
                        if (location == null || mapView == null) {
                            return;
                        }
                        MyLocationData locationData = new MyLocationData.Builder()
                                .accuracy(location.getRadius())
                                .latitude(location.getLatitude())
                                .longitude(location.getLongitude())
                                .build();
                        mapView.getMap().setMyLocationData(locationData);
                    }
                });
                locationClient.start();
                // Markers are requested only on grant; a denial shows a snackbar on the map and
                // loads none.
                loadMapMarkers();
            }

            @Override
            public void onDenied() {
                // The snackbar is anchored to mapView, which is bound before the request, so it is
                // available here.
                SnackbarUtils.with(mapView).setMessage("功能所需权限被禁用").b();
            }
        });
        permission.request();
    }

    /**
     * Fetches marker locations. On code 1 every item is drawn, -1 routes to login, and any other
     * code shows the server message in a snackbar.
     */
    private void loadMapMarkers() {
        EasyHttp.c(AppConfig.baseUrl + "/api/dangwu/ditu")
                .a(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        e.printStackTrace();
                        SnackbarUtils.with(mapView).setMessage("服务器错误!错误代码:" + e.getCode()).b();
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            LocationListBean locationResponse = gson.fromJson(s, LocationListBean.class);
                            if (locationResponse.getCode() == 1) {
                                // The camera is moved inside the loop, so it ends centred at zoom
                                // 18 on the last item. With 3 items, the view finishes on the
                                // third.
                                for (LocationListBean.LocationItemBean locationItem : locationResponse.getData()) {
                                    LatLng markerPoint = new LatLng(locationItem.getLatitude(), locationItem.getLongitude());
                                    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.logo_icon);
                                    MarkerOptions markerOptions = new MarkerOptions()
                                            .position(markerPoint)
                                            .icon(markerIcon);
                                    mapView.getMap().addOverlay(markerOptions);
                                    TextView infoView = new TextView(activity);
                                    infoView.setBackgroundResource(R.color.transparent_white);
                                    infoView.setText(locationItem.getName());
                                    // The same value is used for all four sides of the info window
                                    // text.
                                    int padding = c.a(6.0F);
                                    infoView.setPadding(padding, padding, padding, padding);
                                    // The info window is placed at the marker point, with -50 as
                                    // its vertical offset.
                                    InfoWindow infoWindow = new InfoWindow(infoView, markerPoint, -50);
                                    mapView.getMap().showInfoWindow(infoWindow, false);
                                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(markerPoint).zoom(18).build());
                                    mapView.getMap().setMapStatus(mapStatusUpdate);
                                }
                            }else if (locationResponse.getCode() == -1) {
                                ToastUtils.b("身份信息已过期,请重新登录");
                                Router.build("login").a(activity);
                            } else {
                                SnackbarUtils.with(mapView).setMessage("加载失败:" + locationResponse.getMsg()).b();
                            }
                        } catch (Exception e) {
                            // Malformed JSON or a null data list (the loop would throw) ends here
                            // with a generic snackbar.
                            e.printStackTrace();
                            SnackbarUtils.with(mapView).setMessage("服务器竟然出错了!").b();
                        }
                    }
                });
    }
}
