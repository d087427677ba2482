/*
 * Shows one of two lists, chosen by the title argument: paged articles with pull-to-refresh and
 * load-more, or e-books laid out three per row. lazyLoad reads the title, and bindViews finds the
 * views and starts the matching loader. Each loader fetches JSON with EasyHttp, parses it with
 * gson and installs or updates the shared adapter and items fields. A tapped book goes through
 * openEbook to OpenEbookCallback and, if the file is missing, to DownloadClickListener and back to
 * downloadFile. The page field is the shared cursor: refresh resets it, load-more advances it and
 * article failures roll it back.
 */
package mg.dangjian.fragment;

import android.os.Bundle;
import com.zhouyou.http.EasyHttp;
import com.blankj.utilcode.constant.PermissionConstants;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.Router;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mg.dangjian.R;
import mg.dangjian.adapter.ArticleListAdapter;
import mg.dangjian.adapter.EbookAdapter;
import mg.dangjian.base.BaseLazyFragment;
import mg.dangjian.entity.EBookEntity;
import mg.dangjian.net.EbookBean;
import mg.dangjian.net.TextListBean;
import mg.dangjian.system.AppConfig;

public class ListFragment extends BaseLazyFragment {
    /**
     * Page number sent with every request, starting at 1. It only goes above 1 through load-more,
     * and rollbacks only decrement when it is above 1, so it never drops below 1.
     */
    int page = 1;
    /**
     * Holds an ArticleListAdapter or an EbookAdapter, depending on which loader runs; loadArticles
     * treats null as its first successful load.
     */
    BaseQuickAdapter adapter;
    /**
     * Backing list of the adapter: article beans in article mode, EBookEntity rows in e-book mode.
     */
    List items;
    private String title;
    private RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;
    /**
     * Sent as the zuzhicat query parameter; bindViews takes it from the title.
     */
    String category;
    /**
     * True while a download runs; downloadFile rejects new downloads until taskEnd clears it.
     */
    boolean downloading;

    /**
     * The title is stored under the sp_title key that lazyLoad reads back, and it decides which
     * list the fragment shows.
     */
    public static ListFragment newInstance(String title) {
        ListFragment fragment = new ListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sp_title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only article mode calls this, so only the article list gets refresh and load-more listeners;
     * the first page is then loaded directly.
     */
    private void dispatchLazyLoad() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Restarting at page 1 makes loadArticles replace the list instead of appending to
                // it.
                page = 1;
                loadArticles();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Advance before the request; loadArticles steps back if the request fails.
                page++;
                loadArticles();
            }
        });
        loadArticles();
    }

    /**
     * Fetches the e-book list and builds a new adapter on every call. Without a saved sp_token it
     * uses the notlogin list endpoint, otherwise the logged-in page URL; both get the page
     * parameter.
     */
    private void loadEbooks() {
        String url = AppConfig.baseUrl;
        if (TextUtils.isEmpty(SPUtils.getInstance().getString("sp_token"))) {
            // The placeholders are plain text replacements, so the path becomes
            // /api/notlogin/lists?name=dianzishu&id= with an empty id.
            url += "/api/notlogin/lists?name=$active&id=$id".replace("$active", "dianzishu").replace("$id", "");
        } else {
            // The same replacements give /dianzishu/apilist.html here.
            url += "/$active/apilist$id.html".replace("$active", "dianzishu").replace("$id", "");
        }
        GetRequest request = EasyHttp.get(url);
        request.params("page", page + "");
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                // On a network failure both indicators are stopped, and load-more is marked as
                // failed.
                SnackbarUtils.with(refreshLayout).setMessage("加载失败:" + e.getMessage()).showError();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String s) {
                try {
                    EbookBean ebookBean = gson.fromJson(s, EbookBean.class);
                    if (ebookBean.getStatus() == 1) {
                        // Books are shown three per row; the remainder fills a last, partial row.
                        items = new ArrayList();
                        // Example: 7 books give tripleRows = 2, so indices 0 to 5 fill two full
                        // rows and one book is left over.
                        int tripleRows = ebookBean.getData().getList().size() / 3;
                        // Stepping by three makes i the index of the first book in each full row.
                        for (int i = 0; i < tripleRows * 3; i += 3) {
                            EBookEntity entity = new EBookEntity(ebookBean.getData().getList().get(i),
                                    ebookBean.getData().getList().get(i + 1), ebookBean.getData().getList().get(i + 2));
                            items.add(entity);
                        }
                        // Entered only when the count is not a multiple of three. The remainder is
                        // then 1 or 2, so switch cases 0 and 1 cover it and book3 is never set;
                        // with 7 books, i = 0 puts index 6 into book1.
                        if (tripleRows * 3 < ebookBean.getData().getList().size()) {
                            EBookEntity entity = new EBookEntity();
                            for (int i = 0; i < ebookBean.getData().getList().size() % 3; i++) {
                                switch (i) {
                                    case 0:
                                        entity.setBook1(ebookBean.getData().getList().get(i + tripleRows * 3));
                                        break;
                                    case 1:
                                        entity.setBook2(ebookBean.getData().getList().get(i + tripleRows * 3));
                                        break;
                                }
                            }
                            items.add(entity);
                        }
                        // The new adapter replaces any earlier one, so only the latest response's
                        // books are shown.
                        adapter = new EbookAdapter(context, items);
                        // Each row holds up to three books, and the id of the tapped image picks
                        // which one to open.
                        adapter.setOnItemChildClickListener((adapter, view, position) -> {
                            switch (view.getId()) {
                                case R.id.iv_book1:
                                    openEbook(((EBookEntity) items.get(position)).getBook1());
                                    break;
                                case R.id.iv_book2:
                                    openEbook(((EBookEntity) items.get(position)).getBook2());
                                    break;
                                case R.id.iv_book3:
                                    openEbook(((EBookEntity) items.get(position)).getBook3());
                                    break;
                            }
                        });
                        adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                        recyclerView.setAdapter(adapter);
                    } else {
                        // Status -1 means the login has expired and sends the user to the login
                        // route; other non-1 statuses do nothing here.
                        if (ebookBean.getStatus() == -1) {
                            ToastUtils.showShort("身份信息已过期,请重新登录");
                            Router.build("login").go(context);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(refreshLayout).setMessage("服务器竟然出错了!").showError();
                }
            }
        });
    }

    /**
     * Requests one page of articles for category. The first successful response creates the
     * adapter; later ones replace the list when page is 1 (a refresh) or append to it (load-more).
     */
    private void loadArticles() {
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/zhibu/dongtai");
        request.params("zuzhicat", category);
        request.params("page", page + "");
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils.with(refreshLayout).setMessage("服务器错误!").showError();
                // Undoes the load-more increment so that the next attempt asks for the same page;
                // for example, a failed page 3 leaves page at 2.
                if (page > 1) {
                    page--;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String s) {
                try {
                    TextListBean textList = gson.fromJson(s, TextListBean.class);
                    if (textList.getStatus() == 1) {
                        if (adapter == null) {
                            items = textList.getData().getList();
                            adapter = new ArticleListAdapter(items);
                            // Marks the article read and redraws only that row. It then opens the
                            // article's url, resolved against baseUrl, in the web route and passes
                            // its content under web_extra_voice.
                            adapter.setOnItemClickListener((adapter, view, position) -> {
                                textList.getData().getList().get(position).setRead(true);
                                adapter.notifyItemChanged(position);
                                Router.build("web").with("web_url", AppConfig.baseUrl + textList.getData().getList().get(position).getUrl())
                                        .with("web_extra_voice", textList.getData().getList().get(position).getContent())
                                        .go(context);
                            });
                            adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                            recyclerView.setAdapter(adapter);
                        } else {
                            // After a refresh page is 1, so the old items are dropped before the
                            // new page is added.
                            if (page < 2) {
                                items.clear();
                            }
                            items.addAll(textList.getData().getList());
                            // The adapter wraps the same items list, so mutating it in place and
                            // notifying is enough here.
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(true);
                    } else {
                        // On a non-success status, the page is rolled back and both indicators are
                        // stopped before the user is told why.
                        if (page > 1) {
                            page--;
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(false);
                        // Status -1 forces a new login; any other status shows the server's msg
                        // text.
                        if (textList.getStatus() == -1) {
                            ToastUtils.showShort("身份信息已过期,请重新登录");
                            Router.build("login").go(context);
                        } else {
                            SnackbarUtils.with(refreshLayout).setMessage(textList.getMsg()).show();
                        }
                    }
                } catch (Exception e) {
                    // Parse failures get the same rollback and stop the indicators, so the
                    // spinners never stay running.
                    e.printStackTrace();
                    SnackbarUtils.with(refreshLayout).setMessage("服务器竟然出错了!").showError();
                    if (page > 1) {
                        page--;
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recyclerview_item;
    }

    @Override
    protected void lazyLoad() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                title = bundle.getString("sp_title");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        bindViews(rootView);
    }

    /**
     * Picks the mode from the title. A title containing 支部动态 must also contain a colon, because
     * the text after the first colon becomes category and split(...)[1] throws without one. A
     * title equal to 电子书 loads e-books; any other title starts no load.
     */
    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.rv_data);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        if (title.contains("支部动态")) {
            category = title.split(":")[1];
            dispatchLazyLoad();
        } else if ("电子书".equals(title)) {
            loadEbooks();
        }
    }


    /**
     * Saves the book id in AppConfig.readingBookId and requests storage permission.
     * OpenEbookCallback continues with the absolute file URL once the user answers.
     */
    private void openEbook(EbookBean.DataBean.ListBean ebook) {
        String upFile = AppConfig.baseUrl + ebook.getUpfile();
        AppConfig.readingBookId = ebook.getId();
        PermissionUtils.permission(PermissionConstants.STORAGE).callback(new OpenEbookCallback(this, upFile)).request();
    }

    /**
     * Downloads upFile to filePath/fileName with OkDownload and allows only one download at a time
     * in this fragment.
     */
    final void downloadFile(String upFile, String filePath, String fileName) {
        if (downloading) {
            ToastUtils.showShort("正在下载中,请稍后");
            return;
        }
        // Set before enqueueing, so a second tap during a download is rejected; taskEnd clears it
        // for every end cause, including errors and cancellation.
        downloading = true;
        DownloadTask.Builder builder = new DownloadTask.Builder(upFile, filePath, fileName);
        // OkDownload reports progress no more often than every 30 ms.
        builder.setMinIntervalMillisCallbackProcess(30);
        // Forces a fresh download even if OkDownload has recorded this task as completed before.
        builder.setPassIfAlreadyCompleted(false);
        DownloadTask task = builder.build();
        task.enqueue(new DownloadListener() {
            @Override
            public void taskStart(@NonNull DownloadTask task) {
                ToastUtils.showShort("开始下载");
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                downloading = false;
                if (cause == EndCause.COMPLETED) {
                    ToastUtils.showShort("下载完成");
                } else {
                    // Shows the underlying exception's message when there is one, otherwise the
                    // EndCause name.
                    ToastUtils.showShort(realCause != null ? realCause.getMessage() : cause.name());
                }
            }

            @Override
            public void fetchStart(@NonNull DownloadTask task, int blockIndex, long contentLength) {
            }

            @Override
            public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {
            }

            @Override
            public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
            }

            @Override
            public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
            }

            @Override
            public void connectTrialEnd(@NonNull DownloadTask task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
            }

            @Override
            public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> responseHeaderFields) {
            }

            @Override
            public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {
            }

            @Override
            public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long contentLength) {
            }

            @Override
            public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {
            }
        });
    }
}
