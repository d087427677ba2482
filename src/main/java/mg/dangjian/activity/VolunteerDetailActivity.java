/*
 * Shows one item passed whole as the parcelable "data" extra: cover, avatar, title, author name,
 * relative creation time, HTML content in a WebView and an end time. The "type" extra picks the
 * button label and the counter wording, and the same type is sent with the item id when the button
 * opens the "apply_volunteer" route. The "hide_join" extra hides that button.
 */
package mg.dangjian.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SpanUtils;
import com.bumptech.glide.Glide;
import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.Route;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.VolunteerBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.TimeUtils;
import mg.dangjian.widget.TitleBar;

@Route("volunteer_detail")
public class VolunteerDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView topBg;
    private View statusBar;
    private TitleBar titleBar;
    private CircleImageView avatar;
    private TextView titleText, nameText, timeText, currentNum;
    private WebView webText;
    private Button okButton;
    /**
     * Must be supplied as the "data" extra; initViews reads its fields without a null check.
     */
    private VolunteerBean.DataBean data;
    /**
     * 10021 or 10022 selects the labels; any other value leaves the button's layout text and the
     * counter as they are.
     */
    private int type;
    private TextView endTimeText;

    private void initViews() {
        topBg = findViewById(R.id.iv_top_bg);
        statusBar = findViewById(R.id.status_bar);
        titleBar = findViewById(R.id.title_bar);
        titleText = findViewById(R.id.tv_title);
        avatar = findViewById(R.id.iv_avatar);
        nameText = findViewById(R.id.tv_name);
        timeText = findViewById(R.id.tv_time);
        currentNum = findViewById(R.id.tv_current_num);
        webText = findViewById(R.id.web_text);
        okButton = findViewById(R.id.btn_ok);

        okButton.setOnClickListener(this);
        currentNum.setOnClickListener(this);

        endTimeText = findViewById(R.id.tv_end_time);

        type = getIntent().getIntExtra("type", -1);
        data = getIntent().getParcelableExtra("data");
        if (getIntent().getBooleanExtra("hide_join", false)) {
            okButton.setVisibility(View.GONE);
        }
        switch (type) {
            case 10021:
                okButton.setText("加入");
                // Builds "已招募" + count + "人" with only the count in the text_brown colour; e.g.
                // count 12 shows 已招募12人 with the 12 coloured. 10022 below uses the same pattern
                // with different words.
                SpanUtils.with(currentNum).append("已招募").append(data.getCount() + "").setForegroundColor(getResources().getColor(R.color.text_brown)).append("人").create();
                break;
            case 10022:
                okButton.setText("帮TA");
                SpanUtils.with(currentNum).append("已有").append(data.getCount() + "").setForegroundColor(getResources().getColor(R.color.text_brown)).append("份爱心").create();

                break;
        }

        // The cover loads only when the list exists, is non-empty and its first path is non-empty;
        // otherwise the layout's image stays. Paths are relative and get baseUrl in front.
        if (!(data.getCover_id() == null || data.getCover_id().size() <= 0) && !TextUtils.isEmpty(data.getCover_id().get(0)))
            Glide.with(activity).load(AppConfig.baseUrl + data.getCover_id().get(0)).into(topBg);
        Glide.with(activity).load(AppConfig.baseUrl + data.getAvatar()).into(avatar);
        titleText.setText(data.getTitle());
        nameText.setText(data.getUsername());
        // create_time is passed as is to formatTimeAgo, which turns it into relative-time text.
        timeText.setText(TimeUtils.formatTimeAgo(data.getCreate_time()));
        // Content is an HTML string rendered directly with no base URL; "about:blank" is given as
        // the history URL.
        webText.loadDataWithBaseURL(null, data.getContent(), "text/html", "utf-8", "about:blank");

        // endtime is in seconds and is scaled to milliseconds before formatting; e.g. 1600000000
        // becomes 1600000000000 ms, shown as yyyy-MM-dd HH:mm.
        endTimeText.setText("截止时间: " + TimeUtils.millis2String(data.getEndtime() * 1000L, new SimpleDateFormat("yyyy-MM-dd HH:mm")));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer_detail);
        initViews();
        initTitleBar(titleBar);
        setStatusBarView(statusBar, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                // Forwards the item id and this screen's type to the "apply_volunteer" route.
                Router.build("apply_volunteer").with("id", data.getId()).with("type", type).go(activity);
                break;
        }
    }

}
