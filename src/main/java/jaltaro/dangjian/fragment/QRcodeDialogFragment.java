/*
 * Dialog that shows an image from the "url" argument and saves it when tapped. After storage
 * permission is granted, a tap starts one download at a time into the directory given by i.b(),
 * named after the url's last path segment. The downloading flag, set on start and cleared in the
 * end callback, blocks overlapping downloads. The end callback reports either the saved message or
 * the failure cause.
 */
package jaltaro.dangjian.fragment;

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
import com.bumptech.glide.b_2;
import com.liulishuo.okdownload.a_2;
import com.liulishuo.okdownload.c;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import java.util.List;
import java.util.Map;

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseButtonDialogFragment;

public class QRcodeDialogFragment extends BaseButtonDialogFragment {

    String url;
    /**
     * True from the start of a download until its end callback runs; it blocks a second download
     * meanwhile.
     */
    boolean downloading;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Without arguments, url stays null and the dialog shows only the cancel control.
        Bundle args = getArguments();
        if (args != null) {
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
        // With an empty url, no image is loaded and no tap handler is attached.
        if (!TextUtils.isEmpty(url)) {
            final ImageView qrImage = (ImageView) rootView.findViewById(R.id.iv_qr_code);
            b_2.d(activity).a(url).a(qrImage);
            qrImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(url)) {
                        // The permission request runs on every tap; only the granted callback can
                        // start a download.
                        PermissionUtils permissionUtils = PermissionUtils.a(new String[]{"android.permission-group.STORAGE"});
                        permissionUtils.a(new PermissionUtils.d() {
                            @Override
                            public void a() {
                                // file name is the last path segment of the url
                                String filename = url.substring(url.lastIndexOf("/") + 1, url.length());
                                if (downloading) {
                                    p.b("正在下载中,请稍后");
                                } else {
                                    // The flag is set before the task is built, so a quick second
                                    // tap while the first is still starting gets the "downloading"
                                    // message.
                                    downloading = true;
                                    // The task is built from the url, the directory from i.b() and
                                    // the file name, with 30 and false passed before it is built.
                                    c task = new c.a_2(url, i.b(), filename).a(30).a(false).a();

                                    // Only the first start callback and the end callback do
                                    // anything; the other callbacks are left empty.
                                    task.a(new a_2() {
                                        @Override
                                        public void a(@NonNull c task) {
                                            p.b("开始下载");
                                        }

                                        @Override
                                        public void a(@NonNull c task, int blockIndex, @NonNull Map<String, List<String>> responseHeaderFields) {

                                        }

                                        @Override
                                        public void a(@NonNull c task, int blockIndex, long contentLength) {

                                        }

                                        @Override
                                        public void a(@NonNull c task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

                                        }

                                        @Override
                                        public void b(@NonNull c task, int blockIndex, long currentOffset) {
                                        }

                                        @Override
                                        public void b(@NonNull c task, int blockIndex, @NonNull Map<String, List<String>> responseHeaderFields) {

                                        }

                                        @Override
                                        public void a(@NonNull c task, @NonNull com.liulishuo.okdownload.h.d.c info) {

                                        }

                                        @Override
                                        public void a(@NonNull c task, @NonNull com.liulishuo.okdownload.h.d.c info, @NonNull ResumeFailedCause cause) {

                                        }

                                        @Override
                                        public void c(@NonNull c task, int blockIndex, long increaseBytes) {

                                        }

                                        @Override
                                        public void a(@NonNull c task, @NonNull Map<String, List<String>> requestHeaderFields) {

                                        }

                                        @Override
                                        public void a(@NonNull c task, @NonNull EndCause cause, @Nullable Exception realCause) {
                                            // The flag is cleared on every end cause, so a failed
                                            // download can be retried with another tap.
                                            downloading = false;
                                            // Only COMPLETED counts as success; any other end
                                            // cause shows the message of realCause, or the
                                            // cause name when realCause is absent.
                                            if (cause == EndCause.COMPLETED) {
                                                p.b("支部二维码已保存在系统相册");
                                            } else {
                                                // realCause may be null, so the cause name is the
                                                // fallback for the message.
                                                p.b(realCause != null ? realCause.getMessage() : cause.name());
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void b() {
                                // A denied permission only shows a message and no download starts.
                                p.b("功能所需权限被禁用");
                            }
                        });
                        permissionUtils.a();
                    }
                }
            });
        }

        return rootView;
    }


}
