/*
 * Shows the affairs screen: a search button, four function tiles, a channel list and an image
 * banner, all bound in initViews to a root view that onCreate inflates once. Every click first
 * checks the "sp_token" value from k.a().d, and when it is empty the click goes to "login" instead
 * of its target. With a token, initViews sends two independent requests, one whose reply fills
 * channelList through setupChannelAdapter and one for banner items; their callbacks may finish in
 * either order and touch separate fields. Without a token, only a local default banner image is
 * set and no request is sent.
 */
package jaltaro.dangjian.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.k;
import com.blankj.utilcode.util.p;
import com.bumptech.glide.b_2;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.i;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.youth.banner.Banner;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.a_2;
import com.zhouyou.http.request.c;

import java.util.ArrayList;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.activity.SearchActivity;
import jaltaro.dangjian.adapter.AffairsChannelAdapter;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.base.BaseFragment;
import jaltaro.dangjian.net.ChannelListResponse;
import jaltaro.dangjian.net.ContentListBean;
import jaltaro.dangjian.utils.GlideImageLoader;
import jaltaro.dangjian.utils.NavigationHelper;
import jaltaro.dangjian.utils.TransitionUtils;

public class AffairsFragment extends BaseFragment implements View.OnClickListener {
    private View searchButton;
    private RecyclerView channelList;
    private ConstraintLayout checkInLayout, partyPayLayout, branchLayout, membershipLayout;
    private Banner banner;
    private ImageView logoView;

    /**
     * One listener is shared by the search button and the four tiles. The token check runs before
     * the switch, so a logged-out tap on search also reaches "login" rather than SearchActivity.
     */
    @Override
    public void onClick(View view) {
        if (TextUtils.isEmpty(k.a().d("sp_token"))) {
            i.a("login").a(this);
        } else
            switch (view.getId()) {
                default:
                    break;
                case R.id.btn_search:
                    AppCompatActivity activity = a;
                    TransitionUtils.startActivityWithSharedView(activity,
                            new Intent(activity, SearchActivity.class), searchButton);
                    break;
                case R.id.cl_dykq:
                    i.a("check_in").a(this);
                    break;
                case R.id.cl_zbqz:
                    // This is the only tile with two targets. When AppConfig.channel equals
                    // "jaltaro" it opens "slide_content" with type 102; otherwise it opens
                    // "branch_detail".
                    if (AppConfig.channel.equals("jaltaro")) {
                        i.a("slide_content")
                                .a("type", 102)
                                .a(a);
                    } else i.a("branch_detail").a(this);
                    break;
                case R.id.cl_dfjn:
                    i.a("party_pay").a(this);
                    break;
                // "check_in", "branch_detail", "party_pay" and the login redirect above pass the
                // fragment (this) to the final .a call, while "slide_content" and "membership"
                // pass a instead.
                case R.id.cl_djgl:
                    i.a("membership").a(a);
                    break;
            }
    }

    /**
     * channelResponse holds the last parsed channel reply. The click listener in
     * setupChannelAdapter reads it at click time, so it must stay set once an adapter exists.
     */
    AffairsChannelAdapter channelAdapter;
    ChannelListResponse channelResponse;
    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is inflated once per fragment instance with no parent. onCreateView returns
        // this same view and does not use the inflater it is given.
        rootView = View.inflate(getActivity(), R.layout.fragment_affairs, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews runs on every onCreateView, so each new view creation rebinds the listeners
        // and, when a token is present, sends both requests again.
        initViews(rootView);
        return rootView;
    }

    /**
     * Called only from the channel reply's code-1 branch, after channelResponse has been set. Each
     * call builds a fresh adapter over channelResponse.getData() and replaces any earlier adapter
     * on channelList.
     */
    private void setupChannelAdapter() {
        channelAdapter = new AffairsChannelAdapter(a, channelResponse.getData());
        channelAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the same list the adapter was built from, so row 2 opens the
                // third channel item. Its type, name, link and path go to
                // NavigationHelper.openTarget, with null as the last argument.
                ChannelListResponse.ChannelItem item = channelResponse.getData().get(position);
                NavigationHelper.openTarget(a, item.getType(), item.getName(), item.getLink(), item.getPath(), null);
            }
        });
        channelList.setAdapter(channelAdapter);
    }

    public void initViews(View view) {
        searchButton = view.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);

        channelList = view.findViewById(R.id.rv_channel);

        checkInLayout = view.findViewById(R.id.cl_dykq);
        checkInLayout.setOnClickListener(this);

        partyPayLayout = view.findViewById(R.id.cl_dfjn);
        partyPayLayout.setOnClickListener(this);

        branchLayout = view.findViewById(R.id.cl_zbqz);
        branchLayout.setOnClickListener(this);

        membershipLayout = view.findViewById(R.id.cl_djgl);
        membershipLayout.setOnClickListener(this);

        logoView = view.findViewById(R.id.iv_logo);
        ConstraintLayout layout = view.findViewById(R.id.title_bar);

        //设置图片加载器//
        banner = view.findViewById(R.id.banner);
        banner.a(new GlideImageLoader());

        // When AppConfig.logoUrl is empty, the logo keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(AppConfig.logoUrl))
            b_2.a(a)
                    .a(AppConfig.logoUrl)
                    .a(logoView);
        // In the logged-out branch the banner gets one local drawable and one empty title, so both
        // lists have size 1 and stay aligned. No network call is made, and channelList keeps no
        // adapter.
        if (TextUtils.isEmpty(k.a().d("sp_token"))) {
            List specificBannerImages = new ArrayList();
            List<String> titles = new ArrayList<>();
            specificBannerImages.add(R.drawable.default_banner);
            titles.add("");
            banner.a(0);
            banner.b(specificBannerImages);
            banner.a(titles);
            banner.a();
        } else {
            // The wait dialog goes with the channel request only. Both of that request's callbacks
            // call TipDialog.dismiss, and the banner request shows no dialog of its own.
            WaitDialog.show(a, "请稍候...");
            a_2 request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/index/daohangcategory");
            request.b("type", "5");
            ((c) request).a(new f<String>() {
                @Override
                public void a(ApiException e) {
                    TipDialog.dismiss();
                    e.printStackTrace();
                    p.b("服务器错误!错误代码:" + e.getCode());
                }

                @Override
                public void a(String s) {
                    try {
                        TipDialog.dismiss();
                        // Code 1 builds the adapter. Code -1 shows an expiry message and goes to
                        // "login", and any other code shows the server's msg. Any exception thrown
                        // while parsing or in these steps lands in the catch, which shows a
                        // generic message.
                        channelResponse = b.fromJson(s, ChannelListResponse.class);
                        if (channelResponse.getCode() == 1) {
                            //Success
                            setupChannelAdapter();
                        } else if (channelResponse.getCode() == -1) {
                            p.b("身份信息已过期,请重新登录");
                            i.a("login").a(a);
                        } else
                            p.b(channelResponse.getMsg());
                    } catch (Exception e) {
                        e.printStackTrace();
                        p.b("服务器竟然出错了!");
                    }
                }
            });
                    ///get banner images//
            a_2 bannerRequest = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/index/banner");
            // The banner request is sent right after the channel request without waiting for it.
            // It uses "id" set to "4".
            bannerRequest.b("id", "4");
            ((c) bannerRequest).a(new f<String>() {
                @Override
                public void a(ApiException e) {
                    e.printStackTrace();
                    p.b("服务器错误!错误代码:" + e.getCode());
                }

                @Override
                public void a(String s) {
                    try {
                        ContentListBean bannerData = b.fromJson(s, ContentListBean.class);
                        // This reply reports its status through getId and its message through
                        // getName: 1 means success and -1 means an expired login, the same codes
                        // the channel reply uses.
                        if (bannerData.getId() == 1) {
                            // A successful reply with a null or empty item list changes nothing,
                            // so the banner keeps what it had before.
                            if (bannerData.getItems() != null && bannerData.getItems().size() > 0) {
                                List<String> bannerTitles = new ArrayList<>();
                                List bannerImageUrls = new ArrayList();
                                // Titles and image URLs are added in the same loop, so index n in
                                // both lists refers to the same item. Each URL is
                                // AppConfig.baseUrl with the item's content appended; for example,
                                // content "/img/1.png" becomes baseUrl followed by "/img/1.png".
                                for (ContentListBean.ContentItemBean itemBean : bannerData.getItems()) {
                                    bannerTitles.add(itemBean.getTitle());
                                    bannerImageUrls.add(AppConfig.baseUrl + itemBean.getContent());
                                }
                                //设置banner样式//
                                banner.a(5);
                                //设置图片集合//
                                banner.b(bannerImageUrls);
                                //设置标题集合（当banner样式有显示title时）//
                                banner.a(bannerTitles);
                                banner.a(new com.youth.banner.c.b_2() {
                                    @Override
                                    public void a(int position) {
                                        // The clicked position is looked up again in
                                        // bannerData.getItems(), the list the loop walked. That
                                        // item's remark is passed as "web_url" to "web".
                                        i.a("web").a("web_url", bannerData.getItems().get(position).getRemark()).a(a);
                                    }
                                });
                                banner.a();
                            }
                        } else if (bannerData.getId() == -1) {
                            p.b("身份信息已过期,请重新登录");
                            i.a("login").a(a);
                        } else
                            p.b(bannerData.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                        p.b("服务器竟然出错了!");
                    }
                }
            });
        }
    }

}
