/*
 * Lets the user write a log entry with a title, body text and up to nine pictures, and posts them
 * as one multipart request. Picked pictures are compressed in the background by Luban, and
 * pictureCount with uploading blocks submission until every compression callback has reported. The
 * title label is tapped to open an edit popup, and its text is replaced by each EditEvent received
 * on the main thread. On submit, the fields are checked first and the pending-compression flag
 * second; then the id, title, content and files are sent. The reply status chooses between
 * finishing with RESULT_OK, routing to login, or showing the server message.
 */
package mg.dangjian.activity;

import android.content.Intent;
import com.chenenyu.router.annotation.Route;
import com.chenenyu.router.Router;
import com.zhouyou.http.EasyHttp;
import com.blankj.utilcode.constant.PermissionConstants;
import com.zhouyou.http.request.PostRequest;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.lxj.xpopup.XPopup;
import com.zhihu.matisse.Matisse;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.body.ProgressResponseCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.base.BaseBusActivity;
import mg.dangjian.model.EditEvent;
import mg.dangjian.model.PictureModel;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.MatisseLauncher;
import mg.dangjian.utils.PictureUpCallback;
import mg.dangjian.widget.CustomEditTextBottomPopup;
import mg.dangjian.widget.PictureUploadView;
import mg.dangjian.widget.TitleBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 添加日志
 */
@Route("add_pov_log")
public class AddPovLogActivity extends BaseBusActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private TextView titleView;
    private EditText contentEdit;
    private PictureUploadView picUploadView;
    private Button submitButton;

    /**
     * Read from the intent extra "id" in initViews, with -1 when the extra is absent, and sent as
     * the "id" parameter on submit.
     */
    int logId;
    /**
     * Holds one file per preview picture, in the preview's order. A pick adds the original files
     * and each compression callback swaps in the compressed one.
     */
    List<File> selectedFiles = new ArrayList<>();
    /**
     * Number of picked paths whose compression has not finished yet. Uploading stays true until
     * this count reaches zero.
     */
    private int pictureCount = 0;
    /**
     * Checked in onClick after the field checks; while true, a submit only shows a notice and
     * sends nothing.
     */
    private boolean uploading = false;

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleView = findViewById(R.id.tv_title);
        contentEdit = findViewById(R.id.et_content);
        picUploadView = findViewById(R.id.pick_pic);
        submitButton = findViewById(R.id.btn_submit);

        submitButton.setOnClickListener(this);
        titleView.setOnClickListener(this);

        logId = getIntent().getIntExtra("id", -1);

        // Limits the preview to nine pictures.
        picUploadView.setMaxSize(9);
        picUploadView.setPicUploadCallback(new PictureUpCallback<PictureModel>() {
            @Override
            public void onPictureAdded(int position, PictureModel data, List<PictureModel> allDatas) {

            }

            @Override
            public void onPicturesLoaded(final int position, List<PictureModel> allDatas) {
                // Storage and camera permission must both be granted before the picker opens;
                // request code 101 ties the picker result to the handling in onActivityResult, and
                // the tapped position is passed along to the picker.
                PermissionUtils.permission(PermissionConstants.STORAGE, PermissionConstants.CAMERA).callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        MatisseLauncher.openPicker(activity, 101, position);
                    }

                    @Override
                    public void onDenied() {
                        // A denial shows only an error snackbar and opens no picker.
                        SnackbarUtils.with(titleBar).setMessage("功能所需权限被禁用").showError();
                    }
                }).request();

            }

            @Override
            public void onPicturesChanged(int position, List<PictureModel> allDatas) {
                // Removes the file at the same index as the removed preview item, so that
                // selectedFiles stays aligned with the preview order.
                selectedFiles.remove(position);
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks and results for any other request code.
        if (resultCode == RESULT_OK && requestCode == 101) {
            // Starts the upload list over from this pick's paths, while the preview below gets the
            // new items appended.
            selectedFiles.clear();
            List<PictureModel> newData = new ArrayList<>();
            List<String> pathList = Matisse.obtainPathResult(data);
            // Adds to the count instead of resetting it, so compressions still pending from an
            // earlier pick keep counting: with 2 pending and 3 newly picked, the count becomes 5,
            // and uploading stays true until all five callbacks arrive.
            pictureCount += pathList.size();
            uploading = pictureCount > 0;
            for (int index = 0; index < pathList.size(); index++) {
                final File original = new File(pathList.get(index));
                selectedFiles.add(original);
                // Each path gets its own asynchronous compression job. ignoreBy(100) sets the size
                // threshold in KB below which Luban leaves a file as it is, and output goes to the
                // app's internal files directory.
                Luban.with(this)
                        .load(pathList.get(index))
                        .ignoreBy(100)
                        .setTargetDir(PathUtils.getInternalAppFilesPath())
                        .filter(new CompressionPredicate() {
                            @Override
                            public boolean apply(String path) {
                                // Keeps empty paths and GIFs (matched case-insensitively by
                                // extension) out of compression.
                                return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                            }
                        })
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(File file) {
                                // Runs once per compressed file. The flag clears only when the
                                // last pending one arrives.
                                int slot = selectedFiles.indexOf(original);
                                // A miss happens when the original is no longer in the list, for
                                // example after a later pick cleared it, and the compressed file
                                // is then dropped.
                                if (slot >= 0) {
                                    selectedFiles.set(slot, file);
                                }
                                // Decrements before comparing: with 3 pending, the callbacks leave
                                // 2, 1 and 0, and only the last one sets uploading to false.
                                uploading = --pictureCount > 0;
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The original file stays in the list and is sent uncompressed.
                                uploading = --pictureCount > 0;
                            }
                        }).launch();
                // The preview shows the original path, not the compressed file.
                PictureModel pictureModel = new PictureModel(pathList.get(index));
                newData.add(pictureModel);
            }
            picUploadView.setAddData(newData);

            //只有一张
            if (pathList.size() == 1) {
                String path = pathList.get(0);
                Uri uri = Uri.fromFile(new File(path));
                //通知系统刷新
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // The title is read from the label, not from an input field; a label still reading
                // 填写 counts as no title.
                final String title = titleView.getText().toString().trim();
                final String content = contentEdit.getEditableText().toString().trim();
                if (title.equals("填写") || TextUtils.isEmpty(content)) {
                    SnackbarUtils.with(submitButton).setMessage("请将信息填写完整").show();
                } else if (uploading) {
                    SnackbarUtils.with(titleBar).setMessage("图片还在进行处理中").show();
                } else {
                    // Shown before the request is built, and closed by the TipDialog.dismiss calls
                    // in both outcome callbacks.
                    WaitDialog.show(activity, "请稍候...");
                    //发布提交
                    PostRequest request = EasyHttp.post(AppConfig.baseUrl + "/api/jingzhunfupin/addrizhi");
                    request.params("id", logId + "");
                    request.params("title", title);
                    request.params("content", content);
                    // Every file in selectedFiles, compressed or original, is attached under the
                    // array-style key "file[]"; the progress callback does nothing.
                    request.addFileParams("file[]", selectedFiles, new ProgressResponseCallBack() {
                        @Override
                        public void onResponseProgress(long total, long current, boolean isUpload) {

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
                            SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                        }

                        @Override
                        public void onSuccess(String s) {
                            TipDialog.dismiss();
                            try {
                                // Status 1 finishes with RESULT_OK, -1 sends the user to the login
                                // route, and any other status shows the server's msg. A parse
                                // failure, including a null bean from an empty body, ends in the
                                // catch block.
                                SimpleBean bean = gson.fromJson(s, SimpleBean.class);
                                if (bean.getStatus() == 1) {
                                    ToastUtils.showShort("发布完成");
                                    setResult(RESULT_OK);
                                    finish();
                                } else if (bean.getStatus() == -1) {
                                    ToastUtils.showShort("身份信息已过期,请重新登录");
                                    Router.build("login").go(activity);
                                } else {
                                    SnackbarUtils.with(titleBar).setMessage(bean.getMsg()).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                SnackbarUtils.with(titleBar).setMessage("加载失败:" + e.getMessage()).showError();
                            }
                        }
                    });
                }
                break;
            case R.id.tv_title:
                // The popup opens with the soft keyboard already raised.
                XPopup.Builder builder = new XPopup.Builder(activity);
                builder.autoOpenSoftInput(Boolean.TRUE);
                CustomEditTextBottomPopup popup = new CustomEditTextBottomPopup(activity);
                builder.asCustom(popup);
                popup.show();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pov_log);
        // Must run before initTitleBarWithTitle, because titleBar is assigned inside initViews.
        initViews();
        initTitleBarWithTitle(titleBar, "添加日志");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditEvent event) {
        // This is the only place in this class where the title label changes, and onClick later
        // reads it back as the submitted title.
        titleView.setText(event.getMessage());
    }

}
