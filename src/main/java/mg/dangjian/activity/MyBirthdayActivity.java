/*
 * Shows the signed-in user's profile header and today's date above a list fetched from
 * /api/liwu/myliwu. As the page scrolls, the title and status bar backgrounds fade in to the
 * primary dark colour until the list area reaches the bar. A title action opens the birthday_list
 * route. The list loads once on open and again on pull-to-refresh; with load-more disabled, only
 * page 1 is ever requested.
 */
package mg.dangjian.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.chenenyu.router.Router;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.MyBirthdayAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.MyBirthdayBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

public class MyBirthdayActivity extends BaseActivity {
    private View statusBar;
    private TitleBar titleBar;
    private CircleImageView avatar;
    private TextView nameView, positionView, timeView;
    private RecyclerView recyclerView;
    private NestedScrollView scrollView;
    private SmartRefreshLayout refreshLayout;
    /**
     * scrollAlpha is the 0–255 opacity applied to both bar backgrounds on each scroll change;
     * pageIndex stays 1 because load-more is disabled.
     */
    int pageIndex = 1, scrollAlpha = 0;
    MyBirthdayAdapter adapter;
    List birthdays;
    /**
     * One drawable shared by both bars, created lazily on the first scroll update.
     */
    ColorDrawable titleBackground;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_birthday);
        initViews();
        initTitleBar(titleBar);
        setStatusBarView(statusBar, false);
    }

    private void updateTitleAlpha() {
        if (titleBackground == null) {
            titleBackground = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark));
        }
        // setAlpha changes the alpha that getColor reports, so the title bar gets the same faded
        // colour that the status bar draws.
        titleBackground.setAlpha(scrollAlpha);
        titleBar.setBackgroundColor(titleBackground.getColor());
        statusBar.setBackground(titleBackground);
    }

    private void addTitleAction() {
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.addAction(new TitleBar.TextAction("好友生日") {
            @Override
            public void performAction(View view) {
                // Opens the birthday list route with type 113.
                Router.build("birthday_list").with("type", 113).go(activity);
            }
        });
    }

    private void initViews() {
        statusBar = findViewById(R.id.status_bar);
        titleBar = findViewById(R.id.title_bar);
        avatar = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_name);
        positionView = findViewById(R.id.tv_position);
        recyclerView = findViewById(R.id.rv_data);
        timeView = findViewById(R.id.tv_time);
        scrollView = findViewById(R.id.nestedScrollView);
        ImageView topBackground = findViewById(R.id.iv_top_bg);
        // The header text and avatar come from AppConfig.userInfo, which must already hold the
        // user's info when this screen opens; the avatar path is appended to baseUrl.
        nameView.setText(AppConfig.userInfo.getInfo().getUsername());
        Glide.with(activity).load(AppConfig.baseUrl + AppConfig.userInfo.getInfo().getAvatar()).into(avatar);
        positionView.setText(AppConfig.userInfo.getInfo().getZhiwu());
        // Shows the current date using the year-month-day pattern.
        timeView.setText(TimeUtils.millis2String(System.currentTimeMillis(), new SimpleDateFormat("yyyy年MM月dd日")));
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fade the title bar background in until the list reaches the title bar
                int scrollThreshold = refreshLayout.getTop() - (statusBar.getMeasuredHeight() + titleBar.getMeasuredHeight());
                if (scrollThreshold > scrollY) {
                    // With a refreshLayout top of 600, a status bar of 60 and a title bar of 140,
                    // the threshold is 400. At scrollY 100 the alpha is 255 - (int)(300/400*255) =
                    // 255 - 191 = 64, and it rises toward 255 as scrollY nears 400.
                    scrollAlpha = 255 - (int) ((float) (scrollThreshold - scrollY) / scrollThreshold * 255);
                    updateTitleAlpha();
                } else if (scrollAlpha != 255) {
                    scrollAlpha = 255;
                    updateTitleAlpha();
                }
            }
        });
        addTitleAction();

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageIndex = 1;
                loadBirthdays();
            }
        });
        // With load-more off, pageIndex never moves past 1.
        refreshLayout.setEnableLoadMore(false);
        loadBirthdays();
    }

    private void loadBirthdays() {
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/liwu/myliwu");
        // tiaoshu is always sent as 10, together with the page number.
        request.params("tiaoshu", "10");
        request.params("page", pageIndex + "");
        request.execute(new SimpleCallBack<String>() {

            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String s) {
                try {
                    final MyBirthdayBean bean = gson.fromJson(s, MyBirthdayBean.class);
                    if (bean.getStatus() == 1) {
                        if (adapter == null) {
                            // The first success builds the adapter over the returned list; later
                            // successes empty and refill this same list, since pageIndex is always
                            // 1 here.
                            birthdays = bean.getData();
                            adapter = new MyBirthdayAdapter(activity, birthdays);
                            recyclerView.setAdapter(adapter);
                        } else {
                            if (pageIndex < 2) birthdays.clear();
                            birthdays.addAll(bean.getData());
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(true);
                        // Returning here skips the shared tail that stops the indicators after a
                        // failed status or a parse exception.
                        return;
                    } else {
                        // Unlike the message screens, no status gets special handling here: any
                        // status other than 1, including -1, only shows the server message.
                        SnackbarUtils.with(refreshLayout).setMessage(bean.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                }
                // Reached on a status other than 1 or on an exception; pageIndex needs no rollback
                // because it never advances.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }
}
