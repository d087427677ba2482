/*
 * Builds a home screen with a header, an image banner, shortcut rows, up to four zb entries and
 * two rows of up to four avatars, all filled from server responses. The layout is inflated once in
 * onCreate, and onCreateView hands it to initViews, which binds every widget, registers this
 * fragment as click listener and then calls loadHomeData. loadHomeData checks the sp_token
 * preference: without one it shows a fixed banner and hides the refresh controls; with one it
 * requests the banner and then calls loadBranches. The random-avatar request runs either way, and
 * onClick routes taps, sending most entries to the login route when no token is stored.
 */
package mg.dangjian.fragment;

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
import com.zhouyou.http.request.GetRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.activity.SearchActivity;
import mg.dangjian.base.BaseFragment;
import mg.dangjian.net.ADBean;
import mg.dangjian.net.BranchRandomBean;
import mg.dangjian.net.RandomAvatarBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.GlideImageLoader;
import mg.dangjian.utils.TransitionUtils;
import com.youth.banner.listener.OnBannerListener;

public class MainFragment extends BaseFragment implements View.OnClickListener {
    private View rootView, searchButton, searchIcon;
    private ImageView todayIcon, logoView, zzIcon, refreshIcon;
    private TextView refreshText, zb1Title, zb2Title, zb3Title, zb4Title;
    private Banner banner;
    private LinearLayout zxxxLayout, ztksLayout, dthdLayout, zb1Layout, zb2Layout, zb3Layout, zb4Layout, zzsrLayout, zzzLayout;
    private CircleImageView zb1Avatar, zb2Avatar, zb3Avatar, zb4Avatar, zzsrAvatar1, zzsrAvatar2, zzsrAvatar3, zzsrAvatar4,
            zzzAvatar1, zzzAvatar2, zzzAvatar3, zzzAvatar4;

    /**
     * Records which end of the 0 to 360 degree rotation the refresh icon is at; each refresh tap
     * flips it so successive taps animate back and forth.
     */
    boolean rotated;
    /**
     * The last list received from /api/zhibu/index, replaced on each status-1 response; onClick
     * reads indexes 0 to 3 from it for the ids of the zb slots, and it stays null until such a
     * response arrives.
     */
    List<BranchRandomBean.DataBean> branchList;

    @Override
    public void onClick(View view) {
        // Dispatches on the tapped view's id; ids without a case here do nothing.
        switch (view.getId()) {
            case R.id.btn_search:
                // An empty or missing sp_token preference counts as logged out, so the tap goes to
                // the login route instead of the search screen.
                if (TextUtils.isEmpty(SPUtils.getInstance().getString("sp_token"))) {
                    Router.build("login")
                            .go(activity);
                } else {
                    // searchButton is passed along as the view the transition starts from.
                    TransitionUtils.startActivityWithTransition(activity, new Intent(activity, SearchActivity.class), searchButton);
                }
                break;
            case R.id.iv_refresh:
            case R.id.tv_refresh:
                // rotation() animates to an absolute angle, so alternating targets give one full
                // turn per tap: with rotated false the icon goes from 0 to 360 and rotated becomes
                // true, and the next tap goes from 360 back to 0.
                refreshIcon.animate()
                        .rotation(rotated ? 0f : 360f)
                        .setDuration(450)
                        .start();
                rotated = !rotated;
                // The branch list is refetched at once; the animation runs on its own and does not
                // wait for the response.
                loadBranches();
                break;
            case R.id.iv_search:
                // Unlike btn_search, this opens the search route with is_branch set and does no
                // token check.
                Router.build("search")
                        .with("is_branch", true)
                        .go(activity);
                break;
            // The ll_zxxx, ll_ztks, ll_dthd and ll_zzsr entries share one pattern: no token goes
            // to login, otherwise a fixed route with its own type value.
            case R.id.ll_zxxx:
                if (TextUtils.isEmpty(SPUtils.getInstance().getString("sp_token"))) {
                    Router.build("login")
                            .go(activity);
                } else {
                    Router.build("view_pager")
                            .with("type", 113)
                            .go(activity);
                }
                break;
            case R.id.ll_ztks:
                if (TextUtils.isEmpty(SPUtils.getInstance().getString("sp_token"))) {
                    Router.build("login")
                            .go(activity);
                } else {
                    Router.build("test_list")
                            .with("type", 121)
                            .go(activity);
                }
                break;
            case R.id.ll_dthd:
                if (TextUtils.isEmpty(SPUtils.getInstance().getString("sp_token"))) {
                    Router.build("login")
                            .go(activity);
                } else {
                    Router.build("test_list")
                            .with("type", 122)
                            .go(activity);
                }
                break;
            // Each zb slot maps to one index of branchList (zb1 to 0, up to zb4 to 3) and does
            // nothing when the list is too short; with 2 branches, taps on ll_zb3 and ll_zb4 are
            // ignored. All four pass type 115 with that branch's id.
            case R.id.ll_zb1:
                if (branchList.size() > 0) {
                    Router.build("view_pager")
                            .with("type", 115)
                            .with("id", branchList.get(0).getId())
                            .go(activity);
                }
                break;
            case R.id.ll_zb2:
                if (branchList.size() > 1) {
                    Router.build("view_pager")
                            .with("type", 115)
                            .with("id", branchList.get(1).getId())
                            .go(activity);
                }
                break;
            case R.id.ll_zb3:
                if (branchList.size() > 2) {
                    Router.build("view_pager")
                            .with("type", 115)
                            .with("id", branchList.get(2).getId())
                            .go(activity);
                }
                break;
            case R.id.ll_zb4:
                if (branchList.size() > 3) {
                    Router.build("view_pager")
                            .with("type", 115)
                            .with("id", branchList.get(3).getId())
                            .go(activity);
                }
                break;
            case R.id.ll_zzsr:
                if (TextUtils.isEmpty(SPUtils.getInstance().getString("sp_token"))) {
                    Router.build("login")
                            .go(activity);
                } else {
                    Router.build("birthday_list")
                            .with("type", 112)
                            .go(activity);
                }
                break;
            case R.id.ll_zzz:
                // This entry has no sp_token check. The route depends only on whether
                // AppConfig.channel equals "jaltaro".
                if (AppConfig.channel.equals("jaltaro")) {
                    // This route passes the fragment itself to go(), while every other route in
                    // this method passes the activity.
                    Router.build("branch_detail")
                            .go(MainFragment.this);
                } else Router.build("apply_org")
                        .go(activity);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Inflating here with no parent ties the view to the fragment instance, so each
        // onCreateView call returns this same View object.
        super.onCreate(savedInstanceState);
        rootView = View.inflate(getActivity(), R.layout.fragment_main, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // initViews runs on every onCreateView call, re-binding listeners and calling loadHomeData
        // again, so each view creation refetches the home data.
        initViews(rootView);

        return rootView;
    }

    /**
     * Fetches the branch list and fills the zb slots, at most four, ignoring any extra entries;
     * called from the token path of loadHomeData and on each refresh tap.
     */
    private void loadBranches() {
        EasyHttp.get(AppConfig.baseUrl + "/api/zhibu/index")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        e.printStackTrace();
                        // The ApiException code is appended to the toast text.
                        ToastUtils.showShort("服务器错误!错误代码:" + e.getCode());
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            BranchRandomBean b = gson.fromJson(s, BranchRandomBean.class);
                            if (b.getStatus() == 1) {
                                // Stored before the UI is updated so onClick can look up ids by
                                // slot index.
                                branchList = b.getData();
                                // Nested checks reveal slots in order: with 3 entries, zb1 to zb3
                                // get a title and icon and are made visible, and zb4 is left as it
                                // was. Nothing here hides a slot again, so a later, shorter list
                                // leaves slots shown by an earlier one as they were.
                                if (branchList.size() > 0) {
                                    zb1Layout.setVisibility(View.VISIBLE);
                                    zb1Title.setText(branchList.get(0).getTitle());
                                    // Icon paths from the server are prefixed with the base URL.
                                    Glide.with(activity)
                                            .load(AppConfig.baseUrl + branchList.get(0).getIcon())
                                            .into(zb1Avatar);
                                    if (branchList.size() > 1) {
                                        zb2Layout.setVisibility(View.VISIBLE);
                                        zb2Title.setText(branchList.get(1).getTitle());
                                        Glide.with(activity)
                                                .load(AppConfig.baseUrl + branchList.get(1).getIcon())
                                                .into(zb2Avatar);
                                        if (branchList.size() > 2) {
                                            zb3Layout.setVisibility(View.VISIBLE);
                                            zb3Title.setText(branchList.get(2).getTitle());
                                            Glide.with(activity)
                                                    .load(AppConfig.baseUrl + branchList.get(2).getIcon())
                                                    .into(zb3Avatar);
                                            if (branchList.size() > 3) {
                                                zb4Layout.setVisibility(View.VISIBLE);
                                                zb4Title.setText(branchList.get(3).getTitle());
                                                Glide.with(activity)
                                                        .load(AppConfig.baseUrl + branchList.get(3).getIcon())
                                                        .into(zb4Avatar);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Any status other than 1 shows the server message; unlike the
                                // other requests in this file, status -1 is not sent to login
                                // here.
                                ToastUtils.showShort(b.getMsg());
                            }
                        } catch (Exception e) {
                            // Reached on a parse error or a null dereference in the response, such
                            // as a missing data list, and shows a generic toast.
                            e.printStackTrace();
                            ToastUtils.showShort("服务器竟然出错了!");
                        }
                    }
                });
    }

    /**
     * Fills the banner and avatar rows according to whether a token is stored; called at the end
     * of initViews.
     */
    private void loadHomeData() {
        if (TextUtils.isEmpty(SPUtils.getInstance().getString("sp_token"))) {
            // Without a token the banner gets one local drawable and one empty title, so this list
            // holds a resource id rather than a URL.
            List<Integer> stringList = new ArrayList<>();
            List<String> titleList = new ArrayList<>();

            stringList.add(R.drawable.default_banner);
            titleList.add("");

            // This path never calls loadBranches, so the zb slots keep the visibility set in the
            // layout.
            zzIcon.setVisibility(View.GONE);
            refreshText.setVisibility(View.GONE);
            refreshIcon.setVisibility(View.GONE);
            // Only in the "jaltaro" case is the search icon hidden as well.
            if (AppConfig.channel.equals("jaltaro")) {
                searchIcon.setVisibility(View.GONE);
            }
            // The banner starts straight away, with no network call on this path.
            banner.setBannerStyle(0);
            banner.setImages(stringList);
            banner.setBannerTitles(titleList);
            banner.start();
        } else {
            // The wait dialog is paired with the TipDialog.dismiss() call at the top of both
            // callbacks below.
            WaitDialog.show(activity, "请稍候...");
            GetRequest postRequest = EasyHttp
                    .get(AppConfig.baseUrl + "/api/index/banner");
            postRequest.params("id", "1");
            postRequest
                    .execute(new SimpleCallBack<String>() {
                        @Override
                        public void onError(ApiException e) {
                            TipDialog.dismiss();
                            e.printStackTrace();
                            ToastUtils.showShort("服务器错误!错误代码:" + e.getCode());
                        }

                        @Override
                        public void onSuccess(String s) {
                            try {
                                // Dismissed before parsing, so a parse failure still clears the
                                // dialog.
                                TipDialog.dismiss();
                                ADBean adResult = gson.fromJson(s, ADBean.class);
                                if (adResult.getStatus() == 1) {
                                    // A null or empty data list leaves the banner untouched and
                                    // shows no toast.
                                    if (adResult.getData() != null && adResult.getData().size() > 0) {
                                        List<String> titleList = new ArrayList<>();
                                        List<String> stringList = new ArrayList<>();
                                        // Titles and image URLs are added in the order of
                                        // getData(), so banner position N matches data item N in
                                        // the click handler below.
                                        for (ADBean.DataBean adBean : adResult.getData()) {
                                            titleList.add(adBean.getTitle());
                                            // getCover_id() is appended to the base URL as the
                                            // image path.
                                            stringList.add(AppConfig.baseUrl + adBean.getCover_id());
                                        }
                                        banner.setBannerStyle(5);
                                        banner.setImages(stringList);
                                        banner.setBannerTitles(titleList);
                                        banner.setOnBannerListener(new OnBannerListener() {
                                            @Override
                                            public void OnBannerClick(int position) {
                                                // Opens the web route with the clicked item's url;
                                                // there is no token check, since this banner is only
                                                // set up when a token was present.
                                                Router.build("web")
                                                        .with("web_url", adResult.getData().get(position).getUrl())
                                                        .go(activity);
                                            }
                                        });
                                        banner.start();
                                    }
                                } else if (adResult.getStatus() == -1) {
                                    ToastUtils.showShort("身份信息已过期,请重新登录");
                                    Router.build("login").go(activity);
                                } else {
                                    ToastUtils.showShort(adResult.getMsg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showShort("服务器竟然出错了!");
                            }
                        }
                    });

            // Started right after the banner request without waiting for it, so the two responses
            // can arrive in either order.
            loadBranches();
        }

        // The avatar request runs for both logged-in and logged-out users and adds no parameters
        // here.
        EasyHttp.get(AppConfig.baseUrl + "/api/index/getrandavatar")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        e.printStackTrace();
                        ToastUtils.showShort("服务器错误!错误代码:" + e.getCode());
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            RandomAvatarBean b = gson.fromJson(s, RandomAvatarBean.class);
                            if (b.getStatus() == 1) {
                                // A null getData() throws inside the try and ends in the generic
                                // toast.
                                List<RandomAvatarBean.DataBean.DangyuanBean> dangyuans = b.getData().getDangyuan();
                                List<RandomAvatarBean.DataBean.ZuzhiBean> zuzhis = b.getData().getZuzhi();

                                // Same nested pattern as loadBranches: up to four avatars per row,
                                // each made visible only when the list reaches its index; with 1
                                // entry only zzsrAvatar1 is shown.
                                if (dangyuans != null && dangyuans.size() > 0) {
                                    Glide.with(activity)
                                            .load(AppConfig.baseUrl + dangyuans.get(0).getAvatar())
                                            .into(zzsrAvatar1);
                                    zzsrAvatar1.setVisibility(View.VISIBLE);
                                    if (dangyuans.size() > 1) {
                                        Glide.with(activity)
                                                .load(AppConfig.baseUrl + dangyuans.get(1).getAvatar())
                                                .into(zzsrAvatar2);
                                        zzsrAvatar2.setVisibility(View.VISIBLE);
                                        if (dangyuans.size() > 2) {
                                            Glide.with(activity)
                                                    .load(AppConfig.baseUrl + dangyuans.get(2).getAvatar())
                                                    .into(zzsrAvatar3);
                                            zzsrAvatar3.setVisibility(View.VISIBLE);
                                            if (dangyuans.size() > 3) {
                                                Glide.with(activity)
                                                        .load(AppConfig.baseUrl + dangyuans.get(3).getAvatar())
                                                        .into(zzsrAvatar4);
                                                zzsrAvatar4.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                                // The second row reads getIcon() where the first read getAvatar();
                                // otherwise the logic is the same.
                                if (zuzhis != null && zuzhis.size() > 0) {
                                    Glide.with(activity)
                                            .load(AppConfig.baseUrl + zuzhis.get(0).getIcon())
                                            .into(zzzAvatar1);
                                    zzzAvatar1.setVisibility(View.VISIBLE);
                                    if (zuzhis.size() > 1) {
                                        Glide.with(activity)
                                                .load(AppConfig.baseUrl + zuzhis.get(1).getIcon())
                                                .into(zzzAvatar2);
                                        zzzAvatar2.setVisibility(View.VISIBLE);
                                        if (zuzhis.size() > 2) {
                                            Glide.with(activity)
                                                    .load(AppConfig.baseUrl + zuzhis.get(2).getIcon())
                                                    .into(zzzAvatar3);
                                            zzzAvatar3.setVisibility(View.VISIBLE);
                                            if (zuzhis.size() > 3) {
                                                Glide.with(activity)
                                                        .load(AppConfig.baseUrl + zuzhis.get(3).getIcon())
                                                        .into(zzzAvatar4);
                                                zzzAvatar4.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                            } else if (b.getStatus() == -1) {
                                // The same expired-session handling as the banner request.
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(activity);
                            } else {
                                ToastUtils.showShort(b.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showShort("服务器竟然出错了!");
                        }
                    }
                });
    }

    /**
     * Binds widgets by id and registers this fragment as listener on the clickable ones. Every
     * field must be assigned before loadHomeData runs, because its no-token path writes to zzIcon,
     * refreshText, refreshIcon, searchIcon and banner immediately.
     */
    public void initViews(View view) {
        logoView = view.findViewById(R.id.iv_logo);
        searchButton = view.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);
        ConstraintLayout mineTitleBar = view.findViewById(R.id.title_bar);
        banner = view.findViewById(R.id.banner);
        todayIcon = view.findViewById(R.id.iv_today);
        todayIcon.setOnClickListener(this);
        ImageView leftIcon = view.findViewById(R.id.iv_shadow);
        zxxxLayout = view.findViewById(R.id.ll_zxxx);
        zxxxLayout.setOnClickListener(this);
        ztksLayout = view.findViewById(R.id.ll_ztks);
        ztksLayout.setOnClickListener(this);
        dthdLayout = view.findViewById(R.id.ll_dthd);
        dthdLayout.setOnClickListener(this);
        refreshText = view.findViewById(R.id.tv_refresh);
        refreshText.setOnClickListener(this);
        Guideline guideline = view.findViewById(R.id.guideline);
        zb1Avatar = view.findViewById(R.id.iv_zb1);
        zb1Title = view.findViewById(R.id.tv_zb1);
        zb1Layout = view.findViewById(R.id.ll_zb1);
        zb1Layout.setOnClickListener(this);
        zb2Avatar = view.findViewById(R.id.iv_zb2);
        zb2Title = view.findViewById(R.id.tv_zb2);
        zb2Layout = view.findViewById(R.id.ll_zb2);
        zb2Layout.setOnClickListener(this);
        zb3Avatar = view.findViewById(R.id.iv_zb3);
        zb3Title = view.findViewById(R.id.tv_zb3);
        zb3Layout = view.findViewById(R.id.ll_zb3);
        zb3Layout.setOnClickListener(this);
        zb4Avatar = view.findViewById(R.id.iv_zb4);
        zb4Title = view.findViewById(R.id.tv_zb4);
        zb4Layout = view.findViewById(R.id.ll_zb4);
        zb4Layout.setOnClickListener(this);
        zzsrAvatar1 = view.findViewById(R.id.iv_zzsr_ava1);
        zzsrAvatar2 = view.findViewById(R.id.iv_zzsr_ava2);
        zzsrAvatar3 = view.findViewById(R.id.iv_zzsr_ava3);
        zzsrAvatar4 = view.findViewById(R.id.iv_zzsr_ava4);

        zzsrLayout = view.findViewById(R.id.ll_zzsr);
        zzsrLayout.setOnClickListener(this);

        zzzAvatar1 = view.findViewById(R.id.iv_zzz_ava1);
        zzzAvatar2 = view.findViewById(R.id.iv_zzz_ava2);
        zzzAvatar3 = view.findViewById(R.id.iv_zzz_ava3);
        zzzAvatar4 = view.findViewById(R.id.iv_zzz_ava4);
        zzIcon = view.findViewById(R.id.iv_zz);
        zzzLayout = view.findViewById(R.id.ll_zzz);
        zzzLayout.setOnClickListener(this);
        refreshIcon = view.findViewById(R.id.iv_refresh);
        refreshIcon.setOnClickListener(this);
        searchIcon = view.findViewById(R.id.iv_search);
        searchIcon.setOnClickListener(this);

        // AppConfig.logoUrl is handed to Glide as the image source for logoView, and only when
        // it is non-empty.
        if (!TextUtils.isEmpty(AppConfig.logoUrl)) Glide.with(activity)
                .load(AppConfig.logoUrl)
                .into(logoView);

        // Must come before loadHomeData, whose no-token path calls banner.start() at once.
        banner.setImageLoader(new GlideImageLoader());

        // Called last, so every field above is assigned before any callback can touch it.
        loadHomeData();
    }
}
