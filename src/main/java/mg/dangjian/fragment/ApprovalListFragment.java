package mg.dangjian.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.i;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.b_2;
import com.scwang.smartrefresh.layout.b.d;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.a_2;
import com.zhouyou.http.request.c;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.ApprovalAdapter;
import mg.dangjian.base.BaseFragment;
import mg.dangjian.net.ApprovalListBean;
import mg.dangjian.system.AppConfig;

/**
 * Pages through approval items for one category name. Only types 1001, 1002 and 1003 load
 * anything.
 */
public class ApprovalListFragment extends BaseFragment
{
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private int listType;
    BaseQuickAdapter adapter;
    List dataList;
    String categoryName;
    /**
     * page starts at 1, goes back to 1 on refresh or on an OK result from a detail screen, and
     * goes up by one on each load-more.
     */
    int page = 1;
    View rootView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 90 is the same request code passed with every item click below. So an OK result from any
        // detail screen reloads the first page.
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
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            // Without arguments, listType stays 0 and categoryName stays null. Type 0 matches no
            // case in loadData, so nothing is requested.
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
        // one parent. It must therefore leave its old container here.
        if (rootView != null)
        {
            //从父布局移除，以便复用rootView
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    public static ApprovalListFragment newInstance(int type, String name)
    {
        ApprovalListFragment fragment = new ApprovalListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("name", name);
        fragment.setArguments(args);
        return fragment;
    }

    public void loadData()
    {
        switch (listType)
        {
            case 1001:
            case 1002:
            case 1003:
            {
                // Type 1003 uses the "myshenpilist" endpoint with an empty status. Type 1001 sends
                // status "1" and 1002 sends "0" to "shenpi".
                a_2 ApprovalTask = com.zhouyou.http.a_2.c(AppConfig.baseUrl + (listType == 1003 ? "/api/shenpi/myshenpilist" : "/api/shenpi/shenpi"));
                ((c) ((c) ((c) ApprovalTask.b("name", categoryName)).b("status", listType == 1003 ? "" : (listType == 1002) ? "0" : "1")).b("page", page + "")).a(new f<String>()
                {
                    @Override
                    public void a(ApiException e)
                    {
                        e.printStackTrace();
                        SnackbarUtils utils = SnackbarUtils.a(recyclerView);
                        utils.a("服务器错误!错误代码:" + e.getCode());
                        utils.b();
                        refreshLayout.a();
                        refreshLayout.a(false);
                    }

                    @Override
                    public void a(String s)
                    {
                        try
                        {
                            ApprovalListBean approvalListBean = gson.fromJson(s, ApprovalListBean.class);
                            if (approvalListBean.getStatus() == 1)
                            {
                                // The first successful response always becomes the list, whatever
                                // page was asked for. The adapter is built once, so listType and
                                // the "chuishao" flag are fixed from then on.
                                if (adapter == null)
                                {
                                    // The adapter is given dataList, so the clear and addAll below
                                    // act on the list it shows.
                                    dataList = approvalListBean.getData();
                                    adapter = new ApprovalAdapter(activity, dataList, listType, categoryName.equals("chuishao"));
                                    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
                                    {
                                        @Override
                                        public void onItemClick(BaseQuickAdapter adapter, View view, int position)
                                        {
                                            // "chuishao" items go to "whistle_detail" for 1001 and
                                            // 1003, and to "whistle_inspect" for 1002. Every other
                                            // category goes to "approval_detail". All of them pass
                                            // 90, so returning OK reloads the list.
                                            switch (categoryName)
                                            {
                                                case "chuishao":
                                                {
                                                    switch (listType)
                                                    {
                                                        case 1001:
                                                        case 1003:
                                                        {
                                                            i.a("whistle_detail").a("title", ((ApprovalListBean.DataBean) dataList.get(position)).getTitle())
                                                                    .a("keshistatus", ((ApprovalListBean.DataBean) dataList.get(position)).getKeshistatus())
                                                                    .a("kid", ((ApprovalListBean.DataBean) dataList.get(position)).getKeshiid() + "")
                                                                    .a("status", ((ApprovalListBean.DataBean) dataList.get(position)).getStatus())
                                                                    .a("id", ((ApprovalListBean.DataBean) dataList.get(position)).getId())
                                                                    .a(90)
                                                                    .a(activity);
                                                            break;
                                                        }
                                                        case 1002:
                                                        {
                                                            i.a("whistle_inspect")
                                                                    .a("title", ((ApprovalListBean.DataBean) dataList.get(position)).getTitle())
                                                                    .a("id", ((ApprovalListBean.DataBean) dataList.get(position)).getId())
                                                                    .a(90)
                                                                    .a(activity);
                                                            break;
                                                        }
                                                    }
                                                    break;
                                                }
                                                default:
                                                {
                                                    i.a("approval_detail")
                                                            .a("id", ((ApprovalListBean.DataBean) dataList.get(position)).getId())
                                                            .a("name", categoryName)
                                                            .a("type", listType)
                                                            .a(90)
                                                            .a(activity);
                                                }
                                            }
                                        }
                                    });
                                    recyclerView.setAdapter(adapter);
                                }
                                else
                                {
                                    // Page 1 replaces the list, so a pull-to-refresh does not
                                    // duplicate rows. Pages 2 and up append.
                                    if (page < 2) dataList.clear();
                                    dataList.addAll(approvalListBean.getData());
                                    adapter.notifyDataSetChanged();
                                }
                                refreshLayout.a();
                                refreshLayout.a(true);
                                // Success returns here, so the finishing calls at the end run only
                                // for a non-1 status or a thrown exception.
                                return;
                            }
                            else if (approvalListBean.getStatus() == -1)
                            {
                                p.b("身份信息已过期,请重新登录");
                                i.a("login").a(activity);
                            }
                            else
                            {
                                SnackbarUtils utils = SnackbarUtils.a(recyclerView);
                                utils.a(approvalListBean.getMsg());
                                utils.a();
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                            SnackbarUtils utils = SnackbarUtils.a(recyclerView);
                            utils.a("服务器竟然出错了!");
                            utils.b();
                        }
                        refreshLayout.a();
                        refreshLayout.b();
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
        // Pull-to-refresh starts over from page 1.
        refreshLayout.a(new d()
        {
            @Override
            public void a(@NonNull j refreshLayout)
            {
                page = 1;
                loadData();
            }
        });

        // Load-more asks for the next page. The response is appended because page is then at least
        // 2.
        refreshLayout.a(new b_2()
        {
            @Override
            public void b(@NonNull j refreshLayout)
            {
                page++;
                loadData();
            }
        });
        // The first load uses whatever value page holds at this point.
        loadData();
    }
}
