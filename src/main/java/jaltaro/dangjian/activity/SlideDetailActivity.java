/*
 * Shows one report or promise held in the SlideContentEntity passed as the "data" extra, and the
 * intent's "type" chooses the layout. For a promise (102) it also shows the end date and fetches
 * the list of entries through loadPromises. When the entity allows submitting, it shows an input
 * bar whose button or keyboard Go action calls submitPromise. Both requests share one response
 * rule: code 1 is success, -1 opens the login route, and any other code shows the server's
 * message.
 */
package jaltaro.dangjian.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.p;
import com.bumptech.glide.Glide;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.PromiseListAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.entity.SlideContentEntity;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.net.EventListResponse;
import jaltaro.dangjian.widget.TitleBar;

public class SlideDetailActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private TextView titleText;
    private TextView timeText;
    private CircleImageView avatarImage;
    private TextView nameText;
    private TextView tagText;
    private TextView contentText;
    private TextView timeTagText;
    private TextView endTimeText;
    private RecyclerView dataList;
    private EditText contentInput;
    private Button okButton;
    private LinearLayout bottomLayout;

    SlideContentEntity slideEntity;
    PromiseListAdapter promiseAdapter;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                submitPromise();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_detail);
        initViews();
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        timeText = (TextView) findViewById(R.id.tv_time);
        avatarImage = (CircleImageView) findViewById(R.id.iv_avatar);
        nameText = (TextView) findViewById(R.id.tv_name);
        tagText = (TextView) findViewById(R.id.tv_tag);
        contentText = (TextView) findViewById(R.id.tv_content);
        timeTagText = (TextView) findViewById(R.id.tv_time_tag);
        endTimeText = (TextView) findViewById(R.id.tv_end_time);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        dataList = (RecyclerView) findViewById(R.id.rv_data);
        contentInput = (EditText) findViewById(R.id.et_edit);
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        //软键盘的前往键同样提交
        contentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the Go action submits; returning false lets the keyboard's default handling
                // for that action still run.
                if (i == EditorInfo.IME_ACTION_GO) {
                    submitPromise();
                }
                return false;
            }
        });
        slideEntity = getIntent().getParcelableExtra("data");
        // One date-only format serves both the creation and end dates, so the time of day is not
        // shown.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        //101：汇报，102：承诺
        switch (getIntent().getIntExtra("type", -1)) {
            case 101:
                initTitleBarWithTitle(titleBar, "\u601d\u60f3\u6c47\u62a5");
                endTimeText.setVisibility(View.GONE);
                timeTagText.setVisibility(View.GONE);
                break;
            case 102:
                initTitleBarWithTitle(titleBar, "\u515a\u5458\u627f\u8bfa");
                tagText.setText("\u63aa\u65bd");
                // The entity's times are multiplied by the long literal 1000L to get milliseconds,
                // so the product is computed as a long and cannot overflow int.
                endTimeText.setText(TimeUtils.millis2String(slideEntity.getEndTime() * 1000L, sdf));
                dataList.setVisibility(View.VISIBLE);
                loadPromises();
                // The input bar stays hidden unless the entity reports that submitting is allowed.
                if (slideEntity.canSubmit()) {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
        // The avatar value is a path that is appended to the server base URL.
        Glide.a(activity).a(AppConfig.baseUrl + slideEntity.getAvatar()).a(avatarImage);
        titleText.setText(slideEntity.getTitle());
        nameText.setText(slideEntity.getName());
        timeText.setText(TimeUtils.millis2String(slideEntity.getCreateTime() * 1000L, sdf));
        contentText.setText(slideEntity.getContent());
    }

    private void loadPromises() {
        c request =
                (c) EasyHttp.c(AppConfig.baseUrl + "/api/huibaoandcn/jiannuo");
        // The numeric id is sent as a string built by concatenation.
        request.b("id", slideEntity.getId() + "");
        request.a(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils.a(titleBar).a("\u670d\u52a1\u5668\u9519\u8bef!\u9519\u8bef\u4ee3\u7801:" + e.getCode()).b();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    // A parse error, or a null result from an empty body, throws inside the try
                    // and ends in the generic error snackbar.
                    EventListResponse response = gson.fromJson(s, EventListResponse.class);
                    if (response.getCode() == 1) {
                        // Each successful load builds a fresh adapter, so a reload after a submit
                        // replaces the whole list.
                        promiseAdapter = new PromiseListAdapter(activity, response.getData());
                        dataList.setAdapter(promiseAdapter);
                    } else if (response.getCode() == -1) {
                        // On -1 the message is shown and the login route is opened; this activity
                        // is not finished.
                        p.b("\u8eab\u4efd\u4fe1\u606f\u5df2\u8fc7\u671f,\u8bf7\u91cd\u65b0\u767b\u5f55");
                        Router.a("login").a(activity);
                    } else {
                        SnackbarUtils.a(titleBar).a(response.getMsg()).a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.a(titleBar).a("\u670d\u52a1\u5668\u7adf\u7136\u51fa\u9519\u4e86!").b();
                }
            }
        });
    }

    private void submitPromise() {
        String content = contentInput.getEditableText().toString().trim();
        // The input is trimmed first, so whitespace-only text counts as empty and nothing is sent.
        if (TextUtils.isEmpty(content)) {
            SnackbarUtils.a(titleBar).a("\u8bf7\u586b\u5199\u5b8c\u6574").a();
            return;
        }
        // Shown before sending; each callback dismisses it.
        WaitDialog.show(activity, "\u8bf7\u7a0d\u5019...");
        c request =
                (c) EasyHttp.c(AppConfig.baseUrl + "/api/huibaoandcn/addjiannuo");
        request.b("id", slideEntity.getId() + "");
        request.b("content", content);
        request.a(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils.a(titleBar).a("\u670d\u52a1\u5668\u9519\u8bef!\u9519\u8bef\u4ee3\u7801:" + e.getCode()).b();
                TipDialog.dismiss();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    // Dismissed before parsing, so a malformed body still clears the dialog.
                    TipDialog.dismiss();
                    EmptyResultBean response = gson.fromJson(s, EmptyResultBean.class);
                    if (response.getCode() == 1) {
                        p.b(response.getMsg());
                        // On success the input is cleared and the list is fetched again, so the
                        // new entry appears from the server's copy.
                        contentInput.setText("");
                        loadPromises();
                    } else if (response.getCode() == -1) {
                        p.b("\u8eab\u4efd\u4fe1\u606f\u5df2\u8fc7\u671f,\u8bf7\u91cd\u65b0\u767b\u5f55");
                        Router.a("login").a(activity);
                    } else {
                        SnackbarUtils.a(titleBar).a(response.getMsg()).a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.a(titleBar).a("\u670d\u52a1\u5668\u7adf\u7136\u51fa\u9519\u4e86!").b();
                }
            }
        });
    }
}
