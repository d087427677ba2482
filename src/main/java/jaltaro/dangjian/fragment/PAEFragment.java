/*
 * Shows a pull-to-refresh list of entries loaded from the bangfuxinde endpoint, with a button that
 * opens a ReleaseDialogFragment. initView wires the views and starts loadData. On a reply with
 * code 1, loadData builds the ForumListAdapter the first time and afterwards refills the same
 * dataList in place. A pull gesture or a "refresh_pae" bus message resets page to 1 and reloads.
 * Activity results are passed on to the last opened release dialog.
 */
package jaltaro.dangjian.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.i;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.d;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.a_2;
import com.zhouyou.http.request.c;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.event.MessageEvent3;
import jaltaro.dangjian.adapter.ForumListAdapter;
import jaltaro.dangjian.base.BaseBusFragment;
import jaltaro.dangjian.entity.ContentListEntity;

public class PAEFragment extends BaseBusFragment implements View.OnClickListener {

    private TextView releaseButton;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Page number sent with each request; both refresh paths set it to 1 before loading.
     */
    int page = 1;
    /**
     * Kept across view recreations so the layout is inflated only once per fragment instance.
     */
    View rootView;
    /**
     * Raw list handed to the adapter on the first successful load; later loads clear and refill
     * this same object so notifyDataSetChanged sees the new items.
     */
    List dataList;
    BaseQuickAdapter adapter;
    /**
     * Latest dialog opened by the release button; the reference stays after the dialog closes and
     * is used only to forward activity results.
     */
    ReleaseDialogFragment releaseDialog;

    public static PAEFragment newInstance() {
        PAEFragment partyPaperFragment = new PAEFragment();
        return partyPaperFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reaching this fragment go to the last created release dialog too; if the button
        // was never tapped, nothing is forwarded.
        super.onActivityResult(requestCode, resultCode, data);
        if (releaseDialog != null) {
            releaseDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Each tap builds a new dialog and overwrites releaseDialog, so only the newest one
        // receives forwarded results.
        int id = v.getId();
        if (id == R.id.tv_release) {
            releaseDialog = new ReleaseDialogFragment();
            releaseDialog.show(activity.getSupportFragmentManager(), null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A cached rootView is reused, which keeps the existing RecyclerView and its adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recycler_view_release, container, false);
        }
        // initView runs on every call, even with a cached view, so listeners are set again and a
        // fresh request starts each time the view is created.
        initView(rootView);
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent3 event) {
        // Runs on the main thread, so the reload below can update the views directly.
        if (event.getMessage().equals("refresh_pae")) {
            page=1;
            loadData();
        }
    }


    private void initView(View view) {
        recyclerView = view.findViewById(R.id.rv_data);
        releaseButton = view.findViewById(R.id.tv_release);
        releaseButton.setText("心得");
        releaseButton.setOnClickListener(this);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        // The pull listener also restarts from page 1.
        refreshLayout.a(new d() {
            @Override
            public void a(@NonNull j refreshLayout) {
                page = 1;
                loadData();
            }
        });
        refreshLayout.h(false);// 禁用加载功能
        loadData();
    }

    private void loadData() {
        // The endpoint is the configured base url plus the bangfuxinde path, and page is sent as
        // text under the key "page".
        a_2 postRequest = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/jingzhunfupin/bangfuxinde");
        postRequest.b("page", page + "");
        ((c) postRequest).a(new f<String>() {
            @Override
            public void a(ApiException e1) {
                e1.printStackTrace();
                SnackbarUtils snackBar = SnackbarUtils.a(refreshLayout);
                snackBar.a("服务器错误!错误代码:" + e1.getCode());
                snackBar.b();
                refreshLayout.a();
                refreshLayout.a(false);
            }

            @Override
            public void a(String s) {
                // Any exception thrown while parsing or binding the reply, such as a body that
                // isn't valid JSON, is handled by the catch below.
                try {
                    ContentListEntity entity = gson.fromJson(s, ContentListEntity.class);
                    // Code 1 is success. Code -1 shows an expired-login message and calls i with
                    // "login". Any other code shows the server's msg.
                    if (entity.getCode() == 1) {
                        // The adapter is built only on the first successful reply; every later
                        // reply takes the else branch.
                        if (adapter == null) {
                            dataList = entity.getData();
                            adapter = new ForumListAdapter(activity, dataList, false);
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    // The entity here is the one captured at the first load, so
                                    // the item is looked up in that reply's data list.
                                    entity.getData().get(position).setFinished(true);
                                    adapter.notifyItemChanged(position);

                                    i.a("web").a("web_url", AppConfig.baseUrl + entity.getData().get(position).getUrl()).a(activity);

                                }
                            });
                            // The empty view goes into the RecyclerView's parent, so it shows when
                            // the list has no items.
                            adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());

                            recyclerView.setAdapter(adapter);
                        } else {
                            // Both refresh paths set page to 1, so the old items are cleared and a
                            // refresh replaces the list instead of appending to it.
                            if (page < 2) {
                                dataList.clear();
                            }
                            dataList.addAll(entity.getData());
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.a();
                        refreshLayout.a(true);
                    } else if (entity.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        i.a("login").a(activity);
                        refreshLayout.a();
                    } else {
                        SnackbarUtils snackBar = SnackbarUtils.a(refreshLayout);
                        snackBar.a(entity.getMsg());
                        snackBar.a();
                        refreshLayout.a();
                    }
                } catch (Exception e1) {
                    // Parse or binding failures show a generic server-error snackbar instead of
                    // the error code.
                    e1.printStackTrace();
                    SnackbarUtils snackBar = SnackbarUtils.a(refreshLayout);
                    snackBar.a("服务器竟然出错了!");
                    snackBar.b();
                    refreshLayout.a();
                    refreshLayout.b();
                }
            }
        });
    }

}
