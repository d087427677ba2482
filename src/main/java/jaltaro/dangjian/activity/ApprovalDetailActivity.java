/*
 * Shows one approval record and, when opened for action, lets the user approve or reject it or
 * pass it on to another branch. onCreate reads type, id and category (the "name" extra).
 * loadDetail then builds the list and its footers and fetches /api/shenpi/detail, parsing the
 * response with one of four classes chosen by category into label/value rows. Only type 1002 adds
 * the opinion footer and submit button; submitApproval posts the opinion, the agree/reject status
 * and the image at i.d() + "/paint.png" to /api/shenpi/addshenpi. For "zuzhi", the extra button
 * starts a branch pick whose result reaches transfer through onActivityResult; transfer sends two
 * chained requests, the second using the targetUid stored by the detail load.
 */
package jaltaro.dangjian.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.i;
import com.blankj.utilcode.util.o;
import com.blankj.utilcode.util.p;
import com.bumptech.glide.b_2;
import com.bumptech.glide.load.engine.h;
import com.bumptech.glide.request.e;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;
import com.zhouyou.http.request.d;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.DetailedListAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.entity.TypedItemEntity;
import jaltaro.dangjian.fragment.TextDialogFragment;
import jaltaro.dangjian.net.ArticleDetailResponse;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.net.FileInfoResponse;
import jaltaro.dangjian.net.ProfileBean;
import jaltaro.dangjian.net.ZhiyuanzheDetailResponse;
import jaltaro.dangjian.widget.TitleBar;

public class ApprovalDetailActivity extends BaseActivity {
    /**
     * Set from the "type" extra, -1 if absent. 1001 and 1003 only set the title; 1002 also adds
     * the editable footer and the buttons; any other value gets neither a title call nor buttons.
     */
    int type;
    private int id;
    /**
     * Filled only by a successful "zuzhi" detail response. It stays 0 until then, and transfer
     * sends it as "uid".
     */
    private int targetUid;
    /**
     * Taken from the "name" extra. It selects the parser in loadDetail, is sent as "name" with
     * every request and decides whether the transfer button is set up.
     */
    private String category;
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    /**
     * Shared with the adapter: the detail callback appends rows here and then calls
     * notifyDataSetChanged, and the click listener reads subtitles from it by position.
     */
    List<TypedItemEntity> dataList;
    DetailedListAdapter adapter;
    /**
     * Holds iv_paint and the buttons; it is inflated for every type, so the detail callbacks can
     * always load an image into it.
     */
    private View topFooterView;
    /**
     * Holds et_reason and cb_agree; it is only inflated in the 1002 branch and stays null
     * otherwise.
     */
    private View bottomFooterView;
    /**
     * Formats millisecond values, so detail times are multiplied by 1000 before they reach it.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Both are refreshed on each submit attempt from the current opinion text and the current file
     * state.
     */
    private String reason;
    private File paintFile;

    /**
     * Non-OK results are ignored. 173 is the request code passed with the "paint" route in
     * loadDetail, and 103 is the one passed in openBranchSearch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 173) {
                // Reloads iv_paint from the same path that submitApproval checks and uploads, so
                // the preview matches what will be sent.
                b_2.a(activity).a(i.d() + "/paint.png").a(e.b(h.a).a(true)).a(((ImageView) topFooterView.findViewById(R.id.iv_paint)));
            } else if (requestCode == 103) {
                // A missing "id" extra yields -1, which transfer sends unchanged as the branch id.
                transfer(data.getIntExtra("id", -1));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_detail);
        type = getIntent().getIntExtra("type", -1);
        id = getIntent().getIntExtra("id", -1);
        category = getIntent().getStringExtra("name");
        // Must run after the extras are read, because it switches on type and sends id and
        // category.
        loadDetail();
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    /**
     * Validates the footer input, then sends one multipart post. The result either finishes the
     * activity with RESULT_OK or keeps it open with a message.
     */
    private void submitApproval() {
        reason = ((EditText) bottomFooterView.findViewById(R.id.et_reason)).getEditableText().toString().trim();
        paintFile = new File(i.d() + "/paint.png");
        // Both an opinion and the image file are required. A whitespace-only opinion trims to
        // empty, so it is rejected here and no request is made.
        if (TextUtils.isEmpty(reason) || !paintFile.exists()) {
            SnackbarUtils utils = SnackbarUtils.a(titleBar);
            utils.a("请将内容填写完整");
            utils.b();
            return;
        }
        WaitDialog.show(activity, "请稍候...");

        // Status is "1" when cb_agree is checked and "-1" otherwise, so an unchecked agree button
        // always counts as a rejection.
        d request = com.zhouyou.http.a_2.d(AppConfig.BASE_URL + "/api/shenpi/addshenpi");
        request.b("shenpiyijian", reason);
        request.b("status", (((RadioButton) bottomFooterView.findViewById(R.id.cb_agree)).isChecked()) ? "1" : "-1");
        request.b("name", category);
        request.b("id", "" + id);
        // The progress callback is empty, so the wait dialog is the only feedback while the file
        // uploads.
        request.a("file", paintFile, new com.zhouyou.http.c.a_2() {
            @Override
            public void a(long currentSize, long totalSize, boolean done) {
                // upload progress is not shown
            }
        });
        // d() runs when the request starts, before either result callback, and shows a loading
        // snackbar alongside the wait dialog.
        request.a(new f<String>() {
            @Override
            public void d() {
                super.d();
                SnackbarUtils utils = SnackbarUtils.a(titleBar);
                utils.a("正在加载");
                utils.a();
            }

            @Override
            public void a(ApiException e) {
                TipDialog.dismiss();
                e.printStackTrace();
                SnackbarUtils utils = SnackbarUtils.a(titleBar);
                utils.a("服务器错误!错误代码:" + e.getCode());
                utils.b();
            }

            @Override
            public void a(String s) {
                try {
                    TipDialog.dismiss();
                    // Code 1 sets RESULT_OK before finish, so the caller receives it. Code -1
                    // passes "login" on without finishing. Any other code shows the server message
                    // and keeps the form.
                    EmptyResultBean result = gson.fromJson(s, EmptyResultBean.class);
                    if (result.getCode() == 1) {
                        p.b("审批成功");
                        setResult(RESULT_OK);
                        finish();
                    } else if (result.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        com.chenenyu.router.i.a("login").a(activity);
                    } else {
                        SnackbarUtils utils = SnackbarUtils.a(titleBar);
                        utils.a(result.getMsg());
                        utils.a();
                    }
                } catch (Exception e) {
                    // Parse failures, such as a body that does not match EmptyResultBean, land
                    // here with a generic message.
                    e.printStackTrace();
                    SnackbarUtils utils = SnackbarUtils.a(titleBar);
                    utils.a("服务器竟然出错了!");
                    utils.b();
                }
            }
        });
    }

    /**
     * 打开支部选择
     */
    private void openBranchSearch() {
        // Request code 103 routes the picked branch back to onActivityResult, which forwards its
        // "id" extra to transfer. The 1412 value is passed through as given.
        com.chenenyu.router.i.a("branch_search")
                .a("type", 1412)
                .a(103)
                .a(activity);
    }

    /**
     * Called only from the 1002 branch of loadDetail, after topFooterView has been inflated,
     * because it looks both buttons up in that view.
     */
    private void setupBottomButtons() {
        Button ok = topFooterView.findViewById(R.id.btn_ok);
        ok.setVisibility(View.VISIBLE);
        ok.setText("提交");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitApproval();
            }
        });
        // equals is called on category, so the "name" extra has to be present for type 1002. Only
        // "zuzhi" gets the transfer button; for other categories btn_extra keeps its layout
        // defaults.
        if (category.equals("zuzhi")) {
            Button btnExtra = topFooterView.findViewById(R.id.btn_extra);
            // The transfer button is hidden when the token equals "jaltaro", but its text and
            // listener are still set.
            if (AppConfig.channel.equals("jaltaro"))
                btnExtra.setVisibility(View.GONE);
            else
                btnExtra.setVisibility(View.VISIBLE);
            btnExtra.setText("流转");
            btnExtra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openBranchSearch();
                }
            });
        }
    }

    /**
     * Sets up views first and attaches the adapter to an empty list. The list is then filled
     * asynchronously when the detail response arrives.
     */
    private void loadDetail() {
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);

        dataList = new ArrayList<>();
        adapter = new DetailedListAdapter(activity, dataList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                TextView tv_content = view.findViewById(R.id.tv_content);
                Layout layout = tv_content.getLayout();
                if (layout != null) {
                    // Only the last line is checked, since ellipsizing at the end is reported
                    // there. For example, a three-line view whose third line has 5 ellipsized
                    // characters opens the dialog with the full subtitle.
                    int lines = layout.getLineCount() - 1;
                    if (layout.getEllipsisCount(lines) > 0) { // 如果有内容剪掉了,弹出dialog展示全部文字
                        TextDialogFragment dialogFragment = new TextDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("text", dataList.get(position).getSubtitle());
                        dialogFragment.setArguments(bundle);
                        dialogFragment.show(getSupportFragmentManager(), null);
                    }
                }
            }
        });
        // Inflated before the switch, because the 1002 branch attaches a click listener to its
        // iv_paint.
        topFooterView = getLayoutInflater().inflate(R.layout.layout_approval_top_footer, null);
        switch (type) {
            case 1001:
            case 1003:
                initTitleBarWithTitle(titleBar, "审批详情");
                break;
            case 1002:
                initTitleBarWithTitle(titleBar, "申请详情");
                topFooterView.findViewById(R.id.iv_paint).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.chenenyu.router.i.a("paint")
                                .a(173)
                                .a(activity);
                    }
                });
                // Added before topFooterView, so the opinion inputs come first in the footer
                // order.
                bottomFooterView = getLayoutInflater().inflate(R.layout.layout_approval_bottom_footer, null);
                adapter.addFooterView(bottomFooterView);
                setupBottomButtons();
                break;
        }
        adapter.addFooterView(topFooterView);
        recyclerView.setAdapter(adapter);
        // Sends id and category; the response shape depends on category, so parsing is chosen per
        // category below.
        c requestDetail = com.zhouyou.http.a_2.c(AppConfig.BASE_URL + "/api/shenpi/detail");
        requestDetail.b("id", "" + id);
        requestDetail.b("name", category);
        requestDetail.a(new f<String>() {
            @Override
            public void a(ApiException e) {
                e.printStackTrace();
                SnackbarUtils utils = SnackbarUtils.a(titleBar);
                utils.a("服务器错误!错误代码:" + e.getCode());
                utils.b();
            }

            @Override
            public void a(String s) {
                try {
                    // A category outside the four cases adds nothing and leaves the list empty. A
                    // null category makes the switch throw, and the catch below reports that.
                    switch (category) {
                        case "minsheng": {
                            ProfileBean result = gson.fromJson(s, ProfileBean.class);
                            if (result.getCode() == 1) {
                                dataList.add(new TypedItemEntity("申请事项", result.getData().getApplyItem()));
                                dataList.add(new TypedItemEntity("申请人", result.getData().getApplicant()));
                                dataList.add(new TypedItemEntity("备注", result.getData().getRemark()));
                                // Times arrive in seconds and are multiplied by 1000L into
                                // milliseconds; for example, 90 becomes 90000 before formatting
                                // with dateFormat.
                                dataList.add(new TypedItemEntity("申请日期", o.a(result.getData().getApplyTime() * 1000L, dateFormat)));
                                // A result of 0 counts as undecided, so no approval rows or image
                                // are added. 1 shows the agree text, and any other non-zero value,
                                // for example -1, shows the reject text.
                                if (result.getData().getResult() != 0) {
                                    dataList.add(new TypedItemEntity("审批日期", o.a(result.getData().getApproveTime() * 1000L, dateFormat)));
                                    dataList.add(new TypedItemEntity("申请结果", (result.getData().getResult() == 1) ? "同意" : "驳回"));
                                    dataList.add(new TypedItemEntity("意见", result.getData().getOpinion()));
                                    // The image URL is relative and is prefixed with BASE_URL. An
                                    // empty or null URL leaves iv_paint as it is.
                                    if (!TextUtils.isEmpty(result.getData().getImageUrl()))
                                        b_2.a(activity).a(AppConfig.BASE_URL + result.getData().getImageUrl()).a(((ImageView) topFooterView.findViewById(R.id.iv_paint)));
                                }
                                // The rows were added to the shared list in place, so this call is
                                // what makes them appear.
                                adapter.notifyDataSetChanged();
                            } else if (result.getCode() == -1) {
                                p.b("身份信息已过期,请重新登录");
                                com.chenenyu.router.i.a("login").a(activity);
                            } else {
                                SnackbarUtils utils = SnackbarUtils.a(titleBar);
                                utils.a(result.getMsg());
                                utils.a();
                            }
                            break;
                        }
                        // Same flow as minsheng, with contact and specialty rows added between
                        // applicant and remark.
                        case "zhiyuanzhe": {
                            ZhiyuanzheDetailResponse result = gson.fromJson(s, ZhiyuanzheDetailResponse.class);
                            if (result.getCode() == 1) {
                                dataList.add(new TypedItemEntity("申请事项", result.getData().getApplyItem()));
                                dataList.add(new TypedItemEntity("申请人", result.getData().getApplicant()));
                                dataList.add(new TypedItemEntity("联系方式", result.getData().getContact()));
                                dataList.add(new TypedItemEntity("擅长", result.getData().getSpecialty()));
                                dataList.add(new TypedItemEntity("备注", result.getData().getRemark()));
                                dataList.add(new TypedItemEntity("申请日期", o.a(result.getData().getApplyTime() * 1000L, dateFormat)));
                                if (result.getData().getResult() != 0) {
                                    dataList.add(new TypedItemEntity("审批日期", o.a(result.getData().getApproveTime() * 1000L, dateFormat)));
                                    dataList.add(new TypedItemEntity("申请结果", (result.getData().getResult() == 1) ? "同意" : "驳回"));
                                    dataList.add(new TypedItemEntity("意见", result.getData().getOpinion()));
                                    if (!TextUtils.isEmpty(result.getData().getImageUrl()))
                                        b_2.a(activity).a(AppConfig.BASE_URL + result.getData().getImageUrl()).a(((ImageView) topFooterView.findViewById(R.id.iv_paint)));
                                }
                                adapter.notifyDataSetChanged();
                            } else if (result.getCode() == -1) {
                                p.b("身份信息已过期,请重新登录");
                                com.chenenyu.router.i.a("login").a(activity);
                            } else {
                                SnackbarUtils utils = SnackbarUtils.a(titleBar);
                                utils.a(result.getMsg());
                                utils.a();
                            }
                            break;
                        }
                        // Unlike minsheng and zhiyuanzhe, the error text here comes from
                        // getMessage. targetUid is saved for a later transfer.
                        case "zuzhi": {
                            ArticleDetailResponse result = gson.fromJson(s, ArticleDetailResponse.class);
                            if (result.getCode() == 1) {
                                dataList.add(new TypedItemEntity("申请人", result.getData().getApplicant()));
                                dataList.add(new TypedItemEntity("当前组织机构", result.getData().getCurrentOrg()));
                                dataList.add(new TypedItemEntity("目标组织机构", result.getData().getTargetOrg()));
                                dataList.add(new TypedItemEntity("申请日期", o.a(result.getData().getApplyTime() * 1000L, dateFormat)));
                                if (result.getData().getResult() != 0) {
                                    dataList.add(new TypedItemEntity("审批日期", o.a(result.getData().getApproveTime() * 1000L, dateFormat)));
                                    dataList.add(new TypedItemEntity("申请结果", (result.getData().getResult() == 1) ? "同意" : "驳回"));
                                    dataList.add(new TypedItemEntity("意见", result.getData().getOpinion()));
                                    if (!TextUtils.isEmpty(result.getData().getImageUrl()))
                                        b_2.a(activity).a(AppConfig.BASE_URL + result.getData().getImageUrl()).a(((ImageView) topFooterView.findViewById(R.id.iv_paint)));
                                }
                                adapter.notifyDataSetChanged();
                                // Set only on code 1. If this response is missing or fails,
                                // transfer sends 0 as the uid.
                                targetUid = result.getData().getTargetUid();
                            } else if (result.getCode() == -1) {
                                p.b("身份信息已过期,请重新登录");
                                com.chenenyu.router.i.a("login").a(activity);
                            } else {
                                SnackbarUtils utils = SnackbarUtils.a(titleBar);
                                utils.a(result.getMessage());
                                utils.a();
                            }
                            break;
                        }
                        // The content row gets the extra 1002 argument, which no other row in this
                        // file uses. The error text again comes from getMessage.
                        case "gongwen": {
                            FileInfoResponse result = gson.fromJson(s, FileInfoResponse.class);
                            if (result.getCode() == 1) {
                                dataList.add(new TypedItemEntity("审批事项", result.getData().getApproveItem()));
                                dataList.add(new TypedItemEntity("内容", result.getData().getContent(), 1002));
                                dataList.add(new TypedItemEntity("单位", result.getData().getUnit()));
                                dataList.add(new TypedItemEntity("申请日期", o.a(result.getData().getApplyTime() * 1000L, dateFormat)));
                                if (result.getData().getResult() != 0) {
                                    dataList.add(new TypedItemEntity("审批日期", o.a(result.getData().getApproveTime() * 1000L, dateFormat)));
                                    dataList.add(new TypedItemEntity("申请结果", (result.getData().getResult() == 1) ? "同意" : "驳回"));
                                    dataList.add(new TypedItemEntity("意见", result.getData().getOpinion()));
                                    if (!TextUtils.isEmpty(result.getData().getImageUrl()))
                                        b_2.a(activity).a(AppConfig.BASE_URL + result.getData().getImageUrl()).a(((ImageView) topFooterView.findViewById(R.id.iv_paint)));
                                }
                                adapter.notifyDataSetChanged();
                            } else if (result.getCode() == -1) {
                                p.b("身份信息已过期,请重新登录");
                                com.chenenyu.router.i.a("login").a(activity);
                            } else {
                                SnackbarUtils utils = SnackbarUtils.a(titleBar);
                                utils.a(result.getMessage());
                                utils.a();
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Covers malformed JSON as well as a null data object reached through the
                    // getters.
                    e.printStackTrace();
                    SnackbarUtils utils = SnackbarUtils.a(titleBar);
                    utils.a("服务器竟然出错了!");
                    utils.b();
                }
            }
        });
    }

    /**
     * Two chained requests. The first posts an addshenpi with opinion "流转" and status "-1" for
     * this record. Only if that returns code 1 does the second request send the picked branch id
     * and targetUid to /api/zhibu/zhuanjie.
     */
    private void transfer(int branchId) {
        WaitDialog.show(activity, "请稍候...");
        d request = com.zhouyou.http.a_2.d(AppConfig.BASE_URL + "/api/shenpi/addshenpi");
        request.b("shenpiyijian", "流转");
        request.b("status", "-1");
        request.b("name", category);
        request.b("id", "" + id);
        request.a(new f<String>() {
            @Override
            public void a(ApiException e) {
                // The wait dialog is closed on every exit path of the first request, whether it
                // fails, returns a code or fails to parse.
                TipDialog.dismiss();
                e.printStackTrace();
                SnackbarUtils utils = SnackbarUtils.a(titleBar);
                utils.a("服务器错误!错误代码:" + e.getCode());
                utils.b();
            }

            @Override
            public void a(String s) {
                try {
                    EmptyResultBean result = gson.fromJson(s, EmptyResultBean.class);
                    if (result.getCode() == 1) {
                        // Built inside the success branch, so the move is never requested unless
                        // the first post succeeded. This local request shadows the outer one.
                        c request = com.zhouyou.http.a_2.c(AppConfig.BASE_URL + "/api/zhibu/zhuanjie");
                        request.b("id", branchId + "");
                        request.b("uid", "" + targetUid);
                        request.a(new f<String>() {
                            @Override
                            public void a(ApiException e) {
                                // A failure here comes after the first post has already succeeded;
                                // the message includes the exception text.
                                TipDialog.dismiss();
                                e.printStackTrace();
                                p.b("网络异常" + e.getMessage());
                            }

                            @Override
                            public void a(String s) {
                                try {
                                    TipDialog.dismiss();
                                    EmptyResultBean result = gson.fromJson(s, EmptyResultBean.class);
                                    // Code 1 finishes the activity with RESULT_OK, in the same way
                                    // submitApproval does on success.
                                    if (result.getCode() == 1) {
                                        setResult(RESULT_OK);
                                        finish();
                                    } else if (result.getCode() == -1) {
                                        TipDialog.dismiss();
                                        p.b("身份信息已过期,请重新登录");
                                        com.chenenyu.router.i.a("login").a(activity);
                                    } else TipDialog.dismiss();
                                    p.b(result.getMsg());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    SnackbarUtils utils = SnackbarUtils.a(titleBar);
                                    utils.a("服务器竟然出错了!");
                                    utils.b();
                                }
                            }
                        });
                    } else if (result.getCode() == -1) {
                        // Code -1 passes "login" on and leaves the activity open, so the move
                        // request is not sent.
                        TipDialog.dismiss();
                        p.b("身份信息已过期,请重新登录");
                        com.chenenyu.router.i.a("login").a(activity);
                    } else {
                        TipDialog.dismiss();
                        SnackbarUtils utils = SnackbarUtils.a(titleBar);
                        utils.a(result.getMsg());
                        utils.a();
                    }
                } catch (Exception e) {
                    TipDialog.dismiss();
                    e.printStackTrace();
                    SnackbarUtils utils = SnackbarUtils.a(titleBar);
                    utils.a("服务器竟然出错了!");
                    utils.b();
                }
            }
        });
    }
}
