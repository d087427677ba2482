/*
 * A dialog that shows progress through a seven-day check-in cycle. The day count comes from the
 * "day" argument. updateViews sets the tip with the days left and makes one marker per day reached
 * fully opaque. At day 7 it also shows the double marker and changes the tip. onStart makes the
 * dialog window transparent, sized to its content, centred and closable by a touch outside it.
 */
package mg.dangjian.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import mg.dangjian.R;

public class CheckInDialogFragment extends DialogFragment {


    /**
     * Days checked in so far in the seven-day cycle.
     */
    int day;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        Bundle arguments = getArguments();
        if (arguments != null) {
            day = arguments.getInt("day");
            // getInt returns 0 when the key is absent, so a missing or zero value shows as day 1.
            // With no arguments at all, day stays 0.
            if (day == 0) {
                day = 1;
            }
        }

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
        rootView = inflater.inflate(R.layout.fragment_check_in_dialog, container);

        updateViews();

        return rootView;
    }

    View rootView;

    private void updateViews() {
        ((TextView) rootView.findViewById(R.id.tv_total_days)).setText("");
        ((TextView) rootView.findViewById(R.id.tv_tip)).setText("每七天一个周期，再签到" + (7 - day) + "天,可得一次翻倍积分");

        // Each nested level makes one more marker opaque, e.g. day 4 lights markers 2 to 4. The
        // day 1 marker is never changed here, and any value above 7 acts like 7.
        if (day > 1) {
            rootView.findViewById(R.id.tv_day2).setAlpha(1);
            if (day > 2) {
                rootView.findViewById(R.id.tv_day3).setAlpha(1);
                if (day > 3) {
                    rootView.findViewById(R.id.tv_day4).setAlpha(1);
                    if (day > 4) {
                        rootView.findViewById(R.id.tv_day5).setAlpha(1);
                        if (day > 5) {
                            rootView.findViewById(R.id.tv_day6).setAlpha(1);
                            if (day > 6) {
                                rootView.findViewById(R.id.tv_day7).setAlpha(1);
                                rootView.findViewById(R.id.iv_x2).setAlpha(1);
                                ((TextView) rootView.findViewById(R.id.tv_tip)).setText("今日签到,得翻倍积分");
                            }


                        }
                    }
                }
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();

        // Colour 0 is fully transparent, so only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0));

        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        window.setGravity(Gravity.CENTER);


        getDialog().setCanceledOnTouchOutside(true);
    }

}
