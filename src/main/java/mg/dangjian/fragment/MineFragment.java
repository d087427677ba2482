/*
 * Builds the member header and a set of entries on the profile tab. onCreateView finds the header
 * views, wires the entries to onClick, and fills the header once from AppConfig.userInfo through
 * showUserInfo. The same method redraws the header when a refresh_mine event arrives or an
 * activity result is handed in. Each entry either starts an activity directly or goes through the
 * router, and a refresh_avatar event swaps only the avatar image.
 */
package mg.dangjian.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.chenenyu.router.Router;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import de.hdodenhof.circleimageview.CircleImageView;
import mg.dangjian.R;
import mg.dangjian.activity.DailyTasksActivity;
import mg.dangjian.activity.ApprovalTypeActivity;
import mg.dangjian.activity.MessageTypeActivity;
import mg.dangjian.activity.OrgLifeActivity;
import mg.dangjian.activity.MyBirthdayActivity;
import mg.dangjian.activity.PersonalInfoActivity;
import mg.dangjian.activity.PerspectiveActivity;
import mg.dangjian.activity.RankActivity;
import mg.dangjian.activity.SettingActivity;
import mg.dangjian.activity.StarActivity;
import mg.dangjian.base.BaseImmBusFragment;
import mg.dangjian.model.MessageEvent;
import mg.dangjian.net.UserInfoBean;
import mg.dangjian.system.AppConfig;

/**
 * 描述：我的(底部第5个tab): 党员信息头部和各个入口
 */
public class MineFragment extends BaseImmBusFragment implements View.OnClickListener {
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView branchView;
    private TextView scoreView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        avatarView = rootView.findViewById(R.id.iv_avatar);
        nameView = rootView.findViewById(R.id.tv_name);
        branchView = rootView.findViewById(R.id.tv_branch);
        scoreView = rootView.findViewById(R.id.tv_score);
        // Every clickable entry shares this fragment as its listener, and onClick tells them apart
        // by view id.
        rootView.findViewById(R.id.ll_header).setOnClickListener(this);
        rootView.findViewById(R.id.tv_daily_tasks).setOnClickListener(this);
        rootView.findViewById(R.id.tv_rank).setOnClickListener(this);
        rootView.findViewById(R.id.tv_approval).setOnClickListener(this);
        rootView.findViewById(R.id.tv_market).setOnClickListener(this);
        rootView.findViewById(R.id.tv_exchange).setOnClickListener(this);
        rootView.findViewById(R.id.tv_message).setOnClickListener(this);
        rootView.findViewById(R.id.tv_star).setOnClickListener(this);
        rootView.findViewById(R.id.tv_perspective).setOnClickListener(this);
        rootView.findViewById(R.id.tv_org_life).setOnClickListener(this);
        rootView.findViewById(R.id.tv_setting).setOnClickListener(this);
        rootView.findViewById(R.id.tv_my_birthday).setOnClickListener(this);
        // Called only after the four header views are found, because showUserInfo writes into
        // them.
        showUserInfo();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_header:
                //个人信息, 结果经 MainActivity 的 616 转回这里
                activity.startActivityForResult(new Intent(activity, PersonalInfoActivity.class), 616);
                break;
            case R.id.tv_daily_tasks:
                startActivity(new Intent(activity, DailyTasksActivity.class));
                break;
            case R.id.tv_rank:
                startActivity(new Intent(activity, RankActivity.class));
                break;
            case R.id.tv_approval:
                startActivity(new Intent(activity, ApprovalTypeActivity.class));
                break;
            case R.id.tv_market:
                //爱心超市
                Router.build("exchange_list").with("type", 1011).go(activity);
                break;
            case R.id.tv_exchange:
                //兑换中心: 我的兑换订单
                Router.build("exchange_list").with("type", 1012).go(activity);
                break;
            case R.id.tv_message:
                startActivity(new Intent(activity, MessageTypeActivity.class));
                break;
            case R.id.tv_star:
                startActivity(new Intent(activity, StarActivity.class));
                break;
            case R.id.tv_perspective:
                startActivity(new Intent(activity, PerspectiveActivity.class));
                break;
            case R.id.tv_org_life:
                startActivity(new Intent(activity, OrgLifeActivity.class));
                break;
            case R.id.tv_setting:
                startActivity(new Intent(activity, SettingActivity.class));
                break;
            case R.id.tv_my_birthday:
                startActivity(new Intent(activity, MyBirthdayActivity.class));
                break;
            default:
                break;
        }
    }

    //红色头部延伸到状态栏
    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).statusBarColor(R.color.colorPrimary).init();
    }

    //AppConfig.userInfo 由 MainActivity 获取后发送 refresh_mine
    private void showUserInfo() {
        // With no user info yet, the header keeps whatever the layout shows until a refresh_mine
        // event or an activity result calls this again.
        if (AppConfig.userInfo == null || AppConfig.userInfo.getInfo() == null) {
            return;
        }
        UserInfoBean.DataBean.InfoBean info = AppConfig.userInfo.getInfo();
        nameView.setText(info.getUsername());
        branchView.setText(info.getZuzhicat());
        // The score gets a label prefix, so a score of 120 shows as 积分:120.
        scoreView.setText("积分:" + info.getScore());
        // The avatar field is a path, so it is joined to AppConfig.baseUrl before loading.
        Glide.with(this).load(AppConfig.baseUrl + info.getAvatar()).into(avatarView);
    }

    /**
     * Delivered on the main thread, so the handlers can touch views directly. Message strings
     * other than the two below are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        switch (messageEvent.getMessage()) {
            case "refresh_mine":
                showUserInfo();
                break;
            case "refresh_avatar":
                // Unlike showUserInfo, this loads the event's string as given with no baseUrl
                // prefix, so the sender must pass a complete address.
                Glide.with(this).load(messageEvent.getStrExtra()).into(avatarView);
                break;
            default:
                break;
        }
    }

    //MainActivity 转交的 616 结果: 重新显示信息
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode and resultCode are not checked. Any result handed to this fragment, even a
        // cancel, redraws the header from AppConfig.userInfo.
        showUserInfo();
    }
}
