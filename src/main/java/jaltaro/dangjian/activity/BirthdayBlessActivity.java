/*
 * Birthday greeting screen for the member passed in the "data" extra. A header view shows that
 * member's name, position and years since joining, an editable greeting and a five-column gift
 * grid. The header is attached to the friend list only when the first list page arrives, and the
 * list holds the /api/liwu/myliwu entries for the same uid. Sending posts the selected gift and
 * greeting, then reloads the list from page 1. Scrolling the list fades the title bar and status
 * bar from transparent towards the primary dark colour as the header leaves view.
 */
package jaltaro.dangjian.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.d;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.GiftListAdapter;
import jaltaro.dangjian.adapter.MyBirthdayAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.BirthdayListBean;
import jaltaro.dangjian.net.BirthdayListResponse;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.net.VoteListBean2;
import jaltaro.dangjian.widget.TitleBar;

public class BirthdayBlessActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView positionView;
    private TextView joinTimeView;
    private CircleImageView giftImage;
    private TextView giftNameView;
    private RecyclerView giftRecyclerView;
    private EditText blessEdit;
    private Button sendButton;
    private RecyclerView friendRecyclerView;
    private SmartRefreshLayout refreshLayout;
    BaseQuickAdapter friendAdapter;
    /**
     * The member's uid from the extra. It is sent as uid when loading the list and as touid when
     * sending a gift.
     */
    int userId;
    List friendList;
    List<VoteListBean2.VoteGroupBean.VoteItemBean> giftList;
    /**
     * Page number sent with the list request. It is set back to 1 by the refresh callback and
     * after a successful send, so the next response replaces the list instead of appending to it.
     */
    int page = 1;
    /**
     * Index into giftList of the highlighted gift. It starts at 0 to match the first gift, which
     * is marked voted when gifts load.
     */
    int selectedGift = 0;
    int years;
    private View headerView;
    private View statusBarView;
    /**
     * Opacity from 0 (transparent) to 255 (opaque), applied to the title bar and status bar
     * colour.
     */
    int headerAlpha = 0;
    /**
     * Created lazily on first use and reused, so each scroll event only changes its alpha.
     */
    ColorDrawable statusBarDrawable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birthday_bless);
        // initViews must come first: it assigns titleBar and statusBarView, which the next two
        // calls use.
        initViews();
        initTitleBar(titleBar);
        setStatusBarView(statusBarView, false);
    }

    /**
     * ColorDrawable.setAlpha scales the colour's alpha, so getColor returns the colour at the
     * current opacity. The title bar and the status bar view therefore show the same translucent
     * shade.
     */
    private void updateStatusBarAlpha() {
        if (statusBarDrawable == null) {
            statusBarDrawable = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark));
        }
        statusBarDrawable.setAlpha(headerAlpha);
        titleBar.setBackgroundColor(statusBarDrawable.getColor());
        statusBarView.setBackground(statusBarDrawable);
    }

    private void initViews() {
        // Inflated without a parent because it is not placed in the layout directly. It becomes
        // the friend list's header in loadBirthdayGifts.
        headerView = getLayoutInflater().inflate(R.layout.layout_birthday_bless_header, null);
        titleBar = findViewById(R.id.title_bar);
        avatarView = headerView.findViewById(R.id.iv_avatar);
        nameView = headerView.findViewById(R.id.tv_name);
        positionView = headerView.findViewById(R.id.tv_position);
        joinTimeView = headerView.findViewById(R.id.tv_join_time);
        giftImage = headerView.findViewById(R.id.iv_gift);
        giftNameView = headerView.findViewById(R.id.tv_gift_name);
        giftRecyclerView = headerView.findViewById(R.id.rv_data);
        blessEdit = headerView.findViewById(R.id.et_bless);
        FrameLayout layout = headerView.findViewById(R.id.fl_bless);
        sendButton = headerView.findViewById(R.id.btn_ok);
        sendButton.setOnClickListener(this);
        friendRecyclerView = findViewById(R.id.rv_friend_gift);
        statusBarView = findViewById(R.id.status_bar);
        BirthdayListBean.DataBean data = getIntent().getParcelableExtra("data");
        // joinTime is in seconds, hence the division of the current millis by 1000. Example: a gap
        // of 315,360,000 s is 87,600 h, then 3,650 days, then 10 years. Integer division
        // truncates, and leap days are ignored.
        years = (int) ((System.currentTimeMillis() / 1000 - data.getJoinTime()) / 3600 / 24 / 365);
        userId = data.getUid();
        nameView.setText(data.getUsername());
        joinTimeView.setText("入党" + years + "周年");
        positionView.setText(data.getPosition());
        String defaultBless = AppConfig.userInfo.getData().getBirthdayBless();
        // Fills the logged-in user's greeting template: every {$username} becomes the member's
        // name and every {$year} becomes the years count, for example 10.
        blessEdit.setText(defaultBless.replace("{$username}", data.getUsername()).replace("{$year}", years + ""));
        Glide.with(activity).load(AppConfig.baseUrl + data.getAvatar()).into(avatarView);
        // The friend-list callbacks close this with TipDialog.dismiss; the gift request callbacks
        // below never do.
        WaitDialog.show(activity, "请稍候...");
        // 标题栏背景随列表滚动渐变
        friendRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int bottom = friendAdapter.getHeaderLayout().getBottom();
                if (bottom > 0) {
                    // The header's visible part sets the opacity. Example: with a header 600 px
                    // tall and its bottom at 450 px, 450/600 × 255 = 191.25, which truncates to
                    // 191, so alpha = 64. With the header fully shown, alpha is 0.
                    headerAlpha = 255 - (int) (bottom / (float) friendAdapter.getHeaderLayout().getMeasuredHeight() * 255);
                    updateStatusBarAlpha();
                } else if (headerAlpha != 255) {
                    headerAlpha = 255;
                    updateStatusBarAlpha();
                }
            }
        });
        //获取礼品
        c baseGetRequest = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/liwu/apilist");
        // Sent with the current page, which is 1 here because this request runs during initViews.
        baseGetRequest.b("page", page + "");
        baseGetRequest.a(new f<String>() {
            @Override
            public void a(ApiException e) {
                SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                snackbarUtils.a("服务器错误!错误代码:" + e.getCode());
                snackbarUtils.b();
            }

            @Override
            public void a(String response) {
                try {
                    VoteListBean2 bean = gson.fromJson(response, VoteListBean2.class);
                    if (bean.getCode() == 1) {
                        giftList = bean.getData().getVotes();
                        // The first gift starts out selected, in line with selectedGift's initial
                        // 0.
                        giftList.get(0).setVoted(true);
                        giftNameView.setText(giftList.get(0).getTitle());
                        // The gift image is the first entry of the gift's options, if it has any.
                        List<String> covers = giftList.get(0).getOptions();
                        Glide.with(activity).load(covers == null || covers.isEmpty() ? null : AppConfig.baseUrl + covers.get(0)).into(giftImage);
                        //选择礼物
                        giftRecyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
                        BaseQuickAdapter<VoteListBean2.VoteGroupBean.VoteItemBean, BaseViewHolder> adapter = new GiftListAdapter(activity, giftList);
                        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                                // The old index is cleared and redrawn before selectedGift is
                                // overwritten. Tapping the already selected gift clears it and
                                // then sets it again, so it stays selected.
                                giftList.get(selectedGift).setVoted(false);
                                baseQuickAdapter.notifyItemChanged(selectedGift);
                                selectedGift = position;
                                giftList.get(selectedGift).setVoted(true);
                                baseQuickAdapter.notifyItemChanged(selectedGift);
                                giftNameView.setText(giftList.get(selectedGift).getTitle());
                                List<String> covers = giftList.get(selectedGift).getOptions();
                                Glide.with(activity).load(covers == null || covers.isEmpty() ? null : AppConfig.baseUrl + covers.get(0)).into(giftImage);
                            }
                        });
                        giftRecyclerView.setAdapter(adapter);
                    } else if (bean.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                        snackbarUtils.a(bean.getMsg());
                        snackbarUtils.a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                    snackbarUtils.a("加载失败:" + e.getMessage());
                    snackbarUtils.b();
                }
            }
        });
        refreshLayout = findViewById(R.id.refreshLayout);
        // The callback resets page to 1 before reloading, so the response rebuilds the list rather
        // than appending.
        refreshLayout.a(new d() {
            @Override
            public void a(@NonNull j refreshlayout) {
                page = 1;
                loadBirthdayGifts();
            }
        });
        refreshLayout.h(false);
        loadBirthdayGifts();
    }

    /**
     * Loads one page of entries for userId, with tiaoshu fixed at "10" and page from the field. On
     * code 1, the first response creates friendAdapter with the header attached; later ones update
     * friendList in place.
     */
    private void loadBirthdayGifts() {
        c baseGetRequest = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/liwu/myliwu");
        baseGetRequest.b("uid", userId + "");
        baseGetRequest.b("tiaoshu", "10");
        baseGetRequest.b("page", page + "");
        baseGetRequest.a(new f<String>() {
            @Override
            public void a(ApiException e) {
                TipDialog.dismiss();
                SnackbarUtils snackbarUtils = SnackbarUtils.a(friendRecyclerView);
                snackbarUtils.a("服务器错误!错误代码:" + e.getCode());
                snackbarUtils.b();
                refreshLayout.a();
                refreshLayout.a(false);
            }

            @Override
            public void a(String response) {
                try {
                    TipDialog.dismiss();
                    BirthdayListResponse response1 = gson.fromJson(response, BirthdayListResponse.class);
                    if (response1.getCode() == 1) {
                        // friendAdapter is null only before the first successful response. That is
                        // the one point where headerView is added, so the header and gift grid
                        // appear in the list only then.
                        if (friendAdapter == null) {
                            friendList = response1.getData();
                            friendAdapter = new MyBirthdayAdapter(activity, friendList);
                            friendAdapter.addHeaderView(headerView);
                            friendRecyclerView.setAdapter(friendAdapter);
                        } else {
                            // Page 1 replaces the current entries; any higher page appends to
                            // them.
                            if (page < 2) {
                                friendList.clear();
                            }
                            friendList.addAll(response1.getData());
                            friendAdapter.notifyDataSetChanged();
                        }
                        refreshLayout.a();
                        refreshLayout.a(true);
                        // The early return skips the two refreshLayout calls at the end of the
                        // method, which only failures and non-1 codes reach.
                        return;
                    }
                    // Here every code other than 1, including -1, just shows the server's msg;
                    // there is no login redirect in this method.
                    SnackbarUtils snackbarUtils = SnackbarUtils.a(friendRecyclerView);
                    snackbarUtils.a(response1.getMsg());
                    snackbarUtils.a();
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils snackbarUtils = SnackbarUtils.a(friendRecyclerView);
                    snackbarUtils.a("加载失败:" + e.getMessage());
                    snackbarUtils.b();
                }
                refreshLayout.a();
                refreshLayout.b();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            // Does nothing until the gift request has filled giftList, so there is always a
            // selected gift to send.
            if (giftList == null || giftList.isEmpty()) {
                return;
            }
            c baseGetRequest = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/liwu/songli");
            baseGetRequest.b("touid", userId + "");
            // Sends the vote id of the gift at selectedGift, along with the greeting text with its
            // surrounding whitespace trimmed.
            baseGetRequest.b("liwuid", giftList.get(selectedGift).getVoteId() + "");
            baseGetRequest.b("content", blessEdit.getEditableText().toString().trim());
            baseGetRequest.a(new f<String>() {
                @Override
                public void a(ApiException e) {
                    SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                    snackbarUtils.a("服务器错误!错误代码:" + e.getCode());
                    snackbarUtils.b();
                }

                @Override
                public void a(String response) {
                    try {
                        EmptyResultBean bean = gson.fromJson(response, EmptyResultBean.class);
                        // After a successful send, the list is reloaded from page 1.
                        if (bean.getCode() == 1) {
                            p.b("祝福成功");
                            page = 1;
                            loadBirthdayGifts();
                        } else if (bean.getCode() == -1) {
                            p.b("身份信息已过期,请重新登录");
                            Router.build("login").go(activity);
                        } else {
                            SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                            snackbarUtils.a(bean.getMsg());
                            snackbarUtils.a();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                        snackbarUtils.a("加载失败:" + e.getMessage());
                        snackbarUtils.b();
                    }
                }
            });
        }
    }
}
