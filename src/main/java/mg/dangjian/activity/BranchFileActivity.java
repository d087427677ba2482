/*
 * Shows a branch's files in a pull-to-refresh RecyclerView, uploads a file picked through the
 * system chooser, and downloads or opens an entry when it is tapped. initView() starts
 * loadFileList(). The first successful response builds the adapter and its click handler, and
 * later responses refill the same dataList and notify the adapter. After each successful load,
 * checkFileExist() works out on a background thread which entries already sit in the download
 * directory, and the click handler uses that flag to open the local copy instead of downloading.
 * An upload returns through onActivityResult() with request code 6 and reloads the list on
 * success, while the downloading flag lets only one download start at a time.
 */
package mg.dangjian.activity;

import android.Manifest;
import com.blankj.utilcode.constant.PermissionConstants;
import android.content.Intent;
import android.os.Bundle;
import com.chenenyu.router.annotation.Route;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.body.ProgressResponseCallBack;
import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.DownloadRequest;
import com.zhouyou.http.request.GetRequest;
import com.zhouyou.http.request.PostRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.BranchFileAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.BranchFileBean;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.FileOpenUtils;
import mg.dangjian.widget.TitleBar;

/**
 * Lists branch files, uploads a picked file, and downloads an entry into the directory from PathUtils.getExternalAppDownloadPath()
 * before opening it. `page` is only ever set to 1 here, so every successful load replaces the list
 * instead of appending to it.
 */
@Route("branch_file")
public class BranchFileActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private TextView releaseView;
    /**
     * Rows shown by the adapter. It is assigned from the first successful response, then cleared
     * and refilled in place on later loads, so the adapter keeps pointing at the same list object.
     */
    List<BranchFileBean.DataBean> dataList;
    /**
     * Null until the first successful load; loadFileList() checks for null to choose between
     * building the adapter and refilling dataList.
     */
    BranchFileAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Sent as the "page" query parameter; every assignment in this class sets it to 1.
     */
    int page = 1;
    /**
     * True from the moment a download is started until its onError() or onComplete() runs; a tap
     * on an entry while it is true only shows a toast.
     */
    boolean downloading;
    /**
     * Holds the dialog returned by WaitDialog.show() when a download starts, so update() can write
     * progress text into it.
     */
    TipDialog tipDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 98 with RESULT_OK reloads from page 1; request code 6 is the one
        // openFileChooser() starts the chooser with, so it carries the picked file.
        if (requestCode == 98 && resultCode == RESULT_OK) {
            page = 1;
            loadFileList();
        } else if (requestCode == 6 && resultCode == RESULT_OK) {
            // The content URI from the chooser is turned into a File so its name and size can be
            // sent as form fields.
            File file = UriUtils.uri2File(data.getData());
            WaitDialog.show(activity, "请稍候...");
            // The upload sends the file's name, FileUtils.getSize(file) as "filesize", and the fixed value
            // "attachment" with the multipart file part. The progress listener that params takes
            // is left empty.
            PostRequest request = EasyHttp.post(AppConfig.baseUrl + "/api/zhibu/addfile")
                .params("filename", file.getName())
                .params("filesize", FileUtils.getSize(file))
                .params("filenameext", "attachment")
                .params("file", file, new ProgressResponseCallBack() {
                    @Override
                    public void onResponseProgress(long bytesWritten, long contentLength, boolean done) {
                        // upload progress is not shown
                    }
                });
            request
               .execute(new SimpleCallBack<String>() {
                   @Override
                   public void onStart() {
                       super.onStart();
                       SnackbarUtils.with(titleBar).setMessage("正在加载").show();
                   }

                   @Override
                   public void onError(ApiException e) {
                       // Both callbacks call TipDialog.dismiss() before anything else, so the wait
                       // dialog from the start of the upload closes whether the request fails or
                       // succeeds.
                       TipDialog.dismiss();
                       e.printStackTrace();
                       SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                   }

                   @Override
                   public void onSuccess(String s) {
                       try {
                           TipDialog.dismiss();
                           SimpleBean bean = gson.fromJson(s, SimpleBean.class);
                           // Status 1 means the upload was accepted and the list is reloaded. -1
                           // means the session has expired and the login route opens. Any other
                           // status shows the server's msg. A body Gson cannot parse falls into
                           // the catch below.
                           if (bean.getStatus() == 1) {
                               ToastUtils.showShort("上传成功");
                               loadFileList();
                           } else if (bean.getStatus() == -1) {
                               ToastUtils.showShort("身份信息已过期,请重新登录");
                               Router.build("login").go(activity);
                           } else {
                               SnackbarUtils.with(titleBar).setMessage(bean.getMsg()).show();
                           }
                       } catch (Exception e) {
                           e.printStackTrace();
                           SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                       }
                   }
               });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_release:
                // The body of onGranted() leads to the chooser. onDenied() only reports that the needed
                // permission is disabled.
                PermissionUtils.permission(PermissionConstants.STORAGE).callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        // The tip dialog appears only while the saved "sp_branch_file_tip" flag is
                        // false. Pressing its OK button stores true, so later taps go straight to
                        // the chooser. Closing the dialog any other way leaves the flag false, and
                        // the tip shows again next time.
                        if (!SPUtils.getInstance().getBoolean("sp_branch_file_tip", false)) {
                            AlertDialog dialog = new AlertDialog.Builder(activity).create();
                            View view = LayoutInflater.from(activity).inflate(R.layout.layout_branch_file_tip_dialog, null, false);
                            view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SPUtils.getInstance().put("sp_branch_file_tip", true);
                                    openFileChooser();
                                    dialog.cancel();
                                }
                            });
                            dialog.setView(view);
                            dialog.show();
                        } else {
                            openFileChooser();
                        }
                    }

                    @Override
                    public void onDenied() {
                        SnackbarUtils.with(titleBar).setMessage("功能所需权限被禁用").showError();
                    }
                }).request();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view_release);
        initView();
        initTitleBarWithTitle(titleBar, "支部文件");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    /**
     * Recomputes every row's exist flag off the main thread and then refreshes the adapter on the
     * main thread.
     */
    private void checkFileExist() {
        // The loop walks a copy of dataList, so a reload that clears and refills dataList does not
        // change the list being iterated. The row objects are still shared, so setExist() updates
        // what the adapter shows.
        final List<BranchFileBean.DataBean> snapshot = new ArrayList<>(dataList);
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                for (BranchFileBean.DataBean dataBean : snapshot) {
                    File file = new File(PathUtils.getExternalAppDownloadPath(), dataBean.getFilename());
                    // A row counts as present only when its filename resolves inside the download
                    // directory and a file of that name exists there. A name such as "../x" gives
                    // false even if that file exists.
                    dataBean.setExist(isInDownloadDir(dataBean.getFilename()) && file.exists());
                }
                // True is emitted after the loop every time, so accept() always calls
                // notifyDataSetChanged() once the flags are set.
                emitter.onNext(true);
                emitter.onComplete();
            }
        })
           .subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe(new Consumer<Boolean>() {
               @Override
               public void accept(Boolean aNext) throws Exception {
                   if (aNext) {
                       adapter.notifyDataSetChanged();
                   }
               }
           });
    }

    /**
     * Any openable content type may be chosen. Request code 6 routes the result to the upload
     * branch of onActivityResult().
     */
    private void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "请选择文件"), 6);
    }

    private void initView() {
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);
        releaseView = findViewById(R.id.tv_release);
        releaseView.setText("上传");
        releaseView.setOnClickListener(this);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh resets page to 1, so the reload replaces the rows instead of
                // appending to them.
                page = 1;
                loadFileList();
            }
        });
        // Load-more is turned off, so new data arrives only through pull-to-refresh, the first
        // load, or the reload after an upload.
        refreshLayout.setEnableLoadMore(false);
        // The first load starts as soon as the views are bound; the response arrives later through
        // the callback.
        loadFileList();
    }

    /**
     * Fetches the list for the current page. The first success builds the adapter and later
     * successes refill dataList; errors and statuses other than 1 only stop the refresh animation
     * and leave the rows as they are.
     */
    private void loadFileList() {
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/zhibu/qunfilelist")
            .params("page", page + "");
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                // Both refresh states are finished so the pull-to-refresh spinner stops after a
                // failed request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore(false);
            }

            @Override
            public void onSuccess(String s) {
                try {
                    BranchFileBean bean = gson.fromJson(s, BranchFileBean.class);
                    // Status 1 fills the list. -1 means an expired session and opens the login
                    // route. Any other status shows the server's msg in a snackbar on the refresh
                    // layout.
                    if (bean.getStatus() == 1) {
                        // The click handler below is attached only here, on the first successful
                        // response, and stays with the adapter for later loads.
                        if (adapter == null) {
                            dataList = bean.getData();
                            adapter = new BranchFileAdapter(activity, dataList);
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    // isExist() is set by checkFileExist(); when it is true, the
                                    // local copy opens without any network request.
                                    if (dataList.get(position).isExist()) {
                                        // The row is read through bean.getData(), where bean is
                                        // the response that created the adapter and the same call
                                        // dataList was first assigned from.
                                        File file = new File(PathUtils.getExternalAppDownloadPath(), bean.getData().get(position).getFilename());
                                        openFile(file);
                                    } else if (TextUtils.isEmpty(bean.getData().get(position).getCover_id())
                                            || !isInDownloadDir(bean.getData().get(position).getFilename())) {
                                        SnackbarUtils.with(titleBar).setMessage("该条数据异常").showError();
                                    } else {
                                        PermissionUtils.permission(PermissionConstants.STORAGE).callback(new PermissionUtils.SimpleCallback() {
                                            @Override
                                            public void onGranted() {
                                                // Guards against a second concurrent download; the
                                                // flag is set before execute() and cleared in
                                                // onError() and onComplete().
                                                if (downloading) {
                                                    ToastUtils.showShort("正在下载中,请稍后");
                                                } else {
                                                    downloading = true;
                                                    // cover_id is appended straight to baseUrl, so it
                                                    // holds the server path of the file. The file is
                                                    // saved under its listed filename in the download
                                                    // directory, the same place checkFileExist() looks.
                                                    DownloadRequest request = EasyHttp.downLoad(AppConfig.baseUrl + bean.getData().get(position).getCover_id());
                                                    request.savePath(PathUtils.getExternalAppDownloadPath()).saveName(bean.getData().get(position).getFilename())
                                                       .execute(new DownloadProgressCallBack<String>() {
                                                           @Override
                                                           public void onError(ApiException e) {
                                                               downloading = false;
                                                               ToastUtils.showShort("下载失败");
                                                               TipDialog.dismiss();
                                                           }

                                                           @Override
                                                           public void onStart() {
                                                               ToastUtils.showShort("开始下载!");
                                                               tipDialog = WaitDialog.show(activity, "开始下载,请稍候...");
                                                           }

                                                           @Override
                                                           public void update(long bytesRead, long contentLength, boolean done) {
                                                               // Integer percentage: 512 bytes read of 2048 gives
                                                               // 51200 / 2048 = 25. Multiplying before dividing
                                                               // keeps partial progress from rounding down to 0.
                                                               int progress = (int) (bytesRead * 100 / contentLength);
                                                               LogUtils.d(progress + "% ");
                                                               // Text is written only while the dialog created in
                                                               // onStart() is still showing. The done case shows
                                                               // the total content length instead of a percentage.
                                                               if (tipDialog != null && tipDialog.isShow) {
                                                                   if (done) {
                                                                       tipDialog.setMessage("下载完成" + contentLength);
                                                                   } else {
                                                                       tipDialog.setMessage(progress + "% ");
                                                                   }
                                                               }
                                                           }

                                                           @Override
                                                           public void onComplete(String s) {
                                                               TipDialog.dismiss();
                                                               ToastUtils.showShort("已下载到" + PathUtils.getExternalAppDownloadPath() + "文件夹下");
                                                               // onComplete() receives the path of the saved file,
                                                               // which is opened at once; downloading is cleared
                                                               // only after that call.
                                                               openFile(new File(s));
                                                               downloading = false;
                                                           }
                                                       });
                                                }
                                            }

                                            @Override
                                            public void onDenied() {
                                                SnackbarUtils.with(titleBar).setMessage("功能所需权限被禁用").showError();
                                            }
                                        }).request();
                                    }
                                }
                            });
                            recyclerView.setAdapter(adapter);
                        } else {
                            // Because page is always 1 here, every later successful load clears
                            // dataList and replaces its contents with the new rows.
                            if (page < 2) {
                                dataList.clear();
                            }
                            dataList.addAll(bean.getData());
                            adapter.notifyDataSetChanged();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore(true);
                        // Exist flags are recomputed after each successful load because Gson
                        // builds fresh row objects from every response.
                        checkFileExist();
                        // Returns early because the refresh has already finished as a success; the
                        // calls after the catch handle the other status and parse-failure paths.
                        return;
                    } else if (bean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(refreshLayout).setMessage(bean.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                }
                // Reached after a status other than 1 or a parse failure, so the spinner stops in
                // those cases too.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Hands the file and this activity to FileOpenUtils.openFileByName, used both for cached
     * copies and for freshly downloaded ones.
     */
    private void openFile(File file) {
        FileOpenUtils.openFileByName(activity, file);
    }

    /**
     * Reports whether filename resolves inside the directory from PathUtils.getExternalAppDownloadPath(). Null or empty names and
     * IOException both give false. Canonical paths resolve "." and "..": with base /d, "a.pdf"
     * gives /d/a.pdf (true) and "../x" gives /x (false).
     */
    private boolean isInDownloadDir(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return false;
        }
        try {
            // Canonicalising "." gives the directory itself in the same resolved form as the
            // target, so both sides are compared after "." and ".." are removed.
            String base = new File(PathUtils.getExternalAppDownloadPath(), ".").getCanonicalPath();
            String target = new File(PathUtils.getExternalAppDownloadPath(), filename).getCanonicalPath();
            // Appending the separator stops sibling directories from matching: with base /d, a
            // target of /dx/a.pdf does not start with "/d/" and so gives false.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
