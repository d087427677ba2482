/*
 * Scans QR codes either live through the camera via CaptureHelper or from an image picked in the
 * gallery, and sends the decoded text on to its target. Camera results arrive through
 * onResultCallback. Gallery picks return to onActivityResult, which decodes off the main thread. A
 * URL on the app server's host with the login path is fetched with the stored token, and then the
 * screen closes. Other URLs open with ACTION_VIEW, and plain text goes to another screen. The
 * resume, pause, destroy and touch events are all passed on to the helper, which onCreate builds
 * once the views are bound.
 */
package mg.dangjian.activity;

import android.content.Intent;
import com.chenenyu.router.annotation.Route;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.request.GetRequest;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.king.zxing.ViewfinderView;
import com.king.zxing.CaptureHelper;
import com.king.zxing.OnCaptureCallback;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;
import com.blankj.utilcode.util.SPUtils;
import com.king.zxing.util.CodeUtils;

/**
 * Scan screen. Results from onResultCallback(String) and from a picked album image both go through
 * handleScanResult.
 */
@Route("qr_code")
public class QRcodeActivity extends BaseActivity implements OnCaptureCallback {

    private TitleBar titleBar;
    private View statusBar;

    private CaptureHelper captureHelper;
    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;

    private void initViews() {
        surfaceView = findViewById(R.id.surfaceView);
        viewfinderView = findViewById(R.id.viewfinderView);
        titleBar = findViewById(R.id.title_bar);
        statusBar = findViewById(R.id.status_bar);
    }

    /**
     * Matches only when both hosts are non-null and equal ignoring letter case; scheme, port and
     * path are not compared. Content with no host makes equalsIgnoreCase(null) return false.
     */
    private boolean isAppServerUrl(String content) {
        String serverHost = Uri.parse(AppConfig.baseUrl).getHost();
        String targetHost = Uri.parse(content).getHost();
        return serverHost != null && serverHost.equalsIgnoreCase(targetHost);
    }

    /**
     * Returns true as soon as the request is sent, so the caller skips opening the URL; either
     * callback then finishes the screen. The path fragment and the host check must both hold, so a
     * login path on another host falls through to ACTION_VIEW.
     */
    private boolean handleLoginQrCode(String content) {
        if (content.contains("/api/login/erweima") && isAppServerUrl(content)) {
            WaitDialog.show(activity, "请稍候...");
            GetRequest request = EasyHttp.get(content);
            // The scanned URL itself is requested, with the saved token added as a query
            // parameter.
            request.params("token", SPUtils.getInstance().getString("sp_token"));
            request.execute(new SimpleCallBack<String>() {
                @Override
                public void onError(ApiException e) {
                    TipDialog.dismiss();
                    e.printStackTrace();
                    finish();
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        // Only the reply's message is used. A reply Gson cannot parse lands in the
                        // catch and still closes the screen.
                        SimpleBean simpleBean = new Gson().fromJson(s, SimpleBean.class);
                        TipDialog.dismiss();
                        ToastUtils.showShort(simpleBean.getMsg());
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        TipDialog.dismiss();
                        finish();
                    }
                }
            });
            return true;
        }
        return false;
    }

    private void handleScanResult(String result) {
        // When RegexUtils.isURL accepts the text, it is first offered as a login code and otherwise opened with
        // ACTION_VIEW. Any other text goes to "simple_text" unchanged.
        if (RegexUtils.isURL(result)) {
            if (!handleLoginQrCode(result)) {
                Uri uri = Uri.parse(result);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        } else {
            Router.build("simple_text")
                    .with("text", result)
                    .go(this);
        }
    }

    @Override
    public boolean onResultCallback(String s) {
        handleScanResult(s);
        // Handled here: the helper neither closes the screen nor decodes again until it resumes.
        return true;
    }

    /**
     * Shared by the album action in onCreate and the check in onActivityResult.
     */
    private final int REQUEST_PHOTO = 1001;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other request code, falls through with nothing done.
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null) {
            // The path lookup and decode run on the Schedulers.io() scheduler. The result is
            // observed on the main thread, where handleScanResult starts activities.
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    Uri uri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    //查询所选图片的文件路径
                    Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                    String path;
                    try {
                        cursor.moveToFirst();
                        // Reads the DATA column of the first row as a file path for the decoder.
                        path = cursor.getString(cursor.getColumnIndex(proj[0]));
                    } finally {
                        cursor.close();
                    }
                    String result = CodeUtils.parseQRCode(path);
                    // RxJava 2 rejects null in onNext, so a failed decode is sent as an empty
                    // string, which the main-thread consumer turns into a toast.
                    if (TextUtils.isEmpty(result)) {
                        emitter.onNext("");
                    } else {
                        emitter.onNext(result);
                    }
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) throws Exception {
                    if (TextUtils.isEmpty(s)) {
                        ToastUtils.showShort("无法解析该图片的二维码");
                    } else {
                        handleScanResult(s);
                    }
                }
            }, new Consumer<Throwable>() {
                // Exceptions thrown inside subscribe, such as a failed query or decode, arrive
                // here instead of crashing the app, and they get the same toast as an empty
                // result.
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    ToastUtils.showShort("无法解析该图片的二维码");
                }
            });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        initViews();
        ImmersionBar.with(this)
                .statusBarView(statusBar)
                .transparentBar()
                .init();
        initTitleBar(titleBar);
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.addAction(new TitleBar.TextAction("相册") {
            @Override
            public void performAction(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_PHOTO);
            }
        });

        // Built after initViews because it needs the bound surfaceView and viewfinderView; the
        // lifecycle overrides below all dereference this field.
        captureHelper = new CaptureHelper(this, surfaceView, viewfinderView);
        captureHelper.setOnCaptureCallback(this);
        captureHelper.onCreate();
        CaptureHelper helper = captureHelper;
        // Enables vibration, full-screen scanning and vertical codes, and turns continuous
        // scanning off so a single decode ends the scan.
        helper.vibrate(true);
        helper.fullScreenScan(true);
        helper.supportVerticalCode(true);
        helper.continuousScan(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureHelper.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureHelper.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch goes to the helper first, but the return value still comes from the default
        // handling.
        captureHelper.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
