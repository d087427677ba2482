package jaltaro.dangjian.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.e;
import com.blankj.utilcode.util.i;
import com.blankj.utilcode.util.k;
import com.blankj.utilcode.util.p;
import com.liulishuo.okdownload.c;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import java.io.File;
import java.util.List;
import java.util.Map;

import jaltaro.dangjian.config.AppConfig;

public class IMLoginService extends Service {

    /**
     * Set from each start intent, so the latest start decides whether the login result is also
     * passed to p.b.
     */
    boolean showResult;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips login entirely but still returns START_STICKY.
        if (intent != null) {
            showResult = intent.getBooleanExtra("show", false);
            // Name and uid are joined into one account name. For example, "user" with uid 42 logs
            // in as "user42".
            String userName = k.a().a("sp_user", "");
            int uid = k.a().c("sp_uid");
            // Login is skipped when the stored name is the literal text "null".
            if (!userName.equals("null"))
                login(userName + uid);
        }
        return START_STICKY;
    }

    private void login(String uname) {
        JMessageClient.login(uname, "YOUR_IM_PASSWORD", new BasicCallback() {
            @Override
            public void gotResult(int i, String s) {
                if (i == 0) {
                    LogUtils.a("支部聊天登陆成功");
                    // The avatar upload runs only after a successful login.
                    updateAvatar();
                    if (showResult)
                        p.b("支部聊天登陆成功");
                } else {
                    LogUtils.a("支部聊天登陆失败:" + s);
                    if (showResult)
                        p.b("支部聊天登陆失败:" + s);
                }
            }
        });
    }

    // downloads the user's avatar once and uploads it to the IM account
    private void updateAvatar() {
        // AppConfig.debugMode acts as a once-per-process guard here. If it is already true, no
        // upload happens.
        if (!AppConfig.debugMode) {
            // Needs both a logged-in IM user and loaded user info, because the avatar path comes
            // from AppConfig.userInfo.
            if (JMessageClient.getMyInfo() != null && AppConfig.userInfo != null) {
                // Set before the download starts, so later calls skip the upload even if this
                // download fails.
                AppConfig.debugMode = true;
                final File file = new File(i.c(), "avatar.png");
                if (file.exists() && file.isFile())
                    e.b(file);
                c.a_2 builder =
                        new c.a_2(AppConfig.baseUrl + AppConfig.userInfo.getData().getAvatarUrl(), file);
                builder.a(30);
                builder.a(false);
                c task = builder.a();
                task.a(new com.liulishuo.okdownload.a_2() {
                    @Override
                    public void a(@NonNull c task) {

                    }

                    @Override
                    public void a(@NonNull c task, @NonNull com.liulishuo.okdownload.h.d.c info) {

                    }

                    @Override
                    public void a(@NonNull c task, @NonNull com.liulishuo.okdownload.h.d.c info, @NonNull ResumeFailedCause cause) {

                    }

                    @Override
                    public void a(@NonNull c task, @NonNull Map<String, List<String>> requestHeaderFields) {

                    }

                    @Override
                    public void a(@NonNull c task, int blockIndex, @NonNull Map<String, List<String>> responseHeaderFields) {

                    }

                    @Override
                    public void a(@NonNull c task, int blockIndex, int responseCode,
                                  @NonNull Map<String, List<String>> responseHeaderFields) {

                    }

                    @Override
                    public void a(@NonNull c task, int blockIndex,
                                  long contentLength) {

                    }

                    @Override
                    public void b(@NonNull c task, int blockIndex,
                                  long increaseBytes) {

                    }

                    @Override
                    public void b(@NonNull c task, int blockIndex,
                                  @NonNull Map<String, List<String>> requestHeaderFields) {

                    }

                    @Override
                    public void c(@NonNull c task, int blockIndex, long increaseBytes) {

                    }

                    @Override
                    public void a(@NonNull c task, @NonNull EndCause cause, @Nullable Exception realCause) {
                        // Only a completed download triggers the upload, and other end causes
                        // leave the avatar unchanged. The path rebuilt here must name the same
                        // file created above.
                        if (cause == EndCause.COMPLETED)
                            JMessageClient.updateUserAvatar(new File(i.c() + "/avatar.png"), new BasicCallback() {
                                @Override
                                public void gotResult(int responseCode, String responseMessage) {
                                    // Code and message are joined with no separator. For example,
                                    // 0 and "ok" log as "0ok".
                                    LogUtils.a(responseCode + responseMessage);
                                }
                            });
                    }
                });
            }
        }
    }
}
