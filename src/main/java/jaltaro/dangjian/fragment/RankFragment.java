/*
 * Shows one of three points rankings in a pull-to-refresh list, picked by the integer type given
 * to newInstance: 1001 reads zuzhijifen, 1002 gerenjifen and 1003 zuzhipaihang under
 * AppConfig.baseUrl. onCreateView reads the type and inflates the layout once. initView wires the
 * refresh callback and starts loadData. Each successful first page puts the first three entries in
 * a top header, one single record in a bottom header, and the remaining entries in a list adapter.
 * The 1003 page sends a TimeRangeEvent tagged zhibu over the event bus, and the 1002 page uses its
 * value in onMessageEvent to label its bottom header.
 */
package jaltaro.dangjian.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.p;
import com.bumptech.glide.b_2;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.i;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.d;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.c;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.BranchRankListAdapter;
import jaltaro.dangjian.adapter.GroupRankListAdapter;
import jaltaro.dangjian.adapter.RankListAdapter;
import jaltaro.dangjian.base.BaseBusFragment;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.event.TimeRangeEvent;
import jaltaro.dangjian.net.BranchRankResponse;
import jaltaro.dangjian.net.OrderDetailResponse;
import jaltaro.dangjian.net.SectionDetailResponse;

/**
 * The fields are shared by all three types. Which adapter class and response model fill them
 * depends on type, so dataList is a raw List and adapter a raw BaseQuickAdapter.
 */
public class RankFragment extends BaseBusFragment {

    /**
     * Kept across view destruction so onCreateView can hand back the same inflated tree.
     * onDestroyView detaches it from its old parent for that reason.
     */
    View rootView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Page number sent with each request. Within this class it is only ever set to 1, by pull to
     * refresh and by a result for request 90. loadData appends instead of rebuilding only when it
     * is 2 or more and an adapter already exists.
     */
    int pageIndex = 1;
    BaseQuickAdapter adapter;
    /**
     * The rows below the headers: a subList of the first page's entries from index 3 on, extended
     * by later pages.
     */
    List dataList;
    /**
     * Set through newInstance and read in onCreateView. If no arguments are set it stays 0, so
     * loadData's switch matches no case and sends nothing.
     */
    private int type;
    /**
     * Both headers are inflated again on each first-page load, so these fields refer to the
     * headers attached to the adapter built last.
     */
    View topHeaderView;
    View bottomHeaderView;
    /**
     * Last branch name received by onMessageEvent. It is applied to tv_from when a type 1002 first
     * page builds its bottom header.
     */
    private String branchName;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 90 with RESULT_OK reloads from the first page, which rebuilds the adapter
        // and both headers. Any other result is ignored.
        if (requestCode == 90 && resultCode == Activity.RESULT_OK) {
            pageIndex = 1;
            loadData();
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read on every view creation, so type is set before initView triggers
        // loadData.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
        // Inflating only when rootView is null lets a returning fragment reuse its earlier views.
        // With attachToRoot false, adding the view to the container is left to the fragment
        // framework.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recyclerview_item, container, false);
        }
        // Runs on every onCreateView, including when rootView is reused, so each view recreation
        // sends a new request for the current pageIndex.
        initView(rootView);
        return rootView;
    }


    @Override
    public void onDestroy() {
        c.c().a(TimeRangeEvent.class);
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An Android view can have only one parent, so the cached rootView is removed from its old
        // container here. Otherwise returning it again from onCreateView would fail when it is
        // added to the new container.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TimeRangeEvent event) {
        // Only the type 1002 page acts on the "zhibu" tag, which the type 1003 page posts. If this
        // page's first load has not finished, bottomHeaderView is still null and the value is kept
        // until the header is built.
        if (type == 1002 && event.getTag().equals("zhibu")) {
            branchName = event.getValue();
            if (!(bottomHeaderView == null)) {
                ((TextView) bottomHeaderView.findViewById(R.id.tv_from)).setText(event.getValue());
            }
        }
    }


    /**
     * Stores type in the argument Bundle, so the value is still available to onCreateView when the
     * fragment is recreated from its arguments.
     */
    public static RankFragment newInstance(int type) {
        RankFragment fragment = new RankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void loadData() {
        // Each case requests one endpoint and parses the reply into its own response model. The
        // three callbacks follow the same steps and differ only in the adapter class and in which
        // model fields fill the header views.
        switch (type) {
            case 1001:
                // Sends tiaoshu set to 10 and the current page as parameters. Type 1002 sends the
                // same pair, while type 1003 sends only page.
                com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/liwu/zuzhijifen").b("tiaoshu", "10").b("page", "" + pageIndex).a(new f<String>() {
                    // Request failure: passes a fixed error text to p.b and calls
                    // refreshLayout.a() then a(false), the same pair the success path ends with,
                    // but with true.
                    @Override
                    public void a(ApiException e) {
                        e.printStackTrace();
                        p.b("服务器错误!");
                        refreshLayout.a();
                        refreshLayout.a(false);
                    }

                    @Override
                    public void a(String s) {
                        try {
                            // Any exception from parsing or from the mapping below lands in the
                            // catch block. Examples are a missing data field or a later page with
                            // fewer than three entries.
                            BranchRankResponse response = gson.fromJson(s, BranchRankResponse.class);
                            if (response.getCode() == 1) {
                                // The adapter is built on each first page. That load also fills
                                // both headers and attaches the adapter to the RecyclerView.
                                // Entries 0 to 2 go to the top header and the rest become rows,
                                // so 10 entries give 3 in the header and 7 rows.
                                if (adapter == null || pageIndex < 2) {
                                    // the first three entries go to the top header, the rest to the list
                                    dataList = response.getData().subList(Math.min(3, response.getData().size()), response.getData().size());
                                    adapter = new BranchRankListAdapter(context, dataList);
                                    topHeaderView = getLayoutInflater().inflate(R.layout.layout_rank_top_header, null);
                                    bottomHeaderView = getLayoutInflater().inflate(R.layout.layout_rank_bottom_header, null);
                                    // On this page the bottom header shows the signed-in user from
                                    // AppConfig.userInfo rather than data from the response. Image
                                    // paths are relative and are joined to baseUrl.
                                    b_2.a(context).a(AppConfig.baseUrl + AppConfig.userInfo.getUser().getAvatar()).a(((ImageView) bottomHeaderView.findViewById(R.id.iv_avatar)));
                                    ((TextView) bottomHeaderView.findViewById(R.id.tv_name)).setText(AppConfig.userInfo.getUser().getRealName());
                                    ((TextView) bottomHeaderView.findViewById(R.id.tv_reward)).setText(AppConfig.userInfo.getUser().getScore() + "积分");
                                    ((TextView) bottomHeaderView.findViewById(R.id.tv_num)).setText("NO." + AppConfig.userInfo.getUser().getRank());

                                    // Each podium slot is filled only if the response has that
                                    // many entries. With 2 entries, slot 3 keeps its layout
                                    // defaults, and the subList above starts at 2, so the list
                                    // below is empty.
                                    if (response.getData().size() > 0) {
                                        b_2.a(context).a(AppConfig.baseUrl + response.getData().get(0).getAvatar()).a(((ImageView) topHeaderView.findViewById(R.id.iv_avatar1)));
                                        ((TextView) topHeaderView.findViewById(R.id.tv_name_no1)).setText(response.getData().get(0).getName());
                                        ((TextView) topHeaderView.findViewById(R.id.tv_reward_no1)).setText(response.getData().get(0).getScore() + "积分");
                                    }

                                    if (response.getData().size() > 1) {
                                        b_2.a(context).a(AppConfig.baseUrl + response.getData().get(1).getAvatar()).a(((ImageView) topHeaderView.findViewById(R.id.iv_avatar2)));
                                        ((TextView) topHeaderView.findViewById(R.id.tv_name_no2)).setText(response.getData().get(1).getName());
                                        ((TextView) topHeaderView.findViewById(R.id.tv_reward_no2)).setText(response.getData().get(1).getScore() + "积分");
                                    }

                                    if (response.getData().size() > 2) {
                                        b_2.a(context).a(AppConfig.baseUrl + response.getData().get(2).getAvatar()).a(((ImageView) topHeaderView.findViewById(R.id.iv_avatar3)));
                                        ((TextView) topHeaderView.findViewById(R.id.tv_name_no3)).setText(response.getData().get(2).getName());
                                        ((TextView) topHeaderView.findViewById(R.id.tv_reward_no3)).setText(response.getData().get(2).getScore() + "积分");
                                    }
                                    // The top header is added first, so it sits above the bottom
                                    // header. Setting the adapter replaces whatever adapter an
                                    // earlier first page attached.
                                    adapter.addHeaderView(topHeaderView);
                                    adapter.addHeaderView(bottomHeaderView);
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    // Higher pages append to the list; page 1 (pull to refresh,
                                    // or a result for request 90) is rebuilt above.
                                    // Every page has its first three entries dropped, not just the
                                    // first page. The response must hold at least three entries;
                                    // with fewer, subList throws and the catch block shows the
                                    // generic error.
                                    dataList.addAll(response.getData().subList(3, response.getData().size()));
                                    adapter.notifyDataSetChanged();
                                }
                                // On success the layout calls end with a(true) and the method
                                // returns, which skips the a() and b() calls used when the code is
                                // not 1 or parsing fails.
                                refreshLayout.a();
                                refreshLayout.a(true);
                                return;
                            } else {
                                // Code -1 is treated as an expired login: a fixed text is shown
                                // and the route named login is opened through i. Any other code
                                // shows the server's own message.
                                if (response.getCode() == -1) {
                                    p.b("身份信息已过期,请重新登录");
                                    i.a("login").a(context);
                                } else {
                                    p.b(response.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            p.b("服务器竟然出错了!");
                        }
                        // Reached only after a code other than 1 or a caught exception, because
                        // the success path returns before this point.
                        refreshLayout.a();
                        refreshLayout.b();
                    }
                });
                break;
            case 1002:
                // Same flow as type 1001, but the bottom header comes from the response rather
                // than from AppConfig.userInfo.
                com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/liwu/gerenjifen").b("tiaoshu", "10").b("page", "" + pageIndex).a(new f<String>() {
                    @Override
                    public void a(ApiException e) {
                        e.printStackTrace();
                        p.b("服务器错误!");
                        refreshLayout.a();
                        refreshLayout.a(false);
                    }

                    @Override
                    public void a(String s) {
                        try {
                            // Entries here sit in data.lines, and data.address holds the record
                            // for the bottom header.
                            OrderDetailResponse response = gson.fromJson(s, OrderDetailResponse.class);
                            if (response.getCode() == 1) {
                                if (adapter == null || pageIndex < 2) {
                                    dataList = response.getData().getLines().subList(Math.min(3, response.getData().getLines().size()), response.getData().getLines().size());
                                    adapter = new RankListAdapter(context, dataList);
                                    topHeaderView = getLayoutInflater().inflate(R.layout.layout_rank_top_header, null);
                                    bottomHeaderView = getLayoutInflater().inflate(R.layout.layout_rank_bottom_header, null);
                                    // Address fields fill the bottom header: the avatar path, the
                                    // name, the score followed by 积分, and the rank after NO.
                                    b_2.a(context).a(AppConfig.baseUrl + response.getData().getAddress().getAvatar()).a(((ImageView) bottomHeaderView.findViewById(R.id.iv_avatar)));
                                    ((TextView) bottomHeaderView.findViewById(R.id.tv_name)).setText(response.getData().getAddress().getName());
                                    ((TextView) bottomHeaderView.findViewById(R.id.tv_reward)).setText(response.getData().getAddress().getScore() + "积分");
                                    ((TextView) bottomHeaderView.findViewById(R.id.tv_num)).setText("NO." + response.getData().getAddress().getRank());
                                    // tv_from is made visible only for type 1002. Its text comes
                                    // through onMessageEvent, before or after this load.
                                    bottomHeaderView.findViewById(R.id.tv_from).setVisibility(View.VISIBLE);
                                    // Covers an event that arrived before this load finished. If
                                    // the event arrives later, onMessageEvent writes tv_from
                                    // directly.
                                    if (branchName != null) {
                                        ((TextView) bottomHeaderView.findViewById(R.id.tv_from)).setText(branchName);
                                    }

                                    if (response.getData().getLines().size() > 0) {
                                        // For these entries getSku supplies the image path and
                                        // getQuantity the score shown in the header slot.
                                        b_2.a(context).a(AppConfig.baseUrl + response.getData().getLines().get(0).getSku()).a(((ImageView) topHeaderView.findViewById(R.id.iv_avatar1)));
                                        ((TextView) topHeaderView.findViewById(R.id.tv_name_no1)).setText(response.getData().getLines().get(0).getName());
                                        ((TextView) topHeaderView.findViewById(R.id.tv_reward_no1)).setText(response.getData().getLines().get(0).getQuantity() + "积分");
                                        // The tv_from_noN views are shown only on this page, each
                                        // with its entry's getUnit value.
                                        topHeaderView.findViewById(R.id.tv_from_no1).setVisibility(View.VISIBLE);
                                        ((TextView) topHeaderView.findViewById(R.id.tv_from_no1)).setText(response.getData().getLines().get(0).getUnit());
                                    }

                                    if (response.getData().getLines().size() > 1) {
                                        b_2.a(context).a(AppConfig.baseUrl + response.getData().getLines().get(1).getSku()).a(((ImageView) topHeaderView.findViewById(R.id.iv_avatar2)));
                                        ((TextView) topHeaderView.findViewById(R.id.tv_name_no2)).setText(response.getData().getLines().get(1).getName());
                                        ((TextView) topHeaderView.findViewById(R.id.tv_reward_no2)).setText(response.getData().getLines().get(1).getQuantity() + "积分");
                                        topHeaderView.findViewById(R.id.tv_from_no2).setVisibility(View.VISIBLE);
                                        ((TextView) topHeaderView.findViewById(R.id.tv_from_no2)).setText(response.getData().getLines().get(1).getUnit());
                                    }

                                    if (response.getData().getLines().size() > 2) {
                                        b_2.a(context).a(AppConfig.baseUrl + response.getData().getLines().get(2).getSku()).a(((ImageView) topHeaderView.findViewById(R.id.iv_avatar3)));
                                        ((TextView) topHeaderView.findViewById(R.id.tv_name_no3)).setText(response.getData().getLines().get(2).getName());
                                        ((TextView) topHeaderView.findViewById(R.id.tv_reward_no3)).setText(response.getData().getLines().get(2).getQuantity() + "积分");
                                        topHeaderView.findViewById(R.id.tv_from_no3).setVisibility(View.VISIBLE);
                                        ((TextView) topHeaderView.findViewById(R.id.tv_from_no3)).setText(response.getData().getLines().get(2).getUnit());
                                    }
                                    adapter.addHeaderView(topHeaderView);
                                    adapter.addHeaderView(bottomHeaderView);
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    // Same append as type 1001, with the same first three entries
                                    // dropped and the same need for at least three lines on every
                                    // later page.
                                    dataList.addAll(response.getData().getLines().subList(3, response.getData().getLines().size()));
                                    adapter.notifyDataSetChanged();
                                }
                                refreshLayout.a();
                                refreshLayout.a(true);
                                return;
                            } else {
                                if (response.getCode() == -1) {
                                    p.b("身份信息已过期,请重新登录");
                                    i.a("login").a(context);
                                } else {
                                    p.b(response.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            p.b("服务器竟然出错了!");
                        }
                        refreshLayout.a();
                        refreshLayout.b();
                    }
                });
                break;
            case 1003:
                // Only the page parameter is sent to this endpoint, with no tiaoshu.
                com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/liwu/zuzhipaihang").b("page", "" + pageIndex).a(new f<String>() {
                    @Override
                    public void a(ApiException e) {
                        e.printStackTrace();
                        p.b("服务器错误!");
                        refreshLayout.a();
                        refreshLayout.a(false);
                    }

                    @Override
                    public void a(String s) {
                        try {
                            // Items in data.items fill the podium and the list, while data.header
                            // supplies the bottom header.
                            SectionDetailResponse response = gson.fromJson(s, SectionDetailResponse.class);
                            if (response.getCode() == 1) {
                                if (adapter == null || pageIndex < 2) {
                                    dataList = response.getData().getItems().subList(Math.min(3, response.getData().getItems().size()), response.getData().getItems().size());
                                    adapter = new GroupRankListAdapter(context, dataList);
                                    topHeaderView = getLayoutInflater().inflate(R.layout.layout_rank_top_header, null);
                                    bottomHeaderView = getLayoutInflater().inflate(R.layout.layout_rank_bottom_header, null);
                                    // getSubtitle serves as the image path, getTitle as the name
                                    // and getLevel as the score. The rank comes from getGroupRank
                                    // on the user in AppConfig.userInfo.
                                    SectionDetailResponse.SectionGroup.SectionHeader header = response.getData().getHeader();
                                    b_2.a(context).a(AppConfig.baseUrl + header.getSubtitle()).a(((ImageView) bottomHeaderView.findViewById(R.id.iv_avatar)));
                                    ((TextView) bottomHeaderView.findViewById(R.id.tv_name)).setText(header.getTitle());
                                    ((TextView) bottomHeaderView.findViewById(R.id.tv_reward)).setText(header.getLevel() + "积分");
                                    ((TextView) bottomHeaderView.findViewById(R.id.tv_num)).setText("NO." + AppConfig.userInfo.getUser().getGroupRank());
                                    // lets the personal ranking page show the branch name
                                    c.c().b(new TimeRangeEvent("zhibu", header.getTitle()));

                                    if (response.getData().getItems().size() > 0) {
                                        // Item fields map as follows: getLabel is the image path,
                                        // getValue the name and getWeight the score.
                                        b_2.a(context).a(AppConfig.baseUrl + response.getData().getItems().get(0).getLabel()).a(((ImageView) topHeaderView.findViewById(R.id.iv_avatar1)));
                                        ((TextView) topHeaderView.findViewById(R.id.tv_name_no1)).setText(response.getData().getItems().get(0).getValue());
                                        ((TextView) topHeaderView.findViewById(R.id.tv_reward_no1)).setText(response.getData().getItems().get(0).getWeight() + "积分");
                                    }

                                    if (response.getData().getItems().size() > 1) {
                                        b_2.a(context).a(AppConfig.baseUrl + response.getData().getItems().get(1).getLabel()).a(((ImageView) topHeaderView.findViewById(R.id.iv_avatar2)));
                                        ((TextView) topHeaderView.findViewById(R.id.tv_name_no2)).setText(response.getData().getItems().get(1).getValue());
                                        ((TextView) topHeaderView.findViewById(R.id.tv_reward_no2)).setText(response.getData().getItems().get(1).getWeight() + "积分");
                                    }

                                    if (response.getData().getItems().size() > 2) {
                                        b_2.a(context).a(AppConfig.baseUrl + response.getData().getItems().get(2).getLabel()).a(((ImageView) topHeaderView.findViewById(R.id.iv_avatar3)));
                                        ((TextView) topHeaderView.findViewById(R.id.tv_name_no3)).setText(response.getData().getItems().get(2).getValue());
                                        ((TextView) topHeaderView.findViewById(R.id.tv_reward_no3)).setText(response.getData().getItems().get(2).getWeight() + "积分");
                                    }
                                    adapter.addHeaderView(topHeaderView);
                                    adapter.addHeaderView(bottomHeaderView);
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    // Appends items from index 3 on, like the other two types, so
                                    // a later page with fewer than three items ends in the catch
                                    // block.
                                    dataList.addAll(response.getData().getItems().subList(3, response.getData().getItems().size()));
                                    adapter.notifyDataSetChanged();
                                }
                                refreshLayout.a();
                                refreshLayout.a(true);
                                return;
                            } else {
                                if (response.getCode() == -1) {
                                    p.b("身份信息已过期,请重新登录");
                                    i.a("login").a(context);
                                } else {
                                    p.b(response.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            p.b("服务器竟然出错了!");
                        }
                        refreshLayout.a();
                        refreshLayout.b();
                    }
                });
                break;
        }
    }

    /**
     * Binds the list and refresh views, registers the pull-to-refresh callback and starts the
     * first request.
     */
    private void initView(View parent) {
        recyclerView = parent.findViewById(R.id.rv_data);
        refreshLayout = parent.findViewById(R.id.refreshLayout);
        refreshLayout.a(new d() {
            @Override
            public void a(@NonNull j refreshLayout) {
                // Pull to refresh restarts at page 1, so loadData takes its rebuild branch and any
                // appended rows are replaced.
                pageIndex = 1;
                loadData();
            }
        });
        refreshLayout.h(false);
        // Replies arrive through the callbacks in loadData, and those callbacks use the
        // refreshLayout and recyclerView assigned above.
        loadData();
    }
}
