/*
 * Dialog that shows a branch QR image from the "url" argument and saves it to the pictures folder
 * on tap. A tap asks for storage permission, then starts an OkDownload task unless one is already
 * running; the downloading flag is set before enqueueing and cleared in taskEnd, which reports the
 * result with a toast.
 */
package mg.dangjian.fragment;

import android.os.Bundle;
import com.blankj.utilcode.constant.PermissionConstants;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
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
    String url;
    /**
     * Guards against a second tap starting a parallel download of the same file.
     */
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

        // With no url, no image is loaded and no tap handler is set, so the dialog only offers
        // cancel.
        if (!TextUtils.isEmpty(url)) {
            ImageView codeImage = rootView.findViewById(R.id.iv_qr_code);
            Glide.with(activity).load(url).into(codeImage);
            codeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(url)) {
                        PermissionUtils.permission(PermissionConstants.STORAGE).callback(new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onGranted() {

                                // The file name is the text after the last slash; for
                                // ".../qr/123.png" it is "123.png", and a url with no slash uses
                                // the whole string.
                                String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                                if (downloading) {
                                    ToastUtils.showShort("正在下载中,请稍后");
                                } else {
                                    downloading = true;
                                    DownloadTask.Builder downloadTask = new DownloadTask.Builder(url, PathUtils.getExternalPicturesPath(), fileName);
                                    // Limits progress callbacks to one every 30 ms.
                                    downloadTask.setMinIntervalMillisCallbackProcess(30);
                                    // Forces a fresh download even if the same file has already
                                    // been fully saved.
                                    downloadTask.setPassIfAlreadyCompleted(false);
                                    downloadTask.build().enqueue(new DownloadListener() {
                                        // Only taskStart and taskEnd act; the other callbacks are
                                        // empty because DownloadListener requires all of them.
                                        @Override
                                        public void taskStart(@NonNull DownloadTask task) {
                                            ToastUtils.showShort("开始下载");
                                        }

                                        @Override
                                        public void fetchStart(@NonNull DownloadTask task, int blockIndex, long currentOffset) {

                                        }

                                        @Override
                                        public void connectStart(@NonNull DownloadTask task, int code, @NonNull Map<String, List<String>> headerFields) {

                                        }

                                        @Override
                                        public void connectTrialEnd(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {

                                        }

                                        @Override
                                        public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long currentOffset) {

                                        }

                                        @Override
                                        public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {

                                        }

                                        @Override
                                        public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

                                        }

                                        @Override
                                        public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long currentOffset) {

                                        }

                                        @Override
                                        public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {

                                        }

                                        @Override
                                        public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause failedCause) {

                                        }

                                        @Override
                                        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                                            // Cleared for every end cause, including errors and
                                            // cancellation, so a later tap can retry.
                                            downloading = false;
                                            // A failure with no underlying exception shows no
                                            // message.
                                            if (cause == EndCause.COMPLETED)
                                                ToastUtils.showShort("支部二维码已保存在系统相册");
                                            else if (realCause != null) ToastUtils.showShort(realCause.getMessage());
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onDenied() {
                                ToastUtils.showShort("功能所需权限被禁用");
                            }
                        }).request();
                    }
                }
            });
        }
        return rootView;
    }
}
