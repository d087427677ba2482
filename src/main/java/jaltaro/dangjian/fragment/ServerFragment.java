/*
 * Builds a service screen from two server requests: a navigation payload and a paged forum list
 * that sits below one shared header view. The navigation payload's "shangbu" channel fills up to
 * three header shortcuts, and its "xiabu" channel fills a grid inside that header. initViews wires
 * every view, starts the forum load only when an "sp_token" value is stored, and always starts the
 * navigation request; bindServiceData runs once that request succeeds. pageNumber is shared by
 * refresh (reset to 1), load-more (incremented) and failed loads (stepped back). forumAdapter is
 * built on the first successful page, and later pages are merged into forumList.
 */
package jaltaro.dangjian.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.k;
import com.blankj.utilcode.util.p;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.i;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.d;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import jaltaro.dangjian.R;
import jaltaro.dangjian.event.MessageEvent3;
import jaltaro.dangjian.activity.AddForumActivity;
import jaltaro.dangjian.activity.SearchActivity;
import jaltaro.dangjian.adapter.ForumListAdapter;
import jaltaro.dangjian.adapter.ServerCenterAdapter;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.base.BaseBusFragment;
import jaltaro.dangjian.entity.ChildEntity;
import jaltaro.dangjian.entity.ContentListEntity;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.net.ChannelListResponse;
import jaltaro.dangjian.utils.NavigationHelper;
import jaltaro.dangjian.utils.TransitionUtils;

public class ServerFragment extends BaseBusFragment implements View.OnClickListener {


    /**
     * Parsed navigation payload. It stays null until the request returns with parseable JSON,
     * which is why findShangbuSection checks it while header taps may arrive early.
     */
    ChannelListResponse serviceResponse;

    ServerCenterAdapter centerAdapter;

    private ImageView logoImage;
    private ConstraintLayout titleBar;
    private ImageView topImage1;
    private TextView topText1;
    private LinearLayout topLayout1;
    private ImageView topImage2;
    private TextView topText2;
    private LinearLayout topLayout2;
    private ImageView topImage3;
    private TextView topText3;
    private LinearLayout topLayout3;
    private RecyclerView centerRecycler;
    private View headerView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView dataRecycler;
    /**
     * Backing list of forumAdapter. On the first successful page it is set to that page's data
     * list, and later pages clear it or append to it.
     */
    List forumList;
    /**
     * A null value tells loadForumPage to build and attach a new adapter rather than merge into
     * the existing list.
     */
    BaseQuickAdapter forumAdapter;
    /**
     * 1-based page index sent as "page" to the forum endpoint.
     */
    int pageNumber = 1;

    /**
     * Set before a like request is sent and cleared in its callbacks, so further taps are ignored
     * until the request ends.
     */
    boolean zanInProgress = false;
    private View qrCodeButton;
    private View searchButton;
    private View rootView;
    private TextView releaseText;


    @Override
    public void onClick(View v) {
        // Dispatches by view id; the QR and search buttons require an "sp_token" value and
        // otherwise go to the "login" route and return.
        switch (v.getId()) {
            case R.id.btn_qrcode:
                if (TextUtils.isEmpty(k.a().d("sp_token"))) {
                    i.a("login").a(this);
                    return;
                }
                // The first callback opens the "qr_code" route; the second shows a snackbar saying
                // the needed permissions are disabled.
                PermissionUtils permission = PermissionUtils.a(Manifest.permission_group.CAMERA, Manifest.permission_group.STORAGE);
                permission.a(new PermissionUtils.d() {
                    @Override
                    public void a() {
                        i.a("qr_code").a(activity);
                    }

                    @Override
                    public void b() {
                        SnackbarUtils.a(titleBar).a("功能所需权限被禁用").b();
                    }
                });
                permission.a();

                break;
            case R.id.btn_search:
                if (TextUtils.isEmpty(k.a().d("sp_token"))) {
                    i.a("login").a(this);
                    return;
                }
                TransitionUtils.startActivity(activity, new Intent(activity, SearchActivity.class), searchButton);
                break;
            // The three shortcuts map to indices 0, 1 and 2 of the "shangbu" items, in the same
            // order bindServiceData filled them. For example, tapping the second shortcut opens
            // items.get(1).
            case R.id.ll_top1:
                ChannelListResponse.ChannelItem sb = findShangbuSection();
                if (sb != null && sb.getItems().get(0) != null) {
                    openServiceItem((ChannelListResponse.ChannelItem.ServerCenterItem) sb.getItems().get(0));
                }
                break;
            case R.id.ll_top2:
                ChannelListResponse.ChannelItem sb2 = findShangbuSection();
                if (sb2 != null && sb2.getItems().get(1) != null) {
                    openServiceItem((ChannelListResponse.ChannelItem.ServerCenterItem) sb2.getItems().get(1));
                }
                break;
            case R.id.ll_top3:
                ChannelListResponse.ChannelItem sb3 = findShangbuSection();
                if (sb3 != null && sb3.getItems().get(2) != null) {
                    openServiceItem((ChannelListResponse.ChannelItem.ServerCenterItem) sb3.getItems().get(2));
                }
                break;
            // This view is visible only when a token exists, because initViews hides it otherwise.
            case R.id.tv_release:
                TransitionUtils.startActivity(activity, new Intent(activity, AddForumActivity.class), releaseText);
                break;
            default:
                break;

        }
    }

    /**
     * The root view is inflated once per fragment instance, so onCreateView hands back the same
     * view, but it runs initViews on it again each time.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(getActivity(), R.layout.fragment_server, null);
    }


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initViews(rootView);
        return rootView;
    }


    /**
     * Delivered on the main thread. Only the "refresh_forum" tag reloads the list from page 1;
     * other tags are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent3 event) {
        if (event.getTag().equals("refresh_forum")) {
            pageNumber = 1;
            loadForumPage();
        }
    }

    /**
     * Returns the last channel named "xiabu", because the loop does not stop at the first match,
     * or null if there is none.
     */
    private ChannelListResponse.ChannelItem findXiabuSection() {
        ChannelListResponse.ChannelItem findSection = null;
        for (ChannelListResponse.ChannelItem section : serviceResponse.getChannels()) {
            if (section.getName().equals("xiabu")) {
                findSection = section;
            }
        }
        return findSection;
    }

    /**
     * Returns null before the payload has arrived, so header taps do nothing until then; when
     * names repeat, the last "shangbu" channel wins.
     */
    private ChannelListResponse.ChannelItem findShangbuSection() {
        ChannelListResponse.ChannelItem findSection = null;
        if (serviceResponse == null) {
            return null;
        }
        for (ChannelListResponse.ChannelItem section : serviceResponse.getChannels()) {
            if (section.getName().equals("shangbu")) {
                findSection = section;
            }
        }
        return findSection;
    }

    /**
     * Fills the header from the payload. The first shortcut is always set, while the second and
     * third are hidden when the list is too short or holds null there. For example, with two
     * items, topLayout3 becomes GONE.
     */
    private void bindServiceData() {
        ChannelListResponse.ChannelItem shangbu_section = findShangbuSection();
        if (shangbu_section != null) {
            List<ChannelListResponse.ChannelItem.ServerCenterItem> itemList = shangbu_section.getItems();
            //顶部三个按钮
            topText1.setText(itemList.get(0).getTitle());
            // Icon paths are relative and are joined to AppConfig.baseUrl before being loaded into
            // the ImageView.
            com.bumptech.glide.b_2.a(activity).a(AppConfig.baseUrl + itemList.get(0).getIcon()).a(topImage1);
            if (itemList.size() > 1 && itemList.get(1) != null) {
                topText2.setText(itemList.get(1).getTitle());
                com.bumptech.glide.b_2.a(activity).a(AppConfig.baseUrl + itemList.get(1).getIcon()).a(topImage2);
            } else {
                topLayout2.setVisibility(View.GONE);

            }
            if (itemList.size() > 2 && itemList.get(2) != null) {
                topText3.setText(itemList.get(2).getTitle());
                com.bumptech.glide.b_2.a(activity).a(AppConfig.baseUrl + itemList.get(2).getIcon()).a(topImage3);
            } else {
                topLayout3.setVisibility(View.GONE);
            }
        }
        // Final so the click listener can resolve the tapped position against the same "xiabu"
        // item list it was built from.
        final ChannelListResponse.ChannelItem xiabu_section = findXiabuSection();
        if (xiabu_section != null) {
            //服务中心
            centerAdapter = new ServerCenterAdapter(activity, xiabu_section.getItems());
            centerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                    openServiceItem((ChannelListResponse.ChannelItem.ServerCenterItem) xiabu_section.getItems().get(position));
                }
            });
            centerRecycler.setAdapter(centerAdapter);
        }
        // Without a token no forum request is made, so an empty ForumListAdapter is attached here.
        // This still shows the header, which is only visible as this adapter's header.
        if (TextUtils.isEmpty(k.a().d("sp_token"))) {
            forumList = new ArrayList();
            forumAdapter = new ForumListAdapter(activity, forumList, true);
            forumAdapter.addHeaderView(headerView);
            dataRecycler.setAdapter(forumAdapter);
            refreshLayout.d(false);
            refreshLayout.h(false);
        }
    }

    /**
     * Posts pageNumber to /api/bbs/index. On success (code 1) it either builds the adapter or
     * merges the page, then returns early. The other paths (error, code -1, other codes, parse
     * failure) roll pageNumber back.
     */
    private void loadForumPage() {
        c request = (c) com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/bbs/index");
        request.b("page", pageNumber + "");
        request.a(new f<String>() {
            @Override
            public void a(ApiException e) {
                e.printStackTrace();
                SnackbarUtils.a(titleBar).a("服务器错误!错误代码:" + e.getCode()).b();
                refreshLayout.a();
                refreshLayout.a(false);
                // Undoes the load-more increment so the next attempt asks for the same page. For
                // example, a failed move from 2 to 3 returns pageNumber to 2; page 1 is never
                // lowered.
                if (pageNumber > 1) {
                    pageNumber--;
                }
            }

            @Override
            public void a(String result) {
                try {
                    final ContentListEntity page = gson.fromJson(result, ContentListEntity.class);
                    if (page.getCode() == 1) {
                        // First successful page: the adapter, its listeners and the header are
                        // attached here. This happens once, because forumAdapter stays non-null
                        // after that.
                        if (forumAdapter == null) {
                            //需要重新绑定
                            forumList = page.getData();
                            forumAdapter = new ForumListAdapter(activity, forumList, true);
                            forumAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    ((ContentListEntity.Item) page.getData().get(position)).setRead(true);
                                    // Adapter positions include header rows, so the data position
                                    // is shifted. For example, with one header, data item 0 is
                                    // adapter row 1.
                                    adapter.notifyItemChanged(position + adapter.getHeaderLayoutCount());
                                    i.a("web")
                                            .a("web_url", AppConfig.baseUrl + ((ContentListEntity.Item) page.getData().get(position)).getUrl())
                                            .a(activity);
                                }
                            });
                            forumAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                                @Override
                                public void onItemChildClick(final BaseQuickAdapter adapter, final View view, final int position) {
                                    // Gives haptic feedback only when the tap is accepted, then
                                    // posts the item id to /api/bbs/addzan.
                                    if (!zanInProgress) {
                                        view.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
                                        zanInProgress = true;
                                        c zanRequest = (c) com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/bbs/addzan");
                                        zanRequest.b("id", ((ContentListEntity.Item) page.getData().get(position)).getId() + "");
                                        zanRequest.a(new f<String>() {
                                            @Override
                                            public void a(ApiException e) {
                                                e.printStackTrace();
                                                SnackbarUtils.a(titleBar).a("服务器错误!错误代码:" + e.getCode()).b();
                                                zanInProgress = false;
                                            }

                                            @Override
                                            public void a(String result) {
                                                try {
                                                    jaltaro.dangjian.net.EmptyResultBean msg = gson.fromJson(result, EmptyResultBean.class);
                                                    if (msg.getCode() == 1) {
                                                        SnackbarUtils.a(titleBar).a(msg.getMsg()).a();

                                                        // After code 1, the liked flag is toggled and the
                                                        // count moves by one. For example, a liked item with
                                                        // count 5 becomes unliked with 4; the row is
                                                        // refreshed with the same header offset.
                                                        ContentListEntity.Item item = (ContentListEntity.Item) forumList.get(position);
                                                        if (item.isZan()) {
                                                            item.setZan(false);
                                                            item.setZanCount(item.getZanCount() - 1);
                                                        } else {
                                                            item.setZan(true);
                                                            item.setZanCount(item.getZanCount() + 1);
                                                        }
                                                        adapter.notifyItemChanged(position + adapter.getHeaderLayoutCount());
                                                    } else if (msg.getCode() == -1) {
                                                        // Code -1 shows the expired-login message and goes
                                                        // to the "login" route without touching the item.
                                                        p.b("身份信息已过期,请重新登录");
                                                        i.a("login").a(activity);
                                                    } else {
                                                        SnackbarUtils.a(titleBar).a(msg.getMsg()).a();
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    SnackbarUtils.a(titleBar).a("服务器竟然出错了!").b();
                                                    zanInProgress = false;
                                                }
                                                // Runs after every response that returned from its
                                                // try or catch, so the next tap can send a request
                                                // again.
                                                zanInProgress = false;
                                            }
                                        });
                                    }
                                }
                            });
                            forumAdapter.addHeaderView(headerView);
                            ((SimpleItemAnimator) dataRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
                            dataRecycler.setAdapter(forumAdapter);
                        } else {
                            // A pageNumber below 2 means a refresh, so the list is replaced. For
                            // example, reloading page 1 clears then adds, while page 3 is appended
                            // after the earlier rows.
                            if (pageNumber < 2) {
                                forumList.clear();
                            }
                            forumList.addAll(page.getData());
                            forumAdapter.notifyDataSetChanged();
                        }
                        refreshLayout.a();
                        refreshLayout.a(true);
                        return;
                    } else if (page.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        i.a("login").a(activity);
                    } else {
                        SnackbarUtils.a(titleBar).a(page.getMsg()).a();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.a(titleBar).a("服务器竟然出错了!").b();
                }
                refreshLayout.a();
                refreshLayout.b();
                if (pageNumber > 1) {
                    pageNumber--;
                }
            }
        });
    }

    /**
     * headerView is inflated without a parent because it is later attached as an adapter header.
     * For that reason the shortcut and grid views are looked up in headerView, not rootView.
     */
    public void initViews(final View rootView) {
        headerView = getLayoutInflater().inflate(R.layout.layout_forum_header, null);
        View titleTopBg = rootView.findViewById(R.id.view_bg_top);
        logoImage = (ImageView) rootView.findViewById(R.id.iv_logo);
        searchButton = rootView.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);
        titleBar = (ConstraintLayout) rootView.findViewById(R.id.title_bar);
        topImage1 = (ImageView) headerView.findViewById(R.id.iv_top1);
        topText1 = (TextView) headerView.findViewById(R.id.tv_top1);
        topLayout1 = (LinearLayout) headerView.findViewById(R.id.ll_top1);
        topLayout1.setOnClickListener(this);
        topImage2 = (ImageView) headerView.findViewById(R.id.iv_top2);
        topText2 = (TextView) headerView.findViewById(R.id.tv_top2);
        topLayout2 = (LinearLayout) headerView.findViewById(R.id.ll_top2);
        topLayout2.setOnClickListener(this);
        topImage3 = (ImageView) headerView.findViewById(R.id.iv_top3);
        topText3 = (TextView) headerView.findViewById(R.id.tv_top3);
        topLayout3 = (LinearLayout) headerView.findViewById(R.id.ll_top3);
        topLayout3.setOnClickListener(this);
        final CardView topCard = (CardView) headerView.findViewById(R.id.card_top);
        centerRecycler = (RecyclerView) headerView.findViewById(R.id.rv_center);
        dataRecycler = (RecyclerView) rootView.findViewById(R.id.rv_data);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        releaseText = (TextView) rootView.findViewById(R.id.tv_release);
        releaseText.setOnClickListener(this);
        qrCodeButton = rootView.findViewById(R.id.btn_qrcode);
        qrCodeButton.setOnClickListener(this);
        // The logo is loaded only when a logo URL is configured; otherwise the layout's default
        // image stays.
        if (!TextUtils.isEmpty(AppConfig.logoUrl)) {
            com.bumptech.glide.b_2.a(activity).a(AppConfig.logoUrl).a(logoImage);
        }
        // With no token the release button is hidden, and no refresh or load-more listeners are
        // set or first load is started; the forum list is then built empty in bindServiceData.
        if (TextUtils.isEmpty(k.a().d("sp_token"))) {
            releaseText.setVisibility(View.GONE);
        } else {
            refreshLayout.a(new MaterialHeader(activity).setColorSchemeColors(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.gold)));
            refreshLayout.a(new d() {
                @Override
                public void a(@NonNull j refreshLayout) {
                    // A pull-to-refresh restarts from page 1, which makes loadForumPage replace
                    // the list instead of appending.
                    pageNumber = 1;
                    loadForumPage();
                }
            });
            refreshLayout.a(new com.scwang.smartrefresh.layout.b.b_2() {
                @Override
                public void b(@NonNull j refreshLayout) {
                    // Incremented before the request; loadForumPage's failure paths decrement it
                    // again.
                    pageNumber++;
                    loadForumPage();


                }
            });
            loadForumPage();
        }


        // The wait dialog covers only the navigation request, and TipDialog.dismiss is called in
        // both callbacks.
        WaitDialog.show(activity, "请稍候...");
        com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/daohang/fuwu").a(new f<String>() {
            @Override
            public void a(ApiException e) {
                TipDialog.dismiss();
                e.printStackTrace();
                SnackbarUtils.a(titleBar).a("服务器错误!错误代码:" + e.getCode()).b();
            }

            @Override
            public void a(String result) {
                try {
                    TipDialog.dismiss();
                    serviceResponse = gson.fromJson(result, ChannelListResponse.class);
                    // Only code 1 binds the payload; on other codes serviceResponse stays set but
                    // the header keeps its layout defaults.
                    if (serviceResponse.getCode() == 1) {
                        bindServiceData();
                    } else {
                        SnackbarUtils.a(titleBar).a(serviceResponse.getMsg()).a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.a(titleBar).a("服务器竟然出错了!").b();
                }

            }
        });
    }

    /**
     * Converts the item's children into ChildEntity title and link pairs. childList stays null,
     * not empty, when there are no children, and NavigationHelper.openService receives that null.
     */
    private void openServiceItem(ChannelListResponse.ChannelItem.ServerCenterItem item) {
        List<ChildEntity> childList = null;

        if (item.getChildren() != null && item.getChildren().size() > 0) {
            childList = new ArrayList<>();

            for (ChannelListResponse.ChannelItem.ServerCenterItem.ServiceChild child : item.getChildren()) {
                childList.add(new ChildEntity(child.getTitle(), child.getLink()));
            }
        }
        NavigationHelper.openService(activity, item.getType(), item.getLink(), item.getId(), item.getTitle(), childList);
    }

}
