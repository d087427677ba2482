/*
 * Lists the log entries for one record, whose id arrives as the intent extra id, and lets the user
 * add another entry. loadLogs fetches jingzhunfupin/rizhi for that id and builds a fresh adapter,
 * with an empty-content view, each time it succeeds. The add button opens the add_pov_log route
 * with the same id under request code 107. An OK result from that screen calls loadLogs again so
 * the new entry appears.
 */
package mg.dangjian.activity;

import android.content.Intent;
import com.chenenyu.router.annotation.Route;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import mg.dangjian.R;
import mg.dangjian.adapter.PovertyLogAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.PovertLogBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

@Route("poverty_log")
public class PovertyLogActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private Button addLogButton;
    /**
     * Record id from the launching intent, -1 when absent; it is sent unchanged to both the server
     * and the add screen.
     */
    int logId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poverty_log);
        initViews();
        initTitleBarWithTitle(titleBar, "扶贫日志");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        addLogButton = findViewById(R.id.btn_add_log);
        addLogButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.rv_data);
        logId = getIntent().getIntExtra("id", -1);
        loadLogs();
    }

    private void loadLogs() {
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/jingzhunfupin/rizhi");
        request.params("id", logId + "");
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    PovertLogBean logBean = gson.fromJson(s, PovertLogBean.class);
                    if (logBean.getStatus() == 1) {
                        // A new adapter replaces the old one on each load, so the list always
                        // shows the full latest response.
                        PovertyLogAdapter adpter = new PovertyLogAdapter(activity, logBean.getData());
                        // The empty-content layout is inflated against the RecyclerView's parent,
                        // for the case of a record with no entries.
                        adpter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                        recyclerView.setAdapter(adpter);
                    } else if (logBean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(titleBar).setMessage(logBean.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("加载失败:" + e.getMessage()).showError();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 107 ties this result to the add_pov_log launch in onClick; a cancelled add returns no OK
        // result and skips the reload.
        if (requestCode == 107 && resultCode == RESULT_OK) {
            loadLogs();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_log) {
            Router.build("add_pov_log").with("id", logId).requestCode(107).go(activity);
        }
    }
}
