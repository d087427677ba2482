/*
 * Shows the outcome of a payment in one of two modes chosen by the type extra: 1024 shows the QR
 * code returned for an offline guided payment, and 1025 confirms a completed online payment. In QR
 * mode, tapping the image asks for storage permission and downloads the image into the external
 * pictures directory. The downloading flag blocks a second download until the first one ends. In
 * completed mode the current time becomes the payment time, and the detail button forwards it to
 * pay_detail with the months, amount, year and channel.
 */
package mg.dangjian.activity;

import android.content.Intent;
import com.blankj.utilcode.constant.PermissionConstants;
import android.os.Bundle;
import com.chenenyu.router.annotation.Route;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chenenyu.router.Router;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

@Route("pay_result")
public class PayResultActivity extends BaseActivity implements View.OnClickListener {
    private View statusBar;
    private TitleBar titleBar;
    private ImageView stateIcon;
    private TextView titleText;
    private ImageView qrImage;
    private TextView tip1Text;
    private TextView tip2Text;
    private Button okButton;
    private Button detailButton;

    /**
     * Minute-precision format for the completion time shown in tip1Text.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    List<Integer> months;
    int year, payType;
    float amount = 0;
    long payTime;
    String qrUrl;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                finish();
                break;
            // Passes the data received from PayActivity, plus payTime, on to the detail screen.
            // This button is hidden in QR mode, where payTime is never set.
            case R.id.btn_jfxq:
                Router.build("pay_detail")
                        .with("month", months)
                        .with("pay", amount)
                        .with("year", year)
                        .with("pay_type", payType)
                        .with("pay_time", payTime)
                        .go(this);
                break;
            case R.id.iv_qr:
                // Nothing happens when no QR path was passed, as in completed mode.
                if (!TextUtils.isEmpty(qrUrl)) {
                    PermissionUtils.permission(PermissionConstants.STORAGE).callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            // The file is named after the last path segment, so
                            // "/upload/qr/abc.png" gives "abc.png". With no slash the whole path
                            // is used, because lastIndexOf returns -1 and the start becomes 0.
                            final String fileName = qrUrl.substring(qrUrl.lastIndexOf("/") + 1, qrUrl.length());
                            // downloading is cleared only in taskEnd, so taps during an active
                            // download just show a toast.
                            if (downloading) {
                                ToastUtils.showShort("正在下载中,请稍后");
                            } else {
                                downloading = true;
                                // The QR path is relative to AppConfig.baseUrl, matching how Glide
                                // loads the image in initViews.
                                DownloadTask.Builder builder = new DownloadTask.Builder(AppConfig.baseUrl + qrUrl, PathUtils.getExternalPicturesPath(), fileName);

                                // Progress callbacks are throttled to at most one per 30 ms.
                                // setPassIfAlreadyCompleted(false) fetches the file again even
                                // when the same task already completed.
                                DownloadTask downloadTask = builder
                                        .setMinIntervalMillisCallbackProcess(30)
                                        .setPassIfAlreadyCompleted(false)
                                        .build();
                                downloadTask.enqueue(new DownloadListener() {
                                    @Override
                                    public void taskStart(@NonNull DownloadTask task) {
                                        ToastUtils.showShort("开始下载");
                                    }

                                    @Override
                                    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                                        // taskEnd runs for success, error and cancel alike, so the
                                        // flag is reset here first. Failures show the underlying
                                        // exception message, or the end cause name when there is
                                        // none.
                                        downloading = false;
                                        if (cause == EndCause.COMPLETED) {
                                            ToastUtils.showShort("二维码已保存在系统相册");
                                        } else {
                                            SnackbarUtils.with(titleBar).setMessage(realCause != null ? realCause.getMessage() : cause.name()).showError();
                                        }
                                    }

                                    // The remaining listener callbacks have no work to do; only
                                    // start and end are reported to the user.
                                    @Override
                                    public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {

                                    }

                                    @Override
                                    public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {

                                    }

                                    @Override
                                    public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {

                                    }

                                    @Override
                                    public void fetchStart(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {

                                    }

                                    @Override
                                    public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {

                                    }

                                    @Override
                                    public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long contentLength) {

                                    }

                                    @Override
                                    public void connectTrialEnd(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {

                                    }

                                    @Override
                                    public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {

                                    }

                                    @Override
                                    public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
                                    }
                                });
                            }
                        }

                        @Override
                        public void onDenied() {
                            // Without storage permission no download starts, and a snackbar says a
                            // needed permission is disabled.
                            SnackbarUtils.with(titleBar).setMessage("功能所需权限被禁用").showError();
                        }

                    }).request();
                }
                break;
        }
    }

    /**
     * Binds views and click listeners, reads the shared payment extras, then sets up the screen
     * for the type extra. Missing numeric extras default to -1.
     */
    private void initViews() {
        statusBar = findViewById(R.id.status_bar);
        titleBar = findViewById(R.id.title_bar);
        stateIcon = findViewById(R.id.iv_state);
        titleText = findViewById(R.id.tv_title);
        qrImage = findViewById(R.id.iv_qr);
        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        detailButton = findViewById(R.id.btn_jfxq);
        detailButton.setOnClickListener(this);
        qrImage.setOnClickListener(this);
        tip1Text = findViewById(R.id.tv_tip1);
        tip2Text = findViewById(R.id.tv_tip2);

        Intent intent = getIntent();
        months = intent.getIntegerArrayListExtra("month");
        amount = intent.getFloatExtra("pay", -1);
        year = intent.getIntExtra("year", -1);
        payType = intent.getIntExtra("pay_type", -1);

        // A missing type reads as 0 and matches neither case, which leaves the layout as inflated.
        int type = intent.getExtras().getInt("type");
        qrUrl = intent.getStringExtra("qr");
        switch (type) {
            // QR mode hides both buttons, so the only action left is tapping the QR image.
            case 1024://引导缴费
                okButton.setVisibility(View.GONE);
                detailButton.setVisibility(View.GONE);
                stateIcon.setImageResource(R.drawable.jf_1);
                Glide.with(activity).load(AppConfig.baseUrl + qrUrl).into(qrImage);
                break;
            case 1025://完成缴费
                // The completion time is taken when this screen opens, not from the server; it is
                // shown here and passed on to pay_detail.
                payTime = System.currentTimeMillis();
                qrImage.setVisibility(View.GONE);
                stateIcon.setImageResource(R.drawable.jf_2);
                titleText.setText("恭喜您成功缴纳党费！");
                tip1Text.setText("您于" + TimeUtils.millis2String(payTime, dateFormat) + "已成功");
                tip2Text.setText("缴纳党费(线上)");
                break;
        }
    }

    /**
     * True from the moment a download is enqueued until taskEnd runs.
     */
    boolean downloading;

    /**
     * initViews runs before initTitleBar and setStatusBarView because it assigns the views those
     * calls receive.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        initViews();
        initTitleBar(titleBar);
        setStatusBarView(statusBar, false);
    }
}
