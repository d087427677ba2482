/*
 * Shows one branch's details: its name, term dates, term length, a value from the data's name
 * field, and a two-column grid of members. The detail request is fired from initViews. A
 * successful reply fills those views, stores the data and chat group id, and adds QR-code and
 * search buttons to the title bar. A fixed grid of seven shortcuts sits above the details; clicks
 * are dispatched by title to other screens or to the branch chat. The frequency and work-info
 * shortcuts need detailData and do nothing until the load succeeds. The chat shortcut needs a
 * logged-in chat user and a non-zero groupId.
 */
package mg.dangjian.activity;

import android.content.Intent;
import com.zhouyou.http.EasyHttp;
import android.os.Bundle;
import com.chenenyu.router.annotation.Route;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.im.android.api.JMessageClient;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chenenyu.router.Router;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.BranchDetailAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.entity.BranchDetailEntity;
import mg.dangjian.fragment.QRcodeDialogFragment;
import mg.dangjian.net.BranchDetailBean;
import mg.dangjian.service.IMLoginService;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

/**
 * 支部详情界面
 */
@Route("branch_detail")
public class BranchDetailActivity extends BaseActivity {

    //Ui
    private View statusBarView;//伪状态栏
    private TitleBar titleBar;
    private TextView nameView;
    private TextView startTimeView;
    private TextView yearsView;
    private TextView endTimeView;
    private TextView phoneView;
    private RecyclerView dataRecyclerView;
    private RecyclerView topRecyclerView;

    //Data
    BaseQuickAdapter topAdapter;
    BaseQuickAdapter dataAdapter;
    /**
     * The seven shortcut entries. Click dispatch matches on these titles, so the strings here and
     * in the switch below must stay identical.
     */
    List<BranchDetailEntity> topEntities;
    /**
     * Null until the detail request succeeds, and never set again afterwards.
     */
    BranchDetailBean.DataBean detailData;
    /**
     * Formats the start and end dates as year-month-day.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    //群聊id
    long groupId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_detail);
        initViews();
        initTitleBar(titleBar);
        setStatusBarView(statusBarView, false);
    }

    /**
     * 开始支部群聊
     */
    private void startGroupChat() {
        // With no logged-in chat user, a dialog offers to log in again by starting IMLoginService
        // with "show" true, and the chat is not opened.
        if (JMessageClient.getMyInfo() == null) {
            String title = "当前未登录聊天,请选择";
            MessageDialog
                    .build(activity)
                    .setMessage(title)
                    .setOkButton("重新登录", new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            Intent intent = new Intent(getApplicationContext(), IMLoginService.class);
                            intent.putExtra("show", true);
                            startService(intent);
                            return false;
                        }
                    })
                    .setCancelButton("取消")
                    .show();
            return;
        }
        // groupId stays 0 when the server sent no group id or a non-numeric one, so 0 means there
        // is no chat to enter.
        if (groupId != 0) {
            Router.build("branch_chat").with("data", groupId).go(activity);
        } else {
            ToastUtils.showShort("没有可进入的聊天");
        }
    }

    private void initViews() {
        statusBarView = findViewById(R.id.status_bar);
        titleBar = findViewById(R.id.title_bar);
        CardView cardView = findViewById(R.id.card_top);
        nameView = findViewById(R.id.tv_name);
        startTimeView = findViewById(R.id.tv_start_time);
        yearsView = findViewById(R.id.tv_time);
        endTimeView = findViewById(R.id.tv_end_time);
        phoneView = findViewById(R.id.tv_phone);
        dataRecyclerView = findViewById(R.id.rv_data);
        topRecyclerView = findViewById(R.id.rv_top);
        topEntities = new ArrayList<>();
        topEntities.add(new BranchDetailEntity(R.drawable.ic_zblt, "支部聊天"));
        topEntities.add(new BranchDetailEntity(R.drawable.ic_zbcy, "支部成员"));
        topEntities.add(new BranchDetailEntity(R.drawable.ic_zbwj, "支部文件"));
        topEntities.add(new BranchDetailEntity(R.drawable.ic_zbhd, "支部活动"));
        topEntities.add(new BranchDetailEntity(R.drawable.ic_xsjg, "下属机构"));
        topEntities.add(new BranchDetailEntity(R.drawable.ic_gzxx, "工作信息"));
        topEntities.add(new BranchDetailEntity(R.drawable.ic_zzpc, "组织频次"));
        // Each shortcut cell shows its title and icon from the entity.
        topAdapter = new BaseQuickAdapter<BranchDetailEntity, BaseViewHolder>(R.layout.layout_server_horizontal_item, topEntities) {
            @Override
            protected void convert(BaseViewHolder helper, BranchDetailEntity item) {
                helper.setText(R.id.tv_title, item.getTitle());
                helper.setImageResource(R.id.iv_pic, item.getRes());
            }
        };
        topAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Titles with no case here fall through and do nothing.
                switch (topEntities.get(position).getTitle()) {
                    case "下属机构":
                        Router.build("web").with("web_url", AppConfig.baseUrl + "/index/zhibu/xiashujigou").with("web_title", topEntities.get(position).getTitle()).go(activity);
                        break;
                    case "组织频次":
                        if (detailData != null) {
                            // The "type" and "id" extras are what BranchChannelActivity reads: 101
                            // selects the frequency view, and 102 below selects work info.
                            Router.build("branch_channel").with("type", 101).with("id", detailData.getId()).go(activity);
                        }
                        break;
                    case "工作信息":
                        if (detailData != null) {
                            Router.build("branch_channel").with("type", 102).with("id", detailData.getId()).go(activity);
                        }
                        break;
                    case "支部文件":
                        Router.build("branch_file").go(activity);
                        break;
                    case "支部聊天":
                        startGroupChat();
                        break;
                    case "支部成员":
                        Router.build("group_member_list").go(activity);
                        break;
                    case "支部活动":
                        Router.build("meeting_list").go(activity);
                        break;
                }
            }
        });
        // Four columns lay the seven shortcuts out in rows of four and three.
        topRecyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        topRecyclerView.setAdapter(topAdapter);
        // The only data load on this screen; it runs once when the views are created, and a
        // failure leaves the detail views unfilled.
        EasyHttp.get(AppConfig.baseUrl + "/api/zhibu/zuzhiinfobyid").execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    BranchDetailBean branchDetailBean = gson.fromJson(s, BranchDetailBean.class);
                    if (branchDetailBean.getStatus() == 1) {
                        // Stored first so the shortcuts that need the branch id start working even
                        // if a later step throws.
                        detailData = branchDetailBean.getData();
                        // tencent_groupid arrives as a string. An empty one is skipped, and a
                        // non-numeric one is caught just below; both leave groupId at 0 without
                        // telling the user.
                        if (!TextUtils.isEmpty(branchDetailBean.getData().getTencent_groupid())) {
                            try {
                                groupId = Long.parseLong(branchDetailBean.getData().getTencent_groupid());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        nameView.setText(detailData.getTitle());
                        // Timestamps are in seconds. Multiplying by 1000L gives milliseconds in
                        // long arithmetic, so 1500000000 becomes 1500000000000 instead of
                        // overflowing int.
                        startTimeView.setText(TimeUtils.millis2String(detailData.getXuanjutime() * 1000L, dateFormat));
                        yearsView.setText(detailData.getRenqinianxian() + "年");
                        endTimeView.setText(TimeUtils.millis2String(detailData.getJiemantime() * 1000L, dateFormat));
                        phoneView.setText(detailData.getName());
                        // Members are shown in a two-column grid.
                        dataAdapter = new BranchDetailAdapter(activity, detailData.getDangyuanlist());
                        dataRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
                        dataRecyclerView.setAdapter(dataAdapter);
                        // Title-bar buttons are added only on a successful load, so they are
                        // absent after an error, an expired session or a bad reply.
                        titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_qrcode) {
                            @Override
                            public void performAction(View view) {
                                QRcodeDialogFragment qRcodeDialogFragment = new QRcodeDialogFragment();
                                Bundle bundle = new Bundle();
                                // The QR dialog receives the branch's QR-code address through the
                                // "url" argument.
                                bundle.putString("url", branchDetailBean.getData().getErweima());
                                qRcodeDialogFragment.setArguments(bundle);
                                qRcodeDialogFragment.show(getSupportFragmentManager(), null);
                            }
                        });
                        titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_search) {
                            @Override
                            public void performAction(View view) {
                                // Opens the search screen with is_branch set to true.
                                Router.build("search").with("is_branch", true).go(activity);
                            }
                        });
                    } else if (branchDetailBean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(titleBar).setMessage(branchDetailBean.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("加载失败:" + e.getMessage()).showError();
                }
            }
        });
    }
}
