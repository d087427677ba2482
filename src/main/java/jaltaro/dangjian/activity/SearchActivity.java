/*
 * Searches either articles or branches by keyword, with pull-to-refresh and load-more on the
 * results. searchType picks the endpoint: 1024 for /api/search/index and 1025 for
 * /api/search/zuzhi. It starts at 1024, or at 1025 when the intent carries is_branch true, and the
 * type dialog can change it. submitSearch takes the trimmed input and restarts at page 1; refresh,
 * load-more and submitSearch all go through loadPage, which sends the keyword and page. A
 * successful reply creates a new adapter whenever the current one is of the other kind, so
 * switching type replaces the list instead of mixing items.
 */
package jaltaro.dangjian.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.i;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.b.b_2;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.a_2;
import com.zhouyou.http.request.c;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.ArticleListAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.BranchSearchResponse;
import jaltaro.dangjian.net.TopicListBean;
import jaltaro.dangjian.utils.TransitionUtils;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private View backButton;
    private EditText searchInput;
    private View searchButton;
    private RecyclerView resultList;
    /**
     * Changing the type in the dialog does not reload anything; the new type takes effect on the
     * next loadPage.
     */
    int searchType = 1024;//1024:文章 1025:支部
    private TextView typeLabel;
    /**
     * A raw List because it holds topic items or branch items, depending on which adapter is
     * current; it is the same object the current adapter was built with.
     */
    List results;
    BaseQuickAdapter adapter;
    /**
     * Set only by submitSearch, so text typed but not submitted does not change what refresh or
     * load-more ask for.
     */
    String keyword;
    private SmartRefreshLayout refreshLayout;
    int pageIndex = 1;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                TransitionUtils.finishWithTransition(activity);
                break;
            case R.id.btn_search:
                submitSearch();
                break;
            case R.id.tv_type:
                // Dialog items map by position: 0 sets 1024 and the article label, and 1 sets 1025
                // and the branch label. The results on screen stay until the next load.
                final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                        .setTitle("请选择搜索类型")
                        .setItems(new String[]{"文章", "支部"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        searchType = 1024;
                                        typeLabel.setText("| 文章");
                                        break;
                                    case 1:
                                        searchType = 1025;
                                        typeLabel.setText("| 支部");
                                        break;
                                }

                            }
                        })
                        .create();
                alertDialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
        //初始化沉浸式
        setStatusBarColor(R.color.colorPrimaryDark, false);

    }

    private void loadPage() {
        // With no keyword (never submitted, or only spaces), no request is sent and the layout
        // gets the same a() and a(false) calls as a failed request.
        if (TextUtils.isEmpty(keyword)) {
            refreshLayout.a();
            refreshLayout.a(false);
            return;
        }
        // Any other searchType value sends nothing and leaves the layout's refresh state as it is.
        switch (searchType) {
            case 1024://文章
                a_2 request = com.zhouyou.http.a_2.c(AppConfig.BASE_URL + "/api/search/index");
                request.b("keyword", keyword);
                a_2 pagedRequest = (c) request;
                pagedRequest.b("page", pageIndex + "");
                ((c) pagedRequest).a(new f<String>() {
                    @Override
                    public void a(ApiException e) {
                        e.printStackTrace();
                        SnackbarUtils utils = SnackbarUtils.with(searchButton);
                        utils.setMessage("服务器错误!错误代码:" + e.getCode());
                        utils.b();
                        // A failed load-more rolls pageIndex back, so the next attempt asks for
                        // the same page; page 1 is never lowered.
                        if (pageIndex > 1) pageIndex--;
                        refreshLayout.a();
                        refreshLayout.a(false);
                    }

                    @Override
                    public void a(String s) {
                        try {
                            TopicListBean topicListBean = gson.fromJson(s, TopicListBean.class);
                            if (topicListBean.getCode() == 1) {//返回数据正常
                                if (adapter == null || !(adapter instanceof ArticleListAdapter)) {//第一次加载或切换了搜索类型
                                    // The new adapter wraps the reply's topic list itself, so
                                    // results and the adapter share one list that later pages fill
                                    // in place.
                                    results = topicListBean.getData().getTopics();
                                    adapter = new ArticleListAdapter(results);
                                    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                            //标记为已读
                                            topicListBean.getData().getTopics().get(position).setRead(true);
                                            // The clicked entry is looked up by position in the
                                            // topic list of the reply that created this adapter,
                                            // then marked read and redrawn. After that the "web"
                                            // route opens with BASE_URL plus the entry's url, and
                                            // its subtitle under web_extra_voice.
                                            adapter.notifyItemChanged(position);
                                            //打开文章链接
                                            i.a("web")
                                                    .a("web_url", AppConfig.BASE_URL + topicListBean.getData().getTopics().get(position).getUrl())
                                                    .a("web_extra_voice", topicListBean.getData().getTopics().get(position).getSubtitle())
                                                    .a(activity);
                                        }
                                    });
                                    adapter.setEmptyView(R.layout.empty_search_view, (ViewGroup) resultList.getParent());
                                    resultList.setAdapter(adapter);
                                } else {
                                    // Page 1 replaces the content (a new search or a refresh of
                                    // the same type), and higher pages append.
                                    if (pageIndex < 2) {
                                        results.clear();
                                    }
                                    results.addAll(topicListBean.getData().getTopics());
                                    adapter.notifyDataSetChanged();
                                }
                                refreshLayout.a();
                                refreshLayout.a(true);
                                // Returning here skips the page rollback below, which only the
                                // failure branches need.
                                return;
                            } else if (topicListBean.getCode() == -1) {
                                p.b("身份信息已过期,请重新登录");
                                i.a("login").a(activity);
                            } else {
                                SnackbarUtils utils = SnackbarUtils.with(backButton);
                                utils.setMessage(topicListBean.getMsg());
                                utils.a();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackbarUtils utils = SnackbarUtils.with(backButton);
                            utils.setMessage("服务器竟然出错了!");
                            utils.b();
                        }
                        // Reached for code -1, any other non-1 code, and parse errors.
                        if (pageIndex > 1) pageIndex--;
                        refreshLayout.a();
                        refreshLayout.b();
                    }
                });
                break;
            case 1025://支部
                // Same flow as the article case, but the reply is read as BranchSearchResponse and
                // its items are branches.
                a_2 branchRequest = com.zhouyou.http.a_2.c(AppConfig.BASE_URL + "/api/search/zuzhi");
                branchRequest.b("keyword", keyword);
                a_2 pagedBranchRequest = (c) branchRequest;
                pagedBranchRequest.b("page", pageIndex + "");
                ((c) pagedBranchRequest).a(new f<String>() {
                    @Override
                    public void a(ApiException e) {
                        e.printStackTrace();
                        SnackbarUtils utils = SnackbarUtils.with(searchButton);
                        utils.setMessage("服务器错误!错误代码:" + e.getCode());
                        utils.b();
                        if (pageIndex > 1) pageIndex--;
                        refreshLayout.a();
                        refreshLayout.a(false);
                    }

                    @Override
                    public void a(String s) {
                        try {
                            BranchSearchResponse branchSearchResponse = gson.fromJson(s, BranchSearchResponse.class);
                            if (branchSearchResponse.getCode() == 1) {
                                if (adapter == null || !(adapter instanceof BranchResultAdapter)) {//第一次初始化或切换了搜索类型
                                    results = branchSearchResponse.getData().getBranches();
                                    adapter = new BranchResultAdapter(results);
                                    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                            // Each branch opens the "view_pager" route with type
                                            // 115 and the branch id. The item is read from results
                                            // at click time, so it follows whatever list is
                                            // current.
                                            i.a("view_pager").a("type", 115).a("id", ((BranchSearchResponse.DataBean.BranchBean) results.get(position)).getId()).a(activity);
                                        }
                                    });
                                    adapter.setEmptyView(R.layout.empty_search_view, (ViewGroup) resultList.getParent());
                                    resultList.setAdapter(adapter);
                                } else {
                                    if (pageIndex < 2) {
                                        results.clear();
                                    }
                                    results.addAll(branchSearchResponse.getData().getBranches());
                                    adapter.notifyDataSetChanged();
                                }
                                refreshLayout.a();
                                refreshLayout.a(true);
                                return;
                            } else if (branchSearchResponse.getCode() == -1) {
                                p.b("身份信息已过期,请重新登录");
                                i.a("login").a(activity);
                            } else {
                                SnackbarUtils utils = SnackbarUtils.with(backButton);
                                utils.setMessage(branchSearchResponse.getMsg());
                                utils.a();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackbarUtils utils = SnackbarUtils.with(backButton);
                            utils.setMessage("服务器竟然出错了!");
                            utils.b();
                        }
                        if (pageIndex > 1) pageIndex--;
                        refreshLayout.a();
                        refreshLayout.b();
                    }
                });
                break;
        }

    }

    /**
     * Trimming turns input made only of spaces into an empty keyword, so loadPage sends nothing.
     * Resetting pageIndex to 1 makes the reply replace the list instead of appending to it.
     */
    private void submitSearch() {
        keyword = searchInput.getEditableText().toString().trim();
        pageIndex = 1;
        loadPage();
    }

    public void initViews() {
        backButton = findViewById(R.id.btn_back);
        searchInput = findViewById(R.id.et_search);
        searchButton = findViewById(R.id.btn_search);
        resultList = findViewById(R.id.rv_data);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        typeLabel = findViewById(R.id.tv_type);
        typeLabel.setOnClickListener(this);
        searchInput.setOnEditorActionListener(
                new EditText.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                        // The keyboard's search action submits the same way as the search button;
                        // returning false leaves the event to the default handling as well.
                        if (i == EditorInfo.IME_ACTION_SEARCH) {
                            submitSearch();
                        }
                        return false;
                    }
                });
        // is_branch only sets the starting type and label; no search runs until the user submits.
        if (getIntent().getBooleanExtra("is_branch", false)) {
            searchType = 1025;
            typeLabel.setText("| 支部");
        }
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh re-runs the current keyword and type from page 1.
                pageIndex = 1;
                loadPage();
            }
        });
        refreshLayout.a(new b_2() {
            @Override
            public void b(@NonNull RefreshLayout refreshLayout) {
                // The page number is raised before the request and is lowered again if the
                // request fails.
                pageIndex++;
                loadPage();
            }
        });
    }

}
