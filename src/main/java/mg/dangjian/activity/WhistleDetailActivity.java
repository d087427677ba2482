/*
 * Shows one whistle mission: it loads the mission detail by the intent's id, fills the header and
 * three lists, and picks which action area to show. initViews sends the detail request; its
 * callback may call refreshProgress, which loads progress by kid and restyles the two step
 * buttons. The same refresh runs again whenever a "refresh_status" bus event arrives. Button
 * clicks either open the progress screen or show a dialog, passing kid or the mission id.
 * progressData stays null until a progress load succeeds, and the list item click checks for that.
 */
package mg.dangjian.activity;

import android.content.Intent;
import com.chenenyu.router.annotation.Route;
import com.zhouyou.http.EasyHttp;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chenenyu.router.Router;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.WhistleInspectAdapter;
import mg.dangjian.adapter.WhistleSubordinateAdapter;
import mg.dangjian.base.BaseBusActivity;
import mg.dangjian.base.BaseButtonDialogFragment;
import mg.dangjian.fragment.WhistleOverDialogFragment;
import mg.dangjian.fragment.WhistleStep1DialogFragment;
import mg.dangjian.fragment.WhistleStep2DialogFragment;
import mg.dangjian.model.MessageEvent;
import mg.dangjian.net.WhistleDetailBean;
import mg.dangjian.net.WhistleProgressBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route("whistle_detail")
public class WhistleDetailActivity extends BaseBusActivity implements View.OnClickListener {
    /**
     * Read from the intent's "id" extra, or -1 if it is absent; it is sent as a string to the
     * detail request and passed to the end-mission dialog.
     */
    int missionId;
    /**
     * Read from the intent's "kid" extra; the value "0" makes refreshProgress hide the detail area
     * instead of sending a request.
     */
    String kid;
    SimpleDateFormat dateFormat;
    /**
     * Set only when the detail request succeeds; the subordinate list's item click listener reads
     * it later.
     */
    WhistleDetailBean.DataBean detailData;
    /**
     * Stays null until a progress response has status 1 and a data status above 0, so a null value
     * means step 1 is not yet done.
     */
    WhistleProgressBean.DataBean progressData;
    private View statusBar;
    private TitleBar titleBar;
    private CircleImageView avatarImage;
    private TextView nameText, timeText, contentText, step1Title, step1Text
            , step2Title, step2Text, titleText, step2Status;
    private Button step1Button, step2Button, missionOverButton;
    private ConstraintLayout detailLayout, qtldLayout, zrrLayout;
    private RecyclerView inspectList, qtldList, subordinateList;
    /**
     * Kept as fields so onActivityResult can reach the step-2 dialog after it has been shown.
     */
    BaseButtonDialogFragment step1Dialog, step2Dialog, overDialog;

    /**
     * One of 1030 to 1033, set in the detail callback; see the legend there.
     */
    private int actionState;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results are passed on to the step-2 dialog only if one has been created during this
        // activity's life; otherwise only the base class handles them.
        super.onActivityResult(requestCode, resultCode, data);
        if (step2Dialog != null)
            step2Dialog.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_step1:
                // refreshProgress sets this label once step 1 is done, so a finished step opens
                // the progress screen instead of the dialog.
                if (step1Button.getText().toString().equals("查看")) {
                    Router.build("whistle_progress").with("kid", kid).go(activity);
                    return;
                }
                step1Dialog = new WhistleStep1DialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("kid", kid);
                step1Dialog.setArguments(bundle);
                step1Dialog.show(getSupportFragmentManager(), null);
                break;
            case R.id.btn_step2:
                // refreshProgress sets the same label on step 2 only when the progress data status
                // is 2.
                if (step2Button.getText().toString().equals("查看")) {
                    Router.build("whistle_progress").with("kid", kid).go(activity);
                    return;
                }
                step2Dialog = new WhistleStep2DialogFragment();
                bundle = new Bundle();
                bundle.putString("kid", kid);
                step2Dialog.setArguments(bundle);
                step2Dialog.show(getSupportFragmentManager(), null);
                break;
            case R.id.btn_mission_over:
                overDialog = new WhistleOverDialogFragment();
                bundle = new Bundle();
                // The end-mission dialog gets the numeric mission id, while the two step dialogs
                // get the string kid.
                bundle.putInt("id", missionId);
                overDialog.setArguments(bundle);
                overDialog.show(getSupportFragmentManager(), null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whistle_detail);
        // initViews must run first, because it assigns titleBar and statusBar, which the next two
        // calls use.
        initViews();
        initTitleBarWithTitle(titleBar, "支部吹哨");
        setStatusBarView(statusBar, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // The subscriber runs on the main thread, so refreshProgress can update the views directly
        // when a dialog posts this message.
        if (event.getMessage().equals("refresh_status"))
            refreshProgress();
    }

    private void refreshProgress() {
        // Like the Intent extra it comes from, kid must be non-null here, or the equals call
        // throws.
        if (kid.equals("0")) {
            detailLayout.setVisibility(View.GONE);
        } else {
            GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/chuishao/keshidetail");
            request.params("id", kid);
            request.execute(new SimpleCallBack<String>() {
                @Override
                public void onError(ApiException e) {
                    SnackbarUtils.with(titleText).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        WhistleProgressBean bean = gson.fromJson(s, WhistleProgressBean.class);
                        // Both checks must pass: a top-level status of 1, and a data status above
                        // 0, meaning step 1 was reported. Any other response leaves the buttons as
                        // they were, with no message.
                        if (bean.getStatus() == 1 && bean.getData().getStatus() > 0) {
                            progressData = bean.getData();

                            // Marks step 1 as done and turns step 2 on: the step-2 button becomes
                            // clickable and gets the submit background, and the step-1 texts go
                            // gray while the step-2 texts go black.
                            step1Button.setText("查看");
                            step2Button.setClickable(true);
                            step2Button.setBackground(getResources().getDrawable(R.drawable.submit_button));

                            step2Status.setBackground(getResources().getDrawable(R.drawable.circle_small));
                            step1Title.setTextColor(getResources().getColor(R.color.text_gray));
                            step1Text.setTextColor(getResources().getColor(R.color.text_gray));
                            step2Title.setTextColor(getResources().getColor(R.color.text_black));
                            step2Text.setTextColor(getResources().getColor(R.color.text_black));
                            // Status 2 also marks step 2 done, so both steps show the view label
                            // and all step texts are gray.
                            if (progressData.getStatus() == 2) {
                                step2Button.setText("查看");
                                step2Title.setTextColor(getResources().getColor(R.color.text_gray));
                                step2Text.setTextColor(getResources().getColor(R.color.text_gray));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SnackbarUtils.with(titleText).setMessage("加载失败:" + e.getMessage()).showError();
                    }
                }
            });
        }
    }

    private void initViews() {
        ImageView bgImage = findViewById(R.id.iv_top_bg);
        statusBar = findViewById(R.id.status_bar);
        titleBar = findViewById(R.id.title_bar);
        titleText = findViewById(R.id.tv_title);
        avatarImage = findViewById(R.id.iv_avatar);
        nameText = findViewById(R.id.tv_name);
        timeText = findViewById(R.id.tv_time);
        CardView contentCard = findViewById(R.id.card_top);
        inspectList = findViewById(R.id.rv_zwqr);
        contentText = findViewById(R.id.tv_csnr);
        qtldList = findViewById(R.id.rv_qtld);
        subordinateList = findViewById(R.id.rv_zrr);
        step1Title = findViewById(R.id.tv_step1_title);
        step1Text = findViewById(R.id.tv_step1_text);
        step1Button = findViewById(R.id.btn_step1);
        View stepDivider = findViewById(R.id.line_bottom);
        step2Title = findViewById(R.id.tv_step2_title);
        step2Status = findViewById(R.id.tv_step2);
        step2Text = findViewById(R.id.tv_step2_text);
        step2Button = findViewById(R.id.btn_step2);
        detailLayout = findViewById(R.id.cl_detail);
        missionOverButton = findViewById(R.id.btn_mission_over);

        step1Button.setOnClickListener(this);
        step2Button.setOnClickListener(this);
        missionOverButton.setOnClickListener(this);

        qtldLayout = findViewById(R.id.cl_qtld);
        zrrLayout = findViewById(R.id.cl_zrr);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // The layout's views are all bound above this point, so the detail callback can fill them
        // in.
        missionId = getIntent().getIntExtra("id", -1);
        kid = getIntent().getStringExtra("kid");

        // The stored user id is compared with the mission's uid below to decide if this user
        // created the mission.
        final int userId = SPUtils.getInstance().getInt("sp_uid");
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/chuishao/detail");
        request.params("id", "" + missionId);
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                SnackbarUtils.with(titleText).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    WhistleDetailBean bean = gson.fromJson(s, WhistleDetailBean.class);
                    if (bean.getStatus() == 1) {
                        // The progress request is sent only when the mission has subordinate
                        // entries; case 1031 below may send it a second time.
                        if (bean.getData().getKeshilist() != null && bean.getData().getKeshilist().size() > 0)
                            refreshProgress();
                        detailData = bean.getData();
                        titleText.setText("【" + detailData.getType() + "】" + getIntent().getStringExtra("title"));
                        Glide.with(activity).load(AppConfig.baseUrl + detailData.getAvatar()).into(avatarImage);
                        nameText.setText(detailData.getUsername());
                        // The timestamp is in seconds, and multiplying by 1000L gives milliseconds
                        // in long arithmetic. For example, 1600000000 becomes 1600000000000
                        // without int overflow.
                        timeText.setText(TimeUtils.millis2String(detailData.getBgtime() * 1000L, dateFormat));
                        contentText.setText(detailData.getContent());
                        inspectList.setAdapter(new WhistleInspectAdapter(activity, detailData.getQuerenren()));
                        // Missions with is_jijie set hide both the subordinate-unit list and the
                        // responsible-person list.
                        if (detailData.isIs_jijie()) {
                            qtldLayout.setVisibility(View.GONE);
                            zrrLayout.setVisibility(View.GONE);
                        }
                        // Each subordinate entry's username and avatar are copied into a
                        // QuerenrenBean, so WhistleInspectAdapter can show them. allChecked stays
                        // true only if every entry has status 2, and also when the list is null or
                        // empty.
                        List<WhistleDetailBean.DataBean.QuerenrenBean> qtldInspectors = new ArrayList<>();
                        WhistleDetailBean.DataBean.QuerenrenBean qtldInspector;
                        boolean allChecked = true;
                        if (detailData.getKeshilist() != null) for (WhistleDetailBean.DataBean.KeshilistBean inspector : detailData.getKeshilist()) {
                            qtldInspector = new WhistleDetailBean.DataBean.QuerenrenBean();
                            qtldInspector.setUsername(inspector.getUsername());
                            qtldInspector.setAvatar(inspector.getAvatar());
                            qtldInspectors.add(qtldInspector);
                            if (inspector.getStatus() != 2) allChecked = false;
                        }
                        qtldList.setAdapter(new WhistleInspectAdapter(activity, qtldInspectors));

                        BaseQuickAdapter<WhistleDetailBean.DataBean.KeshilistBean, BaseViewHolder>
                                subordinateAdapter = new WhistleSubordinateAdapter(activity, detailData.getKeshilist());
                        // Clicking a child view resets the header from detailData; note that the
                        // time comes from create_time here, not bgtime. The progress screen opens
                        // only if that entry has reported and progressData has been loaded.
                        subordinateAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                            @Override
                            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                titleText.setText("【" + detailData.getType() + "】" + getIntent().getStringExtra("title"));
                                Glide.with(activity).load(AppConfig.baseUrl + detailData.getAvatar()).into(avatarImage);
                                nameText.setText(detailData.getUsername());
                                timeText.setText(TimeUtils.millis2String(detailData.getCreate_time() * 1000L, dateFormat));
                                contentText.setText(detailData.getContent());
                                // position indexes getKeshilist(), the same list the adapter was
                                // built from.
                                if (detailData.getKeshilist().get(position).isIsbaodao() && progressData != null) {
                                    Router.build("whistle_progress")
                                            .with("kid", "" + detailData.getKeshilist().get(position).getKeshibaodaoid())
                                            .go(activity);
                                }
                            }
                        });
                        subordinateList.setAdapter(subordinateAdapter);

                        // 1030: no reply yet, 1031: replied, 1032: all checked and the mission
                        // can be ended by its creator, 1033: all checked, nothing left to do
                        actionState = getIntent().getIntExtra("keshistatus", -1) == -1 ? 1030 : 1031;
                        if (allChecked) {
                            actionState = detailData.getUid() == userId ?
                                    getIntent().getIntExtra("status", -1) != 3 ? 1032 : 1033 : 1033;
                        }
                        switch (actionState) {
                            case 1030:
                            case 1033:
                                detailLayout.setVisibility(View.GONE);
                                missionOverButton.setVisibility(View.GONE);
                                break;
                            case 1031:
                                detailLayout.setVisibility(View.VISIBLE);
                                missionOverButton.setVisibility(View.GONE);
                                // Only state 1031 shows the detail area, and it reloads progress
                                // so the step buttons match the server.
                                refreshProgress();
                                break;
                            case 1032:
                                detailLayout.setVisibility(View.GONE);
                                missionOverButton.setVisibility(View.VISIBLE);
                                break;
                        }
                    } else if (bean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(titleText).setMessage(bean.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleText).setMessage("提交失败:" + e.getMessage()).showError();
                }
            }
        });
    }
}
