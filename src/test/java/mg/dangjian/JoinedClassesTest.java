/*
 * Drives the app under Robolectric to check two components against the screens and manifest that
 * use them. A check-in from the affairs tab opens the check-in dialog, whose text and view alphas
 * show where today falls in a seven-day cycle. A service query finds the push component. Each test
 * starts with location permissions granted and no test location set. checkIn sets a position near
 * the branch's point before logging in, and the seventh-day test adds check-in records to the
 * backend's data before calling it.
 */
package mg.dangjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.baidu.location.LocationClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.haibin.calendarview.WeekView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import mg.dangjian.activity.CheckInActivity;
import mg.dangjian.fragment.CheckInDialogFragment;
import mg.dangjian.service.JPushService;
import mg.dangjian.widget.CustomWeekView;

/** First-commit classes joined to the code that uses them: the check-in cycle dialog, the JPush component. */
public class JoinedClassesTest extends AppTestBase {
    /** The check-in point of branch 1 in branch-data.json. */
    private static final double POINT_LAT = 39.908722, POINT_LNG = 116.397496;

    @Before
    public void grantLocation() {
        // Granted before each test, as every check-in here needs the device's position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Clears any position an earlier test set, so only checkIn's call supplies one.
        LocationClient.clearTestLocation();
    }

    /** Checks in at the branch's point from the affairs tab; the dialog the check-in shows. */
    private DialogFragment checkIn() {
        // An offset of 0.0003° on each axis is about 33 m north and 26 m east at this latitude,
        // roughly 42 m from the point. The state check below still expects this to count as at the
        // point.
        LocationClient.setTestLocation(POINT_LAT + 0.0003, POINT_LNG + 0.0003, "北京市东城区东长安街1号附近");
        Activity main = loggedInMain();
        // The branch name on the home tab shows the login's data has loaded before the tab is
        // switched.
        waitUntil("the home tab", () -> screenTexts(main).contains("第一党支部"));
        click(main, R.id.rl_tab2);
        // Both checks are needed because findViewById can find the entry before the tab shows it.
        waitUntil("affairs tab", () -> main.findViewById(R.id.cl_dykq) != null && main.findViewById(R.id.cl_dykq).isShown());
        click(main, R.id.cl_dykq);
        Activity a = next(main);
        assertTrue(a instanceof CheckInActivity);
        waitForText(a, "今天未签到");
        waitUntil("the location judged", () -> {
            // Each poll moves the main looper's clock 200 ms so delayed location callbacks and
            // posts get to run, until the state text shows the position has been judged.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ((TextView) a.findViewById(R.id.tv_state)).getText().toString().equals("签到");
        });
        // the calendar holds the app's week view beside its month view
        assertTrue(find(a.findViewById(R.id.calendarView), WeekView.class) instanceof CustomWeekView);
        click(a, R.id.iv_check_in);
        // A DialogFragment is added before its Dialog exists, so both must be non-null before the
        // window is read.
        waitUntil("the check-in dialog", () -> dialog(a) != null && dialog(a).getDialog() != null);
        return dialog(a);
    }

    /**
     * Scans the support fragment manager's current fragments for the first CheckInDialogFragment.
     * It returns null while none is added, and the waitUntil above polls past that.
     */
    private static DialogFragment dialog(Activity a) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof CheckInDialogFragment) return (DialogFragment) f;
        }
        return null;
    }

    /**
     * Depth-first: returns the view itself when it matches, otherwise the first match among its
     * descendants in child order, or null.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aCheckInShowsTheDayOfTheSevenDayCycle() {
        // zhangsan checked in yesterday and three days ago: today makes two days in a row
        View window = checkIn().getDialog().getWindow().getDecorView();
        // The remaining count follows the cycle: 7 days minus the 2 in a row leaves 5.
        assertTrue(texts(window).contains("每七天一个周期，再签到5天,可得一次翻倍积分"));
        // Day 2 is today and shows at full alpha, while day 3 and the double-points marker are
        // still dimmed.
        assertEquals(1f, window.findViewById(R.id.tv_day2).getAlpha(), 0);
        assertTrue(window.findViewById(R.id.tv_day3).getAlpha() < 1);
        assertTrue(window.findViewById(R.id.iv_x2).getAlpha() < 1);
    }

    @Test
    public void theSeventhDayInARowEarnsDoublePoints() {
        // Holds the server's lock, like the other writers to its data.
        synchronized (server) {
            JsonArray checkIns = server.data().getAsJsonArray("qiandao");
            // daysAgo 2 to 6 fills the gaps around the existing records, so days 1 to 6 all hold a
            // check-in and today is the seventh in a row. The ids run from 102 to 106.
            for (int daysAgo = 2; daysAgo <= 6; daysAgo++) {
                JsonObject c = new JsonObject();
                c.addProperty("id", 100 + daysAgo);
                c.addProperty("uid", 1);
                c.addProperty("address", "北京市东城区东长安街1号");
                // Times are seconds since the epoch: for daysAgo 2 the record is 172800 s before
                // now.
                c.addProperty("create_time", System.currentTimeMillis() / 1000 - daysAgo * 86400L);
                checkIns.add(c);
            }
        }
        View window = checkIn().getDialog().getWindow().getDecorView();
        assertTrue(texts(window).contains("今日签到,得翻倍积分"));
        // On the seventh day, both the day and the double-points marker are at full alpha.
        assertEquals(1f, window.findViewById(R.id.tv_day7).getAlpha(), 0);
        assertEquals(1f, window.findViewById(R.id.iv_x2).getAlpha(), 0);
    }

    @Test
    public void thePushServiceIsTheJPushSdkComponent() {
        loggedInMain();
        // The action is limited to the app's own package, so exactly one declared service must
        // answer it, and it must be JPushService.
        Intent action = new Intent("cn.jiguang.user.service.action").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(action, 0);
        assertEquals(1, found.size());
        assertEquals(JPushService.class.getName(), found.get(0).serviceInfo.name);
    }
}
