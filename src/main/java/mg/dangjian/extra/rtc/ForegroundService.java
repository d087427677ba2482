package mg.dangjian.extra.rtc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import mg.dangjian.R;

/**
 * Keeps the app in the foreground while the user is in a video meeting: VMeetingChatActivity
 * starts it once the channel is joined (with the meeting's extras) and stops it on leaving. Its
 * notification goes to channel "1896", which VMeetingListActivity creates.
 */
public class ForegroundService extends Service {
    private static final String CHANNEL_ID = "1896";
    private static final int NOTIFICATION_ID = 1896;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("视频会议")
                .setContentText("会议正在进行运行中")
                .setOngoing(true);
        startForeground(NOTIFICATION_ID, builder.build());
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }
}
