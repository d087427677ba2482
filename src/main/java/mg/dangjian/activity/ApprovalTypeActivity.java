package mg.dangjian.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.i;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zhouyou.http.e.f;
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

	/**
	 * The type list is loaded once per creation and is not reloaded on return.
	 */
	private void initViews() {
		titleBar = findViewById(R.id.title_bar);
		recyclerView = findViewById(R.id.rv_data);
		SmartRefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
		com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/shenpi/shenpilist")
				.a(new f<String>() {
					@Override
					public void a(ApiException e) {
						SnackbarUtils.a(titleBar).a("服务器错误!错误代码:" + e.getCode()).b();
					}

					@Override
					public void a(String response) {
						try {
							ApprovalTypeBean bean = gson.fromJson(response, ApprovalTypeBean.class);
							// The adapter and divider are attached only on a successful load. On
							// any failure the list stays empty.
							if (bean.getStatus() == 1) {
								ApprovalTypeAdapter approvalTypeAdapter = new ApprovalTypeAdapter(activity, bean.getData());
								approvalTypeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
									@Override
									public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
										// Opens the list for the tapped type, passing that item's
										// title and name as the "title" and "name" extras.
										i.a("approval_list")
												.a("title",bean.getData().get(position).getTitle())
												.a("name", bean.getData().get(position).getName())
												.a(activity);
									}
								});
								recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.HORIZONTAL));
								recyclerView.setAdapter(approvalTypeAdapter);
							} else if (bean.getStatus() == -1) {
								p.b("身份信息已过期,请重新登录");
								i.a("login").a(activity);
							} else SnackbarUtils.a(titleBar).a(bean.getMsg()).a();
						} catch (Exception e) {
							e.printStackTrace();
							SnackbarUtils.a(titleBar).a("加载失败:" + e.getMessage()).b();
						}
					}
				});
	}
}
