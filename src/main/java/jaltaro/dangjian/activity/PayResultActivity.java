/*
 * Shows the outcome of a payment in one of two modes picked by the "type" extra: 1024 shows the
 * offline QR image from AppConfig.baseUrl plus the "qr" path and hides the ok and detail buttons,
 * 1025 shows the online success text stamped with the current time. Tapping the QR image checks
 * the storage permission group and then downloads the same address into a file named after its
 * last path segment, with the downloading flag allowing one download at a time. The detail button
 * passes months, pay, year, pay_type and the stamped time to "pay_detail", under the keys
 * PayDetailActivity reads.
 */
package jaltaro.dangjian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.i;
import com.blankj.utilcode.util.o;
import com.blankj.utilcode.util.p;
import com.bumptech.glide.b_2;
import com.liulishuo.okdownload.c;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.widget.TitleBar;

public class PayResultActivity extends BaseActivity implements View.OnClickListener {

    private View statusBar;
    private TitleBar titleBar;
    private ImageView stateImage;
    private TextView titleText;
    private ImageView qrImage;
    private TextView tip1Text;
    private TextView tip2Text;
    private Button okButton;
    private Button detailButton;

    /**
     * Launch extras kept for the detail button; payTime is no extra but set when the 1025 screen
     * opens, and stays 0 for 1024, where the detail button is hidden.
     */
    List<Integer> months;
    float pay = 0;
    int payType;
    long payTime;
    int year;
    String qrUrl;

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        initViews();
        initTitleBar(titleBar);
        setStatusBarView(statusBar, false);
    }

    private void initViews() {
        statusBar = findViewById(R.id.status_bar);
        titleBar = findViewById(R.id.title_bar);
        stateImage = findViewById(R.id.iv_state);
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
        pay = intent.getFloatExtra("pay", -1);
        year = intent.getIntExtra("year", -1);
        payType = intent.getIntExtra("pay_type", -1);
        // Any other type value runs neither case and leaves the layout as designed.
        int type = intent.getExtras().getInt("type");
        qrUrl = intent.getStringExtra("qr");
        // 1024: offline payment (shows QR code), 1025: online payment succeeded
        switch (type) {
            case 1024:
                okButton.setVisibility(View.GONE);
                detailButton.setVisibility(View.GONE);
                stateImage.setImageResource(R.drawable.jf_1);
                // qrUrl is a path appended to AppConfig.baseUrl; the download on a QR tap uses the
                // same concatenation, so it saves the image shown here.
                b_2.a(activity).a(AppConfig.baseUrl + qrUrl).a(qrImage);
                break;
            case 1025:
                // The time shown and later passed to pay_detail is the device clock when this
                // screen opens, not a time from the server.
                payTime = System.currentTimeMillis();
                qrImage.setVisibility(View.GONE);
                stateImage.setImageResource(R.drawable.jf_2);
                titleText.setText("恭喜您成功缴纳党费！");
                tip1Text.setText("您于" + o.a(payTime, dateFormat) + "已成功");
                tip2Text.setText("缴纳党费(线上)");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_jfxq) {
            com.chenenyu.router.i.a("pay_detail").a("month", months).a("pay", pay).a("year", year).a("pay_type", payType).a("pay_time", payTime).a(this);
        } else if (v.getId() == R.id.btn_ok) {
            this.finish();
        } else if (v.getId() == R.id.iv_qr) {
            // In the 1025 mode no qr extra is sent, so qrUrl is null and a tap does nothing; the
            // image is hidden there as well.
            if (!TextUtils.isEmpty(qrUrl)) {
                PermissionUtils utils = PermissionUtils.a(new String[]{"android.permission-group.STORAGE"});
                utils.a(new PermissionUtils.d() {
                    @Override
                    public void a() {
                        // Takes the text after the last slash as the file name, e.g.
                        // "/upload/a.png" gives "a.png"; with no slash lastIndexOf returns -1 and
                        // the whole string is used.
                        String fileName = qrUrl.substring(qrUrl.lastIndexOf("/") + 1, qrUrl.length());
                        // Only one download runs at a time: the flag is set before the task is
                        // built and cleared in the end callback whatever the cause, so a failed
                        // download does not block later taps.
                        if (downloading) {
                            p.b("正在下载中,请稍后");
                        } else {
                            downloading = true;
                            c.a_2 builder = new c.a_2(AppConfig.baseUrl + qrUrl, i.b(), fileName);
                            builder.a(30);
                            builder.a(false);
                            c task = builder.a();
                            // Only the first two overrides act; all the others are left empty.
                            task.a(new com.liulishuo.okdownload.a_2() {
                                @Override
                                public void a(@NonNull c task) {
                                    p.b("开始下载");
                                }

                                @Override
                                public void a(@NonNull c task, @NonNull EndCause cause, @Nullable Exception realCause) {
                                    downloading = false;
                                    if (cause == EndCause.COMPLETED) {
                                        p.b("二维码已保存在系统相册");
                                    } else {
                                        SnackbarUtils utils = SnackbarUtils.a(titleBar);
                                        utils.a(realCause != null ? realCause.getMessage() : cause.name());
                                        utils.b();
                                    }
                                }

                                @Override
                                public void a(@NonNull c task, int currentOffset, int totalLength, @NonNull Map<String, List<String>> responseHeaderFields) {
                                }

                                @Override
                                public void a(@NonNull c task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
                                }

                                @Override
                                public void a(@NonNull c task, @NonNull com.liulishuo.okdownload.h.d.c info) {
                                }

                                @Override
                                public void a(@NonNull c task, @NonNull com.liulishuo.okdownload.h.d.c info, @NonNull ResumeFailedCause cause) {
                                }

                                @Override
                                public void a(@NonNull c task, @NonNull Map<String, List<String>> responseHeaderFields) {
                                }

                                @Override
                                public void b(@NonNull c task, int currentOffset, long totalLength) {

                                }

                                @Override
                                public void b(@NonNull c task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
                                }

                                @Override
                                public void c(@NonNull c task, int currentOffset, long totalLength) {
                                }

                                @Override
                                public void a(@NonNull c task, int currentOffset, long totalLength) {
                                }
                            });
                        }
                    }

                    @Override
                    public void b() {
                        SnackbarUtils utils = SnackbarUtils.a(titleBar);
                        utils.a("功能所需权限被禁用");
                        utils.b();
                    }
                });
                utils.a();
            }
        }
    }

    /**
     * Starts false; written only in the permission-granted callback and the download end callback.
     */
    boolean downloading;
}
