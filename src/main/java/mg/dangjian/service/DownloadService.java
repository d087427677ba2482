/*
 * Downloads a file named by the caller into the app's external download folder and shows its
 * progress in one ongoing notification. onStartCommand builds an okdownload task from the intent
 * extras and enqueues it with a speed-aware listener. infoReady creates the notification and
 * channel, progress updates it through the shared builder and manager fields, and taskEnd shows a
 * toast and removes it. Every task posts under id 233 and shares lastUpdateTime, so overlapping
 * downloads write to the same notification.
 */
package mg.dangjian.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.util.List;
import java.util.Map;

import mg.dangjian.R;

public class DownloadService extends Service {

    /**
     * Written by infoReady and read by progress and taskEnd; null until a task first reports its
     * size.
     */
    NotificationCompat.Builder builder;
    NotificationManager notificationManager;
    /**
     * Time in milliseconds of the last notification refresh; starting at 0 lets the first progress
     * call refresh.
     */
    long lastUpdateTime;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each start builds and enqueues a new task from the "url" and "name" extras. START_NOT_STICKY
     * leaves a service whose process was killed stopped, as its task went with the process.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent.getStringExtra("url");
        String name = intent.getStringExtra("name");

        // The directory comes from PathUtils and the file name from the "name" extra, so two
        // starts with the same name point at the same file.
        DownloadTask.Builder taskBuilder = new DownloadTask.Builder(url, PathUtils.getExternalAppDownloadPath(), name);
        // okdownload sends progress callbacks no more often than every 30 ms; the 500 ms check in
        // progress thins them further.
        taskBuilder.setMinIntervalMillisCallbackProcess(30);
        // With false, a file already finished on disk is downloaded again instead of being
        // reported complete at once.
        taskBuilder.setPassIfAlreadyCompleted(false);
        DownloadTask task = taskBuilder.build();
        task.enqueue(new DownloadListener4WithSpeed() {
            private long totalLength;

            @Override
            public void taskStart(@NonNull DownloadTask task) {
            }

            @Override
            public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info,
                          boolean fromBreakpoint,
                          @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                // Kept for the percentage computed in progress.
                totalLength = info.getTotalLength();
                // The builder and manager are created only in this callback. Progress comes after
                // it; a task that ends before it has no notification to cancel.
                builder = new NotificationCompat.Builder(DownloadService.this, "Update");

                builder.setSmallIcon(R.drawable.ic_update)
                        .setContentTitle("下载更新")
                        .setPriority(NotificationCompat.PRIORITY_LOW)
                        .setAutoCancel(false)
                        .setOngoing(true)//常驻在通知栏
                        .setProgress(100, 0, true)
                        .setContentText("准备下载")
                        .setOnlyAlertOnce(true)//只提示一次
                        .setTicker("开始下载");

                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Notification channels exist only from Android 8.0; earlier versions use the
                // builder alone. The id "Update" must match the builder's channel id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel("Update", "DJ Update Channel", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.setShowBadge(true);
                    notificationChannel.setSound(null, null);
                    // Setting low importance before createNotificationChannel replaces the default
                    // passed to the constructor; with the null sound the channel stays quiet.
                    notificationChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                notificationManager.notify(233, builder.build());
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset,
                          @NonNull SpeedCalculator taskSpeed) {
                long currentTime = System.currentTimeMillis();
                // refresh the notification at most every 500 ms
                if (currentTime - lastUpdateTime > 500) {
                    lastUpdateTime = currentTime;
                    // Casting to float avoids integer division: 2,500,000 of 10,000,000 bytes
                    // gives 0.25, times 100, cast to 25.
                    int progress = (int) (((float) currentOffset / totalLength) * 100);
                    builder.setContentText("下载速度:" + taskSpeed.speed());
                    builder.setProgress(100, progress, false);
                    notificationManager.notify(233, builder.build());
                }
            }

            @Override
            public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset,
                          @NonNull SpeedCalculator blockSpeed) {

            }

            @Override
            public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info,
                          @NonNull SpeedCalculator blockSpeed) {

            }

            @Override
            public void connectStart(@NonNull DownloadTask task, int blockIndex,
                          @NonNull Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void connectEnd(@NonNull DownloadTask task, int blockIndex,
                          int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void taskEnd(@NonNull DownloadTask task,
                          @NonNull EndCause cause, @Nullable Exception realCause,
                          @NonNull SpeedCalculator model) {
                // Any cause other than completion shows the exception's message only when one was
                // supplied; an end with no exception shows no toast.
                if (cause == EndCause.COMPLETED) {
                    ToastUtils.showShort("下载完成");
                } else if (realCause != null) {
                    ToastUtils.showShort(realCause.getMessage());
                }
                // Cancelling id 233 also removes the notification of any other download still
                // running in this service.
                if (notificationManager != null) notificationManager.cancel(233);
            }
        });
        return START_NOT_STICKY;
    }

}
