/*
 * Shows monthly statistics for one branch, where the category passed in picks which of two
 * endpoints is queried, and lets the user page month by month. The arrows change the shared year
 * and month fields and then call loadData, which labels the header, sends the request and rebuilds
 * the list adapter from the parsed response. initViews resets both fields to the current month and
 * loads it each time the view is created. Responses that arrive after the user has moved to
 * another month are dropped, so the list always matches the header.
 */
package jaltaro.dangjian.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chenenyu.router.Router;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.BranchChannelAdapter;
import jaltaro.dangjian.base.BaseFragment;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.entity.BranchChannelItem;
import jaltaro.dangjian.net.BranchMeetingBean;
import jaltaro.dangjian.net.BranchWorkBean;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.utils.DateUtils;

public class BranchChannelFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private TextView turnLeftView;
    private TextView yearView;
    private TextView turnRightView;
    private RecyclerView recyclerView;
    /**
     * Set from the "title" argument; loadData and its callback compare it with "工作信息" to pick the
     * endpoint and the parser, so it must be non-null before the first load.
     */
    String category;
    int id;
    /**
     * month is 1-based (1 to 12), unlike Calendar.MONTH, which is 0-based; year and month together
     * name the page being shown.
     */
    int month, year;
    /**
     * Captured once, when the fragment is created, and used as "now" for the initial month and the
     * future-month check.
     */
    Calendar calendar = Calendar.getInstance();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_turn_left:
                DateUtils.beforeDateChange(yearView);
                // Going back from January wraps to December of the previous year, e.g. 2024/1
                // becomes 2023/12.
                if (month == 1) {
                    month = 12;
                    year--;
                } else {
                    month--;
                }
                loadData();
                break;
            case R.id.tv_turn_right:
                DateUtils.beforeDateChange(yearView);
                //判断是否是未来时间
                if (year == calendar.get(Calendar.YEAR) && month > calendar.get(Calendar.MONTH)) {
                    SnackbarUtils utils = SnackbarUtils.with(yearView);
                    utils.setMessage("无法查看未来的数据");
                    utils.a();
                    return;
                }
                // Going forward from December wraps to January of the next year.
                if (month == 12) {
                    month = 1;
                    year++;
                } else {
                    month++;
                }
                loadData();
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            category = bundle.getString("title");
            id = bundle.getInt("id");
        }
        // The inflated view is kept across view recreation, but initViews still runs each time,
        // resetting the page to the current month and loading it again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_branch_channel, container, false);
        }
        initViews(rootView);
        return rootView;
    }

    /**
     * Pass the category title and the branch id here; onCreateView reads them back from the
     * arguments under the same keys.
     */
    public static BranchChannelFragment newInstance(String title, int id) {
        BranchChannelFragment fragment = new BranchChannelFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadData() {

        // The header label is updated before the request is sent, so it shows the new month even
        // while the data is still loading.
        yearView.setText(year + "年" + month + "月");
        c request = (c) EasyHttp.c(AppConfig.baseUrl + (category.equals("工作信息") ? "/api/zhibu/gongzuo" : "/api/zhibu/zuzhihuiyi"));
        request.b("id", "" + id);
        request.b("year", "" + year);
        request.b("month", "" + month);
        // Copies of the month being requested, so the callback can tell whether the user has paged
        // on since this request was sent.
        final int requestYear = year;
        final int requestMonth = month;
        request.execute(new SimpleCallBack<String>() {

            @Override
            public void onSuccess(String s) {
                // Drops a late response for an older month, e.g. when a reply for March arrives
                // after the user has already moved to April.
                if (requestYear != year || requestMonth != month) {
                    return;
                }
                try {
                    // The response is first read only for its code and message; the typed bean for
                    // the category is parsed only on success.
                    EmptyResultBean result = gson.fromJson(s, EmptyResultBean.class);
                    if (result.getCode() == 1) {
                        List<BranchChannelItem> list = new ArrayList<>();
                        if (category.equals("工作信息")) {
                            BranchWorkBean bean = gson.fromJson(s, BranchWorkBean.class);
                            for (BranchWorkBean.DataBean item : bean.getData()) {
                                // Work entries show only their value, turned into a string, and
                                // carry no extra info.
                                list.add(new BranchChannelItem(item.getTitle(), "" + item.getValue(), null));
                            }
                        } else {
                            BranchMeetingBean bean = gson.fromJson(s, BranchMeetingBean.class);
                            for (BranchMeetingBean.DataBean item : bean.getData()) {
                                // Meeting entries show actual over total, e.g. 3 and 10 give
                                // "3/10", plus their info text.
                                list.add(new BranchChannelItem(item.getTitle(), item.getActualNum() + "/" + item.getTotalNum(), item.getInfo()));
                            }
                        }

                        // A new adapter is created for every successful load, replacing the
                        // previous month's list entirely.
                        BaseQuickAdapter<BranchChannelItem, BaseViewHolder> adapter = new BranchChannelAdapter(activity, list);
                        // With an empty list, the adapter shows the empty_content_view layout
                        // instead of rows.
                        adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                        recyclerView.setAdapter(adapter);
                    } else if (result.getCode() == -1) {
                        ToastUtils.b("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils utils = SnackbarUtils.with(yearView);
                        utils.setMessage(result.getMsg());
                        utils.a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils utils = SnackbarUtils.with(yearView);
                    utils.setMessage("服务器竟然出错了!");
                    utils.b();
                }
            }

            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils utils = SnackbarUtils.with(yearView);
                utils.setMessage("服务器错误!");
                utils.b();
            }
        });
    }

    private void initViews(View rootView) {
        turnLeftView = (TextView) rootView.findViewById(R.id.tv_turn_left);
        yearView = (TextView) rootView.findViewById(R.id.tv_year);
        turnRightView = (TextView) rootView.findViewById(R.id.tv_turn_right);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_data);

        turnLeftView.setOnClickListener(this);
        turnRightView.setOnClickListener(this);
        // Starts on the current month, converting Calendar's 0-based month to the 1-based month
        // used everywhere else.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        loadData();
    }
}
