/*
 * Loads the approval categories from the server and shows them in a list. Tapping a category opens
 * the "approval_list" route with that item's title and name, which ApprovalListActivity reads to
 * build its title and tabs.
 */
package mg.dangjian.activity;

import android.os.Bundle;
import com.zhouyou.http.EasyHttp;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.Router;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import mg.dangjian.R;
import mg.dangjian.adapter.ApprovalTypeAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.ApprovalTypeBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

public class ApprovalTypeActivity extends BaseActivity {

	private TitleBar titleBar;
	private RecyclerView recyclerView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recycler_view);
		initViews();
		initTitleBarWithTitle(titleBar, "我的审批");
		setStatusBarColor(R.color.colorPrimaryDark, false);
	}

	private void initViews() {
		titleBar = findViewById(R.id.title_bar);
		recyclerView = findViewById(R.id.rv_data);
		SmartRefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
		// The adapter is created only after a successful response, so the list stays empty until
		// then or on any error.
		EasyHttp.get(AppConfig.baseUrl + "/api/shenpi/shenpilist")
				.execute(new SimpleCallBack<String>() {
					@Override
					public void onError(ApiException e) {
						SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
					}

					@Override
					public void onSuccess(String response) {
						try {
							ApprovalTypeBean bean = gson.fromJson(response, ApprovalTypeBean.class);
							// Status 1 fills the list, -1 sends the user to the login route, and
							// any other status shows the server's message; a response that fails
							// to parse is reported from the catch.
							if (bean.getStatus() == 1) {
								ApprovalTypeAdapter approvalTypeAdapter = new ApprovalTypeAdapter(activity, bean.getData());
								approvalTypeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
									@Override
									public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
										// Reads from the same bean the adapter was built from, so
										// the clicked position maps to the right category.
										Router.build("approval_list")
												.with("title",bean.getData().get(position).getTitle())
												.with("name", bean.getData().get(position).getName())
												.go(activity);
									}
								});
								// The divider decoration is added together with the adapter, once
								// the data has arrived.
								recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
								recyclerView.setAdapter(approvalTypeAdapter);
							} else if (bean.getStatus() == -1) {
								ToastUtils.showShort("身份信息已过期,请重新登录");
								Router.build("login").go(activity);
							} else SnackbarUtils.with(titleBar).setMessage(bean.getMsg()).show();
						} catch (Exception e) {
							e.printStackTrace();
							SnackbarUtils.with(titleBar).setMessage("加载失败:" + e.getMessage()).showError();
						}
					}
				});
	}
}
