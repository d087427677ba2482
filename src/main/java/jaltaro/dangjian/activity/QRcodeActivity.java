/*
 * Runs a camera QR scanner screen and acts on each decoded text, whether it comes from the live
 * preview or from a picture picked through the title bar's album action. Both paths end in
 * handleScanResult. A result that j.b accepts is either sent as a login request, when it points at
 * the app server's login path, or opened with ACTION_VIEW. Any other result goes to the
 * "simple_text" route. The capture field is created in onCreate and then used by the lifecycle and
 * touch callbacks, so it must exist before any of them run. A picked picture is decoded off the
 * main thread and its result is handed back on the main thread.
 */
package jaltaro.dangjian.activity;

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

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.widget.TitleBar;

/**
 * Registered with capture through capture.a(this) in onCreate; a(String) below is the method it
 * implements for k.
 */
public class QRcodeActivity extends BaseActivity implements k {

    /**
     * Built in onCreate from this activity and the two scanner views; onResume, onPause, onDestroy
     * and onTouchEvent all call into it, so it is null until onCreate reaches that line.
     */
    private c capture;
    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;
    private TitleBar titleBar;
    private View statusBar;

    private boolean isAppServerUrl(String url) {
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(AppConfig.BASE_URL);
        String host = target.getHost();
        return host != null && host.equalsIgnoreCase(base.getHost()) && target.getPort() == base.getPort();
    }

    /**
     * Returns true when result was taken as a login code and a request was sent, and false to let
     * the caller open it as a link. Both checks must pass: the same host and port as BASE_URL, and
     * the substring /api/login/erweima anywhere in the text. The request goes to the scanned URL
     * itself, with the value that k.a().d gives for "sp_token" sent under the name "token".
     */
    private boolean handleLoginQrCode(String result) {
        if (isAppServerUrl(result) && result.contains("/api/login/erweima")) {//确定是登录二维码，执行登录请求
            // The wait dialog stays up until one of the two callbacks closes it through
            // TipDialog.dismiss.
            WaitDialog.show(activity, "请稍候...");
            a_2 request = com.zhouyou.http.a_2.c(result);
            request.b("token", com.blankj.utilcode.util.k.a().d("sp_token"));
            ((com.zhouyou.http.request.c) request).a(new f<String>() {
                // On failure the error is only printed, no message is shown, and the scanner
                // screen closes.
                @Override
                public void a(ApiException e) {
                    TipDialog.dismiss();
                    e.printStackTrace();
                    finish();
                }

                @Override
                public void a(String s) {
                    // If the reply cannot be parsed, the exception is printed, the dialog is
                    // dismissed and the screen finishes.
                    try {
                        EmptyResultBean resultBean = new Gson().fromJson(s, EmptyResultBean.class);
                        TipDialog.dismiss();
                        // The msg from the reply is passed to p.b before the screen closes, so the
                        // same path covers both a server refusal and an accepted login.
                        p.b(resultBean.getMsg());
                        finish();

                    } catch (Exception e) {
                        e.printStackTrace();
                        TipDialog.dismiss();
                        finish();
                    }

                }
            });
            // Returning true also means no ACTION_VIEW is started, even if the request later
            // fails.
            return true;
        }
        return false;
    }

    /**
     * 处理二维码扫描结果：网址或文本
     */
    private void handleScanResult(String result) {
        // Only results that j.b accepts reach the login check or ACTION_VIEW; everything else goes
        // to the "simple_text" route.
        if (j.b(result)) {//判断是否是网址url
            //处理登录二维码扫描结果
            if (!handleLoginQrCode(result)) {
                // Any accepted URL that is not a login code is opened with the system ACTION_VIEW
                // handler, including URLs on the app server that use other paths.
                Uri uri = Uri.parse(result);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        } else {//文本
            // The raw scan text is passed, under the extra "text", to whatever is registered as
            // "simple_text".
            i.a("simple_text").a("text", result).a(this);
        }
    }

    /**
     * Receives each scan result through k, handles it, and returns false.
     */
    @Override
    public boolean a(String result) {
        handleScanResult(result);
        return false;
    }

    private void initViews() {
        surfaceView = findViewById(R.id.surfaceView);
        viewfinderView = findViewById(R.id.viewfinderView);
        titleBar = findViewById(R.id.title_bar);
        statusBar = findViewById(R.id.status_bar);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code used by the album action in onCreate; a cancelled pick or a
        // missing Intent does nothing.
        if (requestCode == 1001 && resultCode == RESULT_OK && null != data) {
            Observable
                    .create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                            // The picked image's content URI is queried for its DATA column to get
                            // a file path, and that path is what the decoder call below receives.
                            Uri uri = data.getData();
                            String[] proj = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);

                            String imgPath;
                            try {
                                // Only the first row is read. The finally block closes the cursor
                                // even if reading the column throws, and such an exception reaches
                                // the error consumer below through Observable.create.
                                cursor.moveToFirst();

                                imgPath = cursor.getString(cursor.getColumnIndex(proj[0]));
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }

                            String result = com.king.zxing.m.a_2.b(imgPath);
                            // A null or empty decode is emitted as "" because RxJava does not
                            // allow null items; the consumer treats "" as no code found.
                            if (TextUtils.isEmpty(result)) {
                                emitter.onNext("");
                            } else {
                                emitter.onNext(result);
                            }
                            emitter.onComplete();
                        }
                    })
                    .subscribeOn(Schedulers.b())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            // An empty result and an error both end in the same message, so
                            // neither case reaches handleScanResult.
                            if (TextUtils.isEmpty(s)) {
                                p.b("无法解析该图片的二维码");
                            } else {
                                handleScanResult(s);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            p.b("无法解析该图片的二维码");
                        }
                    });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        initViews();
        ImmersionBar.with(this).statusBarView(statusBar).transparentBar().init();
        initTitleBar(titleBar);
        titleBar.setActionTextColor(Color.WHITE);
        // The album action opens the image picker with request code 1001, which onActivityResult
        // matches.
        titleBar.addAction(new TitleBar.TextAction("相册") {
            @Override
            public void performAction(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1001);
            }
        });
        // capture is built after initViews because it needs the surface and viewfinder views. This
        // activity is registered with it before the chained setup calls.
        capture = new c(this, surfaceView, viewfinderView);
        capture.a(this);
        capture.a();
        capture.d(true)
                .b(true)
                .c(true)
                .a(true);

    }


    /**
     * Each lifecycle callback forwards to capture after calling the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.b();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.c();
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.d();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch events go to capture first and then still reach the default handling.
        capture.a(event);
        return super.onTouchEvent(event);
    }


}
