/*
 * Shows one shop item fetched by the id intent extra, and for type 1011 lets the user exchange it
 * for points after a confirmation dialog. initViews reads id and type, labels the time row, and
 * starts loadDetail only for types 1011 and 1012. loadDetail stores the item in info and fills the
 * text, the HTML body and the image banner. onClick depends on that stored info: the order request
 * goes out only after details have loaded with stock above zero, and a successful order returns
 * RESULT_OK to the caller.
 */
package mg.dangjian.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.youth.banner.Banner;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.MarketDetailBean;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.GlideImageLoader;
import mg.dangjian.widget.TitleBar;

public class ExchangeDetailActivity extends BaseActivity implements View.OnClickListener {

	private View statusBarView;
	private TitleBar titleBar;
	private TextView titleText;
	private TextView timeTitleText;
	private TextView timeText;
	private TextView extraText;
	private TextView realValueText;
	private TextView fakeValueText;
	private Button startButton;
	private WebView webText;
	private Banner banner;

	private int id;
	private int type;
	/**
	 * Null until loadDetail succeeds; the exchange button checks it before opening the dialog.
	 */
	MarketDetailBean.DataBean.InfoBean info;
	/**
	 * Pattern for the item's create_time shown in loadDetail.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_start:

				// With no loaded info, or with zero stock, the click does nothing and shows no
				// message.
				if (info != null && info.getKucun() > 0) {
					MessageDialog.build(activity)
							.setTitle("是否确认兑换?")
							.setMessage("兑换后请于" + info.getEfficttime() + "天内前在" + info.getAddress() + "领取,过时将作废")
							.setOkButton("确定", new OnDialogButtonClickListener() {
								@Override
								public boolean onClick(BaseDialog baseDialog, View v) {
									// Only the item id is sent. The validity days and pickup
									// address appear in the dialog text but not in the request.
									GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/shop/order");
									request.params("id", id + "");
									request.execute(new SimpleCallBack<String>() {
										@Override
										public void onError(ApiException e) {
											SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
										}

										@Override
										public void onSuccess(String s) {
											try {
												SimpleBean simpleBean = gson.fromJson(s, SimpleBean.class);
												// Status 1 means success, and -1 means an expired
												// login, which opens the login route. Any other
												// status shows the server's message.
												if (simpleBean.getStatus() == 1) {
													ToastUtils.showShort(simpleBean.getMsg());
													// RESULT_OK is set before finish so the starting
													// activity receives it.
													setResult(RESULT_OK);
													finish();
												} else if (simpleBean.getStatus() == -1) {
													ToastUtils.showShort("身份信息已过期,请重新登录");
													Router.build("login").go(activity);
												} else {
													ToastUtils.showShort(simpleBean.getMsg());
												}
											} catch (Exception e) {
												// A parse failure or a null in the response is
												// logged and reported to the user.
												e.printStackTrace();
												ToastUtils.showShort("服务器数据错误,请稍后查看兑换结果");
											}
										}
									});

									return false;
								}
							})
							.setCancelButton("取消")
							.show();
				}
				break;
		}
	}

	private void loadDetail() {
		GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/shop/detail");
		request.params("id", id + "");
		request.execute(new SimpleCallBack<String>() {
			@Override
			public void onError(ApiException e) {
				SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
			}

			@Override
			public void onSuccess(String s) {
				try {
					MarketDetailBean marketDetailBean = gson.fromJson(s, MarketDetailBean.class);
					if (marketDetailBean.getStatus() == 1) {
						info = marketDetailBean.getData().getInfo();
						// The stock line is filled only for type 1011.
						if (type == 1011) {
							extraText.setText("库存" + info.getKucun() + "件");
						}
						titleText.setText(info.getTitle());
						realValueText.setText(info.getPrice() + "积分");
						fakeValueText.setText("¥" + info.getMarket_price());
						// create_time is in seconds. The long literal makes the product a long, so
						// values above 2,147,483 seconds cannot overflow as an int product would.
						timeText.setText(TimeUtils.millis2String(info.getCreate_time() * 1000L, dateFormat));
						// The content is rendered as an HTML string with no base URL and
						// about:blank as its history entry.
						webText.loadDataWithBaseURL(null, info.getContent(), "text/html", "utf-8", "about:blank");

						List<String> imgUrls = new ArrayList<>();
						// A null lunbotu list throws here. The catch below then skips the banner
						// setup and shows an error, while the text fields above are already filled.
						for (String url : info.getLunbotu()) {
							imgUrls.add(AppConfig.baseUrl + url);
						}
						banner.setImageLoader(new GlideImageLoader());
						banner.isAutoPlay(true);
						banner.setViewPagerIsScroll(true);
						banner.setBannerStyle(1);
						banner.setImages(imgUrls);
						banner.start();
					} else if (marketDetailBean.getStatus() == -1) {
						ToastUtils.showShort("身份信息已过期,请重新登录");
						Router.build("login").go(activity);
					}
				} catch (Exception e) {
					e.printStackTrace();
					SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
				}

			}
		});
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_detail);
		// initViews must run first: it finds the titleBar and statusBarView passed to the two
		// calls below, and it also starts the detail request.
		initViews();
		initTitleBar(titleBar);
		setStatusBarView(statusBarView, false);

	}

	private void initViews() {
		statusBarView = findViewById(R.id.status_bar);
		titleBar = findViewById(R.id.title_bar);
		titleText = findViewById(R.id.tv_title);
		timeTitleText = findViewById(R.id.tv_time_title);
		timeText = findViewById(R.id.tv_time);
		extraText = findViewById(R.id.tv_extra);
		realValueText = findViewById(R.id.tv_real_value);
		fakeValueText = findViewById(R.id.tv_fake_value);
		startButton = findViewById(R.id.btn_start);
		startButton.setOnClickListener(this);
		webText = findViewById(R.id.web_text);
		banner = findViewById(R.id.banner);

		// Strike-through is added to the paint's existing flags, keeping anti-alias.
		fakeValueText.getPaint().setFlags(fakeValueText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		// Both extras default to -1. A type other than 1011 or 1012 matches no case, so no details
		// load and the button stays visible but does nothing, because info stays null.
		id = getIntent().getIntExtra("id", -1);
		type = getIntent().getIntExtra("type", -1);
		switch (type) {
			case 1011:
				timeTitleText.setText("发布时间:");
				loadDetail();
				break;
			case 1012:
				timeTitleText.setText("兑换时间:");
				startButton.setVisibility(View.GONE);
				loadDetail();
				break;
		}
	}
}
