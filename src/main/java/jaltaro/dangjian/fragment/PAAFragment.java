/*
 * Shows the logged-in user's name and avatar together with a four-column grid of tags fetched from
 * the server, and each tag opens a detail screen. onCreateView reuses the cached root view when
 * one exists, then initView fills the header and sends the tag request. The callback builds a new
 * adapter from the response, sets the count text to the list size and installs the grid layout.
 * Errors and non-success codes are reported in a snackbar anchored to nameView, except an expired
 * login, which sends the user to the login screen.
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
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.Router;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.PAAAdapter;
import jaltaro.dangjian.base.BaseFragment;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.TagListResponse;

public class PAAFragment extends BaseFragment {

    /**
     * Inflated once and returned on later onCreateView calls.
     */
    View rootView;

    private RecyclerView recyclerView;

    private TextView nameView;

    private TextView countView;

    private CircleImageView avatarView;

    BaseQuickAdapter adapter;

    /**
     * Replaced by each successful response; the click handler indexes into it by position.
     */
    List<TagListResponse.Tag> items;

    public static PAAFragment newInstance() {
        return new PAAFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_paa, container, false);
        }
        // Runs on every onCreateView, so the header is refilled and the tag list is requested
        // again each time.
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        recyclerView = rootView.findViewById(R.id.rv_data);
        avatarView = rootView.findViewById(R.id.iv_avatar);
        nameView = rootView.findViewById(R.id.tv_name);
        countView = rootView.findViewById(R.id.tv_count);
        TextView tv_level = rootView.findViewById(R.id.tv_level);
        // The header is left unfilled when no user is stored; getDetail() is still assumed to be
        // non-null when userInfo is present.
        if (AppConfig.userInfo != null) {
            nameView.setText(AppConfig.userInfo.getDetail().getName());
            // The avatar is stored as a path relative to baseUrl, so the full URL is baseUrl
            // followed by that path.
            String head_url = AppConfig.baseUrl;
            Glide.with(context)
                    .load(head_url + AppConfig.userInfo.getDetail().getAvatar())
                    .into(avatarView);
        }
        EasyHttp.d(AppConfig.baseUrl + "/api/jingzhunfupin/fupin")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        e.printStackTrace();
                        SnackbarUtils snackbarUtils = SnackbarUtils.with(nameView);
                        snackbarUtils.setMessage("服务器错误!错误代码:" + e.getCode());
                        snackbarUtils.b();
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            TagListResponse response = gson.fromJson(s, TagListResponse.class);
                            if (response.getCode() == 1) {
                                items = response.getItems();
                                // Shows how many tags the server returned, for example "12" for a
                                // 12-item list.
                                countView.setText("" + items.size());
                                adapter = new PAAAdapter(context, items);
                                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                        // The tag's count value is passed as the detail id and its
                                        // label as the name.
                                        Router.build("paa_detail")
                                                .with("id", items.get(position).getCount())
                                                .with("name", items.get(position).getLabel())
                                                .go(context);
                                    }
                                });
                                // Four columns; the layout manager and adapter are replaced each
                                // time a response arrives.
                                recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
                                recyclerView.setAdapter(adapter);
                            } else if (response.getCode() == -1) {
                                ToastUtils.b("身份信息已过期,请重新登录");
                                Router.build("login").go(context);
                            } else {
                                SnackbarUtils snackbarUtils = SnackbarUtils.with(nameView);
                                snackbarUtils.setMessage(response.getMessage());
                                snackbarUtils.a();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackbarUtils snackbarUtils = SnackbarUtils.with(nameView);
                            snackbarUtils.setMessage("服务器竟然出错了!");
                            snackbarUtils.b();
                        }
                    }
                });
    }
}
