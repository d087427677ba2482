/*
 * Shows a page of plain text. onCreate inflates the layout, puts the "text" intent extra into the
 * TextView, and then sets up the title bar and the status bar color.
 */
package mg.dangjian.activity;

import android.os.Bundle;
import com.chenenyu.router.annotation.Route;
import android.widget.TextView;

import androidx.annotation.Nullable;

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.widget.TitleBar;

@Route("simple_text")
public class SimpleTextActivity extends BaseActivity {

    private TitleBar titleBar;
    private TextView contentText;


    private void initViews()
    {
        titleBar = findViewById(R.id.title_bar);
        contentText = findViewById(R.id.tv_text);
        // If the extra is absent, getStringExtra returns null and the TextView shows empty text.
        contentText.setText(getIntent().getStringExtra("text"));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_text);
        initViews();
        initTitleBar(titleBar);
        setStatusBarColor(R.color.colorPrimaryDark,false);
    }
}
