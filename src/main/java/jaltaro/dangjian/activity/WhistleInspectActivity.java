/*
 * Loads one record by the "id" intent extra from /api/chuishao/detail and fills the header, a
 * recycler list of confirmations, the content text and one checkbox per assignee inside rgKsqr.
 * Pressing the OK button collects the ids of the checked boxes, the agree choice, the opinion text
 * and four yes/no choices, then sends them to /api/chuishao/chuishaoshenpi. requestId is set in
 * initViews and read again in onClick, and checkBoxes stays null until the detail call succeeds
 * with code 1. Because of this, a submit made before the detail arrives sends an empty keshiid. A
 * code-1 reply to the submission sets RESULT_OK and closes the screen, so the screen that opened
 * it can react.
 */
package jaltaro.dangjian.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import jaltaro.dangjian.utils.TimeUtils;
import com.blankj.utilcode.util.p;
import com.bumptech.glide.Glide;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;
import com.zhouyou.http.request.d;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.WhistleInspectAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.DetailResponse;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.widget.RadioGroupEx;
import jaltaro.dangjian.widget.TitleBar;

public class WhistleInspectActivity extends BaseActivity implements View.OnClickListener {

    private View statusBarView;
    private TitleBar titleBar;
    private TextView tvTitle;
    private CircleImageView ivAvatar;
    private TextView tvName;
    private TextView tvTime;
    private RecyclerView rvZbqr;
    private TextView tvCsnr;
    private RadioButton cbAgree;
    private EditText etLdsp;
    private RadioGroupEx rgKsqr;
    private RadioButton cbBgsshYes;
    private RadioButton cbDbYes;
    private RadioButton cbDwhyjYes;
    private RadioButton cbDzlxhyjYes;
    private Button btnOk;
    /**
     * Created in initViews before the detail request starts, so it exists by the time the success
     * callback formats the time.
     */
    SimpleDateFormat dateFormat;
    /**
     * Holds -1 when the intent carries no "id" extra, and that "-1" is then sent to both
     * endpoints.
     */
    int requestId;

    /**
     * 吹哨详情数据
     */
    DetailResponse.DetailData detail;
    /**
     * 科室复选框
     */
    private List<CheckBox> checkBoxes;


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            // Each checkbox id is the assignee id given in the detail callback, so ids 3 and 7
            // both checked build "3,7," here, and the trailing comma is cut when the value is
            // sent.
            String kesshiIds = "";
            // Null until the detail loads with code 1, in which case no ids are collected and
            // keshiid goes out empty.
            if (checkBoxes != null) {
                for (CheckBox checkBox : checkBoxes) {
                    if (checkBox.isChecked()) {
                        kesshiIds += checkBox.getId() + ",";
                    }
                }
            }
            // cbAgree is one radio button of rg_agree, so an unchecked value covers both
            // "disagree" and "nothing chosen" and both produce status "-1".
            boolean reply = cbAgree.isChecked();
            String opinion = etLdsp.getEditableText().toString().trim();

            // An opinion is required only when agreeing, and a blank opinion with disagree passes.
            // The field is hidden while disagree is chosen, but any text typed into it earlier is
            // still trimmed and sent.
            if (TextUtils.isEmpty(opinion) && reply) {
                SnackbarUtils.with(btnOk).setMessage("请填写完整").a();
                return;
            }

            WaitDialog.show(activity, "请稍候...");
            c request = EasyHttp
                    .c(AppConfig.baseUrl + "/api/chuishao/chuishaoshenpi");
            request
                    .b("id", requestId + "")
                    .b("status", reply ? "2" : "-1")
                    .b("lingdaoyijian", opinion)
                    .b("keshiid", kesshiIds.isEmpty() ? "" : kesshiIds.substring(0, kesshiIds.length() - 1))
                    .b("gongzuoshenhe", cbBgsshYes.isChecked() ? "1" : "0")
                    .b("isduban", cbDbYes.isChecked() ? "1" : "0")
                    .b("isdangweihui", cbDwhyjYes.isChecked() ? "1" : "0")
                    .b("isdangzheng", cbDzlxhyjYes.isChecked() ? "1" : "0")
                    .execute(new SimpleCallBack<String>() {
                        @Override
                        public void onError(ApiException e) {
                            TipDialog.dismiss();
                            SnackbarUtils.with(titleBar)
                                    .setMessage("服务器错误!错误代码:" + e.getCode())
                                    .b();
                        }

                        @Override
                        public void onSuccess(String s) {
                            try {
                                TipDialog.dismiss();
                                // Parse errors and a null body are caught below and reported in a
                                // snackbar.
                                EmptyResultBean resultBean = gson.fromJson(s, EmptyResultBean.class);
                                if (resultBean.getCode() == 1) {
                                    p.b("审批成功");
                                    // RESULT_OK lets the opening screen tell a completed approval
                                    // apart from a back press.
                                    setResult(RESULT_OK);
                                    finish();
                                } else if (resultBean.getCode() == -1) {
                                    p.b("身份信息已过期,请重新登录");
                                    Router.build("login").go(WhistleInspectActivity.this.activity);
                                } else {
                                    SnackbarUtils.with(titleBar)
                                            .setMessage(resultBean.getMsg())
                                            .a();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                SnackbarUtils.with(titleBar)
                                        .setMessage("加载失败:" + e.getMessage())
                                        .b();
                            }
                        }
                    });
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whistle_inspect);
        initViews();
        // Runs after initViews because titleBar is only assigned there and would still be null
        // before it.
        initTitleBarWithTitle(titleBar, "支部吹哨");
        setStatusBarView(statusBarView, false);
    }

    private void initViews() {
        ImageView ivTopBg = findViewById(R.id.iv_top_bg);
        statusBarView = findViewById(R.id.status_bar);
        titleBar = findViewById(R.id.title_bar);
        tvTitle = findViewById(R.id.tv_title);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name);
        tvTime = findViewById(R.id.tv_time);
        CardView cardTop = findViewById(R.id.card_top);
        rvZbqr = findViewById(R.id.rv_zbqr);
        tvCsnr = findViewById(R.id.tv_csnr);
        cbAgree = findViewById(R.id.cb_agree);
        RadioButton cbDisagree = findViewById(R.id.cb_disagree);
        RadioGroup rgAgree = findViewById(R.id.rg_agree);
        etLdsp = findViewById(R.id.et_ldsp);
        rgKsqr = findViewById(R.id.rg_ksqr);
        TextView tvBgssh = findViewById(R.id.tv_bgssh);
        cbBgsshYes = findViewById(R.id.cb_bgssh_yes);
        RadioButton cbBgsshNo = findViewById(R.id.cb_bgssh_no);
        RadioGroup rgBgssh = findViewById(R.id.rg_bgssh);
        TextView tvDb = findViewById(R.id.tv_db);
        cbDbYes = findViewById(R.id.cb_db_yes);
        RadioButton cbDbNo = findViewById(R.id.cb_db_no);
        RadioGroup rgDb = findViewById(R.id.rg_db);
        TextView tvDwhyj = findViewById(R.id.tv_dwhyj);
        cbDwhyjYes = findViewById(R.id.cb_dwhyj_yes);
        RadioButton cbDwhyjNo = findViewById(R.id.cb_dwhyj_no);
        RadioGroup rgDwhyj = findViewById(R.id.rg_dwhyj);
        TextView tvDzlxhyj = findViewById(R.id.tv_dzlxhyj);
        cbDzlxhyjYes = findViewById(R.id.cb_dzlxhyj_yes);
        RadioButton cbDzlxhyjNo = findViewById(R.id.cb_dzlxhyj_no);
        RadioGroup rgDzlxhyj = findViewById(R.id.rg_dzlxhyj);
        btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);

        // Fires only when the checked state changes, so the opinion field's first visibility comes
        // from the layout.
        cbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                etLdsp.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Stored in a field so onClick can send the same id with the submission.
        requestId = getIntent().getIntExtra("id", -1);
        d request = EasyHttp
                .d(AppConfig.baseUrl + "/api/chuishao/detail");
        request.b("id", requestId + "");
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                SnackbarUtils.with(tvTitle)
                        .setMessage("服务器错误!错误代码:" + e.getCode())
                        .b();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    DetailResponse response = gson.fromJson(s, DetailResponse.class);
                    if (response.getCode() == 1) {
                        //加载数据
                        detail = response.getData();
                        // The server label is wrapped in 【】 and put before the "title" extra
                        // passed in by the opening screen.
                        tvTitle.setText("【" + detail.getLabel() + "】" + getIntent().getStringExtra("title"));
                        Glide
                                .with(activity)
                                .load(AppConfig.baseUrl + detail.getAvatar())
                                .into(ivAvatar);
                        tvName.setText(detail.getName());
                        // The server time is in seconds, and multiplying by 1000L turns it into
                        // milliseconds as a long, so 90 becomes 90000 and large values do not
                        // overflow int.
                        tvTime.setText(TimeUtils.millis2String(detail.getTime() * 1000L, dateFormat));
                        rvZbqr.setAdapter(new WhistleInspectAdapter(activity, detail.getConfirmList()));
                        tvCsnr.setText(detail.getContent());


                        //显示科室
                        checkBoxes = new ArrayList<>();
                        for (DetailResponse.DetailData.Assignee assignee : detail.getAssignees()) {
                            CheckBox checkBox = (CheckBox) getLayoutInflater().
                                    inflate(R.layout.layout_check_box_item, null);
                            checkBox.setText(assignee.getName());
                            // The assignee id becomes the view id, which is the only value onClick
                            // reads back from each box.
                            checkBox.setId(assignee.getId());
                            checkBox.setTag(assignee);
                            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                                    RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.leftMargin = com.blankj.utilcode.util.c.a(24);
                            layoutParams.rightMargin = com.blankj.utilcode.util.c.a(24);
                            layoutParams.topMargin = com.blankj.utilcode.util.c.a(16);
                            layoutParams.bottomMargin = com.blankj.utilcode.util.c.a(16);
                            // Every box starts checked, so by default all assignees are included
                            // in keshiid unless the user unticks some.
                            checkBox.setChecked(true);
                            rgKsqr.addView(checkBox, layoutParams);
                            checkBoxes.add(checkBox);
                        }
                    } else if (response.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        // Code -1 sends the user to the login route.
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(tvTitle)
                                .setMessage(response.getMsg())
                                .a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(tvTitle)
                            .setMessage("提交失败:" + e.getMessage())
                            .b();
                }

            }
        });
    }
}
