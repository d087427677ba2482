/*
 * Dialog that shows progress through a seven-day check-in cycle, using the day count passed in its
 * arguments. onCreateView reads the day, drops the title bar, inflates the layout and calls
 * updateTips, which fills in the tip text and fully shows the tiles for the days reached. onStart
 * then makes the window transparent, wrap-content, centred and closable by a tap outside.
 */
package jaltaro.dangjian.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import jaltaro.dangjian.R;

public class CheckInDialogFragment extends DialogFragment {

    View rootView;
    /**
     * Day within the seven-day cycle; onCreateView sets 0 to 1, so a day argument of 0 counts as
     * day 1.
     */
    int day;

    /**
     * Each deeper level fully shows one more tile, so day n lights tiles 2 through n (at most 7);
     * the tile for day 1 is left as the layout sets it.
     */
    private void updateTips() {
        ((TextView) rootView.findViewById(R.id.tv_total_days)).setText("");
        ((TextView) rootView.findViewById(R.id.tv_tip)).setText("每七天一个周期，再签到" + (7 - day) + "天,可得一次翻倍积分");
        if (day > 1) {
            rootView.findViewById(R.id.tv_day2).setAlpha(1f);
            if (day > 2) {
                rootView.findViewById(R.id.tv_day3).setAlpha(1f);
                if (day > 3) {
                    rootView.findViewById(R.id.tv_day4).setAlpha(1f);
                    if (day > 4) {
                        rootView.findViewById(R.id.tv_day5).setAlpha(1f);
                        if (day > 5) {
                            rootView.findViewById(R.id.tv_day6).setAlpha(1f);
                            // Only from day 7 on is the x2 marker shown, and the tip is then
                            // replaced, so a negative remaining count never appears.
                            if (day > 6) {
                                rootView.findViewById(R.id.tv_day7).setAlpha(1f);
                                rootView.findViewById(R.id.iv_x2).setAlpha(1f);
                                ((TextView) rootView.findViewById(R.id.tv_tip)).setText("今日签到,得翻倍积分");
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            day = bundle.getInt("day");
            // A missing or zero "day" argument reads as 0 and is treated as the first day.
            if (day == 0) {
                day = 1;
            }
        }
        // The title feature has to be requested before the content is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_check_in_dialog, container);
        updateTips();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //设置窗口背景为透明
        //设置宽高
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER); //设置居中
        getDialog().setCanceledOnTouchOutside(true); //点击外部取消
    }

}
