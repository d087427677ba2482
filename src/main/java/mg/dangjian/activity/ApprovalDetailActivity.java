/*
 * Shows one approval record and, for caller type 1002, lets the user sign it and then approve or
 * reject it. onCreate reads the type, record id and module name from the launching Intent.
 * initViews then builds the list adapter and footers and fetches the record, turning the
 * module-specific response into label/value rows. submitApproval uploads the opinion, the
 * agree/reject choice and the signature stored as paint.png, which is drawn in a screen opened
 * with request code 173. For the zuzhi module, transfer posts an approval with status -1 and then
 * moves the applicant to a branch picked through request code 103.
 */
package mg.dangjian.activity;

import android.content.Intent;
import com.chenenyu.router.annotation.Route;
import com.chenenyu.router.Router;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.body.ProgressResponseCallBack;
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
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;
import com.zhouyou.http.request.PostRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.DetailedListAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.entity.DetailedListEntity;
import mg.dangjian.fragment.TextDialogFragment;
import mg.dangjian.net.GWDetailBean;
import mg.dangjian.net.MSDetailBean;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.net.ZYZDetailBean;
import mg.dangjian.net.ZZDetailBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

/**
 * 审批详情
 */
@Route("approval_detail")
public class ApprovalDetailActivity extends BaseActivity {
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    /**
     * Rows shown by adapter. Only the detail response in initViews adds to it, and nothing clears
     * it.
     */
    List<DetailedListEntity> detailList;
    DetailedListAdapter adapter;
    /**
     * Footer holding the iv_paint signature image and the btn_ok and btn_extra buttons. It is
     * inflated for every type, so any module's response can load a stored signature into it.
     */
    private View topFooterView;
    /**
     * Footer with the et_reason field and the cb_agree radio button. It is inflated only for type
     * 1002 and stays null otherwise; submitApproval reads it, but the button that calls
     * submitApproval is also wired only for that type.
     */
    private View bottomFooterView;
    /**
     * Taken from the Intent extra "type", or -1 when the extra is absent. It decides the title and
     * whether the signing controls are built.
     */
    int approvalType;
    private int approvalId;
    private String reason;
    /**
     * Applicant uid from a successful zuzhi detail response. It stays 0 until then, and transfer
     * sends it as the uid parameter.
     */
    private int applicantUid;
    /**
     * Set to paint.png in the internal app files directory, the same path the 173 result reloads.
     */
    private File paintFile;
    /**
     * 审批数据模块名
     */
    private String moduleName;

    /**
     * One formatter shared by every date row, with minute precision.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Handles results from the two screens this activity starts. Code 103 comes from
     * openBranchSearch: it passes the picked "id" (-1 if absent) to transfer. Code 173 reloads the
     * signature image. Results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 103:
                    transfer(data.getIntExtra("id", -1));
                    break;
                case 173:
                    // Memory and disk caching are both skipped because every signature is written
                    // to the same path. A cached bitmap would otherwise show the previous drawing
                    // after a redraw.
                    Glide.with(activity).load(PathUtils.getInternalAppFilesPath() + "/paint.png").apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).skipMemoryCache(true))
                            .into((ImageView) topFooterView.findViewById(R.id.iv_paint));
                    break;
                default:
                    break;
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
        // The extras must be read before initViews, which branches on approvalType and sends
        // approvalId and moduleName with the detail request.
        approvalType = getIntent().getIntExtra("type", -1);
        approvalId = getIntent().getIntExtra("id", -1);
        moduleName = getIntent().getStringExtra("name");
        initViews();
        setStatusBarColor(R.color.colorPrimaryDark, false);

    }

    /**
     * 提交审批
     */
    private void submitApproval() {
        // Both a non-blank reason and an existing signature file are required. Without them an
        // error snackbar is shown and nothing is sent.
        reason = ((EditText) bottomFooterView.findViewById(R.id.et_reason)).getEditableText().toString().trim();
        paintFile = new File(PathUtils.getInternalAppFilesPath() + "/paint.png");
        if (TextUtils.isEmpty(reason) || !paintFile.exists()) {
            SnackbarUtils.with(titleBar).setMessage("请将内容填写完整").showError();
            return;
        }
        // A WaitDialog is shown here, and each callback calls TipDialog.dismiss when the request
        // ends.
        WaitDialog.show(activity, "请稍候...");
        // status is "1" when the agree radio is checked and "-1" otherwise. The id goes out as a
        // string, so 42 is sent as "42".
        PostRequest request = EasyHttp.post(AppConfig.baseUrl + "/api/shenpi/addshenpi")
                .params("shenpiyijian", reason)
                .params("status", ((RadioButton) bottomFooterView.findViewById(R.id.cb_agree)).isChecked() ? "1" : "-1")
                .params("name", moduleName)
                .params("id", approvalId + "");
        // Attaches the signature as the multipart "file" part. The progress callback is empty, so
        // upload progress is not shown.
        request.params("file", paintFile, new ProgressResponseCallBack() {
            @Override
            public void onResponseProgress(long progress, long total, boolean done) {

            }
        });
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                SnackbarUtils.with(titleBar).setMessage("正在加载").show();
            }

            @Override
            public void onError(ApiException e) {
                TipDialog.dismiss();
                e.printStackTrace();
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
            }

            // Response status 1 means the approval is stored: RESULT_OK is set so the caller can
            // react, and the screen closes. Status -1 means the login has expired and routes to
            // the login screen. Any other status shows the server's msg. A body that fails to
            // parse falls to the catch block.
            @Override
            public void onSuccess(String s) {
                try {
                    TipDialog.dismiss();
                    SimpleBean resultBean = gson.fromJson(s, SimpleBean.class);
                    if (resultBean.getStatus() == 1) {
                        ToastUtils.showShort("审批成功");
                        setResult(RESULT_OK);
                        finish();
                    } else if (resultBean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(titleBar).setMessage(resultBean.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                }
            }
        });
    }

    private void openBranchSearch() {
        // Starts the branch picker with request code 103, so onActivityResult can hand the chosen
        // id to transfer.
        Router.build("branch_search").with("type", 1412).requestCode(103).go(activity);
    }

    /**
     * 设置底部按钮, 根据不同的情况显示不同数量的按钮
     */
    private void setupExtraButtons() {
        // Type 1002 always turns btn_ok in the top footer into the submit button.
        Button submitBtn = topFooterView.findViewById(R.id.btn_ok);
        submitBtn.setVisibility(View.VISIBLE);
        submitBtn.setText("提交");
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitApproval();
            }
        });
        // Only the "zuzhi" module offers transfer. The button is hidden for the "jaltaro" token,
        // but its label and listener are set either way.
        if (moduleName.equals("zuzhi")) {
            Button transferBtn = topFooterView.findViewById(R.id.btn_extra);
            if (AppConfig.channel.equals("jaltaro")){
                transferBtn.setVisibility(View.GONE);
            }else {
                transferBtn.setVisibility(View.VISIBLE);
            }
            transferBtn.setText("流转");
            transferBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openBranchSearch();
                }
            });
        }
    }

    /**
     * Sets up the list and footers first and issues the detail request last. Rows appear only when
     * that response arrives and notifyDataSetChanged runs.
     */
    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);
        detailList = new ArrayList<>();
        adapter = new DetailedListAdapter(activity, detailList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                // Tapping a row opens the full text in a dialog only when the row's content is cut
                // off, meaning the last laid-out line reports ellipsized characters. If the
                // TextView has no layout yet, getLayout returns null and the tap does nothing.
                TextView contentTV = view.findViewById(R.id.tv_content);
                Layout layout = contentTV.getLayout();
                if (layout != null) {
                    int lines = layout.getLineCount();
                    if (layout.getEllipsisCount(lines - 1) > 0) {
                        TextDialogFragment dialogFragment = new TextDialogFragment();
                        Bundle bundle = new Bundle();
                        // The dialog receives the untruncated content of the entry at the tapped
                        // position i.
                        bundle.putString("text", detailList.get(i).getContent());
                        dialogFragment.setArguments(bundle);
                        dialogFragment.show(getSupportFragmentManager(), null);
                    }
                }
            }
        });
        topFooterView = getLayoutInflater().inflate(R.layout.layout_approval_top_footer, null);
        // Types 1001 and 1003 only set a title, which leaves the screen read-only. Type 1002 also
        // wires the signature picker, the reason footer and the buttons. Any other value sets no
        // title and adds no controls.
        switch (approvalType) {
            case 1001:
            case 1003:
                initTitleBarWithTitle(titleBar, "审批详情");
                break;
            case 1002:
                initTitleBarWithTitle(titleBar, "申请详情");
                topFooterView.findViewById(R.id.iv_paint).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Router.build("paint").requestCode(173).go(activity);
                    }
                });
                bottomFooterView = getLayoutInflater().inflate(R.layout.layout_approval_bottom_footer, null);
                // Added before topFooterView, so it is the first footer in the list.
                adapter.addFooterView(bottomFooterView);
                setupExtraButtons();
                break;
        }
        adapter.addFooterView(topFooterView);
        recyclerView.setAdapter(adapter);

        // Fetches the record by id and module name. The response shape differs per module, so
        // onSuccess parses it with a bean chosen by moduleName.
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/shenpi/detail")
                .params("id", approvalId + "").params("name", moduleName);
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    // Each module adds its rows in a fixed order. The decision rows are added only
                    // when the record's own status is non-zero.
                    switch (moduleName) {
                        case "zuzhi": {
                            ZZDetailBean resultBean = gson.fromJson(s, ZZDetailBean.class);
                            if (resultBean.getStatus() == 1) {
                                detailList.add(new DetailedListEntity("申请人", resultBean.getData().getUsername()));
                                detailList.add(new DetailedListEntity("当前组织机构", resultBean.getData().getOldcatid()));
                                detailList.add(new DetailedListEntity("目标组织机构", resultBean.getData().getZuzhicat()));
                                // create_time is in seconds. Multiplying by 1000L gives
                                // milliseconds as a long, so 90 becomes 90000.
                                detailList.add(new DetailedListEntity("申请日期", TimeUtils.millis2String(resultBean.getData().getCreate_time() * 1000L, dateFormat)));
                                // A record status of 0 adds no decision rows. Status 1 is labelled
                                // as agreed, and any other non-zero value, for example -1, as
                                // rejected.
                                if (resultBean.getData().getStatus() != 0) {
                                    detailList.add(new DetailedListEntity("审批日期", TimeUtils.millis2String(resultBean.getData().getShenpitime() * 1000L, dateFormat)));
                                    detailList.add(new DetailedListEntity("申请结果", resultBean.getData().getStatus() == 1 ? "同意" : "驳回"));
                                    detailList.add(new DetailedListEntity("意见", resultBean.getData().getShenpiyijian()));
                                    // A stored signature path is appended to baseUrl and loaded
                                    // into the footer image.
                                    if (!TextUtils.isEmpty(resultBean.getData().getQianming())) {
                                        Glide.with(activity).load(AppConfig.baseUrl + resultBean.getData().getQianming())
                                                .into((ImageView) topFooterView.findViewById(R.id.iv_paint));
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                // Stored after the rows are added, so that transfer can send the
                                // applicant's id. Only this module records it.
                                applicantUid = resultBean.getData().getUid();
                            } else if (resultBean.getStatus() == -1) {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(activity);
                            } else {
                                SnackbarUtils.with(titleBar).setMessage(resultBean.getMsg()).show();
                            }
                            break;
                        }
                        case "dangyuanfa":
                            // 该模块不展示详情
                            break;
                        case "minsheng": {
                            // Follows the zuzhi flow with contact and remarks rows, but stores no
                            // applicant uid.
                            MSDetailBean resultBean = gson.fromJson(s, MSDetailBean.class);
                            if (resultBean.getStatus() == 1) {
                                detailList.add(new DetailedListEntity("申请事项", resultBean.getData().getTitle()));
                                detailList.add(new DetailedListEntity("申请人", resultBean.getData().getLianxiren()));
                                detailList.add(new DetailedListEntity("备注", resultBean.getData().getBeizhu()));
                                detailList.add(new DetailedListEntity("申请日期", TimeUtils.millis2String(resultBean.getData().getCreate_time() * 1000L, dateFormat)));
                                if (resultBean.getData().getStatus() != 0) {
                                    detailList.add(new DetailedListEntity("审批日期", TimeUtils.millis2String(resultBean.getData().getShenpitime() * 1000L, dateFormat)));
                                    detailList.add(new DetailedListEntity("申请结果", resultBean.getData().getStatus() == 1 ? "同意" : "驳回"));
                                    detailList.add(new DetailedListEntity("意见", resultBean.getData().getShenpiyijian()));
                                    if (!TextUtils.isEmpty(resultBean.getData().getQianming())) {
                                        Glide.with(activity).load(AppConfig.baseUrl + resultBean.getData().getQianming())
                                                .into((ImageView) topFooterView.findViewById(R.id.iv_paint));
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            } else if (resultBean.getStatus() == -1) {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(activity);
                            } else {
                                SnackbarUtils.with(titleBar).setMessage(resultBean.getMsg()).show();
                            }
                            break;
                        }
                        case "zhiyuanzhe": {
                            // Builds the same rows as minsheng and adds mobile and skills rows.
                            ZYZDetailBean resultBean = gson.fromJson(s, ZYZDetailBean.class);
                            if (resultBean.getStatus() == 1) {
                                detailList.add(new DetailedListEntity("申请事项", resultBean.getData().getTitle()));
                                detailList.add(new DetailedListEntity("申请人", resultBean.getData().getLianxiren()));
                                detailList.add(new DetailedListEntity("联系方式", resultBean.getData().getMobile()));
                                detailList.add(new DetailedListEntity("擅长", resultBean.getData().getShanchang()));
                                detailList.add(new DetailedListEntity("备注", resultBean.getData().getBeizhu()));
                                detailList.add(new DetailedListEntity("申请日期", TimeUtils.millis2String(resultBean.getData().getCreate_time() * 1000L, dateFormat)));
                                if (resultBean.getData().getStatus() != 0) {
                                    detailList.add(new DetailedListEntity("审批日期", TimeUtils.millis2String(resultBean.getData().getShenpitime() * 1000L, dateFormat)));
                                    detailList.add(new DetailedListEntity("申请结果", resultBean.getData().getStatus() == 1 ? "同意" : "驳回"));
                                    detailList.add(new DetailedListEntity("意见", resultBean.getData().getShenpiyijian()));
                                    if (!TextUtils.isEmpty(resultBean.getData().getQianming())) {
                                        Glide.with(activity).load(AppConfig.baseUrl + resultBean.getData().getQianming())
                                                .into((ImageView) topFooterView.findViewById(R.id.iv_paint));
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            } else if (resultBean.getStatus() == -1) {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(activity);
                            } else {
                                SnackbarUtils.with(titleBar).setMessage(resultBean.getMsg()).show();
                            }
                            break;
                        }
                        case "gongwen": {
                            GWDetailBean resultBean = gson.fromJson(s, GWDetailBean.class);
                            if (resultBean.getStatus() == 1) {
                                detailList.add(new DetailedListEntity("审批事项", resultBean.getData().getTitle()));
                                // This content row uses the three-argument DetailedListEntity
                                // constructor, unlike the other rows.
                                detailList.add(new DetailedListEntity("内容", resultBean.getData().getContent(), 1002));
                                detailList.add(new DetailedListEntity("单位", resultBean.getData().getDanwei()));
                                detailList.add(new DetailedListEntity("申请日期", TimeUtils.millis2String(resultBean.getData().getCreate_time() * 1000L, dateFormat)));
                                if (resultBean.getData().getStatus() != 0) {
                                    detailList.add(new DetailedListEntity("审批日期", TimeUtils.millis2String(resultBean.getData().getShenpitime() * 1000L, dateFormat)));
                                    detailList.add(new DetailedListEntity("申请结果", resultBean.getData().getStatus() == 1 ? "同意" : "驳回"));
                                    detailList.add(new DetailedListEntity("意见", resultBean.getData().getShenpiyijian()));
                                    if (!TextUtils.isEmpty(resultBean.getData().getQianming())) {
                                        Glide.with(activity).load(AppConfig.baseUrl + resultBean.getData().getQianming())
                                                .into((ImageView) topFooterView.findViewById(R.id.iv_paint));
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            } else if (resultBean.getStatus() == -1) {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(activity);
                            } else {
                                SnackbarUtils.with(titleBar).setMessage(resultBean.getMsg()).show();
                            }
                            break;
                        }
                        // Unknown module names leave the list empty.
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Any exception while reading the response lands here, including a call on a
                    // null data object, and shows the generic error snackbar.
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                }
            }
        });
    }

    /**
     * 流转
     *
     * @param uid 选中的目标支部id
     */
    private void transfer(int uid) {
        // Two requests run in sequence. The first records an approval for this record with fixed
        // opinion text and status -1. Only if that returns 1 does the zhuanjie call run, moving
        // the applicant to the chosen branch. The wait dialog stays up across both and is
        // dismissed by whichever step ends the chain.
        WaitDialog.show(activity, "请稍候...");
        PostRequest request = EasyHttp.post(AppConfig.baseUrl + "/api/shenpi/addshenpi")
                .params("shenpiyijian", "流转").params("status", "-1").params("name", moduleName).params("id", approvalId + "");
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
                    SimpleBean bean = gson.fromJson(s, SimpleBean.class);
                    if (bean.getStatus() == 1) {
                        // The method's uid parameter holds the chosen branch id and goes out as
                        // "id". The applicant's id, applicantUid, goes out as "uid".
                        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/zhibu/zhuanjie")
                                .params("id", uid + "").params("uid", applicantUid + "");
                        request.execute(new SimpleCallBack<String>() {
                            @Override
                            public void onError(ApiException e) {
                                TipDialog.dismiss();
                                e.printStackTrace();
                                ToastUtils.showShort("网络异常" + e.getMessage());
                            }

                            @Override
                            public void onSuccess(String s) {
                                // Parse failures here are printed and reported to the user.
                                try {
                                    TipDialog.dismiss();
                                    SimpleBean bean = gson.fromJson(s, SimpleBean.class);
                                    // Status 1 sets RESULT_OK and closes the screen. Status -1
                                    // routes to login, and other statuses only dismiss the dialog.
                                    if (bean.getStatus() == 1) {
                                        setResult(RESULT_OK);
                                        finish();
                                    } else if (bean.getStatus() == -1) {
                                        TipDialog.dismiss();
                                        ToastUtils.showShort("身份信息已过期,请重新登录");
                                        Router.build("login").go(activity);
                                    } else {
                                        TipDialog.dismiss();
                                    }
                                    // The server's msg is toasted after every status branch,
                                    // including right after finish on success.
                                    ToastUtils.showShort(bean.getMsg());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                                }
                            }
                        });
                    } else if (bean.getStatus() == -1) {
                        // If the first request reports status -1 or another failure, the zhuanjie
                        // call is never made and the record keeps whatever the first request
                        // stored.
                        TipDialog.dismiss();
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        TipDialog.dismiss();
                        SnackbarUtils.with(titleBar).setMessage(bean.getMsg()).show();
                    }
                } catch (Exception e) {
                    TipDialog.dismiss();
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                }
            }
        });
    }
}
