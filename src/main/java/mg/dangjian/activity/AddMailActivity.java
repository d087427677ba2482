/*
 * Composes a letter with a title, body text and up to nine pictures, then posts it as a multipart
 * request. Each picked picture is compressed with Luban in the background. The shared state is
 * `selectedFiles`, `totalPictures` and `uploading`: the picker result fills the list and raises
 * the count, each compression callback lowers it, and submit is refused while `uploading` is set.
 * The title comes from a bottom popup and returns through the event bus to `onMessageEvent`. After
 * the form passes its checks, the server's status decides between finishing, redirecting to login
 * or showing its message.
 */
package mg.dangjian.activity;

import com.zhouyou.http.callback.SimpleCallBack;
import com.blankj.utilcode.constant.PermissionConstants;
import com.zhouyou.http.body.ProgressResponseCallBack;
import com.zhouyou.http.request.PostRequest;
import android.content.Intent;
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
import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.Route;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.zhihu.matisse.Matisse;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.base.BaseBusActivity;
import mg.dangjian.model.EditEvent;
import mg.dangjian.model.PictureModel;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.ClickUtils;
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
 * Reachable through the router under the path add_mail. Picker results come back to
 * onActivityResult with request code 101, which is set in initViews.
 */
@Route("add_mail")
public class AddMailActivity extends BaseBusActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private TextView titleText;
    private EditText contentEdit;
    private PictureUploadView pictureUploadView;
    private Button submitButton;
    /**
     * Holds one file per shown picture, in display order: the picked file until its compressed
     * copy takes its place.
     */
    List<File> selectedFiles = new ArrayList<>();
    /**
     * Starts at zero. A pick of three images raises it to 3, and each of the three compression
     * callbacks lowers it by one, so only the last callback clears uploading.
     */
    private int totalPictures = 0;
    /**
     * Set when a new pick arrives and cleared once every picked image has compressed or failed.
     */
    private boolean uploading = false;

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleText = findViewById(R.id.tv_title);
        titleText.setOnClickListener(this);
        contentEdit = findViewById(R.id.et_content);
        pictureUploadView = findViewById(R.id.pick_pic);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        pictureUploadView.setMaxSize(9);
        pictureUploadView.setPicUploadCallback(new PictureUpCallback<PictureModel>() {
            @Override
            public void onPictureAdded(int position, PictureModel data, List<PictureModel> currentData) {

            }

            @Override
            public void onPicturesChanged(int position, List currentData) {
                // Keeps selectedFiles aligned with the grid: removing the file at the position the
                // view reports keeps index i of both lists on the same picture.
                selectedFiles.remove(position);
            }

            @Override
            public void onPicturesLoaded(int position, List currentData) {
                // Storage and camera permissions are requested together before the picker opens.
                // When the request is denied, the user only sees an error snackbar and nothing is
                // picked.
                PermissionUtils.permission(PermissionConstants.STORAGE,
                        PermissionConstants.CAMERA)
                        .callback(new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onGranted() {
                                // Request code 101 must match the check in onActivityResult, or
                                // the picked images are never compressed or shown.
                                MatisseLauncher.openPicker(activity, 101, position);
                            }

                            @Override
                            public void onDenied() {
                                SnackbarUtils.with(titleBar).setMessage("功能所需权限被禁用").showError();
                            }

                        }).request();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with code 101 is handled. A cancelled pick leaves the lists,
        // the counter and the flag untouched.
        if (resultCode == RESULT_OK && requestCode == 101) {
            // The list is rebuilt from this pick alone, with the new files added in pick order so
            // each index matches the models built in the same loop.
            selectedFiles.clear();
            List<PictureModel> pictureModels = new ArrayList<>();
            List<String> selectedImgs = Matisse.obtainPathResult(data);
            // Set before any compression starts, so a submit tap that lands between picking and
            // the first callback is refused.
            uploading = true;
            // The compressions still running; submission waits until none is left.
            totalPictures += selectedImgs.size();
            for (int m = 0; m < selectedImgs.size(); m++) {
                // Captured per iteration, so each listener finds its own entry later by path, even
                // when compressions finish out of order.
                final File source = new File(selectedImgs.get(m));
                selectedFiles.add(source);
                // 使用鲁班压缩
                Luban.Builder fileBuilder = Luban.with(this);
                fileBuilder.load(selectedImgs.get(m));
                // Luban leaves images smaller than 100 KB uncompressed.
                fileBuilder.ignoreBy(100);
                fileBuilder.setTargetDir(PathUtils.getInternalAppFilesPath());
                // GIFs and empty paths are excluded from compression by this predicate.
                fileBuilder.filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                    }
                });
                fileBuilder.setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // 压缩开始前调用，可以在方法内启动 loading UI
                    }
                    @Override
                    public void onSuccess(File file) {
                        // The compressed file takes the place of its picked file, if still shown.
                        int slot = selectedFiles.indexOf(source);
                        if (slot >= 0) {
                            selectedFiles.set(slot, file);
                        }
                        // Pre-decrement: with 2 pending, the first callback leaves 1, and the
                        // second reaches 0 and clears uploading.
                        if (--totalPictures == 0) {
                            uploading = false;
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        // The picked file stays in place and is sent uncompressed.
                        if (--totalPictures == 0) {
                            uploading = false;
                        }
                    }
                });
                // Luban compresses asynchronously, so the loop continues and builds the preview
                // models from the original paths right away.
                fileBuilder.launch();
                PictureModel model = new PictureModel(selectedImgs.get(m));
                pictureModels.add(model);
            }

            // The grid shows the originally picked paths, while selectedFiles may later hold
            // compressed copies in the same slots.
            pictureUploadView.setAddData(pictureModels);

            // 只选择了一张图片时，通知媒体库扫描该文件
            if (selectedImgs.size() == 1) {
                String path = selectedImgs.get(0);
                Uri uri = Uri.fromFile(new File(path));
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
                XPopup.Builder builder = new XPopup.Builder(activity);
                builder.autoOpenSoftInput(true);
                // The popup edits the title text; onMessageEvent sets the title from any EditEvent
                // posted on the bus.
                BasePopupView bottomPopup = new CustomEditTextBottomPopup(activity);
                builder.asCustom(bottomPopup);
                bottomPopup.show();
                break;
            case R.id.btn_submit:
                String theme = titleText.getText().toString().trim();
                String content = contentEdit.getEditableText().toString().trim();
                // A title still reading the placeholder 填写 counts as unfilled. For example, a set
                // title with blank content is still refused.
                if(theme.equals("填写") || TextUtils.isEmpty(content)){
                    SnackbarUtils.with(submitButton).setMessage("请将信息填写完整").show();
                    return;
                }
                // 机器审核敏感词
                if (ClickUtils.containsSensitive(new String[]{theme,content})) {
                    ToastUtils.showLong("含有敏感内容，请修改后再提交");
                    return;
                }
                // Checked after the text checks, so a tap during compression sends nothing, and
                // the user must tap again once every image has reported back.
                if (uploading){
                    SnackbarUtils.with(titleBar).setMessage("图片还在进行处理中").show();
                    return;
                }
                WaitDialog.show(activity, "请稍候...");
                // The POST carries the title, the content and every entry of selectedFiles under
                // file[]. An image whose compression failed is sent as the original file.
                PostRequest request = EasyHttp.post(AppConfig.baseUrl + "/api/xinxiang/addxinxiang");
                request.params("title",theme);
                request.params("content",content);
                // The progress callback does nothing, so upload progress is not shown.
                request.addFileParams("file[]", selectedFiles, new ProgressResponseCallBack() {
                    @Override
                    public void onResponseProgress(long written, long total, boolean done) {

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
                            // A body that Gson cannot parse throws and is reported by the catch
                            // below instead of crashing the activity.
                            SimpleBean simpleBean = gson.fromJson(s, SimpleBean.class);
                            // Status 1 means the letter was published. Status -1 means the login
                            // expired and opens the login route. Any other value shows the
                            // server's message. In the last two cases the activity stays open, so
                            // the typed text and pictures remain.
                            if (simpleBean.getStatus() == 1) {
                                ToastUtils.showShort("发布完成");
                                // RESULT_OK tells the launching screen that a letter was added
                                // before this one closes.
                                setResult(RESULT_OK);
                                AddMailActivity.this.finish();
                            } else if (simpleBean.getStatus() == -1) {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                // 如果是token过期就需要重新登陆
                                Router.build("login").go(activity);
                            } else {
                                SnackbarUtils.with(titleBar).setMessage(simpleBean.getMsg()).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackbarUtils.with(titleBar).setMessage("加载失败:" + e.getMessage()).showError();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mail);
        // initViews must run first, because it assigns titleBar before initTitleBarWithTitle uses it.
        initViews();
        initTitleBarWithTitle(titleBar, "写信");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    /**
     * Runs on the main thread, so the title view can be updated even when the event is posted from
     * another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditEvent event) {
        titleText.setText(event.getMessage());
    }
}
