/*
 * Lets the user write a suggestion with up to nine pictures and post both to
 * "/api/yijian/addyijian". Picking a picture first asks for storage and camera permission and then
 * opens a picker with request code 101. Each picked path is compressed with Luban, and the result
 * takes the place of the picked file in selectedFiles. The fields picCount, uploading and
 * pickBatch track the latest batch of compressions, and submit is refused while uploading is true.
 * Server status 1 finishes the screen with RESULT_OK, and status -1 opens the "login" route.
 */
package mg.dangjian.activity;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.Route;
import com.zhouyou.http.EasyHttp;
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
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhihu.matisse.Matisse;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.model.PictureModel;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.ClickUtils;
import mg.dangjian.utils.MatisseLauncher;
import mg.dangjian.utils.PictureUpCallback;
import mg.dangjian.widget.PictureUploadView;
import mg.dangjian.widget.TitleBar;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.CompressionPredicate;

/**
 * Registered with the router under "add_suggestion", so other screens open it by that name.
 */
@Route("add_suggestion")
public class AddSuggestionActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private PictureUploadView picUploadView;
    private TextView hintView;
    private TextView titleView;
    private EditText contentEdit;
    private Button submitButton;
    /**
     * One file per shown picture, in pick order: the picked file until its compressed file takes
     * its place. They are sent as "file[]" on submit and cleared on every new pick result.
     */
    List<File> selectedFiles = new ArrayList<>();
    /**
     * Compressions of the latest pick still running. Compression is treated as finished once this
     * count reaches zero.
     */
    private int picCount = 0;
    /**
     * Stays true from the start of a pick result until picCount reaches zero.
     */
    private boolean uploading = false;
    /**
     * Incremented on every pick result, so callbacks from an earlier batch can be told apart.
     */
    private int pickBatch = 0;

    /**
     * Binds the views, sets the labels, caps the picker at nine pictures and wires the picture
     * callbacks that keep selectedFiles in step with the shown list.
     */
    private void initViews() {
        titleBar=findViewById(R.id.title_bar);
        picUploadView=findViewById(R.id.pick_pic);
        submitButton=findViewById(R.id.btn_submit);
        titleView=findViewById(R.id.tv_title);
        hintView=findViewById(R.id.tv_text);
        contentEdit=findViewById(R.id.et_content);
        submitButton.setOnClickListener(this);

        titleView.setText("意见内容");
        hintView.setText("请阐述您的意见");
        // The picture view accepts at most nine pictures.
        picUploadView.setMaxSize(9);
        picUploadView.setPicUploadCallback(new PictureUpCallback<PictureModel>() {
            @Override
            public void onPicturesChanged(int position, List<PictureModel> list) {
                // Removes by index; selectedFiles is in the same order as the picture list.
                selectedFiles.remove(position);
            }

            // Runs when the user asks to add pictures. The permission request is asynchronous, so
            // the picker opens only from onGranted.
            @Override
            public void onPicturesLoaded(final int position, List<PictureModel> list) {
                // Storage and camera are requested together in a single request.
                PermissionUtils utils =
                        PermissionUtils.permission(PermissionConstants.STORAGE, PermissionConstants.CAMERA);
                utils.callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        // Request code 101 must match the check in onActivityResult, or the picked
                        // paths are never read. The clicked position is passed on to the picker
                        // launcher.
                        MatisseLauncher.openPicker(activity,101,position);
                    }

                    @Override
                    public void onDenied() {
                        // On refusal no picker opens and selectedFiles is left as it was.
                        SnackbarUtils snackbarUtils=SnackbarUtils.with(titleBar);
                        snackbarUtils.setMessage("功能所需权限被禁用");
                        snackbarUtils.showError();
                    }
                });
                utils.request();
            }

            @Override
            public void onPictureAdded(int i, PictureModel pictureModel, List<PictureModel> list) {

            }
        });
    }

    /**
     * Turns a picker result into a new batch: it records the picked files, starts one compression
     * per file and shows the pictures.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理添加照片的回调
        if (resultCode == RESULT_OK && requestCode == 101) {
            // Each result starts a fresh list, so files from an earlier pick are not sent.
            selectedFiles.clear();

            List<PictureModel> addDataList=new ArrayList<>();
            List<String> selectedPics = Matisse.obtainPathResult(data);
            // The flag is raised before any compression starts, so a submit tapped now is refused.
            // Example: three picks give picCount 3, and the third callback takes it from 1 to 0
            // and clears the flag.
            uploading=true;
            picCount=selectedPics.size();
            // Each compression callback keeps its own batch number. If the user picks again before
            // the first batch finishes, pickBatch moves on and the older callbacks return without
            // touching picCount or selectedFiles.
            final int batch = ++pickBatch;
            for (int index = 0; index < selectedPics.size(); index++) {
                final String source = selectedPics.get(index);
                // The picked file goes into the list before compression starts, so there is
                // already a file to send if compression fails.
                selectedFiles.add(new File(source));
                Luban.Builder builder = Luban.with(this);
                builder.load(selectedPics.get(index));
                // Luban leaves files below this size, counted in kilobytes, uncompressed.
                builder.ignoreBy(100);
                builder.setTargetDir(PathUtils.getInternalAppFilesPath());
                builder.filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Empty paths and GIFs are not compressed. The check ignores case, so
                        // "A.GIF" becomes "a.gif" and is skipped.
                        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                    }
                });
                builder.setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        if (batch != pickBatch) {
                            return;
                        }
                        // The compressed file takes the place of its picked file, if still shown.
                        int slot = selectedFiles.indexOf(new File(source));
                        if (slot >= 0) {
                            selectedFiles.set(slot, file);
                        }
                        // Only the arrival of the last expected file clears the flag. onError
                        // hands in the picked file instead, so a failed file does not leave it set.
                        if(--picCount==0){
                            uploading=false;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The picked file is sent uncompressed.
                        onSuccess(new File(source));
                    }
                });
                // Compression runs in the background, so its callbacks arrive after this loop has
                // finished.
                builder.launch();
                // The view shows the picked path, not the compressed file.
                addDataList.add(new PictureModel(selectedPics.get(index)));
            }

            picUploadView.setAddData(addDataList);

            //notify the system to refresh picture list
            if (selectedPics.size() == 1) {
                String photoPath = selectedPics.get(0);
                Uri contentUri = Uri.fromFile(new File(photoPath));
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                sendBroadcast(mediaScanIntent);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_one_text);
        initViews();
        initTitleBarWithTitle(titleBar,"发表意见");
        setStatusBarColor(R.color.colorPrimaryDark,false);
    }

    /**
     * Submit checks run in order: empty text, then sensitive words, then a running compression.
     * Only if all three pass is the request sent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                String contentText=contentEdit.getEditableText().toString().trim();
                if(TextUtils.isEmpty(contentText)){
                    SnackbarUtils snackbarUtils=SnackbarUtils.with(submitButton);
                    snackbarUtils.setMessage("请将信息填写完整");
                    snackbarUtils.show();
                }else{
                    // The content is passed as a one-element array.
                    if(ClickUtils.containsSensitive(new String[]{contentText})){
                        ToastUtils.showLong("含有敏感内容，请修改后再提交");
                    }else{
                        // Blocks while the batch is not complete.
                        if(uploading){
                            SnackbarUtils snackbarUtils=SnackbarUtils.with(titleBar);
                            snackbarUtils.setMessage("图片还在进行处理中");
                            snackbarUtils.show();
                        }else{
                            // The wait dialog is closed by the TipDialog.dismiss calls in both
                            // callbacks below.
                            WaitDialog.show(activity,"请稍候...");
                            PostRequest request = EasyHttp.post(AppConfig.baseUrl+"/api/yijian/addyijian");
                            request.params("content",contentText);
                            // Every entry of selectedFiles goes out under the "file[]" field,
                            // whether compressed or still the picked file. The progress callback
                            // is empty, so no progress is shown.
                            request.addFileParams("file[]", selectedFiles, new ProgressResponseCallBack() {
                                @Override
                                public void onResponseProgress(long currentSize, long totalSize, boolean done) {
                                }
                            });
                            request.execute(new SimpleCallBack<String>() {
                                @Override
                                public void onStart() {
                                    // Also shows a loading snackbar as the request starts.
                                    super.onStart();
                                    SnackbarUtils snackbarUtils=SnackbarUtils.with(titleBar);
                                    snackbarUtils.setMessage("正在加载");
                                    snackbarUtils.show();
                                }

                                @Override
                                public void onError(ApiException e) {
                                    // A transport or HTTP failure shows the error code, and the
                                    // screen stays open so the user can submit again.
                                    TipDialog.dismiss();
                                    SnackbarUtils snackbarUtils=SnackbarUtils.with(titleBar);
                                    snackbarUtils.setMessage("服务器错误!错误代码:"+e.getCode());
                                    snackbarUtils.showError();
                                }

                                @Override
                                public void onSuccess(String s) {
                                    TipDialog.dismiss();
                                    try {
                                        // A body that does not parse, or a null bean, throws here
                                        // and ends in the catch below, which shows the exception
                                        // message.
                                        SimpleBean simpleBean = gson.fromJson(s, SimpleBean.class);
                                        if (simpleBean.getStatus() == 1) {
                                            ToastUtils.showShort("发布完成");
                                            // RESULT_OK lets the calling screen know the
                                            // suggestion was saved.
                                            setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            if (simpleBean.getStatus() == -1) {
                                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                                // The login route opens on top, and this screen
                                                // stays in place.
                                                Router.build("login").go(activity);
                                            } else {
                                                SnackbarUtils snackbarUtils=SnackbarUtils.with(titleBar);
                                                snackbarUtils.setMessage(simpleBean.getMsg());
                                                snackbarUtils.show();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        SnackbarUtils snackbarUtils=SnackbarUtils.with(titleBar);
                                        snackbarUtils.setMessage("加载失败:" + e.getMessage());
                                        snackbarUtils.showError();
                                    }
                                }
                            });
                        }
                    }


                }
                break;
            default:
                break;
        }
    }
}
