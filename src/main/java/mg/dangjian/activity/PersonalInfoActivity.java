/*
 * Shows the signed-in user's profile from the shared AppConfig.userInfo record and lets the user
 * replace the avatar. initViews fills every text view once from that cached record. If the record
 * is null it only binds the views and leaves the avatar unclickable. Tapping the avatar asks for
 * storage and camera permission, then opens a single-image picker under request code 103.
 * onActivityResult posts the picked file as an upload. On success it writes the new image path
 * back into AppConfig.userInfo, reloads the avatar and broadcasts the full URL over EventBus.
 */
package mg.dangjian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.constant.PermissionConstants;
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
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.body.ProgressResponseCallBack;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.PostRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.model.MessageEvent;
import mg.dangjian.net.AvatarBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.MatisseGlideEngine;
import mg.dangjian.widget.TitleBar;

import org.greenrobot.eventbus.EventBus;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private CircleImageView avatarView;
    private TextView uidView, nameView, idNumView, phoneView, educationView, joinTimeView, joinAgeView, fromView, positionView, payTimeView;
    /**
     * Day-level pattern used for both the join date and the last dues date; it is created in
     * initViews, so it is null before that runs.
     */
    SimpleDateFormat dateFormat;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        initViews();
        initTitleBarWithTitle(titleBar, "个人资料");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        avatarView = findViewById(R.id.iv_avatar);
        uidView = findViewById(R.id.tv_user);
        nameView = findViewById(R.id.tv_name);
        idNumView = findViewById(R.id.tv_id_num);
        phoneView = findViewById(R.id.tv_phone);
        educationView = findViewById(R.id.tv_education);
        joinTimeView = findViewById(R.id.tv_join_time);
        joinAgeView = findViewById(R.id.tv_join_age);
        fromView = findViewById(R.id.tv_from);
        positionView = findViewById(R.id.tv_position);
        payTimeView = findViewById(R.id.tv_pay_time);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // With no cached user the fields keep their layout defaults and no click listener is set,
        // so no avatar upload can start from this screen.
        if (AppConfig.userInfo == null) return;
        uidView.setText("" + AppConfig.userInfo.getInfo().getUid());
        nameView.setText(AppConfig.userInfo.getInfo().getUsername());
        // The stored avatar is a path appended to AppConfig.baseUrl, the same joining used after a
        // successful upload.
        Glide.with(activity).load(AppConfig.baseUrl + AppConfig.userInfo.getInfo().getAvatar()).into(avatarView);
        idNumView.setText(AppConfig.userInfo.getInfo().getShenfenzheng());
        phoneView.setText(AppConfig.userInfo.getInfo().getMobile());
        educationView.setText(AppConfig.userInfo.getInfo().getXueli());
        // The timestamp is in seconds; the 1000L factor makes the product a long millisecond value
        // before formatting.
        joinTimeView.setText(TimeUtils.millis2String(AppConfig.userInfo.getInfo().getEndtime() * 1000L, dateFormat));
        Calendar dobDate = Calendar.getInstance();
        dobDate.setTimeInMillis(AppConfig.userInfo.getInfo().getEndtime() * 1000L);
        Calendar nowDate = Calendar.getInstance();
        // Only calendar years are subtracted, with months and days ignored. A timestamp from late
        // in one year shows 1年 a few weeks into the next year, and 0年 anywhere within the same
        // year.
        joinAgeView.setText((nowDate.get(Calendar.YEAR) - dobDate.get(Calendar.YEAR)) + "年");
        fromView.setText(AppConfig.userInfo.getInfo().getZuzhicat());
        positionView.setText(AppConfig.userInfo.getInfo().getZhiwu());
        payTimeView.setText(TimeUtils.millis2String(AppConfig.userInfo.getInfo().getEnddangfeitime() * 1000L, dateFormat));
        // Registered last, so only a fully populated screen lets the user start an avatar change.
        avatarView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 103 matches the code passed to the Matisse picker in onClick; a cancelled picker returns
        // another result code and is ignored.
        if (requestCode == 103 && resultCode == RESULT_OK) {
            // maxSelectable(1) in onClick means the first path is the single chosen image.
            List<String> pathList = Matisse.obtainPathResult(data);
            WaitDialog.show(activity, "请稍候...");
            PostRequest request = EasyHttp.post(AppConfig.baseUrl + "/api/userindex/avatar");
            // The file is sent as the UpFile part. The progress callback is empty, so only the
            // wait dialog and snackbar signal that the upload is running.
            request.params("UpFile", new File(pathList.get(0)),
                    new ProgressResponseCallBack() {
                        @Override
                        public void onResponseProgress(long writeBytes, long totalLength, boolean readEnd) {
                        }
                    }
            );
            request.execute(new SimpleCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    SnackbarUtils.with(titleBar).setMessage("正在加载").show();
                }

                @Override
                public void onError(ApiException e) {
                    TipDialog.dismiss();
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        TipDialog.dismiss();
                        AvatarBean avatarBean = gson.fromJson(s, AvatarBean.class);
                        // Status 1 is success, -1 means the session expired and sends the user to
                        // the login route, and any other value shows the server's message.
                        if (avatarBean.getStatus() == 1) {
                            ToastUtils.showShort("上传成功");
                            // Updating the shared record keeps later readers of AppConfig.userInfo
                            // in step, while the refresh_avatar event carries the full URL for its
                            // subscribers.
                            AppConfig.userInfo.getInfo().setAvatar(avatarBean.getData().getImgUrl());
                            EventBus.getDefault().post(new MessageEvent("refresh_avatar", (AppConfig.baseUrl + avatarBean.getData().getImgUrl())));
                            Glide.with(activity).load(AppConfig.baseUrl + avatarBean.getData().getImgUrl()).into(avatarView);
                        } else if (avatarBean.getStatus() == -1) {
                            ToastUtils.showShort("身份信息已过期,请重新登录");
                            Router.build("login").go(activity);
                        } else {
                            SnackbarUtils.with(titleBar).setMessage(avatarBean.getMsg()).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_avatar) {
            // Camera permission is requested along with storage because the picker also offers
            // capturing a new photo.
            PermissionUtils.permission(PermissionConstants.STORAGE,
                    PermissionConstants.CAMERA).callback(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    //权限成功
                    SelectionCreator builder = Matisse.from(activity)
                            .choose(MimeType.ofImage())
                            .countable(true)
                            .maxSelectable(1)
                            .capture(true)
                            .captureStrategy(new CaptureStrategy(true, "mg.dangjian.fileprovider"))
                            .imageEngine(new MatisseGlideEngine());
                    builder.forResult(103);//请求码
                }

                @Override
                public void onDenied() {
                    SnackbarUtils.with(titleBar).setMessage("功能所需权限被禁用").showError();
                }
            }).request();
        }
    }
}
