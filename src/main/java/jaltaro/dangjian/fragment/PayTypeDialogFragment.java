/*
 * Dialog that lets the user pick a payment type. Each choice hands its numeric code to the hosting
 * PayActivity and closes, while cancel closes without setting a type.
 */
package jaltaro.dangjian.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jaltaro.dangjian.R;
import jaltaro.dangjian.activity.PayActivity;
import jaltaro.dangjian.base.BaseButtonDialogFragment;

public class PayTypeDialogFragment extends BaseButtonDialogFragment {


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_pay_type_dialog, container);
        // The cast in both choice handlers needs the host activity to be a PayActivity; any other
        // host throws ClassCastException on tap.
        rootView.findViewById(R.id.ll_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 111: WeChat pay
                ((PayActivity) activity).setPayType(111);
                dismiss();
            }
        });
        rootView.findViewById(R.id.ll_zfb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 112: Alipay
                ((PayActivity) activity).setPayType(112);
                dismiss();
            }
        });
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the PayActivity's pay type as it was.
                dismiss();
            }
        });
        return rootView;
    }

}
