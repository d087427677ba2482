/*
 * Lets the user pay for the months and year passed in the intent, either online through WeChat or
 * Alipay, or through an offline guided payment that ends on a QR code screen. onClick switches
 * between the two modes. On submit it sends the order request, and the reply is routed by payMode
 * and payType to startWxPay, payWithAlipay, or the pay_result screen with type 1024. Alipay
 * results come back from a worker thread through resultHandler, while WeChat success arrives as a
 * MessageEvent in onMessageEvent; both open pay_result with type 1025 and finish this screen.
 * initViews runs in onCreate before any click and fills months, year and amount from the intent.
 */
package mg.dangjian.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import com.chenenyu.router.annotation.Route;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.util.List;
import java.util.Map;

import mg.dangjian.R;
import mg.dangjian.base.BaseBusActivity;
import mg.dangjian.entity.PayResult;
import mg.dangjian.fragment.PayTypeDialogFragment;
import mg.dangjian.model.MessageEvent;
import mg.dangjian.net.StringBean;
import mg.dangjian.net.WXPayBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route("pay")
public class PayActivity extends BaseBusActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private TextView onlineTitle;
    private TextView onlineCheck;
    private TextView typeText;
    private ImageView arrowIcon;
    private ConstraintLayout onlineLayout;
    private TextView offlineTitle;
    private TextView offlineCheck;
    private ConstraintLayout offlineLayout;
    private Button submitButton;
    private TextView payText;

    /**
     * Selected online channel: 111 means WeChat and 112 means Alipay. The same codes are mapped to
     * paytype names on submit and forwarded as pay_type to the result screen.
     */
    int payType = 111;
    /**
     * Created once in initViews and shown only while payMode is 101.
     */
    PayTypeDialogFragment typeDialog;

    /**
     * Months, year and amount come from the starting intent and are passed unchanged to pay_result
     * after a successful payment; amount is only displayed here and is not sent with the order
     * request.
     */
    List<Integer> months;
    int year;
    float amount = 0;

    private int payMode = 101;//101在线缴费 102 线下引导缴费

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Selecting a mode recolors the two titles and moves the check mark; offline mode also
            // hides tv_type and iv_arrow, so the channel picker is invisible while payMode is 102.
            case R.id.cl_pay_online:
                payMode = 101;
                onlineTitle.setTextColor(getResources().getColor(R.color.text_brown));
                offlineTitle.setTextColor(getResources().getColor(R.color.text_gray));
                typeText.setVisibility(View.VISIBLE);
                arrowIcon.setVisibility(View.VISIBLE);
                onlineCheck.setVisibility(View.VISIBLE);
                offlineCheck.setVisibility(View.GONE);
                break;
            case R.id.cl_pay_offline:
                payMode = 102;
                onlineTitle.setTextColor(getResources().getColor(R.color.text_gray));
                offlineTitle.setTextColor(getResources().getColor(R.color.text_brown));
                typeText.setVisibility(View.GONE);
                arrowIcon.setVisibility(View.GONE);
                onlineCheck.setVisibility(View.GONE);
                offlineCheck.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_type:
            case R.id.iv_arrow:
                // The guard keeps the picker closed in offline mode, where the reply is routed to
                // the QR screen regardless of payType.
                if (payMode == 101) {
                    typeDialog.show(getSupportFragmentManager(), null);
                }
                break;
            case R.id.btn_submit: {
                // Maps the channel code to the name sent as paytype; for a code other than 111 or
                // 112 it stays null.
                String type = null;
                switch (payType) {
                    case 111:
                        type = "weixin";
                        break;
                    case 112:
                        type = "alipay";
                        break;
                }
                // Joins the months with commas and then drops the last comma: [3, 4, 5] builds
                // "3,4,5," and sends "3,4,5". This needs at least one month in the list.
                StringBuilder sb = new StringBuilder();
                for (Integer m : months) {
                    sb.append(m + ",");
                }
                WaitDialog.show(activity, "请稍候...");
                // Order request: type is 1 for online and 2 for offline guided payment, and year
                // is sent as text.
                GetRequest request = EasyHttp
                        .get(AppConfig.baseUrl + "/api/jiaofei/apporder")
                        .params("type", payMode == 102 ? "2" : "1")//2是引导
                        .params("year", year + "")
                        .params("paytype", type)
                        .params("month", sb.substring(0, sb.length() - 1));
                // The callback reads payMode and payType when the reply arrives, not when the
                // button was pressed, so those fields decide how the reply is parsed at that
                // moment.
                request.execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        // On a network or HTTP failure the dialog is dismissed and the error code
                        // is shown in a snackbar anchored to the title bar.
                        TipDialog.dismiss();
                        e.printStackTrace();
                        SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            TipDialog.dismiss();
                            // Only online WeChat replies are parsed as a structured payment
                            // object. Every other combination is parsed as a plain string in data:
                            // an Alipay order string online, or a QR image path offline.
                            if (payMode == 101 && payType == 111) {
                                WXPayBean bean = gson.fromJson(response, WXPayBean.class);
                                // Status 1 means success. Status -1 means the login has expired,
                                // and the user is sent to the login route. Any other status shows
                                // the server message.
                                if (bean.getStatus() == 1) {
                                    startWxPay(bean.getData());
                                } else if (bean.getStatus() == -1) {
                                    ToastUtils.showShort("身份信息已过期,请重新登录");
                                    Router.build("login").go(activity);
                                } else {
                                    SnackbarUtils.with(titleBar).setMessage(bean.getMsg()).show();
                                }
                            } else {
                                StringBean bean = gson.fromJson(response, StringBean.class);
                                // Offline success opens pay_result in QR mode (type 1024) with the
                                // returned path; online success with Alipay hands the order string
                                // to payWithAlipay.
                                if (bean.getStatus() == 1) {
                                    if (payMode == 102) {
                                        Router.build("pay_result")
                                                .with("type", 1024)
                                                .with("qr", bean.getData())
                                                .go(activity);
                                    } else if (payMode == 101) {
                                        if (payType == 112) {
                                            payWithAlipay(bean.getData());
                                        }
                                    }
                                } else if (bean.getStatus() == -1) {
                                    ToastUtils.showShort("身份信息已过期,请重新登录");
                                    Router.build("login").go(activity);
                                } else {
                                    SnackbarUtils.with(titleBar).setMessage(bean.getMsg()).show();
                                }
                            }
                        } catch (Exception e) {
                            // Replies that cannot be parsed or have an unexpected shape, such as
                            // an empty body, end here with a generic error snackbar instead of
                            // escaping the callback.
                            e.printStackTrace();
                            SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * initViews runs first because the title bar setup uses the titleBar field it assigns.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initViews();
        initTitleBarWithTitle(titleBar, "支付方式");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    /**
     * Handles the WeChat success signal on the main thread and ignores any other message text.
     * pay_type is fixed to 111 (WeChat), and finishing removes this screen from the back stack.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getMessage().equals("wx_pay_success")) {
            Router.build("pay_result")
                    .with("type", 1025)
                    .with("month", months)
                    .with("pay", amount)
                    .with("year", year)
                    .with("pay_type", 111)
                    .go(this);
            finish();
        }
    }

    /**
     * Stores the order string for alipayTask and starts a new thread only when the string is
     * non-empty; an empty string does nothing and shows no message.
     */
    private void payWithAlipay(String order) {
        orderInfo = order;
        if (!TextUtils.isEmpty(orderInfo)) {
            Thread payTh = new Thread(alipayTask);
            payTh.start();
        }
    }

    /**
     * Written on the main thread before the worker thread starts, so alipayTask reads the current
     * order.
     */
    String orderInfo = null;

    /**
     * payV2 blocks until the Alipay flow ends, so it runs off the main thread; the result map is
     * posted back so that only the handler touches views.
     */
    Runnable alipayTask = new Runnable() {

        @Override
        public void run() {
            // 构造PayTask 对象
            PayTask aliPay = new PayTask(activity);
            // 调用支付接口，获取支付结果
            Map<String, String> result = aliPay.payV2(orderInfo, true);
            // what 112 matches the Alipay channel code and is the only value resultHandler acts
            // on.
            Message msg = new Message();
            msg.what = 112;
            msg.obj = result;
            resultHandler.sendMessage(msg);
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so the no-argument constructor
     * binds it to the main looper, where views and navigation are allowed.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 112) {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // On success it opens pay_result in completed mode (type 1025) with the stored
                    // months, amount, year and channel, then finishes. Any other status, including
                    // a cancelled payment, only shows a failure snackbar.
                    SnackbarUtils.with(titleBar).setMessage("支付成功").show();
                    Router.build("pay_result")
                            .with("type", 1025)
                            .with("month", months)
                            .with("pay", amount)
                            .with("year", year)
                            .with("pay_type", payType)
                            .go(activity);
                    finish();
                } else {
                    SnackbarUtils.with(titleBar).setMessage("支付失败").show();
                }
            }
        }
    };

    /**
     * Binds the views and registers this activity as click listener for the two mode rows, the
     * channel label and arrow, and the submit button. It then reads the payment data from the
     * intent. Missing extras give -1 for amount and year, so 12.5 shows as "¥ 12.5" and a missing
     * amount as "¥ -1.0".
     */
    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        onlineTitle = findViewById(R.id.tv_online_title);
        onlineCheck = findViewById(R.id.tv_online_check);
        typeText = findViewById(R.id.tv_type);
        typeText.setOnClickListener(this);
        arrowIcon = findViewById(R.id.iv_arrow);
        arrowIcon.setOnClickListener(this);
        onlineLayout = findViewById(R.id.cl_pay_online);
        onlineLayout.setOnClickListener(this);
        offlineTitle = findViewById(R.id.tv_offline_title);
        offlineCheck = findViewById(R.id.tv_offline_check);
        offlineLayout = findViewById(R.id.cl_pay_offline);
        offlineLayout.setOnClickListener(this);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        payText = findViewById(R.id.tv_pay);

        typeDialog = new PayTypeDialogFragment();
        months = getIntent().getIntegerArrayListExtra("month");
        amount = getIntent().getFloatExtra("pay", -1);
        year = getIntent().getIntExtra("year", -1);
        payText.setText("¥ " + amount);
    }

    /**
     * Changes the online channel and returns early when the code is unchanged. Otherwise it
     * updates payType and swaps the label icon and text. Bounds come from the minimum size because
     * setCompoundDrawables draws nothing for a drawable without bounds. A code other than 111 or
     * 112 updates payType but leaves the label as it was.
     */
    public void selectPayType(int type) {
        if (payType == type) {
            return;
        }
        payType = type;
        switch (payType) {
            case 111:
                Drawable drawable = getResources().getDrawable(R.drawable.weichat_l);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                typeText.setCompoundDrawables(drawable, null, null, null);
                typeText.setText("微信支付");
                break;
            case 112:
                drawable = getResources().getDrawable(R.drawable.zfb_l);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                typeText.setCompoundDrawables(drawable, null, null, null);
                typeText.setText("支付宝支付");
                break;
        }
    }

    /**
     * Builds a WeChat app-payment request from the server's prepay data and hands it to the WeChat
     * app through the SDK; the outcome is not returned here. The app id from the reply is stored
     * in AppConfig.userName and registered before sendReq. packageValue is the fixed "Sign=WXPay"
     * value the WeChat app-pay API expects, and the timestamp is turned into text because PayReq
     * fields are strings.
     */
    private void startWxPay(WXPayBean.DataBean resp) {
        AppConfig.userName = resp.getAppid();
        IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, null);
        wxapi.registerApp(AppConfig.userName);

        PayReq payReq = new PayReq();
        payReq.appId = AppConfig.userName;
        payReq.partnerId = resp.getPartnerid();
        payReq.prepayId = resp.getPrepayid();
        payReq.nonceStr = resp.getNoncestr();
        payReq.timeStamp = "" + resp.getTimestamp();
        payReq.packageValue = "Sign=WXPay";
        payReq.sign = resp.getSign();
        wxapi.sendReq(payReq);
    }
}
