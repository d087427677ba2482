/*
 * Lists log entries for one record, whose id comes from the launching intent's id extra,
 * defaulting to -1. loadLogs fetches them from the rizhi endpoint and installs a fresh
 * PovertyLogAdapter with an empty-content view. The add button opens add_pov_log with the same id
 * under request code 107. A RESULT_OK for that code reloads the list.
 */
package jaltaro.dangjian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chenenyu.router.Router;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.a_2;
import com.zhouyou.http.request.c;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.PovertyLogAdapter;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.net.NoteListResponse;
import jaltaro.dangjian.widget.TitleBar;

public class PovertyLogActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private RecyclerView logList;
    private Button addLogButton;
    int logId;

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        addLogButton = (Button) findViewById(R.id.btn_add_log);
        addLogButton.setOnClickListener(this);
        logList = (RecyclerView) findViewById(R.id.rv_data);
        // Read before loadLogs because the request sends it; an absent extra sends -1.
        logId = getIntent().getIntExtra("id", -1);
        loadLogs();
    }

    /**
     * Each successful load builds a new adapter, so a reload replaces the old list rather than
     * merging into it.
     */
    private void loadLogs() {
        a_2 logRequest = EasyHttp.c(AppConfig.baseUrl + "/api/jingzhunfupin/rizhi");
        logRequest.b("id", logId + "");
        ((c) logRequest).a(new f<String>() {


            @Override
            public void a(ApiException e) {
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).b();
            }

            @Override
            public void a(String response) {
                try {
                    NoteListResponse listResponse = gson.fromJson(response, NoteListResponse.class);
                    // Code 1 shows the list, and -1 sends the user to login. Other codes show
                    // getMessage() in a snackbar, while a failed request shows only its error
                    // code.
                    if (listResponse.getCode() == 1){
                        BaseQuickAdapter<NoteListResponse.Note, BaseViewHolder> adapter = new PovertyLogAdapter(activity, listResponse.getItems());
                        // The RecyclerView's parent is passed so the empty layout can be inflated
                        // against it.
                        adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) logList.getParent());
                        logList.setAdapter(adapter);
                    }else if (listResponse.getCode() == -1) {
                        ToastUtils.b("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else SnackbarUtils.with(titleBar).setMessage(listResponse.getMessage()).a();
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("加载失败:" + e.getMessage()).b();
                }
            }

        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 107 matches the request code given to add_pov_log in onClick, so only a RESULT_OK from
        // that screen triggers a reload.
        if (requestCode == 107 && resultCode == RESULT_OK) {
            loadLogs();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_add_log) {
            Router.build("add_pov_log").with("id", logId).requestCode(107).go(activity);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before initViews looks up the button and list, and initViews must
        // run before initTitleBarWithTitle, which needs titleBar.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poverty_log);
        initViews();
        initTitleBarWithTitle(titleBar, "扶贫日志");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }
}
