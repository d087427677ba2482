/*
 * Shows one of three ranking lists, picked by the type argument, in a refreshable RecyclerView.
 * loadData sends a GET to the endpoint for rankType and the current page. On success, each
 * callback splits the response three ways: the first three entries fill a top header, a second
 * header shows a single score and rank, and the remaining entries become list rows. The inflated
 * view is kept across view recreation, and every initView call starts a new load. A 1003 load
 * posts a sticky "zhibu" StringEvent with its title. The 1002 subscriber stores that title as
 * branchName and shows it in its bottom header, whichever of the two happens first.
 */
package mg.dangjian.fragment;

import android.app.Activity;
import com.zhouyou.http.request.GetRequest;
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

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.Router;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.BranchRankListAdapter;
import mg.dangjian.adapter.GroupRankListAdapter;
import mg.dangjian.adapter.RankListAdapter;
import mg.dangjian.base.BaseBusFragment;
import mg.dangjian.model.StringEvent;
import mg.dangjian.net.BranchRankBean;
import mg.dangjian.net.GroupRankBean;
import mg.dangjian.net.PersonRankBean;
import mg.dangjian.system.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RankFragment extends BaseBusFragment {

    /**
     * Stays 0 when no "type" argument was supplied; loadData then matches no case and sends no
     * request.
     */
    private int rankType;//1001:支部排名，1002：个人排名，1003：组织排名

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    /**
     * Sent as the page parameter of every request. Pull-to-refresh and the request-90 result reset
     * it to 1. In every success callback, a value below 2 rebuilds the adapter and headers instead
     * of appending.
     */
    int page = 1;
    /**
     * Raw type so one field can hold whichever of the three adapters rankType selects. It is null
     * until the first successful load.
     */
    BaseQuickAdapter adapter;
    /**
     * Raw List because its element type differs per rankType. On a first page it is the response
     * list from index min(3, size), so 5 entries give 2 rows and 2 entries give none.
     */
    List dataList;
    View rootView;
    /**
     * Both header views are replaced on each first-page load. onMessageEvent writes into
     * bottomHeaderView only while it is non-null.
     */
    View topHeaderView;
    View bottomHeaderView;
    /**
     * Last title received from a "zhibu" event. It outlives refreshes, so each rebuilt 1002 bottom
     * header can show it again.
     */
    private String branchName;

    /**
     * The type goes into the arguments Bundle so the fragment manager restores it on re-creation;
     * onCreateView reads it back under the same "type" key.
     */
    public static RankFragment newInstance(int type) {
        RankFragment fragment = new RankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 90 with RESULT_OK reloads, and always from page 1. Any other result is
        // passed to super and otherwise ignored.
        if (requestCode == 90 && resultCode == Activity.RESULT_OK) {
            page = 1;
            loadData();
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rankType is re-read on every view creation, not only the first.
        Bundle bundle = getArguments();
        if (bundle != null) {
            rankType = bundle.getInt("type");
        }
        // The inflated view is reused when the view is recreated, so the list and headers survive.
        // initView still runs each time, re-binding the listener and loading again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recyclerview_item, container, false);
        }
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Clears the sticky StringEvent that a 1003 load posts. Removal is by class, so it drops
        // the current sticky of that type no matter which fragment posted it.
        EventBus.getDefault().removeStickyEvent(StringEvent.class);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A retained rootView still attached to its old parent would make adding it to the new
        // container throw, so it is detached here (fragment 1.3 has already detached it when the
        // fragment manager removes the view).
        if (rootView != null && rootView.getParent() != null) {
            ViewGroup group = (ViewGroup) rootView.getParent();
            group.removeView(rootView);
        }
    }

    /**
     * Only a 1002 fragment reacts. An event that arrives before its bottom header has been built
     * is kept until the header is built. Delivery on the main thread is required because this
     * touches a view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StringEvent event) {
        // Only events whose title equals "zhibu" are used. branchName is stored even when the
        // header does not exist yet, so the later first-page build in loadData can apply it.
        if (rankType == 1002 && event.getTitle().equals("zhibu")) {
            branchName = event.getContent();
            if (bottomHeaderView != null) {
                ((TextView) bottomHeaderView.findViewById(R.id.tv_from)).setText(event.getContent());
            }
        }
    }


    /**
     * Binds the list and refresh views from the given root, makes pull-to-refresh reload page 1,
     * turns load-more off, and starts the first load without waiting.
     */
    private void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.rv_data);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                page = 1;
                loadData();
            }
        });
        // With load-more off, loads start only from this method, a pull-to-refresh, or the
        // request-90 result.
        refreshLayout.setEnableLoadMore(false);
        loadData();
    }

    /**
     * Runs asynchronously. Each callback either rebuilds or extends the list, and every callback
     * path, success, error status or exception, finishes the refresh indicator.
     */
    public void loadData() {

        switch (rankType) {
            // Uses BranchRankBean, and the bottom header comes from the locally held user info
            // rather than from the response.
            case 1001://支部排名

                GetRequest postRequest1 = EasyHttp.get(AppConfig.baseUrl + "/api/liwu/zuzhijifen");
                postRequest1.params("tiaoshu", "10");
                postRequest1.params("page", "" + page);
                postRequest1.execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        e.printStackTrace();
                        ToastUtils.showShort("服务器错误!");
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(false);
                    }

                    @Override
                    public void onSuccess(String response) {
                        // Parsing and all view building share one try. A malformed body or a
                        // missing nested object therefore lands in the catch and shows the generic
                        // error toast instead of escaping the callback.
                        try {
                            BranchRankBean bean = gson.fromJson(response, BranchRankBean.class);
                            // Status 1 is success. Status -1 shows a toast and opens the "login"
                            // route. Any other status shows the server's msg.
                            if (bean.getStatus() == 1) {

                                // The adapter and both headers are built on each first page, so
                                // a refresh shows the latest top three and own rank. Later pages
                                // only extend the rows.
                                if (adapter == null || page < 2) {
                                    // the first three go into the top header, the rest into the list
                                    dataList = bean.getData().subList(Math.min(3, bean.getData().size()), bean.getData().size());
                                    adapter = new BranchRankListAdapter(context, dataList);

                                    topHeaderView = getLayoutInflater().inflate(R.layout.layout_rank_top_header, null);

                                    bottomHeaderView = getLayoutInflater().inflate(R.layout.layout_rank_bottom_header, null);
                                    // Avatar paths are relative and prefixed with
                                    // AppConfig.baseUrl. The rank shown here is the user's
                                    // zhibuneirank from AppConfig.userInfo, not a value from this
                                    // response.
                                    Glide.with(context).load(AppConfig.baseUrl + AppConfig.userInfo.getInfo().getAvatar()).into((ImageView) bottomHeaderView.findViewById(R.id.iv_avatar));
                                    ((TextView) bottomHeaderView.findViewById(R.id.tv_name)).setText(AppConfig.userInfo.getInfo().getUsername());
                                    ((TextView) bottomHeaderView.findViewById(R.id.tv_reward)).setText(AppConfig.userInfo.getInfo().getScore() + "积分");
                                    ((TextView) bottomHeaderView.findViewById(R.id.tv_num)).setText("NO." + AppConfig.userInfo.getInfo().getZhibuneirank());


                                    // A top place is filled only if that many entries came back.
                                    // With 2 entries, place three keeps whatever the layout
                                    // defines.
                                    if (bean.getData().size() > 0) {
                                        Glide.with(context).load(AppConfig.baseUrl + bean.getData().get(0).getAvatar()).into((ImageView) topHeaderView.findViewById(R.id.iv_avatar1));
                                        ((TextView) topHeaderView.findViewById(R.id.tv_name_no1)).setText(bean.getData().get(0).getUsername());
                                        ((TextView) topHeaderView.findViewById(R.id.tv_reward_no1)).setText(bean.getData().get(0).getScore() + "积分");
                                    }

                                    if (bean.getData().size() > 1) {
                                        Glide.with(context).load(AppConfig.baseUrl + bean.getData().get(1).getAvatar()).into((ImageView) topHeaderView.findViewById(R.id.iv_avatar2));
                                        ((TextView) topHeaderView.findViewById(R.id.tv_name_no2)).setText(bean.getData().get(1).getUsername());
                                        ((TextView) topHeaderView.findViewById(R.id.tv_reward_no2)).setText(bean.getData().get(1).getScore() + "积分");
                                    }

                                    if (bean.getData().size() > 2) {
                                        Glide.with(context).load(AppConfig.baseUrl + bean.getData().get(2).getAvatar()).into((ImageView) topHeaderView.findViewById(R.id.iv_avatar3));
                                        ((TextView) topHeaderView.findViewById(R.id.tv_name_no3)).setText(bean.getData().get(2).getUsername());
                                        ((TextView) topHeaderView.findViewById(R.id.tv_reward_no3)).setText(bean.getData().get(2).getScore() + "积分");
                                    }

                                    // Headers are added top first, so the top three sit above the
                                    // single-score header, and both come before the rows.
                                    adapter.addHeaderView(topHeaderView);
                                    adapter.addHeaderView(bottomHeaderView);
                                    // A new adapter replaces the previous one together with its
                                    // headers, which is why repeated first pages do not stack
                                    // duplicate headers.
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    // Later pages append. dataList is a subList view over the
                                    // first page's list, so addAll writes through to that list.
                                    // Each later response also drops its first three items. With
                                    // 10 items per response, only items 3 to 9 become rows.
                                    dataList.addAll(bean.getData().subList(3, bean.getData().size()));
                                    adapter.notifyDataSetChanged();
                                }
                                // Success ends here and returns, skipping the argument-less finish
                                // calls below that close the non-success paths.
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore(true);
                                return;
                            } else if (bean.getStatus() == -1) {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(context);
                            } else {
                                ToastUtils.showShort(bean.getMsg());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showShort("服务器竟然出错了!");
                        }
                        // Reached only for a status other than 1 or after an exception in the try.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
                break;
            case 1002://个人排名
                // Same flow as 1001, but this response carries both the list and the user's own
                // info. Each top entry also shows its zuzhititle.
                GetRequest postRequest2 = EasyHttp.get(AppConfig.baseUrl + "/api/liwu/gerenjifen");
                postRequest2.params("tiaoshu", "10");
                postRequest2.params("page", "" + page);
                postRequest2.execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        e.printStackTrace();
                        ToastUtils.showShort("服务器错误!");
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(false);
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            PersonRankBean bean = gson.fromJson(response, PersonRankBean.class);
                            if (bean.getStatus() == 1) {

                                if (adapter == null || page < 2) {
                                    // With 10 entries, 0 to 2 fill the top header and 3 to 9 (7
                                    // rows) go to the list. With fewer than three, the top header
                                    // fills as many places as there are entries and no row shows.
                                    dataList = bean.getData().getList().subList(Math.min(3, bean.getData().getList().size()), bean.getData().getList().size());
                                    adapter = new RankListAdapter(context, dataList);

                                    topHeaderView = getLayoutInflater().inflate(R.layout.layout_rank_top_header, null);

                                    bottomHeaderView = getLayoutInflater().inflate(R.layout.layout_rank_bottom_header, null);
                                    // Unlike 1001, avatar, name, score and paiming all come from
                                    // the response's info object.
                                    Glide.with(context).load(AppConfig.baseUrl + bean.getData().getInfo().getAvatar()).into((ImageView) bottomHeaderView.findViewById(R.id.iv_avatar));
                                    ((TextView) bottomHeaderView.findViewById(R.id.tv_name)).setText(bean.getData().getInfo().getUsername());
                                    ((TextView) bottomHeaderView.findViewById(R.id.tv_reward)).setText(bean.getData().getInfo().getScore() + "积分");
                                    ((TextView) bottomHeaderView.findViewById(R.id.tv_num)).setText("NO." + bean.getData().getInfo().getPaiming());
                                    // tv_from is made visible only for this type. Its text is
                                    // branchName if a "zhibu" event already arrived; otherwise it
                                    // keeps the layout's text until onMessageEvent sets it.
                                    bottomHeaderView.findViewById(R.id.tv_from).setVisibility(View.VISIBLE);
                                    if (branchName != null) {
                                        ((TextView) bottomHeaderView.findViewById(R.id.tv_from)).setText(branchName);
                                    }


                                    if (bean.getData().getList().size() > 0) {
                                        Glide.with(context).load(AppConfig.baseUrl + bean.getData().getList().get(0).getAvatar()).into((ImageView) topHeaderView.findViewById(R.id.iv_avatar1));
                                        ((TextView) topHeaderView.findViewById(R.id.tv_name_no1)).setText(bean.getData().getList().get(0).getUsername());
                                        ((TextView) topHeaderView.findViewById(R.id.tv_reward_no1)).setText(bean.getData().getList().get(0).getScore() + "积分");
                                        // The tv_from_no fields are shown only for places that
                                        // have an entry, so with 1 entry only place one shows a
                                        // zuzhititle.
                                        topHeaderView.findViewById(R.id.tv_from_no1).setVisibility(View.VISIBLE);
                                        ((TextView) topHeaderView.findViewById(R.id.tv_from_no1)).setText(bean.getData().getList().get(0).getZuzhititle());
                                    }


                                    if (bean.getData().getList().size() > 1) {
                                        Glide.with(context).load(AppConfig.baseUrl + bean.getData().getList().get(1).getAvatar()).into((ImageView) topHeaderView.findViewById(R.id.iv_avatar2));
                                        ((TextView) topHeaderView.findViewById(R.id.tv_name_no2)).setText(bean.getData().getList().get(1).getUsername());
                                        ((TextView) topHeaderView.findViewById(R.id.tv_reward_no2)).setText(bean.getData().getList().get(1).getScore() + "积分");
                                        topHeaderView.findViewById(R.id.tv_from_no2).setVisibility(View.VISIBLE);
                                        ((TextView) topHeaderView.findViewById(R.id.tv_from_no2)).setText(bean.getData().getList().get(1).getZuzhititle());
                                    }


                                    if (bean.getData().getList().size() > 2) {
                                        Glide.with(context).load(AppConfig.baseUrl + bean.getData().getList().get(2).getAvatar()).into((ImageView) topHeaderView.findViewById(R.id.iv_avatar3));
                                        ((TextView) topHeaderView.findViewById(R.id.tv_name_no3)).setText(bean.getData().getList().get(2).getUsername());
                                        ((TextView) topHeaderView.findViewById(R.id.tv_reward_no3)).setText(bean.getData().getList().get(2).getScore() + "积分");
                                        topHeaderView.findViewById(R.id.tv_from_no3).setVisibility(View.VISIBLE);
                                        ((TextView) topHeaderView.findViewById(R.id.tv_from_no3)).setText(bean.getData().getList().get(2).getZuzhititle());
                                    }


                                    adapter.addHeaderView(topHeaderView);
                                    adapter.addHeaderView(bottomHeaderView);
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    // Same append as 1001: the first three entries of each later
                                    // response are dropped before the rest join dataList.
                                    dataList.addAll(bean.getData().getList().subList(3, bean.getData().getList().size()));
                                    adapter.notifyDataSetChanged();
                                }
                                // As in 1001, success finishes both indicators and returns early.
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore(true);
                                return;
                            } else if (bean.getStatus() == -1) {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(context);
                            } else {
                                ToastUtils.showShort(bean.getMsg());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showShort("服务器竟然出错了!");
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
                break;
            case 1003://组织排名
                // No tiaoshu parameter is sent for this type, only the page number, so the server
                // decides how many entries a page holds.
                GetRequest postRequest3 = EasyHttp.get(AppConfig.baseUrl + "/api/liwu/zuzhipaihang");
                postRequest3.params("page", "" + page);
                postRequest3.execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        e.printStackTrace();
                        ToastUtils.showShort("服务器错误!");
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(false);
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            // Entries here carry icon and title instead of avatar and username, so
                            // the same header layouts get different fields.
                            GroupRankBean bean = gson.fromJson(response, GroupRankBean.class);
                            if (bean.getStatus() == 1) {

                                if (adapter == null || page < 2) {
                                    // Entries 0 to 2 fill the top header by icon and title, and
                                    // the rest become rows.
                                    dataList = bean.getData().getList().subList(Math.min(3, bean.getData().getList().size()), bean.getData().getList().size());
                                    adapter = new GroupRankListAdapter(context, dataList);

                                    topHeaderView = getLayoutInflater().inflate(R.layout.layout_rank_top_header, null);

                                    bottomHeaderView = getLayoutInflater().inflate(R.layout.layout_rank_bottom_header, null);
                                    // info's icon, title and score fill the bottom header. Its
                                    // rank number comes from AppConfig.userInfo's zhiburank
                                    // instead.
                                    GroupRankBean.DataBean.InfoBean info = bean.getData().getInfo();
                                    Glide.with(context).load(AppConfig.baseUrl + info.getIcon()).into((ImageView) bottomHeaderView.findViewById(R.id.iv_avatar));
                                    ((TextView) bottomHeaderView.findViewById(R.id.tv_name)).setText(info.getTitle());
                                    ((TextView) bottomHeaderView.findViewById(R.id.tv_reward)).setText(info.getScore() + "积分");
                                    ((TextView) bottomHeaderView.findViewById(R.id.tv_num)).setText("NO." + AppConfig.userInfo.getInfo().getZhiburank());
                                    // Posted as sticky so a 1002 fragment that subscribes later
                                    // still receives the title. EventBus keeps one sticky per
                                    // event class, so each first-page load replaces the previous
                                    // one until onDestroy removes it.
                                    EventBus.getDefault().postSticky(new StringEvent("zhibu", info.getTitle()));

                                    // As in the other types, a place is filled only when the list
                                    // reaches that index.
                                    if (bean.getData().getList().size() > 0) {
                                        Glide.with(context).load(AppConfig.baseUrl + bean.getData().getList().get(0).getIcon()).into((ImageView) topHeaderView.findViewById(R.id.iv_avatar1));
                                        ((TextView) topHeaderView.findViewById(R.id.tv_name_no1)).setText(bean.getData().getList().get(0).getTitle());
                                        ((TextView) topHeaderView.findViewById(R.id.tv_reward_no1)).setText(bean.getData().getList().get(0).getScore() + "积分");
                                    }

                                    if (bean.getData().getList().size() > 1) {
                                        Glide.with(context).load(AppConfig.baseUrl + bean.getData().getList().get(1).getIcon()).into((ImageView) topHeaderView.findViewById(R.id.iv_avatar2));
                                        ((TextView) topHeaderView.findViewById(R.id.tv_name_no2)).setText(bean.getData().getList().get(1).getTitle());
                                        ((TextView) topHeaderView.findViewById(R.id.tv_reward_no2)).setText(bean.getData().getList().get(1).getScore() + "积分");
                                    }

                                    if (bean.getData().getList().size() > 2) {
                                        Glide.with(context).load(AppConfig.baseUrl + bean.getData().getList().get(2).getIcon()).into((ImageView) topHeaderView.findViewById(R.id.iv_avatar3));
                                        ((TextView) topHeaderView.findViewById(R.id.tv_name_no3)).setText(bean.getData().getList().get(2).getTitle());
                                        ((TextView) topHeaderView.findViewById(R.id.tv_reward_no3)).setText(bean.getData().getList().get(2).getScore() + "积分");
                                    }

                                    adapter.addHeaderView(topHeaderView);
                                    adapter.addHeaderView(bottomHeaderView);
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    // Later pages drop their first three entries and append the
                                    // rest to dataList before the adapter is notified.
                                    dataList.addAll(bean.getData().getList().subList(3, bean.getData().getList().size()));
                                    adapter.notifyDataSetChanged();
                                }
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore(true);
                                return;
                            } else if (bean.getStatus() == -1) {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(context);
                            } else {
                                ToastUtils.showShort(bean.getMsg());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showShort("服务器竟然出错了!");
                        }
                        // Non-success status and exceptions end here, stopping both indicators
                        // with the default load-more result.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
                break;
            // Any other rankType, including 0 from missing arguments, sends no request and leaves
            // the list empty.
            default:
                break;
        }
    }


}
