package mg.dangjian.activity;

import android.content.Intent;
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

import com.blankj.utilcode.util.j;
import com.blankj.utilcode.util.p;
import com.chenenyu.router.i;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.king.zxing.ViewfinderView;
import com.king.zxing.c;
import com.king.zxing.k;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.a_2;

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

/**
 * Scan screen. Results from a(String) and from a picked album image both go through
 * handleScanResult.
 */
public class QRcodeActivity extends BaseActivity implements k {

    private TitleBar titleBar;
    private View statusBar;

    private c captureHelper;
    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;

    private void initViews() {
        surfaceView = findViewById(R.id.surfaceView);
        viewfinderView = findViewById(R.id.viewfinderView);
        titleBar = findViewById(R.id.title_bar);
        statusBar = findViewById(R.id.status_bar);
    }

    /**
     * True only when the host of content equals the host of AppConfig.baseUrl, ignoring case. A
     * missing server host never matches. A content string with no host gives a null targetHost,
     * and equalsIgnoreCase treats that as not equal.
     */
    private boolean isAppServerUrl(String content) {
        String serverHost = Uri.parse(AppConfig.baseUrl).getHost();
        String targetHost = Uri.parse(content).getHost();
        return serverHost != null && serverHost.equalsIgnoreCase(targetHost);
    }

    /**
     * Returns true when content was taken as a login code, so the caller does not also open it as
     * a link. The stored token is attached only after both the path substring check and the host
     * check pass.
     */
    private boolean handleLoginQrCode(String content) {
        if (content.contains("/api/login/erweima") && isAppServerUrl(content)) {
            WaitDialog.show(activity, "请稍候...");
            a_2 request = com.zhouyou.http.a_2.c(content);
            request.b("token", com.blankj.utilcode.util.k.a().d("sp_token"));
            ((com.zhouyou.http.request.c) request).a(new f<String>() {
                @Override
                public void a(ApiException e) {
                    // On failure the wait dialog is dismissed and the scanner closes.
                    TipDialog.dismiss();
                    e.printStackTrace();
                    finish();
                }

                @Override
                public void a(String s) {
                    try {
                        SimpleBean simpleBean = new Gson().fromJson(s, SimpleBean.class);
                        TipDialog.dismiss();
                        p.b(simpleBean.getMsg());
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return true;
        }
        return false;
    }

    private void handleScanResult(String result) {
        // When j.b accepts the text, it is first offered as a login code and otherwise opened with
        // ACTION_VIEW. Any other text goes to "simple_text" unchanged.
        if (j.b(result)) {
            if (!handleLoginQrCode(result)) {
                Uri uri = Uri.parse(result);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        } else {
            i.a("simple_text")
                    .a("text", result)
                    .a(this);
        }
    }

    @Override
    public boolean a(String s) {
        handleScanResult(s);
        return false;
    }

    /**
     * Request code that links the album pick in onCreate to onActivityResult.
     */
    private final int REQUEST_PHOTO = 1001;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The data null check keeps getData from being called on a missing intent.
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null) {
            // The path lookup and decode run on the Schedulers.b() scheduler. The result is
            // observed on the main thread, where handleScanResult starts activities.
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    Uri uri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    //查询所选图片的文件路径
                    Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                    cursor.moveToFirst();
                    String path = cursor.getString(cursor.getColumnIndex(proj[0]));
                    cursor.close();
                    String result = com.king.zxing.m.a_2.b(path);
                    // RxJava 2 rejects null in onNext, so a null or empty decode is emitted as an
                    // empty string. The consumer reports that case.
                    if (TextUtils.isEmpty(result)) {
                        emitter.onNext("");
                    } else {
                        emitter.onNext(result);
                    }
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.b()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) throws Exception {
                    if (TextUtils.isEmpty(s)) {
                        p.b("无法解析该图片的二维码");
                    } else {
                        handleScanResult(s);
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        initViews();
        // statusBarView needs statusBar, so this must come after initViews.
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

        // Created after initViews because it takes surfaceView and viewfinderView. Its lifecycle
        // calls are mirrored in onResume, onPause and onDestroy.
        captureHelper = new c(this, surfaceView, viewfinderView);
        captureHelper.a(this);
        captureHelper.a();
        c helper = captureHelper;
        helper.d(true);
        helper.b(true);
        helper.c(true);
        helper.a(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureHelper.b();
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureHelper.c();
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureHelper.d();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to captureHelper first, then to the default handling.
        captureHelper.a(event);
        return super.onTouchEvent(event);
    }
}
