/*
 * Base for activities. onCreate stores the activity reference, creates a Gson and locks portrait
 * orientation, and helper methods style the status bar, the navigation bar and TitleBar. Every bar
 * helper replaces the shared immersionBar field with a new ImmersionBar. onConfigurationChanged
 * re-initialises the last instance set, and onDestroy destroys it. Helpers that pass the activity
 * field must run after super.onCreate, because the field is null before then. The shorter
 * overloads forward to the keyboard-aware versions with keyboardEnable set to true.
 */
package jaltaro.dangjian.base;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.k;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;

import jaltaro.dangjian.R;
import jaltaro.dangjian.utils.DateUtils;
import jaltaro.dangjian.utils.TransitionUtils;
import jaltaro.dangjian.widget.TitleBar;

/**
 * @description Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Assigned this in onCreate and null until then. The bar helpers and the title-bar back
     * listener pass it on.
     */
    protected BaseActivity activity;
    protected Gson gson;
    /**
     * Holds the ImmersionBar last built by a bar helper. It stays null until one runs, so the
     * lifecycle callbacks create one on demand.
     */
    ImmersionBar immersionBar;

    /**
     * 设置沉浸式状态栏的View （Android 5.0及以上才有用）
     * 默认虚拟键盘可用
     *
     * @param view     使用该颜色的View
     * @param isDarkFont 是否黑字，true黑字，false白字
     */
    protected void setStatusBarView(View view, boolean isDarkFont) {
        setStatusBarViewWithKeyboard(view, isDarkFont, true);
    }

    /**
     * 保存当前亮度，调到最低亮度
     */
    protected void saveAndDimBrightness() {
        Window window = getWindow();
        // The brightness is read before it is overwritten, so the value passed under
        // "sp_brightnewss" is the previous one. It can be a negative value, meaning the window
        // follows the system brightness.
        WindowManager.LayoutParams lp = window.getAttributes();
        //保存当前亮度
        k.a().b("sp_brightnewss", lp.screenBrightness);
        //调到最低亮度
        lp.screenBrightness = 0;
        // The edited LayoutParams are written back with setAttributes. Without this call, the 0
        // (the dimmest window brightness) would not take effect. The change applies to this window
        // only.
        window.setAttributes(lp);
    }

    /**
     * 屏幕配置变化时重新初始化沉浸式状态栏
     *
     * @param newConfig 新配置
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can arrive before any bar helper has run, so an instance is
        // created first and init re-applies it.
        if (immersionBar == null) {
            immersionBar = ImmersionBar.with(activity);
        }
        immersionBar.init();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        gson = new Gson();

        //限制所有界面不进行横竖屏切换
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same on-demand creation as onConfigurationChanged, so destroy always has an
        // instance. It depends on activity having been assigned in onCreate.
        if (immersionBar == null) {
            immersionBar = ImmersionBar.with(activity);
        }
        immersionBar.destroy();
    }


    /**
     * 设置沉浸式状态栏的View （Android 5.0及以上才有用）
     *
     * @param view          使用该颜色的View
     * @param isDarkFont    是否黑字，true黑字，false白字
     * @param keyboardEnable 虚拟键盘是否可用
     */
    protected void setStatusBarViewWithKeyboard(View view, boolean isDarkFont, boolean keyboardEnable) {
        // Replaces any earlier bar. Below API 21 nothing else happens, so init is never called and
        // no styling is applied.
        immersionBar = ImmersionBar.with(activity);
        //5.0以上才起作用
        if (Build.VERSION.SDK_INT >= 21) {

            //若支持更改导航栏图标颜色，则改为深色图标、白色导航栏
            if (ImmersionBar.isSupportNavigationIconDark()) {
                // Dark navigation icons and a white navigation bar are applied only where
                // ImmersionBar reports support. Otherwise the navigation bar is left unchanged.
                immersionBar.navigationBarDarkIcon(true)
                        .navigationBarColor(android.R.color.white);
            }

            // The two branches differ only in statusBarDarkFont(true, 0.2f). The light-font branch
            // leaves the font setting at its default.
            if (isDarkFont) {
                //状态栏深色字体
                immersionBar.statusBarView(view)
                        .statusBarDarkFont(true, 0.2f)
                        .keyboardEnable(keyboardEnable)
                        .init();
            } else {
                immersionBar.statusBarView(view)
                        .keyboardEnable(keyboardEnable)
                        .init();
            }
        }

    }

    /**
     * 设置沉浸式状态栏的颜色
     * 默认虚拟键盘可用
     *
     * @param color     状态栏颜色
     * @param isDarkFont 是否黑字，true黑字，false白字
     */
    protected void setStatusBarColor(int color, boolean isDarkFont) {
        setStatusBarColorWithKeyboard(color, isDarkFont, true);
    }

    /**
     * 设置沉浸式状态栏的颜色
     *
     * @param color         状态栏颜色
     * @param isDarkFont    是否黑字，true黑字，false白字
     * @param keyboardEnable 虚拟键盘是否可用
     */
    protected void setStatusBarColorWithKeyboard(int color, boolean isDarkFont, boolean keyboardEnable) {
        // Unlike the view-based variant, this one has no API-level check and always sets
        // fitsSystemWindows(true).
        immersionBar = ImmersionBar.with(this);

        //若支持更改导航栏图标颜色，则改为深色图标、白色导航栏
        if (ImmersionBar.isSupportNavigationIconDark()) {
            immersionBar.navigationBarDarkIcon(true)
                    .navigationBarColor(android.R.color.white);
        }

        if (isDarkFont) {
            //状态栏深色字体
            immersionBar.statusBarDarkFont(true, 0.2f)
                    .statusBarColor(color)
                    .fitsSystemWindows(true)
                    .keyboardEnable(keyboardEnable)
                    .init();
        } else {
            immersionBar.statusBarColor(color)
                    .fitsSystemWindows(true)
                    .keyboardEnable(keyboardEnable)
                    .init();
        }
    }

    /**
     * 设置状态栏及底部导航栏的颜色
     *
     * @param statusColor    状态栏颜色
     * @param isDarkFont       是否黑字，true黑字，false白字
     * @param navigationColor 导航栏颜色
     */
    protected void setStatusAndNavigationBarColor(int statusColor, boolean isDarkFont, int navigationColor) {
        setBarColors(statusColor, isDarkFont, navigationColor, true);
    }

    /**
     * 设置状态栏及底部导航栏的颜色
     *
     * @param statusColor     状态栏颜色
     * @param isDarkFont        是否黑字，true黑字，false白字
     * @param navigationColor   导航栏颜色
     * @param keyboardEnable    虚拟键盘是否可用
     */
    protected void setBarColors(int statusColor, boolean isDarkFont, int navigationColor, boolean keyboardEnable) {
        immersionBar = ImmersionBar.with(this);
        // Dark navigation icons need both isDarkFont and device support, but navigationColor is
        // always applied. For example, isDarkFont false gives no dark icons on navigationColor.
        immersionBar.navigationBarDarkIcon(isDarkFont && ImmersionBar.isSupportNavigationIconDark()).navigationBarColor(navigationColor);
        if (isDarkFont) {
            //状态栏深色字体
            immersionBar.statusBarDarkFont(true, 0.2f)
                    .statusBarColor(statusColor)
                    .fitsSystemWindows(true)
                    .keyboardEnable(keyboardEnable)
                    .init();
        } else {
            immersionBar.statusBarColor(statusColor)
                    .fitsSystemWindows(true)
                    .keyboardEnable(keyboardEnable)
                    .init();
        }

    }

    /**
     * 初始化项目常用TitleBar样式
     *
     * @param titleBar  自定义TitleBar
     * @param leftTitle 左侧标题
     */
    protected void initTitleBarWithTitle(TitleBar titleBar, String leftTitle) {
        initTitleBarWithTitleStyle(titleBar, leftTitle, false);
    }

    /**
     * 初始化项目常用TitleBar样式
     *
     * @param titleBar 自定义TitleBar
     */
    protected void initTitleBar(TitleBar titleBar) {
        initTitleBarStyle(titleBar, false);
    }

    /**
     * 初始化项目常用TitleBar样式
     *
     * @param titleBar  自定义TitleBar
     * @param leftTitle 左侧标题
     * @param isBlack    是否为黑色标题
     */
    protected void initTitleBarWithTitleStyle(TitleBar titleBar, String leftTitle, boolean isBlack) {
        titleBar.setLeftTitleColor(isBlack ? Color.BLACK : Color.WHITE);
        titleBar.setLeftTitle(leftTitle);
        // The title text and colour are set first, then initTitleBarStyle adds the matching back
        // icon and the click handling.
        initTitleBarStyle(titleBar, isBlack);
    }

    /**
     * 初始化项目常用TitleBar样式
     *
     * @param titleBar 需自定义TitleBar
     * @param isBlack   是否为黑色标题
     */
    protected void initTitleBarStyle(TitleBar titleBar, boolean isBlack) {
        titleBar.setLeftTitleColor(isBlack ? Color.BLACK : Color.WHITE);
        // The black style pairs ic_back_r with black text, and the white style pairs ic_back_w
        // with white text.
        titleBar.setLeftImageResource(isBlack ? R.drawable.ic_back_r : R.drawable.ic_back_w);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view is passed to preventRepeatClick before the activity finishes
                // with a transition.
                DateUtils.preventRepeatClick(v);
                TransitionUtils.finishWithTransition(activity);
            }
        });
    }
}
