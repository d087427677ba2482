/*
 * Shows the record of a meeting passed in as a parcelable VMeetingListBean.DataBean under the
 * "data" extra. It fills a label/value list (title, host nickname, date, participant count), a
 * participant list from the meeting's userlist, and the summary text. Tapping a row whose text is
 * cut off with an ellipsis opens a TextDialogFragment with the full content.
 */
package mg.dangjian.activity;

import android.os.Bundle;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chenenyu.router.annotation.Route;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.DetailedListAdapter;
import mg.dangjian.adapter.VMeetingLogPersonAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.entity.DetailedListEntity;
import mg.dangjian.fragment.TextDialogFragment;
import mg.dangjian.net.VMeetingListBean;
import mg.dangjian.widget.TitleBar;

@Route("vmeeting_log")
public class VMeetingLogActivity extends BaseActivity {

    private TitleBar titleBar;
    private RecyclerView detailRecyclerView,personRecyclerView;
    private TextView summaryView;

    List<DetailedListEntity> details;
    DetailedListAdapter detailAdapter;
    VMeetingLogPersonAdapter personAdapter;
    VMeetingListBean.DataBean meeting;

    /**
     * Pattern for the date row, giving year, month and day.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    private void initViews(){

        titleBar = findViewById(R.id.title_bar);
        detailRecyclerView = findViewById(R.id.rv_data);
        personRecyclerView = findViewById(R.id.rv_person);
        summaryView = findViewById(R.id.tv_summary);

        meeting = getIntent().getParcelableExtra("data");
        // Without the extra, the method returns early and the lists and summary stay empty, but
        // onCreate still sets the title bar.
        if (meeting==null) return;

        details = new ArrayList<>();
        details.add(new DetailedListEntity("会议主题",meeting.getTitle()));
        details.add(new DetailedListEntity("主持人",meeting.getChanneinfo().getNickname()));
        // create_time is multiplied by 1000, so it is read as seconds; for example, 60 becomes
        // 60000 ms before formatting.
        details.add(new DetailedListEntity("会议时间",TimeUtils.millis2String(meeting.getCreate_time()*1000L,dateFormat)));
        // The count is the size of userlist, the same list the participant adapter shows below.
        details.add(new DetailedListEntity("参会人数",""+meeting.getUserlist().size()+"人"));

        detailAdapter = new DetailedListAdapter(activity,details);
        detailAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                TextView tvContent = view.findViewById(R.id.tv_content);
                Layout layout = tvContent.getLayout();
                // A last line with an ellipsis count above zero means the content was truncated.
                // getLayout is null before the view is laid out, and then the tap does nothing.
                if (layout != null &&  layout.getEllipsisCount(layout.getLineCount() - 1)>0){
                    TextDialogFragment textDialog = new TextDialogFragment();
                    Bundle bundle = new Bundle();
                    // The dialog text is the content of the details entry at the tapped position.
                    bundle.putString("text", details.get(position).getContent());
                    textDialog.setArguments(bundle);
                    textDialog.show(getSupportFragmentManager(),null);
                }
            }
        });
        detailAdapter.setEmptyView(R.layout.empty_content_view,(ViewGroup)detailRecyclerView.getParent());
        detailRecyclerView.setAdapter(detailAdapter);

        personAdapter = new VMeetingLogPersonAdapter(activity,meeting.getUserlist());
        personRecyclerView.setAdapter(personAdapter);
        summaryView.setText(meeting.getSummary());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vmeeting_log);
        initViews();
        initTitleBarWithTitle(titleBar,"会议详情");
        setStatusBarColor(R.color.colorPrimaryDark,false);
    }

}
