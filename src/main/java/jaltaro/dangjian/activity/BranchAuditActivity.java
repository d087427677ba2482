/*
 * Shows the result screen after a branch-binding request. A non-empty "name" extra switches the
 * title to the success text, shows the target organisation and posts a MessageEvent3 carrying
 * "refresh_membership" on the default EventBus. Without it the target line is hidden and the
 * layout's own title stays. The OK button only finishes the activity.
 */
package jaltaro.dangjian.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

import jaltaro.dangjian.R;
import jaltaro.dangjian.event.MessageEvent3;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.widget.TitleBar;

/**
 * desc  : 支部绑定提交状态
 */

public class BranchAuditActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private TextView titleText,targetText;
    private Button confirmButton;
    private View statusBar;

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_ok) {
            finish();

        }

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_audit);
        initViews();
        initTitleBar(titleBar);
        setStatusBarView(statusBar,false);
    }

    private void initViews() {
        titleBar=findViewById(R.id.title_bar);
        ImageView stateImage = findViewById(R.id.iv_state);
        titleText = findViewById(R.id.tv_title);
        targetText = findViewById(R.id.tv_target_branch);
        confirmButton = findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(this);



        String name=getIntent().getStringExtra("name");
        // A missing or empty name hides the target line and posts no event, so subscribers to
        // refresh_membership are not told anything.
        if (TextUtils.isEmpty(name)){
            targetText.setVisibility(View.GONE);

        }else {
            titleText.setText("提交成功,等待管理员审核");
            targetText.setText("目标组织机构: "+name);

            EventBus.getDefault().a(new MessageEvent3("refresh_membership"));

        }

    }



}
