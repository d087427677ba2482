/*
 * Shows a dialog where the user writes a text note for the record passed in the "kid" argument,
 * attaches up to nine pictures and posts both to the server. Picking goes from PictureUploadView
 * through a permission request to the Matisse picker, and the result comes back in
 * onActivityResult, which hands each picture to Luban for compression in the background.
 * selectedFiles, totalPictures, compressing and pickGeneration are shared between those
 * compression callbacks and the submit handler, which will not post while compression is running.
 * A successful post sends a refresh event on EventBus and closes the dialog.
 */
package mg.dangjian.fragment;

import android.app.Activity;
import com.chenenyu.router.Router;
import com.zhouyou.http.EasyHttp;
import com.blankj.utilcode.constant.PermissionConstants;
import com.zhouyou.http.body.ProgressResponseCallBack;
import com.zhouyou.http.request.PostRequest;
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
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhihu.matisse.Matisse;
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

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import com.blankj.utilcode.util.PathUtils;
import top.zibin.luban.CompressionPredicate;

public class WhistleStep2DialogFragment extends BaseButtonDialogFragment {
    /**
     * Holds one file per shown picture, in pick order, and is sent under "file[]"; the picked file
     * stands in until its compressed file replaces it. When the view reports picture i changed,
     * index i here is removed, so the two lists line up.
     */
    List<File> selectedFiles = new ArrayList<>();
    /**
     * Read from the "kid" argument in onCreateView and posted as the "id" parameter; it stays null
     * when the fragment has no arguments.
     */
    String recordId;

    /**
     * Assigned in onCreateView, which has to run before onActivityResult hands it new pictures.
     */
    private PictureUploadView pictureUploadView;

    /**
     * Number of pictures in the latest pick still compressing. Compression counts as done once it
     * reaches 0.
     */
    private int totalPictures=0;
    /**
     * True from the start of a pick until the last compression callback arrives. While it is set,
     * the submit button refuses to post.
     */
    private boolean compressing=false;
    /**
     * Counts picks so that callbacks belonging to an earlier pick can be told apart.
     */
    private int pickGeneration = 0;

    /**
     * Handles the picker result: it rebuilds selectedFiles from the new paths, starts one
     * compression per picture and then passes the same paths to the picture view for display.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 101 is the request code that onPicturesLoaded gives MatisseLauncher.openPicker, so
            // results with any other code are ignored.
            if (requestCode == 101) {
                // A new pick replaces the previous file list rather than adding to it.
                selectedFiles.clear();
                List<PictureModel> pictures=new ArrayList<>();
                List<String> mSelected=Matisse.obtainPathResult(data);
                // The flag and the expected count are set before any compression starts, so the
                // callbacks count down from a fixed total.
                compressing=!mSelected.isEmpty();
                totalPictures=mSelected.size();
                // Each callback captures the generation of its own pick. For example, if three
                // pictures are picked and then two more before the first batch finishes,
                // generation moves from 1 to 2, the first batch's callbacks return early, and
                // totalPictures counts down only from 2.
                final int generation = ++pickGeneration;
                for (int i = 0; i < mSelected.size(); i++) {
                    final File original = new File(mSelected.get(i));
                    selectedFiles.add(original);
                    // Each picture gets its own Luban builder, so each one compresses and reports
                    // separately.
                    Luban.Builder luBanBuilder=Luban.with(context);
                    luBanBuilder.load(mSelected.get(i));
                    // Size threshold, in kilobytes, below which Luban leaves a file uncompressed.
                    luBanBuilder.ignoreBy(100);
                    // Compressed copies are written to the app's internal files directory.
                    luBanBuilder.setTargetDir(PathUtils.getInternalAppFilesPath());
                    // gif files are not compressed
                    luBanBuilder.filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String s) {
                            return !TextUtils.isEmpty(s) && !s.toLowerCase().endsWith(".gif");
                        }
                    });
                    luBanBuilder.setCompressListener(new OnCompressListener() {
                        @Override
                        public void onError(Throwable e) {
                            if (generation != pickGeneration) {
                                return;
                            }
                            // The slot keeps the uncompressed original so the picture is kept.
                            totalPictures--;
                            if (totalPictures==0){
                                compressing=false;
                            }
                        }

                        // Each finished file replaces its picture's slot, and compressing clears
                        // on the last one. With three pictures picked, it clears on the third.
                        @Override
                        public void onSuccess(File file) {
                            if (generation != pickGeneration) {
                                return;
                            }
                            // The slot is found by the original File rather than by the loop
                            // index, because onPicturesChanged may have removed entries in the
                            // meantime. If the picture was removed, indexOf returns -1 and the
                            // result is dropped, but the countdown still runs.
                            int slot = selectedFiles.indexOf(original);
                            if (slot >= 0) {
                                selectedFiles.set(slot, file);
                            }
                            totalPictures--;
                            if (totalPictures==0){
                                compressing=false;
                            }
                        }

                        @Override
                        public void onStart() {

                        }
                    });
                    luBanBuilder.launch();
                    // The preview model is built from the picked path, so the view shows the
                    // original file and not the compressed one.
                    pictures.add(new PictureModel(mSelected.get(i)));
                }
                pictureUploadView.setAddData(pictures);
                // The media scanner is asked to index the file only when exactly one picture came
                // back.
                if (mSelected.size() == 1) {
                    String photoPath = mSelected.get(0);
                    File file = new File(photoPath);
                    Uri contentUri = Uri.fromFile(file);
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                    ((Activity) context).sendBroadcast(mediaScanIntent);
                }

            }
        }
    }

    /**
     * Reads the record id, inflates the layout and wires up the cancel button, the submit button
     * and the picture view's callbacks.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            recordId = bundle.getString("kid");
        }
        // Removes the dialog's title bar; Android requires this before the dialog's content is
        // set.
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
                // Trimming means a note made only of whitespace counts as empty.
                String content = ((EditText) rootView.findViewById(R.id.et_content)).getEditableText().toString().trim();

                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort( "请填写完整");

                    return;
                }
                // The empty-note check runs first, so a blank note with pictures still compressing
                // reports the missing text.
                if (compressing) {
                    ToastUtils.showShort("图片还在进行处理中");
                    return;
                }
                // The cast requires the dialog's context to be an AppCompatActivity; any other
                // context throws ClassCastException.
                WaitDialog.show((AppCompatActivity) context, "请稍候...");

                PostRequest postRequest = EasyHttp.post(AppConfig.baseUrl + "/api/chuishao/keshicuoshi");
                postRequest.params("id", recordId);
                postRequest.params("jindu", content);
                // Sends each entry of selectedFiles at the moment of posting, which is a
                // compressed copy where compression succeeded and the original otherwise; the
                // progress callback does nothing.
                postRequest.addFileParams("file[]", selectedFiles, new ProgressResponseCallBack() {
                    @Override
                    public void onResponseProgress(long l, long l1, boolean b) {
                    }
                });
                postRequest.execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String value) {
                        try {
                            TipDialog.dismiss();
                            Gson gson = new Gson();
                            // A malformed body throws here, and an empty body yields a null bean
                            // that throws at getStatus; both cases fall through to the catch
                            // below.
                            SimpleBean bean = gson.fromJson(value, SimpleBean.class);
                            // Status 1 hands a "refresh_status" MessageEvent to EventBus.getDefault().post and closes
                            // the dialog. Status -1 routes to "login". Any other status shows the
                            // server's msg.
                            if (bean.getStatus() == 1) {
                                ToastUtils.showShort("上传成功");
                                EventBus.getDefault().post(new MessageEvent("refresh_status"));
                                dismiss();
                            } else if (bean.getStatus() == -1) {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(context);
                            } else {
                                ToastUtils.showShort(bean.getMsg());
                            }
                        } catch (Exception e) {
                            ToastUtils.showShort("服务器竟然出错了!");
                            e.printStackTrace();
                        }

                    }

                    // Transport or HTTP failures arrive here instead of onSuccess, and the toast
                    // shows the code carried by the ApiException.
                    @Override
                    public void onError(ApiException e) {
                        TipDialog.dismiss();
                        e.printStackTrace();
                        ToastUtils.showShort("服务器错误!错误代码:" + e.getCode());
                    }
                });
            }
        });
        pictureUploadView = rootView.findViewById(R.id.pick_pic);
        // Caps the view at nine pictures.
        pictureUploadView.setMaxSize(9);
        pictureUploadView.setPicUploadCallback(new PictureUpCallback<PictureModel>() {
            @Override
            public void onPictureAdded(int position, PictureModel data, List<PictureModel> lists) {
            }

            @Override
            public void onPicturesChanged(int i, List<PictureModel> pictureModelList) {
                // Keeps the file list aligned with the view. For example, with pictures A, B and
                // C, removing B (i = 1) leaves files A and C.
                selectedFiles.remove(i);
            }

            @Override
            public void onPicturesLoaded(int position, List<PictureModel> lists) {
                // The picker opens only after both storage and camera permissions are granted; a
                // denial shows an error snackbar instead.
                PermissionUtils.permission(PermissionConstants.STORAGE, PermissionConstants.CAMERA).callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        // The clicked position goes to the picker along with request code 101,
                        // which onActivityResult checks for.
                        MatisseLauncher.openPicker((Activity) context, 101,
                                position);
                    }

                    @Override
                    public void onDenied() {
                        SnackbarUtils.with(pictureUploadView).setMessage("功能所需权限被禁用").showError();
                    }
                }).request();
            }
        });
        return rootView;
    }

}
