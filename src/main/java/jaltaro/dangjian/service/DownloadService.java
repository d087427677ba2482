package jaltaro.dangjian.service;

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

import com.blankj.utilcode.util.i;
import com.blankj.utilcode.util.p;
import com.liulishuo.okdownload.c;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.g;
import com.liulishuo.okdownload.h.d.a_2;
import com.liulishuo.okdownload.h.j.b_2;

import java.util.List;
import java.util.Map;

import jaltaro.dangjian.R;

public class DownloadService extends Service {

    NotificationCompat.Builder builder;
    NotificationManager notificationManager;
    long lastUpdateTime;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each start builds and enqueues a new task from the "url" and "name" extras. START_STICKY
     * asks the system to recreate the service if its process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent.getStringExtra("url");
        String name = intent.getStringExtra("name");

        c.a_2 taskBuilder = new c.a_2(url, i.a(), name);
        taskBuilder.a(30);
        taskBuilder.a(false);
        c task = taskBuilder.a();
        task.a(new b_2() {
            private long totalLength;

            @Override
            public void a(@NonNull c task) {
            }

            @Override
            public void a(@NonNull c task, @NonNull com.liulishuo.okdownload.h.d.c info,
                          boolean fromBreakpoint,
                          @NonNull com.liulishuo.okdownload.h.j.c.b_2.b_3 model) {
                // The total length is kept here so later progress callbacks can compute a
                // percentage against it.
                totalLength = info.h();
                // The builder and manager are created only in this callback, so the progress and
                // end callbacks rely on it having run first.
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
                // Channels exist only from API 26. The id "Update" must match the one given to the
                // builder above, or the notification does not appear on those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel("Update", "DJ Update Channel", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.setShowBadge(true);
                    // No sound plus low importance keep the frequent progress updates silent.
                    notificationChannel.setSound(null, null);
                    // This is lowered before createNotificationChannel, so the channel is created
                    // at low importance despite the constructor argument.
                    notificationChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                // Id 233 is shared by every notify and by the final cancel. Changing it in one
                // place leaves a stale notification.
                notificationManager.notify(233, builder.build());
            }

            @Override
            public void a(@NonNull c task, long currentOffset,
                          @NonNull g taskSpeed) {
                long currentTime = System.currentTimeMillis();
                // refresh the notification at most every 500 ms
                if (currentTime - lastUpdateTime > 500) {
                    // lastUpdateTime is a service field, so the 500 ms window is shared by every
                    // task this service starts.
                    lastUpdateTime = currentTime;
                    // Example: 2,500,000 of 10,000,000 bytes gives 0.25 × 100 = 25.
                    int progress = (int) (((float) currentOffset / totalLength) * 100);
                    builder.setContentText("下载速度:" + taskSpeed.e());
                    builder.setProgress(100, progress, false);
                    notificationManager.notify(233, builder.build());
                }
            }

            @Override
            public void a(@NonNull c task, int blockIndex, long currentBlockOffset,
                          @NonNull g blockSpeed) {

            }

            @Override
            public void a(@NonNull c task, int blockIndex, a_2 info,
                          @NonNull g blockSpeed) {

            }

            @Override
            public void b(@NonNull c task, int blockIndex,
                          @NonNull Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void a(@NonNull c task, int blockIndex,
                          int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void a(@NonNull c task,
                          @NonNull EndCause cause, @Nullable Exception realCause,
                          @NonNull g model) {
                if (cause == EndCause.COMPLETED) {
                    p.b("下载完成");
                } else if (realCause != null) {
                    p.b(realCause.getMessage());
                }
                // Runs for every end cause, so the progress notification is removed on completion,
                // error or cancel alike.
                notificationManager.cancel(233);
            }
        });
        return START_STICKY;
    }

}
