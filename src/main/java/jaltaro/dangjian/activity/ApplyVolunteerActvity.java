/*
 * Collects an application form with a name, a phone number, a reason and, for one form type, a
 * skill and pictures, and posts it to the server. The "type" intent extra picks the title, which
 * views are shown and which endpoint onClick posts to. Tapping a text field opens a bottom popup,
 * and onMessageEvent writes the returned text into the view recorded in clickedViewId. Pictures
 * flow from the picker into onActivityResult, which fills selectedFiles and starts work on each
 * file; submit waits until picCount and uploading show that no work is pending. A server code of 1
 * finishes the activity with RESULT_OK, and -1 routes to the login screen.
 */
package jaltaro.dangjian.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.i;
import com.blankj.utilcode.util.p;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.lxj.xpopup.core.BasePopupView;
import com.zhihu.matisse.a_2;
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

import top.zibin.luban.d;
import top.zibin.luban.e;

public class ApplyVolunteerActvity extends BaseBusActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private TextView nameText;
    private TextView phoneText;
    private TextView skillText;
    private ConstraintLayout skillLayout;
    private PictureUploadView picUploadView;
    private Button submitButton;
    private View skillView;
    /**
     * Read from the "id" intent extra, defaulting to -1, and sent as the "id" field by both submit
     * paths.
     */
    private int volunteerId;
    /**
     * Read from the "type" intent extra. 10021 and 10022 are the only values handled; any other
     * value keeps the default layout, and pressing submit then does nothing.
     */
    private int type;
    private TextView reasonText;
    private EditText reasonEdit;

    /**
     * selectedFiles holds the files of the latest picker result in pick order, each replaced by its
     * compressed file once that is done. picCount is how many of them are still pending; uploading
     * stays true until it reaches zero.
     */
    List<File> selectedFiles = new ArrayList<>();
    private int picCount = 0;
    private boolean uploading = false;
    /**
     * Bumped on every picker result. Each callback captures the value current when it started, so
     * a callback from an earlier pick sees a mismatch and returns without touching selectedFiles
     * or picCount.
     */
    private int pickGeneration = 0;

    /**
     * Set in onClick before the popup opens and read in onMessageEvent to route the text. Its
     * initial 0 matches no case, so an event that arrives before any tap is dropped.
     */
    int clickedViewId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == -1 && requestCode == 101) {
            // Clearing first means selectedFiles holds only this pick's files, so the slot lookup
            // in the callbacks cannot match a file from a previous pick.
            selectedFiles.clear();
            final int generation = ++pickGeneration;
            List<PictureItem> list = new ArrayList();
            final List<String> select = a_2.a(intent);
            // With an empty selection picCount is 0 and no callback runs, so uploading stays true.
            // Submit still proceeds, because its guard also needs picCount to be non-zero.
            uploading = true;
            // picCount is set once, before any callback runs. For example, with 3 paths it starts
            // at 3, each finished file brings it down by one, and the third sets uploading back to
            // false.
            picCount = select.size();
            for (int index = 0; index < select.size(); index++) {
                // The path is captured as final so the callback can find its slot again.
                // File.equals compares pathnames, so the new File(source) in indexOf matches the
                // entry added on the next line.
                final String source = select.get(index);
                selectedFiles.add(new File(source));
                d.b_2 builder = d.c(this);
                builder.a(select.get(index));
                builder.a(100);
                builder.b(i.d());
                builder.a(new top.zibin.luban.a_2() {
                    @Override
                    public boolean a(String str) {
                        // Returns false for an empty path and for any path ending in ".gif"
                        // regardless of case. For example, "x.GIF" is lowercased to "x.gif" and
                        // returns false.
                        return !TextUtils.isEmpty(str) && !str.toLowerCase().endsWith(".gif");
                    }
                });

                builder.a(new e() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void a(File file) {
                        // uploading clears only once every selected path has produced a file, which
                        // takes the slot of its picked file. onError keeps the picked file. Files
                        // of an earlier pick are ignored.
                        if (generation != pickGeneration) {
                            return;
                        }
                        int slot = selectedFiles.indexOf(new File(source));
                        if (slot >= 0) {
                            selectedFiles.set(slot, file);
                        }
                        if (--picCount == 0) {
                            uploading = false;
                        }
                    }

                    @Override
                    public void onError(Throwable th) {
                        // Passing the picked file through the success handler means a failed file
                        // still lowers picCount, so one error cannot keep submit blocked.
                        a(new File(source));
                    }
                });
                builder.a();
                // The preview list uses the picked paths, not the processed files, so the view
                // shows the originals whatever the callbacks later put into selectedFiles.
                list.add(new PictureItem(select.get(index)));
            }
            picUploadView.setAddData(list);
            // The media scan broadcast is sent only when exactly one path was picked.
            if (select.size() == 1) {
                String path = select.get(0);
                Uri uri = Uri.fromFile(new File(path));
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The three text fields share one handler; only clickedViewId tells onMessageEvent which
        // of them to fill.
        switch (v.getId()) {
            case R.id.tv_name:
            case R.id.tv_phone:
            case R.id.tv_skill:
                clickedViewId = v.getId();
                com.lxj.xpopup.a_2.a_3 builder = new com.lxj.xpopup.a_2.a_3(activity);
                builder.a(Boolean.TRUE);
                BasePopupView popupView = new CustomEditTextBottomPopup(activity);
                builder.a(popupView);
                // The popup's text comes back through a MessageEvent2, not through a return value,
                // which is why the target view id is stored in a field.
                popupView.show();
                break;
            case R.id.btn_submit:
                String name = nameText.getText().toString().trim();
                String phone = phoneText.getText().toString().trim();
                // The reason is typed directly into the EditText, while name, phone and skill come
                // from popup edits. All values are trimmed, so input made only of whitespace
                // counts as empty.
                String reason = reasonEdit.getEditableText().toString().trim();
                switch (type) {
                    case 10021:
                        //志愿者申请
                        String skill = skillText.getText().toString().trim();
                        // This path needs all four fields. Pictures are optional: with none
                        // picked, selectedFiles is empty and picCount is 0.
                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(reason) && !TextUtils.isEmpty(skill)) {
                            // Submit is blocked while picked files are still pending.
                            if (picCount > 0 && uploading) {
                                SnackbarUtils instance = SnackbarUtils.a(titleBar);
                                instance.a("图片还在进行处理中");
                                instance.a();
                            } else {
                                WaitDialog.show(activity, "请稍候...");
                                com.zhouyou.http.request.d request = com.zhouyou.http.a_2.d(AppConfig.BASE_URL + "/api/zyzandbangfu/addzhiyuanzhe");
                                request.b("shanchang", skill);
                                // volunteerId is turned into a string by concatenation, so a
                                // missing extra is sent as "-1".
                                request.b("id", volunteerId + "");
                                request.b("lianxiren", name);
                                request.b("mobile", phone);
                                request.b("beizhu", reason);
                                // selectedFiles is read when submit is pressed. Slots whose
                                // callback has run hold the file from the callback, and the rest
                                // hold the picked file.
                                request.a("file[]", selectedFiles, new com.zhouyou.http.c.a_2() {
                                    @Override
                                    public void a(long bytesWritten, long contentLength, boolean done) {
                                    }
                                });
                                request.a(new f<String>() {
                                    @Override
                                    public void d() {
                                        super.d();
                                        SnackbarUtils instance = SnackbarUtils.a(titleBar);
                                        instance.a("正在加载");
                                        instance.a();
                                    }

                                    @Override
                                    public void a(ApiException e) {
                                        // The dialog is dismissed before the snackbar shows the
                                        // server's error code, so the wait state does not stay on
                                        // screen over the message.
                                        TipDialog.dismiss();
                                        SnackbarUtils instance = SnackbarUtils.a(titleBar);
                                        instance.a("服务器错误!错误代码:" + e.getCode());
                                        instance.b();
                                    }

                                    @Override
                                    public void a(String s) {
                                        try {
                                            TipDialog.dismiss();
                                            // If the body cannot be parsed, or Gson returns null
                                            // for empty input, the exception lands in the catch
                                            // below and is shown as a load failure.
                                            EmptyResultBean bean = gson.fromJson(s, EmptyResultBean.class);
                                            if (bean.getCode() == 1) {
                                                p.b("发布完成");
                                                // Setting RESULT_OK before finish() lets the
                                                // activity that started this screen see that the
                                                // submission succeeded.
                                                setResult(Activity.RESULT_OK);
                                                finish();
                                            } else {
                                                if (bean.getCode() == -1) {
                                                    p.b("身份信息已过期,请重新登录");
                                                    // Code -1 opens the "login" route but leaves this
                                                    // screen open, so the filled form remains on the
                                                    // back stack.
                                                    com.chenenyu.router.i.a("login").a(activity);
                                                } else {
                                                    SnackbarUtils instance = SnackbarUtils.a(titleBar);
                                                    // For any other code the server's own msg text is
                                                    // shown unchanged.
                                                    instance.a(bean.getMsg());
                                                    instance.a();
                                                }

                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            SnackbarUtils instance = SnackbarUtils.a(titleBar);
                                            instance.a("加载失败:" + e.getMessage());
                                            instance.b();
                                        }

                                    }
                                });
                            }
                        } else {
                            SnackbarUtils instance = SnackbarUtils.a(titleBar);
                            instance.a("请填写完整");
                            instance.b();
                        }
                        break;
                    case 10022:
                        //帮扶申请
                        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(reason)) {
                            SnackbarUtils instance = SnackbarUtils.a(titleBar);
                            instance.a("请填写完整");
                            instance.b();
                        } else {
                            WaitDialog.show(activity, "请稍候...");
                            com.zhouyou.http.request.c request = com.zhouyou.http.a_2.c(AppConfig.BASE_URL + "/api/zyzandbangfu/addbangfu");
                            request.b("id", volunteerId + "");
                            request.b("lianxiren", name);
                            request.b("mobile", phone);
                            request.b("beizhu", reason);
                            request.a(new f<String>() {
                                @Override
                                public void a(ApiException e) {
                                    SnackbarUtils instance = SnackbarUtils.a(titleBar);
                                    instance.a("服务器错误!错误代码:" + e.getCode());
                                    instance.b();
                                    e.printStackTrace();
                                    // The dialog is dismissed after the error snackbar is shown,
                                    // and the stack trace is printed as well.
                                    TipDialog.dismiss();
                                }

                                @Override
                                public void a(String s) {
                                    try {
                                        TipDialog.dismiss();
                                        // The response handling below mirrors the other path: 1
                                        // finishes with RESULT_OK, -1 routes to login, any other
                                        // code shows msg, and parse failures are caught.
                                        EmptyResultBean sqBangfuBean = gson.fromJson(s, EmptyResultBean.class);
                                        if (sqBangfuBean.getCode() == 1) {
                                            p.b("加入成功");
                                            setResult(Activity.RESULT_OK);
                                            finish();
                                        } else {
                                            if (sqBangfuBean.getCode() == -1) {
                                                p.b("身份信息已过期,请重新登录");
                                                com.chenenyu.router.i.a("login").a(activity);
                                            } else {
                                                SnackbarUtils instance = SnackbarUtils.a(titleBar);
                                                instance.a(sqBangfuBean.getMsg());
                                                instance.a();

                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        SnackbarUtils instance = SnackbarUtils.a(titleBar);
                                        instance.a("加载失败:" + e.getMessage());
                                        instance.b();
                                    }
                                }
                            });
                        }
                        break;
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_volunteer);
        initViews();
        initBarColor(R.color.colorPrimaryDark, false);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent2 event) {
        // The message goes to whichever of the three views was tapped last; every event overwrites
        // that view's text.
        switch (clickedViewId){
            case R.id.tv_name:
                nameText.setText(event.getMessage());
                break;
            case R.id.tv_phone:
                phoneText.setText(event.getMessage());
                break;
            case R.id.tv_skill:
                skillText.setText(event.getMessage());
                break;
        }
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        nameText = findViewById(R.id.tv_name);
        nameText.setOnClickListener(this);
        phoneText = findViewById(R.id.tv_phone);
        phoneText.setOnClickListener(this);
        skillText = findViewById(R.id.tv_skill);
        skillText.setOnClickListener(this);
        skillLayout = findViewById(R.id.cl_skill);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        skillView = findViewById(R.id.view_skill);
        picUploadView = findViewById(R.id.pick_pic);
        reasonText = findViewById(R.id.tv_reason);
        reasonEdit = findViewById(R.id.et_reason);

        // Both extras default to -1 when absent.
        volunteerId = getIntent().getIntExtra("id", -1);
        //志愿者申请的类型描述
        type = getIntent().getIntExtra("type", -1);
        switch (type) {
            case 10021:
                initTitleBarWithTitle(titleBar, "在线申请");
                break;
            case 10022:
                //帮扶申请
                initTitleBarWithTitle(titleBar, "帮扶说明");
                // For this type the skill row, its divider and the picture picker are hidden, and
                // the reason label is replaced.
                skillLayout.setVisibility(View.GONE);
                skillView.setVisibility(View.GONE);
                picUploadView.setVisibility(View.GONE);
                reasonText.setText("请说明帮扶计划及措施");
                break;
        }
        // At most 9 pictures can be managed by the picker view.
        picUploadView.setMaxSize(9);
        picUploadView.setPicUploadCallback(new ListUpdater<PictureItem>() {
            @Override
            public void addItems(int position, List items) {
                // Removes the file at the position the view reports, keeping selectedFiles in step
                // with the view's list. A position outside selectedFiles throws
                // IndexOutOfBoundsException.
                selectedFiles.remove(position);
            }

            @Override
            public void setItems(int position, List items) {
                // The storage and camera permission groups are requested before the picker opens.
                // If granted, the picker starts with request code 101 and the position; if not, a
                // snackbar reports that the permissions are disabled.
                PermissionUtils permissionUtils = PermissionUtils.a("android.permission-group.STORAGE", "android.permission-group.CAMERA");
                permissionUtils.a(new PermissionUtils.d() {
                    @Override
                    public void a() {
                        MatisseHelper.openPicker(activity, 101, position);
                    }

                    @Override
                    public void b() {
                        SnackbarUtils instance = SnackbarUtils.a(titleBar);
                        instance.a("功能所需权限被禁用");
                        instance.b();
                    }
                });
                permissionUtils.a();

            }

            @Override
            public void updateItem(int position, PictureItem item, List<PictureItem> items) {

            }
        });
    }
}
