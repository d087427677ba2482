/*
 * Shows the details of one branch. The branch id arrives as a fragment argument. Each time the
 * view is created, initViews looks up the text fields and posts the id to the detail endpoint. A
 * reply with status 1 fills the name, election date, term length, term end and the name field. The
 * member list is shown in a two-column grid. A status of -1 routes to login, and any other status
 * shows the server message.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.PostRequest;

import java.text.SimpleDateFormat;

import mg.dangjian.R;
import mg.dangjian.adapter.BranchInfoAdapter;
import mg.dangjian.base.BaseFragment;
import mg.dangjian.net.BranchInfoBean;
import mg.dangjian.system.AppConfig;

public class BranchInfoFragment extends BaseFragment {


    int id;
    /**
     * Detail from the last successful reply; each success replaces it.
     */
    BranchInfoBean.DataBean data;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        Bundle arguments = getArguments();
        if (arguments != null) {
            id = arguments.getInt("id");
        }


        // The view is reused once inflated, but initViews runs on every call, so the detail is
        // requested again whenever the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_branch_info, container, false);
        }

        initViews(rootView);
        return rootView;
    }


    private View rootView;

    private TextView tvName;

    private TextView tvStartTime;

    private TextView tvTime;

    private TextView tvEndTime;

    private TextView tvPhone;

    private RecyclerView recyclerView;


    public static BranchInfoFragment newInstance(int id) {
        BranchInfoFragment fragment = new BranchInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Formats both dates as year-month-day.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private void initViews(View rootView) {
        tvName = rootView.findViewById(R.id.tv_name);
        tvStartTime = rootView.findViewById(R.id.tv_start_time);
        tvTime = rootView.findViewById(R.id.tv_time);
        tvEndTime = rootView.findViewById(R.id.tv_end_time);
        tvPhone = rootView.findViewById(R.id.tv_phone);
        recyclerView = rootView.findViewById(R.id.rv_data);


        // The reply fills the header fields and the member grid.
        PostRequest request = EasyHttp.post(AppConfig.baseUrl + "/api/zhibu/detail");
        request.params("id", id + "");
        request.execute(new SimpleCallBack<String>() {


            @Override
            public void onError(ApiException e) {

                e.printStackTrace();

                SnackbarUtils.with(tvName).setMessage("服务器错误!").showError();
            }

            @Override
            public void onSuccess(String s) {

                try {
                    BranchInfoBean infoBean = gson.fromJson(s, BranchInfoBean.class);

                    if (infoBean.getStatus() == 1) {

                        data = infoBean.getData();
                        tvName.setText(data.getTitle());
                        // Server times are in seconds and are multiplied by 1000 to get
                        // milliseconds. The L suffix makes the product a long, so a value near
                        // 2,000,000,000 seconds does not overflow int arithmetic.
                        tvStartTime.setText(TimeUtils.millis2String(data.getXuanjutime() * 1000L, dateFormat));
                        // The term length is shown in years with the 年 suffix.
                        tvTime.setText(data.getRenqinianxian() + "年");
                        tvEndTime.setText(TimeUtils.millis2String(data.getJiemantime() * 1000L, dateFormat));
                        tvPhone.setText(data.getName());


                        BranchInfoAdapter adapter = new BranchInfoAdapter(activity, data.getDangyuanlist());
                        // Members are laid out two per row.
                        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
                        recyclerView.setAdapter(adapter);

                    } else if (infoBean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {


                        SnackbarUtils.with(tvName).setMessage(infoBean.getMsg()).show();
                    }

                } catch (Exception e) {
                    // A parse failure, or a null field used while filling the views, shows a
                    // generic error instead of crashing.
                    e.printStackTrace();

                    SnackbarUtils.with(tvName).setMessage("服务器竟然出错了!").showError();
                }
            }
        });


    }
}
