/*
 * Shows a read-only summary of one payment from intent extras: the amount, channel name, paid
 * months and payment time.
 */
package mg.dangjian.activity;

import android.os.Bundle;
import com.chenenyu.router.annotation.Route;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.widget.TitleBar;

@Route("pay_detail")
public class PayDetailActivity extends BaseActivity {
    private TitleBar titleBar;
    private TextView appTypeText;
    private TextView monthText;
    private TextView timeText;
    private TextView payText;

    /**
     * Minute precision on a 24-hour clock.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    List<Integer> months;
    int payType;
    long payTime;
    float amount = 0;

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
        TextView typeText = findViewById(R.id.tv_pay_type);
        appTypeText = findViewById(R.id.tv_app_type);
        monthText = findViewById(R.id.tv_month);
        timeText = findViewById(R.id.tv_time);
        payText = findViewById(R.id.tv_pay);

        months = getIntent().getIntegerArrayListExtra("month");
        amount = getIntent().getFloatExtra("pay", -1);
        int year = getIntent().getIntExtra("year", -1);
        payType = getIntent().getIntExtra("pay_type", -1);
        payTime = getIntent().getLongExtra("pay_time", -1);

        // The amount is shown negative with two decimals, so 12.5 becomes "-12.50".
        payText.setText("-" + String.format(Locale.US, "%.2f", amount));
        // Codes 111 and 112 select the channel label; any other code leaves it as inflated.
        switch (payType) {
            case 111:
                appTypeText.setText("微信支付");
                break;
            case 112:
                appTypeText.setText("支付宝");
                break;
        }
        // Each month gets the 月、 suffix and the final separator is cut, so [3, 4] builds "3月、4月、"
        // and shows "3月、4月". The list must not be empty.
        StringBuilder sb = new StringBuilder();
        for (Integer month : months) {
            sb.append(month + "月、");
        }
        monthText.setText(sb.substring(0, sb.length() - 1));
        // payTime is in epoch milliseconds; a missing extra gives -1.
        timeText.setText(TimeUtils.millis2String(payTime, dateFormat));
    }
}
