/*
 * Plays a video file whose path arrives in the "VIDEO_PATH" extra, in a full-screen VideoView with
 * standard media controls. seekPosition carries the playback position across pauses: onPause
 * stores it, and when the player prepares again onPrepared seeks there instead of starting. The
 * screen is kept on only while playback runs.
 */
package mg.dangjian.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.gyf.immersionbar.ImmersionBar;

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;

public class VideoActivity extends BaseActivity {

    private VideoView videoView;
    /**
     * 0 means no saved position; onPrepared clears it after seeking, so the next prepare starts
     * playback.
     */
    private int seekPosition = 0;

    private void pausePlayback(){
        videoView.pause();
        videoView.setKeepScreenOn(false);
    }

    private void startPlayback(){
        videoView.start();
        videoView.setKeepScreenOn(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        String path = getIntent().getStringExtra("VIDEO_PATH");
        videoView = findViewById(R.id.videoview_video);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(path);
        videoView.setOnPreparedListener(
                new MediaPlayer.OnPreparedListener() {
                    // Restore the saved position, or start playing if there is none
                    public void onPrepared(MediaPlayer mp) {
                        videoView.requestLayout();
                        // After a restore, seekTo only moves the position and does not start
                        // playback; the user resumes it with the controls.
                        if (seekPosition != 0) {
                            videoView.seekTo(seekPosition);
                            seekPosition = 0;
                        } else {
                            startPlayback();
                        }
                    }
                });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Lets the screen turn off once the video ends.
                videoView.setKeepScreenOn(false);
            }
        });
        ImmersionBar
                .with(activity)
                .fullScreen(true)
                .init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Remember the playback position before pausing.
        seekPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unlike the plain pause in onPause, pausePlayback also clears the keep-screen-on flag.
        pausePlayback();
    }

}
