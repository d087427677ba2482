/*
 * Records microphone audio into one fixed cache file and, on stop, saves that file's path and the
 * recording length to shared preferences. Each start command calls startRecording, which releases
 * any live recorder, deletes the previous file and starts a new MediaRecorder. stopRecording ends
 * it, measures the elapsed time and stores both values, and onDestroy stops a recording still
 * running.
 */
package mg.dangjian.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.util.Log;

import com.blankj.utilcode.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.TimerTask;

public class RecordingService extends Service {
    private String mFileName = null;

    private MediaRecorder mRecorder = null;

    private long mStartingTimeMillis = 0;
    private long mElapsedMillis = 0;

    private TimerTask mIncrementTimerTask = null;

    public void prepareOutputFile() {
        // The name is fixed, so each recording replaces the last one.
        mFileName = PathUtils.getInternalAppCachePath() + "/party_prologue.mp3";
        File f = new File(mFileName);
        //先删后录
        if (f.exists()) {
            f.delete();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void startRecording() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        prepareOutputFile();

        mRecorder = new MediaRecorder();
        // MediaRecorder needs the source before the output format, and the format before the file
        // and encoder, all before prepare.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioChannels(1);
        mRecorder.setAudioSamplingRate(44100);
        mRecorder.setAudioEncodingBitRate(192000);
        try {
            mRecorder.prepare();
            mRecorder.start();
            mStartingTimeMillis = System.currentTimeMillis();
        } catch (IOException e) {
            Log.e("RecordingService", "prepare() failed");
        }
    }

    public void stopRecording() {
        mRecorder.stop();
        // Elapsed time in milliseconds: a start at 10,000 and a stop at 25,500 stores 15,500.
        mElapsedMillis = (System.currentTimeMillis() - mStartingTimeMillis);
        mRecorder.release();
        // apply writes in the background; readers must use the "sp_name_audio" file and the
        // "audio_path" and "elpased" keys exactly as written.
        getSharedPreferences("sp_name_audio", MODE_PRIVATE).edit().putString("audio_path", mFileName).putLong("elpased", mElapsedMillis).apply();
        if (mIncrementTimerTask != null) {
            mIncrementTimerTask.cancel();
            mIncrementTimerTask = null;
        }
        mRecorder = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // stopRecording calls into mRecorder directly, so it runs here only while a recorder
        // exists.
        if (mRecorder != null) {
            stopRecording();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startRecording();
        return START_STICKY;
    }
}
