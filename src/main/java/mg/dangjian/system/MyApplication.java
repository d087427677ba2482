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
import com.scwang.smartrefresh.header.BezierCircleHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.b_2;
import com.scwang.smartrefresh.layout.a.f;
import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhouyou.http.model.HttpHeaders;

import java.io.InputStream;

import mg.dangjian.R;
import mg.dangjian.web.SessionCookieJar;

public class MyApplication extends Application {
    private static MyApplication instance = null;
    private SessionCookieJar appComponent;

    static {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new b_2() {
            @Override
            public g a(Context context, j layout) {
                // 全局设置主题颜色
                layout.a(R.color.text_gray_light, R.color.calender_select);
                return new BezierCircleHeader(context);
            }
        });

        SmartRefreshLayout.setDefaultRefreshFooterCreator(new com.scwang.smartrefresh.layout.a.a_2() {
            @Override
            public f a(Context context, j layout) {
                // 指定为经典Footer
                return new ClassicsFooter(context).a(20.0F);
            }
        });
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public SessionCookieJar getAppComponent() {
        return appComponent;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 当整体项目64k超过时使用
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appComponent = new SessionCookieJar(this);
        //设置http全局参数
        HttpHeaders headers = new HttpHeaders();
        headers.put("authorization", "YOUR_AUTHORIZATION_TOKEN");
        com.zhouyou.http.a_2.a(this);
        com.zhouyou.http.a_2.l().b(60000L)
                .c(6000L)
                .a(6000L)
                .a("http://server.example")
                .a("HTTP", true)
                .a(headers)
                .a(new InputStream[]{})
                .a(appComponent);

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
        Utils.a(this);
        //使用Bugly采集
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        instance = this;
        //统一异常处理
        io.reactivex.y.a_2.a(new io.reactivex.v.g<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtils.a("onRxJavaErrorHandler ---->: " + throwable);
            }
        });
    }
}
