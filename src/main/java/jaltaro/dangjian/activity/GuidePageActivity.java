/*
 * Shows a four-page introduction in a ViewPager and leaves it for the login or main screen when
 * the user taps skip or the start button. The start button is visible only while the last page is
 * in view. Both buttons share one click path, which passes the flag "sp_guide_page" to SPUtils,
 * picks the next screen from AppConfig.channel and finishes this one.
 */
package jaltaro.dangjian.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.chenenyu.router.Router;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.SimpeViewVpAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;

public class GuidePageActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private TextView skipButton;
    private ImageView startButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
        initViews();
        ImmersionBar.with(activity)
                .transparentStatusBar()  //透明状态栏
                .statusBarDarkFont(true, 0.2f) //状态栏字体是深色
                .navigationBarDarkIcon(true) //导航栏图标是深色
                .navigationBarColor(R.color.white) //导航栏颜色
                .init();
    }

    private void initViews() {
        skipButton = findViewById(R.id.tv_skip);
        skipButton.setOnClickListener(this);
        startButton = findViewById(R.id.iv_start);
        startButton.setOnClickListener(this);
        viewPager = findViewById(R.id.vp_content);
        ArrayList<View> list = new ArrayList<>();
        LayoutInflater layoutInflater = getLayoutInflater();
        // Pages are inflated without a parent, so layout params on each page root are not applied
        // here. The adapter receives them in this order, as indexes 0 to 3.
        list.add(layoutInflater.inflate(R.layout.layout_guide_page1, null, false));
        list.add(layoutInflater.inflate(R.layout.layout_guide_page2, null, false));
        list.add(layoutInflater.inflate(R.layout.layout_guide_page3, null, false));
        list.add(layoutInflater.inflate(R.layout.layout_guide_page4, null, false));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Position 3 is the fourth and last page. onPageScrolled reports the leftmost page
                // in view, so dragging back from the last page hides the button as soon as page 2
                // becomes visible.
                if (i == 3) {
                    startButton.setVisibility(View.VISIBLE);
                } else {
                    startButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setAdapter(new SimpeViewVpAdapter(list));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The start button and skip fall through to the same handling, so finishing the guide
            // early or finishing it normally leaves the same state.
            case R.id.iv_start:
            case R.id.tv_skip:
                SPUtils.getInstance().b("sp_guide_page", true);
                // A token equal to "jaltaro" routes to login and any other value to main.
                // channel must not be null here.
                if (AppConfig.channel.equals("jaltaro")) {
                    Router.build("login").a(activity);
                } else {
                    Router.build("main").a(activity);
                }
                // Finishing removes the guide from the back stack, so pressing back on the next
                // screen does not return here.
                finish();
                break;
        }
    }
}
