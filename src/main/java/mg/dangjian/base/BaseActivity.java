/*
 * Base for the app's activities. onCreate stores the activity itself and a Gson instance for
 * subclasses and locks portrait orientation. Subclasses then call one bar helper to style the
 * status and navigation bars through ImmersionBar, and one TitleBar helper to wire a back button.
 * Each bar helper builds a fresh ImmersionBar and keeps it in immersionBar, which
 * onConfigurationChanged re-initialises so the styling is re-applied. The helpers use activity,
 * which is null until onCreate runs.
 */
package mg.dangjian.base;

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

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;

import mg.dangjian.R;
import mg.dangjian.utils.ClickUtils;
import mg.dangjian.utils.TransitionUtils;
import mg.dangjian.widget.TitleBar;

public abstract class BaseActivity extends AppCompatActivity
{
    /**
     * Assigned in onCreate and read by the back listener, the bar helpers and BaseBusActivity's
     * EventBus registration, so none of them may run before super.onCreate.
     */
    protected BaseActivity activity;
    /**
     * One Gson per activity, created in onCreate.
     */
    protected Gson gson;
    /**
     * 使用状态栏为view 预留空间距离。使用时 指定状态栏背景颜色时，失效
     *
     * @param view
     * @param isDarkMode 字体是否为黑色
     */
    protected void setStatusBarView(View view, boolean isDarkMode)
    {
        initStatusBarView(view, isDarkMode, true); //默认开启键盘适配
    }

    /**
     * 保存当前屏幕亮度，并将屏幕亮度调至最暗
     *
     */
    protected void dimScreenBrightness()
    {
        // The stored value is the window's own brightness override, not the system brightness; it
        // is -1 (BRIGHTNESS_OVERRIDE_NONE) when the window has never set one.
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        SPUtils.getInstance().put("sp_brightnewss", attributes.screenBrightness);
        // The override ranges from 0 to 1, so 0.0f is the darkest the window can request.
        attributes.screenBrightness = 0.0f;
        window.setAttributes(attributes);
    }

    /**
     * The bar last configured by a helper, or created on the fly by onConfigurationChanged or
     * onDestroy when no helper has run.
     */
    ImmersionBar immersionBar;

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // If no helper has run yet, this creates a bar with library defaults and applies it.
        if (immersionBar == null)
            immersionBar = ImmersionBar.with(activity);
        immersionBar.init();
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before any use of activity, including the EventBus registration that
        // BaseBusActivity performs right after this call.
        activity = this;
        gson=new Gson();
        // 设置竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (immersionBar == null)
            immersionBar = ImmersionBar.with(activity);
        // Runs after super.onDestroy. If no bar was ever set up, a fresh one is created just to be
        // destroyed.
        // ImmersionBar 3 releases itself with the activity's lifecycle: nothing left to destroy.
    }

    /**
     * 设置状态栏与键盘适配
     *
     * @param statusBarView 状态栏占位View
     * @param isDarkMode    字体是否为黑色
     * @param keyboardEnable       是否支持键盘的模式开启
     */
    protected void initStatusBarView(View statusBarView, boolean isDarkMode, boolean keyboardEnable)
    {
        // The bar is replaced even on devices below Lollipop, where the branch below applies
        // nothing.
        immersionBar = ImmersionBar.with(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // 支持导航栏深色图标的时候才可以适配
            if (ImmersionBar.isSupportNavigationIconDark())
            {
                // Dark navigation icons on a white bar, set only where the device can draw dark
                // icons.
                immersionBar.navigationBarDarkIcon(true).navigationBarColor(android.R.color.white);
            }
            // The status bar view becomes a spacer the height of the status bar. 0.2f is the alpha
            // ImmersionBar darkens the bar with where dark status icons are unsupported.
            if (isDarkMode)
                immersionBar.statusBarView(statusBarView).statusBarDarkFont(true, 0.2f).keyboardEnable(keyboardEnable).init();
            else immersionBar.statusBarView(statusBarView).keyboardEnable(keyboardEnable).init();
        }
    }

    /**
     * 设置状态栏颜色，并适配键盘的开启
     *
     * @param colorResId 颜色资源id
     * @param isDarkMode 字体颜色是否为深色
     */
    protected void setStatusBarColor(int colorResId, boolean isDarkMode)
    {
        setStatusBarColorAndKeyboard(colorResId, isDarkMode, true);
    }

    /**
     * 设置状态栏颜色，并适配键盘的开启
     *
     * @param colorResId 颜色资源id
     * @param isDarkMode 字体颜色是否为深色
     * @param keyboardEnable 是否适配键盘的开启
     */
    protected void setStatusBarColorAndKeyboard(int colorResId, boolean isDarkMode, boolean keyboardEnable)
    {
        // Unlike initStatusBarView, this colors the bar itself and uses fitsSystemWindows so
        // content starts below it, and it has no SDK check.
        immersionBar = ImmersionBar.with(this);
        if (ImmersionBar.isSupportNavigationIconDark())
        {
            immersionBar.navigationBarDarkIcon(true).navigationBarColor(android.R.color.white);
        }
        if (isDarkMode)
            immersionBar.statusBarDarkFont(true, 0.2f).statusBarColor(colorResId).fitsSystemWindows(true).keyboardEnable(keyboardEnable).init();
        else
            immersionBar.statusBarColor(colorResId).fitsSystemWindows(true).keyboardEnable(keyboardEnable).init();
    }


    /**
     * 设置状态栏及导航栏
     *
     * @param statusBarResId        状态栏id
     * @param isDarkMode            状态栏字体和导航栏图标是否为深色
     * @param navigationBarResId    导航栏设置背景颜色
     */
    protected void setStatusBarAndNavigationColor(int statusBarResId, boolean isDarkMode, int navigationBarResId)
    {
        setBarColors(statusBarResId, isDarkMode, navigationBarResId, true);
    }
    /**
     * 设置状态栏颜色和导航栏颜色，并适配键盘的开启
     *
     * @param statusBarColorResId 颜色资源id
     * @param isDarkMode          字体颜色是否为深色
     * @param navigationBarColorResId 导航栏颜色资源id
     * @param keyboardEnable             是否适配键盘的开启
     */
    protected void setBarColors(int statusBarColorResId, boolean isDarkMode, int navigationBarColorResId, boolean keyboardEnable)
    {
        immersionBar = ImmersionBar.with(this);
        // Dark navigation icons require both isDarkMode and device support, while the navigation
        // color is always applied; with isDarkMode false, the icons stay light on the given color.
        immersionBar.navigationBarDarkIcon(isDarkMode && ImmersionBar.isSupportNavigationIconDark())
                .navigationBarColor(navigationBarColorResId);

        if (isDarkMode)
            immersionBar.statusBarDarkFont(true, 0.2f).statusBarColor(statusBarColorResId).fitsSystemWindows(true).keyboardEnable(keyboardEnable).init();
        else
            immersionBar.statusBarColor(statusBarColorResId).fitsSystemWindows(true).keyboardEnable(keyboardEnable).init();
    }
    /**
     * 设置titleBar，左侧标题，并设置左侧返回图标点击关闭当前界面
     *
     * @param titleBar
     * @param title
     */
    protected void initTitleBarWithTitle(TitleBar titleBar, String title)
    {
        setupTitleBar(titleBar, title, false);
    }

    /**
     * 设置titleBar，左侧返回键图标点击关闭当前界面
     *
     * @param titleBar
     */
    protected void initTitleBar(TitleBar titleBar)
    {
        setupBackButton(titleBar, false);
    }

    /**
     * titleBar配置
     *
     * @param titleBar
     * @param title
     * @param isDarkModel 是否黑色字体和图标
     */
    protected void setupTitleBar(TitleBar titleBar, String title, boolean isDarkModel)
    {
        // The title color is set here and again with the same value in setupBackButton, which also
        // adds the icon and the listener.
        int titleColor = isDarkModel ? Color.BLACK : Color.WHITE;
        titleBar.setLeftTitleColor(titleColor);
        titleBar.setLeftTitle(title);
        setupBackButton(titleBar, isDarkModel);
    }

    /**
     * 返回键配置
     *
     * @param titleBar
     * @param isDarkModel
     */
    protected void setupBackButton(TitleBar titleBar, boolean isDarkModel)
    {
        int titleColor = isDarkModel ? Color.BLACK : Color.WHITE;
        titleBar.setLeftTitleColor(titleColor);
        // The icon follows the same flag as the text color: ic_back_r for dark mode, ic_back_w
        // otherwise.
        int imageId = isDarkModel ? R.drawable.ic_back_r : R.drawable.ic_back_w;
        titleBar.setLeftImageResource(imageId);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ClickUtils.handleClick(v);
                // Uses the activity field because this is inside an anonymous listener; the
                // transition helper finishes the screen.
                TransitionUtils.finishWithTransition(activity);
            }
        });
    }
}
