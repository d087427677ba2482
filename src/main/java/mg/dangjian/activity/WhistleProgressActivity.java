/*
 * Fetches one keshi record by the "kid" string extra from the keshidetail endpoint and fills a
 * read-only progress card. It shows the creator, creation time, responsible name, lead name,
 * report time, rectification time limit, measures and result. Views are filled only when the
 * response status is 1 and the record's own status is above 0. Any other response leaves the
 * layout as inflated and shows no message.
 */
package mg.dangjian.activity;

import android.os.Bundle;
import com.chenenyu.router.annotation.Route;
import com.zhouyou.http.EasyHttp;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.bumptech.glide.Glide;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.WhistleProgressBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.TimeUtils;
import mg.dangjian.widget.TitleBar;

/**
 * Registered with the router under "whistle_progress".
 */
@Route("whistle_progress")
public class WhistleProgressActivity extends BaseActivity {
    private View statusBar;
    private TitleBar titleBar;
    private TextView titleText;
    private CircleImageView avatar;
    private TextView nameText;
    private TextView timeText;
    private TextView responsibleText;
    private TextView leaderText;
    private TextView reportTimeText;
    private TextView rectifyDeadlineText;
    private TextView measuresText;
    private TextView resultText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_whistle_progress);
        initViews();
        initTitleBarWithTitle(titleBar, "支部吹哨");
        setStatusBarView(statusBar,false);
    }

    private void initViews() {
        statusBar = findViewById(R.id.status_bar);
        titleBar = findViewById(R.id.title_bar);
        titleText = findViewById(R.id.tv_title);
        avatar = findViewById(R.id.iv_avatar);
        nameText = findViewById(R.id.tv_name);
        timeText = findViewById(R.id.tv_time);
        CardView topCard = findViewById(R.id.card_top);
        responsibleText = findViewById(R.id.tv_zrr);
        leaderText = findViewById(R.id.tv_lsr);
        reportTimeText = findViewById(R.id.tv_bdsj);
        rectifyDeadlineText = findViewById(R.id.tv_zgsx);
        measuresText = findViewById(R.id.tv_jjcs);
        resultText = findViewById(R.id.tv_cljg);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Read as a String, so the sender must put it as a String extra, as the list screen does.
        String kid = getIntent().getStringExtra("kid");
        GetRequest getRequest = EasyHttp.get(AppConfig.baseUrl + "/api/chuishao/keshidetail")
                .params("id", kid);

        getRequest.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                SnackbarUtils.with(titleText)
                        .setMessage("网络错误:" + e.getMessage())
                        .showError();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    WhistleProgressBean bean = gson.fromJson(s, WhistleProgressBean.class);
                    // A data status of 0 or below counts as having no progress to show, and no
                    // message is displayed; a null data object throws and is reported by the catch
                    // below.
                    if (bean.getStatus() == 1 && bean.getData().getStatus() > 0) {
                        WhistleProgressBean.DataBean detail = bean.getData();

                        titleText.setText(detail.getTitle());
                        Glide.with(activity)
                                .load(AppConfig.baseUrl + detail.getChuishaoavatar())
                                .into(avatar);
                        nameText.setText(detail.getChuishaousername());
                        // create_time is in seconds and is scaled by 1000L to milliseconds, as in
                        // the inspect screen.
                        timeText.setText(TimeUtils.millis2String(detail.getCreate_time() * 1000L, dateFormat));
                        // An empty or null keshiname hides both the responsible line and its
                        // roundedImageView2 icon.
                        if (TextUtils.isEmpty(detail.getKeshiname())) {
                            findViewById(R.id.roundedImageView2).setVisibility(View.GONE);
                            responsibleText.setVisibility(View.GONE);
                        } else {
                            responsibleText.setText("责任人: " + detail.getKeshiname());
                        }
                        leaderText.setText("领哨人: " + detail.getLingshaousername());
                        // A separate format adds seconds, giving the report time more precision
                        // than the header time.
                        reportTimeText.setText("报到时间: " + TimeUtils.millis2String(detail.getBaodaotime() * 1000L, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")));
                        // The limit is computed by the project's own TimeUtils from the bgtime and
                        // endtime values.
                        rectifyDeadlineText.setText("整改时限: " + TimeUtils.hoursBetween(detail.getBgtime(), detail.getEndtime()));
                        measuresText.setText(detail.getCuoshi());
                        resultText.setText(detail.getJindu());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleText)
                            .setMessage("数据解析错误:" + e.getMessage())
                            .showError();
                }
            }
        });
    }

    /**
     * Set in initViews before the request starts, so the callback always finds it set.
     */
    SimpleDateFormat dateFormat;
}
