/*
 * Inflates the oath layout into the base class's rootView and wires its cancel text to dismiss the
 * dialog. The base class's onStart then stretches the window across the bottom of the screen.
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
import mg.dangjian.base.BaseButtonDialogFragment;

/**
 * Shows the oath of admission (入党誓词) along the bottom edge, with a button that closes it.
 */
public class OathDialogFragment extends BaseButtonDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title is removed here, before the content view is returned and attached.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_oath_dialog, container);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }
}
