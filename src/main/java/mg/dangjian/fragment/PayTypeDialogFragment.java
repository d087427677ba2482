/*
 * Bottom dialog for picking a payment method: each option calls selectPayType on the host with a
 * code, 111 for the ll_wx view and 112 for the ll_zfb view, then closes; cancel just closes.
 */
package mg.dangjian.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import mg.dangjian.R;
import mg.dangjian.activity.PayActivity;
import mg.dangjian.base.BaseButtonDialogFragment;

/**
 * 选择支付方式弹窗对话框
 */
public class PayTypeDialogFragment extends BaseButtonDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // rootView and activity come from BaseButtonDialogFragment.
        rootView = inflater.inflate(R.layout.fragment_pay_type_dialog, container);
        // The cast requires the host activity to be a PayActivity; any other host throws
        // ClassCastException here.
        rootView.findViewById(R.id.ll_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PayActivity) activity).selectPayType(111);
                dismiss();
            }
        });

        rootView.findViewById(R.id.ll_zfb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PayActivity) activity).selectPayType(112);
                dismiss();
            }
        });
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }
}
