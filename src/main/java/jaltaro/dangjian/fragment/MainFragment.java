/*
 * Builds the home screen and fills it from three server requests. The layout is inflated once in
 * onCreate; each onCreateView call runs initViews, which binds views, registers this fragment as
 * their click listener and then calls loadHomeData. Login state is read from the "sp_token"
 * preference. Without a token, a single local banner image is used and the refresh controls are
 * hidden; with one, the banner and branch-list requests run. The random-avatar request runs in
 * both cases. zhibuItems keeps the last branch list so onClick can route a tapped branch slot to
 * that branch's id.
 */
package jaltaro.dangjian.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.youth.banner.Banner;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.activity.SearchActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.base.BaseFragment;
import jaltaro.dangjian.net.ContentListBean;
import jaltaro.dangjian.net.ItemGroupResponse;
import jaltaro.dangjian.net.ZhibuResponse;
import jaltaro.dangjian.utils.GlideImageLoader;
import jaltaro.dangjian.utils.TransitionUtils;

public class MainFragment extends BaseFragment implements View.OnClickListener {

    private ImageView logoView, todayIcon, zzIcon, refreshIcon;
    private View rootView, searchIcon, searchButton;
    private Banner banner;
    /**
     * The four zb*Layout slots show the first four branches, and each is shown only when the
     * branch list has an entry for it; the other layouts are section entries handled in onClick.
     */
    private LinearLayout zxxxLayout, ztksLayout,dthdLayout,zzsrLayout, zzzLayout,
            zb1Layout, zb2Layout, zb3Layout, zb4Layout;
    private TextView zb1Text, zb2Text, zb3Text, zb4Text,refreshText;
    /**
     * zb*Avatar images belong to the branch slots, and the zzsr and zzz rows are filled from the
     * avatar response; each row shows only as many avatars as the response returns, up to four.
     */
    private CircleImageView zb1Avatar, zb2Avatar, zb3Avatar, zb4Avatar, zzsrAvatar1, zzsrAvatar2,
            zzsrAvatar3, zzsrAvatar4, zzzAvatar1, zzzAvatar2, zzzAvatar3, zzzAvatar4;
    /**
     * Unset (null) until a branch response with code 1 arrives. After that it holds that
     * response's list, which onClick indexes by slot number.
     */
    List<ZhibuResponse.ZhibuItem> zhibuItems;
    /**
     * Flips on each refresh tap so the icon animates 0→360 on the first tap and 360→0 on the next,
     * giving a full turn every time.
     */
    boolean rotated = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent and kept in a field, so every onCreateView returns the same view
        // object.
        rootView = View.inflate(getActivity(), R.layout.fragment_main, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs on every onCreateView call, so listeners are rebound and all home data is requested
        // again each time the view is recreated.
        initViews(rootView);
        return rootView;
    }

    /**
     * Fetches the branch list. On code 1 it stores the list in zhibuItems and fills the slots in
     * order; any other code passes the server message to ToastUtils.b. Parse or field errors fall
     * into the catch and show a generic message.
     */
    private void loadZhibuList() {
        EasyHttp.c(AppConfig.baseUrl + "/api/zhibu/index")
                .a(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        e.printStackTrace();
                        ToastUtils.b("服务器错误!错误代码:" + e.getCode());
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            ZhibuResponse zhibuResponse = gson.fromJson(s, ZhibuResponse.class);
                            if (zhibuResponse.getCode() == 1) {
                                zhibuItems = zhibuResponse.getData();
                                // The nested size checks keep every get(i) in bounds and fill
                                // slots strictly in order. With 3 items, slots 1–3 are made
                                // visible and filled, and slot 4 keeps its layout visibility.
                                if (zhibuItems.size() > 0) {
                                    zb1Layout.setVisibility(View.VISIBLE);
                                    zb1Text.setText(zhibuItems.get(0).getName());
                                    // Image paths in the response are relative and are prefixed
                                    // with AppConfig.baseUrl before Glide loads them.
                                    Glide.with(activity).load(AppConfig.baseUrl + zhibuItems.get(0).getImage()).into(zb1Avatar);
                                    if (zhibuItems.size() > 1) {
                                        zb2Layout.setVisibility(View.VISIBLE);
                                        zb2Text.setText(zhibuItems.get(1).getName());
                                        Glide.with(activity).load(AppConfig.baseUrl + zhibuItems.get(1).getImage()).into(zb2Avatar);
                                        if (zhibuItems.size() > 2) {
                                            zb3Layout.setVisibility(View.VISIBLE);
                                            zb3Text.setText(zhibuItems.get(2).getName());
                                            Glide.with(activity).load(AppConfig.baseUrl + zhibuItems.get(2).getImage()).into(zb3Avatar);
                                            if (zhibuItems.size() > 3) {
                                                zb4Layout.setVisibility(View.VISIBLE);
                                                zb4Text.setText(zhibuItems.get(3).getName());
                                                Glide.with(activity).load(AppConfig.baseUrl + zhibuItems.get(3).getImage()).into(zb4Avatar);
                                            }
                                        }
                                    }
                                }
                            } else {
                                ToastUtils.b(zhibuResponse.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.b("服务器竟然出错了!");
                        }
                    }
                });
    }

    /**
     * Chooses between the logged-out and logged-in home content, then always requests the random
     * avatars. The banner and branch requests are asynchronous and are not ordered against each
     * other.
     */
    private void loadHomeData() {
        // TextUtils.isEmpty treats both a missing (null) and an empty token as logged out.
        if (TextUtils.isEmpty(SPUtils.getInstance().getString("sp_token"))) {
            // Not logged in: only the default banner is shown
            List<String> listUrl = new ArrayList<>();
            // listRes and listUrl get exactly one entry each, so the image list and title list
            // stay the same length.
            List<Integer> listRes = new ArrayList<>();
            listRes.add(R.drawable.default_banner);
            listUrl.add("");
            zzIcon.setVisibility(View.GONE);
            refreshText.setVisibility(View.GONE);
            refreshIcon.setVisibility(View.GONE);
            // The search icon is hidden only in the "jaltaro" flavor.
            if(AppConfig.appFlavor.equals("jaltaro")){
                searchIcon.setVisibility(View.GONE);
            }
            // The logged-out path passes 0 here, while the logged-in path passes 5.
            banner.a(0);
            banner.b(listRes);
            banner.a(listUrl);
            banner.a();
        } else {
            // Each banner callback calls TipDialog.dismiss as its very first step, before any
            // parsing, so a parse failure still runs it.
            WaitDialog.show(activity, "请稍候...");
            // The request is built in steps so the "id" = "1" parameter is added before the
            // callback is attached.
            com.zhouyou.http.request.a_2 bannerRequest = EasyHttp.c(AppConfig.baseUrl + "/api/index/banner");
            bannerRequest.b("id","1");
            ((c) bannerRequest).a(new SimpleCallBack<String>() {
                        @Override
                        public void onError(ApiException e) {
                            TipDialog.dismiss();
                            e.printStackTrace();
                            ToastUtils.b("服务器错误!错误代码:" + e.getCode());
                        }

                        @Override
                        public void onSuccess(String s) {
                            try {
                                TipDialog.dismiss();
                                ContentListBean bannerBean = gson.fromJson(s,ContentListBean.class);
                                // This response reports status through its id field. A value of 1
                                // means success, -1 means an expired session and routes to login,
                                // and any other value passes the name field to ToastUtils.b.
                                if (bannerBean.getId() == 1) {
                                    // A null or empty item list leaves the banner as the layout
                                    // set it, and no banner calls are made.
                                    if (bannerBean.getItems() != null && bannerBean.getItems().size() > 0) {
                                        List<String> listUrl = new ArrayList<>();
                                        List<Object> listRes = new ArrayList<>();
                                        // Each item adds its title to listUrl and baseUrl plus its
                                        // content path to listRes. Index i in both lists therefore
                                        // matches index i of getItems(). For example, with 3 items
                                        // a tap at position 2 opens the third item's remark.
                                        for (ContentListBean.ContentItemBean bannerItem : bannerBean.getItems()) {
                                            listUrl.add(bannerItem.getTitle());
                                            listRes.add(AppConfig.baseUrl + bannerItem.getContent());
                                        }
                                        banner.a(5);
                                        banner.b(listRes);
                                        banner.a(listUrl);
                                        banner.a(new com.youth.banner.c.b_2() {
                                            @Override
                                            public void a(int position) {
                                                // Opens the "web" route with the tapped item's
                                                // remark as web_url. It looks the item up by
                                                // position in the same captured bannerBean that
                                                // produced the images.
                                                Router.build("web")
                                                        .a("web_url", bannerBean.getItems().get(position).getRemark())
                                                        .a(activity);
                                            }
                                        });
                                        banner.a();
                                    }
                                }else if (bannerBean.getId() == -1) {
                                    ToastUtils.b("身份信息已过期,请重新登录");
                                    Router.build("login").a(activity);
                                } else {
                                    ToastUtils.b(bannerBean.getName());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.b("服务器竟然出错了!");
                            }
                        }
                    });
            // Requested only when logged in, right after the banner request is started and without
            // waiting for it to finish.
            loadZhibuList();
        }
        // Runs for both logged-in and logged-out users, after either branch above.
        EasyHttp.c(AppConfig.baseUrl + "/api/index/getrandavatar")
                .a(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        e.printStackTrace();
                        ToastUtils.b("服务器错误!错误代码:" + e.getCode());
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            // getItems() titles are image paths for the zzsr row, and
                            // getItemNames() names are image paths for the zzz row. Each row is
                            // filled on its own, up to four avatars, and an avatar is made visible
                            // only when its entry exists.
                            ItemGroupResponse avatarResponse = gson.fromJson(s,ItemGroupResponse.class);
                            if (avatarResponse.getCode() == 1) {
                                List<ItemGroupResponse.ItemGroupData.ItemTitleBean> listAvatar
                                        = avatarResponse.getData().getItems();
                                List<ItemGroupResponse.ItemGroupData.ItemNameBean> listName = avatarResponse.getData().getItemNames();
                                if (listAvatar != null && listAvatar.size() > 0) {
                                    Glide.with(activity)
                                            .load(AppConfig.baseUrl + listAvatar.get(0).getTitle())
                                            .into(zzsrAvatar1);
                                    zzsrAvatar1.setVisibility(View.VISIBLE);
                                    if (listAvatar.size() > 1) {
                                        Glide.with(activity)
                                                .load(AppConfig.baseUrl + listAvatar.get(1).getTitle())
                                                .into(zzsrAvatar2);
                                        zzsrAvatar2.setVisibility(View.VISIBLE);
                                        if (listAvatar.size() > 2) {
                                            Glide.with(activity)
                                                    .load(AppConfig.baseUrl + listAvatar.get(2).getTitle())
                                                    .into(zzsrAvatar3);
                                            zzsrAvatar3.setVisibility(View.VISIBLE);
                                            if (listAvatar.size() > 3) {
                                                Glide.with(activity)
                                                        .load(AppConfig.baseUrl + listAvatar.get(3).getTitle())
                                                        .into(zzsrAvatar4);
                                                zzsrAvatar4.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                } if (listName != null && listName.size() > 0) {
                                    Glide.with(activity)
                                            .load(AppConfig.baseUrl + listName.get(0).getName())
                                            .into(zzzAvatar1);
                                    zzzAvatar1.setVisibility(View.VISIBLE);
                                    if (listName.size() > 1) {
                                        Glide.with(activity)
                                                .load(AppConfig.baseUrl + listName.get(1).getName())
                                                .into(zzzAvatar2);
                                        zzzAvatar2.setVisibility(View.VISIBLE);
                                        if (listName.size() > 2) {
                                            Glide.with(activity)
                                                    .load(AppConfig.baseUrl + listName.get(2).getName())
                                                    .into(zzzAvatar3);
                                            zzzAvatar3.setVisibility(View.VISIBLE);
                                            if (listName.size() > 3) {
                                                Glide.with(activity)
                                                        .load(AppConfig.baseUrl + listName.get(3).getName())
                                                        .into(zzzAvatar4);
                                                zzzAvatar4.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                            }else if (avatarResponse.getCode() == -1) {
                                ToastUtils.b("身份信息已过期,请重新登录");
                                Router.build("login").a(activity);
                            } else {
                                ToastUtils.b(avatarResponse.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.b("服务器竟然出错了!");
                        }
                    }
                });
    }

    /**
     * Dispatches every registered tap by view id. Most section entries route to login when no
     * token is stored, and otherwise open their target with a fixed "type" value.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The token is read again on every tap, so a login made after the screen loaded takes
            // effect without rebuilding the fragment.
            case R.id.ll_zxxx:
                if(TextUtils.isEmpty(SPUtils.getInstance().getString("sp_token"))){
                    Router.build("login").a(activity);
                }else {
                    Router.build("view_pager")
                            .a("type", 113)
                            .a(activity);
                }
                break;
            case R.id.ll_ztks:
                if(TextUtils.isEmpty(SPUtils.getInstance().getString("sp_token"))){
                    Router.build("login").a(activity);
                }else {
                    Router.build("test_list")
                            .a("type", 121)
                            .a(activity);
                }
                break;
            case R.id.ll_dthd:
                if(TextUtils.isEmpty(SPUtils.getInstance().getString("sp_token"))){
                    Router.build("login").a(activity);
                }else {
                    Router.build("test_list")
                            .a("type", 122)
                            .a(activity);
                }
                break;
            case R.id.ll_zzsr:
                if(TextUtils.isEmpty(SPUtils.getInstance().getString("sp_token"))){
                    Router.build("login").a(activity);
                }else {
                    Router.build("birthday_list")
                            .a("type", 112)
                            .a(activity);
                }
                break;
            // Unlike the neighbouring entries, this case has no token check.
            case R.id.ll_zzz:
                // In the "jaltaro" flavor this opens the branch detail built from the fragment
                // itself; otherwise it opens the organisation application page.
                if(AppConfig.appFlavor.equals("jaltaro")){
                    Router.build("branch_detail").a(this);
                }else {
                    Router.build("apply_org").a(activity);
                }
                break;
            // The refresh icon and refresh text share one case, so both start the same animation
            // and reload.
            case R.id.iv_refresh:
            case R.id.tv_refresh:
                refreshIcon.animate().rotation(rotated?0f:360f).setDuration(450).start();
                rotated = !rotated;
                // Only the branch list is requested again; the banner and avatars are left as they
                // are.
                loadZhibuList();
                break;
            case R.id.ll_zb1:
                // Each slot's guard matches the size check that made it visible, so a slot routes
                // only when its index exists in zhibuItems.
                if (zhibuItems.size() > 0) {
                    Router.build("view_pager")
                            .a("type", 115)
                            .a("id",zhibuItems.get(0).getId())
                            .a(activity);
                }
                break;
            case R.id.ll_zb2:
                if (zhibuItems.size() > 1) {
                    Router.build("view_pager")
                            .a("type", 115)
                            .a("id", zhibuItems.get(1).getId())
                            .a(activity);
                }
                break;
            case R.id.ll_zb3:
                if (zhibuItems.size() > 2) {
                    Router.build("view_pager")
                            .a("type", 115)
                            .a("id", zhibuItems.get(2).getId())
                            .a(activity);
                }
                break;
            case R.id.ll_zb4:
                if (zhibuItems.size() > 3) {
                    Router.build("view_pager")
                            .a("type", 115)
                            .a("id", zhibuItems.get(3).getId())
                            .a(activity);
                }
                break;
            // This search entry is not login-gated and always passes is_branch = true.
            case R.id.iv_search:
                Router.build("search").a("is_branch",true).a(activity);
                break;
            // Login-gated. When a token exists, SearchActivity opens with searchButton as the
            // shared view for the transition.
            case R.id.btn_search:
                if(TextUtils.isEmpty(SPUtils.getInstance().getString("sp_token"))){
                    Router.build("login").a(activity);
                }else {
                    TransitionUtils.startActivityWithSharedView(activity,
                            new Intent(activity, SearchActivity.class), searchButton);
                }
                break;
        }
    }

    /**
     * Must finish binding every field before loadHomeData runs, because the network callbacks
     * write straight into these views.
     */
    public void initViews(View rootView) {
        logoView = rootView.findViewById(R.id.iv_logo);
        searchButton = rootView.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);
        ConstraintLayout titleBar = rootView.findViewById(R.id.title_bar);
        banner = rootView.findViewById(R.id.banner);
        todayIcon = rootView.findViewById(R.id.iv_today);
        todayIcon.setOnClickListener(this);
        ImageView shadowIcon = rootView.findViewById(R.id.iv_shadow);
        zxxxLayout = rootView.findViewById(R.id.ll_zxxx);
        zxxxLayout.setOnClickListener(this);
        ztksLayout = rootView.findViewById(R.id.ll_ztks);
        ztksLayout.setOnClickListener(this);
        dthdLayout = rootView.findViewById(R.id.ll_dthd);
        dthdLayout.setOnClickListener(this);
        refreshText = rootView.findViewById(R.id.tv_refresh);
        refreshText.setOnClickListener(this);
        Guideline guideline = rootView.findViewById(R.id.guideline);
        zb1Avatar = rootView.findViewById(R.id.iv_zb1);
        zb1Text = rootView.findViewById(R.id.tv_zb1);
        zb1Layout = rootView.findViewById(R.id.ll_zb1);
        zb1Layout.setOnClickListener(this);
        zb2Avatar = rootView.findViewById(R.id.iv_zb2);
        zb2Text = rootView.findViewById(R.id.tv_zb2);
        zb2Layout = rootView.findViewById(R.id.ll_zb2);
        zb2Layout.setOnClickListener(this);
        zb3Avatar = rootView.findViewById(R.id.iv_zb3);
        zb3Text = rootView.findViewById(R.id.tv_zb3);
        zb3Layout = rootView.findViewById(R.id.ll_zb3);
        zb3Layout.setOnClickListener(this);
        zb4Avatar = rootView.findViewById(R.id.iv_zb4);
        zb4Text = rootView.findViewById(R.id.tv_zb4);
        zb4Layout = rootView.findViewById(R.id.ll_zb4);
        zb4Layout.setOnClickListener(this);
        zzsrAvatar1 = rootView.findViewById(R.id.iv_zzsr_ava1);
        zzsrAvatar2 = rootView.findViewById(R.id.iv_zzsr_ava2);
        zzsrAvatar3 = rootView.findViewById(R.id.iv_zzsr_ava3);
        zzsrAvatar4 = rootView.findViewById(R.id.iv_zzsr_ava4);
        zzsrLayout = rootView.findViewById(R.id.ll_zzsr);
        zzsrLayout.setOnClickListener(this);
        zzzAvatar1 = rootView.findViewById(R.id.iv_zzz_ava1);
        zzzAvatar2 = rootView.findViewById(R.id.iv_zzz_ava2);
        zzzAvatar3 = rootView.findViewById(R.id.iv_zzz_ava3);
        zzzAvatar4 = rootView.findViewById(R.id.iv_zzz_ava4);
        zzIcon = rootView.findViewById(R.id.iv_zz);
        zzzLayout = rootView.findViewById(R.id.ll_zzz);
        zzzLayout.setOnClickListener(this);
        refreshIcon = rootView.findViewById(R.id.iv_refresh);
        refreshIcon.setOnClickListener(this);
        searchIcon = rootView.findViewById(R.id.iv_search);
        searchIcon.setOnClickListener(this);
        // The logo is replaced only when a logo URL is configured; otherwise the layout's own
        // image stays.
        if(!TextUtils.isEmpty(AppConfig.logoUrl)){
            Glide.with(activity).load(AppConfig.logoUrl).into(logoView);
        }
        // The banner receives its GlideImageLoader here, before loadHomeData supplies it any image
        // list.
        banner.a(new GlideImageLoader());
        loadHomeData();
    }
}
