/*
 * Shows one record passed as the "data" parcelable, with wording chosen by the integer "type"
 * extra, and leads on to the "apply_volunteer" screen. initViews reads both extras and fills the
 * header image, avatar, title, mobile number, relative time, HTML description, count and deadline.
 * onClick later reads the same data and type to build the next route. The "hide_join" flag removes
 * the action button.
 */
package jaltaro.dangjian.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.o;
import com.bumptech.glide.Glide;
import com.chenenyu.router.i;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.net.VolunteerBean;
import jaltaro.dangjian.utils.TimeUtils;
import jaltaro.dangjian.widget.TitleBar;

public class VolunteerDetailActivity extends BaseActivity implements View.OnClickListener {

    private View statusBarView;
    private TitleBar titleBar;
    private TextView titleView;
    private ImageView topBgView;
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView timeView;
    private TextView currentNumView;
    private TextView endTimeView;
    private WebView webText;
    private Button okButton;
    /**
     * 10021 and 10022 pick the button text and the count wording; any other value leaves both as
     * set in the layout.
     */
    private int type;
    private VolunteerBean.DataBean data;

    private void initViews() {
        topBgView = findViewById(R.id.iv_top_bg);
        statusBarView = findViewById(R.id.status_bar);
        titleBar = findViewById(R.id.title_bar);
        titleView = findViewById(R.id.tv_title);
        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_name);
        timeView = findViewById(R.id.tv_time);
        currentNumView = findViewById(R.id.tv_current_num);
        webText = findViewById(R.id.web_text);
        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        currentNumView.setOnClickListener(this);
        endTimeView = findViewById(R.id.tv_end_time);

        type=getIntent().getIntExtra("type",-1);
        data=getIntent().getParcelableExtra("data");
        if (getIntent().getBooleanExtra("hide_join",false)){
            okButton.setVisibility(View.GONE);
        }

        // Example: type 10021 with count 5 appends the pieces 已招募, 5 and 人, with the text_brown
        // color passed right after the number; type 10022 uses 已有 and 份爱心 around the number
        // instead.
        switch (type) {
            case 10021:
                okButton.setText("加入");
                SpanUtils.a(currentNumView).a("已招募").a(data.getCount() + "").a(getResources().getColor(R.color.text_brown)).a("人").a();
                break;
            case 10022:
                okButton.setText("帮TA");
                SpanUtils.a(currentNumView).a("已有").a(data.getCount() + "").a(getResources().getColor(R.color.text_brown)).a("份爱心").a();
                break;
        }
        // The first skills entry, when present and non-empty, is loaded as a path under baseUrl
        // into the top background; otherwise the layout's image stays.
        if (data.getSkills() != null && data.getSkills().size() > 0 && !TextUtils.isEmpty(data.getSkills().get(0)))
            Glide.with(activity).load(AppConfig.baseUrl + data.getSkills().get(0)).into(topBgView);
        Glide.with(activity).load(AppConfig.baseUrl + data.getAvatar()).into(avatarView);
        titleView.setText(data.getName());
        nameView.setText(data.getMobile());
        timeView.setText(TimeUtils.getRelativeTime(data.getCreateTime()));
        // The address field is rendered as HTML with a null base URL, and about:blank is used as
        // the history URL.
        webText.loadDataWithBaseURL(null, data.getAddress(), "text/html", "utf-8", "about:blank");
        // The end time is multiplied by 1000L, e.g. 86400 becomes 86400000; the long literal makes
        // the product a long before it is formatted as yyyy-MM-dd HH:mm.
        endTimeView.setText("截止时间: "+ o.a(data.getEndTime() * 1000L, new SimpleDateFormat("yyyy-MM-dd HH:mm")));
    }

    @Override
    public void onClick(View v) {
        // Only btn_ok is handled. The count view also uses this listener, but its clicks match no
        // case and do nothing.
        switch (v.getId()) {
            case R.id.btn_ok:
                // Passes the record's volunteer id and the same type extra on to the
                // "apply_volunteer" route.
                i.a("apply_volunteer")
                        .a("id", data.getVolunteerId())
                        .a("type", type)
                        .a(activity);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer_detail);
        // Runs before the title bar and status bar setup, because both use views that initViews
        // finds.
        initViews();
        initTitleBar(titleBar);
        setStatusBarView(statusBarView,false);
    }
}
