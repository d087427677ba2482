/*
 * Drives the account screens end to end under Robolectric against the local backend that
 * AppTestBase starts. Each test launches real activities, types into and clicks their views, and
 * follows the activities they start with next. It then checks the server's JSON store, the SPUtils
 * settings and the IM client. Private helpers open the login screen from the fifth tab, open
 * settings from a logged-in main screen, and look a user up in the store under the server's lock.
 * Some tests wrap a route with server.route to see or count requests, and one repoints the HTTP
 * client's DNS, sockets and TLS so that a fixed https host reaches the local server.
 */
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.king.zxing.CaptureHelper;
import com.zhihu.matisse.ui.MatisseActivity;
import com.zhouyou.http.EasyHttp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.net.SocketFactory;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import mg.dangjian.activity.ChangePswActivity;
import mg.dangjian.activity.H5Activity;
import mg.dangjian.activity.LoginActivity;
import mg.dangjian.activity.MainActivity;
import mg.dangjian.activity.PersonalInfoActivity;
import mg.dangjian.activity.QRcodeActivity;
import mg.dangjian.activity.SelectServiceActivity;
import mg.dangjian.activity.SettingActivity;
import mg.dangjian.activity.SimpleTextActivity;
import mg.dangjian.service.IMLoginService;
import mg.dangjian.service.UpdateService;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import stub.server.BackendServer;

/** J1 to J9: log in, password by SMS, server choice, log out, update, settings, feedback, profile, QR. */
public class AccountTest extends AppTestBase {

    /**
     * Starts the main screen with no stored token, so a tap on the fifth tab leads to the login
     * screen; the assertion fails the test if any other activity starts.
     */
    private Activity loginFromMineTab() {
        Activity main = launch(MainActivity.class, new Intent());
        click(main, R.id.rl_tab5);
        Activity login = next(main);
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    /**
     * Needs a logged-in session, because loggedInMain stores a token before the start. The looper
     * is idled after the tab switch so that the tab's views, the settings entry among them, exist
     * before the click.
     */
    private Activity settings() {
        Activity main = loggedInMain();
        click(main, R.id.rl_tab5);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(main, R.id.tv_setting);
        Activity settings = next(main);
        assertTrue(settings instanceof SettingActivity);
        return settings;
    }

    /**
     * Scans the store's users array for the uid while holding the server's lock, since the
     * server's threads change the same JSON. It returns the live object, so later reads see later
     * changes. An unknown uid fails the test instead of returning null.
     */
    private JsonObject user(int uid) {
        synchronized (server) {
            for (com.google.gson.JsonElement e : server.data().getAsJsonArray("users")) {
                if (e.getAsJsonObject().get("uid").getAsInt() == uid) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no user " + uid);
    }

    @Test
    public void logInWithPasswordOpensMainAndStartsTheImLogin() {
        // the password goes in the body of a POST, not in the address of a GET
        String[] method = {null};
        // The route's return value is kept in a one-element array because the lambda runs later
        // and may only capture an effectively final variable. The wrapper records the request
        // method and passes the request on to that Api, so the login still gets its normal answer.
        BackendServer.Api[] tokenLogin = new BackendServer.Api[1];
        tokenLogin[0] = server.route("/api/login/tokenlogin", false, r -> {
            method[0] = r.method;
            return tokenLogin[0].handle(r);
        });
        // Types user 1's credentials as the store holds them. A successful login must open
        // MainActivity and leave the token, uid 1 and the user name in SPUtils.
        Activity login = loginFromMineTab();
        type(login, R.id.et_user, "zhangsan");
        type(login, R.id.et_psw, "123456");
        click(login, R.id.btn_login);
        Activity main = next(login);
        assertTrue(main instanceof MainActivity);
        assertEquals("POST", method[0]);
        assertFalse(SPUtils.getInstance().getString("sp_token").isEmpty());
        assertEquals(1, SPUtils.getInstance().getInt("sp_uid"));
        assertEquals("zhangsan", SPUtils.getInstance().getString("sp_user"));

        // Robolectric does not run started services by itself, so the started intent is taken from
        // the application's shadow and the service is built and started by hand with that intent.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(IMLoginService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(IMLoginService.class, service).create().startCommand(0, 1);
        // The IM login runs on other threads, so the looper is pumped until the client reports its
        // own user. The expected IM user name is the login name followed by the uid, here 1.
        waitUntil("IM login", () -> JMessageClient.getMyInfo() != null);
        assertEquals("zhangsan1", JMessageClient.getMyInfo().getUserName());
    }

    @Test
    public void loginShowsTheAppsAndTheBackendsMessages() {
        // First a click with both fields empty, which must show the app's own message. Then a
        // wrong password is sent, whose message comes from the backend, and no token may have been
        // stored.
        Activity login = loginFromMineTab();
        click(login, R.id.btn_login);
        waitForText(login, "请填写账号密码");

        type(login, R.id.et_user, "zhangsan");
        type(login, R.id.et_psw, "wrong");
        click(login, R.id.btn_login);
        waitForText(login, "用户名或密码错误");
        assertTrue(SPUtils.getInstance().getString("sp_token").isEmpty());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        Activity login = loginFromMineTab();
        click(login, R.id.btn_forget);
        Activity change = next(login);
        assertTrue(change instanceof ChangePswActivity);
        type(change, R.id.et_user, "lisi");
        type(change, R.id.et_mobile, "13800000002");
        click(change, R.id.btn_code);
        // The server records the SMS code under the mobile number once the request arrives, so the
        // test reads the real code from the store instead of knowing it in advance.
        waitUntil("the code", () -> server.data().getAsJsonObject("smscodes").has("13800000002"));
        String code = server.data().getAsJsonObject("smscodes").getAsJsonObject("13800000002").get("code").getAsString();

        // Picks a code that surely differs from the real one: if the real code is 000000 it types
        // 111111, otherwise it types 000000.
        type(change, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        type(change, R.id.et_psw, "newpass");
        type(change, R.id.et_psw_again, "newpass");
        click(change, R.id.btn_ok);
        // The refusal must leave user 2's password at its old value. Only the right code, typed
        // next, changes it and closes the screen.
        waitUntil("refused code", () -> screenTexts(change).toString().contains("验证码"));
        assertEquals("123456", user(2).get("password").getAsString());

        type(change, R.id.et_code, code);
        click(change, R.id.btn_ok);
        waitUntil("reset", change::isFinishing);
        assertEquals("newpass", user(2).get("password").getAsString());
    }

    @Test
    public void passwordChangeFromSettingsNeedsMatchingPasswords() {
        // Only the two new-password fields differ here; the test expects the mismatch message to
        // appear on the screen.
        Activity settings = settings();
        click(settings, R.id.cL_reset_psw);
        Activity change = next(settings);
        type(change, R.id.et_mobile, "13800000001");
        type(change, R.id.et_code, "123456");
        type(change, R.id.et_psw, "a1");
        type(change, R.id.et_psw_again, "a2");
        click(change, R.id.btn_ok);
        waitForText(change, "密码不一致");
    }

    /** The server list's fixed https host is pointed at this machine: DNS, port and a trusted test certificate. */
    private void serveServerListHost() throws IOException {
        // Builds a certificate for the fixed host name. The server side presents it and the client
        // side trusts it, so the TLS handshake and the host-name check both pass for that host.
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("ip.service.example").build();
        HandshakeCertificates serverTls = new HandshakeCertificates.Builder().heldCertificate(cert).build();
        HandshakeCertificates clientTls = new HandshakeCertificates.Builder().addTrustedCertificate(cert.certificate()).build();
        // The local server also listens for https on a separate port; the socket below captures
        // httpsPort and redirects to it.
        int httpsPort = server.serveHttps(serverTls.sslContext());
        EasyHttp.getOkHttpClientBuilder()
                .dns(host -> host.equals("ip.service.example")
                        ? Collections.singletonList(InetAddress.getByName("127.0.0.1"))
                        : okhttp3.Dns.SYSTEM.lookup(host))
                .socketFactory(new SocketFactory() {
                    @Override
                    public Socket createSocket() {
                        return new Socket() {
                            @Override
                            public void connect(SocketAddress endpoint, int timeout) throws IOException {
                                InetSocketAddress to = (InetSocketAddress) endpoint;
                                super.connect(to.getPort() == 443 ? new InetSocketAddress(to.getAddress(), httpsPort) : to, timeout);
                            }
                        };
                    }

                    // Only the no-argument form above is implemented, so the redirect applies to
                    // every socket made; these overloads throw if called.
                    @Override
                    public Socket createSocket(String host, int port) {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public Socket createSocket(InetAddress host, int port) {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) {
                        throw new UnsupportedOperationException();
                    }
                })
                .sslSocketFactory(clientTls.sslSocketFactory(), clientTls.trustManager());
    }

    @Test
    public void serverIsChosenByItsCode() throws IOException {
        serveServerListHost();
        Activity login = loginFromMineTab();
        click(login, R.id.btn_select_service);
        Activity select = next(login);
        assertTrue(select instanceof SelectServiceActivity);
        // Enters a code that is not in the list. The list is fetched over https, so the button is
        // clicked again on each poll until the list has loaded and the error text appears.
        type(select, R.id.et_code, "999999");
        waitUntil("the server list", () -> {
            click(select, R.id.btn_start);
            return screenTexts(select).toString().contains("输入内容有误");
        });
        // Enters a listed code. The screen finishes at once and stores that entry's address, which
        // the list served here gives as the local server's base URL.
        type(select, R.id.et_code, "100001");
        click(select, R.id.btn_start);
        assertTrue(select.isFinishing());
        assertEquals(server.baseUrl(), SPUtils.getInstance().getString("sp_server_ip"));
    }

    @Test
    public void logOutClearsTheAccountAndOpensLogin() {
        // A user name is stored beforehand so the test can see the log-out clear it.
        SPUtils.getInstance().put("sp_user", "zhangsan");
        Activity settings = settings();
        // An IM session is started too, with a callback that ignores its result. After the
        // log-out, the client must report no user and the push alias must be empty.
        JMessageClient.login("zhangsan1", "x", new cn.jpush.im.api.BasicCallback() {
            @Override
            public void gotResult(int i, String s) {
            }
        });
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(settings, R.id.btn_logout);
        Activity login = next(settings);
        assertTrue(login instanceof LoginActivity);
        assertTrue(SPUtils.getInstance().getString("sp_token").isEmpty());
        assertTrue(SPUtils.getInstance().getString("sp_user").isEmpty());
        assertEquals("", JPushInterface.getAlias());
        assertNull(JMessageClient.getMyInfo());
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() {
        // the installed version is the backend's current one: the start offers nothing
        AtomicInteger answered = new AtomicInteger();
        BackendServer.Api[] version = new BackendServer.Api[1];
        version[0] = server.route("/api/index/banben", false, r -> {
            JsonObject reply = version[0].handle(r);
            answered.incrementAndGet();
            return reply;
        });
        launch(MainActivity.class, new Intent());
        waitUntil("the version check", () -> answered.get() == 1);
        // Allows half a second more for any dialog that would follow the answer. With the
        // installed version current, none may show.
        settle(500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        synchronized (server) {
            // Setting the backend's versioncode to 99 makes it newer than the app's version.
            // Storage permissions are granted so that the download may start.
            server.data().getAsJsonArray("banben").get(0).getAsJsonObject().addProperty("versioncode", 99);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = launch(MainActivity.class, new Intent());
        waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog starts UpdateService. It is run by hand as above and must end by
        // starting an activity whose data names the downloaded apk.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        waitUntil("the installer", () -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return started != null && started.getData() != null && started.getData().toString().contains("dangjian.apk");
        });
    }

    @Test
    public void settingsDimTheScreenAndOpenAbout() {
        Activity settings = settings();
        // Switching night mode on sets a window brightness. A negative value means the window
        // follows the system, so any value of 0 or more shows an override. The second click
        // switches night mode off again.
        settings.findViewById(R.id.sw_night).performClick();
        assertTrue(settings.getWindow().getAttributes().screenBrightness >= 0);
        settings.findViewById(R.id.sw_night).performClick();
        click(settings, R.id.cl_about);
        Activity about = next(settings);
        assertTrue(about instanceof H5Activity);
        // The about page is an H5Activity whose address is built from the configured base URL.
        assertEquals(server.baseUrl() + "/index/aboutus/index", about.getIntent().getStringExtra("web_url"));
    }

    @Test
    public void feedbackIsStoredAndAnEmptyOneRefused() {
        Activity settings = settings();
        click(settings, R.id.cl_report);
        Activity feedback = next(settings);
        // An empty submit must show the app's message. The typed text is then stored, and the
        // fankui array grows from 0 to 1 entry.
        click(feedback, R.id.btn_submit);
        waitForText(feedback, "请填写完整");
        type(feedback, R.id.et_content, "建议增加夜间模式");
        click(feedback, R.id.btn_submit);
        waitUntil("stored", () -> server.data().getAsJsonArray("fankui").size() == 1);
        assertEquals("建议增加夜间模式", server.data().getAsJsonArray("fankui").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void profileShowsTheUserAndTakesANewAvatar() throws IOException {
        Activity main = loggedInMain();
        click(main, R.id.rl_tab5);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(main, R.id.ll_header);
        Activity profile = next(main);
        assertTrue(profile instanceof PersonalInfoActivity);
        // The profile must list the user's name among its visible texts.
        assertTrue(screenTexts(profile).contains("zhangsan"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // A 40×40 PNG is written to the cache directory and serves as the picked picture.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
        // MatisseActivity.pending is static, so it is cleared first to keep earlier tests' paths
        // out, then given this picture's path.
        MatisseActivity.pending.clear();
        MatisseActivity.pending.add(picture.getPath());
        click(profile, R.id.iv_avatar);
        // The avatar click starts the picker for a result. The test launches the picker with that
        // same intent, picks, and hands the picker's result intent back to the profile as
        // RESULT_OK.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        Activity picker = launch(MatisseActivity.class, pick);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pickFirst(picker);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The old avatar path is read first so the wait can tell when the upload has changed it.
        String before = user(1).get("avatar").getAsString();
        waitUntil("the new avatar", () -> !user(1).get("avatar").getAsString().equals(before));
        // the backend stores the path before its answer reaches the app
        waitUntil("the app's avatar", () -> user(1).get("avatar").getAsString()
                .equals(mg.dangjian.system.AppConfig.userInfo.getInfo().getAvatar()));
    }

    /**
     * Checks the first CheckBox in the picker, then clicks each Button whose text equals the
     * picker's confirm label.
     */
    private static void pickFirst(Activity picker) {
        views(picker.getWindow().getDecorView(), android.widget.CheckBox.class).get(0).performClick();
        for (android.widget.Button b : views(picker.getWindow().getDecorView(), android.widget.Button.class)) {
            if ("确定".contentEquals(b.getText())) {
                b.performClick();
            }
        }
    }

    /**
     * Grants the camera and storage permissions first, then opens the scanner from the fourth
     * tab's button.
     */
    private QRcodeActivity qrFromServicesTab() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = loggedInMain();
        click(main, R.id.rl_tab4);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(main, R.id.btn_qrcode);
        Activity qr = next(main);
        assertTrue(qr instanceof QRcodeActivity);
        return (QRcodeActivity) qr;
    }

    @Test
    public void scannedPcLoginCodeIsConfirmedWithTheToken() {
        QRcodeActivity qr = qrFromServicesTab();
        // Simulates a scan of a login link on the backend. The app must confirm it for user 1,
        // which adds one erweima record, and then close the scanner.
        CaptureHelper.scan(server.baseUrl() + "/api/login/erweima?code=pc42");
        waitUntil("confirmed", () -> server.data().getAsJsonArray("erweima").size() == 1);
        JsonObject confirm = server.data().getAsJsonArray("erweima").get(0).getAsJsonObject();
        assertEquals(1, confirm.get("uid").getAsInt());
        waitUntil("closed", qr::isFinishing);
    }

    @Test
    public void scannedTextOrLinkOpensItsScreen() {
        QRcodeActivity qr = qrFromServicesTab();
        // Plain text must open SimpleTextActivity showing that text. An https link must instead go
        // to the system as ACTION_VIEW with the same address.
        CaptureHelper.scan("党员之家");
        Activity text = next(qr);
        assertTrue(text instanceof SimpleTextActivity);
        assertTrue(screenTexts(text).contains("党员之家"));

        CaptureHelper.scan("https://example.org/page");
        Intent view = shadowOf(qr).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/page", view.getDataString());
    }

    /** The gallery answers a picked image's file path, as MediaStore does. */
    public static class Gallery extends ContentProvider {
        /**
         * Static and null until a test sets it; query ignores the URI and always answers this one
         * path.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void codeInAGalleryPictureIsDecoded() throws Exception {
        // Encodes the text as a 200×200 QR matrix with a UTF-8 character-set hint so that its
        // Chinese characters survive. It then draws the matrix pixel by pixel, set modules black
        // and the rest white.
        BitMatrix matrix = new MultiFormatWriter().encode("支部通知", BarcodeFormat.QR_CODE, 200, 200,
                Collections.singletonMap(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        ImageIO.write(image, "png", file);
        // The provider must know the path before the app queries it.
        Gallery.path = file.getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");

        QRcodeActivity qr = qrFromServicesTab();
        // The album entry is found by its label among all TextViews on the screen.
        for (android.widget.TextView v : views(qr.getWindow().getDecorView(), android.widget.TextView.class)) {
            if ("相册".contentEquals(v.getText())) {
                v.performClick();
            }
        }
        Intent pick = shadowOf(qr).getNextStartedActivityForResult().intent;
        // The picked result is a content URI under the test provider, which answers it with the
        // PNG's path. The decoded text must then appear on the next screen.
        Intent picked = new Intent().setData(Uri.parse("content://gallery.test/images/1"));
        shadowOf(qr).receiveResult(pick, Activity.RESULT_OK, picked);
        Activity text = next(qr);
        assertTrue(screenTexts(text).contains("支部通知"));
    }
}
