/*
 * Shows the members returned by the member endpoint, grouped under letter headers. When the screen
 * is opened with the admin extra, it also lets the user send the selected members to the invite
 * endpoint. loadMembers runs once from initViews, and its success path calls showMembers.
 * showMembers rebuilds the sections list, which the adapter displays and inviteMembers later
 * scans, so an invite finds people only after a load has succeeded. Every response carries a
 * status: 1 means success, -1 sends the user to the login route, and any other value is shown as a
 * message.
 */
package mg.dangjian.activity;

import android.graphics.Color;
import android.os.Bundle;
import com.chenenyu.router.annotation.Route;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.GroupMemberListAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.entity.GroupMemberListSection;
import mg.dangjian.net.GroupMemberListBean;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.PinyinUtils;
import mg.dangjian.widget.TitleBar;
import com.zhouyou.http.EasyHttp;

@Route("group_member_list")
public class GroupMemberListActivity extends BaseActivity {

    private TitleBar titleBar;

    private RecyclerView recyclerView;

    private SmartRefreshLayout refreshLayout;

    /**
     * Read once from the admin extra. It decides whether the invite action exists and is passed to
     * the adapter when the list is built.
     */
    boolean isAdmin;

    GroupMemberListAdapter adapter;

    /**
     * Header and member rows in display order. showMembers rebuilds it and inviteMembers scans it;
     * it stays null until the first successful load.
     */
    List<GroupMemberListSection> sections;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        initViews();
        initTitleBarWithTitle(titleBar, "群成员");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Both pull gestures are turned off, so the list loads only once, from initViews.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        isAdmin = getIntent().getBooleanExtra("admin", false);
        if (isAdmin) {
            titleBar.setActionTextColor(Color.WHITE);
            titleBar.addAction(new TitleBar.TextAction("邀请进群") {
                @Override
                public void performAction(View view) {
                    inviteMembers();
                }
            });
        }
        // Runs after the title bar and refresh layout are bound, because the callbacks write their
        // messages to those views.
        loadMembers();
    }

    /**
     * Sends every selected member row to the invite endpoint in one GET request, and on status 1
     * returns RESULT_OK to the caller and closes. With nothing selected, or before the list has
     * loaded, it does nothing and no dialog appears.
     */
    private void inviteMembers() {
        StringBuilder uidBuilder = new StringBuilder();
        if (sections != null && sections.size() > 0) {
            for (GroupMemberListSection item : sections) {
                // Only non-header rows are read, since showMembers builds headers from a title
                // string alone.
                if (!item.isHeader && item.t.isSelect()) {
                    uidBuilder.append(item.t.getUsername() + "_" + item.t.getUid() + ",");
                }
            }
        }
        if (uidBuilder.length() > 0) {
            WaitDialog.show(activity, "请稍候...");
            GetRequest request = EasyHttp
                    .get(AppConfig.baseUrl + "/api/qquser/add_api_member");
            // Drops the trailing comma, so selected members A with uid 3 and B with uid 7 give the
            // parameter A_3,B_7.
            request.params("username", uidBuilder.substring(0, uidBuilder.length() - 1));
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
                        SimpleBean bean =
                                gson.fromJson(s, SimpleBean.class);
                        if (bean.getStatus() == 1) {
                            ToastUtils.showShort(bean.getMsg());
                            setResult(RESULT_OK);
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

    /**
     * Fetches the member list and hands its data to showMembers on status 1. A response that fails
     * to parse lands in the catch and shows a generic error.
     */
    private void loadMembers() {
        EasyHttp
                .get(AppConfig.baseUrl + "/api/zhibu/zhibudangyuan")
                .execute(new SimpleCallBack<String>() {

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
                            GroupMemberListBean bean =
                                    gson.fromJson(s, GroupMemberListBean.class);
                            if (bean.getStatus() == 1) {
                                showMembers(bean.getData());
                            } else if (bean.getStatus() == -1) {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(activity);
                            } else {
                                SnackbarUtils.with(refreshLayout).setMessage(bean.getMsg()).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                        }
                    }
                });
    }

    /**
     * Groups members by the uppercased first letter of their username, following the order of the
     * ABC string array. For each letter it scans the whole list, so the cost is letters times
     * members. A member whose letter matches no array entry gets no row.
     */
    private void showMembers(List<GroupMemberListBean.DataBean> data) {
        sections = new ArrayList<>();
        String[] indexArray = getResources().getStringArray(R.array.ABC);
        for (String index : indexArray) {
            List<Integer> indexList = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                if (TextUtils.equals(
                        PinyinUtils.getFirstLetter(data.get(i).getUsername())
                                .toUpperCase(),
                        index)) {
                    indexList.add(i);
                }
            }
            if (indexList.size() > 0) {
                // The header text is the letter followed by a count, so three members starting
                // with Z give "Z (3人)".
                sections.add(new GroupMemberListSection(true,
                        index + " (" + indexList.size() + "人)"));
                for (Integer sub : indexList) {
                    sections.add(new GroupMemberListSection(data.get(sub)));
                }
            }
        }
        // If no member matched, no adapter is set and the list stays empty.
        if (sections != null && sections.size() > 0) {
            adapter = new GroupMemberListAdapter(activity,
                    R.layout.layout_group_member_item,
                    R.layout.layout_section_head, sections, isAdmin);
            recyclerView.setAdapter(adapter);
        }

    }

}
