/*
 * Shows one vote's details and lets the user cast a vote. onCreate calls loadDetail, which binds
 * the views and fetches the vote for the intent's "id". On success the parsed detailBean and its
 * type drive initAdapter, which picks one of three adapters; setupHeader then adds two header
 * views and attaches the adapter. Tapping an option in the image or text layouts calls submitVote,
 * which sends the vote and, on success, returns RESULT_OK and closes the screen. The callbacks
 * share detailBean, voteType and the views as fields that loadDetail fills first.
 */
package mg.dangjian.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.Route;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.text.SimpleDateFormat;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.VoteCheckBoxAdapter;
import mg.dangjian.adapter.VoteImgAdapter;
import mg.dangjian.adapter.VoteTextAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.net.VoteDetailBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.TimeUtils;
import mg.dangjian.widget.TitleBar;

@Route("vote_detail")
public class VoteDetailActivity extends BaseActivity {

    private TitleBar titleBar;
    private ImageView topBgImage;
    private RecyclerView recyclerView;
    private View statusBarView;

    /**
     * Set in initAdapter to the same list object detailBean holds, so the adapter and the click
     * handlers index one list.
     */
    List items;
    BaseQuickAdapter adapter;
    /**
     * Stays -1 until a detail response is parsed; it picks the adapter in initAdapter and is sent
     * as the "type" parameter in submitVote.
     */
    private int voteType = -1;
    /**
     * Pattern for the deadline text built in setupHeader.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
    private View headerView;
    private int voteId;
    VoteDetailBean detailBean;

    private void loadDetail() {
        // Inflated without a parent because it is only added later as the first adapter header; it
        // holds the cover image view.
        headerView = getLayoutInflater().inflate(R.layout.layout_vote_detail_header, null);
        topBgImage = headerView.findViewById(R.id.iv_top_bg);
        // The activity's views are looked up here rather than in onCreate, so onCreate must call
        // loadDetail before initTitleBar and setStatusBarView use them.
        statusBarView = findViewById(R.id.status_bar);
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);

        // A missing extra yields -1, which is still sent as the request id.
        voteId = getIntent().getIntExtra("id", -1);
        WaitDialog.show(activity, "请稍候...");
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/toupiao/detail");
        request.params("id", voteId + "");

        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                TipDialog.dismiss();
                e.printStackTrace();
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    TipDialog.dismiss();
                    detailBean = gson.fromJson(s, VoteDetailBean.class);
                    // Status 1 means the data is usable, -1 means the login has expired, and any
                    // other value shows the server's message.
                    if (detailBean.getStatus() == 1) {
                        // Must be set before initAdapter, whose switch reads it.
                        voteType = detailBean.getData().getInfo().getType();
                        // Reads only the first cover entry. An empty cover list loads no image.
                        if (!detailBean.getData().getInfo().getCover_id().isEmpty()) {
                            Glide.with(activity).load(AppConfig.baseUrl + detailBean.getData().getInfo().getCover_id().get(0)).into(topBgImage);
                        }
                        initAdapter();
                    } else if (detailBean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        // Opens the login screen; this screen stays open underneath.
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(titleBar).setMessage(detailBean.getMsg()).show();
                    }
                } catch (Exception e) {
                    // Also catches malformed JSON and missing nested fields, which otherwise would
                    // fail inside the callback; they are shown as a generic server error.
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                }
            }
        });
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_detail);
        // Must run after setContentView, because it looks up views in the layout just set.
        loadDetail();
        initTitleBar(titleBar);
        setStatusBarView(statusBarView, false);
    }

    /**
     * Fills a second header from the parsed info. The deadline multiplies endtime by 1000L,
     * treating it as seconds, and the L keeps the product in long arithmetic; for example, endtime
     * 90 becomes 90000 ms before formatting with dateFormat.
     */
    private void setupHeader() {
        View view = getLayoutInflater().inflate(R.layout.layout_vote_header, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(detailBean.getData().getInfo().getTitle());
        ((TextView) view.findViewById(R.id.tv_time)).setText(TimeUtils.formatTimeAgo(detailBean.getData().getInfo().getBgtime()));
        ((TextView) view.findViewById(R.id.tv_deadline)).setText("截止时间: " + TimeUtils.millis2String(detailBean.getData().getInfo().getEndtime() * 1000L, dateFormat));
        ((TextView) view.findViewById(R.id.tv_text)).setText(detailBean.getData().getInfo().getContent());
        // Added first so the cover image sits above the title and text block.
        adapter.addHeaderView(headerView);
        adapter.addHeaderView(view);
        // The adapter is attached only after both headers are in place.
        recyclerView.setAdapter(adapter);
    }

    private void initAdapter() {
        items = detailBean.getData().getInfo().getItem();
        // A type other than 1, 2 or 3 creates no adapter and skips setupHeader, so the list stays
        // empty.
        switch (voteType) {
            case 1:
                adapter = new VoteImgAdapter(activity, items);
                adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        // Looks up the tapped option in the same list the adapter shows and sends
                        // its id with the vote's id.
                        submitVote(detailBean.getData().getInfo().getId(), ((VoteDetailBean.DataBean.InfoBean.ItemBean) detailBean.getData().getInfo().getItem().get(position)).getId());
                    }
                });
                setupHeader();
                break;
            case 2:
                adapter = new VoteTextAdapter(activity, items);
                adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        submitVote(detailBean.getData().getInfo().getId(), ((VoteDetailBean.DataBean.InfoBean.ItemBean) detailBean.getData().getInfo().getItem().get(position)).getId());
                    }
                });
                setupHeader();
                break;
            case 3:
                // No child click listener is set for this type; this adapter is given the vote id
                // directly.
                adapter = new VoteCheckBoxAdapter(activity, items, detailBean.getData().getInfo().getId());
                setupHeader();
                break;
        }
    }

    private void submitVote(int id, int childId) {
        // Sends one vote. Status handling matches loadDetail, but success ends the screen.
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/toupiao/addtoupiao");
        request.params("id", id + "");
        request.params("child_id", childId + "");
        request.params("type", voteType + "");
        // the device info key is only used when no token is stored
        request.params(TextUtils.isEmpty(SPUtils.getInstance().getString("sp_token")) ? "shebeixinxi" : "", AppConfig.pushRegistrationId);

        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    SimpleBean bean = gson.fromJson(s, SimpleBean.class);
                    if (bean.getStatus() == 1) {
                        // VoteListActivity checks this result for request code 111 and reloads its
                        // first page.
                        setResult(RESULT_OK);
                        ToastUtils.showShort(bean.getMsg());
                        finish();
                    } else if (bean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(titleBar).setMessage(bean.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                }
            }
        });
    }
}
