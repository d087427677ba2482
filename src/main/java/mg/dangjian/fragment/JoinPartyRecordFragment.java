/*
 * Shows one audio record and lets the user play it and confirm the step. initViews asks the index
 * endpoint for the record, keeps its first cover entry as coverUrl and shows its creation date. In
 * review mode it also posts both timestamps on the EventBus and hides the confirm button. Tapping
 * the replay icon plays party_prologue.mp3 from the app cache; if that file is absent, it first
 * downloads it from coverUrl after a storage-permission grant. One MediaPlayer field holds
 * playback, a Handler polls it every second to drive the ring and the mm:ss label, onPause and
 * onDestroy release it, and confirming calls the add endpoint.
 */
package mg.dangjian.fragment;

import android.media.MediaPlayer;
import org.greenrobot.eventbus.EventBus;
import com.chenenyu.router.Router;
import com.zhouyou.http.EasyHttp;
import com.blankj.utilcode.constant.PermissionConstants;
import com.zhouyou.http.request.GetRequest;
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
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.mtdhllf.widget.progress.RingProgressView;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import mg.dangjian.R;
import mg.dangjian.base.BaseFragment;
import mg.dangjian.model.MessageEvent;
import mg.dangjian.model.StringEvent;
import mg.dangjian.net.JPStepBean;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;

/**
 * A simple {@link BaseFragment} subclass.
 * use the {@link JoinPartyRecordFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class JoinPartyRecordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated once and kept if the view is recreated; onCreateView inflates only while this is
     * null.
     */
    private View rootView;

    private TextView fileNameView;
    private TextView fileLengthView;
    private TextView fileTimeView;
    private ImageView replayView;
    private RingProgressView progressView;
    private TextView replayTimeView;
    private Button okButton;

    /**
     * Full download URL of the audio, set only by a successful index response. While it is empty,
     * the replay click refuses to start.
     */
    String coverUrl;
    /**
     * Set when a download is enqueued and cleared in taskEnd whatever the cause. Taps during a
     * download therefore show a toast instead of starting a second task.
     */
    boolean downloading;

    /**
     * Read from the "isReview" argument before initViews runs. True hides the confirm button and
     * makes the index success post a StringEvent.
     */
    private boolean review;
    /**
     * Formats the record's creation time for the file time label as year/month/day with slashes.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Formats both timestamps posted in review mode: year, month and day with Chinese unit
     * characters, then hours and minutes.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    @Override
    public void onClick(View v) {
        // Two views share this listener, the replay icon and the confirm button, and both are
        // registered in initViews.
        switch (v.getId()) {
            case R.id.iv_replay:
                // An empty coverUrl means the index request has not succeeded yet, so there is
                // nothing to download.
                if (TextUtils.isEmpty(coverUrl)) {
                    ToastUtils.showShort("数据加载中");
                    return;
                }
                // Same path as the download target below (cache dir plus file name) and as
                // startPlayback's data source; all three must stay in step.
                File audio = new File(PathUtils.getInternalAppCachePath() + "/party_prologue.mp3");
                // A cached file is reused without checking it against coverUrl. Its size is shown
                // and playback starts at once.
                if (audio.exists() && audio.isFile()) {
                    fileLengthView.setText(FileUtils.getSize(audio));
                    togglePlayback(true);
                } else {
                    // Storage permission is requested only on the download path. A denial just
                    // shows a toast, and nothing is downloaded.
                    PermissionUtils.permission(PermissionConstants.STORAGE).callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            if (downloading) {
                                ToastUtils.showShort("正在下载中,请稍后");
                                return;
                            }
                            downloading = true;
                            // Writes into the cache dir under the name startPlayback reads, so a
                            // completed task leaves exactly the file that playback opens.
                            DownloadTask.Builder b = new DownloadTask.Builder(coverUrl, PathUtils.getInternalAppCachePath(), "party_prologue.mp3");
                            // Progress callbacks are spaced at least 30 ms apart, but none of the
                            // progress methods below do anything.
                            b.setMinIntervalMillisCallbackProcess(30);
                            // False makes okdownload fetch the file again even if it already
                            // records this task as completed. This path is only reached when the
                            // file is missing.
                            b.setPassIfAlreadyCompleted(false);
                            b.build().enqueue(new DownloadListener() {
                                @Override
                                public void taskStart(@NonNull DownloadTask task) {
                                    ToastUtils.showShort("开始下载");
                                }

                                @Override
                                public void connectTrialEnd(@NonNull DownloadTask task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

                                }

                                @Override
                                public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {

                                }

                                @Override
                                public void fetchStart(@NonNull DownloadTask task, int blockIndex, long contentLength) {

                                }

                                @Override
                                public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {

                                }

                                @Override
                                public void connectStart(@NonNull DownloadTask task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

                                }

                                @Override
                                public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {

                                }

                                @Override
                                public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {

                                }

                                @Override
                                public void connectEnd(@NonNull DownloadTask task, int blockIndex, int currentOffset, @NonNull Map<String, List<String>> responseHeaderFields) {

                                }

                                @Override
                                public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                                    // Cleared before anything else so that a failed download can
                                    // be retried with another tap.
                                    downloading = false;
                                    // Only a completed download starts playback. Any other cause
                                    // just reports and leaves the views as they were; a failed or
                                    // cancelled download's partial file is deleted first.
                                    if (cause == EndCause.COMPLETED) {
                                        ToastUtils.showShort("下载完成");
                                        // audio is the File captured in the click handler, the
                                        // same path the task wrote to.
                                        fileLengthView.setText(FileUtils.getSize(audio));
                                        togglePlayback(true);
                                    } else {
                                        if (cause == EndCause.ERROR || cause == EndCause.CANCELED) audio.delete();
                                        ToastUtils.showShort(realCause != null ? realCause.getMessage() : cause.name());
                                    }
                                }

                                @Override
                                public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {

                                }
                            });
                        }

                        @Override
                        public void onDenied() {
                            ToastUtils.showShort("功能所需权限被禁用");
                        }
                    }).request();
                }
                break;
            case R.id.btn_ok:
                // Confirms the record by sending a fixed id of "19", not an id taken from the
                // loaded record.
                GetRequest r = EasyHttp.get(AppConfig.baseUrl + "/api/dangyuanfazhan/add");
                r.params("id", "19");
                r.execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        TipDialog.dismiss();
                        e.printStackTrace();
                        ToastUtils.showShort("加载失败:" + e.getMessage());
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            TipDialog.dismiss();
                            SimpleBean bean = gson.fromJson(response, SimpleBean.class);
                            // Status 1 is success; -1 means the login has expired and routes to
                            // the login page; any other status shows the server message.
                            if (bean.getStatus() == 1) {
                                // Success only posts a refresh_step MessageEvent; this fragment
                                // changes none of its own views.
                                EventBus.getDefault().post(new MessageEvent("refresh_step"));
                            } else if (bean.getStatus() == -1) {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(activity);
                            } else {
                                ToastUtils.showShort(bean.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showShort("加载失败:" + e.getMessage());
                        }

                    }
                });
                break;
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read before initViews because initViews and its request callback branch on
        // review.
        Bundle b = getArguments();
        if (b != null) review = b.getBoolean("isReview");

        // Reusing rootView keeps the same widgets across recreation. initViews still runs each
        // time, so listeners are set again and the index request repeats.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_join_party_record, container, false);

        initViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopPlayback dereferences mediaPlayer, hence the null check; a null player means nothing
        // is loaded.
        if (mediaPlayer != null) {
            stopPlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops and releases the player rather than pausing it. The next tap
        // after returning starts again from the beginning.
        if (mediaPlayer != null) {
            stopPlayback();
        }
    }

    /**
     * Posts progressUpdater. Pause, resume and stop remove its pending posts; the completion
     * callback uses a separate Handler.
     */
    private Handler handler = new Handler();
    /**
     * Null whenever nothing is loaded. togglePlayback uses that to choose between building a new
     * player and resuming the existing one.
     */
    private MediaPlayer mediaPlayer = null;
    private boolean stopped = false;
    /**
     * Track length in milliseconds from getDuration, held as a float so progressUpdater divides in
     * floating point.
     */
    float duration = 0f;

    /**
     * Within this class only true is passed, from the replay click and from a completed download.
     */
    private void togglePlayback(boolean play) {
        if (play) {
            if (mediaPlayer == null) {
                startPlayback();
            } else {
                resumePlayback();
            }
        } else {
            pausePlayback();
        }
    }

    private void pausePlayback() {
        // Removing the pending update freezes the ring and label at the paused position.
        handler.removeCallbacks(progressUpdater);
        mediaPlayer.pause();
    }

    private void resumePlayback() {
        // Removing before reposting keeps a resume from leaving two updates queued.
        handler.removeCallbacks(progressUpdater);
        mediaPlayer.start();
        scheduleProgressUpdate();
    }

    private void startPlayback() {
        // The replay icon is hidden while playing, so it cannot be tapped again until stopPlayback
        // shows it.
        replayView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        replayTimeView.setVisibility(View.VISIBLE);

        mediaPlayer = new MediaPlayer();
        try {
            // An IOException here or in prepare, such as an unreadable file, goes through
            // stopPlayback, which restores the idle views and releases this new player.
            mediaPlayer.setDataSource(PathUtils.getInternalAppCachePath() + "/party_prologue.mp3");
            mediaPlayer.prepare();
            progressView.setProgress(0f);
            // getDuration is read only after prepare, when the player knows the track length.
            duration = mediaPlayer.getDuration();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    JoinPartyRecordFragment.this.mediaPlayer.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            stopPlayback();
            return;
        }

        // The player is stopped 500 ms after completion. The null check inside skips this if
        // onPause or onDestroy has already released it.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (JoinPartyRecordFragment.this.mediaPlayer != null) stopPlayback();
                    }
                }, 500);
            }
        });

        // The first progress update comes one second after playback is set up.
        scheduleProgressUpdate();
    }

    /**
     * Precondition: mediaPlayer must be non-null. Every caller either checks for null or has just
     * created the player.
     */
    private void stopPlayback() {
        replayView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.INVISIBLE);
        replayTimeView.setVisibility(View.GONE);

        // Queued updates are removed before release so no poll runs against the player being torn
        // down.
        handler.removeCallbacks(progressUpdater);
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();
        // Nulling the field makes the next togglePlayback(true) build a new player and lets
        // progressUpdater and the lifecycle checks see that playback ended.
        mediaPlayer = null;
        stopped = !stopped;
        replayTimeView.setText("00:00");
    }

    /**
     * Updates come 1000 ms apart.
     */
    private void scheduleProgressUpdate() {
        handler.postDelayed(progressUpdater, 1000);
    }

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The updater re-posts itself only while a player exists, so the loop ends on its own
            // once stopPlayback nulls the field.
            if (mediaPlayer != null) {
                int cp = mediaPlayer.getCurrentPosition();
                // Worked example: cp of 75500 ms in a 150000 ms track gives 50.33 for the ring.
                // Minutes 1 and seconds 75 − 60 = 15 give the label "01:15".
                progressView.setProgress((cp / duration) * 100f);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(cp);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(cp) -
                        TimeUnit.MINUTES.toSeconds(minutes);
                replayTimeView.setText(String.format("%02d:%02d", minutes, seconds));
                scheduleProgressUpdate();
            }
        }
    };

    /**
     * Stores review under "isReview", the key onCreateView reads.
     */
    public static JoinPartyRecordFragment newInstance(boolean review) {
        JoinPartyRecordFragment fragment = new JoinPartyRecordFragment();
        Bundle args = new Bundle();
        args.putBoolean("isReview", review);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View rootView) {
        fileNameView = rootView.findViewById(R.id.tv_file_name);
        fileLengthView = rootView.findViewById(R.id.tv_file_length);
        fileTimeView = rootView.findViewById(R.id.tv_file_time);
        replayView = rootView.findViewById(R.id.iv_replay);
        replayView.setOnClickListener(this);
        progressView = rootView.findViewById(R.id.progress_replay);
        replayTimeView = rootView.findViewById(R.id.tv_replay_time);
        CardView audio = rootView.findViewById(R.id.card_audio);

        // In review mode the confirm button is hidden, though it still gets the click listener at
        // the end of this method.
        if (review) {
            rootView.findViewById(R.id.btn_ok).setVisibility(View.GONE);
        }

        // The shown name is fixed and matches the cache file name; it does not come from the
        // response.
        fileNameView.setText("party_prologue.mp3");
        WaitDialog.show(activity, "请稍候...");

        GetRequest r = EasyHttp.get(AppConfig.baseUrl + "/api/dangyuanfazhan/index");
        r.params("id", "0");
        r.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                TipDialog.dismiss();
                e.printStackTrace();
                ToastUtils.showShort("服务器错误!错误代码:" + e.getCode());
            }

            @Override
            public void onSuccess(String response) {
                try {
                    TipDialog.dismiss();

                    JPStepBean bean = gson.fromJson(response, JPStepBean.class);
                    if (bean.getStatus() == 1) {
                        // Only the first cover entry is used. An empty list throws into the catch
                        // and leaves coverUrl empty, so replay keeps reporting that data is
                        // loading.
                        coverUrl = AppConfig.baseUrl + bean.getData().getCover_id().get(0);
                        // The server times are in seconds and are scaled to milliseconds. The long
                        // literal keeps the product in long arithmetic; 3,000,000 s × 1000 would
                        // already exceed the int range.
                        fileTimeView.setText(TimeUtils.millis2String(bean.getData().getCreate_time() * 1000L, dateFormat));
                        // In review mode the creation and review times go out together as one
                        // StringEvent.
                        if (review) EventBus.getDefault().post(new StringEvent(
                                TimeUtils.millis2String(bean.getData().getCreate_time() * 1000L, dateTimeFormat),
                                TimeUtils.millis2String(bean.getData().getShenhetime() * 1000L, dateTimeFormat)));
                    } else if (bean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else ToastUtils.showShort(bean.getMsg());
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort("服务器竟然出错了!");
                }
            }
        });

        // Registered on every initViews call, including review mode where the button is hidden.
        okButton = rootView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
    }
}
