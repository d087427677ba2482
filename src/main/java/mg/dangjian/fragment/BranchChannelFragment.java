/*
 * Shows a month-by-month list for one branch, chosen by the title and id arguments. onCreateView
 * reads the arguments and calls initViews. initViews sets the shown month to the current one and
 * calls loadData. The left and right arrows in onClick move that month and call loadData again.
 * loadData sends a GET with id, year and month, then turns the reply into BranchChannelEntity rows
 * for a new adapter. A status of -1 sends the user to the login route.
 */
package mg.dangjian.fragment;

import android.os.Bundle;
import com.zhouyou.http.EasyHttp;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.BranchChannelAdapter;
import mg.dangjian.base.BaseFragment;
import mg.dangjian.entity.BranchChannelEntity;
import mg.dangjian.net.BranchFreqBean;
import mg.dangjian.net.BranchWorkInfoBean;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.ClickUtils;

public class BranchChannelFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Chooses both the endpoint and how the reply is parsed: the exact value "工作信息" selects the
     * work-info endpoint with plain counts, and any other value selects the meeting endpoint with
     * count/total pairs.
     */
    String title;
    int id;
    /**
     * Set when the fragment object is created and never refreshed, so the current year and month
     * it reports stay fixed at that moment.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * The year and month on screen; month runs 1 to 12, unlike the 0-based Calendar.MONTH.
     */
    int year;
    int month;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Stepping back from month 1 wraps to month 12 of the previous year; there is no lower
            // limit.
            case R.id.tv_turn_left: {

                ClickUtils.handleClick(tvYear);
                if (month == 1) {
                    month = 12;
                    year--;
                } else {
                    month--;
                }

                loadData();
                break;
            }
            case R.id.tv_turn_right: {
                ClickUtils.handleClick(tvYear);
                // month is 1-based, Calendar.MONTH is 0-based: no paging past the current month
                if (year == calendar.get(Calendar.YEAR)) {
                    if (month > calendar.get(Calendar.MONTH)) {
                        SnackbarUtils.with(tvYear).setMessage("无法查看未来的数据").show();
                        return;
                    }
                }
                // Month 12 of year Y becomes month 1 of year Y+1.
                if (month == 12) {
                    month = 1;
                    year++;
                } else {
                    month++;
                }

                loadData();
                break;
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        Bundle arguments = getArguments();
        if (arguments != null) {
            title = arguments.getString("title");
            id = arguments.getInt("id");
        }

        // The inflated view is kept when the view is recreated, but initViews still runs each
        // time, which resets the month to the current one and reloads.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_branch_channel, container, false);
        }

        initViews(rootView);
        return rootView;
    }

    private View rootView;

    private TextView tvTurnLeft;

    private TextView tvYear;

    private TextView tvTurnRight;

    private RecyclerView recyclerView;

    /**
     * Title and id travel as fragment arguments and are read back in onCreateView.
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
        // The label is updated before the request, e.g. year 2 and month 5 show as "2年5月".
        tvYear.setText(this.year + "年" + this.month + "月");

        String url = title.equals("工作信息") ? "/api/zhibu/gongzuo" : "/api/zhibu/zuzhihuiyi";

        GetRequest request = EasyHttp.get(AppConfig.baseUrl + url);
        request.params("id", id + "");
        request.params("year", year + "");
        request.params("month", month + "");
        // Captured so onSuccess can drop a reply for a month that is no longer shown; after two
        // quick taps, only the reply matching the final month is applied.
        final int requestYear = year;
        final int requestMonth = month;
        request.execute(new SimpleCallBack<String>() {


            @Override
            public void onError(ApiException e) {

                // Errors are reported even for a stale request, because only onSuccess compares
                // the captured month.
                e.printStackTrace();

                SnackbarUtils.with(tvYear).setMessage("服务器错误!").showError();
            }

            @Override
            public void onSuccess(String s) {
                if (requestYear != year || requestMonth != month) {
                    return;
                }

                try {
                    // Parsed first as SimpleBean only to read status and message, then parsed
                    // again into the bean that matches the title.
                    SimpleBean bean = gson.fromJson(s, SimpleBean.class);

                    if (bean.getStatus() == 1) {

                        List<BranchChannelEntity> entityList = new ArrayList<>();


                        if (title.equals("工作信息")) {
                            BranchWorkInfoBean workInfoBean = gson.fromJson(s, BranchWorkInfoBean.class);
                            for (BranchWorkInfoBean.DataBean datum : workInfoBean.getData()) {
                                // Work-info rows show the count alone, with no cover.
                                entityList.add(new BranchChannelEntity(datum.getTitle(), "" + datum.getCount(), null));
                            }
                        } else {
                            BranchFreqBean freqBean = gson.fromJson(s, BranchFreqBean.class);
                            for (BranchFreqBean.DataBean datum : freqBean.getData()) {
                                // Meeting rows show count over total, e.g. count 3 and total 12
                                // give "3/12", plus the cover id.
                                entityList.add(new BranchChannelEntity(datum.getName(), datum.getCount() + "/" + datum.getTotalcishu(), datum.getCover_id()));
                            }
                        }


                        // Every successful load builds a new adapter that replaces the old one;
                        // the empty view goes into the RecyclerView's parent and is used when the
                        // list is empty.
                        BranchChannelAdapter adapter = new BranchChannelAdapter(activity, entityList);
                        adapter.setEmptyView(R.layout.empty_content_view, (ViewGroup) recyclerView.getParent());
                        recyclerView.setAdapter(adapter);

                    } else if (bean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {


                        SnackbarUtils.with(tvYear).setMessage(bean.getMsg()).show();
                    }

                } catch (Exception e) {
                    // Any failure while parsing or building the rows, such as a missing data list,
                    // ends here with a generic error.
                    e.printStackTrace();

                    SnackbarUtils.with(tvYear).setMessage("服务器竟然出错了!").showError();
                }
            }
        });

    }

    private void initViews(View rootView) {


        tvTurnLeft = rootView.findViewById(R.id.tv_turn_left);
        tvYear = rootView.findViewById(R.id.tv_year);
        tvTurnRight = rootView.findViewById(R.id.tv_turn_right);
        recyclerView = rootView.findViewById(R.id.rv_data);


        tvTurnLeft.setOnClickListener(this);
        tvTurnRight.setOnClickListener(this);


        // Adding 1 converts Calendar's 0-based month. loadData must run after tvYear is found,
        // because it writes the label.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;


        loadData();

    }
}
