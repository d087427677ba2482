package mg.dangjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.LocationClient;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import mg.dangjian.activity.ApplyOrgActivity;
import mg.dangjian.activity.FindOrgActivity;
import mg.dangjian.activity.LoginActivity;
import mg.dangjian.activity.SplashActivity;

/** Joining: applying to join an organisation (J34), applying for party membership (J35). */
public class JoiningTest extends AppTestBase {

    private static final String ADDRESS = "北京市东城区建国门内大街1号";

    @After
    public void forgetLocation() {
        LocationClient.clearTestLocation();
    }

    // ------------------------------------------------------------------ helpers

    private void grant(String... permissions) {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Lets animations and delayed posts of the main looper run for the given time. */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Types into the shared bottom text popup that a tap opened, and confirms it. */
    private static void answerPopup(Activity activity, String text) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        EditText edit = decor.findViewById(R.id.et_popup_text);
        assertNotNull("the text popup is open", edit);
        edit.setText(text);
        decor.findViewById(R.id.btn_popup_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest toast (ToastUtils shows its own view in the Toast). */
    private static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        java.util.List<String> texts = texts(toast.getView());
        return texts.isEmpty() ? null : texts.get(0);
    }

    private JsonArray applications() {
        synchronized (server) {
            return server.data().getAsJsonArray("zhaozuzhi").deepCopy();
        }
    }

    // ------------------------------------------------------------------ J34

    @Test
    public void applyToJoinAnOrganisationFromTheHomeTile() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationClient.setTestLocation(39.9087, 116.3975, ADDRESS);
        Activity main = loggedInMain();
        click(main, R.id.ll_zzz);
        Activity apply = next(main);
        assertTrue(apply instanceof ApplyOrgActivity);
        waitForText(apply, ADDRESS);

        click(apply, R.id.cl_name);
        answerPopup(apply, "王小明");
        click(apply, R.id.cL_id_num);
        answerPopup(apply, "110101199001011234");
        click(apply, R.id.cL_phone);
        answerPopup(apply, "13900000009");
        assertTrue(screenTexts(apply).containsAll(java.util.Arrays.asList("王小明", "110101199001011234", "13900000009")));

        click(apply, R.id.btn_ok);
        waitUntil("the application sent", apply::isFinishing);
        assertEquals("申请成功", toastText());
        JsonArray stored = applications();
        assertEquals(1, stored.size());
        JsonObject a = stored.get(0).getAsJsonObject();
        assertEquals("王小明", a.get("username").getAsString());
        assertEquals("110101199001011234", a.get("shenfenzheng").getAsString());
        assertEquals("13900000009", a.get("mobile").getAsString());
        assertEquals(ADDRESS, a.get("address").getAsString());
    }

    @Test
    public void applicationWithoutTheLocatedAddressIsIncompleteFromLogin() {
        // no location permission: no address arrives, so the form stays incomplete
        storeToken("token-old", 0);
        Activity login = next(launch(SplashActivity.class, new Intent()));
        assertTrue(login instanceof LoginActivity);
        click(login, R.id.btn_apply_org);
        Activity apply = next(login);
        assertTrue(apply instanceof ApplyOrgActivity);
        click(apply, R.id.cl_name);
        answerPopup(apply, "王小明");
        click(apply, R.id.btn_ok);
        waitForText(apply, "信息不完整");
        assertFalse(apply.isFinishing());
        assertEquals(0, applications().size());
    }

    @Test
    public void findOrganisationListsTheBranchesAndOpensTheApplication() {
        // nothing in the app opens this screen, so it is started directly, with the backend's
        // address the app's start would have set
        mg.dangjian.system.AppConfig.baseUrl = server.baseUrl();
        Activity find = launch(FindOrgActivity.class, new Intent());
        waitForText(find, "第一党支部");
        assertTrue(screenTexts(find).contains("地址:" + ADDRESS));
        RecyclerView list = find.findViewById(R.id.rv_data);
        assertEquals(5, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(next(find) instanceof ApplyOrgActivity);
    }
}
