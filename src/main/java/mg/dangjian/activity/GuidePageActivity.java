/*
 * Shows four inflated guide pages in a ViewPager. Tapping either the skip text or the start image
 * records that the guide was seen and opens the next screen. The start image appears only while
 * the last page, index 3, is on screen. Which route follows depends on AppConfig.channel.
 */
package mg.dangjian.activity;

import android.os.Bundle;
import com.chenenyu.router.annotation.Route;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.chenenyu.router.Router;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;

import mg.dangjian.R;
import mg.dangjian.adapter.SimpeViewVpAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.system.AppConfig;

@Route("guide_page")
public class GuidePageActivity extends BaseActivity implements View.OnClickListener {

    private TextView skipView;

    private ImageView startView;

    private ViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
        initViews();
        // Applied after initViews. The status bar becomes transparent with dark text, and the
        // navigation bar white with dark icons.
        ImmersionBar.with(activity).transparentStatusBar().statusBarDarkFont(true, 0.2f)
                .navigationBarDarkIcon(true).navigationBarColor(R.color.white)
                .init();
    }

    private void initViews() {
        skipView = findViewById(R.id.tv_skip);
        skipView.setOnClickListener(this);
        startView = findViewById(R.id.iv_start);
        startView.setOnClickListener(this);
        viewPager = findViewById(R.id.vp_content);
        ArrayList<View> views = new ArrayList<>();
        LayoutInflater inflater = getLayoutInflater();
        // Pages are inflated without a parent and handed to the adapter in this order, so index 3
        // is the fourth layout.
        View page = inflater.inflate(R.layout.layout_guide_page1, null, false);
        views.add(page);
        page = inflater.inflate(R.layout.layout_guide_page2, null, false);
        views.add(page);
        page = inflater.inflate(R.layout.layout_guide_page3, null, false);
        views.add(page);
        page = inflater.inflate(R.layout.layout_guide_page4, null, false);
        views.add(page);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float posOff, int posOffPx) {
                // pos is the leftmost visible page. The start image therefore shows while the
                // fourth page fills the screen and hides as soon as a swipe back reveals the
                // third.
                if (pos == 3) {
                    startView.setVisibility(View.VISIBLE);
                } else {
                    startView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageSelected(int pos) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        SimpeViewVpAdapter adapter = new SimpeViewVpAdapter(views);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_start:
            case R.id.tv_skip:
                // The flag is written before leaving, whichever of the two views was tapped, and
                // finish removes the guide from the back stack.
                SPUtils.getInstance().put("sp_guide_page", true);
                if(AppConfig.channel.equals("jaltaro")){
                    Router.build("login").go(activity);
                }else {
                    Router.build("main").go(activity);
                }
                finish();
                break;
            default:
        }
    }

}
