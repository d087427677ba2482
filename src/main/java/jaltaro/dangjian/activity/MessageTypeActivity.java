/*
 * Lists message categories from /api/message/category and reloads them when a screen opened from a
 * row reports a change. A single listener and onActivityResult both reset page and call
 * loadCategories. That method builds the adapter on the first success and clears and refills the
 * same list afterwards. Tapping a row passes the row's name and id under the "title" and "id" keys
 * that MessageListActivity reads, together with 106. onActivityResult reloads when request code
 * 106 returns RESULT_OK, which MessageListActivity sets after marking messages read.
 */
package jaltaro.dangjian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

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

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.MessageTypeAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.CategoryResponse2;
import jaltaro.dangjian.widget.TitleBar;

public class MessageTypeActivity extends BaseActivity {

    private TitleBar titleBar;
    private RecyclerView recyclerView;
    /**
     * Raw types are used, so the click handler casts each item to CategoryItem.
     */
    BaseQuickAdapter adapter;
    List types;
    private SmartRefreshLayout refreshLayout;
    /**
     * Only ever set to 1 here, so each successful reply takes the clearing branch.
     */
    int page=1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 106 must equal the number passed when a row is tapped; other request codes, and a return
        // without RESULT_OK, cause no reload.
        if (requestCode == 106 && resultCode == RESULT_OK) {
            page=1;
            loadCategories();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        initViews();
        initTitleBarWithTitle(titleBar,"消息");
        setStatusBarColor(R.color.colorPrimaryDark,false);
    }

    private void initViews() {
        titleBar=findViewById(R.id.title_bar);
        recyclerView=findViewById(R.id.rv_data);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.a(new d() {
            @Override
            public void a(@NonNull j refreshLayout) {
                page=1;
                loadCategories();
            }
        });
        refreshLayout.h(false);
        loadCategories();
    }

    private void loadCategories(){
        // No page parameter is sent, so each load fetches the whole category list.
        com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/message/category").a(new f<String>() {
            @Override
            public void a(ApiException e) {

                SnackbarUtils.a(titleBar).a("服务器错误!错误代码:"+e.getCode()).b();
                refreshLayout.a();
                refreshLayout.b();
            }

            @Override
            public void a(String responseString) {
                try {
                    CategoryResponse2 response = gson.fromJson(responseString, CategoryResponse2.class);
                    if (response.getCode() == 1) {
                        if (adapter==null){
                            types =response.getData().getList();
                            adapter=new MessageTypeAdapter(activity, types);

                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    // Name and id are read through the reply this listener
                                    // captured and cast because the list is raw; the keys match
                                    // the extras MessageListActivity reads.
                                    i.a("message_list").a("title",((CategoryResponse2.CategoryData.CategoryItem) response.getData().getList().get(position)).getName())
                                            .a("id",((CategoryResponse2.CategoryData.CategoryItem) response.getData().getList().get(position)).getId())
                                            .a(106).a(activity);
                                }
                            });

                            recyclerView.setAdapter(adapter);
                        }else{
                            // Because page stays 1, this always clears the list before refilling
                            // it, so a reload never duplicates rows.
                            if (page < 2) {
                                types.clear();
                            }
                            types .addAll(response.getData().getList());
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.a();
                        refreshLayout.a( true);
                        // Returning skips the trailing calls, which run only after an error code
                        // or a parse failure.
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
                refreshLayout.a();
                refreshLayout.b();
            }
        });
    }
}
