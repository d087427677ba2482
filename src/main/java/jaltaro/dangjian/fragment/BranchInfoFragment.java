/*
 * Loads the detail record of one branch by id and fills a fixed set of text fields and a
 * two-column grid with it. onCreateView reads the id, reuses or inflates the layout, and then
 * calls initViews. initViews looks up the views and sends the request; the callback parses the
 * response and keeps the data in info. On success the name, start and end dates, year count, phone
 * and item grid are filled in; on failure a message is shown or the user is sent to the login
 * page.
 */
package jaltaro.dangjian.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.d;

import java.text.SimpleDateFormat;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.BranchInfoAdapter;
import jaltaro.dangjian.base.BaseFragment;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.BranchDetailBean;

public class BranchInfoFragment extends BaseFragment {

    private View rootView;
    private TextView nameView;
    private TextView startTimeView;
    private TextView timeView;
    private TextView endTimeView;
    private TextView phoneView;
    private RecyclerView recyclerView;
    int id;
    /**
     * Last successfully loaded detail; it stays null until the first code-1 response arrives.
     */
    BranchDetailBean.DataBean info;
    /**
     * Dates are shown as year-month-day, e.g. "2021-03-05".
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            id = bundle.getInt("id");
        }
        // The view is inflated only once, but initViews runs on every call and so repeats the
        // request each time the view is created.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_branch_info, container, false);
        }
        initViews(rootView);
        return rootView;
    }

    public static BranchInfoFragment newInstance(int id) {
        BranchInfoFragment fragment = new BranchInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initViews(View rootView) {
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        startTimeView = (TextView) rootView.findViewById(R.id.tv_start_time);
        timeView = (TextView) rootView.findViewById(R.id.tv_time);
        endTimeView = (TextView) rootView.findViewById(R.id.tv_end_time);
        phoneView = (TextView) rootView.findViewById(R.id.tv_phone);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_data);

        // The request is sent as soon as the views are looked up, so the text fields must already
        // be bound when the callback runs.
        d request = (d) EasyHttp.d(AppConfig.baseUrl + "/api/zhibu/detail");
        request.b("id", "" + id);
        request.execute(new SimpleCallBack<String>() {

            @Override
            public void onSuccess(String s) {
                try {
                    BranchDetailBean result = gson.fromJson(s, BranchDetailBean.class);
                    if (result.getCode() == 1) {
                        info = result.getData();
                        nameView.setText(info.getName());
                        // times from the server are in seconds
                        startTimeView.setText(TimeUtils.millis2String(info.getStartTime()*1000L, dateFormat));
                        // The year count is shown with a "年" suffix, e.g. 3 becomes "3年".
                        timeView.setText(info.getYears()+"年");
                        endTimeView.setText(TimeUtils.millis2String(info.getEndTime()*1000L, dateFormat));
                        phoneView.setText(info.getPhone());
                        BranchInfoAdapter adapter = new BranchInfoAdapter(activity, info.getItems());
                        // The layout manager is set with the adapter, as a two-column grid.
                        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
                        recyclerView.setAdapter(adapter);
                    } else if (result.getCode() == -1) {
                        ToastUtils.b("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils utils = SnackbarUtils.with(nameView);
                        utils.setMessage(result.getMsg());
                        utils.a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils utils = SnackbarUtils.with(nameView);
                    utils.setMessage("服务器竟然出错了!");
                    utils.b();
                }
            }

            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils utils = SnackbarUtils.with(nameView);
                utils.setMessage("服务器错误!");
                utils.b();
            }
        });
    }
}
