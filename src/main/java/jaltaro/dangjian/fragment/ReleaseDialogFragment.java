/*
 * Lets the user write a text post with up to nine pictures and send it to the server. Tapping a
 * picture slot asks for storage and camera permissions and then opens a Matisse picker with
 * request code 101. onActivityResult puts each picked file into selectedFiles and starts one Luban
 * compression per picture. Each compression callback swaps its compressed file into that picture's
 * slot and lowers maxCount. The submit handler reads the same three fields: it refuses while
 * compressing is true, and otherwise sends the trimmed text and selectedFiles as a multipart
 * request.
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
import com.blankj.utilcode.util.i;
import com.blankj.utilcode.util.p;
import com.google.gson.Gson;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhihu.matisse.Matisse;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.BaseBodyRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.event.MessageEvent;
import jaltaro.dangjian.event.PictureItem;
import jaltaro.dangjian.base.BaseButtonDialogFragment;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.utils.ListUpdater;
import jaltaro.dangjian.utils.MatisseHelper;
import jaltaro.dangjian.widget.PictureUploadView;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ReleaseDialogFragment extends BaseButtonDialogFragment {
    /**
     * Files sent under file[]. There is one entry per shown picture, in pick order, and each entry
     * is replaced in place by its compressed file. addItems removes entries by position.
     */
    List<File> selectedFiles = new ArrayList<>();
    private PictureUploadView pictureUploadView;
    // number of compressions still running
    private int maxCount = 0;
    // true while the picked images are still being compressed
    private boolean compressing = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns another result code and leaves the selection and counters
        // untouched.
        if (resultCode == Activity.RESULT_OK) {
            // 101 is the request code that setItems passes to MatisseHelper.openPicker.
            if (requestCode == 101) {
                // Dropping the earlier files means only this pick's pictures are uploaded.
                // Callbacks still running from an earlier pick then find no slot.
                selectedFiles.clear();
                List<PictureItem> imgList = new ArrayList<>();
                List<String> paths = Matisse.obtainPathResult(data);
                // maxCount counts the compressions still running, those of an earlier pick
                // included. With nothing running, compressing stays false, so the submit check
                // lets the post through with no pictures.
                maxCount += paths.size();
                // Example: picking three images with nothing running sets maxCount to 3 and
                // compressing to true. After the third success or error callback, maxCount is 0
                // and compressing is false.
                compressing = maxCount > 0;
                for (int index = 0; index < paths.size(); index++) {
                    // Each shown picture has one slot, holding the picked file until its
                    // compressed file replaces it.
                    final File picked = new File(paths.get(index));
                    selectedFiles.add(picked);
                    Luban.Builder builder = Luban.with(context);
                    builder.a(paths.get(index));
                    builder.a(100);
                    builder.b(i.d());
                    // The predicate rejects empty paths and paths ending in .gif in any letter
                    // case, so those images are not passed to compression.
                    builder.filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String s) {
                            return !TextUtils.isEmpty(s) && !s.toLowerCase().endsWith(".gif");
                        }
                    });
                    builder.setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {
                            // Files arrive in completion order, not pick order, so each goes to
                            // its picture's slot, unless that picture was removed meanwhile or a
                            // later pick cleared it. Compressing clears when maxCount reaches 0.
                            int slot = selectedFiles.indexOf(picked);
                            if (slot >= 0) {
                                selectedFiles.set(slot, file);
                            }
                            maxCount--;
                            compressing = maxCount > 0;
                        }

                        // A failure keeps the picked file in its slot, sent uncompressed, and
                        // the remaining results can still clear compressing.
                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            maxCount--;
                            compressing = maxCount > 0;
                        }
                    });
                    builder.a();
                    // imgList follows pick order, so the view's pictures line up with the slots in
                    // selectedFiles.
                    imgList.add(new PictureItem(paths.get(index)));
                }
                pictureUploadView.setAddData(imgList);
                // Only a result with exactly one path sends a media-scanner broadcast, which asks
                // the system to index that one file.
                if (paths.size() == 1) {
                    String path = paths.get(0);
                    File file = new File(path);
                    Uri uri = Uri.fromFile(file);
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    ((Activity) context).sendBroadcast(intent);
                }
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window features must be requested before the content view exists, so this runs before
        // inflating.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_release_dialog, container);
        rootView.findViewById(R.id.pick_pic).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.cl_public).setVisibility(View.GONE);
        rootView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes text that is only whitespace count as empty, which sends it to
                // the fill-in prompt at the end of the handler.
                String content = ((EditText) rootView.findViewById(R.id.et_content)).getEditableText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    // Submitting is blocked while compression is unfinished.
                    // A post with no pictures goes through with the text alone.
                    if (compressing) {
                        p.b("图片还在进行处理中");
                    } else {
                        WaitDialog.show((AppCompatActivity) context, "请稍候...");
                        // The endpoint URL is AppConfig.baseUrl plus a fixed path, so changing the
                        // base URL moves every such request together.
                        com.zhouyou.http.request.a_2 request = com.zhouyou.http.a_2.d(AppConfig.baseUrl + "/api/jingzhunfupin/addbangfuxinde");
                        request.b("content", content);
                        BaseBodyRequest req = (com.zhouyou.http.request.d) request;
                        // selectedFiles is passed as-is under file[]. It holds compressed files
                        // where compression succeeded and the picked originals where it failed. An
                        // empty list still lets the post go out with text only.
                        req.a("file[]", selectedFiles, new com.zhouyou.http.c.a_2() {
                            @Override
                            public void a(long bytesWritten, long contentLength, boolean done) {

                            }
                        });
                        ((com.zhouyou.http.request.d) req).a(new f<String>() {
                            @Override
                            public void d() {
                                super.d();
                                p.b("正在加载");
                            }

                            @Override
                            public void a(ApiException e) {
                                TipDialog.dismiss();
                                e.printStackTrace();
                                p.b("服务器错误!错误代码:" + e.getCode());
                            }

                            @Override
                            public void a(String result) {
                                // A reply that Gson cannot parse, or one that parses to null,
                                // throws inside the try. It then ends in the catch branch, not one
                                // of the code checks.
                                try {
                                    TipDialog.dismiss();
                                    EmptyResultBean bean = new Gson().fromJson(result, EmptyResultBean.class);
                                    // Code 1 means success: a refresh_pae MessageEvent goes to the
                                    // event bus so listeners can reload, and the dialog closes.
                                    // Code -1 opens the login route. Any other code shows the
                                    // server's own msg.
                                    if (bean.getCode() == 1) {
                                        p.b("发送完成");
                                        org.greenrobot.eventbus.c.c().a(new MessageEvent("refresh_pae"));
                                        ReleaseDialogFragment.this.dismiss();
                                    } else if (bean.getCode() == -1) {
                                        p.b("身份信息已过期,请重新登录");
                                        com.chenenyu.router.i.a("login").a(context);
                                    } else {
                                        p.b(bean.getMsg());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    p.b("服务器竟然出错了!");
                                }
                            }
                        });
                    }
                } else {
                    p.b("请填写完整");
                }


            }
        });
        pictureUploadView = (PictureUploadView) rootView.findViewById(R.id.pick_pic);
        // Caps the picture view at nine images, which also limits how many files can reach
        // selectedFiles.
        pictureUploadView.setMaxSize(9);
        pictureUploadView.setPicUploadCallback(new ListUpdater<PictureItem>() {
            @Override
            public void updateItem(int position, PictureItem data, List<PictureItem> list) {

            }

            @Override
            public void addItems(int position, List list) {
                // Removes the file at position so selectedFiles stays aligned with the pictures
                // still shown. The position must be a valid index into selectedFiles, or remove
                // throws IndexOutOfBoundsException.
                selectedFiles.remove(position);
            }

            @Override
            public void setItems(final int position, List list) {
                // Both permission groups are requested together. The picker opens only from the
                // granted callback, and a denial shows a message and never opens it.
                PermissionUtils permissionUtils = PermissionUtils.a("android.permission-group.STORAGE", "android.permission-group.CAMERA");
                permissionUtils.a(new PermissionUtils.d() {


                    @Override
                    public void a() {
                        // Position is passed through to MatisseHelper.openPicker together with
                        // request code 101, which onActivityResult matches.
                        MatisseHelper.openPicker((Activity) context, 101, position);
                    }

                    @Override
                    public void b() {
                        p.b("功能所需权限被禁用");
                    }
                });
                permissionUtils.a();
            }
        });

        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing here sends nothing. Compressions already started still run their
                // callbacks on this fragment's fields.
                dismiss();
            }
        });
        return rootView;
    }
}
