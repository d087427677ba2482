/*
 * Confirmation dialog for paying party dues: it lists the chosen months, shows the total, and on
 * confirm routes to "pay" with month, pay and year from its arguments. For months [3, 4] the label
 * reads " 3月  4月 党费".
 */
package mg.dangjian.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chenenyu.router.Router;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.base.BaseButtonDialogFragment;

/**
 * 选择缴纳党费月份弹窗对话框
 */
public class PartyPayDialogFragment extends BaseButtonDialogFragment {


    /**
     * Filled from the "month" argument; stays null when arguments are absent, leaving an empty
     * month label.
     */
    List<Integer> months;
    /**
     * Defaults to 0, which makes the confirm button do nothing.
     */
    float pay = 0.0f;
    int year;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (null != args) {
            months = args.getIntegerArrayList("month");
            pay = args.getFloat("pay");
            year = args.getInt("year");
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Each month is wrapped in spaces, so adjacent entries end up two spaces apart.
        if (months != null) for (Integer month : months) {
            stringBuilder.append(" "+month + "月 ");
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_party_pay_dialog, container);
        ((TextView) rootView.findViewById(R.id.tv_pay_month)).setText(stringBuilder.toString() + "党费");
        ((TextView) rootView.findViewById(R.id.tv_pay_total)).setText("(共计" + pay + "元)");
        rootView.findViewById(R.id.iv_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a total of 0 or less the tap is ignored and the dialog stays open.
                if (pay > 0) {
                    Router.build("pay").with("month", months).with("pay", pay).with("year", year).go(activity);
                    dismiss();
                }
            }
        });

        rootView.findViewById(R.id.iv_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }
}
