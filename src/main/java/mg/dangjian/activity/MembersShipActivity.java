/*
 * Shows the user's membership card (title "党籍管理") with a help page below it. initViews wires the
 * views, starts the help WebView and makes the first loadMembership call. The same call runs again
 * whenever a "refresh_membership" MessageEvent arrives on the main thread. A successful response
 * fills the card and sets mineId and auditing, which onClick reads to choose where the transfer
 * button leads. Two layouts swap visibility to show the card collapsed or expanded.
 */
package mg.dangjian.activity;

import android.os.Bundle;
import com.chenenyu.router.annotation.Route;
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
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chenenyu.router.Router;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;

import mg.dangjian.R;
import mg.dangjian.base.BaseBusActivity;
import mg.dangjian.model.MessageEvent;
import mg.dangjian.net.MembersShipBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route("membership")
public class MembersShipActivity extends BaseBusActivity implements View.OnClickListener {

    private TitleBar titleBar;

    private TextView nameView;
    private TextView organizeView;
    private TextView addressView;
    private TextView monthView;
    private Button resetButton;
    private ImageView openButton;
    private ConstraintLayout closedLayout;
    private ImageView closeButton;
    private ConstraintLayout openedLayout;
    private CircleImageView avatarView;
    private View statusBarView;

    private TextView positionView;

    private WebView knowledgeWebView;
    /**
     * True while the server reports a pending transfer (is_shenhe equal to 1); false until a load
     * says otherwise.
     */
    boolean auditing = false;

    /**
     * Formats the last organisation time to day precision for monthView.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Organisation id taken from zuzhicat and passed to branch_search; 0 until the first
     * successful load.
     */
    private int mineId;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reset:
                // A pending transfer opens the audit screen; otherwise the branch search opens
                // with mine_id and the fixed type 1411.
                if (auditing) {
                    Router.build("branch_audit").go(this);
                } else {
                    Router.build("branch_search").with("mine_id", mineId).with("type", 1411).go(this);
                }
                break;
            case R.id.iv_open:
                // The open and close buttons mirror each other, so exactly one of the two layouts
                // is visible after either click.
                closedLayout.setVisibility(View.GONE);
                openedLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_close:
                closedLayout.setVisibility(View.VISIBLE);
                openedLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership);
        initViews();
        initTitleBarWithTitle(titleBar, "党籍管理");
        setStatusBarView(statusBarView, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only this message triggers a reload; other events are ignored.
        if (event.getMessage().equals("refresh_membership")) {
            loadMembership();
        }
    }

    private void loadMembership() {
        EasyHttp.get(AppConfig.baseUrl + "/api/zhibu/dangji").execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
            }

            @Override
            public void onSuccess(String apiResult) {

                try {
                    MembersShipBean membershipBean = gson.fromJson(apiResult, MembersShipBean.class);
                    if (membershipBean.getStatus() == 1) {
                        MembersShipBean.DataBean.InfoBean info = membershipBean.getData().getInfo();
                        // Stored before the views are filled, so the transfer button uses the new
                        // id straight away.
                        mineId = info.getZuzhicat();
                        // The avatar path is relative and is appended to the base URL.
                        Glide.with(activity).load(AppConfig.baseUrl + info.getAvatar()).into(avatarView);
                        nameView.setText(info.getUsername());
                        positionView.setText(info.getZhiwu());
                        organizeView.setText(info.getZhibutitle());
                        addressView.setText(info.getZhibuaddress());
                        // Seconds are multiplied by 1000 to get milliseconds, for example 86,400 s
                        // becomes 86,400,000 ms. The long literal keeps the product a long.
                        monthView.setText(TimeUtils.millis2String(info.getLastzuzhitime() * 1000l, dateFormat));

                        // Any value other than 1 clears auditing, so the button goes back to
                        // starting a transfer.
                        if (info.getIs_shenhe() == 1) {
                            resetButton.setText("转接审核中...");
                            auditing = true;
                        } else {
                            resetButton.setText("转接关系");
                            auditing = false;
                        }
                    } else if (membershipBean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(titleBar).setMessage(membershipBean.getMsg()).show();
                    }
                } catch (Exception e) {
                    // A parse failure is logged and reported; the card keeps whatever it showed before.
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器数据异常,请稍后重试").showError();
                }
            }
        });
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        nameView = findViewById(R.id.tv_name);
        organizeView = findViewById(R.id.tv_organize);
        addressView = findViewById(R.id.tv_address);
        monthView = findViewById(R.id.tv_month);
        resetButton = findViewById(R.id.btn_reset);
        resetButton.setOnClickListener(this);
        openButton = findViewById(R.id.iv_open);
        openButton.setOnClickListener(this);
        closedLayout = findViewById(R.id.cl_closed);
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        openedLayout = findViewById(R.id.cl_opened);

        CardView cardView = findViewById(R.id.cardView);
        avatarView = findViewById(R.id.iv_avatar);
        statusBarView = findViewById(R.id.status_bar);

        positionView = findViewById(R.id.tv_position);

        knowledgeWebView = findViewById(R.id.web_knowledge);
        knowledgeWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (webView != null && !TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                    return true;
                } else return false;

            }
        });
        // The help page loads on its own, separate from the membership request.
        knowledgeWebView.loadUrl(AppConfig.baseUrl + "/index/common/shuoming");
        // First load of the card; later loads come from the refresh event.
        loadMembership();
    }
}
