/*
 * Lets the user write a log entry with a title, body text and up to nine pictures, then posts them
 * all in one multipart request. Picked paths arrive in onActivityResult. Each path is added to
 * selectedFiles and handed to Luban for compression. Each compression callback puts its result
 * into the same slot and counts imageCount down, clearing uploading when the count reaches zero.
 * The submit branch of onClick reads that shared state and refuses to send while images are still
 * pending. The title text is set from a subscribed MessageEvent2 on the main thread.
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
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.zhihu.matisse.Matisse;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseBusActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.event.MessageEvent2;
import jaltaro.dangjian.event.PictureItem;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.utils.ListUpdater;
import jaltaro.dangjian.utils.MatisseHelper;
import jaltaro.dangjian.widget.CustomEditTextBottomPopup;
import jaltaro.dangjian.widget.PictureUploadView;
import jaltaro.dangjian.widget.TitleBar;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class AddPovLogActivity extends BaseBusActivity
        implements View.OnClickListener{
    private TitleBar titleBar;
    private TextView titleText;
    private EditText contentInput;
    private PictureUploadView picPicker;
    private Button submitBtn;
    /**
     * Read from the launching intent's "id" extra, or -1 when the extra is absent, and sent as the
     * "id" field on submit.
     */
    int logId;
    /**
     * Holds the files that submit uploads as "file[]". Each entry starts as the picked original
     * and is replaced by its compressed copy when that picture's compression finishes.
     */
    List<File> selectedFiles = new ArrayList<>();
    /**
     * 压缩中的数量
     */
    private int imageCount = 0;
    /**
     * 是否正在压缩
     */
    private boolean uploading = false;
    /**
     * Every findViewById here depends on the layout, so this must run after setContentView, as
     * onCreate does.
     */
    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleText = findViewById(R.id.tv_title);
        contentInput = findViewById(R.id.et_content);
        picPicker = findViewById(R.id.pick_pic);
        submitBtn = findViewById(R.id.btn_submit);
        submitBtn.setOnClickListener(this);
        titleText.setOnClickListener(this);
        logId = getIntent().getIntExtra("id",-1);
        picPicker.setMaxSize(9);
        //配置任务添加图片的回调
        picPicker.setPicUploadCallback(new ListUpdater<PictureItem>() {

           @Override
            public void setItems(int position,List<PictureItem> mData) {

                PermissionUtils permissionUtils = PermissionUtils.a(
                        "android.permission-group.STORAGE",
                        "android.permission-group.CAMERA");
                        permissionUtils.a(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void a() {
                        MatisseHelper.openPicker(activity,101,position);
                    }
                    @Override
                    public void b() {
                        SnackbarUtils.a(titleBar).a("功能所需权限被禁用").b();

                    }
                });
                permissionUtils.a();

            }

            @Override
            public void updateItem(int index,PictureItem item,List<PictureItem> mData) {



            }

            @Override
            public void addItems(int index,List<PictureItem> mData) {
                // Removes the file at index from the list that submit uploads.
                selectedFiles.remove(index);

            }
        });
    }

    //选择图片的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 101) {
            // A new pick discards the files of any earlier pick before the new paths are added.
            selectedFiles.clear();
            List<PictureItem> newChecked = new ArrayList<>();

            List<String> mSelected = Matisse.obtainPathResult(data);

            // uploading turns false only after every image has reported onSuccess. With an empty
            // pick it stays true, but the submit check also needs picked images, so an empty pick
            // does not block submitting.
            uploading = true;
            // Adds rather than assigns, so callbacks still pending from an earlier pick keep
            // counting. For example, 2 pending plus 3 new gives 5, and uploading clears only after
            // all five report.
            imageCount += mSelected.size();

            for (int i = 0; i < mSelected.size(); i++) {

                // Captured so the callbacks can find this picture's slot, and so onError can fall
                // back to the original file.
                final String source = mSelected.get(i);
                selectedFiles.add(new File(source));
                Luban.Builder builder = Luban.with(this);
                builder.a(mSelected.get(i));
                builder.a(100);
                builder.b(com.blankj.utilcode.util.i.d());
                //设置忽略不进行压缩的图片后缀，gif不会进行压缩
                builder.filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Empty paths and names ending in .gif in any letter case, such as ".GIF",
                        // return false and are left uncompressed.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                });
                builder.setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // The compressed file takes the slot of its picked file, if still listed.
                        int slot = selectedFiles.indexOf(new File(source));
                        if (slot >= 0) {
                            selectedFiles.set(slot, file);
                        }
                        // Pre-decrement means the callback that brings the count to zero, the last
                        // outstanding image, is the one that clears uploading.
                        if (--imageCount == 0) {
                            uploading = false;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed compression counts as done with the original file. The count
                        // still reaches zero, and the uncompressed picture keeps its slot.
                        onSuccess(new File(source));
                    }
                });
                builder.a();

                newChecked.add(new PictureItem(mSelected.get(i)));

            }
            picPicker.setAddData(newChecked);

            // Only a single-picture pick is announced to the media scanner. A multi-picture pick
            // sends no broadcast.
            if (mSelected.size() == 1) {
                String path = mSelected.get(0);
                Uri uri = Uri.fromFile(new File(path));
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_title:
                //弹出窗口
                XPopup.Builder builder = new XPopup.Builder(activity);
                builder.a(true);
                BasePopupView fragment;
                fragment = new CustomEditTextBottomPopup(activity);
                builder.asCustom(fragment);
                fragment.show();
                break;
            case R.id.btn_submit:
                final String title = titleText.getText().toString().trim();
                final String content = contentInput.getEditableText().toString().trim();
                // A title still showing the placeholder "填写" counts as unfilled, as does content
                // that is empty after trimming.
                if(title.equals("填写")||TextUtils.isEmpty(content)){
                    com.blankj.utilcode.util.SnackbarUtils.a(submitBtn).a("请将信息填写完整").a();
                    return;
                }
                // Both conditions must hold. For example, imageCount 2 with uploading true blocks
                // the submit, while imageCount 0 lets it through whatever the flag is.
                if (imageCount > 0 && uploading) {
                    SnackbarUtils.a(titleBar).a("图片还在进行处理中").a();
                    return;
                }
                WaitDialog.show(activity,"请稍候...");
                // Sends id, title and content as form fields and every entry of selectedFiles
                // under "file[]". The progress callback does nothing.
                com.zhouyou.http.request.a_2 request =  EasyHttp.d(AppConfig.BASE_URL + "/api/jingzhunfupin/addrizhi")
                        .b("id",logId + "")
                        .b("title", title)
                        .b("content", content);
                ((com.zhouyou.http.request.d) request)
                        .a("file[]",selectedFiles,new com.zhouyou.http.c.a_2() {
                            @Override
                            public void a(long total, long current, boolean done) {
                            }
                        })
                        .a(new com.zhouyou.http.e.f<String>() {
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
                                    EmptyResultBean bean = gson.fromJson(s, EmptyResultBean.class);
                                    if (bean.getCode() == 1) {

                                        p.b("发布完成");
                                        setResult(RESULT_OK);
                                        finish();
                                    } else if(bean.getCode()==-1){
                                        p.b("身份信息已过期,请重新登录");
                                        Router.build("login").a(activity);
                                    }else {
                                        SnackbarUtils.a(titleBar).a(bean.getMsg()).a();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    SnackbarUtils.a(titleBar).a("加载失败:"+e.getMessage()).b();
                                }
                            }
                        });
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pov_log);
        initViews();
        initTitleBarWithTitle(titleBar,"添加日志");
        setStatusBarColor(R.color.colorPrimaryDark,false);
    }


    /**
     * Runs on the main thread because it writes to a view. The text it sets is what submit later
     * validates as the title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent2 messageEvent2) {
       titleText.setText(messageEvent2.getMessage());
    }
}
