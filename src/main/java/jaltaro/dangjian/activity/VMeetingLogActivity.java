/*
 * Shows the details of one meeting passed in as the "data" parcelable extra: a four-row summary
 * list, a list of participants and the address as summary text. bindMeetingData both finds the
 * views and fills them, so onCreate calls it after setContentView and before
 * initTitleBarWithTitle, which uses the titleBar it assigns. Tapping a summary row whose text is
 * cut off opens the full text in a dialog.
 */
package jaltaro.dangjian.activity;

import android.os.Bundle;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.DetailedListAdapter;
import jaltaro.dangjian.adapter.VMeetingLogPersonAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.entity.TypedItemEntity;
import jaltaro.dangjian.fragment.TextDialogFragment;
import jaltaro.dangjian.net.VMeetingListBean;
import jaltaro.dangjian.widget.TitleBar;

/**
 * 视频会议 会议列表日志 界面逻辑
 */
public class VMeetingLogActivity extends BaseActivity {

    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private RecyclerView personRecyclerView;
    private TextView summaryView;

    List<TypedItemEntity> items;
    DetailedListAdapter detailAdapter;
    VMeetingLogPersonAdapter personAdapter;
    VMeetingListBean.DataBean meeting;

    /**
     * Formats only the day; the time of day is not shown.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");



    /**
     * 绑定视频会议信息数据
     */
    private void bindMeetingData(){

        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);
        personRecyclerView = findViewById(R.id.rv_person);
        summaryView = findViewById(R.id.tv_summary);

        // Views are found before this check, so titleBar is set even when no meeting was passed
        // and the title bar setup in onCreate still has its view.
        meeting = getIntent().getParcelableExtra("data");

        // Without a meeting neither list gets an adapter and the summary text is left as the
        // layout sets it.
        if(meeting==null) return;

        items = new ArrayList<>();

        items.add(new TypedItemEntity("会议主题", meeting.getContent()));
        items.add(new TypedItemEntity("主持人", meeting.getChannelInfo().getHostName()));
        // getStartTime is in seconds; multiplying by 1000L gives the milliseconds TimeUtils
        // expects, so 1000 seconds becomes 1000000 ms.
        items.add(new TypedItemEntity("会议时间", TimeUtils.millis2String((long) meeting.getStartTime()*1000L, dateFormat)));
        // The count is the size of the user list followed by 人, so three users show as 3人.
        items.add(new TypedItemEntity("参会人数", meeting.getUserList().size()+"人"));

        detailAdapter = new DetailedListAdapter(activity, items);
        detailAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // 文字被省略时，点击就会弹出完整内容
                TextView contentView = view.findViewById(R.id.tv_content);
                // getLayout is null until the view has been laid out, in which case the tap does
                // nothing.
                Layout layout = contentView.getLayout();
                if(layout!=null){
                    int lines = layout.getLineCount();
                    // Only the last line is checked; a non-zero ellipsis count there means the
                    // text was cut off.
                    if(layout.getEllipsisCount(lines - 1) > 0){
                        TextDialogFragment dialogFragment = new TextDialogFragment();
                        Bundle bundle = new Bundle();
                        // The dialog shows the row's subtitle from items, the full value rather
                        // than the cut-off text.
                        bundle.putString("text", items.get(position).getSubtitle());
                        dialogFragment.setArguments(bundle);
                        dialogFragment.show(getSupportFragmentManager(), null);
                    }
                }
            }
        });
        detailAdapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
        recyclerView.setAdapter(detailAdapter);

        personAdapter = new VMeetingLogPersonAdapter(activity, meeting.getUserList());
        personRecyclerView.setAdapter(personAdapter);

        // The meeting's address field fills the summary view.
        summaryView.setText(meeting.getAddress());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vmeeting_log);
        bindMeetingData();
        initTitleBarWithTitle(titleBar, "会议详情");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }
}
