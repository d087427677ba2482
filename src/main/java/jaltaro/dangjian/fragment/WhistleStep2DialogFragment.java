/*
 * Shows a dialog where the user types a progress note, picks pictures and submits both, together
 * with the kid argument, to the /api/chuishao/keshicuoshi endpoint. A pick starts in the upload
 * view's callback, passes a storage and camera permission request, and opens the picker with
 * request code 101. onActivityResult then starts one Luban compression per returned path.
 * pictureFiles, expectedCount, compressing and pickGeneration are shared between those compression
 * callbacks and the submit button, which refuses to send while compressing is true. A reply code
 * of 1 builds a refresh_status MessageEvent3 and closes the dialog.
 */
package jaltaro.dangjian.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.i;
import com.blankj.utilcode.util.p;
import com.chenenyu.router.Router;
import com.google.gson.Gson;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhihu.matisse.Matisse;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.event.MessageEvent3;
import jaltaro.dangjian.event.PictureItem;
import jaltaro.dangjian.base.BaseButtonDialogFragment;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.utils.ListUpdater;
import jaltaro.dangjian.utils.MatisseHelper;
import jaltaro.dangjian.widget.PictureUploadView;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class WhistleStep2DialogFragment extends BaseButtonDialogFragment {

    private PictureUploadView pictureUploadView;
    /**
     * Set from the "kid" argument in onCreateView and sent as the id value. It stays null when the
     * dialog was created without arguments.
     */
    String kid;
    /**
     * Holds one File per shown picture, in the order the pictures were added. The whole list goes
     * into the request under "file[]", so it can mix compressed files with originals whose
     * compression failed.
     */
    List<File> pictureFiles = new ArrayList<>();
    /**
     * Number of compressed files still awaited from the latest pick. compressing clears when it
     * reaches 0.
     */
    private int expectedCount = 0;
    /**
     * True from the moment a pick starts compressing until every picked file has come back. While
     * it is true, submit is refused.
     */
    private boolean compressing = false;
    /**
     * Counts picks so that callbacks belonging to an earlier pick can be told apart.
     */
    private int pickGeneration = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick leaves pictureFiles, the counters and the view unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // 101 is the request code the picker is opened with
            if (requestCode == 101) {
                // Each pick replaces the whole set of files, so files from an earlier pick are
                // dropped here. Each shown picture gets a slot holding its original file until
                // the compressed file replaces it.
                pictureFiles.clear();
                List<PictureItem> dataList = new ArrayList<>();
                List<String> paths = Matisse.obtainPathResult(data);
                // Both values are set before any launch() so that an early onSuccess counts down
                // from the right count.
                compressing = !paths.isEmpty();
                expectedCount = paths.size();
                // With a new generation, callbacks from older picks become stale. Example: pick 1
                // has three files still compressing when pick 2 returns two paths, so
                // pickGeneration becomes 2. The three late callbacks return at the check, and
                // expectedCount counts down from 2 alone.
                final int generation = ++pickGeneration;
                for (int index = 0; index < paths.size(); index++) {
                    // The callbacks capture original so onSuccess can find its slot with indexOf.
                    // File equality compares path names, not file contents.
                    final File original = new File(paths.get(index));
                    pictureFiles.add(original);
                    Luban.Builder luban = Luban.with(context);
                    luban.load(paths.get(index));
                    // ignoreBy(100) sets Luban's size threshold, in kilobytes, below which a file
                    // is not compressed.
                    luban.ignoreBy(100);
                    luban.setTargetDir(i.d());
                    luban.filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String s) {
                            // Returns false for an empty path and for any path ending in .gif in
                            // any letter case. For example, "IMG.GIF" is rejected while "a.jpg"
                            // passes.
                            return !TextUtils.isEmpty(s) && !s.toLowerCase().endsWith(".gif");
                        }
                    });
                    luban.setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {
                            // Callbacks can arrive in any order, so each file goes to its
                            // picture's slot, unless that picture was removed meanwhile.
                            if (generation != pickGeneration) {
                                return;
                            }
                            // A slot of -1 means the original is no longer in the list, so nothing
                            // is replaced, but the count below still drops.
                            int slot = pictureFiles.indexOf(original);
                            if (slot >= 0) {
                                pictureFiles.set(slot, file);
                            }
                            expectedCount--;
                            // Example with three paths: the third callback, whether success or
                            // error, brings expectedCount from 1 to 0 and clears compressing.
                            if (expectedCount==0){
                                compressing = false;
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (generation != pickGeneration) {
                                return;
                            }
                            // The slot keeps the uncompressed original so the picture is kept.
                            expectedCount--;
                            if (expectedCount==0){
                                compressing = false;
                            }
                        }
                    });
                    luban.launch();
                    // dataList is built from the original paths in loop order, so the view's
                    // pictures line up with the slots in pictureFiles.
                    dataList.add(new PictureItem(paths.get(index)));
                }
                pictureUploadView.setAddData(dataList);
                // Only a pick of exactly one path is sent to the media scanner. Picks of several
                // paths are not scanned.
                if (paths.size() == 1) {
                    //扫描生成相片到相册
                    String ss = paths.get(0);
                    Uri contentUri = Uri.fromFile(new File(ss));
                    // The cast on the next line needs context to be an Activity; any other context
                    // throws ClassCastException.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                    ((Activity) context).sendBroadcast(mediaScanIntent);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            kid = arguments.getString("kid");
        }
        // requestWindowFeature has to run before the dialog's content is set, which is why it
        // comes before inflating. getDialog() is non-null only when the fragment is shown as a
        // dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.fragment_whistle_step2_dialog, container);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are cut. A note made only of spaces therefore counts
                // as empty and reaches the 请填写完整 branch at the end.
                String content = ((EditText)rootView.findViewById(R.id.et_content)).getEditableText().toString().trim();
                // The empty-note check runs before the compressing check, so a blank note is
                // reported even while pictures are still compressing.
                if (!TextUtils.isEmpty(content)) {
                    // Submission waits until every picked picture has come back.
                    if (compressing) {
                        p.b( "图片还在进行处理中");
                    } else {
                        WaitDialog.show((AppCompatActivity) context, "请稍候...");

                        // The URL joins AppConfig.baseUrl with the endpoint path. The id key
                        // carries kid, and the jindu key carries the trimmed note.
                        com.zhouyou.http.request.d request = com.zhouyou.http.a_2.d(AppConfig.baseUrl + "/api/chuishao/keshicuoshi");
                        request.b("id", kid);
                        request.b("jindu", content);

                        // pictureFiles is passed as it stands when the button is tapped. The
                        // progress callback does nothing.
                        request.a("file[]", pictureFiles, new com.zhouyou.http.c.a_2() {
                            @Override
                            public void a(long writeSizes, long totalSizes, boolean done) {

                            }
                        });

                        // The ApiException overload shows the error code. The String overload
                        // parses the reply body.
                        request.a(new f<String>() {

                            @Override
                            public void a(ApiException e) {
                                TipDialog.dismiss();
                                e.printStackTrace();
                                p.b( "服务器错误!错误代码:" + e.getCode());
                            }

                            @Override
                            public void a(String s) {
                                try {
                                    TipDialog.dismiss();
                                    // Gson returns null for an empty body, so getCode throws
                                    // NullPointerException and the catch shows the generic error.
                                    // Malformed JSON also ends in that catch.
                                    EmptyResultBean resultBean = new Gson().fromJson(s, EmptyResultBean.class);
                                    if (resultBean.getCode() == 1) {
                                        p.b( "上传成功");
                                        EventBus.getDefault().a(new MessageEvent3("refresh_status"));
                                        dismiss();
                                    } else if (resultBean.getCode() == -1) {
                                        // For code -1 the login route opens and the dialog stays
                                        // open. Any code other than 1 and -1 shows the server's
                                        // msg.
                                        p.b( "身份信息已过期,请重新登录");
                                        Router.build("login").go(context);
                                    } else {
                                        p.b( resultBean.getMsg());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    p.b( "服务器竟然出错了!");
                                }
                            }
                        });
                    }
                } else {
                    p.b( "请填写完整");
                }
            }
        });
        // onActivityResult calls setAddData on this view, so it must be assigned before any pick
        // returns.
        pictureUploadView = rootView.findViewById(R.id.pick_pic);
        pictureUploadView.setMaxSize(9);
        // In this callback addItems removes a file, setItems starts a new pick, and updateItem
        // does nothing.
        pictureUploadView.setPicUploadCallback(new ListUpdater<PictureItem>() {
            @Override
            public void updateItem(int position, final PictureItem item, List<PictureItem> items) {
            }

            // position has to be below pictureFiles.size(), or remove throws
            // IndexOutOfBoundsException. If that picture's compression is still running, its later
            // callback finds no slot.
            @Override
            public void addItems(int position, List<PictureItem> items) {
                // Drops the file at the position the view reports, which lines up with
                // pictureFiles.
                pictureFiles.remove(position);
            }

            @Override
            public void setItems(final int position, List<PictureItem> items) {
                // Both strings are Android permission group names, and both are requested before
                // the picker can open.
                PermissionUtils permission = PermissionUtils.permission("android.permission-group.STORAGE", "android.permission-group.CAMERA");
                permission.callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        // Request code 101 matches the check in onActivityResult. position is
                        // passed on to MatisseHelper.
                        MatisseHelper.openPicker((Activity) context, 101, position);
                    }

                    @Override
                    public void onDenied() {
                        // When permission is denied, no picker opens and pictureFiles stays
                        // unchanged. A snackbar anchored on the upload view gives the reason.
                        SnackbarUtils snackbar = SnackbarUtils.with(pictureUploadView);
                        snackbar.setMessage("功能所需权限被禁用");
                        snackbar.b();
                    }
                }).request();
            }
        });
        return rootView;
    }
}
