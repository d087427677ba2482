/*
 * Shows one mailbox letter, passed in the "data" extra, and lets a replier post a reply to it.
 * initViews fills the header, sender and content views from the letter's getters and loads the
 * avatar from baseUrl plus its url. It shows either the existing reply or, when is_reply is true
 * and there is no reply yet, the release button. Attachments appear in a three-column grid; a tap
 * opens DragPhotoActivity with the tapped cell's screen bounds. Tapping release records
 * pendingAction and shows CustomEditTextBottomPopup. onMessageEvent then posts the MessageEvent2
 * content to addhuifu and, on code 1, switches the screen to show the reply and sets RESULT_OK.
 */
package jaltaro.dangjian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.bumptech.glide.b_2;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.i;
import com.lxj.xpopup.core.BasePopupView;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.ImgListAdapter;
import jaltaro.dangjian.base.BaseBusActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.event.MessageEvent2;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.net.MailboxListBean;
import jaltaro.dangjian.utils.TimeUtils;
import jaltaro.dangjian.widget.CustomEditTextBottomPopup;
import jaltaro.dangjian.widget.TitleBar;

public class MailboxDetailActivity extends BaseBusActivity implements View.OnClickListener{
    private TitleBar titleBar;
    private TextView titleText;
    private TextView timeText;
    private CircleImageView avatarImage;
    private TextView nameText;
    private TextView contentText;
    private TextView replyText;
    private TextView releaseButton;
    private RecyclerView picList;

    /**
     * Null when the caller sends no "data" extra; initViews then leaves every field empty and
     * shows neither the reply nor the button.
     */
    MailboxListBean.DataBean.ListBean mailData;
    /**
     * Stays 0 until release is tapped, so onMessageEvent ignores MessageEvent2 events that arrive
     * before the reply popup has been opened.
     */
    int pendingAction;
    /**
     * Comes from the is_reply extra and defaults to false, so the release button appears only when
     * the caller grants reply rights explicitly.
     */
    boolean isReply=false;

    private void initViews() {
        titleBar=findViewById(R.id.title_bar);
        titleText=findViewById(R.id.tv_title);
        timeText=findViewById(R.id.tv_time);
        avatarImage=findViewById(R.id.iv_avatar);
        nameText=findViewById(R.id.tv_name);
        contentText=findViewById(R.id.tv_content);
        replyText=findViewById(R.id.tv_reply);
        releaseButton=findViewById(R.id.tv_release);
        picList=findViewById(R.id.rv_pic);

        releaseButton.setOnClickListener(this);

        mailData=getIntent().getParcelableExtra("data");
        isReply=getIntent().getBooleanExtra("is_reply",false);
        if(mailData!=null) {
            titleText.setText(mailData.getFolder());
            timeText.setText(TimeUtils.getRelativeTime(mailData.getSendTime()));
            nameText.setText(mailData.getExtra());
            contentText.setText(mailData.getSender());
            b_2.a(activity)
                    .a(AppConfig.baseUrl+mailData.getUrl())
                    .a(avatarImage);

            // An existing reply takes priority: a letter that already has a body never shows the
            // release button, even when isReply is true. The reply line joins the body, a blank
            // line and the relative read time.
            if(!TextUtils.isEmpty(mailData.getBody())) {
                replyText.setVisibility(View.VISIBLE);
                replyText.setText("领导回复:"+mailData.getBody()+"\r\n \r\n"+TimeUtils.getRelativeTime(mailData.getReadTime()));
            }else if (isReply){
                releaseButton.setVisibility(View.VISIBLE);
            }
            // A null or empty attachment list leaves the grid hidden, so no adapter is created.
            if(mailData.getAttachments() != null && mailData.getAttachments().size() > 0) {
                picList.setVisibility(View.VISIBLE);

                picList.setLayoutManager(new GridLayoutManager(activity, 3));
                ImgListAdapter adapter=new ImgListAdapter(activity, mailData.getAttachments());
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        Intent intent = new Intent(activity, DragPhotoActivity.class);
                        // 做动画的view
                        int[] location=new int[2];
                        view.getLocationOnScreen(location);

                        intent.putExtra("img", mailData.getAttachments().get(position));
                        intent.putExtra("left", location[0]);
                        intent.putExtra("top", location[1]);
                        intent.putExtra("height", view.getHeight());
                        intent.putExtra("width", view.getWidth());
                        startActivity(intent);
                        // A transition of 0, 0 turns off the default window animation for this
                        // launch.
                        overridePendingTransition(0, 0);
                    }
                });
                picList.setAdapter(adapter);

            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_release:
                // The release id is recorded here so the event handler can tell that this popup
                // produced the content.
                pendingAction=view.getId();
                com.lxj.xpopup.a_2.a_3 builder=new com.lxj.xpopup.a_2.a_3(activity);
                builder.a(Boolean.TRUE);
                BasePopupView popupView=new CustomEditTextBottomPopup(activity);
                builder.a(popupView);
                popupView.show();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_mail_detail);
        initViews();
        initTitleBarStyle(titleBar,true);
        setStatusBarColor(R.color.white,true);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MessageEvent2 event) {
        // This handler runs on the main thread for every MessageEvent2, so the pendingAction check
        // keeps events from other sources from triggering a post.
        if(pendingAction==R.id.tv_release) {
            // Empty content shows a "please fill in completely" snackbar and sends nothing; the
            // popup can be opened again.
            if(TextUtils.isEmpty(event.getContent())) {
                SnackbarUtils emptyTip=SnackbarUtils.a(titleBar);
                emptyTip.a("请填写完整");
                emptyTip.a();
                return;
            }
            // The reply is tied to the letter through its kind value, sent as the id parameter.
            c request=com.zhouyou.http.a_2.c(AppConfig.baseUrl+"/api/xinxiang/addhuifu")
                    .b("content",event.getContent())
                    .b("id",""+mailData.getKind());
            request.a(new f<String>() {
                @Override
                public void a(ApiException apiException) {
                    apiException.printStackTrace();
                    SnackbarUtils snackbarUtils=SnackbarUtils.a(titleBar);
                    snackbarUtils.a("服务器错误!错误代码:"+ apiException.getCode());
                    snackbarUtils.b();
                }

                @Override
                public void a(String s) {
                    try {
                        EmptyResultBean bean= gson.fromJson(s, EmptyResultBean.class);
                        if(bean.getCode()==1) {
                            final SnackbarUtils snackbarUtils=SnackbarUtils.a(titleBar);
                            snackbarUtils.a(bean.getMsg());
                            snackbarUtils.a();
                            // RESULT_OK lets the opening screen know a reply was posted. The
                            // button is hidden so the same letter cannot be answered twice from
                            // this screen.
                            setResult(RESULT_OK);
                            releaseButton.setVisibility(View.GONE);
                            replyText.setVisibility(View.VISIBLE);
                            // The displayed time is built locally as now minus 1000 ms, instead of
                            // coming from the server response.
                            replyText.setText("领导回复:"+event.getContent()+"\r\n \r\n"+TimeUtils.getRelativeTime(System.currentTimeMillis()-1000));

                        } else if(bean.getCode()==-1) {
                            p.b("身份信息已过期,请重新登录");
                            i.a("login")
                                    .a(activity);

                        } else {
                            final SnackbarUtils snackbarUtils=SnackbarUtils.a(titleBar);
                            snackbarUtils.a(bean.getMsg());
                            snackbarUtils.a();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SnackbarUtils snackbarUtils=SnackbarUtils.a(titleBar);
                        snackbarUtils.a("服务器竟然出错了!");
                        snackbarUtils.b();
                    }

                }
            });

        }
    }
}
