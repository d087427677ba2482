/*
 * Shows one paged, pull-to-refresh list of approval items, chosen by a numeric type and a category
 * name passed in through newInstance. initViews sets the refresh and load-more listeners and
 * triggers the first load. loadData picks the endpoint and status filter from the type, and its
 * callback either builds the adapter on the first success or replaces or extends the list
 * afterwards. page is shared by the listeners and the callback: it is set before a request and
 * stepped back if a later page fails. Item taps open detail screens with request code 90, and a
 * matching OK result reloads from page 1.
 */
package mg.dangjian.fragment;

import android.app.Activity;
import com.zhouyou.http.EasyHttp;
import android.content.Intent;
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
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.ApprovalAdapter;
import mg.dangjian.base.BaseFragment;
import mg.dangjian.net.ApprovalListBean;
import mg.dangjian.system.AppConfig;

public class ApprovalListFragment extends BaseFragment
{
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Read from the "type" argument; only 1001, 1002 and 1003 make loadData send a request, and
     * any other value leaves it doing nothing.
     */
    private int listType;
    BaseQuickAdapter adapter;
    /**
     * Set to the first response's data list and afterwards cleared or appended in place; item
     * clicks read their entries from it by position.
     */
    List dataList;
    /**
     * Read from the "name" argument and sent as a request parameter; the value "chuishao" changes
     * the adapter's last argument and the click routes.
     */
    String categoryName;
    /**
     * 1-based number of the page most recently requested.
     */
    int page = 1;
    View rootView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 90 is the request code passed by every item route in loadData, so only a return with
        // RESULT_OK from those screens reloads the first page.
        if (requestCode == 90 && resultCode == Activity.RESULT_OK)
        {
            page = 1;
            loadData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Arguments are read on every view creation, so listType and categoryName follow the
        // bundle built by newInstance.
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            try
            {
                listType = arguments.getInt("type");
                categoryName = arguments.getString("name");
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        //避免多次加载rootView
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_recyclerview_item, container, false);
        }
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The kept rootView is returned again by the next onCreateView, and a view can have only
        // one parent. It must therefore leave its old container here, unless the fragment library
        // (androidx 1.3) has already taken it out.
        if (rootView != null && rootView.getParent() != null)
        {
            //从父布局移除，以便复用rootView
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * Packs type and name into the arguments bundle that onCreateView reads, so the values come
     * back with the arguments when the framework re-creates the fragment.
     */
    public static ApprovalListFragment newInstance(int type, String name)
    {
        ApprovalListFragment fragment = new ApprovalListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("name", name);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requests page number page for the current type and category; callers set page first, to 1
     * for a refresh or one higher for load-more.
     */
    public void loadData()
    {
        switch (listType)
        {
            case 1001:
            case 1002:
            case 1003:
            {
                // Only type 1003 uses the myshenpilist path; 1001 and 1002 share the shenpi path.
                GetRequest ApprovalTask = EasyHttp.get(AppConfig.baseUrl + (listType == 1003 ? "/api/shenpi/myshenpilist" : "/api/shenpi/shenpi"));
                // Status filter by type: 1003 sends an empty status, 1002 sends "0" and 1001 sends
                // "1". For example, type 1002 on page 3 sends the name, status=0 and page=3.
                ApprovalTask.params("name", categoryName).params("status", listType == 1003 ? "" : (listType == 1002) ? "0" : "1").params("page", page + "").execute(new SimpleCallBack<String>()
                {
                    @Override
                    public void onError(ApiException e)
                    {
                        e.printStackTrace();
                        SnackbarUtils.with(recyclerView).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                        refreshLayout.finishRefresh();
                        // The load-more is closed as failed, and the next line undoes the
                        // increment made by onLoadMore.
                        refreshLayout.finishLoadMore(false);
                        // A failed page 3 request sets page back to 2, so the next load-more asks
                        // for page 3 again; page 1 is never lowered.
                        if (page > 1) page--;
                    }

                    @Override
                    public void onSuccess(String s)
                    {
                        try
                        {
                            ApprovalListBean approvalListBean = gson.fromJson(s, ApprovalListBean.class);
                            if (approvalListBean.getStatus() == 1)
                            {
                                // First success: the response's list becomes dataList, and the
                                // adapter and its click listener are created once; later responses
                                // reuse them.
                                if (adapter == null)
                                {
                                    dataList = approvalListBean.getData();
                                    // The adapter's last argument is true only when categoryName
                                    // is "chuishao".
                                    adapter = new ApprovalAdapter(activity, dataList, listType, categoryName.equals("chuishao"));
                                    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
                                    {
                                        @Override
                                        public void onItemClick(BaseQuickAdapter adapter, View view, int position)
                                        {
                                            // "chuishao" items route by type, 1001 and 1003 to
                                            // whistle_detail with title, keshistatus, kid, status
                                            // and id, and 1002 to whistle_inspect with title and
                                            // id; any other category goes to approval_detail with
                                            // id, name and type.
                                            switch (categoryName)
                                            {
                                                case "chuishao":
                                                {
                                                    switch (listType)
                                                    {
                                                        case 1001:
                                                        case 1003:
                                                        {
                                                            Router.build("whistle_detail").with("title", ((ApprovalListBean.DataBean) dataList.get(position)).getTitle())
                                                                    .with("keshistatus", ((ApprovalListBean.DataBean) dataList.get(position)).getKeshistatus())
                                                                    .with("kid", ((ApprovalListBean.DataBean) dataList.get(position)).getKeshiid() + "")
                                                                    .with("status", ((ApprovalListBean.DataBean) dataList.get(position)).getStatus())
                                                                    .with("id", ((ApprovalListBean.DataBean) dataList.get(position)).getId())
                                                                    .requestCode(90)
                                                                    .go(activity);
                                                            break;
                                                        }
                                                        case 1002:
                                                        {
                                                            Router.build("whistle_inspect")
                                                                    .with("title", ((ApprovalListBean.DataBean) dataList.get(position)).getTitle())
                                                                    .with("id", ((ApprovalListBean.DataBean) dataList.get(position)).getId())
                                                                    .requestCode(90)
                                                                    .go(activity);
                                                            break;
                                                        }
                                                    }
                                                    break;
                                                }
                                                default:
                                                {
                                                    Router.build("approval_detail")
                                                            .with("id", ((ApprovalListBean.DataBean) dataList.get(position)).getId())
                                                            .with("name", categoryName)
                                                            .with("type", listType)
                                                            .requestCode(90)
                                                            .go(activity);
                                                }
                                            }
                                        }
                                    });
                                    recyclerView.setAdapter(adapter);
                                }
                                else
                                {
                                    // On page 1 the list is replaced; on later pages the new
                                    // entries are appended to its end.
                                    if (page < 2) dataList.clear();
                                    dataList.addAll(approvalListBean.getData());
                                    adapter.notifyDataSetChanged();
                                }
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore(true);
                                // Returning here skips the page rollback at the end of the
                                // callback, which only the failure paths reach.
                                return;
                            }
                            else if (approvalListBean.getStatus() == -1)
                            {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(activity);
                            }
                            else
                            {
                                SnackbarUtils.with(recyclerView).setMessage(approvalListBean.getMsg()).show();
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                            SnackbarUtils.with(recyclerView).setMessage("服务器竟然出错了!").showError();
                        }
                        // Reached on status -1, any other non-1 status and any exception: a failed
                        // later page is rolled back as in onError, then both indicators are
                        // closed.
                        if (page > 1) page--;
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
                break;
            }
        }
    }


    private void initViews(View view)
    {
        recyclerView = view.findViewById(R.id.rv_data);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout)
            {
                // A pull-to-refresh always restarts from the first page, which makes the callback
                // replace the list rather than append.
                page = 1;
                loadData();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener()
        {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout)
            {
                // page is raised before the request, and loadData's failure paths lower it again.
                page++;
                loadData();
            }
        });
        // Each (re)creation of the view loads again from page 1.
        page = 1;
        loadData();
    }
}
