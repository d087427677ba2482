/*
 * Configures app-wide libraries once per process. The static block registers default header and
 * footer factories for every SmartRefreshLayout, attachBaseContext installs MultiDex, and onCreate
 * builds the shared cookie jar, wires it into EasyHttp with common headers and timeouts,
 * initializes the push, messaging, map, utility and crash-report SDKs, then publishes the
 * singleton and an RxJava error handler.
 */
package mg.dangjian.system;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.scwang.smart.refresh.header.BezierCircleHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.model.HttpHeaders;


import mg.dangjian.R;
import mg.dangjian.web.SessionCookieJar;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

public class MyApplication extends Application {
    private static MyApplication instance = null;
    private SessionCookieJar appComponent;

    static {
        // Runs at class load, before any layout exists, so every SmartRefreshLayout uses these
        // creators; the header creator also sets the layout's primary colors each time it is
        // called.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // 全局设置主题颜色
                layout.setPrimaryColorsId(R.color.text_gray_light, R.color.calender_select);
                return new BezierCircleHeader(context);
            }
        });

        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                // 指定为经典Footer
                return new ClassicsFooter(context).setDrawableSize(20.0F);
            }
        });
    }

    /**
     * Null until onCreate has assigned it after SDK setup.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    public SessionCookieJar getAppComponent() {
        return appComponent;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load.
        super.attachBaseContext(base);
        // 当整体项目64k超过时使用
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built first because setCookieStore below needs it; getAppComponent returns this same
        // jar.
        appComponent = new SessionCookieJar(this);
        //设置http全局参数
        HttpHeaders headers = new HttpHeaders();
        headers.put("authorization", "YOUR_AUTHORIZATION_TOKEN");
        EasyHttp.init(this);
        // Read timeout is 60000 ms (60 s); write and connect timeouts are 6000 ms (6 s).
        EasyHttp.getInstance().setReadTimeOut(60000L)
                .setWriteTimeOut(6000L)
                .setConnectTimeout(6000L)
                .setBaseUrl("https://server.example")
                .debug("HTTP", true)
                .addCommonHeaders(headers)
                .setCookieStore(appComponent);

        //设置jpush处于debug状态
        JPushInterface.setDebugMode(true);
        // 初始化推送
        JPushInterface.init(this);
        // 初始化JMessageClient
        JMessageClient.init(getApplicationContext(), true);
        JMessageClient.setDebugMode(true);
        //百度地图SDK初始化
        SDKInitializer.initialize(this);
        SDKInitializer.setCoordType(CoordType.BD09LL);
        // 初始化工具类
        Utils.init(this);
        //使用Bugly采集
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // Set only after all SDK inits above, so getInstance() called from inside them returns
        // null.
        instance = this;
        //统一异常处理
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtils.d("onRxJavaErrorHandler ---->: " + throwable);
            }
        });
    }
}
