package mg.dangjian.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.chenenyu.router.i;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhihu.matisse.a_2;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.base.BaseBusActivity;
import mg.dangjian.model.EditEvent;
import mg.dangjian.model.PictureModel;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.MatisseLauncher;
import mg.dangjian.utils.PictureUpCallback;
import mg.dangjian.widget.CustomEditTextBottomPopup;
import mg.dangjian.widget.PictureUploadView;
import mg.dangjian.widget.TitleBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.d;
import top.zibin.luban.e;

/**
 * Form for one of two submissions chosen by the "type" extra: 10021 sends skill, reason and
 * compressed pictures; 10022 hides the skill row and the picture picker and sends only contact
 * details and a reason. Any other type leaves the title unset, and submit then sends nothing.
 */
public class ApplyVolunteerActvity extends BaseBusActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private TextView nameText, phoneText, skillText;
	
	private PictureUploadView picUploadView;
	private int type;
	
	private int itemId, pictureCount = 0;
	private boolean uploading = false;
	int clickedViewId;
	private TextView reasonText;
	private EditText reasonEdit;
	private ConstraintLayout skillLayout;
	private View skillView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_volunteer);
		initViews();
		setStatusBarColor(R.color.colorPrimaryDark, false);
	}

	private void initViews() {
		titleBar = findViewById(R.id.title_bar);
		nameText = findViewById(R.id.tv_name);
		nameText.setOnClickListener(this);
		phoneText = findViewById(R.id.tv_phone);
		phoneText.setOnClickListener(this);
		skillText = findViewById(R.id.tv_skill);
		skillText.setOnClickListener(this);
		skillLayout = findViewById(R.id.cl_skill);
		submitButton = findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		skillView = findViewById(R.id.view_skill);
		picUploadView = findViewById(R.id.pick_pic);
		reasonText = findViewById(R.id.tv_reason);
		reasonEdit = findViewById(R.id.et_reason);
		// A missing "id" extra is sent to the server as "-1".
		itemId = getIntent().getIntExtra("id", -1);
		type = getIntent().getIntExtra("type", -1);
		switch (type) {
			case 10021:
				initTitleBarWithTitle(titleBar, "在线申请");
				break;
			case 10022:
				initTitleBarWithTitle(titleBar, "帮扶说明");
				skillLayout.setVisibility(View.GONE);
				skillView.setVisibility(View.GONE);
				picUploadView.setVisibility(View.GONE);
				reasonText.setText("请说明帮扶计划及措施");
				break;
		}
		// The picker accepts at most 9 pictures.
		picUploadView.setMaxSize(9);
		picUploadView.setPicUploadCallback(new PictureUpCallback<PictureModel>() {

			@Override
			public void onPicturesLoaded(int position, List list) {
				// Storage and camera permissions are requested every time before the picker opens.
				// Request code 101 must match the check in onActivityResult.
				PermissionUtils permissionUtils = PermissionUtils.a("android.permission-group.STORAGE", "android.permission-group.CAMERA");
				permissionUtils.a(new PermissionUtils.d() {
					@Override
					public void a() {
						MatisseLauncher.openPicker(activity, 101, position);
					}

					@Override
					public void b() {
						SnackbarUtils.a(titleBar).a("功能所需权限被禁用").b();
					}
				});
				permissionUtils.a();
			}

			@Override
			public void onPictureAdded(int position, PictureModel addedPicture, List<PictureModel> allPictures) {

			}

			@Override
			public void onPicturesChanged(int position, List allPictures) {
				selectedFiles.remove(position);
			}
		});
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(EditEvent event) {
		// The popup text goes to whichever field was tapped last, so clickedViewId must be set
		// before the popup is shown.
		switch (clickedViewId) {
			case R.id.tv_name:
				nameText.setText(event.getMessage());
				break;
			case R.id.tv_phone:
				phoneText.setText(event.getMessage());
				break;
			case R.id.tv_skill:
				skillText.setText(event.getMessage());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 101) {
			// A new pick replaces all earlier compressed files instead of adding to them.
			selectedFiles.clear();
			List<PictureModel> addPics = new ArrayList<>();
			List<String> paths = a_2.a(data);
			// stays true until every picked picture has been compressed
			uploading = true;
			// Compression results arrive one callback per picture. The expected count lets the
			// callback below tell when the last one has arrived.
			pictureCount = paths.size();
			for (int i = 0; i < paths.size(); i++) {
				d.b_2 lubanBuilder = d.c(this);
				lubanBuilder.a(paths.get(i));
				lubanBuilder.a(100);
				lubanBuilder.b(com.blankj.utilcode.util.i.d());
				lubanBuilder.a(new top.zibin.luban.a_2() {
					@Override
					public boolean a(String path) {
						// Returns false for empty paths and for paths ending in ".gif", in any
						// letter case.
						return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
					}
				});
				lubanBuilder.a(new e() {
					@Override
					public void a(File file) {
						selectedFiles.add(file);
						// Example: with 3 paths picked, uploading turns false only after the third
						// file arrives.
						if (pictureCount == selectedFiles.size()) {
							uploading = false;
						}
					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onStart() {

					}
				});
				lubanBuilder.a();
				// The preview list is built from the original paths, not from the compressed
				// files.
				addPics.add(new PictureModel(paths.get(i)));
			}
			picUploadView.setAddData(addPics);
			// Only a single-picture pick is broadcast to the media scanner. With several pictures,
			// none are scanned.
			if (paths.size() == 1) {
				// let the media scanner pick up the single chosen file
				String path = paths.get(0);
				Uri uri = Uri.fromFile(new File(path));
				this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			}
		}
	}

	List<File> selectedFiles = new ArrayList<>();
	private Button submitButton;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit:
				String name = nameText.getText().toString().trim();
				String phone = phoneText.getText().toString().trim();
				String reason = reasonEdit.getEditableText().toString().trim();
				switch (type) {
					case 10021:
						String skill = skillText.getText().toString().trim();
						if (TextUtils.isEmpty(name)
								|| TextUtils.isEmpty(phone)
								|| TextUtils.isEmpty(reason)
								|| TextUtils.isEmpty(skill)) {
							SnackbarUtils.a(titleBar).a("请填写完整").b();
							return;
						}
						// Submit is blocked only while compression is still running and at least
						// one compressed file has already arrived.
						if (selectedFiles.size() > 0 && uploading) {
							SnackbarUtils.a(titleBar).a("图片还在进行处理中").a();
							return;
						}
						WaitDialog.show(activity, "请稍候...");
						// Sends the text fields plus every compressed file under the "file[]" key.
						// The 10022 branch sends no files.
						com.zhouyou.http.request.d request = (com.zhouyou.http.request.d) com.zhouyou.http.a_2.d(AppConfig.baseUrl + "/api/zyzandbangfu/addzhiyuanzhe");
						request.b("shanchang", skill);
						request.b("id", "" + itemId);
						request.b("lianxiren", name);
						request.b("mobile", phone);
						request.b("beizhu", reason);
						request.a("file[]", selectedFiles, new com.zhouyou.http.c.a_2() {
							@Override
							public void a(long l, long l1, boolean b) {

							}
						});
						request.a(new f<String>() {
							@Override
							public void d() {
								super.d();
								SnackbarUtils.a(titleBar).a("正在加载").a();
							}

							@Override
							public void a(ApiException e) {
								TipDialog.dismiss();
								SnackbarUtils.a(titleBar).a("服务器错误!错误代码:" + e.getCode()).b();
							}

							@Override
							public void a(String response) {
								try {
									TipDialog.dismiss();
									SimpleBean baseBean = gson.fromJson(response, SimpleBean.class);
									// The status is 1 on success, which closes the form with
									// RESULT_OK. -1 means the login has expired and routes to
									// "login". Any other status shows the server's own message.
									if (baseBean.getStatus() == 1) {
										p.b("发布完成");
										setResult(RESULT_OK);
										finish();
									} else if (baseBean.getStatus() == -1) {
										p.b("身份信息已过期,请重新登录");
										i.a("login").a(activity);
									} else SnackbarUtils.a(titleBar).a(baseBean.getMsg()).a();
								} catch (Exception e) {
									e.printStackTrace();
									SnackbarUtils.a(titleBar).a("加载失败:" + e.getMessage()).b();
								}
							}
						});
						break;

					case 10022:
						if (TextUtils.isEmpty(name)
								|| TextUtils.isEmpty(phone)
								|| TextUtils.isEmpty(reason)) {
							SnackbarUtils.a(titleBar).a("请填写完整").b();
							return;
						}
						WaitDialog.show(activity, "请稍候...");
						c bangfuRequest = (c) com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/zyzandbangfu/addbangfu");
						bangfuRequest.b("id", itemId + "");
						bangfuRequest.b("lianxiren", name);
						bangfuRequest.b("mobile", phone);
						bangfuRequest.b("beizhu", reason);
						bangfuRequest.a(new f<String>() {
							@Override
							public void a(ApiException e) {
								SnackbarUtils.a(titleBar).a("服务器错误!错误代码:" + e.getCode()).b();
								e.printStackTrace();
								TipDialog.dismiss();
							}

							@Override
							public void a(String response) {
								try {
									TipDialog.dismiss();
									SimpleBean baseBean = gson.fromJson(response, SimpleBean.class);
									if (baseBean.getStatus() == 1) {
										p.b("加入成功");
										setResult(RESULT_OK);
										finish();
									} else if (baseBean.getStatus() == -1) {
										p.b("身份信息已过期,请重新登录");
										i.a("login").a(activity);
									} else SnackbarUtils.a(titleBar).a(baseBean.getMsg()).a();
								} catch (Exception e) {
									e.printStackTrace();
									SnackbarUtils.a(titleBar).a("加载失败:" + e.getMessage()).b();
								}
							}
						});
						break;
				}
				break;
			case R.id.tv_name:
			case R.id.tv_phone:
			case R.id.tv_skill:
				// Remembers which field opened the popup so onMessageEvent can route the edited
				// text back to it.
				clickedViewId = v.getId();
				com.lxj.xpopup.a_2.a_3 builder = new com.lxj.xpopup.a_2.a_3(activity);
				builder.a(true);
				CustomEditTextBottomPopup bottomPopup = new CustomEditTextBottomPopup(activity);
				builder.a(bottomPopup);
				bottomPopup.show();
				break;
		}
	}
}
