/*
 * Shows a banner of cards loaded from one of two server lists, chosen by the integer type given to
 * newInstance. onCreateView reads the type, then initBanner wires page clicks and calls
 * loadVolunteers. On success, loadVolunteers stores the reply in dataList and gives it to the
 * banner with a factory of VolunteerCardHolder pages. A page click reads the same list at the
 * clicked position to open VolunteerDetailActivity.
 */
package jaltaro.dangjian.fragment;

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
import com.blankj.utilcode.util.p;
import com.chenenyu.router.i;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.a.a_2;
import com.zhouwei.mzbanner.a.b_2;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.activity.VolunteerDetailActivity;
import jaltaro.dangjian.base.BaseFragment;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.VolunteerBean;
import jaltaro.dangjian.utils.TimeUtils;
import jaltaro.dangjian.utils.TransitionUtils;

public class VolunteerFragment extends BaseFragment {

  View rootView;

  MZBannerView banner;

  /**
   * Raw list from the last successful reply; it stays null until then, and page positions index
   * into it.
   */
  List dataList;

  private int type;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    Bundle bundle = getArguments();
    if (bundle != null) {
      type = bundle.getInt("type");
    }
    // The view is kept across calls, but initBanner below still runs every time, so each
    // onCreateView looks up the banner again and fetches the list again.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_volunteer, container, false);
    }
    initBanner(rootView);
    return rootView;
  }

  public static VolunteerFragment newInstance(int type) {
    VolunteerFragment fragment = new VolunteerFragment();
    Bundle args = new Bundle();
    args.putInt("type", type);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * 请求志愿者或帮扶列表
   */
  private void loadVolunteers() {
    // Type 10021 selects the first path; any other value, 10022 included, selects the second.
    String url = type == 10021 ? "/api/Zyzandbangfu/zhiyuanzhe" : "/api/zyzandbangfu/bangfu";
    com.zhouyou.http.a_2.c(AppConfig.baseUrl + url)
        .a(new f<String>() {
          @Override
          public void a(ApiException e) {
            e.printStackTrace();
            p.b("服务器错误!错误代码:" + e.getCode());
          }

          @Override
          public void a(String response) {
            try {
              VolunteerBean data = gson.fromJson(response, VolunteerBean.class);
              // Only code 1 fills the banner; code -1 passes "login" to i.a with the activity, and
              // any other code does nothing.
              if (data.getCode() == 1) {
                dataList = data.getData();
                banner.a(dataList, new a_2<VolunteerCardHolder>() {
                  @Override
                  public VolunteerCardHolder a() {
                    return new VolunteerCardHolder(type);
                  }
                });
              }else if(data.getCode() == -1) {
                p.b("身份信息已过期,请重新登录");
                i.a("login").a(activity);
              }
            } catch (Exception e) {
              e.printStackTrace();
              p.b("服务器竟然出错了!");
            }
          }
        });
  }

  private void initBanner(View rootView) {
    banner = (MZBannerView) rootView.findViewById(R.id.banner);
    banner.setIndicatorVisible(false);
    banner.setBannerPageClickListener(new MZBannerView.c() {
      @Override
      public void a(View view, int position) {
        Intent intent = new Intent(activity, VolunteerDetailActivity.class);
        // position indexes dataList, the same list given to the banner, so the detail screen gets
        // the entry behind the clicked card.
        intent.putExtra("data", (VolunteerBean.DataBean)dataList.get(position));
        intent.putExtra("type", type);
        TransitionUtils.startActivityWithTwoSharedViews(activity, intent,
            TransitionUtils.createSharedViewPair(view.findViewById(R.id.iv_poster)),
            TransitionUtils.createSharedViewPair(view.findViewById(R.id.tv_title)));
      }
    });
    loadVolunteers();
  }

  /**
   * Builds and fills one banner card. The first method caches the view fields that the second
   * method writes into, so the first must run before the second.
   */
  public static class VolunteerCardHolder implements b_2<VolunteerBean.DataBean> {

    private ImageView poster;

    private ImageView avatar;

    private TextView title;

    private TextView name;

    private TextView currentNum;

    private TextView time;

    private int type;

    public VolunteerCardHolder(int type) {
      this.type = type;
    }

    @Override
    public View a(Context context) {
      View view = LayoutInflater.from(context).inflate(R.layout.layout_volunteer_card_item, null);
      poster = (ImageView) view.findViewById(R.id.iv_poster);
      title = (TextView) view.findViewById(R.id.tv_title);
      name = (TextView) view.findViewById(R.id.tv_name);
      time = (TextView)  view.findViewById(R.id.tv_time);
      currentNum = (TextView) view.findViewById(R.id.tv_current_num);
      avatar = (ImageView) view.findViewById(R.id.iv_avatar);
      return view;
    }

    @Override
    public void a(final Context context, final int position, final VolunteerBean.DataBean data) {
      // The first skills entry is used as the poster path relative to baseUrl. A null or empty
      // list, or a blank first entry, skips it, and the poster keeps whatever it showed before.
      if (data.getSkills() != null && data.getSkills().size() > 0 && !TextUtils.isEmpty(data.getSkills().get(0))){
        com.bumptech.glide.b_2.d(context).a(AppConfig.baseUrl + data.getSkills().get(0)).a(poster);
      }
      com.bumptech.glide.b_2.d(context).a(AppConfig.baseUrl + data.getAvatar()).a(avatar);
      title.setText(data.getName());
      name.setText(data.getMobile());
      // Type 10021 shows the count as 已招募 + count + 人, with a colour resource passed right after
      // the count; for example, 12 gives 已招募12人. Type 10022 hides the view, and any other type
      // leaves its visibility unchanged.
      switch (type) {
        case 10021:
          currentNum.setVisibility(View.VISIBLE);
          SpanUtils.a(currentNum).a("已招募")
              .a(data.getCount() + "")
              .a(context.getResources().getColor(R.color.text_brown))
              .a("人")
              .a();
          break;
        case 10022:
          currentNum.setVisibility(View.GONE);
          break;
      }
      time.setText(TimeUtils.getRelativeTime(data.getCreateTime()));
    }
  }
}
