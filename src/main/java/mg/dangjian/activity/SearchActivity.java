/*
 * Searches articles or branches by keyword and lists the results in one paged RecyclerView with
 * pull-to-refresh and load-more. searchType picks the endpoint, the bean and the adapter, and both
 * modes share the adapter, dataList and pageNo fields. search reads and trims the keyword, resets
 * to page 1 and calls loadData; the refresh listeners call loadData again with the same keyword.
 * When a reply's type differs from the current adapter, a new adapter replaces it, so switching
 * modes swaps the list rather than mixing rows. Nothing loads until the first search.
 */
package mg.dangjian.activity;

import android.content.DialogInterface;
import com.chenenyu.router.annotation.Route;
import com.zhouyou.http.EasyHttp;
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
import mg.dangjian.adapter.ArticleListAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.BranchBean;
import mg.dangjian.net.TextListBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.TransitionUtils;

@Route("search")
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private View backButton;
    private EditText searchEditText;
    private View searchButton;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private TextView typeTextView;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                TransitionUtils.finishWithTransition(activity);
                break;
            case R.id.btn_search:
                search();
                break;
            // Picking a type only sets searchType and the label. The current results stay until
            // the next search, and dismissing the dialog keeps the old type.
            case R.id.tv_type:
                new AlertDialog.Builder(activity)
                        .setTitle("请选择搜索类型")
                        .setItems(new String[]{"文章", "支部"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // 1024 selects the article endpoint and
                                        // ArticleListAdapter; 1025 selects the branch endpoint and
                                        // BranchResultAdapter.
                                        searchType = 1024;
                                        typeTextView.setText("| 文章");
                                        break;
                                    case 1:
                                        searchType = 1025;
                                        typeTextView.setText("| 支部");
                                        break;
                                }
                            }
                        })
                        .create()
                        .show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    /**
     * Raw types let one field hold either adapter and either bean list; instanceof checks the
     * concrete adapter before it is reused.
     */
    BaseQuickAdapter adapter;
    int pageNo = 1;
    List dataList;

    private void loadData() {
        // TextUtils.isEmpty also covers null, so a refresh or load-more before the first search
        // only finishes the indicators.
        if (TextUtils.isEmpty(keyword)) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }
        switch (searchType) {
            case 1024:
                // Article search, with the keyword and page sent as query parameters.
                GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/search/index");
                request.params("keyword", keyword);
                request.params("page", pageNo + "");
                request.execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        e.printStackTrace();
                        SnackbarUtils.with(searchButton).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                        // Undoes a load-more increment, so a failure on page 3 leaves pageNo at 2
                        // and the next load-more retries page 3; a failed first page stays at 1.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(false);
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            TextListBean textListBean = gson.fromJson(s, TextListBean.class);
                            if (textListBean.getStatus() == 1) {
                                // The adapter is reused only when it already shows articles. After
                                // branch results, a new ArticleListAdapter is built on this
                                // reply's list.
                                if (adapter != null && adapter instanceof ArticleListAdapter) {
                                    // Page 1 replaces the rows; later pages append to them.
                                    if (pageNo < 2) {
                                        dataList.clear();
                                    }
                                    dataList.addAll(textListBean.getData().getList());
                                    adapter.notifyDataSetChanged();
                                } else {
                                    dataList = textListBean.getData().getList();
                                    adapter = new ArticleListAdapter(dataList);
                                    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                            // Reads the item from the reply captured when this
                                            // adapter was built, marks it read and redraws just
                                            // that row before opening it. The web screen gets
                                            // baseUrl plus the item's url, and the item's content.
                                            textListBean.getData().getList().get(position).setRead(true);
                                            adapter.notifyItemChanged(position);
                                            Router.build("web")
                                                    .with("web_url", AppConfig.baseUrl + textListBean.getData().getList().get(position).getUrl())
                                                    .with("web_extra_voice", textListBean.getData().getList().get(position).getContent())
                                                    .go(activity);
                                        }
                                    });
                                    adapter.setEmptyView(R.layout.empty_search_view, (ViewGroup) recyclerView.getParent());
                                    recyclerView.setAdapter(adapter);
                                }
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore(true);
                                // Returning skips the rollback below, which only failed statuses
                                // and parse errors reach.
                                return;
                            } else if (textListBean.getStatus() == -1) {//登录过期了，需要重新登录
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(activity);
                            } else {
                                SnackbarUtils.with(backButton).setMessage(textListBean.getMsg()).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackbarUtils.with(backButton).setMessage("服务器竟然出错了!").showError();
                        }
                        // Shared rollback for a non-success status and for parse failures.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
                break;
            case 1025:
                // Branch search, with the same parameters and paging as the article case but its
                // own bean and adapter.
                request = EasyHttp.get(AppConfig.baseUrl + "/api/search/zuzhi");
                request.params("keyword", keyword);
                request.params("page", pageNo + "");
                request.execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        e.printStackTrace();
                        SnackbarUtils.with(searchButton).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(false);
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            BranchBean branchBean = gson.fromJson(s, BranchBean.class);
                            if (branchBean.getStatus() == 1) {
                                // As with articles, a reply that arrives while an
                                // ArticleListAdapter is shown builds a new BranchResultAdapter.
                                if (adapter != null && adapter instanceof BranchResultAdapter) {
                                    if (pageNo < 2) {
                                        dataList.clear();
                                    }
                                    dataList.addAll(branchBean.getData().getList());
                                    adapter.notifyDataSetChanged();
                                } else {
                                    dataList = branchBean.getData().getList();
                                    adapter = new BranchResultAdapter(dataList);
                                    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                            // The raw dataList element is cast back to the branch
                                            // item type to read the id, which is passed on along
                                            // with type 115.
                                            Router.build("view_pager")
                                                    .with("type", 115)
                                                    .with("id", ((BranchBean.DataBean.ListBean) dataList.get(position)).getId())
                                                    .go(activity);
                                        }
                                    });
                                    adapter.setEmptyView(R.layout.empty_search_view, (ViewGroup) recyclerView.getParent());
                                    recyclerView.setAdapter(adapter);
                                }
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore(true);
                                return;
                            } else if (branchBean.getStatus() == -1) {//登录过期了，需要重新登录
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(activity);
                            } else {
                                SnackbarUtils.with(backButton).setMessage(branchBean.getMsg()).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackbarUtils.with(backButton).setMessage("服务器竟然出错了!").showError();
                        }
                        // Same rollback as in the article case.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
                break;
        }
    }

    /**
     * Defaults to article search; initViews or the type dialog can switch it to 1025.
     */
    int searchType = 1024;

    private void search() {
        // The keyword is trimmed, so whitespace-only input becomes empty and loadData only ends
        // the indicators.
        keyword = searchEditText.getEditableText().toString().trim();
        pageNo = 1;
        loadData();
    }

    public void initViews() {
        backButton = findViewById(R.id.btn_back);
        searchEditText = findViewById(R.id.et_search);
        searchButton = findViewById(R.id.btn_search);
        recyclerView = findViewById(R.id.rv_data);

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        typeTextView = findViewById(R.id.tv_type);
        typeTextView.setOnClickListener(this);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search key runs the search; returning false leaves the event to the
                // editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                return false;
            }
        });

        // When opened with is_branch true, the screen starts in branch mode. This runs after
        // typeTextView is found, because it updates the label.
        if (getIntent().getBooleanExtra("is_branch", false)) {
            searchType = 1025;
            typeTextView.setText("| 支部");
        }

        refreshLayout = findViewById(R.id.refreshLayout);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh restarts the current keyword from page 1; load-more asks for the next
                // page and relies on loadData to roll back on failure.
                pageNo = 1;
                loadData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                pageNo++;
                loadData();
            }
        });
    }

    /**
     * Null until the first search.
     */
    String keyword;
}
