/*
 * Shows the messages of one category, fetched page by page from /api/message/index with the
 * category id and page number. The id and title arrive as intent extras. The first successful
 * reply builds the adapter over a list that later replies clear or extend in place. Messages are
 * marked read either one at a time on click (id 7) or for the whole category right after the first
 * load, and each successful mark calls setResult(RESULT_OK) so the opening screen can react. One
 * page counter is shared by both refresh listeners and is rolled back whenever a load does not
 * succeed.
 */
package jaltaro.dangjian.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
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
import com.zhouyou.http.request.c;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.MessageListAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.net.MessageListResponse;
import jaltaro.dangjian.widget.TitleBar;

public class MessageListActivity extends BaseActivity {

    private TitleBar titleBar;
    private RecyclerView recyclerView;
    /**
     * Stays null until the first successful reply, so a null adapter means nothing has been shown
     * yet.
     */
    MessageListAdapter adapter;
    /**
     * The same list object is given to the adapter, so refills change it in place and the click
     * handler indexes it by adapter position.
     */
    List<MessageListResponse.MessageGroup.MessageItem> messages;
    private SmartRefreshLayout refreshLayout;
    /**
     * 1-based page sent with every request: the first listener resets it to 1, the second raises
     * it before loading, and failures lower it again.
     */
    int page=1;
    /**
     * Category id from the "id" extra, or -1 when absent; it is sent as "id" when loading,
     * compared with 7, and sent as "type" when marking the category read.
     */
    private int messageId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        initViews();
        setStatusBarColor(R.color.colorPrimaryDark,false);
    }
    private void initViews() {
        titleBar=findViewById(R.id.title_bar);
        recyclerView=findViewById(R.id.rv_data);
        refreshLayout = findViewById(R.id.refreshLayout);

        // Read before any load starts, because every request sends it.
        messageId= getIntent().getIntExtra("id", -1);
        initTitleBarWithTitle(titleBar,getIntent().getStringExtra("title"));
        // Resetting page to 1 makes the reply take the page < 2 branch, which clears the old items
        // before adding the new ones.
        refreshLayout.a(new d() {
            @Override
            public void a(@NonNull j refreshLayoutIn) {
                page=1;
                loadMessages();
            }
        });
        // Raising page before loading makes the reply append to the existing list instead of
        // replacing it.
        refreshLayout.a(new com.scwang.smartrefresh.layout.b.b_2() {
            @Override
            public void b(@NonNull j refreshLayout) {
                page++;
                loadMessages();
            }
        });
        loadMessages();
    }

    private void loadMessages(){
        // The id is sent as text through string concatenation, so a missing extra is sent as "-1".
        c request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/message/index").b("id",messageId+"");
        request.b("page",page+"");
        request.a(new f<String>() {
            @Override
            public void a(ApiException e) {
                e. printStackTrace();
                // Undoes the advance made before loading: if page went to 3 and failed, it drops
                // back to 2, so the next attempt asks for 3 again; page 1 is never lowered.
                if (page > 1) {
                    page--;
                }
                SnackbarUtils.a(titleBar).a("服务器错误!错误代码:"+e.getCode()).b();
                refreshLayout.a();
                refreshLayout.a(false);
            }

            @Override
            public void a(String responseString) {
                try {
                    MessageListResponse response = gson.fromJson(responseString, MessageListResponse.class);
                    if (response.getCode() == 1) {
                        // Everything in this branch runs once: the click handler, markTypeRead and
                        // the divider are not set up again on later refreshes.
                        if (adapter==null){
                            messages =response.getData().getList();
                            adapter=new MessageListAdapter(activity, messages);
                            // Type 7 messages are marked read one by one; other types are marked read all at once
                            if (messageId==7){
                                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(final BaseQuickAdapter adapter, View view, final int position) {
                                        // Already-read messages send no request.
                                        if (!messages.get(position).isRead()){
                                            c request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/message/messagejilu").b("id",messages.get(position).getId()+"");
                                            request.a(new f<String>() {
                                                @Override
                                                public void a(ApiException e) {

                                                    SnackbarUtils.a(titleBar).a("服务器错误!错误代码:"+e.getCode()).b();
                                                }

                                                @Override
                                                public void a(String responseString) {
                                                    try {
                                                        EmptyResultBean response = gson.fromJson(responseString, EmptyResultBean.class);
                                                        if (response.getCode() == 1) {
                                                            // Updates the local flag and redraws only this row
                                                            // instead of reloading the page, then reports a
                                                            // change to the opener.
                                                            messages.get(position).setRead(true);
                                                            adapter.notifyItemChanged(position);
                                                            setResult(RESULT_OK);
                                                        } else if (response.getCode() == -1) {
                                                            p.b("身份信息已过期,请重新登录");
                                                            i.a("login").a(activity);
                                                        } else {
                                                            SnackbarUtils.a(titleBar).a(response.getMsg()).a();
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        SnackbarUtils.a(titleBar).a("服务器竟然出错了!").b();
                                                    }
                                                }
                                            });
                                        }

                                    }
                                });
                            }else{
                                // Runs only on the first successful load, so later refreshes do
                                // not mark the category read again.
                                markTypeRead();
                            }
                            recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
                            // The empty view is attached to the recycler's parent so it can show
                            // in place of an empty list.
                            adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                            recyclerView.setAdapter(adapter);
                        }else{
                            // page < 2 means a reset load, so the old items are dropped first; any
                            // higher page is appended.
                            if (page < 2) {
                                messages.clear();
                            }
                            messages .addAll(response.getData().getList());
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.a();
                        refreshLayout.a( true);
                        // Returning here skips the rollback below, which is only for replies that
                        // did not succeed.
                        return;
                    } else if (response.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        i.a("login").a(activity);
                    } else {
                        SnackbarUtils.a(refreshLayout).a(response.getMsg()).a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.a(titleBar).a("服务器竟然出错了!").b();
                }
                // Reached for code -1, any other code, and a reply that fails to parse; like the
                // error callback, it undoes the page advance.
                if (page > 1) {
                    page--;
                }
                refreshLayout.a();
                refreshLayout.b();
            }
        });
    }

    /**
     * Posts messageId as "type" to mark the whole category read. On success it only calls
     * setResult(RESULT_OK); the rows on screen are left unchanged.
     */
    private void markTypeRead(){
        c request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/message/messagejilu_type").b("type",messageId+"");
        request.a(new f<String>() {
            @Override
            public void a(ApiException e) {

                e. printStackTrace();
                SnackbarUtils.a(titleBar).a("服务器错误!错误代码:"+e.getCode()).b();
            }

            @Override
            public void a(String responseString) {
                try {
                    EmptyResultBean response = gson.fromJson(responseString, EmptyResultBean.class);
                    if (response.getCode() == 1) {
                        setResult(RESULT_OK);
                    } else if (response.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        i.a("login").a(activity);
                    } else {
                        SnackbarUtils.a(titleBar).a(response.getMsg()).a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.a(titleBar).a("服务器竟然出错了!").b();
                }
            }
        });
    }
}
