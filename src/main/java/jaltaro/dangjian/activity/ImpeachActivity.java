/*
 * Lets a user file a report against a named person: that person's name, unit and post, a title, a
 * free-text reason, optional pictures and, unless the anonymous option is chosen, the reporter's
 * own name, phone and ID number. Tapping a text field opens a bottom popup and records the field's
 * id in currentViewId. The text comes back as an EventBus MessageEvent2 and is written into that
 * field. Picked pictures are compressed in the background with Luban, which swaps each compressed
 * file into selectedFiles and counts down pictureCount. Submit checks the fields and waits for
 * compression to end, then sends everything to /api/jubao/addjubao and finishes with RESULT_OK
 * when the server answers with code 1.
 */
package jaltaro.dangjian.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.i;
import com.blankj.utilcode.util.p;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.zhihu.matisse.Matisse;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.event.MessageEvent2;
import jaltaro.dangjian.event.PictureItem;
import jaltaro.dangjian.base.BaseBusActivity;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.utils.ListUpdater;
import jaltaro.dangjian.utils.MatisseHelper;
import jaltaro.dangjian.widget.CustomEditTextBottomPopup;
import jaltaro.dangjian.widget.PictureUploadView;
import jaltaro.dangjian.widget.TitleBar;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Implements OnClickListener itself, so one onClick serves the submit button and all seven
 * popup-edited fields.
 */
public class ImpeachActivity extends BaseBusActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private TextView tvHisName;
    private TextView tvHisUnit;
    private TextView tvHisPosition;
    private TextView tvTitle;
    private PictureUploadView picUploadView;
    private TextView tvName;
    private TextView tvPhone;
    private TextView tvIdNum;
    private Button btnSubmit;
    private ConstraintLayout clName;
    private View viewName;
    private ConstraintLayout clPhone;
    private View viewPhone;
    private ConstraintLayout clIdNum;
    private View viewIdNum;
    private RadioGroup rgPublic;
    private EditText etReason;
    /**
     * Starts true; the radio group listener flips it, and onClick reads it to decide whether the
     * reporter's own details are read and sent.
     */
    private boolean isPublic = true;
    /**
     * Id of the last text field clicked, which onMessageEvent uses to pick the field that gets the
     * popup text. It stays 0 until a field is clicked, and then no case matches.
     */
    int currentViewId;
    /**
     * Files sent with the report, in picked order; each entry starts as the picked file and is
     * replaced by its compressed copy if compression succeeds.
     */
    List<File> selectedFiles = new ArrayList<>();
    private int pictureCount = 0;
    /**
     * True while any compression is still running; submit is refused while it is set.
     */
    private boolean compressing = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code that setItems passes to MatisseHelper.openPicker, so only picker
        // results are handled here.
        if (resultCode == RESULT_OK && requestCode == 101) {
            // Cleared before the new picks are added, so the list holds only this pick's files.
            selectedFiles.clear();
            List<PictureItem> items = new ArrayList<>();
            List<String> paths = Matisse.obtainPathResult(data);
            // Records how many compressions are still running, those of an earlier pick included,
            // so the callbacks can tell when the last one has finished.
            pictureCount += paths.size();
            // Example: picking 3 pictures with none pending gives pictureCount 3 and compressing
            // true, which turns false only after the third callback.
            compressing = pictureCount > 0;
            for (int index = 0; index < paths.size(); index++) {
                Luban.Builder builder = Luban.with(this);
                // Kept final so the listener can find the slot this file holds once its compressed
                // copy is ready.
                final File original = new File(paths.get(index));
                selectedFiles.add(original);
                builder.load(paths.get(index));
                // Luban leaves files under about 100 KB uncompressed and hands back the original.
                builder.ignoreBy(100);
                builder.setTargetDir(i.d());
                // GIFs are passed through without compression
                builder.filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                    }
                });
                builder.setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // The compressed file takes the slot of its picked file, if still listed.
                        int slot = selectedFiles.indexOf(original);
                        // indexOf relies on File.equals, which compares paths, so if the same path
                        // was picked twice only the first slot is replaced.
                        if (slot >= 0) {
                            selectedFiles.set(slot, file);
                        }
                        // compressing clears only when no picture is still being compressed, so
                        // the submit check waits for every picture.
                        if (--pictureCount == 0) {
                            compressing = false;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The picked file stays in its slot and is sent uncompressed.
                        if (--pictureCount == 0) {
                            compressing = false;
                        }
                    }
                });
                builder.launch();
                PictureItem item = new PictureItem(paths.get(index));
                items.add(item);
            }
            // The view gets the picked paths, not the compressed files, so the thumbnails show
            // what was picked.
            picUploadView.setAddData(items);
            // A media scan is requested only when exactly one picture was picked; picks of several
            // pictures are not scanned.
            if (paths.size() == 1) {
                String imagePath = paths.get(0);
                Uri imageUri = Uri.fromFile(new File(imagePath));
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Fields are read only now, at submit time, so the latest popup edits are used.
                String title = tvTitle.getText().toString().trim();
                String hisName = tvHisName.getText().toString().trim();
                String hisPosition = tvHisPosition.getText().toString().trim();
                String hisUnit = tvHisUnit.getText().toString().trim();
                String reason = etReason.getEditableText().toString().trim();
                String name = "";
                String phone = "";
                String idNum = "";
                // In anonymous mode the reporter's name, phone and ID stay empty strings and are
                // sent as such.
                if (isPublic) {
                    name = tvName.getText().toString().trim();
                    phone = tvPhone.getText().toString().trim();
                    idNum = tvIdNum.getText().toString().trim();
                }
                // Each of these TextViews starts with placeholder text, and still showing it means
                // the user never set the field. Only the reason is checked for emptiness, and the
                // reporter's own fields are not checked.
                if (title.equals("举报事由") ||
                        hisName.equals("填写") ||
                        hisUnit.equals("被举报人所在的单位") ||
                        hisPosition.equals("被举报人担任的职务") ||
                        TextUtils.isEmpty(reason)
                ) {
                    SnackbarUtils.a(btnSubmit).a("请将信息填写完整").a();
                    return;
                }
                // Only compressing stops the submit; an empty selectedFiles does not block it.
                if (compressing || selectedFiles.size() > 0) {
                    if (compressing) {
                        SnackbarUtils.a(titleBar).a("图片还在进行处理中").a();
                        return;
                    }
                }
                WaitDialog.show(activity, "请稍候...");

                // Built on AppConfig.baseUrl; each field below is added to this request before it
                // is sent.
                com.zhouyou.http.request.d request = (com.zhouyou.http.request.d) com.zhouyou.http.a_2.d(AppConfig.baseUrl + "/api/jubao/addjubao");
                // "1" is a public report, "2" an anonymous one
                request.b("type", isPublic ? "1" : "2");
                request.b("title", title);
                request.b("jubaoren", name);
                request.b("dianhua", phone);
                request.b("shenfenzheng", idNum);
                request.b("beijubaoren", hisName);
                request.b("danwei", hisUnit);
                request.b("zhiwu", hisPosition);
                request.b("content", reason);

                // The files come from selectedFiles as it stands now: compressed copies where
                // compression succeeded, picked originals where it failed or was skipped.
                request.a("file[]", selectedFiles, new com.zhouyou.http.c.a_2() {
                    @Override
                    public void a(long bytesRead, long contentLength, boolean done) {
                    }
                });
                request.a(new f<String>() {
                    @Override
                    public void d() {
                        super.d();
                        SnackbarUtils.a(titleBar).a("正在加载").a();
                    }

                    @Override
                    public void a(String s) {
                        // A body that fails to parse, or one for which Gson returns null, ends in
                        // the catch below and is shown as a load failure.
                        try {
                            TipDialog.dismiss();
                            EmptyResultBean resultBean = gson.fromJson(s, EmptyResultBean.class);
                            // Code 1 is success, and RESULT_OK tells the caller a report was filed
                            // before the screen closes. Code -1 means the login has expired and
                            // the login route opens, while any other code shows the server's
                            // message.
                            if (resultBean.getCode() == 1) {
                                p.b("举报完成");
                                setResult(RESULT_OK);
                                finish();
                            } else if (resultBean.getCode() == -1) {
                                p.b("身份信息已过期,请重新登录");
                                com.chenenyu.router.i.a("login").a(activity);
                            } else {
                                SnackbarUtils.a(titleBar).a(resultBean.getMsg()).a();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackbarUtils.a(titleBar).a("加载失败:" + e.getMessage()).b();
                        }
                    }

                    @Override
                    public void a(ApiException e) {
                        // Shows the exception's code so the user sees the failure and the screen
                        // stays open for another try.
                        TipDialog.dismiss();
                        SnackbarUtils.a(titleBar).a("服务器错误!错误代码:" + e.getCode()).b();
                    }
                });
                break;
            case R.id.tv_name:
            case R.id.tv_phone:
            case R.id.tv_id_num:
            case R.id.tv_title:
            case R.id.tv_his_position:
            case R.id.tv_his_unit:
            case R.id.tv_his_name:
                // Saved before the popup opens so the reply event lands in the field that was
                // tapped.
                currentViewId = v.getId();
                XPopup.Builder builder = new XPopup.Builder(activity);
                builder.a((Boolean.TRUE));

                BasePopupView popupView = new CustomEditTextBottomPopup(activity);
                builder.asCustom(popupView);
                popupView.show();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up every view in it.
        setContentView(R.layout.activity_impeach);
        initViews();
        initTitleBarWithTitle(titleBar, "在线举报");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    // Writes the popup's text into the field that opened it
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent2 event) {
        // Only the last clicked id is kept, so if another field is tapped before a reply arrives,
        // the text goes to the newer field.
        switch (currentViewId) {
            case R.id.tv_his_name:
                tvHisName.setText(event.a());
                break;
            case R.id.tv_his_unit:
                tvHisUnit.setText(event.a());
                break;
            case R.id.tv_his_position:
                tvHisPosition.setText(event.a());
                break;
            case R.id.tv_title:
                tvTitle.setText(event.a());
                break;
            case R.id.tv_name:
                tvName.setText(event.a());
                break;
            case R.id.tv_phone:
                tvPhone.setText(event.a());
                break;
            case R.id.tv_id_num:
                tvIdNum.setText(event.a());
                break;
        }
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        tvHisName = findViewById(R.id.tv_his_name);
        tvHisUnit = findViewById(R.id.tv_his_unit);
        tvHisPosition = findViewById(R.id.tv_his_position);
        tvTitle = findViewById(R.id.tv_title);
        picUploadView = findViewById(R.id.pick_pic);
        tvName = findViewById(R.id.tv_name);
        tvPhone = findViewById(R.id.tv_phone);
        tvIdNum = findViewById(R.id.tv_id_num);
        btnSubmit = findViewById(R.id.btn_submit);
        clName = findViewById(R.id.cl_name);
        viewName = findViewById(R.id.view_name);
        clPhone = findViewById(R.id.cl_phone);
        viewPhone = findViewById(R.id.view_phone);
        clIdNum = findViewById(R.id.cl_id_num);
        viewIdNum = findViewById(R.id.view_id_num);
        rgPublic = findViewById(R.id.rg_public);

        btnSubmit.setOnClickListener(this);
        tvHisName.setOnClickListener(this);
        tvHisUnit.setOnClickListener(this);
        tvHisPosition.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        tvName.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
        tvIdNum.setOnClickListener(this);
        TextView tvReason = findViewById(R.id.tv_reason);
        etReason = findViewById(R.id.et_reason);
        // At most nine pictures can be held in the upload view.
        picUploadView.setMaxSize(9);
        picUploadView.setPicUploadCallback(new ListUpdater<PictureItem>() {
            // Removes the file at the position the view passes, so selectedFiles must hold that
            // index or remove throws IndexOutOfBoundsException.
            @Override
            public void addItems(int position, List items) {
                // selectedFiles keeps the order of the pictures shown.
                selectedFiles.remove(position);
            }

            // Asks for storage and camera permission first. If granted, the picker opens with
            // request code 101 and the position, and its result returns through onActivityResult;
            // if denied, a snackbar explains why nothing opens.
            @Override
            public void setItems(int position, List items) {
                PermissionUtils.a(
                        "android.permission-group.STORAGE",
                        "android.permission-group.CAMERA"
                ).a(new PermissionUtils.d() {
                    @Override
                    public void a() {
                        MatisseHelper.openPicker(activity, 101, position);
                    }

                    @Override
                    public void b() {
                        SnackbarUtils.a(titleBar).a("功能所需权限被禁用").b();
                    }
                }).a();
            }

            @Override
            public void updateItem(int position, PictureItem newItem, List<PictureItem> items) {
            }
        });
        // Sets isPublic and shows or hides the reporter's name, phone and ID rows with their
        // matching views, so an anonymous report hides those inputs.
        rgPublic.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the two buttons leaves the state as it was.
                switch (checkedId) {
                    case R.id.rb_public:
                        isPublic = true;
                        clName.setVisibility(View.VISIBLE);
                        clPhone.setVisibility(View.VISIBLE);
                        clIdNum.setVisibility(View.VISIBLE);
                        viewName.setVisibility(View.VISIBLE);
                        viewPhone.setVisibility(View.VISIBLE);
                        viewIdNum.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_anonymous:
                        isPublic = false;
                        clName.setVisibility(View.GONE);
                        clPhone.setVisibility(View.GONE);
                        clIdNum.setVisibility(View.GONE);
                        viewName.setVisibility(View.GONE);
                        viewPhone.setVisibility(View.GONE);
                        viewIdNum.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }
}
