/*
 * Loads one record's detail by the integer "id" intent extra and fills the header, the querenren
 * list and the content text. It also adds one pre-checked CheckBox per keshilist entry to
 * keshiGroup and keeps those boxes in checkBoxes. When OK is pressed, the checked box ids, the
 * agree choice, the opinion text and four yes/no flags are sent as GET query parameters to the
 * chuishaoshenpi endpoint. Status 1 sets RESULT_OK and closes the screen; status -1 opens the
 * login route. whistleId and checkBoxes are written by initViews and its callback and read later
 * by onClick, so checkBoxes is null until the detail request succeeds.
 */
package mg.dangjian.activity;

import android.app.Activity;
import com.chenenyu.router.annotation.Route;
import com.zhouyou.http.EasyHttp;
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
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;
import com.zhouyou.http.request.PostRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.WhistleInspectAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.net.WhistleDetailBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.RadioGroupEx;
import mg.dangjian.widget.TitleBar;
import com.blankj.utilcode.util.ConvertUtils;

/**
 * Registered with the router under "whistle_inspect"; callers reach it through Router.build.
 */
@Route("whistle_inspect")
public class WhistleInspectActivity extends BaseActivity implements View.OnClickListener {

    private View statusBar;
    private TitleBar titleBar;
    private TextView titleText;
    private CircleImageView avatar;
    private TextView nameText;
    private TextView timeText;
    private RecyclerView recyclerView;
    private TextView contentText;
    /**
     * Its checked state picks the submitted status ("2" when checked, "-1" otherwise) and shows or
     * hides opinionEdit.
     */
    private RadioButton agreeButton;
    private EditText opinionEdit;
    /**
     * Starts without department boxes; the detail callback adds one inflated CheckBox per
     * keshilist entry.
     */
    private RadioGroupEx keshiGroup;
    /**
     * These four "yes" buttons are each sent as a "1"/"0" flag; the matching "no" buttons are only
     * local variables in initViews.
     */
    private RadioButton workReviewYes;
    private RadioButton urgentYes;
    private RadioButton committeeYes;
    private RadioButton disciplineYes;
    private Button okButton;

    @Override
    public void onClick(View view) {
        // Only btn_ok is handled; any other id falls through to the empty default.
        switch (view.getId()) {
            case R.id.btn_ok:
                // comma-separated ids of the checked departments
                String keshiIds = "";
                // A click before the detail has loaded finds checkBoxes null and submits an empty
                // keshiid.
                if (checkBoxes != null) for (CheckBox box : checkBoxes) {
                    if (box.isChecked())
                        keshiIds += box.getId() + ",";
                }

                boolean agree = agreeButton.isChecked();
                String opinion = opinionEdit.getEditableText().toString().trim();

                // An opinion is required only when agreeing; a disagree submission may carry an
                // empty opinion.
                if (TextUtils.isEmpty(opinion) && agree) {
                    SnackbarUtils.with(okButton)
                            .setMessage("请填写完整")
                            .show();
                } else {
                    WaitDialog.show(activity, "请稍候...");

                    // keshiid drops the trailing comma, so "3,7," becomes "3,7" and an empty
                    // string stays empty.
                    GetRequest postRequest = EasyHttp.get(AppConfig.baseUrl + "/api/chuishao/chuishaoshenpi")
                            .params("id", whistleId + "")
                            .params("status", agree ? "2" : "-1")
                            .params("lingdaoyijian", opinion)
                            .params("keshiid", keshiIds.isEmpty() ? "" : keshiIds.substring(0, keshiIds.length() - 1))
                            .params("gongzuoshenhe", workReviewYes.isChecked() ? "1" : "0")
                            .params("isduban", urgentYes.isChecked() ? "1" : "0")
                            .params("isdangweihui", committeeYes.isChecked() ? "1" : "0")
                            .params("isdangzheng", disciplineYes.isChecked() ? "1" : "0");

                    postRequest.execute(new SimpleCallBack<String>() {
                        @Override
                        public void onError(ApiException e) {
                            TipDialog.dismiss();

                            SnackbarUtils.with(titleBar)
                                    .setMessage("服务器错误!错误代码:" + e.getCode())
                                    .showError();
                        }

                        @Override
                        public void onSuccess(String s) {
                            try {
                                TipDialog.dismiss();
                                // Status 1 means approved, -1 means the login has expired, and any
                                // other value shows the server's msg.
                                SimpleBean bean = gson.fromJson(s, SimpleBean.class);
                                if (bean.getStatus() == 1) {
                                    ToastUtils.showShort("审批成功");
                                    // The launching screen can use RESULT_OK to tell that the
                                    // approval went through.
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                } else if (bean.getStatus() == -1) {
                                    ToastUtils.showShort("身份信息已过期,请重新登录");

                                    // This activity is not finished here, so it stays behind the
                                    // login screen.
                                    Router.build("login").go(activity);
                                } else {
                                    SnackbarUtils.with(titleBar)
                                            .setMessage(bean.getMsg())
                                            .show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                SnackbarUtils.with(titleBar)
                                        .setMessage("加载失败:" + ex.getMessage())
                                        .showError();
                            }

                        }
                    });


                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, which looks up every view and starts the detail
        // request.
        setContentView(R.layout.activity_whistle_inspect);
        initViews();
        // titleBar is only assigned inside initViews, so this call has to come after it.
        initTitleBarWithTitle(titleBar, "支部吹哨");
        setStatusBarView(statusBar,false);
    }

    private void initViews() {
        ImageView ivBg = findViewById(R.id.iv_top_bg);
        statusBar = findViewById(R.id.status_bar);
        titleBar = findViewById(R.id.title_bar);
        titleText = findViewById(R.id.tv_title);
        avatar = findViewById(R.id.iv_avatar);
        nameText = findViewById(R.id.tv_name);
        timeText = findViewById(R.id.tv_time);
        CardView topCard = findViewById(R.id.card_top);
        recyclerView = findViewById(R.id.rv_zbqr);
        contentText = findViewById(R.id.tv_csnr);
        agreeButton = findViewById(R.id.cb_agree);
        RadioButton disagreeButton = findViewById(R.id.cb_disagree);
        RadioGroup agreeGroup = findViewById(R.id.rg_agree);
        opinionEdit = findViewById(R.id.et_ldsp);
        keshiGroup = findViewById(R.id.rg_ksqr);
        TextView workReviewTitle = findViewById(R.id.tv_bgssh);
        workReviewYes = findViewById(R.id.cb_bgssh_yes);
        RadioButton workReviewNo = findViewById(R.id.cb_bgssh_no);
        RadioGroup workReviewGroup = findViewById(R.id.rg_bgssh);
        TextView urgentTitle = findViewById(R.id.tv_db);
        urgentYes = findViewById(R.id.cb_db_yes);
        RadioButton urgentNo = findViewById(R.id.cb_db_no);
        RadioGroup urgentGroup = findViewById(R.id.rg_db);
        TextView committeeTitle = findViewById(R.id.tv_dwhyj);
        committeeYes = findViewById(R.id.cb_dwhyj_yes);
        RadioButton committeeNo = findViewById(R.id.cb_dwhyj_no);
        RadioGroup committeeGroup = findViewById(R.id.rg_dwhyj);
        TextView disciplineTitle = findViewById(R.id.tv_dzlxhyj);
        disciplineYes = findViewById(R.id.cb_dzlxhyj_yes);
        RadioButton disciplineNo = findViewById(R.id.cb_dzlxhyj_no);
        RadioGroup disciplineGroup = findViewById(R.id.rg_dzlxhyj);
        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        // Unchecking agree hides the opinion field and checking it shows the field again, matching
        // the rule that an opinion is only needed when agreeing.
        agreeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                opinionEdit.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // Used for the header creation time; minutes precision, with no seconds.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Defaults to -1 when the extra is missing; the request is still sent with "-1".
        whistleId = getIntent().getIntExtra("id", -1);
        // The detail is fetched with POST, while the approval in onClick uses GET.
        PostRequest getRequest = EasyHttp.post(AppConfig.baseUrl + "/api/chuishao/detail")
                .params("id", whistleId + "");

        getRequest.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                SnackbarUtils.with(titleText)
                        .setMessage("服务器错误!错误代码:" + e.getCode())
                        .showError();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    WhistleDetailBean bean = gson.fromJson(s, WhistleDetailBean.class);
                    if (bean.getStatus() == 1) {
                        // Kept in a field so the loaded data outlives this callback.
                        detail = bean.getData();

                        // The type is wrapped in 【】 and placed before the "title" extra, e.g. type
                        // A and title B give "【A】B".
                        titleText.setText("【" + detail.getType() + "】" + getIntent().getStringExtra("title"));

                        Glide.with(activity)
                                .load(AppConfig.baseUrl + detail.getAvatar())
                                .into(avatar);
                        nameText.setText(detail.getUsername());
                        // create_time is in seconds; multiplying by 1000L gives milliseconds as a
                        // long, e.g. 1600000000 becomes 1600000000000.
                        timeText.setText(TimeUtils.millis2String(detail.getCreate_time() * 1000L, dateFormat));
                        recyclerView.setAdapter(new WhistleInspectAdapter(activity, detail.getQuerenren()));
                        contentText.setText(detail.getContent());

                        // A new list is made on each successful load; onClick reads only the boxes
                        // in it.
                        checkBoxes = new ArrayList<>();
                        for (WhistleDetailBean.DataBean.KeshilistBean keshi : detail.getKeshilist()) {
                            // The layout is inflated with no parent, so the layout params are
                            // given in addView below.
                            CheckBox cb = (CheckBox)getLayoutInflater().inflate(R.layout.layout_check_box_item, null);
                            cb.setText(keshi.getUsername());
                            // The keshi id becomes the view id that onClick later joins into
                            // keshiid.
                            cb.setId(keshi.getId());
                            cb.setTag(keshi);

                            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                                    RadioGroup.LayoutParams.WRAP_CONTENT,
                                    RadioGroup.LayoutParams.WRAP_CONTENT);
                            // 24dp horizontal and 16dp vertical margins are turned into pixels for
                            // the current screen density.
                            params.leftMargin = ConvertUtils.dp2px(24.0F);
                            params.rightMargin = ConvertUtils.dp2px(24.0F);
                            params.topMargin = ConvertUtils.dp2px(16.0F);
                            params.bottomMargin = ConvertUtils.dp2px(16.0F);

                            // Every entry starts selected; the user unticks the ones to leave out.
                            cb.setChecked(true);

                            keshiGroup.addView(cb, params);
                            checkBoxes.add(cb);
                        }
                    } else if (bean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");

                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(titleText)
                                .setMessage(bean.getMsg())
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleText)
                            .setMessage("提交失败:" + e.getMessage())
                            .showError();
                }
            }
        });
    }

    /**
     * Set in initViews and sent as the "id" parameter on submit.
     */
    int whistleId;
    SimpleDateFormat dateFormat;
    WhistleDetailBean.DataBean detail;
    /**
     * Null until the detail response arrives.
     */
    private List<CheckBox> checkBoxes;
}
