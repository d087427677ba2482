/*
 * Shows a horizontal card banner of volunteer or assistance entries, with the kind fixed by the
 * integer "type" argument that newInstance stores. onCreateView reads the type and inflates the
 * layout once, keeping it. It then calls setupBanner, which wires the page-click handler and fires
 * requestList. requestList stores the fetched entries in beans and hands them to the banner with a
 * VolunteerCardHolder factory carrying the same type. A page click opens the detail screen with
 * the entry at that position and the type, animating poster and title as shared elements.
 */
package mg.dangjian.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chenenyu.router.Router;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.activity.VolunteerDetailActivity;
import mg.dangjian.base.BaseFragment;
import mg.dangjian.net.VolunteerBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.TimeUtils;
import mg.dangjian.utils.TransitionUtils;

public class VolunteerFragment extends BaseFragment {

    /**
     * Raw list set from the server response; page clicks cast its items back to
     * VolunteerBean.DataBean, so it must hold only that type, and it stays null until the first
     * successful load.
     */
    List beans;
    View rootView;
    MZBannerView bannerView;
    /**
     * Stays 0 when no arguments are given, which selects the non-10021 endpoint.
     */
    private int type;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
        // The inflated view is kept across calls and reused, but setupBanner still runs on every
        // call and issues a fresh request each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_volunteer, container, false);
        }
        setupBanner(rootView);
        return rootView;
    }

    public static VolunteerFragment newInstance(int type) {
        VolunteerFragment fragment = new VolunteerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void requestList() {
            // type 10021 lists volunteers, any other type lists assistance projects
            EasyHttp
                    .get(AppConfig.baseUrl + (type == 10021 ? "/api/Zyzandbangfu/zhiyuanzhe" : "/api/zyzandbangfu/bangfu"))
                    .execute(new SimpleCallBack<String>() {
                        @Override
                        public void onError(ApiException e) {
                            e.printStackTrace();
                            ToastUtils.showShort("服务器错误!错误代码:" + e.getCode());
                        }

                        @Override
                        public void onSuccess(String s) {
                            try {
                                VolunteerBean bean = gson.fromJson(s, VolunteerBean.class);
                                // Status 1 replaces the banner pages; -1 means the login expired
                                // and routes to the "login" page; any other status is ignored
                                // without a message. Any exception while parsing or binding is
                                // caught below and shown as a generic toast.
                                if (bean.getStatus() == 1) {
                                    beans = bean.getData();
                                    // Each page gets a new holder built with the fragment's type,
                                    // so onBind can decide whether to show the recruited count.
                                    bannerView.setPages(beans, new MZHolderCreator<VolunteerCardHolder>() {
                                        @Override
                                        public VolunteerCardHolder createViewHolder() {
                                            return new VolunteerCardHolder(type);
                                        }
                                    });
                                }else if(bean.getStatus()==-1){
                                    ToastUtils.showShort("身份信息已过期,请重新登录");
                                    Router.build("login").go(context);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showShort("服务器竟然出错了!");
                            }
                        }
                    });

    }

    private void setupBanner(View view) {
        bannerView = view.findViewById(R.id.banner);
        bannerView.setIndicatorVisible(false);
        bannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int position) {
                Intent intent = new Intent(context, VolunteerDetailActivity.class);
                // position indexes beans directly, so it relies on the banner's positions matching
                // the list passed to setPages.
                intent.putExtra("data", (VolunteerBean.DataBean) beans.get(position));
                intent.putExtra("type", type);
                // The poster and title views are looked up inside the clicked page, so the
                // transition starts from that specific card.
                TransitionUtils.startActivityWithSharedElements(context, intent,
                        TransitionUtils.getTransitionPair(view.findViewById(R.id.iv_poster)),
                        TransitionUtils.getTransitionPair(view.findViewById(R.id.tv_title)));
            }
        });

        // The request is fired only after bannerView and its click listener are set, because
        // onSuccess writes straight into bannerView.
        requestList();
    }


    public static class VolunteerCardHolder implements MZViewHolder<VolunteerBean.DataBean> {
        private ImageView posterView;
        private ImageView avatarView;
        private TextView titleView;
        private TextView nameView;
        private TextView timeView;
        private TextView currentNumView;

        private int type;

        public VolunteerCardHolder(int type) {
            this.type = type;
        }


        @Override
        public View createView(Context context) {
            // Inflated without a parent; the child views are cached in fields so onBind can fill
            // them without further lookups.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_volunteer_card_item, null);
            posterView = view.findViewById(R.id.iv_poster);
            titleView = view.findViewById(R.id.tv_title);
            nameView = view.findViewById(R.id.tv_name);
            timeView = view.findViewById(R.id.tv_time);
            currentNumView = view.findViewById(R.id.tv_current_num);
            avatarView = view.findViewById(R.id.iv_avatar);
            return view;
        }

        @Override
        public void onBind(Context context, int position, VolunteerBean.DataBean data) {
            // The poster loads only when the cover list has a non-empty first entry; otherwise
            // posterView keeps whatever image it already shows. Both cover and avatar paths are
            // relative and get AppConfig.baseUrl prefixed.
            if (data.getCover_id() != null && data.getCover_id().size() > 0 && !TextUtils.isEmpty(data.getCover_id().get(0))) {
                Glide.with(context).load(AppConfig.baseUrl + data.getCover_id().get(0)).into(posterView);
            }
                Glide.with(context).load(AppConfig.baseUrl+data.getAvatar()).into(avatarView);
            titleView.setText(data.getTitle());
            nameView.setText(data.getUsername());
            // Type 10021 shows "已招募", the count in text_brown, then "人"; count 5 reads 已招募5人 with
            // only the 5 colored. Type 10022 hides the line, and any other type leaves its
            // visibility as it was.
            if (this.type == 10021) {
                currentNumView.setVisibility(View.VISIBLE);
                SpanUtils.with(currentNumView)
                        .append("已招募")
                        .append(data.getCount() + "")
                        .setForegroundColor(context.getResources().getColor(R.color.text_brown))
                        .append("人")
                        .create();
            } else if (this.type == 10022) {
                currentNumView.setVisibility(View.GONE);
            }
            // create_time is passed to TimeUtils.formatTimeAgo to produce the relative time label.
            timeView.setText(TimeUtils.formatTimeAgo(data.getCreate_time()));

        }

    }
}
