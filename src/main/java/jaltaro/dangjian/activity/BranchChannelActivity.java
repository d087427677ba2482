/*
 * Shows a month-by-month list for one branch, either organisation frequency (type 101) or work
 * information (type 102), from an endpoint chosen by type. year and month start at the current
 * calendar month; the left and right arrows step them by one month with year rollover, and each
 * step reloads. Each load sends the intent's branch id with year and month, and the success
 * callback drops replies whose month no longer matches the displayed one. A successful reply is
 * mapped into ChannelItem rows and a fresh adapter replaces the previous one.
 */
package jaltaro.dangjian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.chenenyu.router.Router;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.BranchChannelAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.entity.ChannelItem;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.net.MeetingListBean;
import jaltaro.dangjian.net.WorkListBean;
import jaltaro.dangjian.utils.DateUtils;
import jaltaro.dangjian.widget.TitleBar;

/**
 * desc   : 工作信息、组织频次界面
 */

public class BranchChannelActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private TextView turnLeftView,turnRightView;
    private TextView yearText;

    /**
     * Taken from the intent; it picks the title, the endpoint and how the reply rows are parsed.
     */
    int type;
    int year;
    /**
     * Kept 1-based (1 to 12), unlike Calendar.MONTH which is 0-based.
     */
    int month;
    Calendar calendar=Calendar.getInstance();

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_turn_left:
                DateUtils.animateView(yearText);
                // January steps back to December of the previous year, e.g. 2024/1 becomes
                // 2023/12.
                if (month==1){
                    month=12;
                    year--;
                }else {

                    month--;
                }

                loadChannels();

                break;

            case R.id.tv_turn_right:

                DateUtils.animateView(yearText);
                // Calendar.MONTH is 0-based and month is 1-based, so month > MONTH means the
                // current month is already shown; e.g. in March (MONTH 2) month 3 is blocked while
                // month 2 may step to 3.
                if (year==calendar.get(Calendar.YEAR) && month>calendar.get(Calendar.MONTH)){
                   SnackbarUtils.with(yearText).setMessage("无法查看未来的数据").a();
                   return;
                }

                // December rolls over to January of the next year.
                if (month==12){
                    month=1;
                    year++;
                }else {

                    month++;
                }
                loadChannels();
                break;

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_channel);
        initViews();
        setStatusBarColor(R.color.colorPrimaryDark,false);
    }

    private void initViews() {
        titleBar=findViewById(R.id.title_bar);
        turnLeftView=findViewById(R.id.tv_turn_left);
        turnLeftView.setOnClickListener(this);
        yearText=findViewById(R.id.tv_year);
        turnRightView=findViewById(R.id.tv_turn_right);
        turnRightView.setOnClickListener(this);
        recyclerView=findViewById(R.id.rv_data);
        type=getIntent().getIntExtra("type",-1);
        switch (type){
            case 101:
                initTitleBarWithTitle(titleBar,"组织频次");
                break;
            case 102:
                initTitleBarWithTitle(titleBar,"工作信息");
                break;

        }

        year=calendar.get(Calendar.YEAR);
        // Adding 1 turns Calendar's 0-based month into the 1-based value shown and sent.
        month=calendar.get(Calendar.MONTH)+1;
        loadChannels();

    }

    private void loadChannels() {
        // The label updates before the request, so it shows the requested month even if the load
        // fails.
        yearText.setText(year+"年"+month+"月");


        String url=type==101?AppConfig.baseUrl+"/api/zhibu/zuzhihuiyi":
                AppConfig.baseUrl+"/api/zhibu/gongzuo";
        // The branch id is read from the intent on every load; -1 is sent if the extra is absent.
        c request = (c) EasyHttp.c(url).b("id", getIntent().getIntExtra("id",-1) + "");
        request=(c)request.b("year",year+"");
        request=(c)request.b("month",month+"");
        // Snapshot of the month this request is for; onSuccess compares it with the current
        // fields.
        final int requestYear = year;
        final int requestMonth = month;

        request.a(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils bar = SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode());
                bar.b();


            }

            @Override
            public void onSuccess(String s) {
                // If the user stepped months while this request was in flight, its reply is stale
                // and ignored, so an older reply cannot overwrite the list for the newer month.
                if (requestYear != year || requestMonth != month) {
                    return;
                }

                try {
                    // Parsed first as EmptyResultBean only to read code and msg; the same body is
                    // parsed again below into the type-specific bean.
                    EmptyResultBean bean= gson.fromJson(s,EmptyResultBean.class);
                    if(bean.getCode()==1){

                        List<ChannelItem> channelItems=new ArrayList<>();
                        if (type==102){
                            for(WorkListBean.WorkItem item:gson.fromJson(s, WorkListBean.class).getData()){

                                // Work rows carry the item id as the second field and no URL.
                                channelItems.add(new ChannelItem(item.getName(),item.getId()+"",null));
                            }
                        }else {
                            for(MeetingListBean.MeetingItem item:gson.fromJson(s, MeetingListBean.class).getData()){

                                // Meeting rows show year/month, e.g. 2024/3, and keep the item's
                                // URL.
                                channelItems.add(new ChannelItem(item.getName(),item.getYear()+"/"+item.getMonth(),item.getUrl()));
                            }
                        }

                        // A new adapter on every load replaces the old rows wholesale instead of
                        // appending.
                        BranchChannelAdapter adapter=new BranchChannelAdapter(activity,channelItems);
                        recyclerView.setAdapter(adapter);

                    }else if(bean.getCode() == -1){
                        p.b("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);

                    }else {

                        SnackbarUtils bar = SnackbarUtils.with(yearText).setMessage(bean.getMsg());
                        bar.a();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils bar = SnackbarUtils.with(yearText).setMessage("加载失败:" + e.getMessage());
                    bar.b();
                }

            }
        });

    }
}
