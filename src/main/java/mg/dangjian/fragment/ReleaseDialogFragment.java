/*
 * Shows a dialog where the user writes a text and attaches pictures, then posts both to the server
 * in one multipart request. Pictures picked in the gallery picker arrive in onActivityResult,
 * which shows them in the upload view, puts one file per picture into selectedFiles and starts a
 * Luban compression for each. Each compression swaps its output into that picture's slot when
 * done. The counter and flag fields are shared between those compression callbacks and the send
 * button, which refuses to post while any compression is still pending. Removing a picture in the
 * view removes the file at the same position, so the list relies on sharing positions with the
 * view.
 */
package mg.dangjian.fragment;

import android.app.Activity;
import com.blankj.utilcode.constant.PermissionConstants;
import com.zhouyou.http.request.PostRequest;
import com.zhouyou.http.body.ProgressResponseCallBack;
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
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.google.gson.Gson;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhihu.matisse.Matisse;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.base.BaseButtonDialogFragment;
import mg.dangjian.model.MessageEvent;
import mg.dangjian.model.PictureModel;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.MatisseLauncher;
import mg.dangjian.utils.PictureUpCallback;
import mg.dangjian.widget.PictureUploadView;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import com.blankj.utilcode.util.PathUtils;

/**
 * Uses rootView and context, which it inherits from the base dialog fragment.
 */
public class ReleaseDialogFragment extends BaseButtonDialogFragment {
    /**
     * Assigned in onCreateView; onActivityResult adds previews to it, so results are only handled
     * once the view exists.
     */
    private PictureUploadView pictureUploadView;
    /**
     * Files sent as file[] in list order; each entry starts as the picked file and may later be
     * replaced by its compressed output.
     */
    List<File> selectedFiles = new ArrayList<>();
    /**
     * Number of compressions started and not yet reported through onSuccess or onError; raised by
     * each pick's size and lowered once per callback.
     */
    private int expectedPictureCount = 0;
    /**
     * Mirrors whether expectedPictureCount is above zero; read by the send button.
     */
    private boolean compressing = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick changes nothing, so earlier pictures and counters stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //从相册选择返回
                case 101:
                    //清空集合
                    selectedFiles.clear();
                    // Preview models built in pick order, so they line up with the files appended
                    // to selectedFiles.
                    List<PictureModel> pictureModels = new ArrayList<>();
                    //选址成功后，获取图片地址
                    List<String> mSelectPath = Matisse.obtainPathResult(data);
                    // compressing stays true until every selected path has reported back, so
                    // the send button's check at 146 waits on the whole batch rather than on the
                    // first file. An empty pick with nothing still running leaves it false.
                    // The count is raised here, before any compression callback can run, and
                    // counts the compressions still running, those of an earlier pick included.
                    expectedPictureCount += mSelectPath.size();
                    compressing = expectedPictureCount > 0;
                    for (int i = 0; i < mSelectPath.size(); i++) {
                        // Each shown picture has one slot, holding the picked file until its
                        // compressed file replaces it.
                        final File picked = new File(mSelectPath.get(i));
                        selectedFiles.add(picked);
                        // 开启压缩
                        Luban.Builder builder = Luban.with(context);
                        builder.load(mSelectPath.get(i));
                        // Files below 100 KB are not compressed; Luban takes this threshold in
                        // kilobytes.
                        builder.ignoreBy(100);
                        // Compressed copies are written under the app's internal files directory.
                        builder.setTargetDir(PathUtils.getInternalAppFilesPath());
                        //设置开启压缩条件
                        builder.filter(new CompressionPredicate() {
                            @Override
                            public boolean apply(String filePath) {
                                if (TextUtils.isEmpty(filePath)) {
                                    return false;
                                }
                                if (filePath.toLowerCase().endsWith(".gif")) {
                                    return false;
                                }
                                return true;
                            }
                        });
                        builder.setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(File file) {
                                // The slot may have been removed meanwhile, or cleared by a later
                                // pick, in which case the file is not kept.
                                int slot = selectedFiles.indexOf(picked);
                                if (slot >= 0) {
                                    selectedFiles.set(slot, file);
                                }
                                // Example: picking three pictures raises the count from 0 to 3;
                                // after two successes and one error it is back at 0, and sending
                                // is allowed again.
                                expectedPictureCount--;
                                compressing = expectedPictureCount > 0;
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The slot keeps the picked file, which is then sent uncompressed.
                                e.printStackTrace();
                                // Errors count down just like successes; otherwise a failed file
                                // would keep sending blocked for good.
                                expectedPictureCount--;
                                compressing = expectedPictureCount > 0;
                            }
                        });
                        // launch returns at once and the listener fires later, which is why the
                        // counter was raised before the loop started.
                        builder.launch();
                        PictureModel model = new PictureModel(mSelectPath.get(i));
                        pictureModels.add(model);
                    }
                    pictureUploadView.setAddData(pictureModels);
                    //最后看看 数组大小
                    if (mSelectPath.size() == 1) {
                        //通知媒体库扫描该文件
                        String path = mSelectPath.get(0);
                        // Only a pick of exactly one picture is announced to the media scanner;
                        // larger picks skip this.
                        Uri scanUri = Uri.fromFile(new File(path));
                        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanUri);
                        ((Activity) context).sendBroadcast(scan);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup
            container, @Nullable Bundle savedInstanceState) {
        //去掉标题栏
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The click handlers below read rootView, so it has to be assigned before they can run.
        rootView = inflater.inflate(R.layout.fragment_release_dialog, container);
        // Shows the picture area and hides the other section of the layout.
        rootView.findViewById(R.id.pick_pic).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.cl_public).setVisibility(View.GONE);
        rootView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so input made only of whitespace counts as empty and
                // is rejected.
                String content = ((EditText) rootView.findViewById(R.id.et_content)).getEditableText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort("请填写完整");
                    return;
                }
                // Sending is blocked while a batch is still compressing; with no pictures the
                // text is sent on its own.
                if (compressing){
                    ToastUtils.showShort("图片还在进行处理中");
                    return;
                }
                // From here the dialog stays open until the response arrives; only a status of 1
                // closes it.
                WaitDialog.show((AppCompatActivity) context, "请稍候...");
                PostRequest postRequest = EasyHttp.post(AppConfig.baseUrl + "/api/jingzhunfupin/addbangfuxinde");
                // The text goes as a form field, and each entry of selectedFiles as a repeated
                // file[] part in list order.
                postRequest.params("content", content);
                postRequest
                        .addFileParams("file[]", selectedFiles, new ProgressResponseCallBack() {
                            @Override
                            public void onResponseProgress(long bytesWritten, long contentLength, boolean done) {

                            }
                        });
                postRequest.execute(new SimpleCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        ToastUtils.showShort("正在加载");
                    }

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
                            // A body that is not JSON makes fromJson throw, and an empty body
                            // gives a null bean that fails at getStatus; the catch turns both into
                            // a generic error toast.
                            SimpleBean bean = new Gson().fromJson(response, SimpleBean.class);
                            // Status 1 means the post was saved: an EventBus message carrying
                            // refresh_pae tells other screens to reload before the dialog closes.
                            if (bean.getStatus() == 1) {
                                ToastUtils.showShort("发送完成");
                                EventBus.getDefault().post(new MessageEvent("refresh_pae"));
                                dismiss();
                            } else if (bean.getStatus() == -1) {
                                //登录过期，跳转登录
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                // Opens the login route while this dialog stays open, so the text
                                // is kept.
                                Router.build("login").go(context);
                            } else {
                                // Any other status shows the server's own message and leaves the
                                // dialog open for another try.
                                ToastUtils.showShort(bean.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showShort("服务器竟然出错了!");
                        }
                    }
                });
            }
        });
        pictureUploadView = rootView.findViewById(R.id.pick_pic);
        // Caps the view at nine pictures.
        pictureUploadView.setMaxSize(9);
        pictureUploadView.setPicUploadCallback(new PictureUpCallback<PictureModel>() {
            @Override
            public void onPictureAdded(int position, PictureModel picture, List<PictureModel> pictureData) {
            }

            @Override
            public void onPicturesLoaded(final int position, List<PictureModel> pictureData) {
                // Storage and camera permissions are both requested before the picker opens; the
                // picker is started with request code 101, which onActivityResult matches, and the
                // tapped position.
                PermissionUtils.permission(PermissionConstants.STORAGE,
                        PermissionConstants.CAMERA).callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        MatisseLauncher.openPicker((Activity) context, 101, position);
                    }

                    @Override
                    public void onDenied() {
                        ToastUtils.showShort("功能所需权限被禁用");
                    }
                }).request();

            }

            @Override
            public void onPicturesChanged(int position, List<PictureModel> pictureData) {
                // Keeps the file list in step with the view by dropping the file at the removed
                // picture's position; a compression still running for that file then finds no
                // slot, and its output is not kept.
                selectedFiles.remove(position);
            }
        });
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without sending.
                dismiss();
            }
        });
        return rootView;
    }
}
