package mg.dangjian.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.i;
import com.blankj.utilcode.util.p;
import com.bumptech.glide.Glide;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import java.util.List;
import java.util.Map;

import mg.dangjian.R;
import mg.dangjian.base.BaseButtonDialogFragment;

/**
 * 查看支部二维码
 */
public class QRcodeDialogFragment extends BaseButtonDialogFragment {
    /**
     * downloading blocks a second download until taskEnd runs; url comes from the "url" argument.
     */
    String url;
    boolean downloading;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (null != args) {
            url = args.getString("url");
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_qrcode_dialog, container);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Without a url, no image is loaded and tapping does nothing, so only cancel responds.
        if (!TextUtils.isEmpty(url)) {
            ImageView codeImage = rootView.findViewById(R.id.iv_qr_code);
            Glide.with(activity).load(url).into(codeImage);
            codeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(url)) {
                        // Permission is requested again on every tap; the download only starts
                        // from onGranted.
                        PermissionUtils utils = PermissionUtils.permission(new String[]{"android.permission-group.STORAGE"});
                        utils.callback(new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onGranted() {

                                // The file name is everything after the last slash. For example,
                                // ".../qr/code.png" gives "code.png", and "a/b.png?x=1" gives
                                // "b.png?x=1".
                                String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                                // Taps during an active download are refused with a message,
                                // because the flag is only cleared in taskEnd.
                                if (downloading) {
                                    p.b("正在下载中,请稍后");
                                } else {
                                    downloading = true;
                                    DownloadTask.Builder downloadTask = new DownloadTask.Builder(url, i.b(), fileName);
                                    downloadTask.a(30);
                                    downloadTask.a(false);
                                    // Only start and end are acted on; the other callbacks are
                                    // left empty on purpose.
                                    downloadTask.build().a(new DownloadListener() {
                                        @Override
                                        public void taskStart(@NonNull DownloadTask task) {
                                            p.b("开始下载");
                                        }

                                        @Override
                                        public void a(@NonNull DownloadTask task, int blockIndex, long currentOffset) {

                                        }

                                        @Override
                                        public void b(@NonNull DownloadTask task, int code, @NonNull Map<String, List<String>> headerFields) {

                                        }

                                        @Override
                                        public void a(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {

                                        }

                                        @Override
                                        public void b(@NonNull DownloadTask task, int blockIndex, long currentOffset) {

                                        }

                                        @Override
                                        public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {

                                        }

                                        @Override
                                        public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

                                        }

                                        @Override
                                        public void c(@NonNull DownloadTask task, int blockIndex, long currentOffset) {

                                        }

                                        @Override
                                        public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull com.liulishuo.okdownload.h.d.c info) {

                                        }

                                        @Override
                                        public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull com.liulishuo.okdownload.h.d.c info, @NonNull ResumeFailedCause failedCause) {

                                        }

                                        @Override
                                        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                                            // The flag is cleared on every end cause, including
                                            // errors and cancels, so the user can retry. Only
                                            // COMPLETED reports success; other causes show
                                            // realCause's message if there is one, otherwise
                                            // nothing.
                                            downloading = false;
                                            if (cause == EndCause.COMPLETED)
                                                p.b("支部二维码已保存在系统相册");
                                            else if (realCause != null) p.b(realCause.getMessage());
                                        }
                                    });
                                }
                            }

                            // No download was started on denial, so downloading is left unchanged.
                            @Override
                            public void onDenied() {
                                p.b("功能所需权限被禁用");
                            }
                        });
                        utils.request();
                    }
                }
            });
        }
        return rootView;
    }
}
