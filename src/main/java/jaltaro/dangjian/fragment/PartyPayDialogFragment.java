/*
 * Confirmation dialog for paying party dues. It reads the months, amount and year from its
 * arguments and shows them as a month label and a total. Only when the amount is above zero does
 * confirming pass all three to i under "pay" and close the dialog.
 */
package jaltaro.dangjian.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chenenyu.router.i;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseButtonDialogFragment;

public class PartyPayDialogFragment extends BaseButtonDialogFragment {

    List<Integer> months;
    float pay=0;
    int year;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Without arguments, months stays null and pay stays 0, so the label is just the suffix
        // and confirming does nothing.
        Bundle args = getArguments();
        if (args != null) {
            months = args.getIntegerArrayList("month");
            pay = args.getFloat("pay");
            year= args.getInt("year");
        }
        StringBuilder stringBuilder=new StringBuilder();
        // Each month is padded on both sides: [3, 4] gives " 3月  4月 " before the suffix.
        if (months != null) for(Integer month:months){
            stringBuilder.append(" "+month+"月 ");
        }

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_party_pay_dialog, container);
        ((TextView)rootView.findViewById(R.id.tv_pay_month)).setText(stringBuilder.toString()+"党费");
        ((TextView)rootView.findViewById(R.id.tv_pay_total)).setText("(共计"+pay+"元)");
        rootView.findViewById(R.id.iv_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With pay at 0 or below, the tap is ignored and the dialog stays open; only the
                // no button closes it then.
                if (pay>0){
                    i.a("pay").a("month",months).a("pay",pay).a("year",year).a(activity);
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
