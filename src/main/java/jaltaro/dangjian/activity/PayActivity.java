/*
 * Lets the user pay the amount passed in through the "pay", "year" and "month" extras, either
 * online by WeChat Pay or Alipay or offline, and submits an order to /api/jiaofei/apporder with
 * the chosen mode, pay type, year and comma-joined months. The click handlers keep payMode and
 * payType current, and the reply callback reads both again when the reply arrives to decide how to
 * parse it and which path to take. The WeChat path hands a signed PayReq to the WeChat SDK and
 * finishes only when a "wx_pay_success" bus event arrives; the Alipay path runs PayTask on a
 * worker thread and returns its result through payHandler; the offline path passes the returned
 * value on as "qr". Success paths pass months, pay, year and pay_type under the same keys
 * PayResultActivity reads.
 */
package jaltaro.dangjian.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.blankj.utilcode.util.p;
import com.chenenyu.router.i;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhouyou.http.a_2;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.event.MessageEvent3;
import jaltaro.dangjian.base.BaseBusActivity;
import jaltaro.dangjian.entity.PayResult2;
import jaltaro.dangjian.fragment.PayTypeDialogFragment;
import jaltaro.dangjian.net.MeetingResponse;
import jaltaro.dangjian.net.WxOrderResponse;
import jaltaro.dangjian.widget.TitleBar;

public class PayActivity extends BaseBusActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private TextView onlineTitle;
    private TextView onlineCheck;
    private TextView payTypeText;
    private ImageView arrowIcon;
    private ConstraintLayout onlineLayout;
    private TextView offlineTitle;
    private TextView offlineCheck;
    private ConstraintLayout offlineLayout;
    private Button submitButton;
    private TextView payAmountText;

    /**
     * Created once in initViews and shown again on each tap of the type text or arrow while
     * payMode is 101.
     */
    PayTypeDialogFragment payTypeDialog;

    // 101: online payment, 102: offline payment
    private int payMode = 101;

    // 111: WeChat Pay, 112: Alipay
    int payType = 111;

    /**
     * Copied from the launching intent in initViews and forwarded unchanged on each success path;
     * year and pay fall back to -1 when their extra is missing.
     */
    List<Integer> months;
    int year;
    float pay = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initViews();
        initTitleBarWithTitle(titleBar,"支付方式");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    /**
     * Completes the WeChat path, since startWechatPay only sends the request and returns; any
     * event whose type is not "wx_pay_success" is ignored, and the pay_type sent on is the literal
     * 111, not the payType field.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent3 event) {
        final String type = event.b();
        if (type.equals("wx_pay_success")) {
            i.a("pay_result").a("type", 1025).a("month", months).a("pay", pay).a("year", year).a("pay_type", 111).a(this);
            this.finish();
        }
    }


    @Override
    public void onClick(View v) {
        // The payMode check keeps the pay type dialog closed unless online mode is selected.
        if (v.getId() == R.id.iv_arrow || v.getId() == R.id.tv_type) {
            if (payMode == 101) {
                payTypeDialog.show(getSupportFragmentManager(), null);
            }
        } else if (v.getId() == R.id.cl_pay_online) {
            // Selecting online restores the pay type row; payType keeps whatever was last chosen,
            // so switching modes back and forth does not reset it to WeChat.
            payMode = 101;
            onlineTitle.setTextColor(getResources().getColor(R.color.text_brown));
            offlineTitle.setTextColor(getResources().getColor(R.color.text_gray));
            payTypeText.setVisibility(View.VISIBLE);
            arrowIcon.setVisibility(View.VISIBLE);
            onlineCheck.setVisibility(View.VISIBLE);
            offlineCheck.setVisibility(View.GONE);
        } else if (v.getId() == R.id.cl_pay_offline) {
            // Offline hides the pay type row but leaves payType as it was, and it is still sent as
            // paytype with the order.
            payMode = 102;
            onlineTitle.setTextColor(getResources().getColor(R.color.text_gray));
            offlineTitle.setTextColor(getResources().getColor(R.color.text_brown));
            payTypeText.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.GONE);
            onlineCheck.setVisibility(View.GONE);
            offlineCheck.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.btn_submit) {
            // pType stays null if payType is neither 111 nor 112, which setPayType allows since it
            // stores any value.
            String pType = null;
            if (payType == 111) {
                pType = "weixin";
            } else if (payType == 112) {
                pType = "alipay";
            }
            // Joins the months with a trailing comma that the month parameter then cuts off, e.g.
            // [3, 4] gives "3,4," and is sent as "3,4"; months must hold at least one entry, or
            // substring gets an end index of -1.
            String m2 = "";
            for (Integer i : months) {
                m2 += i + ",";
            }
            WaitDialog.show(activity, "请稍候...");
            // Offline (102) is sent as type "2" and online as "1"; paytype is sent in both modes.
            a_2.c(AppConfig.baseUrl + "/api/jiaofei/apporder")
                    .b("type", payMode == 102 ? "2" : "1")
                    .b("year", "" + year)
                    .b("paytype", pType)
                    .b("month", m2.substring(0, m2.length() - 1))
                    .a(new f<String>() {
                        @Override
                        public void a(String response) {
                            try {
                                TipDialog.dismiss();
                                // payMode and payType are read here, at reply time, not at submit
                                // time. Only online WeChat replies are parsed as WxOrderResponse,
                                // whose a() gives the WxPayInfo that startWechatPay copies into
                                // PayReq; every other combination, offline included, is parsed as
                                // MeetingResponse.
                                if (payMode == 101 && payType == 111) {
                                    WxOrderResponse data = gson.fromJson(response, WxOrderResponse.class);
                                    // c() selects the outcome: 1 continues to payment, -1 shows
                                    // the expiry text and passes "login" on, and any other value
                                    // puts b() into a snackbar on titleBar.
                                    if (data.c() == 1) {
                                        startWechatPay(data.a());
                                    } else if (data.c() == -1) {
                                        p.b("身份信息已过期,请重新登录");
                                        i.a("login").a(activity);
                                    } else {
                                        SnackbarUtils utils = SnackbarUtils.a(titleBar);
                                        utils.a(data.b());
                                        utils.a();
                                    }
                                } else {
                                    MeetingResponse data = gson.fromJson(response, MeetingResponse.class);
                                    if (data.c() == 1) {
                                        // With c() of 1 the same a() is used two ways: offline it
                                        // is passed on as "qr", which PayResultActivity appends to
                                        // AppConfig.baseUrl, and for online Alipay it is the order
                                        // string given to startAlipay.
                                        if (payMode == 102) {
                                            i.a("pay_result").a("type", 1024).a("qr", data.a()).a(activity);
                                        } else if (payMode == 101 && payType == 112) {
                                            startAlipay(data.a());
                                        }
                                    } else if (data.c() == -1) {
                                        p.b("身份信息已过期,请重新登录");
                                        i.a("login").a(activity);
                                    } else {
                                        SnackbarUtils utils = SnackbarUtils.a(titleBar);
                                        utils.a(data.b());
                                        utils.a();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                SnackbarUtils utils = SnackbarUtils.a(titleBar);
                                utils.a("服务器竟然出错了!");
                                utils.b();
                            }
                        }

                        @Override
                        public void a(ApiException e) {
                            TipDialog.dismiss();
                            e.printStackTrace();
                            SnackbarUtils utils = SnackbarUtils.a(titleBar);
                            utils.a("服务器错误!错误代码:" + e.getCode());
                            utils.b();
                        }
                    });
        }
    }

    /**
     * An empty or null orderInfo starts nothing and shows no message, so the user stays on this
     * screen with no feedback. The order goes through the orderUrl field because alipayRunnable is
     * a single shared Runnable with no parameters.
     */
    private void startAlipay(String orderInfo) {
        orderUrl = orderInfo;
        if (!TextUtils.isEmpty(orderUrl)) {
            new Thread(alipayRunnable).start();
        }
    }

    /**
     * Written by startAlipay on the main thread just before the worker thread starts, and read
     * once by alipayRunnable.
     */
    String orderUrl = null;

    Runnable alipayRunnable = new Runnable() {
        @Override
        public void run() {
            // payV2 blocks until the Alipay flow ends, which is why this runs on its own thread;
            // true asks the SDK to show its loading UI.
            PayTask alipay = new PayTask(activity);
            Map<String, String> result = alipay.payV2(orderUrl, true);
            // The result map cannot touch views from this thread, so it is posted to payHandler
            // under what = 112, the Alipay pay type code.
            Message msg = new Message();
            msg.what = 112;
            msg.obj = result;
            payHandler.sendMessage(msg);
        }
    };

    /**
     * Created during field initialization on the main thread, so handleMessage runs on the main
     * thread, where the snackbar and navigation may run.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 112:
                    // PayResult2 wraps the raw map; only resultStatus "9000" counts as success,
                    // and any other status, a user cancel included, shows the failure text and
                    // leaves the user here to submit again.
                    PayResult2 payResult = new PayResult2((Map<String, String>) msg.obj);
                    payResult.a();
                    String resultStatus = payResult.b();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        SnackbarUtils utils = SnackbarUtils.a(titleBar);
                        utils.a("支付成功");
                        utils.a();
                        // pay_type comes from the field, which is 112 on this path.
                        i.a("pay_result").a("type", 1025).a("month", months).a("pay", pay).a("year", year).a("pay_type", payType).a(activity);
                        finish();
                    } else {
                        SnackbarUtils utils = SnackbarUtils.a(titleBar);
                        utils.a("支付失败");
                        utils.a();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Besides binding views, reads the launch extras; pay is shown as the raw float, e.g. 25.0 is
     * displayed as "¥ 25.0".
     */
    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        onlineTitle = findViewById(R.id.tv_online_title);
        onlineCheck = findViewById(R.id.tv_online_check);
        payTypeText = findViewById(R.id.tv_type);
        payTypeText.setOnClickListener(this);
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
        payAmountText = findViewById(R.id.tv_pay);
        payTypeDialog = new PayTypeDialogFragment();
        months = getIntent().getIntegerArrayListExtra("month");
        pay = getIntent().getFloatExtra("pay", -1);
        year = getIntent().getIntExtra("year", -1);
        payAmountText.setText("¥ " + pay);
    }


    /**
     * Stores any type value, but only 111 and 112 change the label and icon; a call with the
     * current type returns early and redraws nothing.
     */
    public void setPayType(int type) {
        if (payType == type) return;
        payType = type;
        if (type == 111) {
            Drawable left = getResources().getDrawable(R.drawable.weichat_l);
            // setCompoundDrawables uses the drawable's own bounds, so they must be set first or
            // the icon draws with zero size.
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
            payTypeText.setCompoundDrawables(left, null, null, null);
            payTypeText.setText("微信支付");
        } else if (type == 112) {
            Drawable left = getResources().getDrawable(R.drawable.zfb_l);
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
            payTypeText.setCompoundDrawables(left, null, null, null);
            payTypeText.setText("支付宝支付");
        }
    }

    /**
     * Sends the request and returns without a result; completion is seen only through
     * onMessageEvent. a() from the reply is stored in AppConfig.userId and used both to register
     * the app and as the request's appId, so later readers of AppConfig.userId see this value.
     */
    private void startWechatPay(WxOrderResponse.WxPayInfo wxPayInfo) {
        AppConfig.userId= wxPayInfo.a();
        IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
        api.registerApp(AppConfig.userId);
        PayReq request = new PayReq();
        request.appId = AppConfig.userId;
        request.partnerId = wxPayInfo.c();
        request.prepayId = wxPayInfo.d();
        request.nonceStr = wxPayInfo.b();
        request.timeStamp = wxPayInfo.f() + "";
        // The package value is the fixed string the WeChat SDK expects for app payments; the
        // timestamp becomes a String by concatenation.
        request.packageValue = "Sign=WXPay";
        request.sign = wxPayInfo.e();
        api.sendReq(request);
    }
}
