/*
 * Collects a name, ID number and phone number through popups, plus a located address, and posts
 * them to /api/zhaozuzhi/addzuzhi as an application to join an organisation. Each row tap records
 * its id in selectedFieldId before opening a CustomEditTextBottomPopup, and onMessageEvent routes
 * the next MessageEvent2 value to that row's text. The location client is created and started only
 * in the a() branch of the permission callback, and its listener keeps overwriting address;
 * onDestroy stops the client when it exists. Submitting needs all three rows changed from "填写" and
 * a non-empty address; code 1 finishes with RESULT_OK and -1 routes to login.
 */
package jaltaro.dangjian.activity;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseBusActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.event.MessageEvent2;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.widget.CustomEditTextBottomPopup;
import jaltaro.dangjian.widget.TitleBar;

public class ApplyOrgActivity extends BaseBusActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private TextView nameText;
    private ConstraintLayout nameLayout;
    private TextView idNumText;
    private ConstraintLayout idNumLayout;
    private TextView phoneText;
    private ConstraintLayout phoneLayout;
    private Button okButton;
    private TextView addressText;
    /**
     * Stays null unless the permission callback's a() branch ran, which is why onDestroy checks it
     * before stopping.
     */
    public LocationClient locationClient = null;
    /**
     * Created with the activity; the inner class writes address and addressText directly.
     */
    private LocationListener locationListener = new LocationListener();
    /**
     * Id of the row tapped last; before any tap it is 0, which matches no case in onMessageEvent,
     * so such an event changes nothing.
     */
    int selectedFieldId;
    /**
     * Null until the first location callback; the submit check treats null and empty alike and
     * refuses.
     */
    String address;

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        nameText = (TextView) findViewById(R.id.tv_name);
        nameLayout = (ConstraintLayout) findViewById(R.id.cl_name);
        nameLayout.setOnClickListener(this);
        idNumText = (TextView) findViewById(R.id.tv_id_num);
        idNumLayout = (ConstraintLayout) findViewById(R.id.cL_id_num);
        idNumLayout.setOnClickListener(this);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        phoneLayout = (ConstraintLayout) findViewById(R.id.cL_phone);
        phoneLayout.setOnClickListener(this);
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        addressText = (TextView) findViewById(R.id.tv_address);
        final ConstraintLayout addressLayout = (ConstraintLayout) findViewById(R.id.cL_address);

        // Location starts only from the a() branch of this callback; b() just shows a
        // disabled-permission snackbar, and address then stays null, so submit cannot pass.
        PermissionUtils permissionUtils = PermissionUtils.a(Manifest.permission_group.LOCATION);
        permissionUtils.a(new PermissionUtils.d() {
            @Override
            public void a() {
                locationClient = new LocationClient(getApplicationContext());
                //声明LocationClient类
                locationClient.registerLocationListener(locationListener);
                //注册监听函数
                LocationClientOption option = new LocationClientOption();
                // Repeating updates every 1500 ms keep replacing address, so a submission sends
                // the most recent one.
                option.setScanSpan(1500);
                //设置发起定位请求的间隔，单位ms
                option.setOpenGps(true);
                //设置是否使用gps
                option.setCoorType("bd09ll");
                //设置返回经纬度坐标类型，bd09ll：百度经纬度坐标
                option.setIsNeedAddress(true);
                //设置是否需要地址信息
                locationClient.setLocOption(option);
                //将配置好的LocationClientOption对象，通过setLocOption方法传递给LocationClient对象使用
                locationClient.start();
                //调用LocationClient的start()方法，便可发起定位请求
            }

            @Override
            public void b() {
                SnackbarUtils.a(titleBar).a("功能所需权限被禁用").b();
            }
        });
        permissionUtils.a();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                String mobile = phoneText.getText().toString().trim();
                String idNum = idNumText.getText().toString().trim();
                String name = nameText.getText().toString().trim();
                // "填写" marks a row the user never filled; all three rows and the address must
                // pass, otherwise only the "信息不完整" snackbar shows.
                if (!TextUtils.isEmpty(address) && !mobile.equals("填写") && !idNum.equals("填写") && !name.equals("填写")) {
                    WaitDialog.show(activity, "请稍候...");
                    c request = (c) com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/zhaozuzhi/addzuzhi");
                    request.b("username", name);
                    request.b("shenfenzheng", idNum);
                    request.b("mobile", mobile);
                    request.b("address", address);
                    request.a(new f<String>() {
                        @Override
                        public void a(ApiException e) {
                            TipDialog.dismiss();
                            e.printStackTrace();
                            SnackbarUtils.a(titleBar).a("服务器错误!错误代码:" + e.getCode()).b();
                        }

                        @Override
                        public void a(String s) {
                            try {
                                TipDialog.dismiss();
                                EmptyResultBean emptyResultBean = gson.fromJson(s, EmptyResultBean.class);
                                if (emptyResultBean.getCode() == 1) {
                                    p.b("申请成功");
                                    setResult(RESULT_OK);
                                    finish();
                                } else if (emptyResultBean.getCode() == -1) {
                                    p.b("身份信息已过期,请重新登录");
                                    Router.build("login").go(activity);
                                } else {
                                    SnackbarUtils.a(titleBar).a(emptyResultBean.getMsg()).a();
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                SnackbarUtils.a(titleBar).a("服务器竟然出错了!").b();
                            }
                        }
                    });
                } else {
                    SnackbarUtils.a(titleBar).a("信息不完整").a();
                }
                break;
            case R.id.cL_id_num:
            case R.id.cL_phone:
            case R.id.cl_name:
                // Stored before the popup opens so onMessageEvent knows which row the next value
                // belongs to; tapping another row first sends the next value there instead.
                selectedFieldId = v.getId();
                XPopup.Builder builder = new XPopup.Builder(activity);
                builder.a(true);
                final BasePopupView popupView = new CustomEditTextBottomPopup(activity);
                builder.asCustom(popupView);
                popupView.show();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_org);
        initViews();
        initTitleBarWithTitle(titleBar, "申请加入组织");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    @Override
    protected void onDestroy() {
        // Skips cleanup when the permission callback never created the client; otherwise the
        // client is stopped and the listener unregistered before the activity goes.
        if (null != locationClient && null != locationListener) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(locationListener);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent2 event) {
        // The value goes to the row tapped last; an event with no matching row id is dropped.
        switch (selectedFieldId) {
            case R.id.cl_name:
                nameText.setText(event.getValue());
                break;
            case R.id.cL_id_num:
                idNumText.setText(event.getValue());
                break;
            case R.id.cL_phone:
                phoneText.setText(event.getValue());
                break;
        }
    }

    /**
     * 实现定位回调监听
     */
    public class LocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Each update replaces both the field and the label, so the label shows what a submit
            // would send.
            address = location.getAddrStr();
            //获取地址信息
            addressText.setText(address);
        }
    }
}
