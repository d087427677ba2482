/*
 * Shows the signed-in user's profile from the cached AppConfig.userInfo and lets the user replace
 * the avatar. onCreate binds and fills the views through initViews. Tapping the avatar requests
 * storage and camera permissions and opens a Matisse image picker with request code 103.
 * onActivityResult uploads the picked file as UpFile to the avatar endpoint. On a code of 1 it
 * writes the returned relative URL back into AppConfig.userInfo, posts a refresh_avatar
 * MessageEvent3 on EventBus and reloads the image. Profile timestamps are treated as seconds and
 * formatted through the shared dateFormat.
 */
package jaltaro.dangjian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.BaseBodyRequest;
import com.zhouyou.http.request.d;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.event.MessageEvent3;
import jaltaro.dangjian.net.NameContainerBean;
import jaltaro.dangjian.utils.GlideMatisseEngine;
import jaltaro.dangjian.widget.TitleBar;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private CircleImageView avatarView;
    private TextView userView;
    private TextView nameView;
    private TextView idNumView;
    private TextView phoneView;
    private TextView educationView;
    private TextView joinTimeView;
    private TextView joinAgeView;
    private TextView fromView;
    private TextView positionView;
    private TextView payTimeView;

    //创建SimpleDateFormat对象实例并定义好转换格式
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Must run after setContentView, because every lookup searches the inflated layout. When
     * AppConfig.userInfo is null it returns right after binding, which leaves the fields empty and
     * the avatar without a click listener, so no upload can start from this screen.
     */
    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
        userView = (TextView) findViewById(R.id.tv_user);
        nameView = (TextView) findViewById(R.id.tv_name);
        idNumView = (TextView) findViewById(R.id.tv_id_num);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        educationView = (TextView) findViewById(R.id.tv_education);
        joinTimeView = (TextView) findViewById(R.id.tv_join_time);
        joinAgeView = (TextView) findViewById(R.id.tv_join_age);
        fromView = (TextView) findViewById(R.id.tv_from);
        positionView = (TextView) findViewById(R.id.tv_position);
        payTimeView = (TextView) findViewById(R.id.tv_pay_time);
        if (AppConfig.userInfo == null)
            return;
        // Appending an empty string turns getUser() into a String, so a numeric value is shown as
        // text rather than going to the setText overload that takes a resource id.
        userView.setText(AppConfig.userInfo.getData().getUser() + "");
        nameView.setText(AppConfig.userInfo.getData().getName());
        // The stored avatar is a path relative to AppConfig.baseUrl; the upload handler keeps that
        // convention when it replaces it.
        Glide.with(activity).load(AppConfig.baseUrl + AppConfig.userInfo.getData().getAvatar()).into(avatarView);
        idNumView.setText(AppConfig.userInfo.getData().getIdNumber());
        phoneView.setText(AppConfig.userInfo.getData().getPhone());
        educationView.setText(AppConfig.userInfo.getData().getEducation());
        // getJoinTime() is in seconds; multiplying by the long literal 1000L gives milliseconds as
        // a long, so 1,500,000,000 becomes 1,500,000,000,000 without int overflow.
        joinTimeView.setText(TimeUtils.millis2String(AppConfig.userInfo.getData().getJoinTime()*1000L, dateFormat));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(AppConfig.userInfo.getData().getJoinTime()*1000L);
        int joinYear = calendar.get(Calendar.YEAR);
        Calendar cCalendar= Calendar.getInstance();
        int currentYear = cCalendar.get(Calendar.YEAR);
        // Counts calendar years only: a join in December viewed the following January shows 1年,
        // and a join earlier in the current year shows 0年.
        joinAgeView.setText((currentYear - joinYear)+"年");
        fromView.setText(AppConfig.userInfo.getData().getFrom());
        positionView.setText(AppConfig.userInfo.getData().getPosition());
        payTimeView.setText(TimeUtils.millis2String(AppConfig.userInfo.getData().getPayTime()*1000L, dateFormat));

        // Set only after the data is filled, so the early return above also leaves avatar changes
        // off.
        avatarView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 103 matches the forResult code used in onClick; any result other than RESULT_OK, such as
        // a cancelled picker, is ignored.
        if (requestCode == 103 && resultCode == RESULT_OK) {
            // Only the first selected path is sent.
            List<String> mSelected = Matisse.obtainPathResult(data);
            WaitDialog.show(activity, "请稍候...");
            BaseBodyRequest postRequest= EasyHttp.d(AppConfig.baseUrl + "/api/userindex/avatar");
            // The file part is named UpFile, and its progress callback deliberately does nothing.
            postRequest.a("UpFile",new File(mSelected.get(0)), new com.zhouyou.http.c.a_2() {
                @Override
                public void a(long currentSize, long totalSize, boolean done) {
                    // 不显示上传进度
                }
            });
            ((d) postRequest).a(new f<String>() {
                @Override
                public void d() {
                    super.d();
                    SnackbarUtils.with(titleBar).setMessage("正在加载").a();
                }

                @Override
                public void a(ApiException e) {
                    // Dismisses the TipDialog, then reports the ApiException's code in a snackbar
                    // on the title bar.
                    TipDialog.dismiss();
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).b();
                }

                @Override
                public void a(String response) {
                    // 获取返回数据
                    try {
                        TipDialog.dismiss();
                        // Code 1 means the upload succeeded, and -1 means the login has expired,
                        // so the user is routed to login. Any other code shows the server's
                        // message.
                        NameContainerBean containerBean = gson.fromJson(response, NameContainerBean.class);
                        if (containerBean.getCode() == 1){
                            ToastUtils.b("上传成功");
                            // Saves the relative URL into the cached profile so that screens built
                            // later from AppConfig.userInfo pick up the new avatar; the EventBus
                            // event carries the full URL, with baseUrl prepended.
                            AppConfig.userInfo.getData().setAvatar(containerBean.getData().getUrl());
                            EventBus.getDefault().a(new MessageEvent3("refresh_avatar", AppConfig.baseUrl + containerBean.getData().getUrl()));
                            Glide.with(activity).load(AppConfig.baseUrl + containerBean.getData().getUrl()).into(avatarView);
                        }else if (containerBean.getCode() == -1) {
                            ToastUtils.b("身份信息已过期,请重新登录");
                            Router.build("login").go(activity);
                        } else {
                            SnackbarUtils.with(titleBar).setMessage(containerBean.getMsg()).a();
                        }
                    } catch (Exception e) {
                        // A malformed body, or a null field met while reading it, ends here with a
                        // generic error snackbar.
                        e.printStackTrace();
                        SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").b();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_avatar) {
            // onDenied only shows a snackbar, so the picker opens only through onGranted.
            PermissionUtils.permission("android.permission-group.STORAGE", "android.permission-group.CAMERA")
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            // Opens an image-only picker that can also capture through the
                            // mg.dangjian.fileprovider authority; its result returns to
                            // onActivityResult under request code 103.
                            Matisse.from(activity).choose(MimeType.ofImage()).b(true).b(1).a(true)
                                    .captureStrategy(new CaptureStrategy(true, "mg.dangjian.fileprovider"))
                                    .imageEngine(new GlideMatisseEngine()).forResult(103);
                        }

                        @Override
                        public void onDenied() {
                            SnackbarUtils.with(titleBar).setMessage("功能所需权限被禁用").b();
                        }
                    }).request();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views. initViews must run before
        // initTitleBarWithTitle, because it is what assigns titleBar.
        setContentView(R.layout.activity_personal_info);
        initViews();
        initTitleBarWithTitle(titleBar, "个人资料");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }
}
