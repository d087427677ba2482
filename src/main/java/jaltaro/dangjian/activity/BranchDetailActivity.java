/*
 * Shows the current user's branch: a fixed grid of seven menu entries and, once the branch info
 * request succeeds, its name, dates, phone, a two-column data grid and two title-bar actions. That
 * single request fills detail and chatId, which the menu handlers read later. Until it succeeds,
 * the frequency and work entries do nothing and the chat entry reports that there is no chat to
 * enter. Chat entry also needs a logged-in JMessage session; otherwise a dialog offers to start
 * IMLoginService.
 */
package jaltaro.dangjian.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.blankj.utilcode.util.p;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chenenyu.router.Router;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.BranchDetailAdapter;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.entity.IdNameEntity;
import jaltaro.dangjian.fragment.QRcodeDialogFragment;
import jaltaro.dangjian.net.BranchDetailBean;
import jaltaro.dangjian.service.IMLoginService;
import jaltaro.dangjian.widget.TitleBar;

/**
 * desc   : 支部信息界面
 */

public class BranchDetailActivity extends BaseActivity {

    private TitleBar titleBar;
    private CardView cardTop;
    private TextView nameText,timeText,startTimeText,endTimeText,phoneText;
    private View statusBar;
    private RecyclerView dataRecycler,topRecycler;

    List<IdNameEntity> menuItems;
    BranchDetailBean.BranchDetail detail;
    /**
     * Formats the start and end times, which arrive in seconds, as yyyy-MM-dd.
     */
    SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
    BaseQuickAdapter topAdapter,detailAdapter;
    /**
     * Stays 0 until the branch info supplies a parseable chat id; 0 is treated as no chat.
     */
    long chatId;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_detail);
        initViews();
        initTitleBar(titleBar);
        setStatusBarView(statusBar,false);
    }

    private void openChat() {
        // A null getMyInfo means no chat session, so the dialog's OK button starts IMLoginService
        // with show set to true.
        if (JMessageClient.getMyInfo()== null){
            MessageDialog.build(activity)
                    .setMessage("当前未登录聊天,请选择")
                    .setOkButton("重新登录", new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            Intent intent = new Intent(getApplicationContext(), IMLoginService.class);
                            intent.putExtra("show", true);
                            startService(intent);


                            return false;
                        }
                    }).setCancelButton("取消").show();



        }else {


            // chatId is 0 when the server sent no chat id or a non-numeric one, and also when this
            // runs before the info response arrives.
            if(chatId!=0){
                Router.build("branch_chat").with("data",chatId).go(activity);
            }else {

                p.b("没有可进入的聊天");
            }
        }
    }

    private void initViews() {
        statusBar=findViewById(R.id.status_bar);
        titleBar=findViewById(R.id.title_bar);
        cardTop=findViewById(R.id.card_top);
        nameText=findViewById(R.id.tv_name);
        startTimeText=findViewById(R.id.tv_start_time);
        timeText=findViewById(R.id.tv_time);
        endTimeText=findViewById(R.id.tv_end_time);
        phoneText=findViewById(R.id.tv_phone);
        dataRecycler=findViewById(R.id.rv_data);
        topRecycler=findViewById(R.id.rv_top);

        // Insertion order sets grid order; with 4 columns the seven entries fill one row of four
        // and a second row of three.
        menuItems=new ArrayList<>();
        menuItems.add(new IdNameEntity(R.drawable.ic_zblt,"支部聊天"));
        menuItems.add(new IdNameEntity(R.drawable.ic_zbcy,"支部成员"));
        menuItems.add(new IdNameEntity(R.drawable.ic_zbwj,"支部文件"));
        menuItems.add(new IdNameEntity(R.drawable.ic_zbhd,"支部活动"));
        menuItems.add(new IdNameEntity(R.drawable.ic_xsjg,"下属机构"));
        menuItems.add(new IdNameEntity(R.drawable.ic_gzxx,"工作信息"));
        menuItems.add(new IdNameEntity(R.drawable.ic_zzpc,"组织频次"));

        topAdapter=new BaseQuickAdapter<IdNameEntity, BaseViewHolder>(R.layout.layout_server_horizontal_item,menuItems) {
            @Override
            protected void convert(BaseViewHolder helper, IdNameEntity item) {
                helper.setText(R.id.tv_title,item.getName());
                // The entity's id field holds a drawable resource here, not a server id.
                helper.setImageResource(R.id.iv_pic,item.getId());

            }
        };

        topAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Dispatch is by display name, so these case labels must match the strings added
                // to menuItems exactly.
                switch (menuItems.get(position).getName()){
                    case "支部聊天":
                        openChat();
                        break;
                    case "支部成员":
                        Router.build("group_member_list").go(activity);

                        break;
                    case "支部活动":
                        Router.build("meeting_list").go(activity);
                        break;
                    case "支部文件":
                        Router.build("branch_file").go(activity);
                        break;
                    case "下属机构":
                        Router.build("web").with("web_url",AppConfig.baseUrl+"/index/zhibu/xiashujigou")
                                .with("web_title",menuItems.get(position).getName()).go(activity);
                        break;
                    case "组织频次":
                        // detail stays null until the info request succeeds, so these entries do
                        // nothing before that.
                        if(detail==null) break;
                        // Type 101 and the branch id travel as the extras type and id; the work
                        // entry below sends type 102.
                        Router.build("branch_channel").with("type",101).with("id",detail.getId()).go(activity);
                        break;
                    case "工作信息":
                        if(detail==null) break;
                        Router.build("branch_channel").with("type",102).with("id",detail.getId()).go(activity);
                }


            }
        });


        topRecycler.setLayoutManager(new GridLayoutManager(activity,4));
        topRecycler.setAdapter(topAdapter);

        // Sent once from initViews with no retry, so a failure leaves the screen without detail,
        // chatId or title-bar actions.
        EasyHttp.c(AppConfig.baseUrl+"/api/zhibu/zuzhiinfobyid")
                .a(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        SnackbarUtils bar = SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode());
                        bar.b();

                    }

                    @Override
                    public void onSuccess(String s) {
                    try {

                        BranchDetailBean bean = gson.fromJson(s, BranchDetailBean.class);
                        if (bean.getCode() == 1) {
                            detail=bean.getData();
                            // An empty chat id leaves chatId at 0; a non-numeric one throws, is
                            // printed and also leaves it at 0, while the rest of the setup
                            // continues.
                            if(!TextUtils.isEmpty(bean.getData().getChatId())){

                                    try {
                                        chatId=Long.parseLong(bean.getData().getChatId());

                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }



                            }

                            nameText.setText(detail.getName());
                            // Seconds are multiplied by 1000L, which keeps the product a long;
                            // e.g. 1700000000 s becomes 1700000000000 ms before formatting.
                            startTimeText.setText(TimeUtils.millis2String(detail.getStartTime()*1000L,dateFormat));
                            timeText.setText(detail.getYear()+"年");
                            endTimeText.setText(TimeUtils.millis2String(detail.getEndTime()*1000L,dateFormat));
                            phoneText.setText(detail.getPhone());

                            detailAdapter=new BranchDetailAdapter(activity,detail.getDataList());
                            dataRecycler.setLayoutManager(new GridLayoutManager(activity,2));
                            dataRecycler.setAdapter(detailAdapter);
                            //设置当前支部二维码
                            titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_qrcode) {
                                @Override
                                public void performAction(View view) {
                                    // The QR dialog receives the branch URL through the url
                                    // argument, read from the response when the action is tapped.
                                    QRcodeDialogFragment fragment=new QRcodeDialogFragment();
                                    Bundle bundle=new Bundle();
                                    bundle.putString("url",bean.getData().getUrl());
                                    fragment.setArguments(bundle);
                                    fragment.show(getSupportFragmentManager(),null);
                                }
                            });
                            //设置搜索
                            titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_search) {
                                @Override
                                public void performAction(View view) {

                                    Router.build("search").with("is_branch",true).go(activity);

                                }
                            });


                        }
                        else if(bean.getCode() == -1){
                            // Code -1 routes to login; any other non-1 code shows the server
                            // message.
                            p.b("身份信息已过期,请重新登录");
                            Router.build("login").go(activity);

                        }else {

                            SnackbarUtils bar=SnackbarUtils.with(titleBar).setMessage(bean.getMsg());

                            bar.a();

                        }

                    } catch (Exception e) {
                        // A parse failure or a missing field in the reply lands here and shows the
                        // exception message instead of the branch data.
                        e.printStackTrace();
                        SnackbarUtils bar = SnackbarUtils.with(titleBar).setMessage("加载失败:" + e.getMessage());
                        bar.b();
                    }
                }
            });
    }
}
