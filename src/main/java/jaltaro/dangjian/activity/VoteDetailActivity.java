/*
 * Shows one vote, fetched by the id in the launching intent, and lets the user cast a choice.
 * loadDetail binds the views, requests the detail and keeps the parsed reply in response. On a
 * code 1 reply, setupAdapter picks an adapter by the vote type, and addHeaderViews stacks the
 * cover image and the vote info above the options. submitVote posts the chosen option; when the
 * server answers with code 1 it sets RESULT_OK and finishes, and the list screen uses that to
 * reload. setupAdapter and addHeaderViews read response and voteType, so they are only reached
 * from the success branch of the detail request.
 */
package jaltaro.dangjian.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.k;
import com.blankj.utilcode.util.o;
import com.blankj.utilcode.util.p;
import com.bumptech.glide.b_2;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.i;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.a_2;
import com.zhouyou.http.request.c;

import java.text.SimpleDateFormat;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.VoteCheckBoxAdapter;
import jaltaro.dangjian.adapter.VoteImgAdapter;
import jaltaro.dangjian.adapter.VoteTextAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.net.VoteDetailBean2;
import jaltaro.dangjian.utils.TimeUtils;
import jaltaro.dangjian.widget.TitleBar;

/**
 * 微投票详情
 */
public class VoteDetailActivity extends BaseActivity {

    private TitleBar titleBar;
    private ImageView headerImage;
    private View statusBarView;
    private RecyclerView recyclerView;
    private int voteId;
    /**
     * Starts at -1 and is set from the detail reply; setupAdapter switches on it and submitVote
     * sends it as the type field.
     */
    private int voteType = -1;//1,图片 2,文字  3,多选
    VoteDetailBean2 response;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
    /**
     * Raw list of vote items from the reply. The click handlers cast an entry to VoteItem by row
     * position, so its order must match the adapter's rows.
     */
    List options;
    private View headerView;
    BaseQuickAdapter adapter;

    /**
     * Besides sending the request, this method assigns titleBar, statusBarView and recyclerView,
     * so onCreate must call it before using them. The cover header is inflated here with no parent
     * and is only attached later, in addHeaderViews.
     */
    private void loadDetail() {
        headerView = getLayoutInflater().inflate(R.layout.layout_vote_detail_header, null);
        headerImage = headerView.findViewById(R.id.iv_top_bg);
        statusBarView = findViewById(R.id.status_bar);
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);
        // A missing extra yields -1, and that value is still sent as the id.
        voteId = getIntent().getIntExtra("id", -1);
        WaitDialog.show(activity, "请稍候...");
        a_2 request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/toupiao/detail");
        request.b("id", voteId + "");
        ((c) request).a(new f<String>() {
            @Override
            public void a(ApiException e) {
                TipDialog.dismiss();
                e.printStackTrace();
                SnackbarUtils snackbar = SnackbarUtils.a(titleBar);
                snackbar.a("服务器错误!错误代码:" + e.getCode());
                snackbar.b();
            }

            @Override
            public void a(String s) {
                try {
                    TipDialog.dismiss();
                    // Any exception from parsing, or from a null field in the long getter chains
                    // below, lands in the catch block.
                    response = gson.fromJson(s, VoteDetailBean2.class);
                    // Code 1 is success. Code -1 is paired with a re-login message and the route
                    // named login. Any other code passes the server's msg to SnackbarUtils.
                    if (response.getCode() == 1) {
                        voteType = response.getData().getInfo().getType();
                        // An empty images list leaves the header image unset and the adapter is
                        // still built.
                        if (!response.getData().getInfo().getImages().isEmpty()) {
                            // Only the first image is used, as a path appended to
                            // AppConfig.baseUrl.
                            b_2.a(activity).a(AppConfig.baseUrl + (String) response.getData().getInfo().getImages().get(0)).a(headerImage);
                        }
                        setupAdapter();
                    } else if (response.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        i.a("login").a(activity);
                    } else {
                        SnackbarUtils snackbar = SnackbarUtils.a(titleBar);
                        snackbar.a(response.getMsg());
                        snackbar.a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils snackbar = SnackbarUtils.a(titleBar);
                    snackbar.a("服务器竟然出错了!");
                    snackbar.b();
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_detail);
        // Must come before initTitleBar and setStatusBarView, because those receive fields that
        // this call assigns.
        loadDetail();
        initTitleBar(titleBar);
        setStatusBarView(statusBarView, false);
    }

    /**
     * Builds the vote info block from response and attaches both headers. It needs a non-null
     * adapter, so setupAdapter calls it only after creating one. The deadline is multiplied by
     * 1000, so it is treated as seconds. It is widened to long first, because a value such as
     * 1,600,000,000 × 1000 would exceed the int range.
     */
    private void addHeaderViews() {
        View view = getLayoutInflater().inflate(R.layout.layout_vote_header, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(response.getData().getInfo().getTitle());
        ((TextView) view.findViewById(R.id.tv_time)).setText(TimeUtils.getRelativeTime(response.getData().getInfo().getCreateTime()));
        ((TextView) view.findViewById(R.id.tv_deadline)).setText("截止时间: " + o.a(((long) (response.getData().getInfo().getDeadline())) * 1000, dateFormat));
        ((TextView) view.findViewById(R.id.tv_text)).setText(response.getData().getInfo().getContent());
        // headerView goes in first, so the cover image sits above the title block. The adapter is
        // set on the list only after both headers are added.
        adapter.addHeaderView(headerView);
        adapter.addHeaderView(view);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Chooses the row type by voteType: 1 for images, 2 for text, 3 for multiple choice. For any
     * other value no case matches, so adapter stays null and nothing is attached to the list.
     */
    private void setupAdapter() {
        options = response.getData().getInfo().getOptions();
        switch (voteType) {
            case 1:
                adapter = new VoteImgAdapter(activity, options);
                adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        // A tap on a row's child view posts a vote at once for that single option.
                        // position is used directly as the index into options.
                        submitVote(response.getData().getInfo().getId(), ((VoteDetailBean2.VoteDetailData.VoteInfo.VoteItem) options.get(position)).getId());
                    }
                });
                addHeaderViews();
                break;
            case 2:
                adapter = new VoteTextAdapter(activity, options);
                adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        submitVote(response.getData().getInfo().getId(), ((VoteDetailBean2.VoteDetailData.VoteInfo.VoteItem) options.get(position)).getId());
                    }
                });
                addHeaderViews();
                break;
            case 3:
                // The multiple-choice adapter receives the vote id, and no click listener is added
                // here, so this branch never calls submitVote.
                adapter = new VoteCheckBoxAdapter(activity, options, response.getData().getInfo().getId());
                addHeaderViews();
                break;
        }
    }

    /**
     * Sends id, child_id and type. The voteId parameter shadows the field of the same name, so the
     * id sent is the one from the reply, not the intent extra.
     */
    private void submitVote(int voteId, int optionId) {
        a_2 request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/toupiao/addtoupiao");
        request.b("id", voteId + "");
        request = (c) request;
        request.b("child_id", optionId + "");
        request = (c) request;
        request.b("type", voteType + "");
        request = (c) request;
        // The key depends on whether the stored sp_token value is empty. When it is empty, the key
        // is shebeixinxi and the value is AppConfig.deviceId.
        request.b(TextUtils.isEmpty(k.a().d("sp_token")) ? "shebeixinxi" : "", AppConfig.deviceId);
        ((c) request).a(new f<String>() {
            @Override
            public void a(ApiException e) {
                e.printStackTrace();
                SnackbarUtils snackbar = SnackbarUtils.a(titleBar);
                snackbar.a("服务器错误!错误代码:" + e.getCode());
                snackbar.b();
            }

            @Override
            public void a(String s) {
                try {
                    EmptyResultBean bean = gson.fromJson(s, EmptyResultBean.class);
                    if (bean.getCode() == 1) {
                        // Setting RESULT_OK before finish lets VoteListActivity reload its first
                        // page.
                        setResult(RESULT_OK);
                        p.b(bean.getMsg());
                        finish();
                    } else if (bean.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        i.a("login").a(activity);
                    } else {
                        SnackbarUtils snackbar = SnackbarUtils.a(titleBar);
                        snackbar.a(bean.getMsg());
                        snackbar.a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils snackbar = SnackbarUtils.a(titleBar);
                    snackbar.a("服务器竟然出错了!");
                    snackbar.b();
                }
            }
        });
    }

}
