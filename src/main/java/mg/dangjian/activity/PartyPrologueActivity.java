/*
 * Records a spoken audio clip through RecordingService, shows a running timer while it records,
 * lets the user replay the result with MediaPlayer, and uploads it. Pressing record asks for
 * storage and microphone permissions, then setRecording(true) starts the service and a 10 ms Timer
 * that feeds timerHandler. The good and no buttons stop recording: good fades in the file card and
 * OK button, while no resets the timer text. OK posts the cached party_prologue.mp3 and routes on
 * the server status. The fields player and recordTimer are non-null only while playback or
 * recording is active, and the stop paths rely on that.
 */
package mg.dangjian.activity;

import com.chenenyu.router.annotation.Route;
import android.animation.Animator;
import com.chenenyu.router.Router;
import com.zhouyou.http.EasyHttp;
import com.blankj.utilcode.constant.PermissionConstants;
import com.zhouyou.http.body.ProgressResponseCallBack;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.mtdhllf.widget.progress.RingProgressView;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.PostRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.service.RecordingService;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

/**
 * 入党序章的录音界面
 */
@Route("party_prologue")
public class PartyPrologueActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private Button okButton;
    private View recordButton, goodButton, noButton;
    private TextView recordTimeText, recordStateText;
    private ImageView replayIcon, deleteIcon;
    private RingProgressView replayProgress;
    private CircleImageView avatar;
    private TextView nameText, fileNameText, fileLengthText, fileTimeText, replayTime;
    private CardView audioCard;

    private Timer recordTimer = null;
    private TimerTask recordTask = null;
    private Handler progressHandler = new Handler();
    /**
     * Non-null only between startPlayback and stopPlayback, so null means nothing is loaded and
     * the next replay tap builds a new player.
     */
    private MediaPlayer player = null;
    private boolean isPlaying = false;
    /**
     * Kept as a float so the progress percentage in progressUpdater is not cut down by integer
     * division.
     */
    float duration = 0;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                List<File> files = new ArrayList<>();
                // The same cache path is read by startPlayback, so the recorded, replayed and
                // uploaded file are all this one file, which RecordingService is expected to
                // write.
                File file = new File(PathUtils.getInternalAppCachePath() + "/" + "party_prologue" + ".mp3");
                files.add(file);
                // A missing or non-regular file ends the click silently, with no dialog or
                // message.
                if (!file.exists() || !file.isFile())
                    return;
                WaitDialog.show(activity, "请稍候...");
                // The server sees id 0 with empty content, and the recording goes as a multipart
                // "file[]" part whose progress events are ignored.
                PostRequest request = EasyHttp.post(AppConfig.baseUrl + "/api/dangyuanfazhan/add")
                        .params("id", "0")
                        .params("filenameext", "attachment")
                        .params("content","");
                request.addFileParams("file[]", files, new ProgressResponseCallBack() {
                    @Override
                    public void onResponseProgress(long l, long l1, boolean b) {

                    }
                });
                request.execute(new SimpleCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        SnackbarUtils.with(titleBar).setMessage("正在加载").show();
                    }

                    @Override
                    public void onError(ApiException e) {
                        TipDialog.dismiss();
                        e.printStackTrace();
                        SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode())
                                .showError();
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            TipDialog.dismiss();
                            SimpleBean bean = gson.fromJson(result, SimpleBean.class);
                            // Status 1 moves on to the join_party route and closes this screen. Status
                            // -1 sends the user to login. Any other status shows the server message.
                            if (bean.getStatus() == 1) {
                                Router.build("join_party").go(activity);
                                PartyPrologueActivity.this.finish();
                            } else if (bean.getStatus() == -1) {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(activity);
                            } else {
                                SnackbarUtils.with(titleBar).setMessage(bean.getMsg()).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackbarUtils.with(titleBar)
                                    .setMessage("服务器竟然出错了!").showError();
                        }
                    }
                });
                break;
            case R.id.iv_replay:
                // Always passes true, so a tap either builds a fresh player or calls start() again
                // on the current one.
                togglePlayback(true);
                break;
            case R.id.iv_delete:
                // Only the displayed time and the card's visibility change here; nothing in this
                // branch touches the file on disk.
                recordTimeText.setText("00:00:00");
                animateCard(false);
                break;
            case R.id.btn_record:
                PermissionUtils
                        .permission(PermissionConstants.STORAGE,
                                PermissionConstants.MICROPHONE)
                        .callback(new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onGranted() {
                                // Recording starts only after both permissions are granted, and
                                // the previous card is faded out so the new take begins with an
                                // empty state.
                                setRecording(true);
                                animateCard(false);
                            }

                            @Override
                            public void onDenied() {
                                SnackbarUtils.with(titleBar).setMessage("功能所需权限被禁用").showError();
                            }
                        }).request();
                break;
            case R.id.btn_no:
                // The text is reset before setRecording(false) reads it, so the card's length
                // field ends up as "00:00".
                recordTimeText.setText("00:00:00");
                animateCard(false);
                setRecording(false);
                break;
            case R.id.btn_good:
                // setRecording(false) copies the timer text into the card, e.g. "01:23:45" becomes
                // a length of "01:23".
                animateCard(true);
                setRecording(false);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_prologue);
        // Must follow setContentView, because findViewById needs the inflated layout, and must
        // precede setupBackButton, which uses titleBar.
        initViews();
        setupBackButton(titleBar, true);
        setStatusBarAndNavigationColor(R.color.white, true, R.color.join_party_color);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        avatar = findViewById(R.id.iv_avatar);
        nameText = findViewById(R.id.tv_name);
        fileNameText = findViewById(R.id.tv_file_name);
        fileLengthText = findViewById(R.id.tv_file_length);
        fileTimeText = findViewById(R.id.tv_file_time);
        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        recordButton = findViewById(R.id.btn_record);
        recordButton.setOnClickListener(this);
        recordTimeText = findViewById(R.id.tv_record_time);
        noButton = findViewById(R.id.btn_no);
        noButton.setOnClickListener(this);
        goodButton = findViewById(R.id.btn_good);
        goodButton.setOnClickListener(this);
        replayIcon = findViewById(R.id.iv_replay);
        deleteIcon = findViewById(R.id.iv_delete);
        audioCard = findViewById(R.id.card_audio);
        recordStateText = findViewById(R.id.tv_record_state);
        replayIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        replayProgress = findViewById(R.id.progress_replay);
        replayTime = findViewById(R.id.tv_replay_time);
        // Name and avatar come from the logged-in user in AppConfig; the avatar value is appended
        // to baseUrl as a relative path.
        nameText.setText(AppConfig.userInfo.getInfo().getUsername());
        Glide.with(activity).load(AppConfig.baseUrl + AppConfig.userInfo.getInfo().getAvatar()).into(avatar);
    }

    // 每 10 毫秒一次的计时消息,更新录音时长 (分:秒:百分之一秒)
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Each tick is one hundredth of a second; e.g. 6150 ticks give 61 whole seconds,
                // so minutes 1, seconds 1, remainder 50, which displays "01:01:50".
                elapsedTicks++;
                int hundreds = elapsedTicks / 100;
                int tenMilli = elapsedTicks % 100;
                minutes = hundreds / 60;
                seconds = hundreds % 60;
                try {
                    timeText = String.format("%1$02d:%2$02d:%3$02d", minutes, seconds, tenMilli);
                    recordTimeText.setText(timeText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private String timeText;
    private int elapsedTicks, minutes, seconds;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player and stops the timer and the recording service so neither outlives
        // the screen.
        if (player != null)
            stopPlayback();   // 释放资源
        if (recordTimer != null)
            setRecording(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here means a replay after the screen returns starts from the beginning, not
        // from the paused position.
        if (player != null) {
            stopPlayback();   // 释放资源
        }
    }

    /**
     * Fades audioCard between 0.1 and full alpha over 450 ms. Visibility is switched at the start
     * of a fade-in and the end of a fade-out, so the card stays shown for the whole animation.
     */
    private void animateCard(boolean in) {
        ValueAnimator animator;
        if (in) {
            animator = ValueAnimator.ofFloat(0.1f, 1f);
        } else {
            animator = ValueAnimator.ofFloat(1f, 0.1f);
        }
        animator.setDuration(450);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float rate = (Float) animation.getAnimatedValue();
                audioCard.setAlpha(rate);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (in) {
                    audioCard.setVisibility(View.VISIBLE);
                } else {
                    // On fade-out the record button returns at once and OK hides, so the user can
                    // only record again, not upload.
                    recordButton.setVisibility(View.VISIBLE);
                    okButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!in) {
                    audioCard.setVisibility(View.INVISIBLE);
                } else {
                    // On fade-in the record button is replaced by OK only after the card is fully
                    // shown.
                    recordButton.setVisibility(View.GONE);
                    okButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void pausePlayback() {
        // Removing the updater stops the once-per-second UI loop while the player is paused.
        progressHandler.removeCallbacks(progressUpdater);
        player.pause();
    }

    private void resumePlayback() {
        // Any pending update is removed first so that scheduleProgress does not queue a second
        // loop.
        progressHandler.removeCallbacks(progressUpdater);
        player.start();
        scheduleProgress();
    }

    private void startPlayback() {
        replayIcon.setVisibility(View.GONE);
        replayProgress.setVisibility(View.VISIBLE);
        replayTime.setVisibility(View.VISIBLE);
        player = new MediaPlayer();
        try {
            player.setDataSource(PathUtils.getInternalAppCachePath() + "/" + "party_prologue" + ".mp3");
            // prepare() is synchronous, so getDuration below already returns the clip length in
            // milliseconds.
            player.prepare();
            replayProgress.setProgress(0);
            duration = player.getDuration();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    player.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // On a load failure the new player is released and the replay icon restored before
            // returning, so no progress loop is scheduled.
            stopPlayback();
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Waits 500 ms after completion before releasing, and checks player again because
                // onPause or onDestroy may have released it in the meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (player != null)
                            stopPlayback();
                    }
                }, 500);
            }
        });
        scheduleProgress();
    }

    /**
     * Requires player to be non-null. stop, reset and release run in that order, and the field is
     * then nulled so that togglePlayback will build a new player.
     */
    private void stopPlayback() {
        replayIcon.setVisibility(View.VISIBLE);
        replayProgress.setVisibility(View.INVISIBLE);
        replayTime.setVisibility(View.GONE);
        progressHandler.removeCallbacks(progressUpdater);
        player.stop();
        player.reset();
        player.release();
        player = null;
        isPlaying = !isPlaying;
        replayTime.setText("00:00");
    }

    private void togglePlayback(boolean on) {
        if (on) {
            if (player == null) {
                startPlayback();
            } else {
                resumePlayback();
            }
        } else {
            pausePlayback();
        }
    }

    private void scheduleProgress() {
        // Schedules one update a second from now; progressUpdater re-posts itself to keep the loop
        // going.
        progressHandler.postDelayed(progressUpdater, 1000);
    }

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The loop ends by itself once player is null, in addition to the explicit
            // removeCallbacks calls.
            if (player != null) {
                int currentPosition = player.getCurrentPosition();
                // With 45000 ms played of a 90000 ms clip, the ring shows 50 and the label shows
                // "00:45", where the seconds are the total seconds minus whole minutes.
                replayProgress.setProgress(currentPosition / duration * 100f);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(currentPosition);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(currentPosition) -
                        TimeUnit.MINUTES.toSeconds(minutes);
                replayTime.setText(String.format("%02d:%02d", minutes, seconds));
                scheduleProgress();
            }
        }
    };

    private void setRecording(boolean recording) {
        Intent intent = new Intent(activity, RecordingService.class);
        if (recording) {
            // The counter restarts at zero for each take, so the displayed time counts only the
            // current recording.
            elapsedTicks = 0;
            recordButton.animate().alpha(0.4f).start();
            // The record button is dimmed and made unclickable while recording, leaving good and
            // no as the only controls.
            recordButton.setClickable(false);
            recordStateText.setVisibility(View.VISIBLE);
            goodButton.setVisibility(View.VISIBLE);
            noButton.setVisibility(View.VISIBLE);
            // A new timer is created only when none exists, which keeps a second timer from
            // doubling the tick rate.
            if (recordTimer == null) {
                if (recordTask == null) {
                    // A TimerTask cannot be scheduled again after it is cancelled, which is why
                    // the stop path nulls it so that a fresh one is built here.
                    recordTask = new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            timerHandler.sendMessage(msg);
                        }
                    };
                }
                // A daemon timer, with a 10 ms first delay and a 10 ms period. Its thread only
                // posts messages, and the text is changed on the main thread by timerHandler.
                recordTimer = new Timer(true);
                recordTimer.schedule(recordTask, 10, 10);
            }
            activity.startService(intent);
        } else {
            fileNameText.setText("party_prologue" + ".mp3");
            // Drops the last three characters, the ":hh" hundredths part, leaving minutes and
            // seconds.
            fileLengthText.setText(recordTimeText.getText().subSequence(0, recordTimeText.getText().length() - 3));
            fileTimeText.setText(TimeUtils.millis2String(System.currentTimeMillis(), dateFormat));
            recordButton.animate().alpha(1f).start();
            recordButton.setClickable(true);
            recordStateText.setVisibility(View.GONE);
            goodButton.setVisibility(View.GONE);
            noButton.setVisibility(View.GONE);
            // This path expects recordTask and recordTimer to be set. The good and no buttons are
            // shown only while recording, and onDestroy checks recordTimer first.
            recordTask.cancel();
            recordTask = null;
            recordTimer.cancel();
            recordTimer.purge();
            recordTimer = null;
            // Removes ticks that are already queued but not yet handled, so the time shown cannot
            // change after recording stops.
            timerHandler.removeMessages(1);
            // The same Intent class is used for stopService, so it targets the service started in
            // the recording branch.
            activity.stopService(intent);
        }
    }
}
