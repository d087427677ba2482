package mg.dangjian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.jpush.im.android.api.JMessageClient;
import mg.dangjian.system.AppConfig;
import stub.server.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in: the server starts on a free
 * port and the app's own setting sp_server_ip points at it, as SplashActivity reads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer server;
    private static final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() {
        server = BackendServer.start(0);
        // SPUtils keeps its instance across tests, Robolectric's application does not
        SPUtils.getInstance().clear();
        SPUtils.getInstance().put("sp_server_ip", server.baseUrl());
        // the app's static state outlives Robolectric's per-test application: start each test
        // as a fresh process would (baseUrl as SplashActivity reads it from sp_server_ip)
        AppConfig.baseUrl = server.baseUrl();
        AppConfig.channel = mg.dangjian.utils.ClickUtils.getChannel(org.robolectric.RuntimeEnvironment.getApplication());
        AppConfig.userInfo = null;
        AppConfig.loggedIn = false;
        AppConfig.firstLaunch = false;
        AppConfig.sensitiveWords = null;
        JMessageClient.logout();
        org.greenrobot.eventbus.EventBus.getDefault().removeAllStickyEvents();
        // wait dialogs of the last test's destroyed screens
        org.robolectric.util.ReflectionHelpers.<List<?>>getStaticField(com.kongzue.dialog.v3.TipDialog.class, "showing").clear();
        // as on a device, external storage is there
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 100000, 50000, 50000);
        // a device creates the manifest's providers as the process starts; Robolectric only on use
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class,
                "mg.dangjian.com.liulishuo.okdownload");
        // and OkDownload is made anew with this test's application
        org.robolectric.util.ReflectionHelpers.setStaticField(com.liulishuo.okdownload.OkDownload.class, "singleton", null);
    }

    @After
    public void stopServer() {
        // destroyed here so that no frame of this test's windows runs into the next test
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        controllers.clear();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds (HTTP and Rx work runs on other threads);
     * the app's clock moves on as the real one does.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Lets the app's threads and the main looper run on for a while (for what must not happen). */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil("a moment", () -> System.currentTimeMillis() > end);
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        return controller.setup().get();
    }

    /** Waits for the activity to start another of the app's (by Intent or route), then starts that one. */
    protected static Activity next(Activity from) {
        List<Intent> started = new ArrayList<>();
        waitUntil("a started activity", () -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                started.add(intent);
            }
            return !started.isEmpty();
        });
        Intent intent = started.get(0);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A session of the backend's user 1 (zhangsan), as a login leaves it, then the app's start. */
    protected Activity loggedInMain() {
        return loggedInMain(1);
    }

    /**
     * A session of the backend's user uid, as a login leaves it, then the app's start until its
     * first tab shows (a tab chosen before would give way to it).
     */
    protected Activity loggedInMain(int uid) {
        storeToken(uid, "token-" + uid, System.currentTimeMillis() / 1000 + 3600);
        Activity main = next(launch(mg.dangjian.activity.SplashActivity.class, new Intent()));
        waitUntil("user info", () -> AppConfig.userInfo != null && AppConfig.userInfo.getInfo().getUid() == uid);
        waitUntil("the home tab", () -> ((ViewGroup) main.findViewById(R.id.content)).getChildCount() > 0);
        return main;
    }

    protected void storeToken(int uid, String token, long expires) {
        com.google.gson.JsonObject t = new com.google.gson.JsonObject();
        t.addProperty("uid", uid);
        t.addProperty("expires", expires);
        synchronized (server) {
            server.data().getAsJsonObject("tokens").add(token, t);
        }
        SPUtils.getInstance().put("sp_guide_page", true);
        SPUtils.getInstance().put("sp_token", token);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static void waitForText(Activity activity, String text) {
        waitUntil("\"" + text + "\" on screen", () -> screenTexts(activity).toString().contains(text));
    }

    /** The views of the type under the root, the root included, in layout order. */
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(views(group.getChildAt(i), type));
        }
        return out;
    }

    /** The text of the latest toast (its view's first text where it has a view of its own). */
    protected static String latestToast() {
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() != null && !texts(toast.getView()).isEmpty()) return texts(toast.getView()).get(0);
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) {
        waitUntil("toast \"" + text + "\"", () -> text.equals(latestToast()));
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    protected static List<String> screenTexts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
