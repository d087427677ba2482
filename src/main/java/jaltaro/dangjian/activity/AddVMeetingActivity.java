/*
 * Lets the user start a meeting by entering a title and summary, then posts them with the channel
 * id from the launching intent to /api/huiyi/add. Tapping the title opens a
 * CustomEditTextBottomPopup, and onMessageEvent writes each MessageEvent2 value into the title on
 * the main thread. On code 1 the response data goes back to the caller under the "data" extra with
 * RESULT_OK. On -1 the user is routed to login, and any other code shows the server message.
 */
package jaltaro.dangjian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseBusActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.event.MessageEvent2;
import jaltaro.dangjian.net.MeetingResponse;
import jaltaro.dangjian.widget.CustomEditTextBottomPopup;
import jaltaro.dangjian.widget.TitleBar;

public class AddVMeetingActivity extends BaseBusActivity implements View.OnClickListener {
    /**
     * Read from the "id" extra in initViews; it stays null when the extra is missing.
     */
    String channelId;
    private TitleBar titleBar;
    private TextView titleText;
    private EditText contentEdit;
    private Button submitButton;

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.et_content);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        channelId = getIntent().getStringExtra("id");

        // Shown on every creation, telling the user the meeting is closed when its last member
        // leaves.
        MessageDialog.build(activity)
                .setMessage("当会议内最后一个人离开时，会议将被关闭")
                .setOkButton("我知道了")
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                String title = titleText.getText().toString().trim();
                String content = contentEdit.getEditableText().toString().trim();
                // The title counts as empty while it still reads "填写", so it must be changed
                // first; the summary must be non-blank after trimming.
                if (!title.equals("填写") && !TextUtils.isEmpty(content)) {
                    WaitDialog.show(activity, "请稍候...");
                    c request = (c) com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/huiyi/add");
                    request.b("channel_id", channelId);
                    request.b("title", title);
                    request.b("summary", content);
                    request.a(new f<String>() {
                        @Override
                        public void a(ApiException e) {
                            TipDialog.dismiss();
                            e.printStackTrace();
                            SnackbarUtils.a(titleBar).a("服务器错误!错误代码:" + e.getCode()).b();
                        }

                        @Override
                        public void a(String s) {
                            TipDialog.dismiss();
                            try {
                                MeetingResponse meetingResponse = gson.fromJson(s, MeetingResponse.class);
                                if (meetingResponse.getCode() == 1) {
                                    Intent intent = new Intent();
                                    // The parsed response's data is passed back under "data", and
                                    // only on code 1; other codes leave the activity open.
                                    intent.putExtra("data", meetingResponse.getData());
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else if (meetingResponse.getCode() == -1) {
                                    p.b("身份信息已过期,请重新登录");
                                    Router.build("login").go(activity);
                                } else {
                                    SnackbarUtils.a(titleBar).a(meetingResponse.getMsg()).a();
                                }
                            } catch (Exception exception) {
                                // A body gson cannot parse, or a null parse result, ends here with
                                // a generic server-error snackbar.
                                exception.printStackTrace();
                                SnackbarUtils.a(titleBar).a("服务器竟然出错了!").b();
                            }
                        }
                    });
                } else {
                    SnackbarUtils.a(submitButton).a("请将信息填写完整").a();
                }

                break;
            // Every tap builds a new popup view; the title text itself changes only in
            // onMessageEvent.
            case R.id.tv_title:
                XPopup.Builder builder = new XPopup.Builder(activity);
                builder.a(true);
                final BasePopupView popupView = new CustomEditTextBottomPopup(activity);
                builder.asCustom(popupView);
                popupView.show();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vmeeting);
        initViews();
        initTitleBarWithTitle(titleBar, "发起会议");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent2 event) {
        // Any MessageEvent2 received replaces the title, whichever code posted it.
        titleText.setText(event.getValue());
    }
}
