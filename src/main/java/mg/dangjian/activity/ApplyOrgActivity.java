/*
 * Collects a name, ID number, phone number and current address and sends them as a GET request to
 * "/api/zhaozuzhi/addzuzhi". The three text rows share one edit popup. clickedViewId records which
 * row opened it, so onMessageEvent can put the EditEvent text into that row. Once location
 * permission is granted, a Baidu LocationClient reports regularly, and each report overwrites
 * address and its view. onDestroy stops the client. Submit needs a non-empty address and none of
 * the three rows still reading "填写".
 */
package mg.dangjian.activity;

import com.chenenyu.router.annotation.Route;
import com.zhouyou.http.EasyHttp;
import com.blankj.utilcode.constant.PermissionConstants;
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
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import mg.dangjian.R;
import mg.dangjian.base.BaseBusActivity;
import mg.dangjian.model.EditEvent;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.CustomEditTextBottomPopup;
import mg.dangjian.widget.TitleBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered with the router under "apply_org".
 */
@Route("apply_org")
public class ApplyOrgActivity extends BaseBusActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private TextView nameView;
    private ConstraintLayout nameLayout;
    private TextView idNumView;
    private ConstraintLayout idNumLayout;
    private TextView phoneView;
    private ConstraintLayout phoneLayout;
    private Button okButton;
    /**
     * Id of the row that last opened the popup. It is 0 until a row is clicked, so an event
     * arriving earlier changes nothing.
     */
    int clickedViewId;
    private TextView addressView;
    /**
     * Null until the first location report, and submit is blocked while it is empty.
     */
    String address;
    //    地图相关
    public LocationClient locationClient = null;
    /**
     * An inner class, so it can write address and addressView directly.
     */
    private ApplyOrgActivity.LocationListener locationListener = new LocationListener();

    private  void initViews(){
        titleBar=findViewById(R.id.title_bar);
        nameView=findViewById(R.id.tv_name);
        nameLayout=findViewById(R.id.cl_name);
        nameLayout.setOnClickListener(this);
        idNumView=findViewById(R.id.tv_id_num);
        idNumLayout=findViewById(R.id.cL_id_num);
        idNumLayout.setOnClickListener(this);
        phoneView=findViewById(R.id.tv_phone);
        phoneLayout=findViewById(R.id.cL_phone);
        phoneLayout.setOnClickListener(this);
        okButton=findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        addressView=findViewById(R.id.tv_address);
        ConstraintLayout addressLayout = findViewById(R.id.cL_address);
//        注册定位服务
        PermissionUtils utils =
                PermissionUtils.permission(PermissionConstants.LOCATION);
        // The client is built only from onGranted. Without permission locationClient stays null
        // and address stays empty, so submit cannot pass.
        utils.callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                // 声明LocationClient类
                locationClient = new LocationClient(getApplicationContext());
                // 注册监听函数
                locationClient.registerLocationListener(locationListener);
                // 配置定位SDK参数
                LocationClientOption option = new LocationClientOption();
                // 定位请求间隔，单位ms
                option.setScanSpan(1500);
                // 打开gps
                option.setOpenGps(true);
                // Asks for Baidu's bd09ll latitude and longitude, with the street address included
                // so that getAddrStr is filled. Combined with the 1500 ms scan span, reports keep
                // arriving for as long as the client runs.
                option.setCoorType("bd09ll");
                option.setIsNeedAddress(true);
                // 设置locationClientOption
                locationClient.setLocOption(option);
                // 启动地图定位
                locationClient.start();
            }
            @Override
            public void onDenied() {
                SnackbarUtils utils=SnackbarUtils.with(titleBar);
                utils.setMessage("功能所需权限被禁用");
                utils.showError();
            }
        });
        // Starts the asynchronous permission request. The location client is created only in the
        // callback.
        utils.request();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_org);
        initViews();
        initTitleBarWithTitle(titleBar,"申请加入组织");
        setStatusBarColor(R.color.colorPrimaryDark,false);
    }


    /**
     * Runs on the main thread, so the row views can be updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditEvent event) {
        // The text goes to the row saved in clickedViewId. Any other value, including the initial
        // 0, falls to default and is dropped.
        switch (clickedViewId){
            case R.id.cL_id_num:
                idNumView.setText(event.getMessage());
                break;
            case R.id.cL_phone:
                phoneView.setText(event.getMessage());
                break;
            case R.id.cl_name:
                nameView.setText(event.getMessage());
                break;
                default:break;
        }
    }

    //  地图定位回调
    public class LocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Every report overwrites the address. If no street address was resolved, this can be
            // null or empty, and submit stays blocked until a later report fills it.
            address=bdLocation.getAddrStr();
            addressView.setText(address);
        }
    }


    @Override
    protected void onDestroy() {
        // The client is null if permission was refused or never answered, so there is nothing to
        // stop.
        if (locationClient!=null&&locationListener!=null){
            // The client is stopped and its listener removed before super.onDestroy, so no later
            // report writes into views of a destroyed screen.
            locationClient.stop();
            locationClient.unRegisterLocationListener(locationListener);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cL_id_num:
            case R.id.cL_phone:
            case R.id.cl_name:
                // The row id is saved before the popup opens, so the reply lands in the right row.
                clickedViewId=v.getId();
                XPopup.Builder popupBuilder=new XPopup.Builder(activity);
                popupBuilder.autoOpenSoftInput(Boolean.valueOf(true));
                BasePopupView popupView= new CustomEditTextBottomPopup(activity);
                popupBuilder.asCustom(popupView);
                popupView.show();
                break;
            case R.id.btn_ok:
                String phoneText = phoneView.getText().toString().trim();
                String identityText = idNumView.getText().toString().trim();
                String nameText = nameView.getText().toString().trim();
                // A row still reading "填写" counts as unfilled. The address is checked for
                // emptiness because it comes only from location.
                if (TextUtils.isEmpty(address)||phoneText.equals("填写")||identityText.equals("填写")||nameText.equals("填写")){
                    SnackbarUtils utils=SnackbarUtils.with(titleBar);
                    utils.setMessage("信息不完整");
                    utils.show();
                }else{
                    WaitDialog.show(activity,"请稍候...");
                    // A GET request, so name, ID number, phone and address all travel as query
                    // parameters.
                    GetRequest request = EasyHttp.get(AppConfig.baseUrl+"/api/zhaozuzhi/addzuzhi");
                    request.params("username",nameText);
                    request.params("shenfenzheng",identityText);
                    request.params("mobile",phoneText);
                    request.params("address",address);
                    request.execute(new SimpleCallBack<String>() {
                        @Override
                        public void onError(ApiException e) {
                            TipDialog.dismiss();
                            e.printStackTrace();
                            SnackbarUtils utils=SnackbarUtils.with(titleBar);
                            utils.setMessage("服务器错误!错误代码:"+e.getCode());
                            utils.showError();
                        }
                        @Override
                        public void onSuccess(String s) {
                            try{
                                // The dismiss sits inside the try, so the dialog closes before any
                                // parse failure is handled.
                                TipDialog.dismiss();
                                SimpleBean simpleBean=gson.fromJson(s,SimpleBean.class);
                                if (simpleBean.getStatus()==1){
                                    ToastUtils.showShort("申请成功");
                                    // RESULT_OK lets the calling screen know the application went
                                    // through.
                                    setResult(RESULT_OK);
                                    finish();
                                }else if (simpleBean.getStatus()==-1){
                                    ToastUtils.showShort("身份信息已过期,请重新登录");
                                    // The login route opens on top, and this screen stays in
                                    // place.
                                    Router.build("login").go(activity);
                                }else{
                                    SnackbarUtils utils=SnackbarUtils.with(titleBar);
                                    utils.setMessage(simpleBean.getMsg());
                                    utils.show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                SnackbarUtils utils=SnackbarUtils.with(titleBar);
                                utils.setMessage("服务器竟然出错了!");
                                utils.showError();
                            }
                        }
                    });
                }
                break;
            default:break;
        }
    }
}
