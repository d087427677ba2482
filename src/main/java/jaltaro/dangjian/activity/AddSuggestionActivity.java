/*
 * Lets the user write a suggestion, attach up to nine pictures and post both to the
 * /api/yijian/addyijian endpoint. Picking runs from the picture widget's callback, through the
 * picker with request code 101, into onActivityResult. There selectedFiles is filled with the
 * picked files, and each path is handed to its own builder, whose callback later swaps in the
 * processed file. pendingCount and processing are shared between those callbacks and onClick,
 * which refuses to submit while any file is still pending. On a result code of 1 the activity
 * finishes with RESULT_OK, and on -1 the user is sent to the login route.
 */
package jaltaro.dangjian.activity;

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
import com.blankj.utilcode.util.p;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhihu.matisse.Matisse;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.event.PictureItem;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.utils.DateUtils;
import jaltaro.dangjian.utils.MatisseHelper;
import jaltaro.dangjian.utils.ListUpdater;
import jaltaro.dangjian.widget.PictureUploadView;
import jaltaro.dangjian.widget.TitleBar;

import top.zibin.luban.d;
import top.zibin.luban.e;

public class AddSuggestionActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private PictureUploadView pictureUpload;
    private Button submitButton;
    private TextView titleText;
    private TextView hintText;
    private EditText contentInput;
    /**
     * Kept in the same order as the picture list, so the widget's index removes the matching file.
     * Each entry starts as a picked file and is replaced by its processed file when that finishes,
     * and the list is sent as it stands under "file[]".
     */
    List<File> selectedFiles = new ArrayList<>();
    //照片处理数量记录
    private int pendingCount = 0;
    //照片是否在处理中
    private boolean processing = false;

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        pictureUpload = (PictureUploadView) findViewById(R.id.pick_pic);
        submitButton = (Button) findViewById(R.id.btn_submit);
        titleText = (TextView) findViewById(R.id.tv_title);
        hintText = (TextView) findViewById(R.id.tv_text);
        contentInput = (EditText) findViewById(R.id.et_content);
        submitButton.setOnClickListener(this);

        titleText.setText("意见内容");
        hintText.setText("请阐述您的意见");

        pictureUpload.setMaxSize(9);
        pictureUpload.setPicUploadCallback(new ListUpdater<PictureItem>() {
            @Override
            public void addItems(int index, List list) {
                // Removes the file at the given index from the upload list, which keeps the
                // picture list's order.
                selectedFiles.remove(index);
            }

            // Opens the picker for the tapped slot: the a() branch passes request code 101, which
            // onActivityResult matches, plus the position; the b() branch only shows a snackbar
            // saying the needed permission is disabled.
            @Override
            public void setItems(int position, List list) {
                PermissionUtils permissionUtils = PermissionUtils
                        .a("android.permission-group.STORAGE", "android.permission-group.CAMERA");
                permissionUtils.a(new PermissionUtils.d() {
                    @Override
                    public void a() {
                        MatisseHelper.openPicker(activity, 101, position);
                    }

                    @Override
                    public void b() {
                        SnackbarUtils.a(titleBar).a("功能所需权限被禁用").b();
                    }
                });
                permissionUtils.a();
            }

            @Override
            public void updateItem(int index, PictureItem item, List<PictureItem> list) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled pick, returns before selectedFiles
        // or the widget are touched.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 101) {
            // The upload list is rebuilt from this pick alone, so files from an earlier pick are
            // no longer sent; their late callbacks find no slot and only lower pendingCount.
            selectedFiles.clear();
            List<PictureItem> pictureItems = new ArrayList<>();
            List<String> paths = Matisse.obtainPathResult(data);
            processing = true;
            // Processing ends only when no file is left pending, those of earlier picks included.
            // For example, 3 picked paths need 3 file callbacks before submit is allowed.
            pendingCount += paths.size();
            for (int i = 0; i < paths.size(); i++) {
                final String source = paths.get(i);
                selectedFiles.add(new File(source));
                // A separate builder per path; its callback captures source so it can find that
                // path's entry even when other files finish first.
                d.b_2 zipBuilder = d.c(this);
                zipBuilder.a(paths.get(i));
                zipBuilder.a(100);
                zipBuilder.b(com.blankj.utilcode.util.i.d());
                zipBuilder.a(new top.zibin.luban.a_2() {
                    @Override
                    public boolean a(String path) {
                        // Returns false for empty paths and for any path ending in .gif in any
                        // letter case, so "A.GIF" is refused as well.
                        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                    }
                });
                zipBuilder.a(new e() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void a(File file) {
                        // Each file takes the slot of its picked file, if still listed.
                        int slot = selectedFiles.indexOf(new File(source));
                        if (slot >= 0) {
                            selectedFiles.set(slot, file);
                        }
                        // With two files pending, the first callback leaves 1 and the second
                        // reaches 0 and clears processing, which unblocks onClick.
                        if (--pendingCount == 0) {
                            processing = false;
                        }
                    }

                    // Reuses the success callback with the original file, so the slot keeps a
                    // sendable file and pendingCount still drops; otherwise one failure would
                    // leave processing set and block submit.
                    @Override
                    public void onError(Throwable e) {
                        // The picked file is sent uncompressed.
                        a(new File(source));
                    }
                });
                zipBuilder.a();
                pictureItems.add(new PictureItem(paths.get(i)));
            }
            pictureUpload.setAddData(pictureItems);
            // Only a pick of exactly one picture triggers the media scan broadcast; a pick of two
            // or more sends none.
            if (paths.size() == 1) {
                String picturePath = paths.get(0);
                Uri imageUri = Uri.fromFile(new File(picturePath));
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
                sendBroadcast(mediaScanIntent);//这个广播的目的就是更新图库
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            // The text is trimmed first, so input of only spaces counts as empty and falls through
            // to the "please fill in" snackbar.
            String message = contentInput.getEditableText().toString().trim();
            if (!TextUtils.isEmpty(message)) {
                // The message is checked as a one-element array; on a match nothing is sent and
                // the user must edit the text.
                if (DateUtils.containsSensitiveWords(new String[]{message})) {
                    p.a("含有敏感内容，请修改后再提交");
                    return;
                }
                // This blocks while any picked file is still being processed.
                if (processing) {
                    SnackbarUtils.a(titleBar).a("图片还在进行处理中").a();
                    return;
                }
                WaitDialog.show(activity, "请稍候...");
                com.zhouyou.http.request.d request = (com.zhouyou.http.request.d) com.zhouyou.http.a_2
                        .d(AppConfig.baseUrl + "/api/yijian/addyijian");
                request.b("content", message);
                // Sends whatever selectedFiles holds at this moment; with no pictures picked the
                // list is empty. The progress callback does nothing.
                request.a("file[]", selectedFiles, new com.zhouyou.http.c.a_2() {
                    @Override
                    public void a(long written, long total, boolean done) {

                    }
                });
                request.a(new com.zhouyou.http.e.f<String>() {

                    @Override
                    public void d() {
                        super.d();
                        SnackbarUtils.a(titleBar).a("正在加载").a();
                    }

                    @Override
                    public void a(ApiException e) {
                        TipDialog.dismiss();
                        SnackbarUtils.a(titleBar).a("服务器错误!错误代码:" + e.getCode()).b();
                    }

                    @Override
                    public void a(String s) {
                        TipDialog.dismiss();
                        try {
                            EmptyResultBean emptyResultBean = gson.fromJson(s, EmptyResultBean.class);
                            // Code 1 finishes with RESULT_OK, -1 routes to "login" without
                            // finishing, and any other code shows the server's msg.
                            if (emptyResultBean.getCode() == 1) {
                                p.b("发布完成");
                                setResult(RESULT_OK);
                                finish();
                            } else if (emptyResultBean.getCode() == -1) {
                                p.b("身份信息已过期,请重新登录");
                                Router.build("login").go(activity);
                            } else {
                                SnackbarUtils.a(titleBar).a(emptyResultBean.getMsg()).a();
                            }
                        } catch (Exception exception) {
                            // A body gson cannot parse, or a null parse result, ends here and
                            // shows the exception message after "加载失败".
                            exception.printStackTrace();
                            SnackbarUtils.a(titleBar).a("加载失败:" + exception.getMessage()).b();
                        }
                    }
                });
            } else {
                SnackbarUtils.a(submitButton).a("请将信息填写完整").a();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since findViewById returns null until then.
        setContentView(R.layout.activity_add_one_text);
        initViews();
        initTitleBarWithTitle(titleBar, "发表意见");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }
}
