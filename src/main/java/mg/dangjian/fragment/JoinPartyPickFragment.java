/*
 * Lets the user pick up to nine pictures, compresses them and uploads them for the step given in
 * the arguments, or in review mode shows that step's stored pictures. The PictureUploadView
 * callback asks for storage and camera permission and opens the picker with request code 101.
 * onActivityResult then replaces selectedFiles with the picked files and starts one Luban
 * compression per file, each result replacing its own slot, while pendingCount and processing keep
 * submit blocked until every compression has reported back. Submit posts selectedFiles as a
 * multipart request and posts refresh_step on success. In review mode loadContent fills a
 * three-column grid instead, and tapping an item opens DragPhotoActivity.
 */
package mg.dangjian.fragment;

import android.app.Activity;
import com.blankj.utilcode.constant.PermissionConstants;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.PathUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhihu.matisse.Matisse;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.body.ProgressResponseCallBack;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;
import com.zhouyou.http.request.PostRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.activity.DragPhotoActivity;
import mg.dangjian.adapter.ImgListAdapter;
import mg.dangjian.base.BaseFragment;
import mg.dangjian.model.MessageEvent;
import mg.dangjian.model.PictureModel;
import mg.dangjian.model.StringEvent;
import mg.dangjian.net.JPStepBean;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.MatisseLauncher;
import mg.dangjian.utils.PictureUpCallback;
import mg.dangjian.widget.PictureUploadView;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/** Fragment for Join Party Pick Page*/
//1种上传 1种等反应 1种查看
public class JoinPartyPickFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated only once; later onCreateView calls reuse this root together with the picture views
     * it holds.
     */
    private View rootView;//缓存Fragment view

    private PictureUploadView picUploadView;

    private TextView tipView;

    private Button submitButton;

    private RecyclerView recyclerView;

    /**
     * Chooses in initViews between the upload controls and the read-only picture grid.
     */
    private boolean isReview;

    /**
     * Sent as the id parameter in both the upload and the fetch; it stays 0 when no arguments were
     * set.
     */
    int step;

    /**
     * One slot per shown picture, holding the picked file until its compressed file replaces it.
     * This list is what gets uploaded.
     */
    List<File> selectedFiles = new ArrayList<>();

    /**
     * The number of compressions still running. processing turns false only when this reaches 0.
     */
    private int pendingCount = 0;

    /**
     * Always equal to pendingCount > 0 after each update; submit refuses to upload while it is
     * true.
     */
    private boolean processing = false;

    /**
     * Formats the two server timestamps posted in the StringEvent as year, month and day followed
     * by hours and minutes.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns another result code, so the current selection stays as it
        // was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 图片选择结果
                case 101:
                    // The earlier selection is dropped, but pendingCount is added to rather than
                    // reset, because compressions from that earlier pick still report back and
                    // decrement it; their results find no slot and are discarded.
                    selectedFiles.clear();
                    List<PictureModel> mPictures = new ArrayList<>();
                    // Absolute paths of the picked images, in picker order.
                    final List<String> mSelected = Matisse.obtainPathResult(data);
                    // The flag and the count are set before any compression is launched. For
                    // example, with 3 picked, processing stays true until the third callback
                    // comes back.
                    pendingCount += mSelected.size();
                    processing = pendingCount > 0;
                    for (int index = 0; index < mSelected.size(); index++) {
                        // Kept as the key for its slot: File.equals compares paths, so onSuccess
                        // finds the slot again through indexOf.
                        final File picked = new File(mSelected.get(index));
                        selectedFiles.add(picked);
                        Luban.Builder compressor = Luban.with(mActivity);
                        compressor.load(mSelected.get(index));
                        // Size threshold in KB passed to Luban, below which an image is not
                        // compressed.
                        compressor.ignoreBy(100);
                        // Compressed copies are written into the app's internal files directory.
                        compressor.setTargetDir(PathUtils.getInternalAppFilesPath());
                        // Returning false tells Luban not to compress the path: empty paths and
                        // any name ending in .gif in any letter case, e.g. IMG.GIF is lowered to
                        // img.gif and matches.
                        compressor.filter(new CompressionPredicate() {
                            @Override
                            public boolean apply(String path) {
                                if (TextUtils.isEmpty(path)) {
                                    return false;
                                }
                                return !path.toLowerCase().endsWith(".gif");
                            }
                        });
                        compressor.setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(File file) {
                                // The slot may have been removed meanwhile, or cleared by a later
                                // pick, in which case the file is not kept.
                                int slot = selectedFiles.indexOf(picked);
                                if (slot >= 0) {
                                    selectedFiles.set(slot, file);
                                }
                                // The count drops whether or not a slot was found, so an earlier
                                // batch still brings the total back to 0.
                                pendingCount--;
                                processing = pendingCount > 0;
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The slot keeps the picked file, which is then uploaded
                                // uncompressed.
                                pendingCount--;
                                processing = pendingCount > 0;
                            }
                        });
                        // The compression runs apart from this loop and reports through the
                        // listener, which is why the count was raised before the first launch.
                        compressor.launch();
                        // Display models use the original paths, while selectedFiles may later
                        // hold the compressed files.
                        mPictures.add(new PictureModel(mSelected.get(index)));
                    }
                    picUploadView.setAddData(mPictures);
                    // For a single pick, a media scanner broadcast is sent for that file's URI.
                    if (mSelected.size() == 1) {
                        String filePath = mSelected.get(0);
                        Uri uri = Uri.fromFile(new File(filePath));
                        Intent intent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        mActivity.sendBroadcast(intent);
                    }
                    break;
                default:
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_submit:
                // The upload needs at least one picture and no compression still pending.
                if (selectedFiles.size() < 1) {
                    ToastUtils.showShort("请填写完整");
                } else if (processing) {
                    ToastUtils.showShort("图片还在进行处理中");
                } else {
                    // Reached only with at least one file and no compression pending, so every
                    // slot holds either a finished compressed file or an original whose
                    // compression failed or was skipped.
                    WaitDialog.show(mActivity,"请稍候...");
                    PostRequest rq = EasyHttp.post(AppConfig.baseUrl + "/api/dangyuanfazhan/add");
                    // The int step is concatenated into a string, e.g. step 3 is sent as "3".
                    rq.params("id", step+"")
                            .params("content", "")
                            .params("filenameext", "attachment")
                            .addFileParams("file[]", selectedFiles, new ProgressResponseCallBack() {
                                @Override
                                public void onResponseProgress(long currentSize, long totalSize, boolean done) {

                                }
                            })
                            .execute(new SimpleCallBack<String>() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                    ToastUtils.showShort("正在加载");
                                }

                                @Override
                                public void onError(ApiException e) {
                                    TipDialog.dismiss();
                                    ToastUtils.showShort("服务器错误!错误代码:" + e.getCode());
                                }

                                @Override
                                public void onSuccess(String response) {
                                    TipDialog.dismiss();
                                    try {
                                        SimpleBean mSimpleBean = mGson.fromJson(response, SimpleBean.class);
                                        // Status 1 means the upload was accepted, -1 means the
                                        // login has expired and routes to the login screen, and
                                        // any other status shows the server's message.
                                        if (mSimpleBean.getStatus() == 1) {
                                            EventBus.getDefault().post(new MessageEvent("refresh_step"));
                                        } else if (mSimpleBean.getStatus() == -1) {
                                            ToastUtils.showShort("身份信息已过期,请重新登录");
                                            Router.build("login").go(mActivity);
                                        } else {
                                            ToastUtils.showShort(mSimpleBean.getMsg());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ToastUtils.showShort("加载失败:" + e.getMessage());
                                    }
                                }
                            });
                }
                break;
            default:
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            // Both arguments are read before initViews, because initViews branches on isReview and
            // loadContent sends step.
            step = mBundle.getInt("step");
            isReview = mBundle.getBoolean("isReview");
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_join_party_pick, container, false);
        }
        initViews(rootView);
        return rootView;
    }

    private void loadContent() {
        WaitDialog.show(mActivity,"请稍候...");
        GetRequest rq= EasyHttp.get(AppConfig.baseUrl+"/api/dangyuanfazhan/index");
        // Fetches the stored entry for this step; initViews calls this only in review mode.
        rq.params("id",step+"").execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                TipDialog.dismiss();
                e.printStackTrace();
                ToastUtils.showShort("服务器错误!错误代码:"+e.getCode());
            }

            @Override
            public void onSuccess(String response) {
                try {
                    TipDialog.dismiss();
                    JPStepBean mJPStepBean=mGson.fromJson(response,JPStepBean.class);
                    if (mJPStepBean.getStatus()==1){
                        // Server times are in seconds; multiplying by 1000L gives milliseconds in
                        // long arithmetic, e.g. 1,000 s becomes 1,000,000 ms, and create_time then
                        // shenhetime are posted as a StringEvent.
                        EventBus.getDefault().post(new StringEvent(TimeUtils.millis2String(mJPStepBean.getData().getCreate_time()*1000L, dateFormat),TimeUtils.millis2String(mJPStepBean.getData().getShenhetime()*1000L,dateFormat)));
                        // Stored pictures are laid out three per row.
                        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
                        // The adapter is built from the cover_id list, and the click handler below
                        // reads that same list, so a position maps directly to its entry.
                        BaseQuickAdapter<String, BaseViewHolder> adapter=new ImgListAdapter(mActivity,mJPStepBean.getData().getCover_id());
                        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                // Passes the tapped view's on-screen position and size along with
                                // the picture entry, so DragPhotoActivity receives the thumbnail's
                                // bounds.
                                Intent intent = new Intent(mActivity, DragPhotoActivity.class);
                                int[] location = new int[2];
                                // Fills location with the view's x in index 0 and y in index 1, in
                                // screen coordinates.
                                view.getLocationOnScreen(location);
                                intent.putExtra("img", mJPStepBean.getData().getCover_id().get(position));
                                intent.putExtra("left", location[0]);
                                intent.putExtra("top", location[1]);
                                intent.putExtra("height", view.getHeight());
                                intent.putExtra("width", view.getWidth());
                                startActivity(intent);
                                // Passing 0 for both animations turns off the default activity
                                // transition.
                                getActivity().overridePendingTransition(0, 0);
                            }
                        });
                        recyclerView.setAdapter(adapter);
                    } else if (mJPStepBean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(mActivity);
                    } else {
                        ToastUtils.showShort(mJPStepBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort("服务器竟然出错了!");
                }
            }

        });
    }

    public JoinPartyPickFragment() {

    }

    /**
     * Stores step and the review flag in the arguments Bundle, which survives recreation and is
     * read back in onCreateView.
     */
    public static JoinPartyPickFragment newInstance(int step,boolean review) {
        JoinPartyPickFragment fragment = new JoinPartyPickFragment();
        Bundle args = new Bundle();
        args.putInt("step", step);
        args.putBoolean("isReview", review);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view) {
        picUploadView = view.findViewById(R.id.pick_pic);
        tipView = view.findViewById(R.id.tv_tip);
        submitButton = view.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.rv_pic);
        // Review mode hides every upload control and shows only the grid filled by loadContent.
        if (isReview) {
            submitButton.setVisibility(View.GONE);
            picUploadView.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            loadContent();
        } else {
            // Nine is the limit set on the upload view; onPicturesLoaded receives a maxCount that
            // it passes on to the picker.
            picUploadView.setMaxSize(9);
            picUploadView.setPicUploadCallback(new PictureUpCallback<PictureModel>() {
                @Override
                public void onPictureAdded(int index, PictureModel picModel, List<PictureModel> mContainer) {

                }

                @Override
                public void onPicturesChanged(int index, List mContainer) {
                    // Removes the slot at the same index so selectedFiles stays aligned with the
                    // pictures shown in the view.
                    selectedFiles.remove(index);
                }

                @Override
                public void onPicturesLoaded(final int maxCount, List mContainer) {
                    // The picker opens only after both permissions are granted; a denial shows a
                    // toast and leaves the selection unchanged.
                    PermissionUtils.permission(PermissionConstants.STORAGE, PermissionConstants.CAMERA).callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            // Passes 101, the request code that onActivityResult handles, together
                            // with the maxCount supplied by the view.
                            MatisseLauncher.openPicker(mActivity, 101, maxCount);
                        }

                        @Override
                        public void onDenied() {
                            ToastUtils.showShort("功能所需权限被禁用");
                        }
                    }).request();
                }
            });
        }
    }

}
