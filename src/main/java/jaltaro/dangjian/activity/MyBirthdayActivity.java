/*
 * Shows the current user's name, avatar and position above a list of birthday entries from
 * /api/liwu/myliwu, under a title bar that fades in as the content scrolls. onCreate lays out the
 * views, wires a scroll listener and a refresh listener, and starts the first load. loadBirthdays
 * builds the adapter on the first success and refills the same list afterwards. The fade level is
 * kept in scrollAlpha and applied by updateTitleAlpha to both the title bar and the status bar
 * view. A text action in the title bar passes "birthday_list" with type 113.
 */
package jaltaro.dangjian.activity;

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
import com.blankj.utilcode.util.o;
import com.chenenyu.router.i;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.d;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.MyBirthdayAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.BirthdayListResponse;
import jaltaro.dangjian.widget.TitleBar;

public class MyBirthdayActivity extends BaseActivity {

    private CircleImageView avatar;
    private TextView nameView,positionView,timeView;
    private View statusBar;
    private TitleBar titleBar;
    private RecyclerView recyclerView;

    MyBirthdayAdapter adapter;
    /**
     * Raw list shared with the adapter; refills change it in place.
     */
    List birthdays;
    private SmartRefreshLayout refreshLayout;
    /**
     * Only ever set to 1 in this class, so each successful reply replaces the list.
     */
    int page=1;
    private NestedScrollView scrollView;
    /**
     * Fade level from 0 (transparent, content at the top) to 255 (opaque, header scrolled away).
     */
    int scrollAlpha=0;
    /**
     * Created on the first updateTitleAlpha call and reused after that, so each scroll step only
     * changes its alpha.
     */
    ColorDrawable titleBackground;

    private void loadBirthdays(){
        // "tiaoshu" is always sent as "10", alongside the page number.
        c request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/liwu/myliwu").b("tiaoshu","10");
        request.b("page",page+"");
        request.a(new f<String>() {
            @Override
            public void a(ApiException e) {

                e. printStackTrace();
                SnackbarUtils.a(titleBar).a("服务器错误!错误代码:"+e.getCode()).b();
                refreshLayout.a();
                refreshLayout.a(false);
            }

            @Override
            public void a(String responseString) {
                try {
                    BirthdayListResponse response = gson.fromJson(responseString, BirthdayListResponse.class);
                    if (response.getCode() == 1) {
                        if (adapter==null){
                            birthdays=response.getData();
                            adapter=new MyBirthdayAdapter(activity, birthdays);

                            recyclerView.setAdapter(adapter);
                        }else{
                            // With page at 1 this always clears, so a refresh replaces the entries
                            // rather than appending.
                            if (page < 2) {
                                birthdays.clear();
                            }
                            birthdays .addAll(response.getData());
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.a();
                        refreshLayout.a( true);
                        return;
                    }  else {
                        SnackbarUtils.a(refreshLayout).a(response.getMsg()).a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.a(titleBar).a("服务器竟然出错了!").b();
                }
                // Reached only after a non-1 code or a parse failure.
                refreshLayout.a();
                refreshLayout.b();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_birthday);
        initViews();
        // Runs after initViews because titleBar and statusBar are looked up there.
        initTitleBar(titleBar);
        setStatusBarView(statusBar,false);
    }
    private void updateTitleAlpha(){
        if(titleBackground==null){
            titleBackground=new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark));
        }
        titleBackground.setAlpha(scrollAlpha);
        // setAlpha changes the color that getColor returns, so the bar gets the faded color value
        // while the status bar gets the drawable itself, and both show the same shade.
        titleBar.setBackgroundColor(titleBackground.getColor());
        statusBar.setBackground(titleBackground);
    }

    private void initTitleAction() {
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.addAction(new TitleBar.TextAction("好友生日") {
            @Override
            public void performAction(View view) {
                i.a("birthday_list").a("type",113).a(activity);
            }
        });

    }
    private void initViews() {

        statusBar=findViewById(R.id.status_bar);
        titleBar=findViewById(R.id.title_bar);
        avatar=findViewById(R.id.iv_avatar);
        nameView=findViewById(R.id.tv_name);
        positionView=findViewById(R.id.tv_position);
        recyclerView=findViewById(R.id.rv_data);
        timeView=findViewById(R.id.tv_time);
        scrollView=findViewById(R.id.nestedScrollView);
        ImageView topBg=findViewById(R.id.iv_top_bg);
        // Expects AppConfig.userInfo and its data to be filled in before this screen opens;
        // otherwise these calls throw.
        nameView.setText(AppConfig.userInfo.getData().getName());
        // The avatar value is appended to baseUrl, so it is expected to be a path on the server.
        com.bumptech.glide.b_2.a(activity).a(AppConfig.baseUrl+AppConfig.userInfo.getData().getAvatar()).a(avatar);
        positionView.setText(AppConfig.userInfo.getData().getPosition());
        timeView.setText(o.a(System.currentTimeMillis(),new SimpleDateFormat("yyyy年MM月dd日")));
        // Fade the title bar in as the content scrolls up under it
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // How far the content can scroll before the refresh area reaches the bottom of the
                // status bar plus title bar. refreshLayout is assigned later in initViews, but it
                // is only read here once scrolling starts.
                int topHeight=refreshLayout.getTop()-(statusBar.getMeasuredHeight()+titleBar.getMeasuredHeight());
                if (topHeight>scrollY){
                    // Example: topHeight 300 and scrollY 150 give 150/300*255 = 127.5, truncated
                    // to 127, so alpha is 128; scrollY 0 gives alpha 0.
                    scrollAlpha=255-(int)((float)(topHeight-scrollY)/topHeight*255);
                    updateTitleAlpha();
                }else if (scrollAlpha!=255){
                    scrollAlpha=255;
                    updateTitleAlpha();
                }
            }
        });
        initTitleAction();
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.a(new d() {
            @Override
            public void a(@NonNull j refreshLayout) {
                // Resetting page to 1 sends the reply through the clearing branch.
                page=1;
                loadBirthdays();
            }
        });
        refreshLayout.h(false);
        // The first load starts from page 1 as soon as the views are wired.
        loadBirthdays();
    }
}
