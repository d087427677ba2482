/*
 * Collects eight text values, two groups of four, and submits them for step 6, or in review mode
 * shows what was stored. Tapping a field records its view id in clickedViewId and opens a
 * CustomEditTextBottomPopup; an EditEvent received later on the main thread is routed by that id
 * into both the field's TextView and its String. Submit requires all eight Strings to be
 * non-empty, joins them into one key|value|label content string and sends it with id 6 to the add
 * endpoint, posting a refresh_step MessageEvent on success. With isReview set, the button is
 * hidden and loadContent fills the views from the index endpoint instead.
 */
package mg.dangjian.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.text.SimpleDateFormat;

import mg.dangjian.R;
import mg.dangjian.base.BaseBusFragment;
import mg.dangjian.model.EditEvent;
import mg.dangjian.model.MessageEvent;
import mg.dangjian.model.StringEvent;
import mg.dangjian.net.JPStepBean;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.CustomEditTextBottomPopup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** Fragment for Join Party Edit6 Page*/
//1种提交 1等反应  1种查看
public class JoinPartyEdit6Fragment extends BaseBusFragment implements View.OnClickListener {

    /**
     * Inflated only on the first onCreateView and reused afterwards, so the same field views, with
     * their text, come back when the fragment's view is recreated.
     */
    private View rootView;//缓存Fragment view

    private TextView tvName1;
    private TextView tvContact1;
    private TextView tvGroup1;
    private TextView tvPosition1;

    private TextView tvName2;
    private TextView tvContact2;
    private TextView tvGroup2;
    private TextView tvPosition2;

    private Button btnSubmit;

    /**
     * Read from the isReview argument; initViews uses it to hide the submit button and load the
     * stored answers instead of allowing edits.
     */
    private boolean isReview; //是否为审核查看

    /**
     * Formats the two server timestamps that loadContent posts in the StringEvent, as year, month
     * and day followed by hours and minutes.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    /**
     * Hold the values entered through the popup; submission reads only these, not the TextView
     * text, and each starts null, which TextUtils.isEmpty treats as empty.
     */
    String name1, name2, contact1, contact2, position1, position2, group1, group2;

    /**
     * Id of the field whose popup was opened last; while it is -1 an EditEvent matches no case and
     * is dropped, and it is not reset after an event, so a second event writes to the same field
     * again.
     */
    int clickedViewId = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read before initViews because initViews branches on isReview.
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            isReview = mBundle.getBoolean("isReview");
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_join_party_edit6, container, false);
        }
        initViews(rootView);
        return rootView;
    }

    /**
     * Runs on the main thread, so the TextViews can be set directly; the target field depends only
     * on clickedViewId at the moment the event is delivered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditEvent msg) {
        switch (clickedViewId) {
            case R.id.tv_name1:
                name1 = msg.getMessage();
                tvName1.setText(msg.getMessage());
                break;
            case R.id.tv_name2:
                name2 = msg.getMessage();
                tvName2.setText(msg.getMessage());
                break;
            case R.id.tv_contact1:
                contact1 = msg.getMessage();
                tvContact1.setText(msg.getMessage());
                break;
            case R.id.tv_contact2:
                contact2 = msg.getMessage();
                tvContact2.setText(msg.getMessage());
                break;
            case R.id.tv_position1:
                position1 = msg.getMessage();
                tvPosition1.setText(msg.getMessage());
                break;
            case R.id.tv_position2:
                position2 = msg.getMessage();
                tvPosition2.setText(msg.getMessage());
                break;
            case R.id.tv_group1:
                group1 = msg.getMessage();
                tvGroup1.setText(msg.getMessage());
                break;
            case R.id.tv_group2:
                group2 = msg.getMessage();
                tvGroup2.setText(msg.getMessage());
                break;
        }

    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; arguments
     * are passed through newInstance instead.
     */
    public JoinPartyEdit6Fragment() {
    }

    /**
     * Stores the review flag in the arguments Bundle, which survives fragment recreation and is
     * read back in onCreateView.
     */
    public static JoinPartyEdit6Fragment newInstance(boolean review) {
        JoinPartyEdit6Fragment fragment = new JoinPartyEdit6Fragment();
        Bundle args = new Bundle();
        args.putBoolean("isReview", review);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_submit:
                // All eight values must be non-empty; null or an empty string in any one of them
                // shows a toast and nothing is sent.
                if(TextUtils.isEmpty(name1)||TextUtils.isEmpty(contact1)||TextUtils.isEmpty(position1)||TextUtils.isEmpty(group1)||TextUtils.isEmpty(name2)||TextUtils.isEmpty(contact2)||TextUtils.isEmpty(position2)||TextUtils.isEmpty(group2)) {
                    ToastUtils.showShort("请填写完整");
                } else {
                    WaitDialog.show(mActivity,"请稍候...");
                    // Each entry is key|value|label followed by a comma, and the last one has no
                    // comma; for example name1 "A" and contact1 "B" make the content start with
                    // xm1_6|A|姓名,lxfs1_6|B|联系方式, followed by the other six entries.
                    String itemName1="xm1_6|"+name1+"|姓名,";
                    String itemName2="lxfs1_6|"+contact1+"|联系方式,";
                    String itemName3="szzb1_6|"+group1+"|所在支部,";
                    String itemName4="xrzw1_6|"+position1+"|现任职务,";
                    String itemName5="xm2_6|"+name2+"|姓名,";
                    String itemName6="lxfs2_6|"+contact2+"|联系方式,";
                    String itemName7="szzb2_6|"+group2+"|所在支部,";
                    String itemName8="xrzw2_6|"+position2+"|现任职务";
                    // A GET request carries the whole content string as a query parameter,
                    // together with id 6.
                    GetRequest rq = EasyHttp.get(AppConfig.baseUrl + "/api/dangyuanfazhan/add");
                    rq.params("id", "6")
                            .params("content",itemName1+itemName2+itemName3+itemName4+itemName5+itemName6+itemName7+itemName8)
                            .execute(new SimpleCallBack<String>() {
                                @Override
                                public void onError(ApiException e) {
                                    TipDialog.dismiss();
                                    e.printStackTrace();
                                    ToastUtils.showShort("服务器错误!错误代码:" + e.getCode());
                                }

                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        TipDialog.dismiss();
                                        // Status 1 means the step was saved, -1 means the login
                                        // has expired and routes to the login screen, and any
                                        // other status shows the server's message.
                                        SimpleBean mSimpleBean = mGson.fromJson(response, SimpleBean.class);
                                        if (mSimpleBean.getStatus() == 1) {
                                            EventBus.getDefault().post(new MessageEvent("refresh_step"));
                                        } else if (mSimpleBean.getStatus() == -1) {
                                            ToastUtils.showShort("身份信息已过期,请重新登录");
                                            Router.build("login").go(mActivity);
                                        } else {
                                            ToastUtils.showShort(mSimpleBean.getMsg());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ToastUtils.showShort("加载失败:" + e.getMessage());
                                    }
                                }
                            });
                }
                break;
            case R.id.tv_name1:
            case R.id.tv_name2:
            case R.id.tv_contact1:
            case R.id.tv_contact2:
            case R.id.tv_position1:
            case R.id.tv_position2:
            case R.id.tv_group1:
            case R.id.tv_group2:
                // The id is kept so the EditEvent coming back from the popup is written to this
                // field; tapping another field before the event arrives sends it to that field
                // instead.
                clickedViewId = view.getId();
                XPopup.Builder dialog = new XPopup.Builder(mActivity);
                // Makes XPopup open the soft keyboard as soon as the popup is shown.
                dialog.autoOpenSoftInput(true);
                BasePopupView popupView = new CustomEditTextBottomPopup(mActivity, false);
                dialog.asCustom(popupView);
                popupView.show();
                break;
        }
    }

    private void loadContent() {
        WaitDialog.show(mActivity,"请稍候...");
        // Fetches the stored answers for step 6 from the index endpoint; initViews calls it only
        // in review mode.
        GetRequest rq= EasyHttp.get(AppConfig.baseUrl+"/api/dangyuanfazhan/index");
        rq.params("id","6").execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                TipDialog.dismiss();
                e.printStackTrace();
                ToastUtils.showShort("服务器错误!错误代码:"+e.getCode());
            }

            @Override
            public void onSuccess(String response) {
                try {
                    TipDialog.dismiss();
                    JPStepBean mJPStepBean=mGson.fromJson(response,JPStepBean.class);
                    if (mJPStepBean.getStatus()==1){
                        // The two server times are in seconds; multiplying by 1000L gives
                        // milliseconds in long arithmetic, e.g. 1,000 s becomes 1,000,000 ms, and
                        // the formatted create_time and shenhetime are posted in that order as a
                        // StringEvent.
                        EventBus.getDefault().post(new StringEvent(TimeUtils.millis2String(mJPStepBean.getData().getCreate_time()*1000L, dateFormat),TimeUtils.millis2String(mJPStepBean.getData().getShenhetime()*1000L,dateFormat)));
                        // Items are matched by the same keys that onClick sends, so each stored
                        // value lands in its own TextView; items with any other name are skipped.
                        for (JPStepBean.DataBean.ContentBean item : mJPStepBean.getData().getContent()) {
                            switch (item.getName()) {
                                case "xm1_6":
                                    tvName1.setText(item.getValue());
                                    break;
                                case "lxfs1_6":
                                    tvContact1.setText(item.getValue());
                                    break;
                                case "szzb1_6":
                                    tvGroup1.setText(item.getValue());
                                    break;
                                case "xrzw1_6":
                                    tvPosition1.setText(item.getValue());
                                    break;
                                case "xm2_6":
                                    tvName2.setText(item.getValue());
                                    break;
                                case "lxfs2_6":
                                    tvContact2.setText(item.getValue());
                                    break;
                                case "szzb2_6":
                                    tvGroup2.setText(item.getValue());
                                    break;
                                case "xrzw2_6":
                                    tvPosition2.setText(item.getValue());
                                    break;
                            }
                        }
                    } else if (mJPStepBean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(mActivity);
                    } else {
                        ToastUtils.showShort(mJPStepBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors, or a missing data or content field, end here with a generic
                    // toast.
                    ToastUtils.showShort("服务器竟然出错了!");
                }
            }

        });
    }


    /**
     * Binds the eight fields and the submit button to this fragment's onClick; it runs on every
     * onCreateView, so in review mode each view creation fetches the content again.
     */
    private void initViews(View view) {
        tvName1=view.findViewById(R.id.tv_name1);
        tvName1.setOnClickListener(this);
        tvContact1=view.findViewById(R.id.tv_contact1);
        tvContact1.setOnClickListener(this);
        tvGroup1=view.findViewById(R.id.tv_group1);
        tvGroup1.setOnClickListener(this);
        tvPosition1=view.findViewById(R.id.tv_position1);
        tvPosition1.setOnClickListener(this);

        tvName2=view.findViewById(R.id.tv_name2);
        tvName2.setOnClickListener(this);
        tvContact2=view.findViewById(R.id.tv_contact2);
        tvContact2.setOnClickListener(this);
        tvGroup2=view.findViewById(R.id.tv_group2);
        tvGroup2.setOnClickListener(this);
        tvPosition2=view.findViewById(R.id.tv_position2);
        tvPosition2.setOnClickListener(this);

        btnSubmit=view.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        //如果是审核查看
        if (isReview){
            // GONE also removes the button from the layout, so nothing can be submitted in review
            // mode.
            btnSubmit.setVisibility(View.GONE);
            loadContent();
        }
    }

}
