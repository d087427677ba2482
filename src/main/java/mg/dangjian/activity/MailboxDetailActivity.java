/*
 * Shows one mailbox letter passed in the intent and lets the user post a reply when allowed.
 * initViews fills the title, time, author, avatar and content from the "data" parcelable. It shows
 * an existing reply, or otherwise shows the release button only when the is_reply extra is true.
 * Attached images go in a three-column grid. Tapping release remembers the action and opens a
 * bottom edit popup. onMessageEvent takes an EditEvent on the main thread, sends its text to the
 * reply endpoint and, on success, sets RESULT_OK and shows the reply in place.
 */
package mg.dangjian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.Route;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import de.hdodenhof.circleimageview.CircleImageView;

import mg.dangjian.R;
import mg.dangjian.adapter.ImgListAdapter;
import mg.dangjian.base.BaseBusActivity;
import mg.dangjian.model.EditEvent;
import mg.dangjian.net.MailboxListBean;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.TimeUtils;
import mg.dangjian.widget.CustomEditTextBottomPopup;
import mg.dangjian.widget.TitleBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route("mail_box_detail")
public class MailboxDetailActivity extends BaseBusActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private TextView titleView;
    private TextView timeView;
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView contentView;
    private TextView replyView;
    private RecyclerView picRecyclerView;
    private TextView releaseView;
    /**
     * Holds the id of the view that opened the popup. onMessageEvent acts only when it equals
     * tv_release, so an EditEvent that arrives before release was tapped is ignored, because the
     * field is still 0.
     */
    int pendingActionId;

    /**
     * Read from the "data" extra; when absent, none of the views are filled and release is never
     * made visible here.
     */
    MailboxListBean.DataBean.ListBean mailbox;
    /**
     * Defaults to false when the extra is missing, which keeps the release button hidden.
     */
    boolean isReply = false;

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleView = findViewById(R.id.tv_title);
        timeView = findViewById(R.id.tv_time);
        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_name);
        contentView = findViewById(R.id.tv_content);
        replyView = findViewById(R.id.tv_reply);
        releaseView = findViewById(R.id.tv_release);
        picRecyclerView = findViewById(R.id.rv_pic);
        releaseView.setOnClickListener(this);

        mailbox = getIntent().getParcelableExtra("data");
        isReply = getIntent().getBooleanExtra("is_reply", false);
        if (mailbox != null) {
            titleView.setText(mailbox.getTitle());
            timeView.setText(TimeUtils.formatTimeAgo(mailbox.getCreate_time()));
            nameView.setText(mailbox.getUsername());
            contentView.setText(mailbox.getContent());
            // The avatar path is relative and is loaded from the app's base URL.
            Glide.with(activity).load(AppConfig.baseUrl + mailbox.getAvatar()).into(avatarView);

            // An existing reply wins: when reply content is present, the release button is not
            // made visible even if isReply is true. The reply text is the prefix and reply, a
            // blank line, then the reply time formatted as time-ago.
            if (!TextUtils.isEmpty(mailbox.getHuifucontent())) {
                replyView.setVisibility(View.VISIBLE);
                replyView.setText("领导回复:" + mailbox.getHuifucontent() + "\r\n \r\n" + TimeUtils.formatTimeAgo(mailbox.getHuifutime()));
            } else if (isReply) {
                releaseView.setVisibility(View.VISIBLE);
            }

            // The grid is shown only for a non-null, non-empty image list; otherwise the view
            // keeps its layout visibility.
            if (mailbox.getCover_id() != null && mailbox.getCover_id().size() > 0) {
                picRecyclerView.setVisibility(View.VISIBLE);
                picRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
                BaseQuickAdapter<String, BaseViewHolder> adapter = new ImgListAdapter(activity, mailbox.getCover_id());
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        Intent intent = new Intent(activity, DragPhotoActivity.class);
                        // The tapped cell's screen position and size are passed along with its
                        // image path. overridePendingTransition(0, 0) suppresses the default
                        // window animation.
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        // position indexes the same cover list the adapter was built from.
                        intent.putExtra("img", mailbox.getCover_id().get(position));
                        intent.putExtra("left", location[0]);
                        intent.putExtra("top", location[1]);
                        intent.putExtra("height", view.getHeight());
                        intent.putExtra("width", view.getWidth());
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                });
                picRecyclerView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the release button is handled, and it opens a popup that shows the soft keyboard on
        // open.
        if (v.getId() == R.id.tv_release) {
            pendingActionId = v.getId();
            BasePopupView popupView = new XPopup.Builder(activity).autoOpenSoftInput(true).asCustom(new CustomEditTextBottomPopup(activity));
            popupView.show();
        }
    }

    /**
     * setupBackButton runs after initViews because titleBar is assigned there.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_detail);
        initViews();
        setupBackButton(titleBar, true);
        setStatusBarColor(R.color.white, true);
    }

    /**
     * Runs on the main thread because the callbacks below touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final EditEvent event) {
        if (pendingActionId == R.id.tv_release) {
            // An empty message shows a prompt and sends nothing, so the popup can be reopened with
            // release still visible.
            if (TextUtils.isEmpty(event.getMessage())) {
                SnackbarUtils.with(titleBar).setMessage("请填写完整").show();
            } else {

                // Sends the reply text and the letter id, turned into a string, as query
                // parameters of a GET.
                EasyHttp.get(AppConfig.baseUrl + "/api/xinxiang/addhuifu")
                        .params("content", event.getMessage())
                        .params("id", mailbox.getId() + "")
                        .execute(new SimpleCallBack<String>() {
                            @Override
                            public void onError(ApiException e) {
                                e.printStackTrace();

                                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                            }

                            @Override
                            public void onSuccess(String s) {
                                try {
                                    SimpleBean simpleBean = gson.fromJson(s, SimpleBean.class);
                                    // On status 1 the result is set to RESULT_OK, which makes
                                    // MailboxListActivity reload page 1 for request 110. The new
                                    // reply is drawn locally with a timestamp one second before
                                    // now, formatted as time-ago, instead of fetching the letter
                                    // again.
                                    if (simpleBean.getStatus() == 1) {
                                        SnackbarUtils.with(titleBar).setMessage(simpleBean.getMsg()).show();
                                        setResult(RESULT_OK);
                                        releaseView.setVisibility(View.GONE);
                                        replyView.setVisibility(View.VISIBLE);
                                        replyView.setText("领导回复:" + event.getMessage() + "\r\n \r\n"
                                                + TimeUtils.formatTimeAgo(System.currentTimeMillis()-1000));
                                    } else if (simpleBean.getStatus() == -1) {
                                        ToastUtils.showShort("身份信息已过期,请重新登录");
                                        Router.build("login").go(activity);
                                    } else {
                                        SnackbarUtils.with(titleBar).setMessage(simpleBean.getMsg()).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                                }
                            }
                        });
            }
        }
    }
}
