/*
 * A confirmation screen. When the "name" extra is present, it shows a success title and the target
 * branch and posts a refresh_membership event on the default EventBus; when the extra is absent or
 * empty, it hides the branch line. The OK button only closes the screen.
 */
package mg.dangjian.activity;

import android.os.Bundle;
import com.chenenyu.router.annotation.Route;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.model.MessageEvent;
import mg.dangjian.widget.TitleBar;

import org.greenrobot.eventbus.EventBus;

@Route("branch_audit")
public class BranchAuditActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private View statusBar;
    private Button okButton;
    private TextView titleView, targetBranchView;

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        ImageView stateView = findViewById(R.id.iv_state);
        titleView = findViewById(R.id.tv_title);
        targetBranchView = findViewById(R.id.tv_target_branch);
        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        String branchName = getIntent().getStringExtra("name");
        // TextUtils.isEmpty treats both a missing extra and an empty name as absent.
        if (TextUtils.isEmpty(branchName)) {
            targetBranchView.setVisibility(View.GONE);
        } else {
            titleView.setText("提交成功,等待管理员审核");
            targetBranchView.setText("目标组织机构: " + branchName);

            // Posted while the screen is being built, so subscribers refresh as soon as it opens
            // rather than when OK is pressed.
            EventBus.getDefault().post(new MessageEvent("refresh_membership"));
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_ok) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_branch_audit);
        initViews();
        initTitleBar(titleBar);
        setStatusBarView(statusBar, false);
    }
}
