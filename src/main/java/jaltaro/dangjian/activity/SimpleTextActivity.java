/*
 * Shows the string from the launching intent's text extra under a title bar.
 */
package jaltaro.dangjian.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.widget.TitleBar;

public class SimpleTextActivity extends BaseActivity {

    private TitleBar titleBar;
    private TextView textView;

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        textView = findViewById(R.id.tv_text);
        // With no text extra, getStringExtra returns null and the TextView shows empty text.
        textView.setText(getIntent().getStringExtra("text"));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_text);
        initViews();
        // Runs after initViews, which assigns titleBar.
        initTitleBar(titleBar);
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

}
