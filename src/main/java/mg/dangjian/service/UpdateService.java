/*
 * Downloads an update APK from the url extra into the external app download folder and installs
 * it. onStartCommand builds an OkDownload task and enqueues it. Its listener creates a progress
 * notification once size information arrives and updates it at most every half second. On
 * completion it starts installation of the fixed file, and it cancels the notification however the
 * task ends. The notification manager, builder and last-update time are service fields shared by
 * every download the service starts.
 */
package mg.dangjian.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;

import java.io.File;
import java.util.List;
import java.util.Map;

import mg.dangjian.R;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

/**
 * 版本更新，下载Service
 */
public class UpdateService extends Service {
    /**
     * Set in infoReady and read by progress and taskEnd; null until the first infoReady, which is
     * why taskEnd checks it.
     */
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    /**
     * Time of the last notification update in epoch milliseconds. It starts at 0, so the first
     * progress callback always updates.
     */
    long lastProgressTime;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound, so returning null refuses binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts the sticky service after killing it;
        // nothing is downloaded then, and START_STICKY is returned again.
        if (intent == null) {
            return START_STICKY;
        }
        String down_url = intent.getStringExtra("url");

        // Every download targets the same file name, which is also the path taskEnd installs from.
        DownloadTask.Builder builder = new DownloadTask.Builder(down_url, PathUtils.getExternalAppDownloadPath(), "dangjian.apk");
        // Progress callbacks may come as often as every 30 ms; the 500 ms check in progress thins
        // notification updates further.
        builder.setMinIntervalMillisCallbackProcess(30);
        // false makes the task download again even when a completed file for it already exists.
        builder.setPassIfAlreadyCompleted(false);

        builder.build().enqueue(new DownloadListener4WithSpeed() {
            // Set once in infoReady and used as the divisor for the percentage.
            private long totalLength;

            @Override
            public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                totalLength = info.getTotalLength();
                // The channel id "Update" must match the channel created below on Android 8.0 and
                // later.
                notificationBuilder = new NotificationCompat.Builder(UpdateService.this, "Update");
                notificationBuilder.setSmallIcon(R.drawable.ic_update)
                        .setContentTitle("下载更新")
                        .setPriority(NotificationCompat.PRIORITY_LOW)
                        .setAutoCancel(false)
                        .setOngoing(true)
                        //设置进度条
                        .setProgress(100, 0, true)
                        .setContentText("准备下载")
                        .setOnlyAlertOnce(true)//和振动相关，这里只有第一次产生通知才会震动
                        .setTicker("开始下载");
                notificationManager = (NotificationManager) UpdateService.this.getSystemService(NOTIFICATION_SERVICE);
                // Notification channels exist only from API 26 on. If a channel with this id
                // already exists, creating it again does not change its importance.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel("Update", "DJ Update Channel", NotificationManager.IMPORTANCE_DEFAULT);
                    channel.enableLights(true); //开启指示灯，如果设备有的话。
                    channel.setLightColor(Color.RED); //设置指示灯颜色
                    channel.setShowBadge(true); //显示角标
                    channel.setSound(null,null);
                    // Importance is lowered to LOW before registration, replacing the DEFAULT
                    // given to the constructor; with the sound set to null, progress updates stay
                    // silent.
                    channel.setImportance(NotificationManager.IMPORTANCE_LOW);
                    notificationManager.createNotificationChannel(channel);
                }
                // Id 233 identifies this notification: progress reuses it to replace the bar, and
                // taskEnd cancels it.
                notificationManager.notify(233, notificationBuilder.build());
            }

            @Override
            public void taskStart(@NonNull DownloadTask task) {

            }

            @Override
            public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentOffset, @NonNull SpeedCalculator blockSpeed) {

            }

            @Override
            public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator blockSpeed) {

            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
                //更新通知进度
                long nowTime = System.currentTimeMillis();
                // Throttles updates to run only when more than 500 ms have passed since the last
                // one.
                if ((nowTime - lastProgressTime) > 500) {
                    lastProgressTime = nowTime;
                    // The division is done in float before scaling; for example, 3,000,000 of
                    // 12,000,000 bytes gives 0.25 * 100 = 25.
                    int progress = (int) ((((float) currentOffset) / ((float) totalLength)) * 100);
                    // The speed text from the SpeedCalculator is shown as-is.
                    notificationBuilder.setContentText("下载速度:"+taskSpeed.speed());
                    notificationBuilder.setProgress(100, progress, false);
                    notificationManager.notify(233, notificationBuilder.build());
                }
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {
                // Only COMPLETED starts installation; any other cause shows the underlying
                // exception's message, if there is one.
                if (cause == EndCause.COMPLETED) {//下载完成，取消通知，安装
                    ToastUtils.showShort("下载完成");
                    //安装apk
                    AppUtils.installApp(new File(PathUtils.getExternalAppDownloadPath(), "dangjian.apk"));

                } else {//下载被取消，失败，都取消通知
                    if (realCause != null) {
                        ToastUtils.showShort(realCause.getMessage());
                    }
                }
                // The null check covers a task that ends before infoReady ever ran, for example
                // when the connection fails.
                if (notificationManager != null) {
                    notificationManager.cancel(233);
                }
            }
        });
        // START_STICKY asks the system to recreate the service after it is killed, and that
        // restart arrives as the null intent handled above.
        return START_STICKY;
    }
}
