/*
 * Shows a group's members as a list split into sections by the upper-cased first letter of each
 * member's hint. When the intent flag "admin" is true, it also lets the user invite the selected
 * members. On creation initViews reads the flag, adds the invite action for admins and starts
 * loadMembers; a successful response goes to buildSections, which fills the shared sections list
 * and sets the adapter. inviteMembers later walks that same list for selected items, so it does
 * nothing until a load has succeeded. In both requests, response code 1 means success and -1 an
 * expired login.
 */
package jaltaro.dangjian.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import java.util.ArrayList;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.GroupMemberListAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.entity.GroupMemberListSection;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.net.SelectItemListResponse;
import jaltaro.dangjian.utils.PinyinUtils;
import jaltaro.dangjian.widget.TitleBar;

public class GroupMemberListActivity extends BaseActivity {
    /**
     * Read once from the intent extra "admin", false when absent. It decides whether the invite
     * action exists and is also passed to the adapter.
     */
    boolean isAdmin;
    /**
     * Null until the first successful load. It holds headers and member entries in display order
     * and is the only place inviteMembers reads selections from.
     */
    List<GroupMemberListSection> sections;
    GroupMemberListAdapter adapter;
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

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
        refreshLayout.h(false);
        refreshLayout.d(false);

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
        loadMembers();
    }

    private void loadMembers() {
        // The member list is requested with no parameters of its own. The callback runs once, with
        // either an error or the raw response text.
        c request = EasyHttp.c(AppConfig.baseUrl + "/api/zhibu/zhibudangyuan");
        request.a(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils snackbarUtils = SnackbarUtils.with(titleBar);
                snackbarUtils.setMessage("服务器错误!错误代码:" + e.getCode());
                snackbarUtils.b();
                refreshLayout.a();
                refreshLayout.a(false);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // A parse failure, a null result or an exception thrown inside buildSections
                    // is caught below and ends in the generic server-error snackbar.
                    SelectItemListResponse result = gson.fromJson(response, SelectItemListResponse.class);
                    if (result.getCode() == 1) {
                        buildSections(result.getItems());
                    } else if (result.getCode() == -1) {
                        // Code -1 is an expired login: the user is told and the login route is
                        // built with this activity, but this screen is not finished.
                        ToastUtils.b("身份信息已过期,请重新登录");
                        Router.build("login").a(activity);
                    } else {
                        SnackbarUtils snackbarUtils = SnackbarUtils.with(refreshLayout);
                        snackbarUtils.setMessage(result.getMessage());
                        snackbarUtils.a();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    SnackbarUtils snackbarUtils = SnackbarUtils.with(titleBar);
                    snackbarUtils.setMessage("服务器竟然出错了!");
                    snackbarUtils.b();
                }
            }
        });
    }

    /**
     * Groups items in the letter order of the R.array.ABC array, scanning every item once per
     * letter. Example: if the array lists L before Z and three hints give first letters l, Z and
     * z, the result is header "L (1人)", its item, header "Z (2人)", then those two items in their
     * original order. A hint whose first letter matches no array entry is left out of the list.
     */
    private void buildSections(List<SelectItemListResponse.SelectItem> items) {
        // A fresh list on each call, so a reload replaces the sections rather than appending to
        // them.
        sections = new ArrayList();
        String[] letters = getResources().getStringArray(R.array.ABC);
        for (String s : letters) {
            List<Integer> positions = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (TextUtils.equals(
                        PinyinUtils.getFirstLetter(items.get(i).getHint()).toUpperCase(), s)) {
                    positions.add(i);
                }
            }
            if (positions.size() > 0) {
                sections.add(new GroupMemberListSection(true, s + " (" + positions.size() + "人)"));
                for (int pos : positions) {
                    sections.add(new GroupMemberListSection(items.get(pos)));
                }
            }
        }
        // sections is never null at this point, so only the size check matters. An empty result
        // leaves the RecyclerView without a new adapter, and nothing from this response is shown.
        if (sections != null && sections.size() > 0) {
            adapter = new GroupMemberListAdapter(activity, R.layout.layout_group_member_item, R.layout.layout_section_head, sections, isAdmin);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Sends the selected members as one comma-separated string; each entry is the item's hint and
     * sort order joined by an underscore. Example: selected items with hints A and B and sort
     * orders 3 and 7 give "A_3,B_7". Headers are skipped. If nothing has loaded yet or nothing is
     * selected, the builder stays empty and the method returns without a request or a message.
     */
    private void inviteMembers() {
        StringBuilder stringBuilder = new StringBuilder();
        if (sections != null && sections.size() > 0) {
            for (GroupMemberListSection section : sections) {
                if (!section.isHeader && section.t.isSelected()) {
                    stringBuilder.append(section.t.getHint() + "_" + section.t.getSortOrder() + ",");
                }
            }
        }
        if (stringBuilder.length() > 0) {
            WaitDialog.show(activity, "请稍候...");
            c request = EasyHttp.c(AppConfig.baseUrl + "/api/qquser/add_api_member");
            // Dropping the last character removes the trailing comma that each entry appends.
            request.b("username", stringBuilder.substring(0, stringBuilder.length() - 1));
            request.a(new SimpleCallBack<String>() {
                @Override
                public void onError(ApiException e) {
                    // The wait dialog shown before the request is dismissed first in both
                    // outcomes, so it does not stay up after the reply.
                    TipDialog.dismiss();
                    e.printStackTrace();
                    SnackbarUtils snackbarUtils = SnackbarUtils.with(titleBar);
                    snackbarUtils.setMessage("服务器错误!错误代码:" + e.getCode());
                    snackbarUtils.b();
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        TipDialog.dismiss();
                        EmptyResultBean result = gson.fromJson(response, EmptyResultBean.class);
                        if (result.getCode() == 1) {
                            ToastUtils.b(result.getMsg());
                            // On success the screen closes with RESULT_OK for the activity that
                            // started it.
                            setResult(RESULT_OK);
                            finish();
                        } else if (result.getCode() == -1) {
                            ToastUtils.b("身份信息已过期,请重新登录");
                            Router.build("login").a(activity);
                        } else {
                            SnackbarUtils snackbarUtils = SnackbarUtils.with(titleBar);
                            snackbarUtils.setMessage(result.getMsg());
                            snackbarUtils.a();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        SnackbarUtils snackbarUtils = SnackbarUtils.with(titleBar);
                        snackbarUtils.setMessage("服务器竟然出错了!");
                        snackbarUtils.b();
                    }
                }
            });
        }
    }
}
