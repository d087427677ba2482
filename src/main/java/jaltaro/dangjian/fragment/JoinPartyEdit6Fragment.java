/*
 * Collects and submits, or in review shows, a step-6 form about two people, each with name,
 * contact, branch and current post. Tapping any of the eight fields stores its view id in
 * clickedViewId and opens a CustomEditTextBottomPopup. A later MessageEvent2 writes its text into
 * both the backing string and the text view chosen by that id. Submit needs all eight strings
 * non-empty, joins them into one content string and posts it with id 6, sending MessageEvent3
 * "refresh_step" on success. In review mode, set through newInstance, the submit button is hidden
 * and loadData fills the views from the server.
 */
package jaltaro.dangjian.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.o;
import com.blankj.utilcode.util.p;
import com.chenenyu.router.i;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.lxj.xpopup.core.BasePopupView;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.event.MessageEvent2;
import jaltaro.dangjian.event.MessageEvent3;
import jaltaro.dangjian.event.TimeRangeEvent;
import jaltaro.dangjian.base.BaseBusFragment;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.net.JPStepBean;
import jaltaro.dangjian.widget.CustomEditTextBottomPopup;

//申请入党六,党员发展六
public class JoinPartyEdit6Fragment extends BaseBusFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreateView; when true, initViews hides the submit button and
     * loads the saved values instead of collecting them.
     */
    private boolean isReview;
    /**
     * Inflated once and reused, so a later onCreateView returns the same view tree.
     */
    private View rootView;
    private TextView name1Text;
    private TextView contact1Text;
    private TextView group1Text;
    private TextView position1Text;
    private TextView name2Text;
    private TextView contact2Text;
    private TextView group2Text;
    private TextView position2Text;
    private Button submitButton;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // The check reads the backing strings, not the text views, so only values entered
                // through the popup count; a null or empty value in any of the eight fields stops
                // the post and shows a prompt.
                if (!TextUtils.isEmpty(name1) && !TextUtils.isEmpty(contact1) && !TextUtils.isEmpty(position1) && !TextUtils.isEmpty(group1)
                        && !TextUtils.isEmpty(name2) && !TextUtils.isEmpty(contact2) && !TextUtils.isEmpty(position2) && !TextUtils.isEmpty(group2)) {
                    WaitDialog.show(activity, "请稍候...");
                    // Each entry is key|value|label followed by a comma, and the keys ending in _6
                    // match the item names loadData reads back; for example name1 = "A" gives
                    // "xm1_6|A|姓名,".
                    String p1 = "xm1_6|" + name1 + "|姓名,";
                    String p2 = "lxfs1_6|" + contact1 + "|联系方式,";
                    String p3 = "szzb1_6|" + group1 + "|所在支部,";
                    String p4 = "xrzw1_6|" + position1 + "|现任职务,";

                    String p5 = "xm2_6|" + name2 + "|姓名,";
                    String p6 = "lxfs2_6|" + contact2 + "|联系方式,";
                    String p7 = "szzb2_6|" + group2 + "|所在支部,";
                    // The last entry has no trailing comma, so the eight entries join into one
                    // comma-separated string with none at the end.
                    String p8 = "xrzw2_6|" + position2 + "|现任职务";

                    // The step is sent as the fixed id "6", the same id that loadData requests.
                    c r = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/dangyuanfazhan/add")
                            .b("id", "6")
                            .b("content", p1 + p2 + p3 + p4 + p5 + p6 + p7 + p8);

                    r.a(new f<String>() {
                        @Override
                        public void a(String s) {
                            try {
                                // Dismissed before parsing so the dialog closes even when fromJson
                                // or a getter throws into the catch below.
                                TipDialog.dismiss();
                                EmptyResultBean bean = gson.fromJson(s, EmptyResultBean.class);
                                // Code 1 is success, -1 means the login has expired and the user
                                // is routed to "login", and any other code shows the server's own
                                // message.
                                if (bean.getCode() == 1) {
                                    //通知刷新步骤
                                    org.greenrobot.eventbus.c.c().a(new MessageEvent3("refresh_step"));
                                } else if (bean.getCode() == -1) {
                                    p.b("身份信息已过期,请重新登录");
                                    i.a("login").a(activity);
                                } else {
                                    p.b(bean.getMsg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                p.b("加载失败:" + e.getMessage());
                            }
                        }

                        @Override
                        public void a(ApiException e) {
                            // Request failures end here, and the message includes the exception's
                            // code.
                            TipDialog.dismiss();
                            e.printStackTrace();
                            p.b("服务器错误!错误代码:" + e.getCode());
                        }
                    });
                } else {
                    p.b("请填写完整");
                }
                break;
            case R.id.tv_contact1:
            case R.id.tv_name1:
            case R.id.tv_position1:
            case R.id.tv_group1:
            case R.id.tv_contact2:
            case R.id.tv_name2:
            case R.id.tv_position2:
            case R.id.tv_group2:
                // Remembered so onMessageEvent knows which of the eight fields the returned text
                // belongs to; opening another field overwrites it.
                clickedViewId = v.getId();
                com.lxj.xpopup.a_2.a_3 popupBuilder = new com.lxj.xpopup.a_2.a_3(activity);
                popupBuilder.a((Boolean) true);
                BasePopupView popupView = new CustomEditTextBottomPopup(activity, false);
                popupBuilder.a(popupView);
                popupView.show();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments isReview keeps its default false, which gives the editable form.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isReview = bundle.getBoolean("isReview");
        }
        // rootView outlives the view, so the layout is inflated only the first time; initViews
        // still runs on every call and, in review mode, loads the data again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_join_party_edit6, container, false);
        }
        initViews(rootView);
        return rootView;
    }

    /**
     * Turns server times into text with year, month, day and hour:minute for the TimeRangeEvent.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    /**
     * Backing values for the eight fields, set only by onMessageEvent and checked on submit; they
     * start as null.
     */
    String name1, name2, contact1, contact2, position1, position2, group1, group2;

    /**
     * Runs on the main thread as the Subscribe annotation requests, so it may update the text
     * views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent2 event) {
        // While clickedViewId is still -1, before any field was tapped, no case matches and the
        // event changes nothing.
        switch (clickedViewId){
            case R.id.tv_name1:
                name1=event.getText();
                name1Text.setText(event.getText());
                break;
            case R.id.tv_name2:
                name2=event.getText();
                name2Text.setText(event.getText());
                break;
            case R.id.tv_contact1:
                contact1 = event.getText();
                contact1Text.setText(event.getText());
                break;
            case R.id.tv_contact2:
                contact2 = event.getText();
                contact2Text.setText(event.getText());
                break;
            case R.id.tv_position1:
                position1=event.getText();
                position1Text.setText(event.getText());
                break;
            case R.id.tv_position2:
                position2=event.getText();
                position2Text.setText(event.getText());
                break;
            case R.id.tv_group1:
                group1=event.getText();
                group1Text.setText(event.getText());
                break;
            case R.id.tv_group2:
                group2=event.getText();
                group2Text.setText(event.getText());
                break;
        }
    }

    /**
     * Stores isReview in the arguments, which onCreateView reads back.
     */
    public static JoinPartyEdit6Fragment newInstance(boolean isReview) {

        JoinPartyEdit6Fragment fragment = new JoinPartyEdit6Fragment();
        Bundle args = new Bundle();
        args.putBoolean("isReview", isReview);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fetches the saved step-6 entries and shows them; only initViews calls it, and only in review
     * mode.
     */
    private void loadData() {
        WaitDialog.show(activity, "请稍候...");

        c r = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/dangyuanfazhan/index")
                .b("id", "6");

        r.a(new f<String>() {
            @Override
            public void a(String s) {
                try {
                    TipDialog.dismiss();
                    JPStepBean bean = gson.fromJson(s, JPStepBean.class);
                    if (bean.getCode() == 1) {

                        //发送该阶段的时间范围
                        String tip = o.a(bean.getData().getEndTime() * 1000L, dateFormat);
                        // Server times are treated as seconds and scaled to milliseconds before
                        // formatting; 1000L keeps the product in long, so 3,000,000 s gives
                        // 3,000,000,000 ms without int overflow. The end time becomes tip and the
                        // create time maxTime.
                        String maxTime = o.a(bean.getData().getCreateTime() * 1000L, dateFormat);
                        org.greenrobot.eventbus.c.c().a(new TimeRangeEvent(tip, maxTime));


                        // The loop variable i hides the imported class i only inside this loop,
                        // and the login routing below still uses the class. Item names are the
                        // keys built on submit, and any other name is ignored. Only the text views
                        // are filled here, not the backing strings.
                        for (JPStepBean.DataBean.StepItem i : bean.getData().getItems()) {
                            switch (i.getName()) {
                                case "xm1_6":
                                    name1Text.setText(i.getValue());
                                    break;
                                case "xm2_6":
                                    name2Text.setText(i.getValue());
                                    break;
                                case "lxfs1_6":
                                    contact1Text.setText(i.getValue());
                                    break;
                                case "lxfs2_6":
                                    contact2Text.setText(i.getValue());
                                    break;
                                case "xrzw1_6":
                                    position1Text.setText(i.getValue());
                                    break;
                                case "xrzw2_6":
                                    position2Text.setText(i.getValue());
                                    break;
                                case "szzb1_6":
                                    group1Text.setText(i.getValue());
                                    break;
                                case "szzb2_6":
                                    group2Text.setText(i.getValue());
                                    break;
                            }
                        }
                    } else if (bean.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        i.a("login").a(activity);
                    } else {
                        p.b(bean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    p.b("服务器竟然出错了!");
                }
            }

            @Override
            public void a(ApiException e) {
                TipDialog.dismiss();
                e.printStackTrace();
                p.b("服务器错误!错误代码:" + e.getCode());
            }
        });
    }

    int clickedViewId = -1;

    /**
     * Binds the eight fields and the submit button to this listener, and onClick tells them apart
     * by view id.
     */
    private void initViews(View rootView) {
        name1Text = rootView.findViewById(R.id.tv_name1);
        name1Text.setOnClickListener(this);
        contact1Text = rootView.findViewById(R.id.tv_contact1);
        contact1Text.setOnClickListener(this);
        group1Text = rootView.findViewById(R.id.tv_group1);
        group1Text.setOnClickListener(this);
        position1Text = rootView.findViewById(R.id.tv_position1);
        position1Text.setOnClickListener(this);

        name2Text = rootView.findViewById(R.id.tv_name2);
        name2Text.setOnClickListener(this);
        contact2Text = rootView.findViewById(R.id.tv_contact2);
        contact2Text.setOnClickListener(this);
        group2Text = rootView.findViewById(R.id.tv_group2);
        group2Text.setOnClickListener(this);
        position2Text = rootView.findViewById(R.id.tv_position2);
        position2Text.setOnClickListener(this);

        submitButton = rootView.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        // In review mode the submit path is hidden and loadData fetches the stored values.
        if (isReview) {
            submitButton.setVisibility(View.GONE);

            loadData();
        }
    }
}
