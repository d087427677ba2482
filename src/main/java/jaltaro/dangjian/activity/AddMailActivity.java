/*
 * Lets the user write a letter with a title, text and a picture grid capped at nine, and send it
 * to /api/xinxiang/addxinxiang. Tapping the title shows a CustomEditTextBottomPopup, while the
 * title text itself changes only when onMessageEvent receives a MessageEvent2 on the main thread.
 * onActivityResult records the picked paths in selectedFiles and sets up a Luban builder per
 * picture; success and error both go through onSuccess, which swaps in the resulting file and
 * lowers picCount until uploading clears. onClick sends title, content and selectedFiles once
 * every check passes, and a code 1 reply sets RESULT_OK and finishes.
 */
package jaltaro.dangjian.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.zhihu.matisse.Matisse;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.BaseBodyRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import jaltaro.dangjian.R;
import jaltaro.dangjian.model.MessageEvent2;
import jaltaro.dangjian.model.PictureItem;
import jaltaro.dangjian.base.BaseBusActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.utils.DateUtils;
import jaltaro.dangjian.utils.ListUpdater;
import jaltaro.dangjian.utils.MatisseHelper;
import jaltaro.dangjian.widget.CustomEditTextBottomPopup;
import jaltaro.dangjian.widget.PictureUploadView;
import jaltaro.dangjian.widget.TitleBar;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/** 添加信箱 */
public class AddMailActivity extends BaseBusActivity implements View.OnClickListener {

  private TitleBar titleBar;
  private TextView titleText;
  private EditText contentEdit;
  private PictureUploadView picker;
  private Button submitButton;

  /**
   * Picture files to upload in pick order, each replaced by its compressed file once that is done.
   * A new picker result replaces the whole list.
   */
  List<File> selectedFiles = new ArrayList<>();

  /** 图片数量 */
  private int picCount = 0;

  /** 标记图片是否仍在压缩处理中 */
  private boolean uploading = false;

  private void initViews() {
    titleBar = (TitleBar) findViewById(R.id.title_bar);
    titleText = (TextView) findViewById(R.id.tv_title);
    // The title gets this activity as listener too, since onClick handles both tv_title and
    // btn_submit.
    titleText.setOnClickListener(this);
    contentEdit = (EditText) findViewById(R.id.et_content);
    picker = (PictureUploadView) findViewById(R.id.pick_pic);
    submitButton = (Button) findViewById(R.id.btn_submit);
    submitButton.setOnClickListener(this);

    // The picker below is opened with request code 101, the only code onActivityResult handles.
    picker.setMaxSize(9);
    picker.setPicUploadCallback(
        new ListUpdater<PictureItem>() {
          @Override
          public void updateItem(
              int position, PictureItem item, List<PictureItem> dataSource) {}

          @Override
          public void addItems(int position, List items) {
            // Removing by position keeps selectedFiles aligned with the grid only while both hold
            // pictures in the same order; removing the third grid picture drops
            // selectedFiles.get(2).
            selectedFiles.remove(position);
          }

          @Override
          public void setItems(int position, List items) {
            // Both permission groups are requested together; the callback's a() opens the picker
            // for this grid position and b() shows a snackbar, so onActivityResult is reached only
            // through a().
            PermissionUtils permission =
                PermissionUtils.a(
                    "android.permission-group.STORAGE",
                    "android.permission-group.CAMERA");
            permission.callback(
                new PermissionUtils.SimpleCallback() {
                  @Override
                  public void a() {
                    MatisseHelper.openPicker(activity, 101, position);
                  }

                  @Override
                  public void b() {
                    // 已拒绝权限
                    SnackbarUtils.with(titleBar).setMessage("功能所需权限被禁用").b();
                  }
                });
            permission.a();
          }
        });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled picker or any other request code leaves selectedFiles, picCount and uploading
    // untouched.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case 101:
          // Only the list is cleared; picCount is added to rather than reset, so it still counts
          // listeners from an earlier pick that have not reported yet.
          selectedFiles.clear();
          List<PictureItem> items = new ArrayList<>();
          List<String> selected = Matisse.obtainPathResult(data);
          // Set before any listener exists, so a listener that reports during the loop already
          // sees the full count; picking 2 pictures from a count of 0 gives 2, and only the second
          // report reaches 0.
          uploading = true;
          picCount += selected.size();
          for (int i = 0; i < selected.size(); i++) {
            final String source = selected.get(i);
            // Listed before its builder is set up so onSuccess can find this path with indexOf,
            // which matches File objects by path.
            selectedFiles.add(new File(source));
            Luban.Builder build = Luban.with(this);
            build.a(selected.get(i));

            // Luban leaves files smaller than 100 KB uncompressed.
            build.ignoreBy(100);
            build.b(com.blankj.utilcode.util.i.d());
            // gif 图片不压缩
            build.filter(path -> !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif"));

            build.setCompressListener(
                new OnCompressListener() {

                  @Override
                  public void onStart() {}

                  @Override
                  public void onSuccess(File file) {
                    // The compressed file takes the slot of its picked file, if still listed.
                    int slot = selectedFiles.indexOf(new File(source));
                    // indexOf gives -1 once a later pick has cleared the list, so a late result
                    // from an old batch is dropped rather than written into another picture's
                    // slot.
                    if (slot >= 0) {
                      selectedFiles.set(slot, file);
                    }
                    // uploading clears only after every picture is handled. An error hands in the
                    // original file instead.
                    if (--picCount == 0) {
                      uploading = false;
                    }
                  }

                  @Override
                  public void onError(Throwable e) {
                    // Because this reuses onSuccess, the lookup finds the original path, writes
                    // the same file back and still lowers picCount; with 2 pictures where one
                    // fails, the count still reaches 0 and uploading clears.
                    onSuccess(new File(source));
                  }
                });
            build.a();
            items.add(new PictureItem(selected.get(i)));
          }
          // The grid shows the picked paths; only selectedFiles switches to compressed files.
          picker.setAddData(items);
          // The media scanner broadcast goes out only when exactly one picture was picked, asking
          // the system to index that file.
          if (selected.size() == 1) {
            String path = selected.get(0);
            Uri uri = Uri.fromFile(new File(path));
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
          }
          break;
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // This branch only shows the popup; titleText changes only in onMessageEvent.
      case R.id.tv_title:
        BasePopupView popup = null;
        new XPopup.Builder(activity)
            .a(true)
            .asCustom(popup = new CustomEditTextBottomPopup(activity))
            .show();
        break;
      case R.id.btn_submit:
        String title = titleText.getText().toString().trim();
        String content = contentEdit.getEditableText().toString().trim();
        // A title still reading 填写 counts as missing, as does empty trimmed content; both must
        // pass before the sensitive-word check and the uploading guard run.
        if (!title.equals("填写") && !TextUtils.isEmpty(content)) {
          // Title and content are checked together in one array, so sensitive text in either field
          // blocks the whole submit.
          if (DateUtils.containsSensitiveWord(new String[] {title, content})) {
            p.a("含有敏感内容，请修改后再提交");
            return;
          }
          // 判断是否还有图片在处理中
          if (uploading) {
            SnackbarUtils.with(titleBar).setMessage("图片还在进行处理中").a();
            return;
          }

          WaitDialog.show(activity, "请稍候...");
          com.zhouyou.http.request.a_2 request =
              EasyHttp.d(AppConfig.baseUrl + "/api/xinxiang/addxinxiang");
          request.b("title", title);
          ((com.zhouyou.http.request.d) request).b("content", content);
          BaseBodyRequest req =
              (com.zhouyou.http.request.d) request;

          // Each file in selectedFiles is passed under the key file[], as its compressed file
          // where that listener has already reported; the progress lambda ignores all three
          // values.
          req.a(
              "file[]",
              selectedFiles,
              (currentSize, totalSize, progress) -> {});
          ((com.zhouyou.http.request.d) req).a(
              new com.zhouyou.http.e.f<String>() {
                @Override
                public void d() {
                  super.d();
                  SnackbarUtils.with(titleBar).setMessage("正在加载").a();
                }

                @Override
                public void a(ApiException e) {
                  TipDialog.dismiss();
                  SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).b();
                }

                @Override
                public void a(String s) {
                  TipDialog.dismiss();
                  try {
                    // A blank body makes gson return null and a malformed one makes it throw;
                    // either way the catch shows the exception message instead of crashing.
                    EmptyResultBean result = gson.fromJson(s, EmptyResultBean.class);
                    // Code 1 counts as success: RESULT_OK is set before finish so the caller
                    // receives it; -1 routes to login and any other code shows the server's msg.
                    if (result.getCode() == 1) {
                      p.b("发布完成");
                      setResult(RESULT_OK);
                      finish();
                      return;
                    }
                    switch (result.getCode()) {
                      case -1:
                        p.b("身份信息已过期,请重新登录");
                        com.chenenyu.router.i.a("login").a(activity);
                        break;
                      default:
                        SnackbarUtils.with(titleBar).setMessage(result.getMsg()).a();
                        break;
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("加载失败:" + e.getMessage()).b();
                  }
                }
              });
        } else {
          SnackbarUtils.with(submitButton).setMessage("请将信息填写完整").a();
        }
        break;
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // The layout must be set before initViews, and initViews must run before
    // initTitleBarWithTitle, which receives the titleBar it found.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_mail);
    initViews();
    // 初始化标题栏
    initTitleBarWithTitle(titleBar, "写信");
    // 修改状态栏颜色
    setStatusBarColor(R.color.colorPrimaryDark, false);
  }

  /**
   * Runs on the main thread because it writes to a view; each MessageEvent2 received replaces the
   * title outright, whatever it carries.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(MessageEvent2 event) {
    titleText.setText(event.getMessage());
  }
}
