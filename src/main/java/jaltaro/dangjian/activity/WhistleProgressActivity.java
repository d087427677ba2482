/*
 * Takes the "kid" string extra, posts it to /api/chuishao/keshidetail and, on success, fills a
 * header (title, avatar, name, time) and the progress fields: responsible person, leader, report
 * time, deadline, measures and result. The only state used across steps is dateFormat, which is
 * created before the request starts.
 */
package jaltaro.dangjian.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.bumptech.glide.Glide;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.ProgressResponse;
import jaltaro.dangjian.utils.TimeUtils;
import jaltaro.dangjian.widget.TitleBar;

public class WhistleProgressActivity extends BaseActivity {

    private View statusBarView;
    private TitleBar titleBar;
    private TextView tvTitle;
    private CircleImageView ivAvatar;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvResponsible;
    private TextView tvLeader;
    private TextView tvReportTime;
    private TextView tvDeadline;
    private TextView tvDetail;
    private TextView tvResult;
    SimpleDateFormat dateFormat;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whistle_progress);
        initViews();
        initTitleBarWithTitle(titleBar, "支部吹哨");
        setStatusBarView(statusBarView, false);
    }

    private void initViews() {
        statusBarView = findViewById(R.id.status_bar);
        titleBar = findViewById(R.id.title_bar);
        tvTitle = findViewById(R.id.tv_title);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name);
        tvTime = findViewById(R.id.tv_time);
        CardView cardTop = findViewById(R.id.card_top);
        tvResponsible = findViewById(R.id.tv_zrr);
        tvLeader = findViewById(R.id.tv_lsr);
        tvReportTime = findViewById(R.id.tv_bdsj);
        tvDeadline = findViewById(R.id.tv_zgsx);
        tvDetail = findViewById(R.id.tv_jjcs);
        tvResult = findViewById(R.id.tv_cljg);
        // Used for the header time, while the report time below uses its own pattern with seconds.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // Read as a String because the list screen passes it as a String, and a missing extra
        // gives null here.
        String kid = getIntent().getStringExtra("kid");
        c request = EasyHttp
                .c(AppConfig.baseUrl + "/api/chuishao/keshidetail");

        request.b("id",kid);
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                SnackbarUtils.with(tvTitle).setMessage("网络错误:"+e.getMessage()).b();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    ProgressResponse response = gson.fromJson(s,ProgressResponse.class);
                    // Views are filled only for code 1 with a positive id. Any other result leaves
                    // the layout as inflated, and exceptions are logged and shown in a snackbar.
                    if (response.getCode() == 1) {
                        if (response.getData().getId() > 0) {
                            ProgressResponse.Progress progress = response.getData();
                            tvTitle.setText(progress.getTitle());
                            // The avatar path is appended to baseUrl as on the inspect screen.
                            Glide.with(activity).load(AppConfig.baseUrl + progress.getAvatar()).into(ivAvatar);
                            tvName.setText(progress.getName());
                            // Seconds from the server are multiplied by 1000L into milliseconds
                            // before formatting.
                            tvTime.setText(jaltaro.dangjian.utils.TimeUtils.millis2String(progress.getTime() * 1000L, dateFormat));
                            // An empty or null responsible name hides both the text view and
                            // roundedImageView2 instead of showing the bare "责任人: " prefix.
                            if (TextUtils.isEmpty(progress.getResponsible())) {
                                findViewById(R.id.roundedImageView2).setVisibility(View.GONE);
                                tvResponsible.setVisibility(View.GONE);
                            } else {
                                tvResponsible.setText("责任人: "+progress.getResponsible());
                            }
                            tvLeader.setText("领哨人: "+progress.getLeader());
                            // Report time also comes in seconds and is shown with seconds
                            // ("yyyy-MM-dd HH:mm:ss").
                            tvReportTime.setText("报到时间: "+jaltaro.dangjian.utils.TimeUtils.millis2String(progress.getReportTime() * 1000L, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")));
                            // The deadline text is whatever TimeUtils.getHoursBetween returns for
                            // the rectify start and end values, placed after the label.
                            tvDeadline.setText("整改时限: "+ TimeUtils.getHoursBetween(progress.getRectifyStart(),progress.getRectifyEnd()));
                            tvDetail.setText(progress.getMeasures());
                            tvResult.setText(progress.getResult());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(tvTitle).setMessage("数据解析错误:"+e.getMessage()).b();
                }
            }
        });
    }
}
