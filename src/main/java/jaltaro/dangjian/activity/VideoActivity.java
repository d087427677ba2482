/*
 * Plays the video at the path given in the "VIDEO_PATH" extra full screen with standard media
 * controls, keeping the screen on only while it plays. onPause saves the current position and
 * pauses; when the player is prepared again, a saved non-zero position is seeked to and cleared
 * without starting playback, while a zero position starts playback. onStop pauses once more and
 * clears the keep-screen-on flag, which also happens when the video finishes.
 */
package jaltaro.dangjian.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.gyf.barlibrary.ImmersionBar;

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseActivity;

/**
 * 视频播放界面
 */
public class VideoActivity extends BaseActivity {

    private VideoView videoView;
    /**
     * Position in milliseconds saved by onPause; 0 means there is nothing to restore.
     */
    private int seekPosition;

    /**
     * 暂停播放
     */
    private void pausePlayback(){
        videoView.pause();
        videoView.setKeepScreenOn(false);
    }

    /**
     * 开始播放
     */
    private void startPlayback(){
        videoView.start();
        videoView.setKeepScreenOn(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        String videoPath = getIntent().getStringExtra("VIDEO_PATH");

        videoView = findViewById(R.id.videoview_video);

        MediaController localMediaController = new MediaController(this);
        localMediaController.setAnchorView(videoView);
        videoView.setMediaController(localMediaController);

        videoView.setVideoPath(videoPath);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoView.requestLayout();

                // With a saved position this listener only seeks and does not call startPlayback;
                // paused at 15000 ms, the video reopens at 15 s.
                if(seekPosition!=0){
                    videoView.seekTo(seekPosition);
                    // Reset so that a later prepare with no newly saved position starts playing.
                    seekPosition = 0;
                }else{
                    // 开始播放
                    startPlayback();
                }
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // 播放结束
                videoView.setKeepScreenOn(false);
            }
        });

        ImmersionBar.with(activity).fullScreen(true).init();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved before pausing so that onPrepared can seek back to it after resume.
        seekPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 恢复视频
        videoView.resume();
    }

    @Override
    protected void onStop() {
        // onStop runs after onPause, so the position is already saved; this call additionally
        // clears keep-screen-on.
        super.onStop();
        // 暂停播放
        pausePlayback();
    }
}
