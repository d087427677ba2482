/*
 * Shows one category of list entries in a pull-to-refresh, paged list and opens a detail screen
 * for the tapped entry. newInstance stores the category in the arguments, onCreateView reads it
 * back, and initViews binds the refresh and load-more listeners and starts loadList at page 1.
 * loadList requests the current page: it builds the adapter and click handlers on the first
 * successful response and merges later pages into dataList. The page counter is shared by refresh,
 * load-more, delete and the response callbacks, so a failed load steps it back to keep the next
 * load-more on the same page.
 */
package mg.dangjian.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.Router;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.OrgLifeAdapter;
import mg.dangjian.base.BaseFragment;
import mg.dangjian.entity.SlideContentEntity;
import mg.dangjian.net.MailboxListBean;
import mg.dangjian.net.OrgLifeListBean;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.net.VolunteerBean;
import mg.dangjian.system.AppConfig;
import com.zhouyou.http.EasyHttp;

public class OrgLifeFragment extends BaseFragment {
    /**
     * Inflated once and kept across view recreations; onDestroyView detaches it so it can be
     * attached to a new container.
     */
    View rootView;
    
    
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    BaseQuickAdapter adapter;
    
    
    /**
     * Read from the "name" argument; it is sent as the "name" request parameter and also picks the
     * detail screen an item click opens.
     */
    String category;
    /**
     * Entries currently listed; the click and long-click handlers index into it by adapter
     * position.
     */
    List<OrgLifeListBean.DataBean> dataList;
    /**
     * 1-based page to request next; load-more raises it before the request, and refresh and delete
     * reset it to 1.
     */
    int page = 1;
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // the cached root view is reused, so detach it from its old parent (fragment 1.3 has
        // already detached it when the fragment manager removes the view)
        if(rootView != null && rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
    }
    
    /**
     * The view is inflated only once and then reused, but initViews runs on every call. Each time
     * the view is recreated, the listeners are bound again and the list is reloaded from page 1.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are only set by newInstance, so a fragment built another way leaves category
        // null.
        Bundle bundle= this.getArguments();
        if (bundle!=null){
            try {
                category = bundle.getString("name");
            }catch (Exception e){
                e.printStackTrace();
            }
            
        }
        // Inflation is skipped when the fragment already holds a view from an earlier
        // onCreateView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recyclerview_item, container, false);
        }
        initViews(rootView);
        return rootView;
    }
    
    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.rv_data);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refresh) {
               // Refresh restarts at page 1, which makes the success path replace the list instead
               // of appending.
               page = 1;
                loadList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refresh) {
                // The page is raised before the request; if the request fails, the callbacks lower
                // it again.
                page ++;
                loadList();
            }
        });
        // First load starts again from page 1, so a recreated view replaces the list.
        page = 1;
        loadList();
    }
    
    /**
     * Stores the category under "name", the key onCreateView reads.
     */
    public static OrgLifeFragment newInstance(String category){
        OrgLifeFragment fragment = new OrgLifeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name",category);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    private void loadList(){
        // GET of the current page, filtered by category; both parameters are sent as strings.
        EasyHttp.get(AppConfig.baseUrl+"/api/Zuzhishenghuo/lists")
                .params("page",page+"")
                .params("name",category)
                .execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                ToastUtils.showShort("服务器错误!错误代码:"+e.getCode());
                // A failed load-more undoes its increment: a failed request for page 3 sets page
                // back to 2, so the next load-more asks for page 3 again. Page 1 is never lowered.
                if(page>1){
                    page--;
                }
                refreshLayout.finishRefresh();
                // Passing false marks the load-more as failed, so the footer shows a failure
                // instead of success.
                refreshLayout.finishLoadMore(false);
            }
    
            @Override
            public void onSuccess(String response) {
                try {
                    OrgLifeListBean bean = gson.fromJson(response,OrgLifeListBean.class);
                    // Status 1 is success, -1 means the login has expired, and anything else shows
                    // the server message.
                    if (bean.getStatus() == 1){
                        // Adapter, click handlers and empty view are set up only on the first
                        // successful response; later responses only change dataList and redraw.
                        if (adapter == null){
                            dataList = bean.getData();
                            adapter = new OrgLifeAdapter(activity,dataList);
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    // The entry is taken from dataList, so the position must still
                                    // match the list shown.
                                    OrgLifeListBean.DataBean data = dataList.get(position);
                                    switch (category){
                                        case "dangyuanquan":
                                        case "bangfuxinde":
                                                // The entry's url is relative and is appended to the
                                                // base URL.
                                                Router.build("web").with("web_url", AppConfig.baseUrl+data.getUrl()).go(activity);
                                            break;
                                        case "chuishao":
                                                // The keshiid value is passed as a string under
                                                // "kid", while the other extras keep their getter
                                                // types.
                                                Router.build("whistle_detail")
                                                        .with("id", data.getId())
                                                        .with("keshistatus",data.getKeshistatus())
                                                        .with("kid",data.getKeshiid()+"")
                                                        .with("status",data.getStatus())
                                                        .with("title", data.getTitle())
                                                        .go(activity);
                                            break;
                                        case "chengnuo":
                                            // Built from the entry's shixiang and cuoshi fields,
                                            // but with the avatar of the logged-in user rather
                                            // than one from the entry.
                                            SlideContentEntity slideContentEntity2 = new SlideContentEntity(
                                                    data.getId(),
                                                    data.getShixiang(),
                                                    data.getCuoshi(),
                                                    data.getUid(),
                                                    data.getCreate_time(),
                                                    data.getEndtime(),
                                                    data.getUsername(),
                                                    AppConfig.userInfo.getInfo().getAvatar(),
                                                    true);
                                            // Type 102 tells the slide detail screen this is a
                                            // chengnuo entry; huibao uses 101.
                                            Router.build("slide_detail")
                                                    .with("type", 102)
                                                    .with("data",slideContentEntity2)
                                                    .go(activity);
                                            break;
                                        case "huibao":
                                            // huibao entries have no end time here, so 0L is
                                            // passed where chengnuo passes getEndtime.
                                            SlideContentEntity slideContentEntity1 = new SlideContentEntity(
                                                    data.getId(),
                                                    data.getTitle(),
                                                    data.getContent(),
                                                    data.getUid(),
                                                    data.getCreate_time(),
                                                    0L,
                                                    data.getUsername(),
                                                    AppConfig.userInfo.getInfo().getAvatar(),
                                                    true);
                                           Router.build("slide_detail")
                                                   .with("type",101)
                                                   .with("data",slideContentEntity1)
                                                   .go(activity);
                                            break;
                                        case "zhiyuanzhe":
                                            // Both zhiyuanzhe and bangfu copy the same fields into
                                            // a VolunteerBean.DataBean; only the type extra (10021
                                            // or 10022) differs.
                                            VolunteerBean.DataBean dataBean2 = new VolunteerBean.DataBean(
                                                    data.getId(),
                                                    data.getTitle(),
                                                    data.getCreate_time(),
                                                    data.getUid(),
                                                    data.getContent(),
                                                    data.getCount(),
                                                    data.getLianxiren(),
                                                    data.getAvatar(),
                                                    data.getBgtime(),
                                                    data.getEndtime(),
                                                    data.getCover_id()
                                            );
                                            // hide_join is true for both categories opened from
                                            // this list.
                                            Router.build("volunteer_detail")
                                                    .with("data",dataBean2)
                                                    .with("type",10021)
                                                    .with("hide_join",true)
                                                    .go(activity);
                                            break;
                                        case "bangfu":
                                            VolunteerBean.DataBean dataBean = new VolunteerBean.DataBean(
                                                    data.getId(),
                                                    data.getTitle(),
                                                    data.getCreate_time(),
                                                    data.getUid(),
                                                    data.getContent(),
                                                    data.getCount(),
                                                    data.getLianxiren(),
                                                    data.getAvatar(),
                                                    data.getBgtime(),
                                                    data.getEndtime(),
                                                    data.getCover_id()
                                            );
                                            Router.build("volunteer_detail")
                                                    .with("data",dataBean)
                                                    .with("type",10022)
                                                    .with("hide_join",true)
                                                    .go(activity);
                                            break;
                                        case "toupiao":
                                            Router.build("vote_detail")
                                                    .with("id",dataList.get(position).getToupiaoid())
                                                    .go(activity);
                                            break;
                                        // Tapping a jubao entry opens nothing.
                                        case "jubao":
                                            break;
                                        case "xinxiang":
                                            // Username and avatar come from the logged-in user,
                                            // not from the entry; the reply fields are copied from
                                            // the entry.
                                            MailboxListBean.DataBean.ListBean listBean = new MailboxListBean.DataBean.ListBean(
                                                    data.getId(),
                                                    data.getContent(),
                                                    data.getCover_id(),
                                                    data.getCreate_time(),
                                                    data.getHuifuuid(),
                                                    data.getHuifucontent(),
                                                    data.getHuifutime(),
                                                    data.getUid(),
                                                    data.getTitle(),
                                                    AppConfig.userInfo.getInfo().getUsername(),
                                                    AppConfig.userInfo.getInfo().getAvatar()
                                            );
                                            // is_reply is false, so the mailbox detail is opened
                                            // as a view of an existing letter.
                                            Router.build("mail_box_detail")
                                                    .with("data",listBean)
                                                    .with("is_reply",false)
                                                    .go(activity);
                                            break;
                                        case "shop":
                                            // Same web route as dangyuanquan, with "?is_show=1"
                                            // appended to the entry URL.
                                            Router.build("web")
                                                    .with("web_url",AppConfig.baseUrl+data.getUrl()+"?is_show=1")
                                                    .go(activity);
                                            break;
                                    }
                                }
                            });
                            adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                                @Override
                                public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
                                    // A long press asks for confirmation and, on OK, deletes the
                                    // entry on the server.
                                    MessageDialog.build(activity).setTitle("删除提示")
                                            .setMessage("是否删除该条目")
                                            .setOkButton("OK", new OnDialogButtonClickListener() {
                                              @Override
                                              public boolean onClick(BaseDialog baseDialog, View v) {
                                                // Sends the entry id and category; position was
                                                // captured when the long press happened.
                                                EasyHttp.post(AppConfig.baseUrl+"/api/Zuzhishenghuo/del")
                                                        .params("id",dataList.get(position).getId()+"")
                                                        .params("name",category)
                                                        .execute(new SimpleCallBack<String>() {
                                                      @Override
                                                      public void onError(ApiException e) {
                                                        e.printStackTrace();
                                                        // On a failed request only a snackbar is shown; the
                                                        // dialog is not dismissed here.
                                                        SnackbarUtils.with(refreshLayout).setMessage("服务器错误!").showError();
                                                      }
          
                                                      @Override
                                                      public void onSuccess(String response) {
                                                        try {
                                                          SimpleBean bean = gson.fromJson(response,SimpleBean.class);
                                                          // Only on status 1 is the dialog closed and the list
                                                          // reloaded from page 1, so a deleted entry
                                                          // disappears without local removal.
                                                          if (bean.getStatus() == 1){
                                                            baseDialog.doDismiss();
                                                            page = 1;
                                                             loadList();;
                                                          }
                                                          // The server message is shown whatever the status
                                                          // was.
                                                          SnackbarUtils.with(refreshLayout).setMessage(bean.getMsg()).show();
                                                        }catch (Exception e){
                                                          e.printStackTrace();
                                                          SnackbarUtils.with(refreshLayout).setMessage("服务器竟然出错了!").showError();
                                                        }
                                                      }
                                                    });
                                                return false;
                                              }
                                            }).setCancelButton("取消")
                                    .show();
                                    // Returning true consumes the long press, so the item click
                                    // handler does not also run.
                                    return true;
                                }
                            });
                            // The empty view is added to the RecyclerView's parent and is shown
                            // while the adapter has no data.
                            adapter.setEmptyView(R.layout.empty_content_view,(ViewGroup) recyclerView.getParent());
                            recyclerView.setAdapter(adapter);
                        }else {
                            // Page 1 replaces the list; page 2 and later append. A refresh
                            // returning 10 entries leaves exactly those 10.
                            if(page<2){
                                dataList.clear();
                            }
                            dataList.addAll(bean.getData());
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(true);
                        // Returning here skips the page rollback below, which only failure paths
                        // should reach.
                        return;
                    }else if (bean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        // An expired login sends the user to the login route; the page is still
                        // rolled back below.
                        Router.build("login").go(activity);
                    }else {
                        SnackbarUtils.with(refreshLayout).setMessage(bean.getMsg()).show();;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ToastUtils.showShort("服务器竟然出错了!");
                }
                // Reached on status other than 1 or on a parsing error, and undoes a load-more
                // increment just like onError.
                if(page>1){
                    page--;
                }
                refreshLayout.finishRefresh();
                // Both indicators are stopped so the layout does not stay in a loading state after
                // a failure.
                refreshLayout.finishLoadMore();
            }
        });
    }
}
