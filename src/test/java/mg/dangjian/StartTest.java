/*
 * Drives the app's start under Robolectric from SplashActivity. A first run shows the agreement:
 * agreeing leads through the guide to MainActivity, and cancelling finishes the splash. A token
 * placed with storeToken makes the splash go on alone, to MainActivity before its expiry and to
 * LoginActivity after it. The start tests follow each new activity with next() and poll with
 * waitUntil for content that appears later; one test only inspects Glide's loader registry.
 */
package mg.dangjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;

import mg.dangjian.activity.GuidePageActivity;
import mg.dangjian.activity.LoginActivity;
import mg.dangjian.activity.MainActivity;
import mg.dangjian.activity.SplashActivity;

/** The start: agreement, guide, main with the home tab; the stored-token re-login. */
public class StartTest extends AppTestBase {

    private SplashActivity splash() {
        return launch(SplashActivity.class, new Intent());
    }

    @Test
    public void guestAgreesSkipsGuideAndSeesHome() {
        SplashActivity splash = splash();
        waitUntil("agreement", () -> splash.findViewById(R.id.tv_agree) != null);
        assertTrue(screenTexts(splash).toString().contains("《用户协议和隐私政策》"));
        splash.findViewById(R.id.tv_agree).performClick();

        Activity guide = next(splash);
        assertTrue(guide instanceof GuidePageActivity);
        guide.findViewById(R.id.tv_skip).performClick();
        // Checked right after the click: skipping must already have stored sp_guide_page as true
        // in SPUtils.
        assertTrue(SPUtils.getInstance().getBoolean("sp_guide_page"));

        Activity main = next(guide);
        assertTrue(main instanceof MainActivity);
        // the guest home: placeholder banner, avatars from the backend
        waitUntil("random avatars", () -> main.findViewById(R.id.iv_zzsr_ava1).getVisibility() == View.VISIBLE);
        assertEquals(1, server.data().getAsJsonArray("mobilecount").size());
    }

    @Test
    public void cancelOnAgreementClosesTheApp() {
        SplashActivity splash = splash();
        waitUntil("agreement", () -> splash.findViewById(R.id.tv_cancel) != null);
        splash.findViewById(R.id.tv_cancel).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedTokenLogsInAgainAndHomeShowsBackendData() {
        // The expiry is in seconds: currentTimeMillis() / 1000 turns milliseconds into seconds,
        // and + 3600 puts it one hour ahead.
        storeToken(1, "token-1", System.currentTimeMillis() / 1000 + 3600);
        SplashActivity splash = splash();
        // There is no agree click here, because with a stored token the splash must move on by
        // itself.
        Activity main = next(splash);
        assertTrue(main instanceof MainActivity);
        // 1 is the uid given to storeToken above.
        assertEquals(1, SPUtils.getInstance().getInt("sp_uid"));
        waitUntil("branches", () -> screenTexts(main).contains("第一党支部"));
        // The banner title is read from server.data(), so the check follows whatever the backend
        // serves.
        waitUntil("banner", () -> screenTexts(main).contains(
                server.data().getAsJsonArray("banners").get(0).getAsJsonObject().get("title").getAsString()));
    }

    @Test
    public void imagesAreFetchedThroughTheAppsOkHttpModule() {
        com.bumptech.glide.load.model.GlideUrl url = new com.bumptech.glide.load.model.GlideUrl(server.baseUrl() + "/a.png");
        assertTrue(com.bumptech.glide.Glide.get(org.robolectric.RuntimeEnvironment.getApplication()).getRegistry()
                .getModelLoaders(url).get(0) instanceof mg.dangjian.system.glide.OkHttpUrlLoader);
    }

    @Test
    public void expiredTokenReachesLogin() {
        // An expiry of 0 is always in the past, so the splash must send the user to log in.
        storeToken(1, "token-old", 0);
        SplashActivity splash = splash();
        Activity login = next(splash);
        assertTrue(login instanceof LoginActivity);
    }
}
