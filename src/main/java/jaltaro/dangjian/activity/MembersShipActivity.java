/*
 * Shows a membership record fetched from the server, together with an explanatory web page.
 * initViews binds the views, loads the web page and then calls loadMembership. loadMembership
 * fills in the card and sets underReview and mineId, and onClick reads those two fields to decide
 * where the transfer button leads. A "refresh_membership" event reloads the record, and the open
 * and close icons switch between the closed and opened layouts.
 */
package jaltaro.dangjian.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.o;
import com.blankj.utilcode.util.p;
import com.chenenyu.router.i;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.event.MessageEvent3;
import jaltaro.dangjian.base.BaseBusActivity;
import jaltaro.dangjian.net.MembershipResponse;
import jaltaro.dangjian.widget.TitleBar;

public class MembersShipActivity extends BaseBusActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private TextView nameText, positionText, organizeText, addressText, monthText;
    private Button resetButton;
    private ImageView openButton, closeButton;
    private CircleImageView avatar;
    private View statusBar;

    private ConstraintLayout closedLayout, openedLayout;

    private WebView knowledgeWeb;

    /**
     * Mirrors whether the last successfully loaded record had status 1; false until a load
     * succeeds.
     */
    boolean underReview = false;
    /**
     * Pattern used to turn the record's time into the text shown in monthText.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Stays 0 until a record loads; it is passed as "mine_id" when the transfer button is pressed.
     */
    private int mineId;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset:

                // A record under review sends the button to "branch_audit"; otherwise it goes to
                // "branch_search" with mineId and type 1411.
                if (underReview) {
                    i.a("branch_audit")
                            .a(this);
                } else {
                    i.a("branch_search")
                            .a("mine_id", mineId)
                            .a("type", 1411)
                            .a(this);
                }

                break;

            case R.id.iv_open:
                // The two layouts are toggled in pairs, so exactly one of them is visible after
                // each click.
                closedLayout.setVisibility(View.GONE);
                openedLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.iv_close:
                closedLayout.setVisibility(View.VISIBLE);
                openedLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent3 event) {
        // Only the "refresh_membership" message is acted on; any other message is ignored.
        switch (event.getMessage()) {
            case "refresh_membership":
                loadMembership();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership);

        initViews();
        initTitleBarWithTitle(titleBar, "党籍管理");
        setStatusBarView(statusBar,false);
    }

    private void loadMembership() {

        com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/zhibu/dangji")
                .a(new f<String>() {
                    @Override
                    public void a(ApiException e) {
                        e.printStackTrace();

                        SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                        snackbarUtils.a("服务器错误!错误代码:" + e.getCode());
                        snackbarUtils.b();
                    }

                    @Override
                    public void a(String s) {
                        try {
                            MembershipResponse response = gson.fromJson(s, MembershipResponse.class);
                            if (response.getCode() == 1) {
                                MembershipResponse.MembershipPage.MembershipInfo info = response.getData().getInfo();

                                mineId = info.getMineId();

                                // The server returns the avatar as a path, which is appended to
                                // baseUrl.
                                com.bumptech.glide.b_2.a(activity)
                                        .a(AppConfig.baseUrl + info.getAvatar())
                                        .a(avatar);
                                nameText.setText(info.getName());
                                positionText.setText(info.getPosition());
                                organizeText.setText(info.getOrganize());
                                addressText.setText(info.getAddress());
                                // The server sends the time in seconds
                                monthText.setText(o.a((long) info.getTime() * 1000, dateFormat));

                                // Status 1 means the transfer is under review. Any other status
                                // resets both the label and the flag, so a finished review shows
                                // the transfer label again.
                                if (info.getStatus() == 1) {
                                    resetButton.setText("转接审核中...");
                                    underReview = true;
                                } else {
                                    resetButton.setText("转接关系");
                                    underReview = false;
                                }

                            } else if (response.getCode() == -1) {
                                p.b("身份信息已过期,请重新登录");
                                i.a("login").a(activity);
                            } else {
                                SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                                snackbarUtils.a(response.getMsg());
                                snackbarUtils.a();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                            snackbarUtils.a("数据解析错误,请稍后重试");
                            snackbarUtils.b();
                        }
                    }
                });
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        nameText = findViewById(R.id.tv_name);
        organizeText = findViewById(R.id.tv_organize);
        addressText = findViewById(R.id.tv_address);
        monthText = findViewById(R.id.tv_month);
        resetButton = findViewById(R.id.btn_reset);
        resetButton.setOnClickListener(this);
        openButton = findViewById(R.id.iv_open);
        openButton.setOnClickListener(this);

        closedLayout = findViewById(R.id.cl_closed);
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        openedLayout = findViewById(R.id.cl_opened);

        CardView cardView = findViewById(R.id.cardView);
        avatar = findViewById(R.id.iv_avatar);

        statusBar = findViewById(R.id.status_bar);

        positionText = findViewById(R.id.tv_position);
        knowledgeWeb = findViewById(R.id.web_knowledge);

        knowledgeWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Non-empty links load inside this same WebView and are reported as handled; for
                // the other cases, false leaves the navigation to the WebView's default behaviour.
                if (view != null && !TextUtils.isEmpty(url)) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return false;
                }
            }
        });
        knowledgeWeb.loadUrl(AppConfig.baseUrl+"/index/common/shuoming");

        // Called last, after every view that the response handler writes to has been looked up.
        loadMembership();
    }
}
