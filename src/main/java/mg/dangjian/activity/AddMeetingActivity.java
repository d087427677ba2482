/*
 * Runs the screen for creating a meeting. On creation it binds the form views, fetches the list of
 * selectable addresses, and connects the picture grid to a permission check and an image picker.
 * Taps go through onClick, which opens a time picker, an address list or a text-entry popup. Their
 * results come back through onDateSet and the two EventBus handlers, which write into the views
 * and into startTime, endTime, selectedAddressIndex and useMyAddress. Picked pictures arrive in
 * onActivityResult, where each one is compressed in the background and swapped into
 * compressedFiles. Submitting checks the form, refuses while any compression is still running, and
 * posts the fields and files in one multipart request.
 */
package mg.dangjian.activity;

import android.content.Intent;
import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.Route;
import com.zhouyou.http.EasyHttp;
import com.blankj.utilcode.constant.PermissionConstants;
import com.zhouyou.http.body.ProgressResponseCallBack;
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
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.jzxiang.pickerview.data.Type;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.base.BaseBusActivity;
import mg.dangjian.fragment.AddMeetingDialogFragment;
import mg.dangjian.model.EditEvent;
import mg.dangjian.model.MessageEvent;
import mg.dangjian.model.PictureModel;
import mg.dangjian.net.MeetingAddressBean;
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
import com.zhihu.matisse.Matisse;
import top.zibin.luban.CompressionPredicate;

/**
 * Form for starting a meeting. It collects the text fields, address, start and end times and up to
 * nine pictures, then posts them all in one multipart request. Picked times come back through
 * onDateSet(TimePickerDialog, long).
 */
@Route("add_meeting")
public class AddMeetingActivity extends BaseBusActivity implements View.OnClickListener, OnDateSetListener {
    /**
     * Bound in initViews and used as the anchor view for most snackbar messages, so it has to be
     * assigned before initTitleBarWithTitle or any callback uses it.
     */
    private TitleBar titleBar;
    private TextView titleView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView addressView;
    private EditText contentView;
    private Button submitButton;
    private PictureUploadView pictureUploadView;
    private TextView participantsView;
    private TextView recorderView;
    private TextView hostView;

    /**
     * Id of the text view whose edit popup was opened last; onMessageEvent(EditEvent) reads it to
     * decide which view receives the entered text.
     */
    int lastClickedId;
    /**
     * Id of the time view that opened the current picker; onDateSet reads it to decide whether the
     * picked value is the start or the end time.
     */
    int pickerTargetId;
    TimePickerDialog timePickerDialog;
    /**
     * Address list from the server. It stays null until a reply with status 1 arrives, and while
     * it is null a tap on the address view does nothing.
     */
    List<MeetingAddressBean.DataBean> addresses;
    /**
     * Picked times in epoch milliseconds; 0 means not chosen yet, which fails the submit check.
     */
    long startTime;
    long endTime;
    /**
     * -1 means no address chosen. When useMyAddress is false it indexes addresses; when true it
     * holds the integer carried by the choose_my_address event and is sent as it stands.
     */
    int selectedAddressIndex = -1;
    // five years in milliseconds
    long timeRange = 157680000000L;
    private boolean useMyAddress = false;
    /**
     * Formats picked times for display only; the request sends raw seconds instead.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Files to upload, kept in the same order as the picture grid. Each slot starts as the picked
     * original and is replaced by its compressed copy when Luban succeeds.
     */
    List<File> compressedFiles = new ArrayList<>();
    /**
     * Count of compressions started but not yet reported back; compressing is set true when this
     * rises above zero and false when it falls back to zero.
     */
    private int totalPictures = 0;
    private boolean compressing = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 is the one initViews passes to MatisseLauncher.openPicker, so only
        // picker results are handled here.
        if (resultCode == RESULT_OK && requestCode == 101) {
            compressedFiles.clear();
            List<PictureModel> dataList = new ArrayList<>();
            List<String> paths = Matisse.obtainPathResult(data);
            // The flag clears once no compression is left running. onError keeps the original
            // file.
            totalPictures += paths.size();
            // Example: with nothing pending, picking three pictures makes totalPictures 3 and
            // compressing true; after three onSuccess or onError calls it is 0 again and
            // compressing is false.
            compressing = totalPictures > 0;
            for (int index = 0; index < paths.size(); index++) {
                final String originalPath = paths.get(index);
                final File original = new File(originalPath);
                // The original goes in first so this slot already has an uploadable file if
                // compression fails. The same File object is also the key that onSuccess looks up.
                compressedFiles.add(original);
                final Luban.Builder builder = Luban.with(this);
                builder.load(paths.get(index));
                // Luban's ignoreBy threshold is in kilobytes; files smaller than this are left
                // uncompressed.
                builder.ignoreBy(100);
                builder.setTargetDir(PathUtils.getInternalAppFilesPath());
                builder.filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String imgPath) {
                        return !TextUtils.isEmpty(imgPath) && !imgPath.toLowerCase().endsWith(".gif");
                    }
                });
                builder.setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // The compressed file takes the place of its picked file, if still shown.
                        int slot = compressedFiles.indexOf(original);
                        // File.equals compares paths, so indexOf finds the original added above. A
                        // result of -1 drops the compressed file.
                        if (slot >= 0)
                            compressedFiles.set(slot, file);
                        if (--totalPictures == 0)
                            compressing = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (--totalPictures == 0)
                            compressing = false;
                    }
                });
                // Compression runs asynchronously, so the listener callbacks arrive after this
                // loop and after the grid has been updated.
                builder.launch();
                // Preview entries keep the original paths in pick order, as compressedFiles does.
                dataList.add(new PictureModel(paths.get(index)));
            }
            // Appends the new previews to the grid.
            pictureUploadView.setAddData(dataList);
            // Only a single-picture pick is announced to the media scanner through this broadcast.
            if (paths.size() == 1) {
                String path = paths.get(0);
                Uri fileUri = Uri.fromFile(new File(path));
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view; every listener here was registered in
        // initViews.
        switch (v.getId()) {
            case R.id.tv_end_time:
            case R.id.tv_start_time:
                showTimePicker(v.getId());
                break;
            case R.id.btn_submit:
                final String title = titleView.getText().toString().trim();
                String content = contentView.getEditableText().toString().trim();
                String num = participantsView.getText().toString().trim();
                String host = hostView.getText().toString().trim();
                String record = recorderView.getText().toString().trim();
                // The category comes from the launching intent; -1 means the extra was absent.
                final int categoryId = getIntent().getIntExtra("category_id", -1);
                // Any failing check shows a snackbar and returns without sending. The checks are:
                // a missing category, no address, a time still at 0, empty content, or the title,
                // address, recorder or host view still holding its initial fixed string.
                if (categoryId == -1 || selectedAddressIndex == -1 || startTime == 0 || endTime == 0
                        || TextUtils.isEmpty(content) || TextUtils.equals(titleView.getText().toString(), "请输入会议议题名称")
                        || TextUtils.equals(addressView.getText().toString(), "填写会议举办地点")
                        || TextUtils.equals(recorderView.getText().toString(), "填写")
                        || TextUtils.equals(hostView.getText().toString(), "填写")) {
                    SnackbarUtils.with(submitButton).setMessage("请将信息填写完整").show();
                    return;
                }
                // This blocks while any picked picture is still being compressed.
                if (compressing) {
                    SnackbarUtils.with(titleBar).setMessage("图片还在进行处理中").show();
                    return;
                }
                // The wait dialog stays up until one of the callbacks below dismisses it.
                WaitDialog.show(activity, "请稍候...");
                // Times go out as whole seconds, so a start of 1700000000123 ms is sent as
                // "1700000000". For a listed address the server id from addresses is sent; for an
                // event-chosen address selectedAddressIndex itself is sent.
                PostRequest request = EasyHttp.post(AppConfig.baseUrl + "/api/zhibuhuodong/addhuiyi")
                        .params("title", title)
                        .params("liexirenshu", num).params("zhuchiren", host)
                        .params("jiluren", record).params("address", useMyAddress ? selectedAddressIndex + "" : addresses.get(selectedAddressIndex).getId() + "")
                        .params("content", content).params("category_id", categoryId + "")
                        .params("bgtime", startTime / 1000 + "")
                        .params("endtime", endTime / 1000 + "");
                // Every entry of compressedFiles goes under the single "file[]" field. Upload
                // progress is received but ignored.
                request.addFileParams("file[]", compressedFiles, new ProgressResponseCallBack() {
                    @Override
                    public void onResponseProgress(long totalSize, long currentSize, boolean done) {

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
                        e.printStackTrace();
                        SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                    }

                    @Override
                    public void onSuccess(String response) {
                        TipDialog.dismiss();
                        try {
                            // Status 1 means published: the result RESULT_OK goes to the caller
                            // and the screen closes. Status -1 means the session expired, and the
                            // login route opens. Any other status shows the server's message. A
                            // reply that fails to parse lands in the catch.
                            SimpleBean data = gson.fromJson(response, SimpleBean.class);
                            if (data.getStatus() == 1) {
                                ToastUtils.showShort("发布完成");
                                setResult(RESULT_OK);
                                finish();
                            } else if (data.getStatus() == -1) {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(activity);
                            } else {
                                SnackbarUtils.with(titleBar).setMessage(data.getMsg()).show();
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                        }
                    }
                });
                break;
            case R.id.tv_address:
                if (addresses != null) {
                    // One extra slot is left at the end for the fixed extra entry. With 4
                    // addresses, titles has length 5 and position 4 is that entry.
                    final String[] titles = new String[addresses.size() + 1];
                    for (int i = 0; i < addresses.size(); i++)
                        titles[i] = addresses.get(i).getTitle();
                    titles[addresses.size()] = "其他";
                    new XPopup.Builder(activity).asCenterList("请选择一项", titles,
                            new OnSelectListener() {
                                @Override
                                public void onSelect(int position, String text) {
                                    // The last entry opens AddMeetingDialogFragment instead of
                                    // selecting anything. selectedAddressIndex and useMyAddress
                                    // are otherwise changed only by onMessageEvent(MessageEvent).
                                    if (position == titles.length - 1) {
                                        AddMeetingDialogFragment dialogFragment = new AddMeetingDialogFragment();
                                        dialogFragment.show(getSupportFragmentManager(), null);
                                    } else {
                                        // A listed address stores its list position and clears
                                        // useMyAddress, so submit looks up the id in addresses.
                                        selectedAddressIndex = position;
                                        addressView.setText(text);
                                        useMyAddress = false;
                                    }
                                }
                            }).show();
                }
                break;
            case R.id.tv_title:
            case R.id.tv_record:
            case R.id.tv_carry: {
                // Remembers which view this popup edits; the entered text comes back as an
                // EditEvent.
                lastClickedId = v.getId();
                XPopup.Builder builder = new XPopup.Builder(this.activity);
                builder.autoOpenSoftInput(true);
                BasePopupView popup = new CustomEditTextBottomPopup(this.activity);
                builder.asCustom(popup);
                popup.show();
                break;
            }
            case R.id.tv_num: {
                lastClickedId = v.getId();
                XPopup.Builder builder = new XPopup.Builder(this.activity);
                builder.autoOpenSoftInput(true);
                // Same popup as above, built with the extra true argument, for the participant
                // count.
                BasePopupView popup = new CustomEditTextBottomPopup(this.activity, true);
                builder.asCustom(popup);
                popup.show();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditEvent event) {
        // Routes the text to whichever view lastClickedId names; any other id is ignored.
        switch (lastClickedId) {
            case R.id.tv_title:
                titleView.setText(event.getMessage());
                break;
            case R.id.tv_num:
                participantsView.setText(event.getMessage());
                break;
            case R.id.tv_record:
                recorderView.setText(event.getMessage());
                break;
            case R.id.tv_carry:
                hostView.setText(event.getMessage());
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_meeting);

        // initViews must run before initTitleBarWithTitle because it is what assigns titleBar.
        initViews();
        initTitleBarWithTitle(titleBar, "发起会议");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleView = findViewById(R.id.tv_title);
        startTimeView = findViewById(R.id.tv_start_time);
        startTimeView.setOnClickListener(this);
        endTimeView = findViewById(R.id.tv_end_time);
        endTimeView.setOnClickListener(this);
        addressView = findViewById(R.id.tv_address);
        addressView.setOnClickListener(this);
        contentView = findViewById(R.id.et_content);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        pictureUploadView = findViewById(R.id.pick_pic);
        participantsView = findViewById(R.id.tv_num);
        participantsView.setOnClickListener(this);
        recorderView = findViewById(R.id.tv_record);
        recorderView.setOnClickListener(this);
        hostView = findViewById(R.id.tv_carry);
        hostView.setOnClickListener(this);

        // The grid accepts at most nine pictures.
        pictureUploadView.setMaxSize(9);
        pictureUploadView.setPicUploadCallback(new PictureUpCallback<PictureModel>() {
            @Override
            public void onPicturesChanged(int position, List dataList) {
                // Removes the same position from compressedFiles so the upload list stays aligned
                // with the grid.
                compressedFiles.remove(position);
            }

            @Override
            public void onPicturesLoaded(int position, List dataList) {
                // Storage and camera permissions are requested before the picker opens; a denial
                // only shows a snackbar.
                PermissionUtils.permission(PermissionConstants.STORAGE, PermissionConstants.CAMERA)
                        .callback(new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onGranted() {
                                // Request code 101 brings the picked paths back to
                                // onActivityResult.
                                MatisseLauncher.openPicker(activity, 101, position);
                            }

                            @Override
                            public void onDenied() {
                                SnackbarUtils.with(titleBar).setMessage("功能所需权限被禁用").showError();
                            }
                        }).request();
            }

            @Override
            public void onPictureAdded(int position, PictureModel newData, List<PictureModel> dataList) {
            }
        });

        // The address list is fetched once, at creation.
        EasyHttp.get(AppConfig.baseUrl + "/api/zhibuhuodong/address").execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
            }

            @Override
            public void onSuccess(String str) {
                try {
                    MeetingAddressBean data = gson.fromJson(str, MeetingAddressBean.class);
                    // Status handling matches submit, except that any other status is silently
                    // ignored and leaves addresses null.
                    if (data.getStatus() == 1) {
                        addresses = data.getData();
                    } else if (data.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                }
            }
        });
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerDialog, long millSeconds) {
        // Keeps the picked instant in milliseconds for the request and shows it formatted. A
        // pickerTargetId that matches neither time view changes nothing.
        String text = formatTime(millSeconds);
        switch (pickerTargetId) {
            case R.id.tv_start_time:
                startTime = millSeconds;
                startTimeView.setText(text);
                break;
            case R.id.tv_end_time:
                endTime = millSeconds;
                endTimeView.setText(text);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent message) {
        // Only the choose_my_address message is handled. Its int extra becomes
        // selectedAddressIndex and useMyAddress turns true, so submit sends that int directly
        // instead of looking it up in addresses.
        if (message.getMessage().equals("choose_my_address")) {
            selectedAddressIndex = message.getIntExtra();
            addressView.setText(message.getStrExtra());
            useMyAddress = true;
        }
    }

    private void showTimePicker(int viewId) {
        // The target is recorded before the dialog is built, so onDateSet knows which field the
        // result belongs to.
        this.pickerTargetId = viewId;
        // Selectable times run from now to now plus timeRange, which is 157680000000 ms, or 1825
        // days. The wheels show date and time and do not wrap around.
        timePickerDialog = new TimePickerDialog.Builder()
                .setCallBack(this)
                .setCancelStringId("关闭")
                .setSureStringId("确定")
                .setTitleStringId("请选择时间")
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setHourText("时")
                .setMinuteText("分")
                .setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis())
                .setMaxMillseconds(System.currentTimeMillis() + timeRange)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                .setWheelItemTextSize(14)
                .build();
        // The dialog calls back into onDateSet through setCallBack(this).
        timePickerDialog.show(getSupportFragmentManager(), null);
    }

    public String formatTime(long millSeconds) {
        // Uses dateFormat's pattern in the default time zone, because no zone is set on the
        // formatter.
        Date date = new Date(millSeconds);
        return dateFormat.format(date);
    }
}
