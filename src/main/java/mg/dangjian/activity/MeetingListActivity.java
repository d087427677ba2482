/*
 * Shows a paged list of branch activities, filtered by category and by a value picked in a year
 * dialog. onCreate builds the views and fetches the categories once. On success it installs the
 * category strip and loads page 1 of the first category. Category clicks, pull-to-refresh,
 * load-more, the picker and a successful return from add_meeting each reset or advance the shared
 * page counter and call loadMeetings. That method replaces or appends rows in the one list behind
 * the meeting adapter. typeIndex, page and selectedMonth are the shared state every request reads,
 * and a failed load steps page back by one.
 */
package mg.dangjian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.Route;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.whiteelephant.monthpicker.MonthPickerDialog;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.util.Calendar;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.MeetingListAdapter;
import mg.dangjian.adapter.MeetingTypeAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.MeetingListBean;
import mg.dangjian.net.MeetingTypeBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

@Route("meeting_list")
public class MeetingListActivity extends BaseActivity implements View.OnClickListener{

    private TitleBar titleBar;
    private RecyclerView topRecyclerView;
    private RecyclerView meetingRecyclerView;
    private TextView releaseView;
    private SmartRefreshLayout refreshLayout;
    private TextView yearView;

    /**
     * Categories from the server; null until the category request succeeds with status 1, so
     * refresh, load-more and both buttons check it before indexing.
     */
    List<MeetingTypeBean.DataBean> typeList;
    /**
     * Built on the first successful meetings load and reused afterwards; loadMeetings uses its
     * null check to choose between creating the adapter and updating meetingList in place.
     */
    BaseQuickAdapter meetingAdapter;
    /**
     * The same list object the adapter displays, so clearing or appending to it and then calling
     * notifyDataSetChanged updates the screen.
     */
    List<MeetingListBean.DataBean.ListBean> meetingList;

    /**
     * Index of the highlighted category in typeList; 0 matches the first category, which is marked
     * pressed when the strip is built.
     */
    int typeIndex = 0;
    /**
     * One-based page number: set to 1 for every fresh load, raised by load-more, and lowered by
     * one after a failed load when above 1, so the same page is asked for again next time.
     */
    int page = 1;
    /**
     * Value from the picker, sent as the year parameter; 0 means nothing has been picked yet.
     */
    int selectedMonth =0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 201: request code used when opening add_meeting
        if (requestCode==201&&resultCode==RESULT_OK){
            page=1;
            // Reloads page 1 of the current category so a newly added meeting appears; the release
            // button that opens add_meeting only works once typeList is non-empty.
            loadMeetings(typeList.get(typeIndex).getId());
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons need the current category, so neither does anything before the categories
        // have loaded.
        if (typeList==null||typeList.isEmpty()){
            return;
        }
        switch (view.getId()){
            case R.id.tv_release:
               // Request code 201 is what onActivityResult checks before reloading.
               Router.build("add_meeting").with("category_id",typeList.get(typeIndex).getId()).requestCode(201).go(activity);
                break;
            case R.id.tv_year:
                Calendar calendar = Calendar.getInstance();
                MonthPickerDialog.Builder builder = new MonthPickerDialog.Builder(activity,
                        new MonthPickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(int selectedYear, int selectedMonth) {
                                // The second callback argument is stored, and page is reset before
                                // loadMeetings so the filtered list starts again from page 1.
                                MeetingListActivity.this.selectedMonth=selectedMonth;
                                page=1;
                                loadMeetings(typeList.get(typeIndex).getId());
                                yearView.setText(""+selectedMonth);
                            }
                        },
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
                builder.setMinYear(1990);
                builder.setMaxYear(2050);
                builder.setTitle("请选择年份");
                builder.showYearOnly();
                builder.build().show();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_list);
        initViews();
        initTitleBarWithTitle(titleBar,"支部活动");
        setStatusBarColor(R.color.colorPrimaryDark,false);
    }

    private void initViews() {
        titleBar=findViewById(R.id.title_bar);
        topRecyclerView=findViewById(R.id.rv_top);
        TextView tipView=findViewById(R.id.tv_tip);
        meetingRecyclerView=findViewById(R.id.rv_meetting);
        releaseView=findViewById(R.id.tv_release);
        releaseView.setOnClickListener(this);

        yearView=findViewById(R.id.tv_year);
        yearView.setOnClickListener(this);

        refreshLayout=findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // With no categories there is nothing to load, so the refresh spinner is stopped
                // at once.
                if (typeList==null||typeList.isEmpty()){
                    refreshLayout.finishRefresh();
                    return;
                }
                page=1;
                loadMeetings(typeList.get(typeIndex).getId());

            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (typeList==null||typeList.isEmpty()){
                    // No page was requested, so load-more is ended as failed without touching
                    // page.
                    refreshLayout.finishLoadMore(false);
                    return;
                }
                // Advanced before the request; loadMeetings undoes this if the load fails.
                page++;
                loadMeetings(typeList.get(typeIndex).getId());
            }
        });

        // Categories are fetched once on creation. typeList stays null until this returns status
        // 1, and refresh, load-more, the picker and the release button do nothing until then.
        GetRequest request = EasyHttp.get(AppConfig.baseUrl+"/api/zhibuhuodong/category");
        // The category request sends the current page, which is still 1 here.
        request.params("page",page+"");
        request.execute(new SimpleCallBack<String>() {

            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils snackbarUtils=SnackbarUtils.with(titleBar);
                snackbarUtils.setMessage("服务器错误!错误代码:"+e.getCode());
                snackbarUtils.showError();
            }

            @Override
            public void onSuccess(String apiResult) {

                try {
                    MeetingTypeBean typeBean=gson.fromJson(apiResult,MeetingTypeBean.class);
                    // Status 1 is success, -1 means the login has expired and opens the login
                    // screen, and any other status shows the server's message.
                    if (typeBean.getStatus()==1){

                        // An empty or missing data list makes get(0) throw, which the catch below
                        // reports as a generic server error.
                        typeList=  typeBean.getData();
                        typeList.get(0).setPress(true);
                        BaseQuickAdapter<MeetingTypeBean.DataBean, BaseViewHolder> topAdapter=new MeetingTypeAdapter(activity, typeList);
                        topAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                // Clicking the selected category does nothing. Otherwise the new
                                // row is pressed, the old one released, and both redrawn;
                                // notifyItemChanged(typeIndex) must run before typeIndex moves so
                                // the old row is refreshed.
                                if (position!=typeIndex){
                                    typeList.get(position).setPress(true);
                                    typeList.get(typeIndex).setPress(false);
                                    adapter.notifyItemChanged(position);
                                    adapter.notifyItemChanged(typeIndex);
                                    page=1;
                                    loadMeetings(typeList.get(position).getId());
                                    typeIndex=position;
                                }
                            }
                        });
                        topRecyclerView.setAdapter(topAdapter);
                        // Loads the first category, matching typeIndex 0 and the pressed flag set
                        // above.
                        loadMeetings(typeList.get(0).getId());
                    }else if (typeBean.getStatus()==-1){
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(MeetingListActivity.this.activity);
                    }else {
                        SnackbarUtils snackbarUtils=SnackbarUtils.with(titleBar);
                        snackbarUtils.setMessage(typeBean.getMsg());
                        snackbarUtils.show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    SnackbarUtils snackbarUtils=SnackbarUtils.with(titleBar);
                    snackbarUtils.setMessage("服务器竟然出错了!");
                    snackbarUtils.showError();
                }
            }
        });


    }
    private void loadMeetings(int typeId){
        GetRequest request = EasyHttp.get(AppConfig.baseUrl+"/api/zhibuhuodong/zhibuhuodong");
        request.params("id",typeId+"");
        // An empty year is sent until a value has been picked.
        request.params("year",selectedMonth==0?"":selectedMonth+"");
        request.params("page",page+"");
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String apiResult) {

                try {

                    MeetingListBean listBean=gson.fromJson(apiResult,MeetingListBean.class);
                    if (listBean.getStatus()==1){
                        // Every successful load updates the release button from the server's
                        // is_fabu flag.
                        releaseView.setVisibility(listBean.getData().isIs_fabu()?View.VISIBLE:View.GONE);
                        // The first success wraps the response's own list; later ones keep the
                        // adapter and change meetingList.
                        if (meetingAdapter==null){
                            meetingList=listBean.getData().getList();
                            meetingAdapter=new MeetingListAdapter(activity,meetingList);
                            meetingAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    // Meetings with status -1 cannot be opened; the others pass
                                    // their id, and their status as type, to the detail screen.
                                    if (meetingList.get(position).getStatus()!=-1){
                                        Router.build("meeting_detail").with("id",meetingList.get(position).getId())
                                                .with("type",meetingList.get(position).getStatus())
                                                .go(activity);
                                    }
                                }
                            });
                            meetingRecyclerView.setAdapter(meetingAdapter);
                        }else {
                            // Page 1 replaces the rows and later pages append. Example: after
                            // pages 1 to 3 were loaded, a refresh sets page to 1, so the list is
                            // cleared before the new rows are added.
                            if (page<2){
                                meetingList.clear();
                            }
                            meetingList.addAll(listBean.getData().getList());
                            meetingAdapter.notifyDataSetChanged();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(true);
                        // Returning here skips the page rollback below, which only runs for
                        // unsuccessful outcomes.
                        return;
                    }else if (listBean.getStatus()==-1){
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(MeetingListActivity.this.activity);
                    }else {
                        SnackbarUtils snackbarUtils=SnackbarUtils.with(meetingRecyclerView);
                        snackbarUtils.setMessage(listBean.getMsg());
                        snackbarUtils.show();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    SnackbarUtils snackbarUtils=SnackbarUtils.with(titleBar);
                    snackbarUtils.setMessage("服务器竟然出错了!");
                    snackbarUtils.showError();
                }
                // Status -1, any other non-success status, or a parse failure undoes the
                // increment. Example: load-more moves page from 2 to 3, the server answers status
                // 0, page goes back to 2, and the next load-more asks for 3 again.
                if (page>1){
                    page--;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils snackbarUtils=SnackbarUtils.with(titleBar);
                snackbarUtils.setMessage("服务器错误!错误代码:"+e.getCode());
                snackbarUtils.showError();
                // Network errors roll back the same way; page 1 is never lowered.
                if (page>1){
                    page--;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore(false);
            }
        });

    }
}
