/*
 * Collects a contact name, phone and reason, plus a skill and up to nine pictures for type 10021,
 * then sends them to the server. The intent's "type" extra decides which form is shown and which
 * request is sent. Each text field is filled by tapping it: onClick records the tapped view and
 * opens an edit popup, and onMessageEvent writes the returned EditEvent text into that view.
 * Picked pictures come back through onActivityResult, are compressed in the background with Luban,
 * and each compressed copy replaces its original in selectedFiles; the uploading flag and
 * pictureCount hold submit back until all are done. Type 10021 posts the fields and files as
 * multipart, while type 10022 sends only the text fields with a GET.
 */
package mg.dangjian.activity;

import android.content.Intent;
import com.chenenyu.router.annotation.Route;
import com.zhouyou.http.EasyHttp;
import com.blankj.utilcode.constant.PermissionConstants;
import com.zhouyou.http.body.ProgressResponseCallBack;
import com.zhouyou.http.request.PostRequest;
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
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.lxj.xpopup.XPopup;
import com.zhihu.matisse.Matisse;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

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

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import com.blankj.utilcode.util.PathUtils;
import top.zibin.luban.CompressionPredicate;

@Route("apply_volunteer")
public class ApplyVolunteerActvity extends BaseBusActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private TextView nameText, phoneText, skillText;
	
	private PictureUploadView picUploadView;
	/**
	 * Form mode from the "type" extra, -1 when absent; only 10021 and 10022 change the title, the
	 * visible views and the submit request.
	 */
	private int type;
	
	/**
	 * itemId is sent as the "id" parameter on submit and is -1 if the extra is missing;
	 * pictureCount is the number of compressions still pending from the current pick.
	 */
	private int itemId, pictureCount = 0;
	/**
	 * True from the start of a pick until its last compression callback, and blocks submit for
	 * type 10021 meanwhile.
	 */
	private boolean uploading = false;
	/**
	 * Incremented on every pick result; each compression callback keeps the value current at
	 * launch and acts only if no newer pick has started since.
	 */
	private int pickGeneration = 0;
	/**
	 * Id of the last tapped text field, set in onClick before the popup opens so onMessageEvent
	 * knows which field gets the edited text.
	 */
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
		itemId = getIntent().getIntExtra("id", -1);
		type = getIntent().getIntExtra("type", -1);
		// Any type other than these two keeps the default title bar and the full layout.
		switch (type) {
			case 10021:
				initTitleBarWithTitle(titleBar, "在线申请");
				break;
			case 10022:
				initTitleBarWithTitle(titleBar, "帮扶说明");
				// This mode hides the skill and picture inputs, so its submit path never reads
				// skillText or selectedFiles.
				skillLayout.setVisibility(View.GONE);
				skillView.setVisibility(View.GONE);
				picUploadView.setVisibility(View.GONE);
				reasonText.setText("请说明帮扶计划及措施");
				break;
		}
		picUploadView.setMaxSize(9);
		picUploadView.setPicUploadCallback(new PictureUpCallback<PictureModel>() {

			@Override
			public void onPicturesLoaded(int position, List list) {
				// The picker needs both storage and camera; request code 101 is the one
				// onActivityResult waits for.
				PermissionUtils.permission(PermissionConstants.STORAGE, PermissionConstants.CAMERA).callback(new PermissionUtils.SimpleCallback() {
					@Override
					public void onGranted() {
						MatisseLauncher.openPicker(activity, 101, position);
					}

					@Override
					public void onDenied() {
						SnackbarUtils.with(titleBar).setMessage("功能所需权限被禁用").showError();
					}
				}).request();
			}

			@Override
			public void onPictureAdded(int position, PictureModel addedPicture, List<PictureModel> allPictures) {

			}

			@Override
			public void onPicturesChanged(int position, List allPictures) {
				// Keeps selectedFiles aligned with the pictures shown, so removing the picture at
				// a position drops the file at the same index.
				selectedFiles.remove(position);
			}
		});
	}
	
	/**
	 * Runs on the main thread, so the text views can be set directly; the target is whatever
	 * clickedViewId last held, and any other id is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(EditEvent event) {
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
			// A new pick replaces the previous selection, and bumping pickGeneration makes
			// compressions still running from an older pick drop their results. For example, pick
			// one launches with generation 1, pick two raises it to 2 before pick one finishes, so
			// pick one's onSuccess sees 1 != 2 and returns without touching the list or the
			// counter.
			selectedFiles.clear();
			final int generation = ++pickGeneration;
			List<PictureModel> addPics = new ArrayList<>();
			List<String> paths = Matisse.obtainPathResult(data);
			// stays true until every picked picture has been compressed
			uploading = true;
			// Compression results arrive one callback per picture. The pending count lets the
			// callback below tell when the last one has arrived.
			pictureCount = paths.size();
			for (int i = 0; i < paths.size(); i++) {
				final String source = paths.get(i);
				// The original file is listed first so the list follows pick order; onSuccess
				// later swaps in the compressed copy at the same index.
				selectedFiles.add(new File(source));
				Luban.Builder lubanBuilder = Luban.with(this);
				lubanBuilder.load(paths.get(i));
				// Luban leaves images under 100 KB uncompressed.
				lubanBuilder.ignoreBy(100);
				lubanBuilder.setTargetDir(PathUtils.getInternalAppFilesPath());
				// Empty paths and GIF files are excluded from compression.
				lubanBuilder.filter(new CompressionPredicate() {
					@Override
					public boolean apply(String path) {
						return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
					}
				});
				lubanBuilder.setCompressListener(new OnCompressListener() {
					@Override
					public void onSuccess(File file) {
						if (generation != pickGeneration) {
							return;
						}
						// The compressed file takes the place of its picked file, if still shown.
						int slot = selectedFiles.indexOf(new File(source));
						// The lookup goes by path, because File equality compares paths, so
						// callbacks can arrive in any order and still hit the right slot. A slot
						// already removed through onPicturesChanged is not found, and only the
						// counter moves.
						if (slot >= 0) {
							selectedFiles.set(slot, file);
						}
						// With three pictures the counter goes 3, 2, 1, 0, and only the last
						// callback clears uploading.
						if (--pictureCount == 0) {
							uploading = false;
						}
					}

					// Sending failures through onSuccess means a failed compression still counts
					// pictureCount down.
					@Override
					public void onError(Throwable e) {
						// The picked file is sent uncompressed.
						onSuccess(new File(source));
					}

					@Override
					public void onStart() {

					}
				});
				// Compression runs asynchronously, so the loop does not wait for it, and the
				// preview list below is built from the original paths.
				lubanBuilder.launch();
				addPics.add(new PictureModel(paths.get(i)));
			}
			picUploadView.setAddData(addPics);
			if (paths.size() == 1) {
				// let the media scanner pick up the single chosen file
				String path = paths.get(0);
				Uri uri = Uri.fromFile(new File(path));
				this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			}
		}
	}

	/**
	 * Files sent as "file[]" when type 10021 is submitted, index-aligned with the pictures in
	 * picUploadView; entries start as the picked originals and are replaced by compressed copies.
	 */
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
							SnackbarUtils.with(titleBar).setMessage("请填写完整").showError();
							return;
						}
						// Submit is blocked while compression is still running.
						if (uploading) {
							SnackbarUtils.with(titleBar).setMessage("图片还在进行处理中").show();
							return;
						}
						WaitDialog.show(activity, "请稍候...");
						PostRequest request = EasyHttp.post(AppConfig.baseUrl + "/api/zyzandbangfu/addzhiyuanzhe");
						request.params("shanchang", skill);
						// The id goes as a string, so a missing extra is sent as "-1".
						request.params("id", "" + itemId);
						request.params("lianxiren", name);
						request.params("mobile", phone);
						request.params("beizhu", reason);
						// Attaches every entry of selectedFiles under the same multipart field
						// name.
						request.addFileParams("file[]", selectedFiles, new ProgressResponseCallBack() {
							@Override
							public void onResponseProgress(long l, long l1, boolean b) {

							}
						});
						request.execute(new SimpleCallBack<String>() {
							@Override
							public void onStart() {
								super.onStart();
								SnackbarUtils.with(titleBar).setMessage("正在加载").show();
							}

							@Override
							public void onError(ApiException e) {
								TipDialog.dismiss();
								SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
							}

							@Override
							public void onSuccess(String response) {
								try {
									TipDialog.dismiss();
									SimpleBean baseBean = gson.fromJson(response, SimpleBean.class);
									// Status 1 closes the screen with RESULT_OK, -1 sends the user
									// to the login route, and any other status shows the server's
									// message; a response that fails to parse lands in the catch.
									if (baseBean.getStatus() == 1) {
										ToastUtils.showShort("发布完成");
										setResult(RESULT_OK);
										finish();
									} else if (baseBean.getStatus() == -1) {
										ToastUtils.showShort("身份信息已过期,请重新登录");
										Router.build("login").go(activity);
									} else SnackbarUtils.with(titleBar).setMessage(baseBean.getMsg()).show();
								} catch (Exception e) {
									e.printStackTrace();
									SnackbarUtils.with(titleBar).setMessage("加载失败:" + e.getMessage()).showError();
								}
							}
						});
						break;

					case 10022:
						if (TextUtils.isEmpty(name)
								|| TextUtils.isEmpty(phone)
								|| TextUtils.isEmpty(reason)) {
							SnackbarUtils.with(titleBar).setMessage("请填写完整").showError();
							return;
						}
						WaitDialog.show(activity, "请稍候...");
						// Type 10022 has no files, so the fields go as query parameters on a GET
						// and no compression check is needed.
						GetRequest bangfuRequest = EasyHttp.get(AppConfig.baseUrl + "/api/zyzandbangfu/addbangfu");
						bangfuRequest.params("id", itemId + "");
						bangfuRequest.params("lianxiren", name);
						bangfuRequest.params("mobile", phone);
						bangfuRequest.params("beizhu", reason);
						bangfuRequest.execute(new SimpleCallBack<String>() {
							@Override
							public void onError(ApiException e) {
								SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
								e.printStackTrace();
								TipDialog.dismiss();
							}

							@Override
							public void onSuccess(String response) {
								try {
									TipDialog.dismiss();
									SimpleBean baseBean = gson.fromJson(response, SimpleBean.class);
									// Same status handling as the type 10021 request, with a
									// different toast on success.
									if (baseBean.getStatus() == 1) {
										ToastUtils.showShort("加入成功");
										setResult(RESULT_OK);
										finish();
									} else if (baseBean.getStatus() == -1) {
										ToastUtils.showShort("身份信息已过期,请重新登录");
										Router.build("login").go(activity);
									} else SnackbarUtils.with(titleBar).setMessage(baseBean.getMsg()).show();
								} catch (Exception e) {
									e.printStackTrace();
									SnackbarUtils.with(titleBar).setMessage("加载失败:" + e.getMessage()).showError();
								}
							}
						});
						break;
				}
				break;
			case R.id.tv_name:
			case R.id.tv_phone:
			case R.id.tv_skill:
				// Recorded before the popup opens so the EditEvent it produces is written to this
				// field.
				clickedViewId = v.getId();
				XPopup.Builder builder = new XPopup.Builder(activity);
				builder.autoOpenSoftInput(true);
				CustomEditTextBottomPopup bottomPopup = new CustomEditTextBottomPopup(activity);
				builder.asCustom(bottomPopup);
				bottomPopup.show();
				break;
		}
	}
}
