/*
 * Sets up shared services for the process. The static block registers default refresh header and
 * footer creators for SmartRefreshLayout, and attachBaseContext installs MultiDex. onCreate then
 * configures the HTTP client, push, IM, maps, crash reporting and an RxJava error handler. The
 * class exposes itself through getInstance and the cookie jar through getHttpConfig.
 */
package jaltaro.dangjian.config;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.scwang.smartrefresh.header.BezierCircleHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.f;
import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhouyou.http.model.HttpHeaders;

import java.io.InputStream;

import jaltaro.dangjian.R;
import jaltaro.dangjian.web.WebCookieJar;

public class MainApplication extends Application {

    /**
     * Assigned near the end of onCreate, so getInstance returns null until then.
     */
    private static MainApplication instance;
    private WebCookieJar httpConfig;

    public static MainApplication getInstance() {
        return instance;
    }

    public WebCookieJar getHttpConfig() {
        return httpConfig;
    }

    static {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new com.scwang.smartrefresh.layout.a.b_2() {
            @Override
            public g a(Context context, j layout) {
                //设置颜色，Header 使用 BezierCircleHeader
                layout.a(R.color.text_gray_light, R.color.calender_select);
                // Each call builds a new header, so layouts do not share a header instance.
                return new BezierCircleHeader(context);
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new com.scwang.smartrefresh.layout.a.a_2() {
            @Override
            public f a(Context context, j layout) {
                //指定为经典Footer
                return new ClassicsFooter(context).a(20.0F);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes in secondary dex files can load during the
        // rest of startup.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //初始化网络相关
        httpConfig = new WebCookieJar(this);
        HttpHeaders headers = new HttpHeaders();
        headers.put("authorization", "YOUR_AUTHORIZATION");
        com.zhouyou.http.a_2.a(this);

        // The WebCookieJar stored in httpConfig is the last argument, so getHttpConfig returns the
        // same instance the client was given.
        com.zhouyou.http.a_2.l()
                .b(60 * 1000L)
                .c(6 * 1000L)
                .a(6 * 1000L)
                .a("https://app.example")
                .a("HTTP", true)
                .a(headers)
                .a(new InputStream[0])
                .a(httpConfig);

        //极光推送
        JPushInterface.setDebugMode(true);
        // Debug mode is switched on before init, so it is already set when initialisation runs.
        JPushInterface.init(this);


        //极光IM初始化
        JMessageClient.init(getApplicationContext(), true);
        //设置调试模式
        JMessageClient.setDebugMode(true);

        //百度地图
        SDKInitializer.initialize(this);
        // Set after SDKInitializer.initialize, so map coordinates use BD09LL.
        SDKInitializer.setCoordType(CoordType.BD09LL);
        Utils.a(this);

        //腾讯Bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        instance = this;

        //RxJava全局错误处理
        io.reactivex.y.a_2.a(new io.reactivex.v.g<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // The handler only passes a prefixed string of the throwable to LogUtils.a and
                // never rethrows.
                LogUtils.a("onRxJavaErrorHandler ---->: " + throwable);
            }
        });

    }
}
