/*
 * Signs the stored user into JMessage chat and, on the first success in a process, copies the
 * user's avatar to the chat account. onStartCommand reads the user name and uid from SPUtils and
 * calls login. A successful login calls updateAvatar, which downloads the avatar into the cache
 * with okdownload and, once the download completes, uploads that file through
 * JMessageClient.updateUserAvatar. Results go to the log and, if the start asked for it, to a
 * toast.
 */
package mg.dangjian.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import java.io.File;
import java.util.List;
import java.util.Map;

import mg.dangjian.system.AppConfig;

public class IMLoginService extends Service {

    /**
     * Set from each start intent, so the latest start decides whether the login result is also
     * passed to ToastUtils.showShort.
     */
    boolean showResult;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart with no pending start delivers a null intent; this check makes
        // such a restart do nothing.
        if (intent != null) {
            showResult = intent.getBooleanExtra("show", false);
            String userName = SPUtils.getInstance().getString("sp_user", "");
            int uid = SPUtils.getInstance().getInt("sp_uid");
            // The login name joins the stored name and uid without a separator, so a user "abc"
            // with uid 12 signs in as "abc12". A stored name of the literal string "null" skips
            // login.
            if (!userName.equals("null"))
                login(userName + uid);
        }
        // Asks the system to recreate the service after its process is killed.
        return START_STICKY;
    }

    private void login(String uname) {
        // showResult is read inside the callback once login finishes, so a start that arrives in
        // between can change whether a toast appears.
        JMessageClient.login(uname, "YOUR_IM_PASSWORD", new BasicCallback() {
            @Override
            public void gotResult(int i, String s) {
                // Zero is the success code; any other value comes with a reason in s, which is
                // logged and optionally shown.
                if (i == 0) {
                    LogUtils.d("支部聊天登陆成功");
                    updateAvatar();
                    if (showResult)
                        ToastUtils.showShort("支部聊天登陆成功");
                } else {
                    LogUtils.d("支部聊天登陆失败:" + s);
                    if (showResult)
                        ToastUtils.showShort("支部聊天登陆失败:" + s);
                }
            }
        });
    }

    // downloads the user's avatar once and uploads it to the IM account
    private void updateAvatar() {
        // AppConfig.firstLaunch acts as a once-per-process guard here. If it is already true, no
        // upload happens.
        if (!AppConfig.firstLaunch) {
            // The flag is set only when both the chat profile and the app's user info are present.
            // If either is missing, the guard stays open for a later successful login.
            if (JMessageClient.getMyInfo() != null && AppConfig.userInfo != null) {
                AppConfig.firstLaunch = true;
                final File file = new File(PathUtils.getInternalAppCachePath(), "avatar.png");
                // The old cached copy is removed before the download, so the uploaded file comes
                // from this fetch.
                if (file.exists() && file.isFile())
                    FileUtils.delete(file);
                // The stored avatar is a path relative to the server, appended to
                // AppConfig.baseUrl to form the download address.
                DownloadTask.Builder builder =
                        new DownloadTask.Builder(AppConfig.baseUrl + AppConfig.userInfo.getInfo().getAvatar(), file);
                builder.setMinIntervalMillisCallbackProcess(30);
                // Together with the deletion above, this forces a real fetch even if okdownload
                // recorded the same task as finished.
                builder.setPassIfAlreadyCompleted(false);
                DownloadTask task = builder.build();
                task.enqueue(new DownloadListener() {
                    @Override
                    public void taskStart(@NonNull DownloadTask task) {

                    }

                    @Override
                    public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {

                    }

                    @Override
                    public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {

                    }

                    @Override
                    public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {

                    }

                    @Override
                    public void connectTrialEnd(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> responseHeaderFields) {

                    }

                    @Override
                    public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode,
                                  @NonNull Map<String, List<String>> responseHeaderFields) {

                    }

                    @Override
                    public void fetchEnd(@NonNull DownloadTask task, int blockIndex,
                                  long contentLength) {

                    }

                    @Override
                    public void fetchProgress(@NonNull DownloadTask task, int blockIndex,
                                  long increaseBytes) {

                    }

                    @Override
                    public void connectStart(@NonNull DownloadTask task, int blockIndex,
                                  @NonNull Map<String, List<String>> requestHeaderFields) {

                    }

                    @Override
                    public void fetchStart(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {

                    }

                    @Override
                    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                        // Only a completed download is uploaded. On any other end nothing is
                        // logged, and because firstLaunch is already true, no retry happens in
                        // this process.
                        if (cause == EndCause.COMPLETED)
                            JMessageClient.updateUserAvatar(new File(PathUtils.getInternalAppCachePath() + "/avatar.png"), new BasicCallback() {
                                @Override
                                public void gotResult(int responseCode, String responseMessage) {
                                    // The upload result is only logged, as the response code
                                    // followed directly by the message.
                                    LogUtils.d(responseCode + responseMessage);
                                }
                            });
                    }
                });
            }
        }
    }
}
