/*
 * Shows one person's entry from the "data" intent extra, lets the user pick a gift from a grid and
 * send it with an editable message, and lists records fetched for that person below. initViews
 * builds a standalone header holding the profile, gift grid and message box. The header is
 * attached to friendGiftRecycler's adapter only when the first loadMyBirthdays response succeeds.
 * Three GET requests are involved: the gift list, the paged list for targetUid, and the send
 * request from onClick, which on success reloads from page 1. Scrolling the list fades the status
 * bar and title bar from transparent to opaque.
 */
package mg.dangjian.activity;

import android.graphics.drawable.ColorDrawable;
import com.chenenyu.router.annotation.Route;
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
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.GiftListAdapter;
import mg.dangjian.adapter.MyBirthdayAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.BirthdayGiftListBean;
import mg.dangjian.net.BirthdayListBean;
import mg.dangjian.net.MyBirthdayBean;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

/**
 * Reached through the router path "birthday_bless"; BirthdayListActivity navigates here with the
 * tapped entry as a parcelable under "data".
 */
@Route("birthday_bless")
public class BirthdayBlessActivity extends BaseActivity implements View.OnClickListener{
    private de.hdodenhof.circleimageview.CircleImageView avatarView;
    private TextView nameView;
    private View statusBar;
    private TitleBar titleBar;
    private TextView positionView, joinTimeView;
    private CircleImageView giftImage;
    private TextView giftNameView;
    private RecyclerView giftRecycler, friendGiftRecycler;
    private EditText blessEdit;
    private Button okButton;
    private View headerView;
    private SmartRefreshLayout refreshLayout;

    ColorDrawable statusBarDrawable;

    /**
     * Stays null until the first successful list response, and loadMyBirthdays uses that null
     * check to choose between creating the adapter and updating the existing list in place.
     */
    BaseQuickAdapter birthdayAdapter;

    /**
     * targetUid is sent as touid when sending and as uid when listing; selectedGift indexes
     * giftList; alpha is the 0 to 255 opacity of the status bar; years is the whole-year count
     * shown and substituted into the message.
     */
    int targetUid, selectedGift = 0, alpha = 0, years;
    List<BirthdayGiftListBean.DataBean.ListBean> giftList;
    /**
     * The same list object the adapter displays, so clearing it, appending to it and calling
     * notifyDataSetChanged updates the screen without a new adapter.
     */
    List birthdays;
    /**
     * Within this class page is only ever set to 1 and load-more is disabled, so each list reload
     * takes the clearing branch in loadMyBirthdays.
     */
    int page = 1;

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_ok) {
            // selectedGift indexes into giftList, so the button does nothing until the gift
            // request has succeeded and filled it.
            if (giftList == null || giftList.isEmpty()) {
                return;
            }
            // The gift id comes from the item at selectedGift, so what is sent matches the item
            // highlighted in the grid; the message is trimmed first.
            GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/liwu/songli");
            request.params("touid", "" + targetUid);
            request.params("liwuid", "" + giftList.get(selectedGift).getId());
            request.params("content", blessEdit.getEditableText().toString().trim());

            request.execute(new SimpleCallBack<String>() {
                @Override
                public void onError(ApiException e) {
                    SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                }

                @Override
                public void onSuccess(String s) {

                    try {
                        SimpleBean bean = gson.fromJson(s, SimpleBean.class);
                        // Status 1 is success, -1 sends the user to the login route, and any other
                        // status shows the server's msg in a snackbar.
                        if (bean.getStatus() == 1) {
                            ToastUtils.showShort("祝福成功");
                            // Resetting page before reloading makes loadMyBirthdays clear and
                            // rebuild the list from its first page after a send.
                            page = 1;
                            loadMyBirthdays();
                        } else if (bean.getStatus() == -1){
                            ToastUtils.showShort("身份信息已过期,请重新登录");
                            Router.build("login")
                                    .go(activity);
                        } else {
                            SnackbarUtils.with(titleBar).setMessage(bean.getMsg()).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SnackbarUtils.with(titleBar).setMessage("加载失败:" + e.getMessage()).showError();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must run after setContentView because it looks up views in this layout, and
        // before initTitleBar and setStatusBarView, which receive fields it assigns.
        setContentView(R.layout.activity_birthday_bless);

        initViews();
        initTitleBar(titleBar);
        setStatusBarView(statusBar, false);
    }

    /**
     * The drawable is created once and reused. Setting its alpha and then reading getColor gives
     * the title bar the same color with that alpha applied, so both bars fade together.
     */
    private void updateStatusBarAlpha() {
        if (statusBarDrawable == null) {
            statusBarDrawable = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark));
        }
        statusBarDrawable.setAlpha(alpha);
        titleBar.setBackgroundColor(statusBarDrawable.getColor());
        statusBar.setBackground(statusBarDrawable);
    }

    private void initViews() {

        // Inflated with no parent so it can later be handed to the adapter through addHeaderView;
        // the views inside it are looked up on headerView rather than on the activity.
        headerView = getLayoutInflater().inflate(R.layout.layout_birthday_bless_header, null);
        titleBar = findViewById(R.id.title_bar);

        avatarView = headerView.findViewById(R.id.iv_avatar);
        nameView = headerView.findViewById(R.id.tv_name);
        positionView = headerView.findViewById(R.id.tv_position);
        joinTimeView = headerView.findViewById(R.id.tv_join_time);
        giftImage = headerView.findViewById(R.id.iv_gift);
        giftNameView = headerView.findViewById(R.id.tv_gift_name);
        giftRecycler = headerView.findViewById(R.id.rv_data);
        blessEdit = headerView.findViewById(R.id.et_bless);
        FrameLayout blessLayout = headerView.findViewById(R.id.fl_bless);
        okButton = headerView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        // These two views belong to the activity layout itself, not to the header.
        friendGiftRecycler = findViewById(R.id.rv_friend_gift);
        statusBar = findViewById(R.id.status_bar);

        // The "data" extra is required, because every field below is read from it. getEndtime is
        // treated as Unix seconds: the age in seconds is divided down to days, then by 365 and
        // truncated, so 400 days gives 1 and 364 days gives 0.
        BirthdayListBean.DataBean birthday = getIntent().getParcelableExtra("data");

        // 入党年数
        years = (int) (((System.currentTimeMillis() / 1000) - birthday.getEndtime()) / 3600 / 24 / 365);
        targetUid = birthday.getUid();
        nameView.setText(birthday.getUsername());
        joinTimeView.setText("入党" + years + "周年");
        positionView.setText(birthday.getDangyuantype());

        // The message template from the logged-in user's info has {$username} and {$year} replaced
        // with this entry's name and computed years; the user can edit it before sending.
        blessEdit.setText(AppConfig.userInfo.getInfo().getZhufuyu()
                .replace("{$username}", birthday.getUsername())
                .replace("{$year}", "" + years));
        Glide.with(activity)
                .load(AppConfig.baseUrl + birthday.getAvatar())
                .into(avatarView);

        WaitDialog.show(activity, "请稍候...");

        friendGiftRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The header's bottom edge measures how much of the header is still visible. The
                // visible fraction is inverted into opacity: a 600 px header with its bottom at
                // 150 gives 255 - (int)(0.25 * 255) = 255 - 63 = 192.
                int top = birthdayAdapter.getHeaderLayout().getBottom();

                if (top > 0) {
                    alpha = 255 - (int)(top / (float)birthdayAdapter.getHeaderLayout().getMeasuredHeight() * 255.0f);

                    updateStatusBarAlpha();
                } else if (alpha != 255){
                    alpha = 255;
                    updateStatusBarAlpha();
                }
            }
        });

        //生日送礼列表
        {
            // Sends the current page, which is still 1 at this point; nothing in this class
            // requests later gift pages.
            GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/liwu/apilist");
            request.params("page", "" + page);
            request.execute(new SimpleCallBack<String>() {
                @Override
                public void onError(ApiException e) {
                    SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                }

                @Override
                public void onSuccess(String s) {

                    try {
                        BirthdayGiftListBean bean = gson.fromJson(s, BirthdayGiftListBean.class);
                        if (bean.getStatus() == 1) {
                            giftList = bean.getData().getList();
                            // The first gift is marked selected to match selectedGift's initial 0.
                            // Its title and first cover image, if any, fill the preview.
                            giftList.get(0).setSelect(true);
                            giftNameView.setText(giftList.get(0).getTitle());
                            List<String> covers = giftList.get(0).getCover_id();
                            Glide.with(activity)
                                    .load(covers == null || covers.isEmpty() ? null : AppConfig.baseUrl + covers.get(0))
                                    .into(giftImage);

                            //设置礼物展示列表
                            giftRecycler.setLayoutManager(new GridLayoutManager(activity, 5));
                            // A five-column grid over the same giftList. The click handler flips
                            // select flags on those shared items and notifies each changed
                            // position.
                            BaseQuickAdapter<BirthdayGiftListBean.DataBean.ListBean, BaseViewHolder> adapter = new GiftListAdapter(activity, giftList);
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    // The old item is cleared and notified before selectedGift
                                    // moves, then the new one is marked and notified. Tapping the
                                    // already selected item clears and re-marks it, so it stays
                                    // selected. The preview then shows the new title and first
                                    // cover, with null loaded when there is no cover.
                                    giftList.get(selectedGift).setSelect(false);
                                    adapter.notifyItemChanged(selectedGift);
                                    selectedGift = position;
                                    giftList.get(selectedGift).setSelect(true);
                                    adapter.notifyItemChanged(selectedGift);
                                    giftNameView.setText(giftList.get(selectedGift).getTitle());
                                    List<String> covers = giftList.get(selectedGift).getCover_id();
                                    Glide.with(activity)
                                            .load(covers == null || covers.isEmpty() ? null : AppConfig.baseUrl + covers.get(0))
                                            .into(giftImage);
                                }
                            });
                            giftRecycler.setAdapter(adapter);
                        } else if (bean.getStatus() == -1){
                            ToastUtils.showShort("身份信息已过期,请重新登录");
                            Router.build("login")
                                    .go(activity);
                        } else {
                            SnackbarUtils.with(titleBar).setMessage(bean.getMsg()).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SnackbarUtils.with(titleBar).setMessage("加载失败:" + e.getMessage()).showError();
                    }
                }
            });
        }

        //列表
        {
            refreshLayout = findViewById(R.id.refreshLayout);
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    page = 1;
                    loadMyBirthdays();
                }
            });
            // Only pull-to-refresh triggers reloads, and each one restarts at page 1.
            refreshLayout.setEnableLoadMore(false);

            // This first load creates the adapter and attaches headerView, so the profile, gift
            // grid and message box appear only after it succeeds.
            loadMyBirthdays();
        }
    }

    /**
     * Fetches the current page for targetUid with tiaoshu fixed at 10. On status 1 it either
     * creates the adapter with the header or, on later calls, clears the shared list when page is
     * 1 and appends the new items. Errors are shown anchored on friendGiftRecycler.
     */
    private void loadMyBirthdays() {
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/liwu/myliwu");
        request.params("uid", "" + targetUid);
        request.params("tiaoshu", "10");
        request.params("page", "" + page);
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                TipDialog.dismiss();
                SnackbarUtils.with(friendGiftRecycler).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String s) {

                try {
                    TipDialog.dismiss();
                    MyBirthdayBean bean = gson.fromJson(s, MyBirthdayBean.class);
                    if (bean.getStatus() == 1) {
                        if (birthdayAdapter == null) {
                            birthdays = bean.getData();
                            birthdayAdapter = new MyBirthdayAdapter(activity, birthdays);
                            birthdayAdapter.addHeaderView(headerView);
                            friendGiftRecycler.setAdapter(birthdayAdapter);
                        } else {
                            if (page < 2)
                                birthdays.clear();
                            birthdays.addAll(bean.getData());
                            birthdayAdapter.notifyDataSetChanged();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(true);
                        // The return skips the shared finish calls below, which close the
                        // indicators on the non-success and exception paths.
                        return;
                    } else {
                        SnackbarUtils.with(friendGiftRecycler).setMessage(bean.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(friendGiftRecycler).setMessage("加载失败:" + e.getMessage()).showError();
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
}
