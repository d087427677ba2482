/*
 * Shows the details of a finished payment using only the extras month, pay, pay_type and pay_time,
 * the keys PayResultActivity sends; nothing is fetched. The amount is printed negative with two
 * decimals, e.g. 25.0 becomes "-25.00".
 */
package jaltaro.dangjian.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.o;

import java.text.SimpleDateFormat;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.widget.TitleBar;

public class PayDetailActivity extends BaseActivity {

    private TitleBar titleBar;
    private TextView payTypeText;
    private TextView monthsText;
    private TextView timeText;
    private TextView payText;

    List<Integer> months;
    float pay = 0;
    // 111: WeChat Pay, 112: Alipay
    int payType;
    long payTime;

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_detail);
        initViews();
        initTitleBarWithTitle(titleBar, "缴费详情");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        TextView appTypeText = findViewById(R.id.tv_pay_type);
        payTypeText = findViewById(R.id.tv_app_type);
        monthsText = findViewById(R.id.tv_month);
        timeText = findViewById(R.id.tv_time);
        payText = findViewById(R.id.tv_pay);
        months = getIntent().getIntegerArrayListExtra("month");
        pay = getIntent().getFloatExtra("pay", -1);
        int year = getIntent().getIntExtra("year", -1);
        payType = getIntent().getIntExtra("pay_type", -1);
        payTime = getIntent().getLongExtra("pay_time", -1);

        payText.setText(String.format("-%.2f", pay));
        // Any pay_type other than 111 or 112, the -1 default included, leaves the layout's text
        // unchanged.
        if (payType == 111) {
            payTypeText.setText("微信支付");
        } else if (payType == 112) {
            payTypeText.setText("支付宝");
        }
        // Each month gets the suffix 月、 and the substring drops only the final 、, so [3, 4] reads
        // "3月、4月"; months must not be empty, or the end index becomes -1.
        StringBuilder mStr = new StringBuilder();
        for (Integer month : months) {
            mStr.append(month + "月、");
        }
        monthsText.setText(mStr.substring(0, mStr.length() - 1));
        timeText.setText(o.a(payTime, dateFormat));
    }
}
