/*
 * Shows the logged-in user's name and avatar and a grid of entries loaded from the server, with
 * their count. onCreateView inflates the view once and reuses it, while initViews runs on each
 * call, fills in the profile and posts one request without paging. On success it builds a new
 * PAAAdapter in a four-column grid, where a tap opens the paa_detail screen with the entry's id
 * and fupinren.
 */
package mg.dangjian.fragment;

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
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.Router;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.PAAAdapter;
import mg.dangjian.base.BaseFragment;
import mg.dangjian.net.PAAListBean;
import mg.dangjian.system.AppConfig;
import com.zhouyou.http.EasyHttp;

/**
 * 精准扶贫
 */
public class PAAFragment extends BaseFragment {
    /**
     * Inflated on the first onCreateView and returned again on later calls.
     */
    View rootView;
    private RecyclerView recyclerView;
    BaseQuickAdapter adapter;
    /**
     * Replaced with the server's list on each successful response; the click handler indexes into
     * it.
     */
    List<PAAListBean.DataBean> dataList;
    
    private CircleImageView avatarView;
    private TextView nameView,countView;
    public static PAAFragment newInstance(){
        return new PAAFragment();
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_paa, container, false);
        }
        initViews(rootView);
        return rootView;
    }
    
    private void initViews(View view) {
        recyclerView =view.findViewById(R.id.rv_data);
        avatarView = view.findViewById(R.id.iv_avatar);
        nameView = view.findViewById(R.id.tv_name);
        countView = view.findViewById(R.id.tv_count);
        TextView levelView = view.findViewById(R.id.tv_level);
        /*个人信息*/
        if (AppConfig.userInfo != null) {
            nameView.setText(AppConfig.userInfo.getInfo().getUsername());
    
            // The avatar path is relative and is appended to the base URL before Glide loads it.
            Glide.with(activity)
                    .load(AppConfig.baseUrl + AppConfig.userInfo.getInfo().getAvatar())
                    .into(avatarView);
        }
        // The request carries no parameters, so every successful response replaces the whole grid.
        EasyHttp.post(AppConfig.baseUrl+"/api/jingzhunfupin/fupin")
                .execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                // Snackbars are anchored to nameView, which sits in this fragment's view.
                SnackbarUtils.with(nameView)
                        .setMessage("服务器错误!错误代码:" + e.getCode())
                        .showError();
            }
            
            @Override
            public void onSuccess(String response) {
                try {
                    PAAListBean bean = gson.fromJson(response, PAAListBean.class);
                    if (bean.getStatus() == 1) {
                        dataList = bean.getData();
                        // The count shown is the number of entries returned, for example "7" for
                        // seven entries.
                        countView.setText(dataList.size()+"");
                        adapter = new PAAAdapter(activity,dataList);
                        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                Router.build("paa_detail")
                                        .with("id",dataList.get(position).getId())
                                        .with("name",dataList.get(position).getFupinren())
                                        .go(activity);
                            }
                        });
                        // Four entries per grid row.
                        recyclerView.setLayoutManager(new GridLayoutManager(activity,4));
                        recyclerView.setAdapter(adapter);
                        
                    } else if (bean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        // Status -1 means the login has expired and the user is sent to the login
                        // route.
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(nameView).setMessage(bean.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(nameView).setMessage("服务器竟然出错了!").showError();
                }
            }
        });
    }
}
