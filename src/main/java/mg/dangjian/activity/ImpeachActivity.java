/*
 * Collects a report about a named person, optionally with the reporter's own details, and posts it
 * with picked images to the server. Each text field is edited in a bottom popup: the clicked view
 * id is stored in pendingClickViewId, and the EditEvent handled on the main thread writes the
 * typed text back into that view. Picked images arrive in onActivityResult, are compressed in the
 * background, and replace their originals in selectedFiles, which is the list uploaded on submit.
 * Submit is refused while any fields still show their prompt text or while isCompressing is true.
 * The public/anonymous choice sets isPublic, which hides the reporter rows and decides whether the
 * reporter's name, phone and ID are sent.
 */
package mg.dangjian.activity;

import android.Manifest;
import com.chenenyu.router.annotation.Route;
import com.chenenyu.router.Router;
import com.blankj.utilcode.constant.PermissionConstants;
import com.zhouyou.http.body.ProgressResponseCallBack;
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
import com.blankj.utilcode.util.ToastUtils;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.lxj.xpopup.core.BasePopupView;
import com.zhihu.matisse.Matisse;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.PostRequest;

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

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import com.blankj.utilcode.util.PathUtils;
import com.lxj.xpopup.XPopup;
import top.zibin.luban.CompressionPredicate;

/**
 * Reached through the router path "impeach"; the activity is its own click listener for every
 * editable text view and for the submit button.
 */
@Route("impeach")
public class ImpeachActivity extends BaseBusActivity implements View.OnClickListener {

    /**
     * With true the request sends type "1" and the reporter's own name, phone and ID; with false
     * it sends type "2" and those three values stay empty. Only the radio group listener changes
     * it.
     */
    private boolean isPublic = true;

    /**
     * All views are bound in initViews. The three reporter rows, each a layout plus a divider, are
     * shown or hidden together by the radio group.
     */
    private TitleBar            titleBar;
    private TextView            reportedNameView;
    private TextView            reportedUnitView;
    private TextView            reportedPositionView;
    private TextView            reportTitleView;
    private PictureUploadView   pictureUploadView;
    private TextView            reporterNameView;
    private TextView            reporterPhoneView;
    private TextView            reporterIdNumView;
    private ConstraintLayout    nameLayout;
    private ConstraintLayout    phoneLayout;
    private ConstraintLayout    idNumLayout;
    private View                nameDivider;
    private View                phoneDivider;
    private View                idNumDivider;
    private RadioGroup          publicRadioGroup;
    private EditText            reasonEditText;
    private Button              submitButton;

    /**
     * Holds one file per shown picture, in picture order; the original file stands in until its
     * compressed file arrives. It is cleared on each new picker result.
     */
    List<File> selectedFiles = new ArrayList<>();
    /**
     * Number of picked images whose compression has not finished yet.
     */
    private int pictureTotal = 0;           //点选图片数量
    /**
     * Set true as soon as the picker returns and false only once every picked image has finished
     * compressing.
     */
    private boolean isCompressing = false;  //是否正在压缩

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impeach);
        // Views must be bound before initTitleBarWithTitle, which receives titleBar.
        initViews();
        initTitleBarWithTitle(titleBar, "在线举报");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        reportedNameView = findViewById(R.id.tv_his_name);
        reportedUnitView = findViewById(R.id.tv_his_unit);
        reportedPositionView = findViewById(R.id.tv_his_position);
        reportTitleView = findViewById(R.id.tv_title);
        pictureUploadView = findViewById(R.id.pick_pic);
        reporterNameView = findViewById(R.id.tv_name);
        reporterPhoneView = findViewById(R.id.tv_phone);
        reporterIdNumView = findViewById(R.id.tv_id_num);
        submitButton = findViewById(R.id.btn_submit);

        nameLayout = findViewById(R.id.cl_name);
        nameDivider = findViewById(R.id.view_name);
        phoneLayout = findViewById(R.id.cl_phone);
        phoneDivider = findViewById(R.id.view_phone);
        idNumLayout = findViewById(R.id.cl_id_num);
        idNumDivider = findViewById(R.id.view_id_num);
        publicRadioGroup = findViewById(R.id.rg_public);

        submitButton.setOnClickListener(this);
        reportedNameView.setOnClickListener(this);
        reportedUnitView.setOnClickListener(this);
        reportedPositionView.setOnClickListener(this);
        reportTitleView.setOnClickListener(this);
        reporterNameView.setOnClickListener(this);
        reporterPhoneView.setOnClickListener(this);
        reporterIdNumView.setOnClickListener(this);

        TextView reasonTitleView = findViewById(R.id.tv_reason);
        reasonEditText = findViewById(R.id.et_reason);

        // At most nine pictures; onPicturesLoaded receives a max value from this view and passes
        // it to the picker as its selection limit.
        pictureUploadView.setMaxSize(9);

        pictureUploadView.setPicUploadCallback(new PictureUpCallback<PictureModel>() {
            @Override
            public void onPictureAdded(int position, PictureModel picture, List<PictureModel> allPics) {

            }

            @Override
            public void onPicturesChanged(int position, List allPics) {
                // Removing the file at the same position keeps selectedFiles index-aligned with
                // the pictures shown, so the upload matches what the user sees.
                selectedFiles.remove(position);
            }

            @Override
            public void onPicturesLoaded(int max, List alreadyPics) {
                // Storage and camera are requested together, and the picker opens only when both
                // are granted. Request code 101 is the one onActivityResult checks.
                PermissionUtils.permission(PermissionConstants.STORAGE,
                        PermissionConstants.CAMERA).callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        MatisseLauncher.openPicker(activity, 101, max);
                    }

                    @Override
                    public void onDenied() {
                        SnackbarUtils.with(titleBar).setMessage("功能所需权限被禁用").showError();
                    }
                }).request();
            }
        });

        // Hiding the reporter rows does not clear their text. Submit reads them only while
        // isPublic is true, so text typed before switching to anonymous is not sent.
        publicRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_public: {
                        isPublic = true;
                        nameLayout.setVisibility(View.VISIBLE);
                        phoneLayout.setVisibility(View.VISIBLE);
                        idNumLayout.setVisibility(View.VISIBLE);

                        nameDivider.setVisibility(View.VISIBLE);
                        phoneDivider.setVisibility(View.VISIBLE);
                        idNumDivider.setVisibility(View.VISIBLE);
                        break;
                    }
                    case R.id.rb_anonymous: {
                        isPublic = false;
                        nameLayout.setVisibility(View.GONE);
                        phoneLayout.setVisibility(View.GONE);
                        idNumLayout.setVisibility(View.GONE);

                        nameDivider.setVisibility(View.GONE);
                        phoneDivider.setVisibility(View.GONE);
                        idNumDivider.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Id of the text view whose edit popup was opened last. onMessageEvent uses it to route the
     * returned text; while it is still 0, an event changes no view.
     */
    int pendingClickViewId;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_name: case R.id.tv_phone:case R.id.tv_id_num:
            case R.id.tv_his_name: case R.id.tv_his_unit: case R.id.tv_his_position:
            case R.id.tv_title: {
                // The id is stored before the popup shows, so the EditEvent it later produces
                // lands in the view that was tapped.
                pendingClickViewId = v.getId();
                XPopup.Builder popupBuilder = new XPopup.Builder(activity);
                // Makes the popup open the soft keyboard as soon as it appears.
                popupBuilder.autoOpenSoftInput(Boolean.valueOf(true));
                BasePopupView popupView = new CustomEditTextBottomPopup(activity);
                popupBuilder.asCustom(popupView);
                popupView.show();
                break;
            }

            case R.id.btn_submit: {
                String title = reportTitleView.getText().toString().trim();
                String hisName = reportedNameView.getText().toString().trim();
                String hisPosition = reportedPositionView.getText().toString().trim();
                String hisUnit = reportedUnitView.getText().toString().trim();
                String reason = reasonEditText.getEditableText().toString().trim();

                String selfName = "";
                String phone = "";
                String idNum = "";

                if (isPublic) {
                    selfName = reporterNameView.getText().toString().trim();
                    phone = reporterPhoneView.getText().toString().trim();
                    idNum = reporterIdNumView.getText().toString().trim();
                }

                // A field that still shows its prompt text counts as unfilled, and the reason only
                // has to be non-empty. For example, if the title still reads its prompt, a
                // snackbar appears and no request is sent. The reporter's own fields are not
                // checked here.
                if (title.equals("举报事由")
                        || hisName.equals("填写")
                        || hisUnit.equals("被举报人所在的单位")
                        || hisPosition.equals("被举报人担任的职务")
                        || TextUtils.isEmpty(reason)) {
                    SnackbarUtils.with(submitButton).setMessage("请将信息填写完整").show();
                    break;
                }

                // Submission is held back while any picked image is still being compressed.
                if (isCompressing) {
                    SnackbarUtils.with(titleBar).setMessage("图片还在进行处理中").show();
                    break;
                }

                // The wait dialog covers the whole request; both the error and success callbacks
                // call TipDialog.dismiss first.
                WaitDialog.show(activity, "请稍候...");
                // Every value is sent as a form parameter. In anonymous mode the three reporter
                // values are the empty strings set above.
                PostRequest postRequest = EasyHttp.post(AppConfig.baseUrl + "/api/jubao/addjubao")
                        .params("type", isPublic ? "1" : "2")
                        .params("title", title)
                        .params("jubaoren", selfName)
                        .params("dianhua", phone)
                        .params("shenfenzheng", idNum)
                        .params("beijubaoren", hisName)
                        .params("danwei", hisUnit)
                        .params("zhiwu", hisPosition)
                        .params("content", reason);

                // Every entry of selectedFiles goes under the one key "file[]", in picture order.
                // An entry whose compression failed is still the original file. The progress
                // callback ignores progress.
                postRequest.addFileParams("file[]", selectedFiles, new ProgressResponseCallBack() {
                    @Override
                    public void onResponseProgress(long progress, long total, boolean done) {
                    }
                });
                // Runs asynchronously, so the rest of the case returns right away and the result
                // arrives in the callbacks below.
                postRequest.execute(new SimpleCallBack<String>() {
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
                        try {
                            TipDialog.dismiss();
                            // Parses the body into status and message. A parse error or null bean
                            // is caught below and shown as a load failure.
                            SimpleBean bean = gson.fromJson(s, SimpleBean.class);
                            // Status 1 finishes the activity with RESULT_OK, status -1 sends the
                            // user to the login route, and any other status shows the server's
                            // message.
                            if (bean.getStatus() == 1) {
                                ToastUtils.showShort("举报完成");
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

                break;
            }
        }
    }

    /**
     * Delivered on the main thread, so the view can be updated directly. The same message goes to
     * whichever field pendingClickViewId names.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditEvent event) {
        switch (pendingClickViewId) {
            case R.id.tv_name: reporterNameView.setText(event.getMessage());break;
            case R.id.tv_phone: reporterPhoneView.setText(event.getMessage());break;
            case R.id.tv_id_num: reporterIdNumView.setText(event.getMessage());break;

            case R.id.tv_his_name: reportedNameView.setText(event.getMessage());break;
            case R.id.tv_his_unit: reportedUnitView.setText(event.getMessage());break;
            case R.id.tv_his_position: reportedPositionView.setText(event.getMessage());break;

            case R.id.tv_title: reportTitleView.setText(event.getMessage());break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the picker launched with code 101 that were not cancelled are handled.
        if (resultCode == RESULT_OK && requestCode == 101) {
            // A new pick starts selectedFiles afresh. Compressions still running for an earlier
            // pick then find no slot, because indexOf returns -1, and their results are dropped.
            selectedFiles.clear();
            List<PictureModel> selectModelList = new ArrayList<>();
            List<String> selectList = Matisse.obtainPathResult(data);
            // Added to, not reset, so compressions still pending from an earlier pick keep
            // counting. For example, two pending plus three new makes five, and isCompressing
            // stays true until all five callbacks have run.
            pictureTotal += selectList.size();
            isCompressing = pictureTotal > 0;

            for (int i = 0; i < selectList.size(); i++) {
                // The original File is kept so the compress callback can find its slot; indexOf
                // matches it by path.
                final File original = new File(selectList.get(i));
                selectedFiles.add(original);
                Luban.Builder builder = Luban.with(this);
                builder.load(selectList.get(i));
                // Luban skips compressing images under 100 KB.
                builder.ignoreBy(100);
                // Compressed copies are written under the app's internal files directory.
                builder.setTargetDir(PathUtils.getInternalAppFilesPath());
                // GIF files and empty paths are excluded from compression.
                builder.filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        //gif 原图不进行压缩
                        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                    }
                });

                builder.setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        //压缩开始前调用
                    }

                    @Override
                    public void onSuccess(File file) {
                        //压缩成功后调用，返回压缩后的图片文件
                        int index = selectedFiles.indexOf(original);
                        // A negative index means the original has already left the list, either
                        // removed by the user or cleared by a newer pick. In that case the
                        // compressed file is not added.
                        if (index >= 0) {
                            selectedFiles.set(index, file);
                        }
                        // Compression finishes in any order, so completion is judged by the count
                        // still pending.
                        pictureTotal--;
                        if (pictureTotal == 0) {
                            isCompressing = false;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        //当压缩过程出现问题时调用
                        pictureTotal--;
                        if (pictureTotal == 0) {
                            isCompressing = false;
                        }
                    }
                });
                // Starts compression in the background; the results come back through the listener
                // above.
                builder.launch();

                // The preview uses the original path, not the compressed file.
                selectModelList.add(new PictureModel(selectList.get(i)));
            }

            pictureUploadView.setAddData(selectModelList);

            // Only when exactly one image comes back is the media scanner asked to index that
            // file; picking several sends no broadcast.
            if (selectList.size() == 1) {
                File image = new File(selectList.get(0));
                Uri imgUri = Uri.fromFile(image);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imgUri));
            }
        }
    }

}
