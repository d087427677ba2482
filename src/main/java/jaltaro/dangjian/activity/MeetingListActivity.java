/*
 * Shows a list of meetings filtered by category and optionally by year, with pull-to-refresh and
 * load-more paging. initViews first fetches the categories; when they arrive, the first one is
 * marked selected and its meetings are loaded. Every later load goes through loadMeetings, which
 * reads the shared page and year fields. The triggers are a category tap, a year pick, refresh,
 * load-more, and returning from the add screen. The first successful response builds the adapter;
 * later ones clear or extend that same meetings list depending on page.
 */
package jaltaro.dangjian.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chenenyu.router.i;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.b_2;
import com.scwang.smartrefresh.layout.b.d;
import com.whiteelephant.monthpicker.MonthPickerDialog;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import java.util.Calendar;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.MeetingListAdapter;
import jaltaro.dangjian.adapter.MeetingTypeAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.CategoryResponse;
import jaltaro.dangjian.net.MeetingPageResponse;
import jaltaro.dangjian.widget.TitleBar;

public class MeetingListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView topTypeList, meetingList;
    private TitleBar titleBar;
    private SmartRefreshLayout refreshLayout;

    /**
     * Stays null until the category request succeeds; selectedType is an index into it, so most
     * handlers bail out while it is null or empty.
     */
    List<CategoryResponse.Category> typeList;
    /**
     * Starts at 0 to match the first category, which is marked selected when the categories load.
     */
    int selectedType = 0;
    /**
     * Null until the first successful meeting response; that null check decides between creating
     * the adapter and updating the existing list.
     */
    BaseQuickAdapter meetingAdapter;
    List<MeetingPageResponse.MeetingPage.Meeting> meetings;

    private TextView releaseButton, yearText;

    /**
     * page is 1-based and shared by every load, so a refresh and a load-more that overlap act on
     * the same counter; year 0 means no year filter.
     */
    int page = 1, year = 0;

    @Override
    public void onClick(View v) {
        // Both buttons read typeList.get(selectedType), so clicks are ignored until the categories
        // have loaded.
        if (typeList == null || typeList.isEmpty()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_release:
                // Passes the current category's id; the 201 given here is the request code that
                // onActivityResult checks.
                i.a("add_meeting")
                        .a("category_id", typeList.get(selectedType).getId())
                        .a(201)
                        .a(activity);
                break;

            case R.id.tv_year:

                final Calendar mCalendar = Calendar.getInstance();
                MonthPickerDialog.d builder = new MonthPickerDialog.d(activity,
                        new MonthPickerDialog.f() {
                    @Override
                    public void a(int selectedMonth, int year) {
                        // Only the picked year is kept and the month is ignored. Resetting page to
                        // 1 makes the response replace the list rather than append to it; picking
                        // 2021, for example, sends year=2021 with page=1.
                        MeetingListActivity.this.year = year;
                        page = 1;
                        loadMeetings(typeList.get(selectedType).getId());
                        yearText.setText(String.format("%s", year));
                    }
                }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH));
                builder.b(1990);
                builder.a(2050);
                builder.a("请选择年份");
                builder.b();
                MonthPickerDialog dialog = builder.a();
                dialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A meeting was added: reload the first page
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            page = 1;
            loadMeetings(typeList.get(selectedType).getId());
        }


    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_list);

        initViews();

        initTitleBarWithTitle(titleBar, "支部活动");
        setStatusBarColor(R.color.colorPrimaryDark,false);
    }

    private void initViews() {

        titleBar = findViewById(R.id.title_bar);

        topTypeList = findViewById(R.id.rv_top);

        TextView descriptionText = findViewById(R.id.tv_tip);

        meetingList = findViewById(R.id.rv_meetting);

        releaseButton = findViewById(R.id.tv_release);
        releaseButton.setOnClickListener(this);
        yearText = findViewById(R.id.tv_year);
        yearText.setOnClickListener(this);

        refreshLayout = findViewById(R.id.refreshLayout);
        // Starts again from page 1. Both handlers do nothing until typeList holds the categories.
        refreshLayout.a(new d() {
            @Override
            public void a(@NonNull j refreshLayout) {
                if (typeList == null || typeList.isEmpty()) {
                    // With no categories there is nothing to reload, so the refresh is ended at
                    // once instead of calling loadMeetings.
                    MeetingListActivity.this.refreshLayout.a();
                    return;
                }
                page = 1;
                loadMeetings(typeList.get(selectedType).getId());

            }
        });
        refreshLayout.a(new b_2() {
            @Override
            public void b(@NonNull j refreshLayout) {
                if (typeList == null || typeList.isEmpty()) {
                    MeetingListActivity.this.refreshLayout.a(false);
                    return;
                }
                // Advances to the next page; if that load fails, loadMeetings steps page back
                // down, so a retry asks for the same page again.
                page++;
                loadMeetings(typeList.get(selectedType).getId());
            }
        });


        // Sent with page, which is still 1 here; this response handler is the only place typeList
        // is assigned.
        c request = (c) com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/zhibuhuodong/category");
        request.b("page", page + "");

        request.a(new f<String>() {
            @Override
            public void a(ApiException e) {
                e.printStackTrace();

                SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                snackbarUtils.a("服务器错误!错误代码:" + e.getCode());
                snackbarUtils.b();
            }

            @Override
            public void a(String s) {
                try {
                    CategoryResponse categoryResponse = gson.fromJson(s, CategoryResponse.class);
                    // Code 1 is success, -1 is treated as an expired session, and any other code
                    // shows the server's own message.
                    if (categoryResponse.getCode() == 1) {
                        typeList = categoryResponse.getData();
                        // Marks the first category selected to agree with selectedType's starting
                        // value of 0; an empty category list throws here and ends in the catch
                        // below.
                        typeList.get(0).setSelected(true);
                        BaseQuickAdapter<CategoryResponse.Category, BaseViewHolder> typeAdapter = new MeetingTypeAdapter(activity, typeList);
                        typeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                                // Tapping the already selected category does nothing. Otherwise
                                // both selection flags are swapped and both rows redrawn; moving
                                // from 0 to 2, for example, sets item 2 on, sets item 0 off and
                                // notifies both. loadMeetings takes the id as its argument, so
                                // updating selectedType after the call does not change the
                                // request.
                                if (position != selectedType) {
                                    typeList.get(position).setSelected(true);
                                    typeList.get(selectedType).setSelected(false);
                                    adapter.notifyItemChanged(position);
                                    adapter.notifyItemChanged(selectedType);

                                    loadMeetings(typeList.get(position).getId());

                                    selectedType = position;
                                }
                            }
                        });
                        topTypeList.setAdapter(typeAdapter);
                        loadMeetings(typeList.get(0).getId());

                    } else if (categoryResponse.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        i.a("login").a(activity);
                    } else {
                        SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                        snackbarUtils.a(categoryResponse.getMsg());
                        snackbarUtils.a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                    snackbarUtils.a("服务器竟然出错了!");
                    snackbarUtils.b();
                }
            }
        });
    }

    /**
     * Requests one page of meetings for category id, using the current year and page fields. The
     * result either builds the adapter or updates its list, and page is rolled back on any
     * failure.
     */
    private void loadMeetings(int id) {
        c request = (c) com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/zhibuhuodong/zhibuhuodong");
            request.b("id", id + "");
            // An empty year means no year filter
            request.b("year", (year == 0) ? "" : year + "");
            request.b("page", page + "");
            request.a(new f<String>() {
                @Override
                public void a(ApiException e) {
                    e.printStackTrace();

                    SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                    snackbarUtils.a("服务器错误!错误代码:" + e.getCode());
                    snackbarUtils.b();

                    // Rolls back the page that load-more advanced, so a failed load does not skip
                    // a page; page never drops below 1.
                    if (page > 1) {
                        page--;
                    }
                    refreshLayout.a();
                    refreshLayout.a(false);
                }

                @Override
                public void a(String s) {

                    try {
                        MeetingPageResponse response = gson.fromJson(s, MeetingPageResponse.class);
                        if (response.getCode() == 1) {

                            // The release button is shown or hidden on every successful response,
                            // following the server's can-release flag.
                            releaseButton.setVisibility((response.getData().isCanRelease()) ? View.VISIBLE : View.GONE);

                            if (meetingAdapter == null) {
                                // The adapter is built around the response's own list object;
                                // later pages mutate this same list so the adapter sees the
                                // changes after notifyDataSetChanged.
                                meetings = response.getData().getList();
                                meetingAdapter = new MeetingListAdapter(activity, meetings);
                                meetingAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                                        // Items whose type is -1 do not open a detail screen.
                                        if(meetings.get(position).getType()!=-1) {
                                            i.a("meeting_detail")
                                                    .a("id", meetings.get(position).getId())
                                                    .a("type", meetings.get(position).getType())
                                                    .a(activity);
                                        }
                                    }
                                });
                                meetingList.setAdapter(meetingAdapter);
                            } else {
                                // Page 1 replaces the contents, which covers refresh, a category
                                // change, a year pick and the return from adding. Higher pages
                                // append, so page 3 adds its items after those of pages 1 and 2.
                                if (page < 2) {
                                    meetings.clear();
                                }
                                meetings.addAll(response.getData().getList());
                                meetingAdapter.notifyDataSetChanged();
                            }

                            refreshLayout.a();
                            refreshLayout.a(true);
                            // Returns early so that the page rollback below runs only for
                            // non-success codes and exceptions.
                            return;

                        } else if (response.getCode() == -1) {
                            p.b("身份信息已过期,请重新登录");
                            i.a("login").a(activity);
                        } else {
                            SnackbarUtils snackbarUtils = SnackbarUtils.a(meetingList);
                            snackbarUtils.a(response.getMsg());
                            snackbarUtils.a();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                        snackbarUtils.a("服务器竟然出错了!");
                        snackbarUtils.b();
                    }
                    // Same rollback as in the error callback, applied to non-success codes and
                    // parse failures.
                    if (page > 1) {
                        page--;
                    }
                    refreshLayout.a();
                    refreshLayout.b();
                }
            });
    }
}
