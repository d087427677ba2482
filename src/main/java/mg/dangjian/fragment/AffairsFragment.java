/*
 * Shows the party-affairs screen: a search button, four fixed tiles, a logo, an image banner and a
 * list of channel buttons. onCreate inflates the layout once, and onCreateView hands it to
 * initViews. initViews wires the clicks and then, depending on whether a login token is stored,
 * either shows a local default banner or sends two independent GET requests. The index response
 * fills buttonIndex and builds the channel adapter, while the banner response fills the banner and
 * its click routes. Every click handled in onClick first checks the stored token and sends the
 * user to login when it is empty.
 */
package mg.dangjian.fragment;

import android.content.Intent;
import com.zhouyou.http.EasyHttp;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.youth.banner.Banner;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.activity.SearchActivity;
import mg.dangjian.adapter.AffairsChannelAdapter;
import mg.dangjian.base.BaseFragment;
import mg.dangjian.net.ADBean;
import mg.dangjian.net.ButtonIndexBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.GlideImageLoader;
import mg.dangjian.utils.JumpUtils;
import mg.dangjian.utils.TransitionUtils;
import com.youth.banner.listener.OnBannerListener;

/**
 * 描述：党员事务界面
 */
public class AffairsFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Besides being clickable, this view is the one the search screen's transition starts from.
     */
    private View searchButton;

    private ImageView logoImage;
    private Banner bannerView;

    private RecyclerView channelRecycler;

    private ConstraintLayout checkInLayout;

    private ConstraintLayout partyPayLayout;

    private ConstraintLayout branchLayout;

    private ConstraintLayout membershipLayout;

    private View rootView;

    /**
     * Created only in setupChannelAdapter, after an index request returns status 1; it stays null
     * until then.
     */
    AffairsChannelAdapter channelAdapter;


    /**
     * Parsed index response, null until the first index request succeeds. setupChannelAdapter and
     * the channel item click both read its data list, so a tap position is looked up in the list
     * the adapter was built from.
     */
    ButtonIndexBean buttonIndex;

    @Override
    public void onClick(View v)
    {
        // Login gate for all buttons: an empty or missing "sp_token" routes to login and returns
        // before the switch, so none of the cases below run while logged out.
        if (TextUtils.isEmpty(SPUtils.getInstance().getString("sp_token")))
        {
            Router.build("login").go(this);
            return;
        }
        switch (v.getId())
        {
            case R.id.btn_search:
                // searchButton is passed as the view the transition starts from.
                TransitionUtils.startActivityWithTransition(activity, new Intent(activity, SearchActivity.class), searchButton);
                break;
            case R.id.cl_dykq:
            {
                Router.build("check_in").go(this);
                break;
            }
            case R.id.cl_dfjn:
            {
                Router.build("party_pay").go(this);
                break;
            }
            case R.id.cl_zbqz:
            {
                // This test compares AppConfig.channel, not the "sp_token" value checked above.
                // Only "jaltaro" gets "slide_content" with type 102; every other value gets
                // "branch_detail".
                if (AppConfig.channel.equals("jaltaro"))
                {
                    Router.build("slide_content").with("type", 102).go(activity);
                }
                else Router.build("branch_detail").go(this);
                break;
            }
            case R.id.cl_djgl:
            {
                Router.build("membership").go(activity);
                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Inflated here once per fragment instance, with no parent; onCreateView reuses this view
        // rather than inflating with the inflater it is given.
        rootView = View.inflate(getActivity(), R.layout.fragment_affairs, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // initViews runs on every onCreateView call, so each time the view is created the
        // listeners are set again and, when logged in, both requests are sent again.
        initViews(rootView);
        return rootView;
    }

    /**
     * Precondition: buttonIndex must already hold a parsed response, because its data list
     * supplies both the adapter's items and the lookup for clicks.
     */
    private void setupChannelAdapter()
    {
        channelAdapter = new AffairsChannelAdapter(activity, buttonIndex.getData());
        channelAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position)
            {
                ButtonIndexBean.DataBean it = buttonIndex.getData().get(position);
                // JumpUtils chooses the destination from the item's link flag, active value, URL
                // and title; the last argument is passed as null.
                JumpUtils.openTarget(activity, it.getIs_link(), it.getActive(), it.getUrl(), it.getTitle(), null);
            }
        });
        channelRecycler.setAdapter(channelAdapter);
    }

    public void initViews(View view)
    {
        searchButton = view.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);
        channelRecycler = view.findViewById(R.id.rv_channel);
        checkInLayout = view.findViewById(R.id.cl_dykq);
        checkInLayout.setOnClickListener(this);
        partyPayLayout = view.findViewById(R.id.cl_dfjn);
        partyPayLayout.setOnClickListener(this);
        branchLayout = view.findViewById(R.id.cl_zbqz);
        branchLayout.setOnClickListener(this);
        membershipLayout = view.findViewById(R.id.cl_djgl);
        membershipLayout.setOnClickListener(this);
        logoImage = view.findViewById(R.id.iv_logo);
        bannerView = view.findViewById(R.id.banner);
        bannerView.setImageLoader(new GlideImageLoader());
        // The logo image is loaded from AppConfig.logoUrl, and only when that value is
        // non-empty.
        if (!TextUtils.isEmpty(AppConfig.logoUrl))
            Glide.with(activity).load(AppConfig.logoUrl).into(logoImage);
        // Same token check as onClick: without a token no request is sent and only the local
        // banner is shown.
        if (TextUtils.isEmpty(SPUtils.getInstance().getString("sp_token")))
        {
            //未登录时显示默认轮播图
            List images = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            // images and titles are kept the same length, one entry each; the single title is an
            // empty string.
            images.add(R.drawable.default_banner);
            titles.add("");
            bannerView.setBannerStyle(0);
            bannerView.setImages(images);
            bannerView.setBannerTitles(titles);
            bannerView.start();
        }
        else
        {
            // The wait dialog is shown before the index request and dismissed in both of its
            // callbacks; the banner request below does not touch it.
            WaitDialog.show(activity, "请稍候...");
            GetRequest IndexTask = EasyHttp.get(AppConfig.baseUrl + "/api/index/daohangcategory");
            // Sends type=5 as a query parameter. This request and the banner request are
            // independent and may finish in either order; each callback updates only its own
            // views.
            IndexTask.params("type", "5").execute(new SimpleCallBack<String>()
            {
                @Override
                public void onError(ApiException e)
                {
                    TipDialog.dismiss();
                    e.printStackTrace();
                    ToastUtils.showShort("服务器错误!错误代码:" + e.getCode());
                }

                @Override
                public void onSuccess(String s)
                {
                    try
                    {
                        TipDialog.dismiss();
                        // gson comes from BaseFragment. A parse failure, or a null result whose
                        // status is then read, throws here and ends in the catch below with a
                        // generic toast.
                        buttonIndex = gson.fromJson(s, ButtonIndexBean.class);
                        // Status 1 builds the channel list; -1 routes to login with an expiry
                        // message; any other status shows the server's msg.
                        if (buttonIndex.getStatus() == 1)
                        {
                            setupChannelAdapter();
                        }
                        else if (buttonIndex.getStatus() == -1)
                        {
                            ToastUtils.showShort("身份信息已过期,请重新登录");
                            Router.build("login").go(activity);
                        } else ToastUtils.showShort(buttonIndex.getMsg());
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        ToastUtils.showShort("服务器竟然出错了!");
                    }
                }
            });

            GetRequest adTask = EasyHttp.get(AppConfig.baseUrl + "/api/index/banner");
            // Sends id=4 as a query parameter, independently of the index request above.
            adTask.params("id", "4").execute(new SimpleCallBack<String>()
            {
                @Override
                public void onError(ApiException e)
                {
                    e.printStackTrace();
                    ToastUtils.showShort("服务器错误!错误代码:" + e.getCode());
                }

                @Override
                public void onSuccess(String s)
                {
                    try
                    {
                        ADBean adBean = gson.fromJson(s, ADBean.class);
                        if (adBean.getStatus() == 1)
                        {
                            // With status 1 but a null or empty list, the banner is left as it is
                            // and is not started on this path.
                            if (adBean.getData() != null && adBean.getData().size() > 0)
                            {
                                List<String> titles = new ArrayList<>();
                                List images = new ArrayList<>();
                                for (ADBean.DataBean it : adBean.getData())
                                {
                                    titles.add(it.getTitle());
                                    // No separator is added between baseUrl and cover_id, so a
                                    // cover_id of "/a.jpg" yields baseUrl followed directly by
                                    // "/a.jpg".
                                    images.add(AppConfig.baseUrl + it.getCover_id());
                                }
                                bannerView.setBannerStyle(5);
                                bannerView.setImages(images);
                                bannerView.setBannerTitles(titles);
                                bannerView.setOnBannerListener(new OnBannerListener()
                                {
                                    @Override
                                    public void OnBannerClick(int position)
                                    {
                                        // position indexes adBean's data, the same list that built
                                        // images and titles, so each banner slide opens its own
                                        // item's url in the "web" route.
                                        Router.build("web").with("web_url", adBean.getData().get(position).getUrl()).go(activity);
                                    }
                                });
                                // start is called only after images, titles and the click listener
                                // are set.
                                bannerView.start();
                            }
                        }
                        else if (adBean.getStatus() == -1)
                        {
                            ToastUtils.showShort("身份信息已过期,请重新登录");
                            Router.build("login").go(activity);
                        }
                        else ToastUtils.showShort(adBean.getMsg());
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        ToastUtils.showShort("服务器竟然出错了!");
                    }
                }
            });
        }
    }
}
