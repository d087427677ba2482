/*
 * Screen for writing a forum post with up to nine pictures and sending it as a multipart POST to
 * /api/bbs/add. Adding pictures first asks for storage and camera permissions, then opens a picker
 * whose result arrives in onActivityResult. Each picked image is compressed in the background, and
 * its entry in selectedFiles is replaced when compression succeeds. pictureCount and uploading
 * track those compressions, and onClick refuses to submit while uploading is true. On a response
 * it reads a status code and then either finishes with a refresh event, sends the user to login,
 * or shows the server's message.
 */
package mg.dangjian.activity;

import android.content.Intent;
import com.zhouyou.http.body.ProgressResponseCallBack;
import com.zhouyou.http.request.PostRequest;
import com.zhouyou.http.callback.SimpleCallBack;
import com.chenenyu.router.Router;
import com.zhouyou.http.EasyHttp;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.model.MessageEvent;
import mg.dangjian.model.PictureModel;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.ClickUtils;
import mg.dangjian.utils.MatisseLauncher;
import mg.dangjian.utils.PictureUpCallback;
import mg.dangjian.utils.TransitionUtils;
import mg.dangjian.widget.PictureUploadView;
import mg.dangjian.widget.TitleBar;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import com.zhihu.matisse.Matisse;
import top.zibin.luban.CompressionPredicate;

public class AddForumActivity extends BaseActivity implements View.OnClickListener {
    private Button submitButton;
    private TitleBar titleBar;
    /**
     * The files sent as "file[]", in the order the pictures are shown. Each starts as the picked
     * file and is replaced by its compressed file from the compression callback.
     */
    List<File> selectedFiles = new ArrayList<>();
    private TextView titleText;
    private TextView hintText;
    private EditText contentEditText;
    /**
     * The number of compressions still running. uploading stays true until this count reaches
     * zero.
     */
    private int pictureCount = 0;
    /**
     * Set true when a batch of picks starts compressing and read by onClick to hold back
     * submission.
     */
    private boolean uploading = false;
    private PictureUploadView pictureUploadView;

    /**
     * Must run after setContentView, because every findViewById here reads the inflated layout;
     * onCreate keeps that order.
     */
    private void initViews() {
        this.titleBar = findViewById(R.id.title_bar);
        this.pictureUploadView = findViewById(R.id.pick_pic);
        this.submitButton = findViewById(R.id.btn_submit);
        this.titleText = findViewById(R.id.tv_title);
        this.hintText = findViewById(R.id.tv_text);
        this.contentEditText = findViewById(R.id.et_content);
        this.submitButton.setOnClickListener(this);
        this.titleText.setText("论坛内容");
        this.hintText.setText("请输入您的内容");
        this.pictureUploadView.setMaxSize(9);
        this.pictureUploadView.setPicUploadCallback(new PictureUpCallback<PictureModel>() {
            @Override
            public void onPictureAdded(int position, PictureModel pictureModel, List<PictureModel> list) {
            }

            @Override
            public void onPicturesChanged(int position, List<PictureModel> list) {
                // Removes the file at the same index the view removed, which relies on
                // selectedFiles staying in the view's order.
                AddForumActivity.this.selectedFiles.remove(position);
            }

            @Override
            public void onPicturesLoaded(final int position, List<PictureModel> list) {
                // The picker opens only if both permissions are granted, and position is passed
                // through to it; request code 101 is what onActivityResult matches to accept the
                // result.
                PermissionUtils.permission(PermissionConstants.STORAGE, PermissionConstants.CAMERA).callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        MatisseLauncher.openPicker(AddForumActivity.this.activity, 101, position);
                    }

                    @Override
                    public void onDenied() {
                        SnackbarUtils.with(AddForumActivity.this.titleBar).setMessage("功能所需权限被禁用").showError();
                    }
                }).request();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result with any other request code, or a cancelled pick, is ignored and leaves
        // selectedFiles untouched.
        if (resultCode == RESULT_OK && requestCode == 101) {
            // selectedFiles restarts from this pick, so the earlier list is dropped rather than
            // extended.
            this.selectedFiles.clear();
            List<PictureModel> pictures = new ArrayList<>();
            List<String> paths = Matisse.obtainPathResult(intent);
            this.uploading = true;
            // Adds rather than sets, so compressions still running from an earlier pick keep
            // counting: picking 3 images while 1 is pending makes the count 4.
            this.pictureCount += paths.size();
            int index = 0;
            while (index < paths.size()) {
                // source is final so that each compress callback can find its own picked file;
                // indexOf matches with File.equals, which compares paths.
                final File source = new File(paths.get(index));
                this.selectedFiles.add(source);
                // Compress each picked image; GIFs are left uncompressed
                Luban.Builder builder = Luban.with(this);
                builder.load(paths.get(index));
                // Luban leaves images smaller than this many kilobytes uncompressed.
                builder.ignoreBy(100);
                // Compressed output is written to the app's internal files directory.
                builder.setTargetDir(PathUtils.getInternalAppFilesPath());
                builder.filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                    }
                });
                builder.setCompressListener(new OnCompressListener() {
                    @Override
                    public void onSuccess(File file) {
                        // The compressed file takes the place of its picked file, if still shown.
                        int slot = AddForumActivity.this.selectedFiles.indexOf(source);
                        if (slot >= 0) {
                            AddForumActivity.this.selectedFiles.set(slot, file);
                        }
                        // Because of the pre-decrement, only the last callback to finish, whether
                        // success or error, clears uploading; with three pictures the count goes
                        // 3, 2, 1, 0.
                        if (--AddForumActivity.this.pictureCount == 0) {
                            AddForumActivity.this.uploading = false;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The picked file stays in place and is sent uncompressed.
                        if (--AddForumActivity.this.pictureCount == 0) {
                            AddForumActivity.this.uploading = false;
                        }
                    }

                    @Override
                    public void onStart() {
                    }
                });
                // launch() compresses in the background, so the callbacks can arrive after this
                // loop and after setAddData have finished.
                builder.launch();
                pictures.add(new PictureModel(paths.get(index)));
                index++;
            }
            // The view gets one PictureModel per path, in the same order as selectedFiles.
            this.pictureUploadView.setAddData(pictures);
            // Only a single-picture result is announced to the media scanner, with a file Uri in
            // an ACTION_MEDIA_SCANNER_SCAN_FILE broadcast.
            if (paths.size() == 1) {
                Uri fromFile = Uri.fromFile(new File(paths.get(0)));
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(fromFile);
                sendBroadcast(scanIntent);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the submit button is handled, and it is the only view initViews registers with this
        // listener.
        if (view.getId() != R.id.btn_submit) {
            return;
        }
        // The checks run in order: empty text after trimming, then sensitive words, then pending
        // compressions; only text that passes all three is sent.
        String trim = this.contentEditText.getEditableText().toString().trim();
        if (TextUtils.isEmpty(trim)) {
            SnackbarUtils.with(this.submitButton).setMessage("请将信息填写完整").show();
        } else if (ClickUtils.containsSensitive(new String[]{trim})) {
            ToastUtils.showLong("含有敏感内容，请修改后再提交");
        } else {
            // Submission waits until every picked picture has been processed.
            if (this.uploading) {
                SnackbarUtils.with(this.titleBar).setMessage("图片还在进行处理中").show();
                return;
            }
            WaitDialog.show(this.activity, "请稍候...");
            PostRequest request = EasyHttp.post(AppConfig.baseUrl + "/api/bbs/add");
            request.params("content", trim);
            // Every entry of selectedFiles goes under the single field name "file[]"; with no
            // pictures the list is empty. Upload progress is ignored.
            request.addFileParams("file[]", this.selectedFiles, new ProgressResponseCallBack() {
                @Override
                public void onResponseProgress(long current, long total, boolean done) {
                }
            });
            request.execute(new SimpleCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    SnackbarUtils.with(AddForumActivity.this.titleBar).setMessage("正在加载").show();
                }

                @Override
                public void onError(ApiException apiException) {
                    TipDialog.dismiss();
                    SnackbarUtils.with(AddForumActivity.this.titleBar).setMessage("服务器错误!错误代码:" + apiException.getCode()).showError();
                }

                @Override
                public void onSuccess(String response) {
                    TipDialog.dismiss();
                    try {
                        // A response that is not valid JSON for SimpleBean, or that parses to
                        // null, ends up in the catch below and shows the exception message.
                        SimpleBean simpleBean = AddForumActivity.this.gson.fromJson(response, SimpleBean.class);
                        // Status 1 is success and -1 an expired login; any other value shows msg
                        // from the response.
                        if (simpleBean.getStatus() == 1) {
                            ToastUtils.showShort("发布完成");
                            // The "refresh_forum" event is posted before the activity finishes,
                            // for EventBus subscribers elsewhere.
                            EventBus.getDefault().post(new MessageEvent("refresh_forum"));
                            TransitionUtils.finishWithTransition(AddForumActivity.this.activity);
                        } else if (simpleBean.getStatus() == -1) {
                            ToastUtils.showShort("身份信息已过期,请重新登录");
                            Router.build("login").go(AddForumActivity.this.activity);
                        } else {
                            SnackbarUtils.with(AddForumActivity.this.titleBar).setMessage(simpleBean.getMsg()).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        SnackbarUtils.with(AddForumActivity.this.titleBar).setMessage("加载失败:" + ex.getMessage()).showError();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_one_text);
        initViews();
        initTitleBarWithTitle(this.titleBar, "发布论坛");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }
}
