/*
 * Shows one piece of text, passed in the arguments under "text", in a title-less dialog whose
 * cancel view closes it.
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

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseButtonDialogFragment;

/**
 * 自定义普通数据展示
 */
public class TextDialogFragment extends BaseButtonDialogFragment {
  String content;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // If there are no arguments or no "text" key, content stays null, and that null is what
    // reaches setText below.
    Bundle bundle = getArguments();
    if(bundle != null) {
      content = bundle.getString("text");
    }
    // This runs before the layout is inflated and returned, because a window feature has to be set
    // before the dialog's content is.
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    rootView = inflater.inflate(R.layout.fragment_text_dialog, container);
    rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    ((TextView)rootView.findViewById(R.id.tv_text)).setText(content);
    return rootView;
  }
}
