/*
 * Drives a step-by-step membership application screen. It loads the user's current step from the
 * server; shows that step's title, description, progress image and review times; and swaps a
 * step-specific fragment into fl_content. Two separate requests fill the shared state: stepData
 * comes from index and infoList comes from buzhou, and updateInfo writes text only once both have
 * arrived, in whichever order they finish. EventBus messages steer the flow by reloading the step,
 * previewing another step, retrying, or advancing; advancing either opens an editable page or
 * posts the next step id and reloads. refreshUi must run only after step and stepData are set,
 * because every update it calls reads them.
 */
package mg.dangjian.activity;

import com.chenenyu.router.annotation.Route;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;
import com.zhouyou.http.request.PostRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.base.BaseBusActivity;
import mg.dangjian.base.BaseFragment;
import mg.dangjian.fragment.JoinPartyDialogFragment;
import mg.dangjian.fragment.JoinPartyEdit1Fragment;
import mg.dangjian.fragment.JoinPartyEdit6Fragment;
import mg.dangjian.fragment.JoinPartyPickFragment;
import mg.dangjian.fragment.JoinPartyRecordFragment;
import mg.dangjian.fragment.JoinPartyResultFragment;
import mg.dangjian.fragment.TextDialogFragment;
import mg.dangjian.model.MessageEvent;
import mg.dangjian.model.StringEvent;
import mg.dangjian.net.JPInfoBean;
import mg.dangjian.net.JPStepBean;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.net.UserInfoBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.TransitionUtils;
import mg.dangjian.widget.TitleBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route("join_party")
public class JoinPartyActivity extends BaseBusActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private CircleImageView avatarView;
    private TextView nameView, stepTitleView, infoView, resultTitleView, startTimeView,endTimeView, seeMoreView;
    private ImageView stepImage;
    private LinearLayout timeLayout;

    /**
     * Fragment currently placed in fl_content. It is kept so onActivityResult can forward results
     * to it, and updateFragment re-commits it unchanged for a status it does not handle.
     */
    BaseFragment fragment;
    /**
     * Per-step texts from the buzhou request, indexed by step - 1, so step 1 reads element 0.
     */
    List<JPInfoBean.DataBean> infoList;
    /**
     * Latest step record from the index request. It is null until that request succeeds, and while
     * it is null the title bar action and updateInfo do nothing.
     */
    JPStepBean.DataBean stepData;
    /**
     * Step shown on screen, normally 1 to 25. It can differ from stepData's buzhouid after a
     * jump_to_step or go_next event, and it decides the image, the text and the fragment.
     */
    int step;
    /**
     * True while a preview or edit page is shown in place of the server's review state. refreshUi
     * sets it and updateFragment reads it.
     */
    private boolean isJumping;
    /**
     * Passed to every fragment factory. It is true only during the synchronous refreshUi call
     * inside a jump_to_step event.
     */
    boolean jumpMode;
    /**
     * Formats review times. The server sends them in seconds, and they are multiplied by 1000
     * before formatting.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    /**
     * Full text of the current step, handed to the see-more dialog; it is an empty string until a
     * step's info is shown.
     */
    String content = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_party);
        initViews();
        setupBackButton(titleBar, true);
        setStatusBarAndNavigationColor(R.color.white, true, R.color.join_party_color);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_name);
        stepImage = findViewById(R.id.iv_step);
        stepTitleView = findViewById(R.id.tv_step_title);
        infoView = findViewById(R.id.tv_info);
        seeMoreView = findViewById(R.id.tv_see_more);
        seeMoreView.setOnClickListener(this);
        resultTitleView = findViewById(R.id.tv_result_title);
        startTimeView = findViewById(R.id.tv_start_time);
        endTimeView = findViewById(R.id.tv_end_time);
        timeLayout=findViewById(R.id.ll_time);

        // Without a logged-in user nothing below runs: no name, no step load, no info request and
        // no title bar action.
        UserInfoBean.DataBean dataBean = AppConfig.userInfo;
        if (dataBean == null) {
            return;
        }
        nameView.setText(AppConfig.userInfo.getInfo().getUsername());
        Glide.with(activity)
                .load(AppConfig.baseUrl + AppConfig.userInfo.getInfo().getAvatar())
                .into(avatarView);
        seeMoreView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        seeMoreView.getPaint().setAntiAlias(true);
        // -1 sends the id parameter empty rather than naming a step.
        loadStep(-1);

        // Runs alongside loadStep, and the two callbacks can finish in either order, so each path
        // ends in updateInfo, which waits for both lists.
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/dangyuanfazhan/buzhou");
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                TipDialog.dismiss();
                e.printStackTrace();
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    TipDialog.dismiss();
                    JPInfoBean infoBean = gson.fromJson(response, JPInfoBean.class);
                    // Status 1 is success, -1 sends the user to the login route, and anything else
                    // shows the server message; every request in this class follows the same
                    // scheme.
                    if (infoBean.getStatus() == 1) {
                        infoList = infoBean.getData();
                        updateInfo();
                    } else if (infoBean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(titleBar).setMessage(infoBean.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                }
            }
        });

        titleBar.setActionTextColor(getResources().getColor(R.color.colorPrimaryDark));
        titleBar.addAction(new TitleBar.TextAction("发展历程") {
            @Override
            public void performAction(View view) {
                if (stepData == null) {
                    return;
                }
                JoinPartyDialogFragment f = new JoinPartyDialogFragment();
                Bundle bundle = new Bundle();
                // A step with status 1 opens the history at the following step, otherwise at the
                // current one. For example, buzhouid 4 with status 1 gives 5, and with status 0
                // gives 4.
                bundle.putInt("step", stepData.getStatus() == 1 ? stepData.getBuzhouid() + 1 : stepData.getBuzhouid());
                f.setArguments(bundle);
                f.show(getSupportFragmentManager(), null);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_see_more: {
                TextDialogFragment f = new TextDialogFragment();
                Bundle b = new Bundle();
                b.putString("text", content);
                f.setArguments(b);
                f.show(getSupportFragmentManager(), null);
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The current step fragment may still be null before the first step has loaded, hence the
        // check.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void loadStep(int step) {
        WaitDialog.show(activity, "请稍候...");
        String id = "";
        // Any value other than -1 is sent as its decimal text, for example 7 becomes "7".
        if (step != -1) {
            id = step + "";
        }
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/dangyuanfazhan/index");
        request.params("id", id);
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                TipDialog.dismiss();
                e.printStackTrace();
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    TipDialog.dismiss();
                    JPStepBean stepBean = gson.fromJson(response, JPStepBean.class);
                    if (stepBean.getStatus() == 1) {
                        stepData = stepBean.getData();
                        // Maps the prologue (buzhouid 0), whatever its status, to step 1 so that
                        // infoList.get(step - 1) reads index 0.
                        if (stepData.getBuzhouid() == 0) {
                            JoinPartyActivity.this.step = 1;
                        } else {
                            // JoinPartyActivity.this is needed here because loadStep's parameter,
                            // also named step, hides the field.
                            JoinPartyActivity.this.step = stepData.getBuzhouid();
                        }
                        // false means the page reflects the server's real state rather than a
                        // preview.
                        refreshUi(false);
                    } else if (stepBean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(titleBar).setMessage(stepBean.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                }
            }
        });
    }

    private void refreshUi(boolean isJumping) {
        this.isJumping = isJumping;
        // The time rows are hidden while previewing, for status 0, and for buzhouid 0 with status
        // 1. For example, buzhouid 3 with status 1 or -1 shows them.
        timeLayout.setVisibility(
                isJumping || stepData.getStatus()==0 || (stepData.getBuzhouid()==0 && stepData.getStatus()==1)?
                        View.GONE : View.VISIBLE);
        updateStepImage();
        updateInfo();
        updateFragment();
    }

    private void updateStepImage() {
        // Steps 1 to 25 pick their own image, and 0 shares the first one; any other value except
        // -1 leaves the image as it was.
        switch (step) {
            case 0:
            case 1:
                stepImage.setImageResource(R.drawable.step1);
                break;
            case 2:
                stepImage.setImageResource(R.drawable.step2);
                break;
            case 3:
                stepImage.setImageResource(R.drawable.step3);
                break;
            case 4:
                stepImage.setImageResource(R.drawable.step4);
                break;
            case 5:
                stepImage.setImageResource(R.drawable.step5);
                break;
            case 6:
                stepImage.setImageResource(R.drawable.step6);
                break;
            case 7:
                stepImage.setImageResource(R.drawable.step7);
                break;
            case 8:
                stepImage.setImageResource(R.drawable.step8);
                break;
            case 9:
                stepImage.setImageResource(R.drawable.step9);
                break;
            case 10:
                stepImage.setImageResource(R.drawable.step10);
                break;
            case 11:
                stepImage.setImageResource(R.drawable.step11);
                break;
            case 12:
                stepImage.setImageResource(R.drawable.step12);
                break;
            case 13:
                stepImage.setImageResource(R.drawable.step13);
                break;
            case 14:
                stepImage.setImageResource(R.drawable.step14);
                break;
            case 15:
                stepImage.setImageResource(R.drawable.step15);
                break;
            case 16:
                stepImage.setImageResource(R.drawable.step16);
                break;
            case 17:
                stepImage.setImageResource(R.drawable.step17);
                break;
            case 18:
                stepImage.setImageResource(R.drawable.step18);
                break;
            case 19:
                stepImage.setImageResource(R.drawable.step19);
                break;
            case 20:
                stepImage.setImageResource(R.drawable.step20);
                break;
            case 21:
                stepImage.setImageResource(R.drawable.step21);
                break;
            case 22:
                stepImage.setImageResource(R.drawable.step22);
                break;
            case 23:
                stepImage.setImageResource(R.drawable.step23);
                break;
            case 24:
                stepImage.setImageResource(R.drawable.step24);
                break;
            case 25:
                stepImage.setImageResource(R.drawable.step25);
                break;
            // -1 leaves this screen for the prologue route and closes it with a transition.
            case -1:
                Router.build("party_prologue")
                        .go(activity);
                TransitionUtils.finishWithTransition(activity);
                break;
        }
    }

    private void updateInfo() {
        // Whichever of the two requests finishes second supplies the missing list and fills the
        // text.
        if (infoList == null || stepData == null) {
            return;
        }
        // step must lie between 1 and infoList.size(), because List.get throws for any other
        // index.
        stepTitleView.setText(infoList.get(step - 1).getTitle());
        content = infoList.get(step - 1).getContent();
        // The line count is only known after the new text is laid out, so it is checked in a
        // posted runnable; posting before setText still works because the runnable runs later on
        // the main thread. With 3 or more lines, the see-more link appears.
        infoView.post(new Runnable() {
            @Override
            public void run() {
                if (infoView.getLineCount() >= 3) {
                    seeMoreView.setVisibility(View.VISIBLE);
                } else {
                    seeMoreView.setVisibility(View.GONE);
                }
            }
        });
        infoView.setText(content);
    }

    private void updateFragment() {
        FragmentTransaction transaction;
        // A preview builds the editable or result page for the shown step, whatever the step's
        // status.
        if (isJumping) {
            initFragment();
        } else {
            switch (stepData.getStatus()) {
                case 1:
                case -1:
                    // The prologue (buzhouid 0, shown as step 1) opens the personal-information
                    // page instead of a result.
                    if (stepData.getBuzhouid() == 0) {
                        initFragment();
                    } else {
                        // Seconds become milliseconds, for example 1000 becomes 1000000, before
                        // formatting.
                        startTimeView.setText(TimeUtils.millis2String(stepData.getCreate_time() * 1000L, dateFormat));
                        endTimeView.setText(TimeUtils.millis2String(stepData.getShenhetime() * 1000L, dateFormat));
                        resultTitleView.setText("审核结果");
                        fragment = JoinPartyResultFragment.newInstance(stepData, jumpMode, step);
                    }
                    break;
                // Status 0 shows the result page without setting the time texts, which refreshUi
                // has already hidden.
                case 0:
                    resultTitleView.setText("审核结果");
                    fragment = JoinPartyResultFragment.newInstance(stepData, jumpMode, step);
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fl_content, fragment);
                    transaction.commit();
                    return;
                // Any other status re-commits the fragment already held, so the page stays as it
                // was.
                default:
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fl_content, fragment);
                    transaction.commit();
                    return;
            }
        }
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_content, fragment);
        transaction.commit();
    }

    private void initFragment() {
        // Page chosen by step: 1 personal information; 2, 3, 8 and 12 attachment upload; 6
        // introducer entry; 19 oath recording; other steps up to 25 the review result. A step
        // outside these leaves fragment unchanged.
        switch (step) {
            case 1:
                resultTitleView.setText("个人信息");
                fragment = JoinPartyEdit1Fragment.newInstance(jumpMode);
                break;
            case 2:
            case 3:
            case 8:
            case 12:
                resultTitleView.setText("附件上传");
                fragment = JoinPartyPickFragment.newInstance(step, jumpMode);
                break;
            case 6:
                resultTitleView.setText("确定入党介绍人");
                // The server's shuoming_title replaces the fixed label just set, so it is the text
                // shown.
                resultTitleView.setText(stepData.getShuoming_title());
                fragment = JoinPartyEdit6Fragment.newInstance(jumpMode);
                break;
            case 19:
                resultTitleView.setText("入党宣誓");
                fragment = JoinPartyRecordFragment.newInstance(jumpMode);
                break;
            case 4:
            case 5:
            case 7:
            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                resultTitleView.setText("审核结果");
                fragment = JoinPartyResultFragment.newInstance(stepData, jumpMode, step);
                break;
        }
    }

    /**
     * Posts the given step id to the add endpoint and, on success, reloads the current step so the
     * screen follows the server.
     */
    private void submitStep(String step) {
        WaitDialog.show(activity, "请稍候...");
        PostRequest request = EasyHttp.post(AppConfig.baseUrl + "/api/dangyuanfazhan/add");
        request.params("id", step);
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                TipDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    TipDialog.dismiss();
                    SimpleBean stepBean = gson.fromJson(response, SimpleBean.class);
                    if (stepBean.getStatus() == 1) {
                        loadStep(-1);
                    } else if (stepBean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(titleBar).setMessage(stepBean.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                }
            }
        });
    }

    /**
     * EventBus messages drive the navigation; they run on the main thread because every branch
     * touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getMessage().equals("refresh_step")) {
            loadStep(-1);
        } else if (event.getMessage().equals("jump_to_step")) {
            // Only fragments built during the synchronous refreshUi call below see jumpMode as
            // true, because it is reset right after.
            jumpMode = true;
            // The requested step replaces the shown one, while stepData stays as loaded.
            step = event.getIntExtra();
            switch (step) {
                case 1:
                case 2:
                case 3:
                case 6:
                case 8:
                case 12:
                case 19:
                    refreshUi(true);
                    break;
                default:
                    refreshUi(true);
                    break;
            }
            jumpMode = false;
        } else if (event.getMessage().endsWith("retry_step")) {
            // Steps with an editable page are shown again; the others are submitted directly
            switch (stepData.getBuzhouid()) {
                // The message is matched with endsWith, so any message ending in retry_step lands
                // here. Editable steps rebuild the page for the current step field rather than for
                // buzhouid.
                case 1:
                case 2:
                case 3:
                case 6:
                case 8:
                case 12:
                case 19:
                    refreshUi(true);
                    break;
                default:
                    // Non-editable steps, including buzhouid 0, are posted again under their own
                    // id, for example buzhouid 5 posts "5", and then reloaded.
                    submitStep(stepData.getBuzhouid() + "");
                    break;
            }
        } else if (event.getMessage().equals("go_next")) {
            // The next step is counted from the server's buzhouid, not the shown step. For
            // example, buzhouid 5 gives 6, which opens the introducer page, while buzhouid 3 gives
            // 4, which is posted straight to the server and then reloaded.
            step = stepData.getBuzhouid() + 1;
            switch (step) {
                case 1:
                case 2:
                case 3:
                case 6:
                case 8:
                case 12:
                case 19:
                    refreshUi(true);
                    break;
                default:
                    submitStep(step + "");
                    break;
            }
        }
    }
    /**
     * Fills the two time rows with the event's title and content, and makes them visible even
     * where refreshUi hid them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StringEvent event) {
        timeLayout.setVisibility(View.VISIBLE);
        startTimeView.setText(event.getTitle());
        endTimeView.setText(event.getContent());
    }
}
