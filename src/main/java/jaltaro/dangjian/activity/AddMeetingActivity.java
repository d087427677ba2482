/*
 * Activity screen for starting a meeting: it gathers the form, compresses the picked images and
 * posts everything to the addhuiyi endpoint. Text fields are filled through bottom popups; the
 * MessageEvent2 handler writes the text into whichever view clickedViewId names. Times come back
 * through this activity's own a(TimePickerDialog, long) callback, routed by pickerTargetId. The
 * address list is fetched once in initViews and must have arrived before the address field opens a
 * choice list. A MessageEvent3 can instead set a custom address, which flips useMyAddress and
 * changes how addressIndex is sent. Submit is refused while imagesProcessing is set or any
 * required field still holds its initial text.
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
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.d.a_2;
import com.jzxiang.pickerview.data.Type;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.event.MessageEvent2;
import jaltaro.dangjian.event.MessageEvent3;
import jaltaro.dangjian.event.PictureItem;
import jaltaro.dangjian.base.BaseBusActivity;
import jaltaro.dangjian.fragment.AddMeetingDialogFragment;
import jaltaro.dangjian.net.AddressListResponse;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.utils.ListUpdater;
import jaltaro.dangjian.utils.MatisseHelper;
import jaltaro.dangjian.widget.CustomEditTextBottomPopup;
import jaltaro.dangjian.widget.PictureUploadView;
import jaltaro.dangjian.widget.TitleBar;

import top.zibin.luban.d;
import top.zibin.luban.e;

/**
 * 发起会议页面
 */
public class AddMeetingActivity extends BaseBusActivity implements View.OnClickListener, a_2 {

    /**
     * Passed to MatisseHelper.openPicker and matched in onActivityResult, so both ends must use
     * the same value.
     */
    private static final int REQUEST_CODE_CHOOSE = 101;
    private TitleBar titleBar;
    private TextView titleView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView addressView;
    private EditText contentEdit;
    private Button submitButton;
    private PictureUploadView pictureUploadView;
    /**
     * 参会人员数.
     */
    private TextView numView;
    /**
     * 记录人.
     */
    private TextView recordView;
    /**
     * 主持人.
     */
    private TextView carryView;
    /**
     * -1 means no address chosen and blocks submit; otherwise it is a position in addresses, or,
     * when useMyAddress is true, the id taken from MessageEvent3.
     */
    int addressIndex = -1;
    /**
     * 设置可以选择的时长,默认可以向后选择5年.5 years.
     */
    long timeRangeMillis = 5L * 365 * 24 * 60 * 60 * 1000;
    /**
     * Used only by formatTime; the pattern takes the device's default locale and time zone.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * When true, submit sends addressIndex itself as the address; when false it sends the id of
     * addresses.get(addressIndex).
     */
    private boolean useMyAddress = false;
    /**
     * Stays null until the address request returns code 1; while null, tapping the address field
     * does nothing.
     */
    List<AddressListResponse.AddressItem> addresses;
    /**
     * Epoch milliseconds from the picker; 0 means not yet chosen and blocks submit, as does
     * startTime.
     */
    long endTime;
    long startTime;
    /**
     * Set by showTimePicker before the dialog opens so the shared picker callback knows which
     * field to fill.
     */
    int pickerTargetId;
    TimePickerDialog timePicker;
    /**
     * Set when a text popup opens and read by onMessageEvent(MessageEvent2) to route the entered
     * text.
     */
    int clickedViewId;
    /**
     * Uploaded as file[] on submit; holds original files until the compressed replacements arrive.
     */
    List<File> imageFiles = new ArrayList<>();
    private int imageCount = 0;
    private boolean imagesProcessing = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or a cancelled pick leaves all image state unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE) {
            imageFiles.clear();
            List<PictureItem> pictureItems = new ArrayList<>();
            // mSelected holds one file path per picked image; each path feeds both the upload list
            // and the displayed item.
            List<String> mSelected = com.zhihu.matisse.a_2.a(data);
            // Compression reports each file separately, so imageCount holds the files still
            // pending and the flag clears once none remain. Each picked file keeps its slot until
            // its compressed file replaces it; after onError it is sent uncompressed.
            imageCount += mSelected.size();
            imagesProcessing = imageCount > 0;
            for (int i = 0; i < mSelected.size(); i++) {
                final String path = mSelected.get(i);
                imageFiles.add(new File(path));
                d.b_2 builder = d.c(this);
                builder.a(mSelected.get(i));
                // The filter callback returns false for an empty path and for any name ending in
                // .gif regardless of case, e.g. "A.GIF" lowercases to "a.gif".
                builder.a(100).b(com.blankj.utilcode.util.i.d()).a(new top.zibin.luban.a_2() {
                    @Override
                    public boolean a(String s) {
                        return !TextUtils.isEmpty(s) && !s.toLowerCase().endsWith(".gif");
                    }
                }).a(new e() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void a(File file) {
                        // File.equals compares path names, so the slot is found by the original
                        // path; if that entry was removed meanwhile, indexOf gives -1 and the
                        // compressed file is dropped.
                        int slot = imageFiles.indexOf(new File(path));
                        if (slot >= 0) {
                            imageFiles.set(slot, file);
                        }
                        if (--imageCount == 0) {
                            imagesProcessing = false;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (--imageCount == 0) {
                            imagesProcessing = false;
                        }
                    }
                }).a();
                // The displayed item always uses the original path, not the compressed file.
                pictureItems.add(new PictureItem(mSelected.get(i)));
            }
            pictureUploadView.setAddData(pictureItems);
            // The media scanner broadcast is sent only when exactly one image was picked.
            if (mSelected.size() == 1) {
                String fileName = mSelected.get(0);
                Uri fileUri = Uri.fromFile(new File(fileName));
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_num:
            case R.id.tv_record:
            case R.id.tv_carry:
            case R.id.tv_title:
                // All four text fields share one popup type; the remembered id is the only link
                // between the popup's result and its field.
                clickedViewId = v.getId();
                com.lxj.xpopup.a_2.a_3 builder = new com.lxj.xpopup.a_2.a_3(activity);
                builder.a(Boolean.TRUE);
                CustomEditTextBottomPopup popup;
                // Only the attendee count field builds its popup with the extra true argument.
                if (v.getId() == R.id.tv_num)
                    popup = new CustomEditTextBottomPopup(activity, true);
                else {
                    popup = new CustomEditTextBottomPopup(activity);
                }
                builder.a(popup);
                popup.show();
                break;
            case R.id.btn_submit:
                final String title = titleView.getText().toString().trim();
                String htmlContent = contentEdit.getEditableText().toString().trim();
                String liexiNum = numView.getText().toString().trim();
                String host = carryView.getText().toString().trim();
                String recorder = recordView.getText().toString().trim();
                // Read from the launching intent; when the extra is absent it is -1, which fails
                // the check below.
                int interview_category_id = getIntent().getIntExtra("category_id", -1);
                // Untouched fields are detected by comparing their text to these fixed initial
                // strings; the content box must be non-empty after trim.
                if (interview_category_id != -1 && addressIndex != -1 && startTime != 0 && endTime != 0
                        && !TextUtils.isEmpty(htmlContent)
                        && !TextUtils.equals(titleView.getText().toString(), "请输入会议议题名称")
                        && !TextUtils.equals(addressView.getText().toString(), "填写会议举办地点")
                        && !TextUtils.equals(recordView.getText().toString(), "填写")
                        && !TextUtils.equals(carryView.getText().toString(), "填写")) {
                    // The wait applies while any selected image is still pending.
                    if (imagesProcessing) {
                        SnackbarUtils.a(titleBar).a("图片还在进行处理中").a();
                        return;
                    }
                    WaitDialog.show(activity, "请稍候...");
                    com.zhouyou.http.request.d request;
                    request = com.zhouyou.http.a_2.d(AppConfig.baseUrl + "/api/zhibuhuodong/addhuiyi");
                    request.b("title", title);
                    request.b("liexirenshu", liexiNum);
                    request.b("zhuchiren", host);
                    request.b("jiluren", recorder);
                    // Example: with a list pick at position 2 the server receives
                    // addresses.get(2).getId(); with a custom address the MessageEvent3 id is sent
                    // directly.
                    if (useMyAddress)
                        request.b("address", "" + addressIndex);
                    else
                        request.b("address", addresses.get(addressIndex).getId() + "");
                    request.b("content", htmlContent);
                    request.b("category_id", "" + interview_category_id);
                    // Milliseconds become whole seconds by integer division, e.g.
                    // 1,700,000,000,999 ms is sent as 1700000000.
                    request.b("bgtime", "" + startTime / 1000);
                    request.b("endtime", "" + endTime / 1000);
                    // The progress callback ignores its arguments, so no upload progress is shown.
                    request.a("file[]", imageFiles, new com.zhouyou.http.c.a_2() {
                        @Override
                        public void a(long bytesWritten, long contentLength, boolean done) {

                        }
                    });
                    request.a(new f<String>() {
                        @Override
                        public void d() {
                            super.d();
                            SnackbarUtils.a(titleBar).a("正在加载").a();
                        }

                        @Override
                        public void a(ApiException e) {
                            TipDialog.dismiss();
                            e.printStackTrace();
                            SnackbarUtils.a(titleBar).a("服务器错误!错误代码:" + e.getCode()).b();
                        }

                        @Override
                        public void a(String t) {
                            TipDialog.dismiss();
                            try {
                                // Code 1 returns RESULT_OK to the caller and closes; -1 sends the
                                // user to the "login" route; any other code shows the server's
                                // message; unparsable text lands in the catch.
                                EmptyResultBean resultBean = gson.fromJson(t, EmptyResultBean.class);
                                if (resultBean.getCode() == 1) {
                                    p.b("发布完成");
                                    AddMeetingActivity.this.setResult(RESULT_OK);
                                    AddMeetingActivity.this.finish();
                                } else if (resultBean.getCode() == -1) {
                                    p.b("身份信息已过期,请重新登录");
                                    com.chenenyu.router.i.a("login").a(activity);
                                } else {
                                    SnackbarUtils.a(titleBar).a(resultBean.getMsg()).a();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                SnackbarUtils.a(titleBar).a("服务器竟然出错了!").b();
                            }
                        }
                    });
                } else {
                    SnackbarUtils.a(submitButton).a("请将信息填写完整").a();
                }
                break;
            case R.id.tv_end_time:
            case R.id.tv_start_time:
                showTimePicker(v.getId());
                break;
            case R.id.tv_address:
                if (addresses != null) {
                    // One slot more than the list for the trailing "其他" entry, e.g. 3 addresses
                    // give 4 entries and position 3 opens the dialog fragment.
                    String[] address = new String[addresses.size() + 1];
                    for (int i = 0; i < addresses.size(); i++) {
                        address[i] = addresses.get(i).getName();
                    }
                    address[addresses.size()] = "其他";
                    new com.lxj.xpopup.a_2.a_3(activity)
                            .a("请选择一项", address,
                                    new com.lxj.xpopup.c.f() {
                                        @Override
                                        public void a(int position, String text) {
                                            // the last entry lets the user enter another address
                                            if (position == address.length - 1) {
                                                AddMeetingDialogFragment fragment =
                                                        new AddMeetingDialogFragment();
                                                fragment.show(getSupportFragmentManager(), null);
                                            } else {
                                                // Entries were filled in list order, so position is
                                                // also the index into addresses.
                                                addressIndex = position;
                                                addressView.setText(text);
                                                useMyAddress = false;
                                            }
                                        }
                                    }).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must follow setContentView because every findViewById call needs the inflated
        // layout.
        setContentView(R.layout.activity_add_meeting);
        initViews();
        initTitleBarWithTitle(titleBar, "发起会议");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent2 event) {
        // Ids other than the four popup fields are ignored, e.g. before any popup has opened
        // clickedViewId is 0 and the event changes nothing.
        switch (clickedViewId) {
            case R.id.tv_num:
                numView.setText(event.getMessage());
                break;
            case R.id.tv_title:
                titleView.setText(event.getMessage());
                break;
            case R.id.tv_carry:
                carryView.setText(event.getMessage());
                break;
            case R.id.tv_record:
                recordView.setText(event.getMessage());
                break;
        }
    }

    /**
     * Binds views and click handlers, installs the picture callbacks, then starts the address
     * request whose result fills addresses.
     */
    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleView = findViewById(R.id.tv_title);
        startTimeView = findViewById(R.id.tv_start_time);
        startTimeView.setOnClickListener(this);
        endTimeView = findViewById(R.id.tv_end_time);
        endTimeView.setOnClickListener(this);
        addressView = findViewById(R.id.tv_address);
        addressView.setOnClickListener(this);
        contentEdit = findViewById(R.id.et_content);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        pictureUploadView = findViewById(R.id.pick_pic);
        numView = findViewById(R.id.tv_num);
        numView.setOnClickListener(this);
        recordView = findViewById(R.id.tv_record);
        recordView.setOnClickListener(this);
        carryView = findViewById(R.id.tv_carry);
        carryView.setOnClickListener(this);

        // The picture view accepts at most 9 items.
        pictureUploadView.setMaxSize(9);
        pictureUploadView.setPicUploadCallback(new ListUpdater<PictureItem>() {
            @Override
            public void updateItem(int position, PictureItem item, List<PictureItem> dataList) {

            }

            @Override
            public void addItems(int position, List items) {
                // Removes the file at the given position from imageFiles, which relies on
                // imageFiles and the view's list sharing the same order.
                imageFiles.remove(position);
            }

            @Override
            public void setItems(int position, List dataList) {
                // On grant the picker opens with REQUEST_CODE_CHOOSE and the tapped position; on
                // denial only a snackbar is shown.
                PermissionUtils permissionUtils = PermissionUtils
                        .a("android.permission-group.STORAGE", "android.permission-group.CAMERA");
                permissionUtils.a(new PermissionUtils.d() {
                    @Override
                    public void a() {
                        MatisseHelper.openPicker(activity, REQUEST_CODE_CHOOSE,
                                position);

                    }

                    @Override
                    public void b() {
                        SnackbarUtils.a(titleBar).a("功能所需权限被禁用").b();
                    }
                });
                permissionUtils.a();
            }
        });

        // Sent once per activity creation; nothing retries it after a failure.
        com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/zhibuhuodong/address").a(new f<String>() {

            @Override
            public void a(ApiException e) {
                e.printStackTrace();
                SnackbarUtils.a(titleBar).a("服务器错误!错误代码:" + e.getCode()).b();
            }

            @Override
            public void a(String o) {
                try {
                    AddressListResponse listResponse =
                            gson.fromJson(o, AddressListResponse.class);
                    // Any code other than 1 or -1 is silently ignored and leaves addresses null.
                    if (listResponse.getCode() == 1) {
                        addresses = listResponse.getData();
                    } else if (listResponse.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        com.chenenyu.router.i.a("login").a(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.a(titleBar).a("服务器竟然出错了!").b();
                }
            }
        });
    }

    @Override
    public void a(TimePickerDialog timePickerDialog, long millseconds) {
        // The label is formatted first; an id other than the two time fields leaves both fields
        // and times unchanged.
        String text = formatTime(millseconds);
        switch (pickerTargetId) {
            case R.id.tv_start_time:
                startTime = millseconds;
                startTimeView.setText(text);
                break;
            case R.id.tv_end_time:
                endTime = millseconds;
                endTimeView.setText(text);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent3 event) {
        // Only the "choose_my_address" type is handled; its id is stored as-is in addressIndex.
        if (event.getType().equals("choose_my_address")) {
            addressIndex = event.getId();
            addressView.setText(event.getName());
            useMyAddress = true;
        }
    }

    /**
     * The picker starts at the current time and offers up to now plus timeRangeMillis, 5 × 365
     * days = 157,680,000,000 ms, ignoring leap days.
     */
    private void showTimePicker(int targetId) {
        pickerTargetId = targetId;
        timePicker = new TimePickerDialog.a_2()
                .a(AddMeetingActivity.this)
                .a("关闭")
                .f("确定")
                .g("请选择时间")
                .h("年")
                .e("月")
                .b("日")
                .c("时")
                .d("分")
                .a(false)
                .c(System.currentTimeMillis())
                .b(System.currentTimeMillis() + timeRangeMillis)
                .a(System.currentTimeMillis())
                .a(getResources().getColor(R.color.timepicker_dialog_bg))
                .a(Type.ALL)
                .b(getResources().getColor(R.color.timetimepicker_default_text_color))
                .c(getResources().getColor(R.color.timepicker_toolbar_bg))
                .d(14)
                .a();
        // The chosen value arrives later through a(TimePickerDialog, long) on this activity.
        timePicker.show(getSupportFragmentManager(), null);
    }

    /**
     * Example: a value of 0 ms becomes the epoch instant rendered in the device's time zone as
     * yyyy-MM-dd HH:mm:ss.
     */
    public String formatTime(long time) {
        Date curDate = new Date(time);
        return dateFormat.format(curDate);
    }
}
