/*
 * Pages through letters from xinxiang/index into a RecyclerView whose refresh layout has two
 * callbacks. The page field is shared by both: one callback resets it to 1 and the other
 * increments it, each before calling loadMailbox. The failure paths step it back one. The first
 * successful response creates the adapter over that response's list, and later responses clear
 * that list for page 1 or append to it. The write button and item taps both pass request code 110,
 * and a RESULT_OK result for 110 reloads from page 1.
 */
package jaltaro.dangjian.activity;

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
import com.chenenyu.router.i;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.b_2;
import com.scwang.smartrefresh.layout.b.d;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.MailboxListAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.MailboxListBean;
import jaltaro.dangjian.widget.TitleBar;

/**
 * 书记信箱列表
 */
public class MailboxListActivity extends BaseActivity implements View.OnClickListener{
    private TitleBar titleBar;
    private TextView releaseButton;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    /**
     * The list handed to the adapter on first load. Later pages change this same object in place
     * and then call notifyDataSetChanged.
     */
    List<MailboxListBean.DataBean.ListBean> mailboxList;
    MailboxListAdapter adapter;
    /**
     * A one-based page number; it goes up only when more rows are requested and is rolled back
     * when that request fails.
     */
    int page=1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 110 matches both launches below. Detail sets RESULT_OK after a reply is posted,
        // which triggers a reload from page 1 so the new state appears.
        if(resultCode==RESULT_OK && requestCode==110) {
            page=1;
            loadMailbox();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_release:
                i.a("add_mail")
                        .a(110)
                        .a(activity);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_recycler_view_release);
        initViews();
        initTitleBarWithTitle(titleBar,"书记信箱");
        setStatusBarColor(R.color.colorPrimaryDark,false);

    }

    private void initViews() {
        titleBar=findViewById(R.id.title_bar);
        recyclerView=findViewById(R.id.rv_data);
        releaseButton=findViewById(R.id.tv_release);

        releaseButton.setText("写信");
        releaseButton.setOnClickListener(this);

        refreshLayout=findViewById(R.id.refreshLayout);
        // Resets to the first page; the success branch then sees page 1 and clears the list before
        // adding rows.
        refreshLayout.a(new d() {
            @Override
            public void a(@NonNull j refreshLayout) {
                page=1;
                loadMailbox();
            }
        });
        // The page is raised before the request, so loadMailbox asks for the next page.
        refreshLayout.a(new b_2() {
            @Override
            public void b(@NonNull j refreshLayout) {
                page++;
                loadMailbox();
            }
        });

        loadMailbox();
    }

    /**
     * The page number is sent as a string parameter. Which branch runs on success depends on
     * whether the adapter exists yet and on the current page.
     */
    private void loadMailbox() {
        c request=com.zhouyou.http.a_2.c(AppConfig.baseUrl+"/api/xinxiang/index")
                .b("page",""+page);
        request.a(new f<String>() {
            @Override
            public void a(ApiException apiException) {
                apiException.printStackTrace();
                SnackbarUtils snackbarUtils=SnackbarUtils.a(titleBar);
                snackbarUtils.a("服务器错误!错误代码:"+ apiException.getCode());
                snackbarUtils.b();

                // Undoes the increment so the next load-more asks for the same page again. For
                // example, if loading page 3 fails, page returns to 2 and the next attempt
                // requests 3. Page 1 is never lowered to 0.
                if(page>1)
                    page--;
                refreshLayout.a();
                refreshLayout.a(false);
            }

            @Override
            public void a(String s) {
                try {
                    final MailboxListBean mailboxListBean= gson.fromJson(s, MailboxListBean.class);
                    if(mailboxListBean.getCode()==1) {
                        // The adapter is built only once. Later responses reuse it and change
                        // mailboxList instead.
                        if (adapter==null) {
                            mailboxList = mailboxListBean.getData().getList();
                            adapter=new MailboxListAdapter(activity, mailboxList);
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    i.a("mail_box_detail")
                                            .a(110)
                                            .a("data", mailboxListBean.getData().getList().get(position))
                                            .a("is_reply", mailboxListBean.getData().isReply())
                                            .a(activity);
                                }
                            });
                            recyclerView.setAdapter(adapter);
                        } else {
                            // For example, after three pages have loaded, a refresh sets page to
                            // 1, so the list is cleared and filled with page 1 only. Any higher
                            // page appends to the rows already shown.
                            if(page<2)//如果当前是优先下拉刷新
                                mailboxList.clear();
                            mailboxList.addAll(mailboxListBean.getData().getList());
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.a();
                        refreshLayout.a(true);
                        // Returning here skips the page rollback below, which is meant only for
                        // unsuccessful responses.
                        return;
                    } else if(mailboxListBean.getCode()==-1) {
                        p.b("身份信息已过期,请重新登录");
                        i.a("login")
                                .a(activity);
                    } else {
                        SnackbarUtils msg = SnackbarUtils.a(refreshLayout);
                        msg.a(mailboxListBean.getMsg());
                        msg.a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils snackbarUtils=SnackbarUtils.a(titleBar);
                    snackbarUtils.a("服务器竟然出错了!");
                    snackbarUtils.b();
                }
                // Reached for any code other than 1 and for unparseable responses, so the failed
                // page is retried on the next load-more, just like a transport failure.
                if(page>1)
                    page--;
                refreshLayout.a();
                refreshLayout.b();

            }
        });
    }
}
