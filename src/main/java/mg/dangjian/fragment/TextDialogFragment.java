/*
 * Shows a title-less dialog whose body text comes from the "text" fragment argument, with a cancel
 * view that only dismisses it.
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

import mg.dangjian.R;
import mg.dangjian.base.BaseButtonDialogFragment;

public class TextDialogFragment extends BaseButtonDialogFragment {
    String text;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing "text" key leaves the field null, and setText then shows an empty view.
            text = bundle.getString("text");
        }
        // The no-title feature is requested before inflating, since a window feature can't be
        // requested once content has been added to the dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_text_dialog, container);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((TextView) rootView.findViewById(R.id.tv_text)).setText(text);
        return rootView;
    }
}
