/*
 * Collects a meeting title and summary and sends them, along with the "id" extra as channel_id, as
 * a GET request to "/api/huiyi/add". The title is entered in a bottom popup, and onMessageEvent
 * writes any EditEvent message into the title view. On status 1 the activity returns the response
 * data in the "data" extra with RESULT_OK. Status -1 opens the "login" route, and other statuses
 * show the server message.
 */
package mg.dangjian.activity;

import android.content.Intent;
import com.zhouyou.http.EasyHttp;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.Route;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import mg.dangjian.R;
import mg.dangjian.base.BaseBusActivity;
import mg.dangjian.model.EditEvent;
import mg.dangjian.net.StringBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.CustomEditTextBottomPopup;
import mg.dangjian.widget.TitleBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered with the router under "add_vmeeting".
 */
@Route("add_vmeeting")
public class AddVMeetingActivity extends BaseBusActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private TextView titleView;
    private EditText contentEdit;
    private Button submitButton;
    /**
     * Taken from the "id" extra and sent unchanged as channel_id. It is null if the caller passed
     * no extra.
     */
    String meetingId;

    private void initViews() {
        titleBar=findViewById(R.id.title_bar);
        titleView=findViewById(R.id.tv_title);
        titleView.setOnClickListener(this);
        contentEdit=findViewById(R.id.et_content);
        submitButton=findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        meetingId=getIntent().getStringExtra("id");
        // Shown on every creation. It warns that the meeting closes once the last person in it
        // leaves.
        MessageDialog.build(activity).setMessage("当会议内最后一个人离开时，会议将被关闭").setOkButton("我知道了").show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vmeeting);
        initViews();
        initTitleBarWithTitle(titleBar,"发起会议");
        setStatusBarColor(R.color.colorPrimaryDark,false);
    }

    /**
     * Handles two views: the submit button, and the title view that opens the text popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                String titleText=titleView.getText().toString().trim();
                String contentText=contentEdit.getEditableText().toString().trim();
                // A title still reading "填写" counts as not filled in, as does a blank summary.
                if (titleText.equals("填写")||TextUtils.isEmpty(contentText)){
                    SnackbarUtils snackbarUtils=SnackbarUtils.with(submitButton);
                    snackbarUtils.setMessage("请将信息填写完整");
                    snackbarUtils.show();
                }else{
                    WaitDialog.show(activity,"请稍候...");
                    // A GET request, so all three values travel as query parameters.
                    GetRequest request = EasyHttp.get(AppConfig.baseUrl+"/api/huiyi/add");
                    request.params("channel_id",meetingId);
                    request.params("title",titleText);
                    request.params("summary",contentText);
                    request.execute(new SimpleCallBack<String>() {
                        @Override
                        public void onError(ApiException e) {
                            TipDialog.dismiss();
                            e.printStackTrace();
                            SnackbarUtils snackbarUtils=SnackbarUtils.with(titleBar);
                            snackbarUtils.setMessage("服务器错误!错误代码:"+e.getCode());
                            snackbarUtils.showError();
                        }
                        @Override
                        public void onSuccess(String s) {
                            // The wait dialog is closed before parsing, so it goes away even when
                            // parsing fails.
                            TipDialog.dismiss();
                            try {
                                StringBean stringBean=gson.fromJson(s,StringBean.class);
                                if (stringBean.getStatus()==1){
                                    Intent intent=new Intent();
                                    // The server's data string goes back to the caller under the
                                    // "data" extra.
                                    intent.putExtra("data",stringBean.getData());
                                    setResult(RESULT_OK,intent);
                                    finish();
                                }else if (stringBean.getStatus()==-1){
                                    ToastUtils.showShort("身份信息已过期,请重新登录");
                                    Router.build("login").go(activity);
                                }else{
                                    SnackbarUtils snackbarUtils=SnackbarUtils.with(titleBar);
                                    snackbarUtils.setMessage(stringBean.getMsg());
                                    snackbarUtils.show();
                                }
                            }catch (Exception e){
                                // Covers bodies that fail to parse and a null bean, and shows a
                                // generic server error.
                                e.printStackTrace();
                                SnackbarUtils snackbarUtils=SnackbarUtils.with(titleBar);
                                snackbarUtils.setMessage("服务器竟然出错了!");
                                snackbarUtils.showError();
                            }
                        }
                    });
                }
                break;
            case R.id.tv_title:
                XPopup.Builder popupBuilder = new XPopup.Builder(activity);
                // The keyboard opens with the popup, so the user can type right away.
                popupBuilder.autoOpenSoftInput(Boolean.valueOf(true));
                BasePopupView basePopupView= new CustomEditTextBottomPopup(activity);
                popupBuilder.asCustom(basePopupView);
                basePopupView.show();
                break;
            default:
                break;
        }
    }

//    接收修改内容
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditEvent event) {
        // Runs on the main thread, so it may touch the view. Every EditEvent overwrites the title,
        // whichever popup sent it.
        titleView.setText(event.getMessage());
    }
}
