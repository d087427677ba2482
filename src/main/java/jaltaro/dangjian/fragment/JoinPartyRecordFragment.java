/*
 * Fetches the audio for one application step, downloads it on first tap, plays it with a ring
 * progress and a minutes:seconds readout, and confirms the step to the server. When the view is
 * created, initViews asks the index endpoint with id 0 for the audio URL and end time; in review
 * mode it also hands a TimeRangeEvent to EventBus and hides the confirm button. Tapping the replay
 * image downloads the file to the path built from i.c() and a fixed name if it is absent, then
 * calls setPlaying(true). Playback state lives in mediaPlayer, which initPlayer creates and
 * releasePlayer tears down, while progressUpdater re-posts itself on handler every second. The
 * confirm button posts to the add endpoint and, on success, hands a refresh_step MessageEvent3 to
 * EventBus.
 */
package jaltaro.dangjian.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.e;
import com.blankj.utilcode.util.i;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.mtdhllf.widget.progress.RingProgressView;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.event.MessageEvent3;
import jaltaro.dangjian.event.TimeRangeEvent;
import jaltaro.dangjian.base.BaseFragment;
import jaltaro.dangjian.net.JPStepBean;
import jaltaro.dangjian.net.EmptyResultBean;

public class JoinPartyRecordFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Stays null until the index request succeeds; the replay click checks it so no download
     * starts before a URL is known.
     */
    String audioUrl;
    /**
     * Set before a download task is built and cleared in taskEnd, so repeated taps during one
     * download do not queue a second task.
     */
    boolean downloading;
    private View rootView;
    private TextView fileNameText;
    private TextView fileLengthText;
    private TextView fileTimeText;
    private ImageView replayImage;
    private RingProgressView progressView;
    private TextView replayTimeText;
    private Button confirmButton;
    //是否为审核查看模式
    private boolean review;

    /**
     * Date-only format for fileTimeText, fed with the server's end time after conversion from
     * seconds to milliseconds.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Date-and-time format used only for the TimeRangeEvent sent in review mode.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    /**
     * The flag travels in the arguments Bundle under "isReview"; onCreateView reads back the same
     * key.
     */
    public static JoinPartyRecordFragment newInstance(boolean isReview) {
        JoinPartyRecordFragment fragment = new JoinPartyRecordFragment();
        Bundle args = new Bundle();
        args.putBoolean("isReview", isReview);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments, review keeps its default of false, so the confirm button stays
        // visible.
        Bundle bundle = getArguments();
        if (bundle != null) {
            review = bundle.getBoolean("isReview");
        }
        // The view is inflated once per fragment instance and reused, but initViews still runs on
        // every call, so listeners are set again and the index request is sent again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_join_party_record, container, false);
        }
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        fileNameText = view.findViewById(R.id.tv_file_name);
        fileLengthText = view.findViewById(R.id.tv_file_length);
        fileTimeText = view.findViewById(R.id.tv_file_time);
        replayImage = view.findViewById(R.id.iv_replay);
        replayImage.setOnClickListener(this);
        progressView = view.findViewById(R.id.progress_replay);
        replayTimeText = view.findViewById(R.id.tv_replay_time);
        CardView cardView = view.findViewById(R.id.card_audio);
        confirmButton = view.findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(this);
        if (review) {
            confirmButton.setVisibility(View.GONE);
        }
        // The name shown matches the fixed file name used for the download and for the player's
        // data source.
        fileNameText.setText("party_prologue.mp3");
        // Each callback below calls TipDialog.dismiss to close the wait dialog opened here.
        WaitDialog.show(activity, "请稍候...");
        // Asks for step id 0. Only a code of 1 fills audioUrl, so until then the replay button
        // just shows its loading message.
        com.zhouyou.http.request.a_2 request = EasyHttp.c(AppConfig.baseUrl + "/api/dangyuanfazhan/index");
        request.b("id", "0");
        ((com.zhouyou.http.request.c) request).a(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                TipDialog.dismiss();
                e.printStackTrace();
                ToastUtils.b("服务器错误!错误代码:" + e.getCode());
            }

            @Override
            public void onSuccess(String s) {
                try {
                    TipDialog.dismiss();
                    JPStepBean bean = gson.fromJson(s, JPStepBean.class);
                    // Code 1 means success, -1 an expired login that routes to "login", and any
                    // other code passes the server's msg to ToastUtils.b. Parsing or data errors
                    // fall to the catch.
                    if (bean.getCode() == 1) {
                        // The audio path is the first imageUrls entry appended to the base URL. An
                        // empty list throws here, and the catch below handles it.
                        audioUrl = AppConfig.baseUrl + (String) bean.getData().getImageUrls().get(0);
                        // The end time is multiplied by 1000L because the server value is in
                        // seconds and millis2String takes milliseconds; the long literal keeps
                        // large second values from overflowing int.
                        fileTimeText.setText(TimeUtils.millis2String(bean.getData().getEndTime() * 1000L, dateFormat));
                        // In review mode the end time comes first and the create time second in
                        // the event, both in the longer date-time format.
                        if (review) {
                            EventBus.getDefault().a(new TimeRangeEvent(TimeUtils.millis2String(bean.getData().getEndTime() * 1000L, dateTimeFormat), TimeUtils.millis2String(bean.getData().getCreateTime() * 1000L, dateTimeFormat)));
                        }
                    } else if (bean.getCode() == -1) {
                        ToastUtils.b("身份信息已过期,请重新登录");
                        Router.build("login").a(activity);
                    } else {
                        ToastUtils.b(bean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.b("服务器竟然出错了!");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_replay:
                // audioUrl is empty until the index response has succeeded.
                if (TextUtils.isEmpty(audioUrl)) {
                    ToastUtils.b("数据加载中");
                } else {
                    // The file is final so the download callback can delete it on failure. Its
                    // path must match the one given to DownloadTask and to initPlayer.
                    final File file = new File(i.c() + "/party_prologue.mp3");
                    // A missing file, or a directory with the same name, goes down the download
                    // path. Only an existing regular file is played at once.
                    if (!file.exists() || !file.isFile()) {
                        PermissionUtils permissionUtils = PermissionUtils.permission(new String[]{"android.permission-group.STORAGE"});
                        permissionUtils.callback(new PermissionUtils.SimpleCallback() {
                            @Override
                            public void a() {
                                // Checked inside the permission-granted callback, since several
                                // taps can each start a permission request before any download
                                // begins.
                                if (downloading) {
                                    ToastUtils.b("正在下载中,请稍后");
                                    return;
                                }
                                downloading = true;
                                DownloadTask task = new DownloadTask.Builder(audioUrl, i.c(), "party_prologue.mp3")
                                        .a(30)
                                        .a(false)
                                        .build();
                                task.a(new DownloadListener() {
                                    @Override
                                    public void taskStart(@NonNull DownloadTask task) {
                                        ToastUtils.b("开始下载");
                                    }

                                    @Override
                                    public void a(@NonNull DownloadTask task, int blockIndex, long currentOffset) {
                                    }

                                    @Override
                                    public void b(@NonNull DownloadTask task, int blockIndex, long currentOffset) {
                                    }

                                    @Override
                                    public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {
                                    }

                                    @Override
                                    public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {
                                    }

                                    @Override
                                    public void c(@NonNull DownloadTask task, int blockIndex, long currentOffset) {
                                    }

                                    @Override
                                    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                                        downloading = false;
                                        // Playback starts only after a complete download. Other
                                        // causes show realCause's message when there is one and
                                        // are otherwise silent. A failed or cancelled download's
                                        // partial file is deleted, so the next tap downloads again.
                                        if (cause == EndCause.ERROR || cause == EndCause.CANCELED)
                                            file.delete();
                                        if (cause == EndCause.COMPLETED) {
                                            ToastUtils.b("下载完成");
                                            fileLengthText.setText(e.e(file));
                                            setPlaying(true);
                                        } else if (realCause != null) {
                                            ToastUtils.b(realCause.getMessage());
                                        }
                                    }

                                    @Override
                                    public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
                                    }

                                    @Override
                                    public void a(@NonNull DownloadTask task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
                                    }

                                    @Override
                                    public void b(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
                                    }

                                    @Override
                                    public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {
                                    }
                                });

                            }

                            @Override
                            public void b() {

                                ToastUtils.b("功能所需权限被禁用");
                            }
                        });
                        // The permission result arrives later through the callback.
                        permissionUtils.request();
                        return;
                    }
                    // A file already on disk skips the permission and download steps and goes
                    // straight to playback.
                    fileLengthText.setText(e.e(file));
                    setPlaying(true);
                }
                break;
            case R.id.btn_ok:
                // Confirms the step by posting id "19" to the add endpoint.
                com.zhouyou.http.request.a_2 request = EasyHttp.c(AppConfig.baseUrl + "/api/dangyuanfazhan/add");
                request.b("id", "19");
                ((com.zhouyou.http.request.c) request).a(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        TipDialog.dismiss();
                        e.printStackTrace();
                        ToastUtils.b("加载失败:" + e.getMessage());
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            TipDialog.dismiss();
                            EmptyResultBean bean = gson.fromJson(s, EmptyResultBean.class);
                            // On success this fragment changes no views itself; it only hands the
                            // refresh_step event to EventBus.
                            if (bean.getCode() == 1) {
                                EventBus.getDefault().a(new MessageEvent3("refresh_step"));
                            } else if (bean.getCode() == -1) {
                                ToastUtils.b("身份信息已过期,请重新登录");
                                Router.build("login").a(activity);
                            } else {
                                ToastUtils.b(bean.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.b("加载失败:" + e.getMessage());
                        }
                    }
                });
                break;
        }
    }

    /**
     * Non-null exactly between initPlayer and releasePlayer; setPlaying, the updater and the
     * lifecycle methods branch on this.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Handler() binds to the looper of the thread that builds the fragment, so progressUpdater
     * runs on that thread.
     */
    private Handler handler = new Handler();
    private boolean replayToggle = false;
    /**
     * Kept as a float so currentPosition / duration in progressUpdater divides as floating point
     * instead of truncating to 0.
     */
    float duration = 0;

    @Override
    public void onDestroy() {
        // releasePlayer dereferences mediaPlayer without a check, so each caller must test for
        // null first.
        super.onDestroy();
        if (mediaPlayer != null) {
            releasePlayer();
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen releases the player fully instead of pausing, so coming back shows
        // the replay image and a tap starts over from zero.
        super.onPause();
        if (mediaPlayer != null) {
            releasePlayer();
        }
    }

    /**
     * With true it creates a player if none exists, or resumes the current one. With false it
     * pauses, which needs an existing player.
     */
    private void setPlaying(boolean playing) {
        if (playing) {
            if (mediaPlayer == null) {
                initPlayer();
            } else {
                resumePlayback();
            }
        } else {
            pausePlayback();
        }
    }

    private void pausePlayback() {
        // The progress chain stops while paused, so the time readout freezes at the last value.
        handler.removeCallbacks(progressUpdater);
        mediaPlayer.pause();
    }

    private void resumePlayback() {
        // Removing any pending update before scheduling a new one keeps a single update chain
        // running, not two that each re-post.
        handler.removeCallbacks(progressUpdater);
        mediaPlayer.start();
        scheduleProgressUpdate();
    }

    /**
     * The replay image is swapped for the ring and time readout before the player is set up. If
     * setup fails, releasePlayer swaps them back.
     */
    private void initPlayer() {
        replayImage.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        replayTimeText.setVisibility(View.VISIBLE);
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(i.c() + "/party_prologue.mp3");
            // prepare is synchronous, so getDuration on the next lines can already read the length
            // in milliseconds.
            mediaPlayer.prepare();
            progressView.setProgress(0F);
            duration = mediaPlayer.getDuration();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException from the data source or prepare releases the new player at once and
            // returns, so no progress update is scheduled.
            releasePlayer();
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Release is delayed 500 ms after completion. The null check covers a release by
                // onPause in that gap, since releasePlayer would otherwise fail on null.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null)
                            releasePlayer();
                    }
                }, 500);
            }
        });
        scheduleProgressUpdate();
    }

    /**
     * Requires a non-null mediaPlayer. It restores the replay image, cancels pending updates
     * before nulling the player, then runs stop, reset and release in that order.
     */
    private void releasePlayer() {
        replayImage.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.INVISIBLE);
        replayTimeText.setVisibility(View.GONE);
        handler.removeCallbacks(progressUpdater);
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
        replayToggle = !replayToggle;
        // Resets the readout text so the next initPlayer starts from "00:00".
        replayTimeText.setText("00:00");
    }

    private void scheduleProgressUpdate() {
        // Each update is one second after the previous one is scheduled, so the readout steps in
        // whole seconds.
        handler.postDelayed(progressUpdater, 1000);
    }

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Once releasePlayer nulls mediaPlayer, the runnable stops re-posting itself and the
            // chain ends.
            if (mediaPlayer != null) {
                int currentPosition = mediaPlayer.getCurrentPosition();
                // Percent played: at position 75500 ms of a 151000 ms track this sets 50.
                progressView.setProgress(currentPosition / duration * 100);
                // Splits the position into minutes and remaining seconds. For 75500 ms: minutes is
                // 1, 60000 is subtracted to leave 15500, seconds is 15, and the text becomes
                // "01:15".
                long minutes = TimeUnit.MILLISECONDS.toMinutes(currentPosition);
                currentPosition -= TimeUnit.MINUTES.toMillis(minutes);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(currentPosition);
                replayTimeText.setText(String.format("%02d:%02d", minutes, seconds));
                scheduleProgressUpdate();
            }
        }
    };
}
