/*
 * Runs a picture step of member development: the user picks images, each is compressed, and the
 * files are uploaded in one multipart post whose id is the step number. A pick clears
 * selectedFiles, refills it with the picked files and starts one compression per file, and the
 * callbacks swap each compressed file into its slot. expectedCount, processing and pickBatch hold
 * submit back until the current pick is done and make callbacks from older picks do nothing. In
 * review mode the upload widgets are hidden and loadPictures shows the step's stored images in a
 * grid, each of which opens DragPhotoActivity when tapped.
 */
package jaltaro.dangjian.fragment;

import android.app.Activity;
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
import com.blankj.utilcode.util.o;
import com.blankj.utilcode.util.p;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.event.MessageEvent3;
import jaltaro.dangjian.event.PictureItem;
import jaltaro.dangjian.event.TimeRangeEvent;
import jaltaro.dangjian.activity.DragPhotoActivity;
import jaltaro.dangjian.adapter.ImgListAdapter;
import jaltaro.dangjian.base.BaseFragment;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.net.JPStepBean;
import jaltaro.dangjian.utils.ListUpdater;
import jaltaro.dangjian.utils.MatisseHelper;
import jaltaro.dangjian.widget.PictureUploadView;

import top.zibin.luban.d;
import top.zibin.luban.e;

//党员发展中上传图片的步骤
public class JoinPartyPickFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated once and reused across onCreateView calls.
     */
    private View rootView;

    /**
     * Step number sent as the id of both the upload and the load request; it is 0 when no
     * arguments were given.
     */
    int step;
    private boolean isReview;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // At least one picture is required.
                if (selectedFiles.size() < 1) {
                    p.b("请填写完整");
                } else {
                    // processing stays true until every compression callback of the last pick has
                    // come back. This stops a partial list from being uploaded.
                    if (processing) {
                        p.b("图片还在进行处理中");
                        // Returning here leaves selectedFiles as it is, so the user can submit
                        // again once compression has finished.
                        return;
                    }
                    //发送图片和文本
                    WaitDialog.show(activity, "请稍候...");
                    // Posts the step as id, an empty content and filenameext "attachment", with
                    // every file in selectedFiles under file[]; "" + step turns the int into text,
                    // so step 3 sends "3".
                    com.zhouyou.http.request.d r = com.zhouyou.http.a_2.d(AppConfig.baseUrl + "/api/dangyuanfazhan/add")
                            .b("id", "" + step)
                            .b("content", "")
                            .b("filenameext", "attachment")
                            .a("file[]", selectedFiles, new com.zhouyou.http.c.a_2() {
                                @Override
                                public void a(long bytesWritten, long contentLength, boolean done) {
                                }
                            });
                    r.a(new f<String>() {
                        @Override
                        public void d() {
                            // The override keeps super.d() and then passes a message to p.b.
                            super.d();
                            p.b("正在加载");
                        }

                        @Override
                        public void a(String s) {
                            // Dismissed before the try so the dialog closes even when parsing
                            // fails.
                            TipDialog.dismiss();
                            try {
                                EmptyResultBean bean = gson.fromJson(s, EmptyResultBean.class);
                                // Code 1 is success and asks the steps to refresh, -1 sends the
                                // user to "login", and any other code shows the server's message.
                                if (bean.getCode() == 1) {
                                    //通知刷新步骤
                                    org.greenrobot.eventbus.c.c().a(new MessageEvent3("refresh_step"));
                                } else if (bean.getCode() == -1) {
                                    p.b("身份信息已过期,请重新登录");
                                    com.chenenyu.router.i.a("login").a(activity);
                                } else {
                                    p.b(bean.getMsg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                p.b("加载失败:" + e.getMessage());
                            }
                        }

                        @Override
                        public void a(ApiException e) {
                            TipDialog.dismiss();
                            p.b("服务器错误!错误代码:" + e.getCode());
                        }
                    });
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments step stays 0 and isReview stays false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            step = bundle.getInt("step");
            isReview = bundle.getBoolean("isReview");
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_join_party_pick, container, false);
        }
        initViews(rootView);
        return rootView;
    }

    /**
     * 显示某个阶段的审批图片
     */
    private void loadPictures() {
        // Reads back the step's stored data, including its image URLs, for review.
        WaitDialog.show(activity, "请稍候...");
        com.zhouyou.http.request.c r = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/dangyuanfazhan/index")
                .b("id", "" + step);
        r.a(new f<String>() {
            @Override
            public void a(String s) {
                try {
                    TipDialog.dismiss();
                    final JPStepBean bean = gson.fromJson(s, JPStepBean.class);
                    if (bean.getCode() == 1) {
                        //发送该阶段的时间范围
                        String tip = o.a(bean.getData().getEndTime() * 1000L, dateFormat);
                        // Seconds are scaled to milliseconds in long arithmetic before formatting;
                        // the end time becomes tip and the create time maxTime, and both go out in
                        // a TimeRangeEvent.
                        String maxTime = o.a(bean.getData().getCreateTime() * 1000L, dateFormat);

                        org.greenrobot.eventbus.c.c().a(new TimeRangeEvent(tip, maxTime));
                        // A three-column grid; the layout manager and adapter are set anew on each
                        // successful load.
                        picRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));

                        BaseQuickAdapter<String, BaseViewHolder> imgAdapter = new ImgListAdapter(activity, bean.getData().getImageUrls());
                        imgAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                // The same getImageUrls list feeds the adapter, so position
                                // indexes the URL of the tapped image.
                                Intent intent = new Intent(activity, DragPhotoActivity.class);
                                int[] location = new int[2];
                                // The tapped view's screen position and size are passed along;
                                // getLocationOnScreen fills location with x first and then y.
                                view.getLocationOnScreen(location);

                                intent.putExtra("img", bean.getData().getImageUrls().get(position));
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
                        picRecyclerView.setAdapter(imgAdapter);
                    } else if (bean.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        com.chenenyu.router.i.a("login").a(activity);
                    } else {
                        p.b(bean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    p.b("服务器竟然出错了!");
                }
            }

            @Override
            public void a(ApiException e) {
                TipDialog.dismiss();
                e.printStackTrace();
                p.b("服务器错误!错误代码:" + e.getCode());
            }
        });
    }

    /**
     * Puts step and isReview in the arguments, where onCreateView reads them back.
     */
    public static JoinPartyPickFragment newInstance(int step, boolean isReview) {

        JoinPartyPickFragment fragment = new JoinPartyPickFragment();
        Bundle args = new Bundle();
        args.putInt("step", step);
        args.putBoolean("isReview", isReview);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * One slot per shown picture, in pick order, holding the picked file until its compressed file
     * replaces it.
     */
    List<File> selectedFiles = new ArrayList<>();
    private PictureUploadView picUploadView;
    private TextView tipText;
    private Button submitButton;
    private RecyclerView picRecyclerView;

    /**
     * The number of compressions of the latest pick still running. processing is cleared once it
     * reaches 0.
     */
    private int expectedCount = 0;
    /**
     * Set at the start of a pick and cleared by the callback that takes expectedCount to 0; while
     * it is true, onClick refuses to upload.
     */
    private boolean processing = false;
    /**
     * Raised by one on each picker result; callbacks compare their captured batch with it and drop
     * the results of older picks.
     */
    private int pickBatch = 0;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code passed to MatisseHelper.openPicker in setItems; cancelled
        // results and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            // Each pick replaces the file list rather than adding to it.
            selectedFiles.clear();
            List<PictureItem> urlList = new ArrayList<>();
            final List<String> pathString = com.zhihu.matisse.a_2.a(data);
            // With an empty pick no callback runs, so processing stays true; selectedFiles is
            // empty then, and submit stops at the size check first.
            processing = true;

            // This is set before any compression starts, so the count in the callbacks belongs
            // to this batch.
            expectedCount = pathString.size();
            // Example: a pick of 3 gives batch 1 and count 3. If a pick of 2 arrives before they
            // finish, batch becomes 2 and count 2, a late batch-1 callback returns at once, and
            // only the two new callbacks clear processing.
            final int batch = ++pickBatch;
            //根据路径压缩图片，返回File对象
            for (int i = 0; i < pathString.size(); i++) {
                final File picked = new File(pathString.get(i));
                // The uncompressed file takes the slot first, so list order follows pick order
                // whatever order the compressions finish in.
                selectedFiles.add(picked);
                top.zibin.luban.d.b_2 builder = d.c(activity);
                builder.a(pathString.get(i));
                builder.a(100);
                builder.b(com.blankj.utilcode.util.i.d());
                builder.a(new top.zibin.luban.a_2() {
                    // The filter accepts any non-empty path that does not end in .gif, compared in
                    // lower case, so it returns false for "a.GIF".
                    @Override
                    public boolean a(String s) {
                        //只压缩jpg, png 等格式的图片，gif 格式的图片不用压缩
                        return !TextUtils.isEmpty(s) && !s.toLowerCase().endsWith(".gif");
                    }
                });
                builder.a(new e() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void a(File file) {
                        if (batch != pickBatch) {
                            return;
                        }
                        // The slot may have been removed meanwhile, in which case the file is not
                        // kept.
                        int slot = selectedFiles.indexOf(picked);
                        if (slot >= 0) {
                            // File.equals compares paths, so if one path is picked twice, indexOf
                            // finds the first slot each time.
                            selectedFiles.set(slot, file);
                        }
                        // Only the callback that brings the count down to 0 clears processing.
                        expectedCount--;
                        if (expectedCount == 0) {
                            processing = false;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (batch != pickBatch) {
                            return;
                        }
                        // The slot keeps the picked file, which is then uploaded uncompressed.
                        expectedCount--;
                        if (expectedCount == 0) {
                            processing = false;
                        }
                    }
                });
                // Started only after the filter and listener are attached.
                builder.a();
                urlList.add(new PictureItem(pathString.get(i)));
            }
            // The view gets the original paths for display, not the compressed files.
            picUploadView.setAddData(urlList);

            // The media scan broadcast is sent only when a single image was picked.
            if (pathString.size() == 1) {
                // 最后通知图库更新
                String file = pathString.get(0);
                Uri uri = Uri.fromFile(new File(file));
                Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                activity.sendBroadcast(intent1);
            }
        }
    }

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    /**
     * Binds the views, and onClick handles only btn_submit.
     */
    private void initViews(View rootView) {
        picUploadView = rootView.findViewById(R.id.pick_pic);
        tipText = rootView.findViewById(R.id.tv_tip);
        submitButton = rootView.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        picRecyclerView = rootView.findViewById(R.id.rv_pic);
        // Review mode shows stored images: the upload widget, tip and submit button are hidden,
        // and the grid is shown and filled by loadPictures.
        if (isReview) {
            submitButton.setVisibility(View.GONE);
            picUploadView.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            picRecyclerView.setVisibility(View.VISIBLE);
            loadPictures();
        } else {
            picUploadView.setMaxSize(9);
            picUploadView.setPicUploadCallback(new ListUpdater<PictureItem>() {

                @Override
                public void addItems(int position, final List<PictureItem> items) {
                    // Removes the file at the reported position so selectedFiles keeps one slot
                    // per shown picture; a position outside the list throws
                    // IndexOutOfBoundsException.
                    selectedFiles.remove(position);
                }

                @Override
                public void setItems(final int position, List<PictureItem> items) {
                    // Asks for the storage and camera permission groups before the picker opens,
                    // and position is forwarded to MatisseHelper.openPicker.
                    PermissionUtils utils = PermissionUtils.a("android.permission-group.STORAGE", "android.permission-group.CAMERA");
                    utils.a(
                            new PermissionUtils.d() {
                                @Override
                                public void a() {
                                    //打开选择
                                    MatisseHelper.openPicker(activity, 101, position);
                                }

                                @Override
                                public void b() {
                                    // When permission is refused the picker does not open and the
                                    // user gets a message instead.
                                    p.b("功能所需权限被禁用");
                                }
                            });
                    utils.a();
                }

                @Override
                public void updateItem(int position, PictureItem item, List<PictureItem> items) {
                }
            });
        }
    }
}
