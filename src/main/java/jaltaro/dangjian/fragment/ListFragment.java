/*
 * Shows one of two lists, chosen by the sp_title argument: a paged article list fetched from
 * /api/zhibu/dongtai, or an e-book grid with three books per row, loaded once. loadData reads the
 * title and bindViews picks the mode. Article mode goes through lazyLoad, whose listeners change
 * page before calling loadArticles, and every failed article load rolls page back. Tapping a book
 * runs openEbook, which requests storage permission and hands off to FilePlayCallback. A missing
 * file leads through DownloadClickListener back into startDownload, where the downloading flag
 * allows one download at a time per fragment.
 */
package jaltaro.dangjian.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.k;
import com.blankj.utilcode.util.p;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.i;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.b_2;
import com.scwang.smartrefresh.layout.b.d;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.ArticleListAdapter;
import jaltaro.dangjian.adapter.EbookAdapter;
import jaltaro.dangjian.base.BaseLazyFragment;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.entity.AnswerSetEntity;
import jaltaro.dangjian.net.SectionResponse;
import jaltaro.dangjian.net.TopicListBean;

public class ListFragment extends BaseLazyFragment {

    private RecyclerView recyclerView;
    private String title;
    SmartRefreshLayout refreshLayout;
    /**
     * Page number sent with each request. It starts at 1; refresh sets it to 1 and load-more
     * raises it. Failed article loads lower it again, never below 1.
     */
    int page = 1;
    /**
     * Null until the first successful article load; loadArticles uses that null check to decide
     * between building the adapter and updating items in place.
     */
    BaseQuickAdapter adapter;
    /**
     * Backing list for the adapter: topics in article mode, AnswerSetEntity rows of up to three
     * books in e-book mode; click handlers index it by adapter position.
     */
    List items;
    String category;
    /**
     * True from startDownload until the download's end callback runs, whatever the end cause.
     */
    boolean downloading;

    /**
     * The title stored under sp_title is read back in loadData, and its value selects the
     * fragment's mode in bindViews.
     */
    public static ListFragment newInstance(String sp_title) {
        ListFragment mainFragment = new ListFragment();
        Bundle args = new Bundle();
        args.putString("sp_title", sp_title);
        mainFragment.setArguments(args);
        return mainFragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recyclerview_item;
    }

    /**
     * Only the article mode calls this, so in e-book mode page stays at 1.
     */
    private void lazyLoad() {
        //实现下拉刷新监听
        refreshLayout.a(new d() {
            @Override
            public void a(@NonNull j refreshLayout) {
                // Restarting at page 1 makes the next successful response clear items before
                // adding.
                page = 1;
                loadArticles();
            }
        });
        //实现加载更多监听
        refreshLayout.a(new b_2() {
            @Override
            public void b(@NonNull j refreshLayout) {
                // Incremented before the request; if it fails, loadArticles decrements it so the
                // same page is requested again next time.
                page++;
                loadArticles();
            }
        });
        loadArticles();
    }

    private void loadEbooks() {
        // The not-logged-in endpoint is used when k.a().d returns null or empty for sp_token.
        // After the substitution below the paths become /api/notlogin/lists?name=dianzishu&id= and
        // /dianzishu/apilist.html.
        String active$id = (TextUtils.isEmpty(k.a().d("sp_token"))) ?
                "/api/notlogin/lists?name=$active&id=$id" : "/$active/apilist$id.html";
        active$id = active$id.replace("$active", "dianzishu").replace("$id", String.valueOf(""));
        c request = (c) com.zhouyou.http.a_2.c(AppConfig.baseUrl + active$id);
        request.b("page", page + "");
        request.a(new f<String>() {
            @Override
            public void a(ApiException e) {
                SnackbarUtils snackbar = SnackbarUtils.a(refreshLayout);
                snackbar.a("加载失败:" + e.getMessage());
                snackbar.b();
                refreshLayout.a();
                refreshLayout.a(false);
            }

            @Override
            public void a(String responseResult) {
                try {
                    SectionResponse data = gson.fromJson(responseResult,
                            SectionResponse.class);
                    if (data.getCode() == 1) {
                        // Each success replaces items and builds a new EbookAdapter, so earlier
                        // rows are discarded, not appended to.
                        items = new ArrayList<>();
                        // Sections are packed three per row. Example: 8 sections give shang = 2
                        // full rows (indices 0-2 and 3-5) and a remainder row built below.
                        int shang = (data.getData().getSections().size()) / 3;
                        for (int i = 0; i < shang * 3; i += 3) {
                            AnswerSetEntity e = new AnswerSetEntity(data.getData().getSections().get(i),
                                    data.getData().getSections().get(i + 1),
                                    data.getData().getSections().get(i + 2));
                            items.add(e);
                        }
                        if (shang * 3 < (data.getData().getSections().size())) {
                            AnswerSetEntity e = new AnswerSetEntity();
                            // yu is 1 or 2 here, so only first and second are set. With 8
                            // sections, yu = 2 puts index 6 in first and 7 in second, and third
                            // keeps whatever the no-arg constructor gave it.
                            int yu = data.getData().getSections().size() % 3;
                            for (int i = 0; i < yu; i++) {
                                int index = shang * 3 + i;
                                switch (i) {
                                    case 0:
                                        e.setFirst(data.getData().getSections().get(index));
                                        break;
                                    case 1:
                                        e.setSecond(data.getData().getSections().get(index));
                                        break;
                                }
                            }
                            items.add(e);
                        }
                        adapter = new EbookAdapter(context, items);
                        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                            @Override
                            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                switch (view.getId()) {
                                    case R.id.iv_book1:
                                        openEbook(((AnswerSetEntity) items.get(position)).getFirst());
                                        break;
                                    case R.id.iv_book2:
                                        openEbook(((AnswerSetEntity) items.get(position)).getSecond());
                                        break;
                                    case R.id.iv_book3:
                                        openEbook(((AnswerSetEntity) items.get(position)).getThird());
                                        break;
                                }
                            }
                        });
                        adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                        recyclerView.setAdapter(adapter);
                    } else if (data.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        i.a("login").a(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils snackbar = SnackbarUtils.a(refreshLayout);
                    snackbar.a("服务器竟然出错了!");
                    snackbar.b();
                }
            }
        });
    }

    private void loadArticles() {
        // category comes from the title in bindViews, and page from the refresh listeners; they
        // are sent as zuzhicat and page.
        c request = (c) com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/zhibu/dongtai")
                .b("zuzhicat", category);
        request.b("page", page + "");
        request.a(new f<String>() {
            @Override
            public void a(ApiException e) {
                e.printStackTrace();
                // Rolling back keeps page at the last page that loaded. Example: a load-more for
                // page 3 fails, page returns to 2, and the next load-more asks for 3 again.
                if (page > 1)
                    page--;
                SnackbarUtils snackbar = SnackbarUtils.a(refreshLayout);
                snackbar.a("服务器错误!");
                snackbar.b();
                refreshLayout.a();
                refreshLayout.a(false);
            }

            @Override
            public void a(String responseResult) {
                try {
                    TopicListBean topicList = gson.fromJson(responseResult,
                            TopicListBean.class);
                    if (topicList.getCode() == 1) {
                        // The first successful response creates the adapter around its topic list;
                        // later responses reuse that adapter and change items.
                        if (adapter == null) {
                            items = topicList.getData().getTopics();
                            adapter = new ArticleListAdapter(items);
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    // The handler reads through the topicList captured from the
                                    // first response, not through items. It marks the topic read,
                                    // redraws that row, and opens the web route with the topic's
                                    // URL joined to AppConfig.baseUrl and its subtitle as the
                                    // voice extra.
                                    topicList.getData().getTopics().get(position).setRead(true);
                                    adapter.notifyItemChanged(position);
                                    i.a("web")
                                            .a("web_url", AppConfig.baseUrl + topicList.getData().getTopics().get(position).getUrl())
                                            .a("web_extra_voice", topicList.getData().getTopics().get(position).getSubtitle())
                                            .a(context);
                                }
                            });
                            adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                            recyclerView.setAdapter(adapter);
                        } else {
                            // A page below 2 means a refresh, so old topics are cleared; higher
                            // pages append.
                            if (page < 2)
                                items.clear();
                            items.addAll(topicList.getData().getTopics());
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.a();
                        // Only the success path passes true here; the failure paths pass false or
                        // call b().
                        refreshLayout.a(true);
                    } else if (topicList.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        i.a("login").a(context);
                        if (page > 1)
                            page--;
                        refreshLayout.a();
                        refreshLayout.a(false);
                    } else {
                        // Any other code shows the server's msg text.
                        SnackbarUtils snackbar = SnackbarUtils.a(refreshLayout);
                        snackbar.a(topicList.getMsg());
                        snackbar.a();
                        if (page > 1)
                            page--;
                        refreshLayout.a();
                        refreshLayout.a(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike the other failure paths, this one ends with refreshLayout.b() instead
                    // of a(false).
                    SnackbarUtils snackbar = SnackbarUtils.a(refreshLayout);
                    snackbar.a("服务器竟然出错了!");
                    snackbar.b();
                    if (page > 1)
                        page--;
                    refreshLayout.a();
                    refreshLayout.b();
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // Without arguments title stays null; bindViews needs a non-null title.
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


    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_data);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        // A news title must hold a colon: category is the second colon-separated piece, e.g.
        // 支部动态:abc gives abc. With no colon, split yields one element and [1] throws. Titles
        // matching neither branch load nothing.
        if (title.contains("支部动态")) {
            category = title.split(":")[1];
            lazyLoad();
        } else if ("电子书".equals(title)) {
            loadEbooks();
        }
    }

    /**
     * The heading is the file path relative to AppConfig.baseUrl. The sort order is written into
     * the global AppConfig.readingBookId before storage permission is requested, and FilePlayCallback
     * continues the flow.
     */
    private void openEbook(SectionResponse.SectionPage.Section item) {
        String url = AppConfig.baseUrl + item.getHeading();
        AppConfig.readingBookId = item.getSortOrder();
        // FilePlayCallback receives this fragment and the full URL, and handles both outcomes of
        // this storage-group request.
        PermissionUtils permission = PermissionUtils.a(new String[]{"android.permission-group.STORAGE"});
        permission.a(new FilePlayCallback(ListFragment.this, url));
        permission.a();
    }

    /**
     * Reached through DownloadClickListener with the URL, directory and file name that
     * FilePlayCallback computed. A finished file therefore lands where FilePlayCallback looks for
     * it on the next tap. A call made while downloading is true is refused with a message.
     */
    final void startDownload(String url, String parent, String fileName) {
        if (downloading) {
            p.b("正在下载中,请稍后");
            return;
        }
        // Set before the task starts, so repeated taps during a download are refused.
        downloading = true;
        com.liulishuo.okdownload.c.a_2 build = new com.liulishuo.okdownload.c.a_2(url, parent, fileName);
        build.a(30);
        build.a(false);
        // Only the start and end callbacks do anything; the rest are left empty.
        build.a().a(new com.liulishuo.okdownload.a_2() {
            @Override
            public void a(@NonNull com.liulishuo.okdownload.c task) {
                p.b("开始下载");
            }

            @Override
            public void a(@NonNull com.liulishuo.okdownload.c task, int blockIndex, int responseCode,
                    @NonNull Map<String, List<String>> headers) {

            }

            @Override
            public void a(@NonNull com.liulishuo.okdownload.c task, int value, @NonNull Map<String, List<String>> headers) {

            }

            @Override
            public void b(@NonNull com.liulishuo.okdownload.c task, int value, @NonNull Map<String, List<String>> headers) {

            }

            @Override
            public void a(@NonNull com.liulishuo.okdownload.c task, int blockIndex, long bytes) {

            }

            @Override
            public void b(@NonNull com.liulishuo.okdownload.c task, int blockIndex, long bytes) {

            }

            @Override
            public void c(@NonNull com.liulishuo.okdownload.c task, int blockIndex, long bytes) {

            }

            @Override
            public void a(@NonNull com.liulishuo.okdownload.c task, @NonNull Map<String, List<String>> headers) {

            }

            @Override
            public void a(@NonNull com.liulishuo.okdownload.c task, @NonNull com.liulishuo.okdownload.h.d.c info) {

            }

            @Override
            public void a(@NonNull com.liulishuo.okdownload.c task, @NonNull EndCause cause, @Nullable Exception realCause) {
                // Cleared for every end cause, so a failed download can be retried. Completion
                // only reports; the book opens on the next tap.
                downloading = false;
                if (cause == EndCause.COMPLETED) {
                    p.b("下载完成");
                } else {
                    // Shows the underlying exception's message when there is one, otherwise the
                    // EndCause name such as ERROR.
                    p.b(realCause != null ? realCause.getMessage() : cause.name());
                }
            }

            @Override
            public void a(@NonNull com.liulishuo.okdownload.c task, @NonNull com.liulishuo.okdownload.h.d.c info,
                    @NonNull ResumeFailedCause cause) {

            }
        });
    }
}
