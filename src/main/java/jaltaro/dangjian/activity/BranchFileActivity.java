/*
 * Shows a server list of branch files. The user can upload a chosen file, and tapping a row
 * downloads the file or opens it. onCreate builds the views, and loadFileList fetches page `page`.
 * A successful reply either creates the adapter around the returned list or updates the shared
 * `files` list in place. checkLocalFiles then marks, on a background thread, which items already
 * exist in the download folder, and redraws the list on the main thread. Upload runs permission
 * request, one-time tip, system chooser, then onActivityResult with request code 6, which posts
 * the file and reloads the list.
 */
package jaltaro.dangjian.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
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
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.e;
import com.blankj.utilcode.util.p;
import com.blankj.utilcode.util.q;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.i;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.zhouyou.http.e.c;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.b;
import com.zhouyou.http.request.d;

import io.reactivex.l;
import io.reactivex.m;
import io.reactivex.v.g;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.BranchFileAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.net.FileListResponse;
import jaltaro.dangjian.utils.FileOpener;
import jaltaro.dangjian.widget.TitleBar;

public class BranchFileActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private TextView releaseView;
    private SmartRefreshLayout refreshLayout;
    /**
     * List shared with the adapter. The first successful reply provides it, and later replies
     * clear and refill this same object so the adapter keeps seeing it.
     */
    List<FileListResponse.FileItem> files;
    BranchFileAdapter adapter;
    /**
     * Page number sent with each list request. Every reload path here sets it to 1, and a value
     * below 2 makes a successful reply replace the list rather than append to it.
     */
    int page = 1;
    /**
     * Holds the dialog opened when a download starts, so the progress callback can update its
     * message.
     */
    TipDialog waitDialog;
    /**
     * Set from the start of a download until it fails or finishes. While it is true, further
     * download taps only get a wait message.
     */
    boolean downloading;

    /**
     * Handles two request codes. 98 only reloads from page 1; it is not started in this class. 6
     * comes from openFileChooser and carries the chosen file's Uri.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 98 && resultCode == RESULT_OK) {
            page = 1;
            loadFileList();
        } else if (requestCode == 6 && resultCode == RESULT_OK) {
            // The chosen content Uri is turned into a File, whose name and size travel as form
            // fields beside the file part itself.
            File file = q.a(data.getData());
            WaitDialog.show(activity, "请稍候...");
            d request = com.zhouyou.http.a.d(AppConfig.baseUrl + "/api/zhibu/addfile");
            request.b("filename", file.getName());
            request.b("filesize", e.e(file));
            request.b("filenameext", "attachment");
            // Upload progress is ignored. The wait dialog opened above stays up until the failure
            // or success callback dismisses it.
            request.a("file", file, new com.zhouyou.http.c.a() {
                @Override
                public void a(long progress, long total, boolean done) {

                }
            });
            request.a(new f<String>() {
                @Override
                public void d() {
                    // Adds a loading snackbar on the title bar on top of the wait dialog.
                    super.d();
                    SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                    snackbarUtils.a("正在加载");
                    snackbarUtils.a();
                }

                @Override
                public void a(ApiException e) {
                    TipDialog.dismiss();
                    e.printStackTrace();
                    SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                    snackbarUtils.a("服务器错误!" + "错误代码:" + e.getCode());
                    snackbarUtils.b();
                }

                @Override
                public void a(String s) {
                    try {
                        TipDialog.dismiss();
                        // The reply carries only a code and message. 1 means uploaded and reloads
                        // the list, -1 asks the user to log in again, and any other code shows the
                        // server's message.
                        EmptyResultBean result = gson.fromJson(s, EmptyResultBean.class);
                        if (result.getCode() == 1) {
                            p.b("上传成功");
                            loadFileList();
                        } else if (result.getCode() == -1) {
                            p.b("身份信息已过期,请重新登录");
                            i.a("login").a(activity);
                        } else {
                            SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                            snackbarUtils.a(result.getMsg());
                            snackbarUtils.a();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                        snackbarUtils.a("服务器竟然出错了!");
                        snackbarUtils.b();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The upload button asks for the storage permission group first. Only after it is granted
        // does the tip or the chooser appear.
        if (v.getId() == R.id.tv_release) {
            PermissionUtils permissionUtils = PermissionUtils.a(Manifest.permission_group.STORAGE);
            permissionUtils.a(new PermissionUtils.d() {
                @Override
                public void a() {
                    // The preference flag defaults to false, so the tip shows until its OK button
                    // has been pressed once. Closing the dialog any other way leaves the flag
                    // unset, opens no chooser, and the tip returns on the next tap.
                    if (!com.blankj.utilcode.util.k.a().a("sp_branch_file_tip", false)) {
                        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
                        View tipView = LayoutInflater.from(activity).inflate(R.layout.layout_branch_file_tip_dialog, null, false);
                        tipView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                com.blankj.utilcode.util.k.a().b("sp_branch_file_tip", true);
                                openFileChooser();
                                dialog.cancel();
                            }
                        });
                        dialog.setView(tipView);
                        dialog.show();
                    } else {
                        openFileChooser();
                    }
                }

                @Override
                public void b() {
                    SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                    snackbarUtils.a("功能所需权限被禁用");
                    snackbarUtils.b();
                }
            });
            permissionUtils.a();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view_release);
        // initViews must run first because it assigns titleBar, which the title setup uses; it
        // also starts the first list load.
        initViews();
        initTitleBarWithTitle(titleBar, "支部文件");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    /**
     * Sets each item's exists flag by looking for its base file name in the same directory
     * downloads are saved to. The lookup runs off the main thread, and the redraw happens on the
     * main thread.
     */
    private void checkLocalFiles() {
        // The loop runs on another thread, so it walks a copy of the list. The copy holds the same
        // item objects, so setExists changes the rows the adapter shows.
        final List<FileListResponse.FileItem> snapshot = new ArrayList<>(files);
        io.reactivex.k.create(new m<Boolean>() {
            @Override
            public void a(l<Boolean> emitter) throws Exception {
                for (FileListResponse.FileItem file : snapshot) {
                    // Only the base name is checked, so an item named "docs/plan.doc" counts as
                    // present if "plan.doc" is in that directory.
                    file.setExists(new File(com.blankj.utilcode.util.i.a(), localFileName(file.getFileName())).exists());
                }
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.z.a.b()).observeOn(io.reactivex.android.b.a.a()).subscribe(new g<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                if (success) {
                    // The emitter above only ever sends true, so each completed check redraws the
                    // list with the new flags.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void openFileChooser() {
        Intent target = new Intent(Intent.ACTION_GET_CONTENT);
        target.setType("*/*");
        target.addCategory(Intent.CATEGORY_OPENABLE);
        // Create the chooser Intent
        Intent intent = Intent.createChooser(target, "请选择文件");
        startActivityForResult(intent, 6);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_data);
        releaseView = findViewById(R.id.tv_release);
        releaseView.setText("上传");
        releaseView.setOnClickListener(this);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh restarts from page 1.
        refreshLayout.a(new com.scwang.smartrefresh.layout.b.d() {
            @Override
            public void a(@NonNull j refreshLayout) {
                page = 1;
                loadFileList();
            }

        });
        refreshLayout.h(false);
        // First load. The adapter is created inside its success callback, so the RecyclerView has
        // no adapter until the first successful reply arrives.
        loadFileList();
    }


    /**
     * Requests one page of files and sorts the reply by code. 1 fills or updates the list, -1 asks
     * for a new login, and any other code shows the server message. Exceptions show a generic
     * error.
     */
    private void loadFileList() {
        com.zhouyou.http.request.c request = com.zhouyou.http.a.c(AppConfig.baseUrl + "/api/zhibu/qunfilelist");
        request.b("page", "" + page);
        request.a(new f<String>() {
            @Override
            public void a(ApiException e) {
                e.printStackTrace();
                SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                snackbarUtils.a("服务器错误!" + "错误代码:" + e.getCode());
                snackbarUtils.b();
                refreshLayout.a();
                refreshLayout.a(false);
            }

            @Override
            public void a(String s) {
                try {
                    FileListResponse response = gson.fromJson(s, FileListResponse.class);
                    if (response.getCode() == 1) {
                        // On the first successful reply the returned list becomes `files`, is
                        // handed to a new adapter, and the click listener is attached; this
                        // happens only once.
                        if (adapter == null) {
                            files = response.getData();
                            adapter = new BranchFileAdapter(activity, files);
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    // Items whose file checkLocalFiles found open the local file
                                    // directly, with no download. Other items need a non-empty
                                    // fileUrl.
                                    if (files.get(position).isExists()) {
                                        // The path is rebuilt from the base name exactly as the
                                        // download below saves it, so a file saved as plan.doc is
                                        // reopened from the same folder.
                                        openFile(new File(com.blankj.utilcode.util.i.a(), localFileName(response.getData().get(position).getFileName())));
                                    } else {
                                        if (TextUtils.isEmpty(response.getData().get(position).getFileUrl())) {
                                            SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                                            snackbarUtils.a("该条数据异常");
                                            snackbarUtils.b();
                                        } else {
                                            PermissionUtils permissionUtils = PermissionUtils.a(Manifest.permission_group.STORAGE);
                                            permissionUtils.a(new PermissionUtils.d() {
                                                @Override
                                                public void a() {
                                                    // One download at a time. A tap while a download is
                                                    // running only shows a wait message.
                                                    if (downloading) {
                                                        p.b("正在下载中,请稍后");
                                                    } else {
                                                        // Set before the request so a second tap during it
                                                        // is refused. Both the failure and the success
                                                        // callbacks clear it again, which allows a retry.
                                                        downloading = true;
                                                        // fileUrl is a path appended to the base URL. The
                                                        // file is saved under its base name in the shared
                                                        // directory so that checkLocalFiles and the
                                                        // open-local branch can find it later.
                                                        b request = com.zhouyou.http.a.b(AppConfig.baseUrl + response.getData().get(position).getFileUrl());
                                                        String saveDir = com.blankj.utilcode.util.i.a();
                                                        request.b(saveDir);
                                                        request.a(localFileName(response.getData().get(position).getFileName()));
                                                        request.a(new c<String>() {
                                                            @Override
                                                            public void a(ApiException e) {
                                                                downloading = false;
                                                                p.b("下载失败");
                                                                TipDialog.dismiss();
                                                            }

                                                            @Override
                                                            public void d() {
                                                                p.b("开始下载!");
                                                                waitDialog = WaitDialog.show(activity, "开始下载,请稍候...");
                                                            }

                                                            @Override
                                                            public void a(long progress, long total, boolean done) {
                                                                // Integer percentage computed in long before the
                                                                // cast. For example, progress 512 of total 2048
                                                                // gives 512*100/2048 = 25.
                                                                int prog = (int) ((progress * 100) / total);
                                                                LogUtils.a(prog + "% ");
                                                                // The dialog may already be closed, so its message
                                                                // is only changed while it is showing. On completion
                                                                // the message shows the total instead of a
                                                                // percentage.
                                                                if (waitDialog != null && waitDialog.isShow) {
                                                                    if (done) {
                                                                        waitDialog.setMessage("下载完成" + total);
                                                                    } else {
                                                                        waitDialog.setMessage(prog + "% ");
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void a(String filePath) {
                                                                // The path passed back is opened directly. The
                                                                // downloading flag is cleared only after openFile
                                                                // returns.
                                                                TipDialog.dismiss();
                                                                p.b("已下载到" + com.blankj.utilcode.util.i.a() + "文件夹下");
                                                                openFile(new File(filePath));
                                                                downloading = false;
                                                            }
                                                        });
                                                    }

                                                }

                                                @Override
                                                public void b() {
                                                    SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                                                    snackbarUtils.a("功能所需权限被禁用");
                                                    snackbarUtils.b();
                                                }
                                            });
                                            permissionUtils.a();
                                        }
                                    }

                                }
                            });
                            recyclerView.setAdapter(adapter);
                        } else {
                            // Later replies reuse the same list object. Page 1 (page < 2) replaces
                            // its contents, any higher page appends, and then the adapter redraws.
                            if (page < 2) {
                                files.clear();
                            }
                            files.addAll(response.getData());
                            adapter.notifyDataSetChanged();
                        }
                        // Success ends the refresh and returns early, skipping the cleanup at the
                        // end of the method that the other branches share.
                        refreshLayout.a();
                        refreshLayout.a(true);
                        // Each successful load reruns the existence check so rows from this reply
                        // also get their flag.
                        checkLocalFiles();
                        return;
                    } else if (response.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        i.a("login").a(activity);
                    } else {
                        SnackbarUtils snackbarUtils = SnackbarUtils.a(refreshLayout);
                        snackbarUtils.a(response.getMsg());
                        snackbarUtils.a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                    snackbarUtils.a("服务器竟然出错了!");
                    snackbarUtils.b();
                }
                // Reached after non-success codes and after exceptions, so the refresh indicator
                // stops in those cases too.
                refreshLayout.a();
                refreshLayout.b();
            }
        });
    }

    private void openFile(File file) {
        FileOpener.openFile(activity, file);
    }

    /**
     * Keeps only the last path segment, so "docs/2/plan.doc" becomes "plan.doc", and null stays
     * null. The saved name, the existence check and the local open all go through it, which keeps
     * them in agreement.
     */
    private static String localFileName(String fileName) {
        return fileName == null ? null : new File(fileName).getName();
    }
}
