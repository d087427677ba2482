/*
 * Shows one step of a form in one of two modes chosen when the view is created. In edit mode,
 * choice fields are filled from lists loaded into categories, and free-text fields are filled from
 * MessageEvent2 messages routed by selectedViewId. Dates come from DatePickerDialog, and photos
 * picked through the picker are compressed in the background into the files list. Submission waits
 * until every compression has finished, then sends all fields as one "key|value|label," string
 * plus the files. In review mode the picker and submit button are hidden, and loadStepData fills
 * the same views from saved items that use the same keys.
 */
package jaltaro.dangjian.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.i;
import com.blankj.utilcode.util.o;
import com.blankj.utilcode.util.p;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.zhihu.matisse.Matisse;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.BaseBodyRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.event.MessageEvent2;
import jaltaro.dangjian.event.MessageEvent3;
import jaltaro.dangjian.event.PictureItem;
import jaltaro.dangjian.event.TimeRangeEvent;
import jaltaro.dangjian.activity.DragPhotoActivity;
import jaltaro.dangjian.adapter.ImgListAdapter;
import jaltaro.dangjian.base.BaseBusFragment;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.net.JPStepBean;
import jaltaro.dangjian.net.StringListsResponse;
import jaltaro.dangjian.utils.ListUpdater;
import jaltaro.dangjian.utils.MatisseHelper;
import jaltaro.dangjian.widget.CustomEditTextBottomPopup;
import jaltaro.dangjian.widget.PictureUploadView;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * One class serves both modes; isReview decides in initView which views are shown and which loads
 * run, and onClick handles every clickable field plus the submit button.
 */
public class JoinPartyEdit1Fragment extends BaseBusFragment implements View.OnClickListener {

    private View rootView;
    /**
     * Stays false unless the arguments bundle carries true under "isReview", as newInstance sets
     * it.
     */
    private boolean isReview;
    private TextView nameText, nationText, birthText, positionText, eduText, joinTimeText, groupPositionText, groupContactText;
    private TextView branchText;
    private PictureUploadView pickPicView;
    private TextView pickTipText,pickTipText2;
    private RadioButton manRadio, womanRadio, trainYesRadio, trainNoRadio;
    private Button submitButton;
    private RecyclerView picRecyclerView;

    /**
     * Null until loadCategories gets code 1, so the four choice popups do nothing before then;
     * getUrls feeds the nation list, getNames education, getIds political status and getLabels
     * group position.
     */
    StringListsResponse.StringListsData categories;
    /**
     * The first four stay null until chosen and are required by submit; the other four start as ""
     * so an unset value is sent as an empty string rather than "null".
     */
    String politicalStatus, nation, education, birthDate, joinTime = "", groupPosition = "", branch = "", groupContact = "";
    /**
     * One slot per shown photo of the latest pick, in pick order, holding the picked file until its
     * compressed file replaces it.
     */
    List<File> files = new ArrayList<>();
    /**
     * pendingCount is the number of compressions still running. processing stays true until it
     * reaches 0.
     */
    private int pendingCount = 0;
    private boolean processing = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the same request code that setItems passes to MatisseHelper.openPicker, so only
        // results from this picker are handled here.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            // 如果成功从相册选中了图片，则进行压缩
            files.clear();
            List<PictureItem> pictureItems = new ArrayList<>();
            List<String> photoList = Matisse.obtainPathResult(data);

            // Adds to the running count rather than resetting it. For example, picking a.jpg and
            // b.jpg gives files [a, b] and count 2; if b finishes first, files becomes [a, b']
            // with count 1 and processing still true; after a finishes, files is [a', b'], count 0
            // and submit is allowed.
            pendingCount += photoList.size();
            processing = pendingCount > 0;

            for (int index = 0; index < photoList.size(); index++) {
                // The picked File is captured per iteration so each listener can find its own slot
                // by equality later, even if other slots finish first.
                final File picked = new File(photoList.get(index));
                files.add(picked);
                Luban.Builder compressor = Luban.with(activity);
                compressor.load(photoList.get(index));
                compressor.ignoreBy(100);
                compressor.setTargetDir(i.d());
                // Paths that are empty or end in ".gif" (compared in lower case) are excluded from
                // compression by this filter.
                compressor.filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                    }
                });

                compressor.setCompressListener(new OnCompressListener() {
                    @Override
                    public void onSuccess(File file) {
                        // The slot may have been removed meanwhile, or cleared by a later pick,
                        // in which case the file is not kept.
                        int slot = files.indexOf(picked);
                        if (slot >= 0) {
                            files.set(slot, file);
                        }
                        // 全部图片压缩完成
                        pendingCount--;
                        processing = pendingCount > 0;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The slot keeps the picked file, which is then uploaded uncompressed.
                        pendingCount--;
                        processing = pendingCount > 0;
                    }

                    @Override
                    public void onStart() {

                    }
                });
                compressor.launch();
                // Previews are built from the picked paths, not the compressed files, so they can
                // be shown at once while compression runs.
                pictureItems.add(new PictureItem(photoList.get(index)));
            }
            pickPicView.setAddData(pictureItems);

            // The media scanner broadcast is sent only when exactly one photo was picked, and only
            // for that path.
            if (photoList.size() == 1) {
                // 刷新相册
                String file = photoList.get(0);
                Uri localUri = Uri.fromFile(new File(file));
                Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
                activity.sendBroadcast(localIntent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_nation:
                // Each choice popup returns without showing anything while the lists have not
                // loaded.
                if (categories == null) {
                    return;
                }
                // The list is copied into a String[] because that is what the popup builder is
                // given here; the popup's selection is then kept in a field that submit reads.
                final String[] nations = new String[categories.getUrls().size()];
                for (int i = 0; i < categories.getUrls().size(); i++) {
                    nations[i] = categories.getUrls().get(i);
                }

                new XPopup.Builder(activity)
                        .a("请选择一项", nations,
                                new OnSelectListener() {
                                    @Override
                                    public void onSelect(int position, String text) {
                                        nation = text;
                                        nationText.setText(text);
                                    }
                                }).show();
                break;
            case R.id.tv_edu:
                if (categories == null) {
                    return;
                }
                final String[] educations = new String[categories.getNames().size()];
                for (int i = 0; i < categories.getNames().size(); i++) {
                    educations[i] = categories.getNames().get(i);
                }

                new XPopup.Builder(activity)
                        .a("请选择一项", educations,
                                new OnSelectListener() {
                                    @Override
                                    public void onSelect(int position, String text) {
                                        education = text;
                                        eduText.setText(text);
                                    }
                                }).show();
                break;
            case R.id.tv_position:
                if (categories == null) {
                    return;
                }
                final String[] positions = new String[categories.getIds().size()];
                for (int i = 0; i < categories.getIds().size(); i++) {
                    positions[i] = categories.getIds().get(i);
                }

                new XPopup.Builder(activity)
                        .a("请选择一项", positions,
                                new OnSelectListener() {
                                    @Override
                                    public void onSelect(int position, String text) {
                                        politicalStatus = text;
                                        positionText.setText(text);
                                    }
                                }).show();
                break;
            case R.id.tv_group_position:
                if (categories == null) {
                    return;
                }
                final String[] groupPositions = new String[categories.getLabels().size()];
                for (int i = 0; i < categories.getLabels().size(); i++) {
                    groupPositions[i] = categories.getLabels().get(i);
                }

                new XPopup.Builder(activity)
                        .a("请选择一项", groupPositions,
                                new OnSelectListener() {
                                    @Override
                                    public void onSelect(int position, String text) {
                                        groupPosition = text;
                                        groupPositionText.setText(text);
                                    }
                                }).show();
                break;
            case R.id.tv_birth_time:
                // Both date pickers open on the date held in calendar, which initView sets to the
                // current time when the view is built and never moves.
                datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int i, int j, int k) {
                        // DatePicker months are 0-based, hence j + 1; picking 5 January 2000 gives
                        // i=2000, j=0, k=5 and the text "2000年1月5日".
                        birthDate = i + "年" + (j + 1) + "月" + k + "日";
                        birthText.setText(birthDate);
                    }
                }, calendar.get(Calendar.YEAR), // 传入年份
                        calendar.get(Calendar.MONTH), // 传入月份
                        calendar.get(Calendar.DAY_OF_MONTH) // 传入天数
                );
                datePickerDialog.show();
                break;
            case R.id.tv_group_time:
                datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int i, int j, int k) {
                        // Uses the same year-month-day text format as the birth date, so both are
                        // sent and displayed in one form.
                        joinTime = i + "年" + (j + 1) + "月" + k + "日";
                        joinTimeText.setText(joinTime);
                    }
                }, calendar.get(Calendar.YEAR), // 传入年份
                        calendar.get(Calendar.MONTH), // 传入月份
                        calendar.get(Calendar.DAY_OF_MONTH) // 传入天数
                );
                datePickerDialog.show();
                break;
            case R.id.tv_group:
            case R.id.tv_group_contact:
                // Records which field opened the text popup; onMessageEvent uses this id to decide
                // whether the entered text goes to the branch or the contact field.
                selectedViewId = v.getId();
                XPopup.Builder dialog3 = new XPopup.Builder(activity);
                dialog3.a(true);
                BasePopupView dialog = new CustomEditTextBottomPopup(activity, false);
                dialog3.asCustom(dialog);
                dialog.show();
                break;
            case R.id.btn_submit:
                // Only these four fields are required; joinTime, groupPosition, branch and
                // groupContact may be sent empty.
                if (TextUtils.isEmpty(politicalStatus) || TextUtils.isEmpty(nation)
                        || TextUtils.isEmpty(education) || TextUtils.isEmpty(birthDate)) {
                    p.b("请填写完整");
                    break;
                }

                // Submission waits while compression is still marked running.
                if(processing){
                    p.b("图片还在进行处理中");
                    break;
                }

                // The wait dialog is shown before the request is built, and TipDialog.dismiss in
                // the error and success callbacks is what closes it.
                WaitDialog.show(activity, "请稍候...");
                // Each entry is "key|value|label," and every entry, the last included, ends with a
                // comma; the keys are the ones loadStepData matches when reading the step back.
                StringBuilder dataBuilder = new StringBuilder();
                dataBuilder.append("xm_1|" + AppConfig.userInfo.getData().getName() + "|姓名,");
                // Sends "女" whenever manRadio is not checked, including when neither radio button
                // is selected.
                dataBuilder.append("xb_1|" + (manRadio.isChecked() ? "男" : "女") + "|性别,");
                dataBuilder.append("mz_1|" + nation + "|民族,");
                dataBuilder.append("sr_1|" + birthDate + "|出生日期,");
                dataBuilder.append("zzmm_1|" + politicalStatus + "|政治面貌,");
                dataBuilder.append("xl_1|" + education + "|学历,");
                dataBuilder.append("rtsj_1|" + joinTime + "|入团时间,");
                dataBuilder.append("tnzw_1|" + groupPosition + "|团内职务,");
                dataBuilder.append("szzb_1|" + branch + "|所在支部,");
                dataBuilder.append("tnlxr_1|" + groupContact + "|团内联系人,");
                // The training answer is likewise "否" whenever trainYesRadio is not checked.
                dataBuilder.append("sfcjgdxpx_1|" + (trainYesRadio.isChecked() ? "是" : "否") + "|是否参加过党校培训,");
                // The request carries a fixed id of "1", the content string, and the files list
                // under "file[]"; the same id is used by loadStepData.
                BaseBodyRequest request = com.zhouyou.http.a_2.d(AppConfig.baseUrl + "/api/dangyuanfazhan/add")
                        .b("id", "1")
                        .b("content", dataBuilder.toString())
                        .b("filenameext", "attachment")
                        .a("file[]", files, new com.zhouyou.http.c.a_2() {
                            @Override
                            public void a(long l, long l2, boolean b) {
                            }
                        });
                ((com.zhouyou.http.request.d) request).a(new f<String>() {
                    @Override
                    public void d() {
                        super.d();
                        p.b("正在加载");
                    }

                    @Override
                    public void a(ApiException e) {
                        TipDialog.dismiss();
                        p.b("服务器错误!错误代码:" + e.getCode());
                    }

                    @Override
                    public void a(String s) {
                        TipDialog.dismiss();
                        try {
                            EmptyResultBean result = gson.fromJson(s, EmptyResultBean.class);
                            // Code 1 posts a MessageEvent3 "refresh_step" for other subscribers,
                            // code -1 routes to "login", and any other code passes the server
                            // message to p.b.
                            if (result.getCode() == 1) {
                                MessageEvent3 event = new MessageEvent3("refresh_step");
                                EventBus.getDefault().post(event);
                            } else if (result.getCode() == -1) {
                                p.b("身份信息已过期,请重新登录");
                                Router.build("login").go(activity);
                            } else {
                                p.b(result.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            p.b("加载失败:" + e.getMessage());
                        }
                    }
                });
                break;
        }
    }

    DatePickerDialog datePickerDialog;
    Calendar calendar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The mode is read on every view creation, before initView uses it.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isReview = bundle.getBoolean("isReview");
        }

        // The inflated view is kept and reused across view recreation, but initView still runs
        // each time, rebinding the views and repeating the network loads.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_join_party_edit1, container, false);
        }
        initView(rootView);
        return rootView;
    }

    /**
     * -1 matches neither case in onMessageEvent, so text messages are ignored until one of the two
     * text fields has been clicked; afterwards the id stays set, and later messages keep going to
     * the same field.
     */
    int selectedViewId = -1;

    // 根据最近点击的控件写入弹窗中输入的内容
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent2 msg) {
        // Both the field used for submission and the displayed text are updated, so submit sends
        // what the user sees.
        switch (selectedViewId) {
            case R.id.tv_group_contact:
                groupContact = msg.getMessage();
                groupContactText.setText(msg.getMessage());
                break;
            case R.id.tv_group:
                branch = msg.getMessage();
                branchText.setText(msg.getMessage());
                break;
        }
    }

    private void loadCategories() {
        // Fetches the choice lists once per initView; on failure categories keeps its previous
        // value, so the popups stay inert only if no load has ever succeeded.
        com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/dangyuanfazhan/category").a(new f<String>() {
            @Override
            public void a(ApiException e) {
                e.printStackTrace();
                p.b("服务器错误!错误代码:" + e.getCode());
            }

            @Override
            public void a(String s) {
                try {
                    StringListsResponse response = gson.fromJson(s, StringListsResponse.class);
                    if (response.getCode() == 1) {
                        categories = response.getData();
                    } else if (response.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        p.b(response.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    p.b("服务器竟然出错了");
                }
            }
        });
    }

    /**
     * Formats the step's start and end times posted in TimeRangeEvent, for example "2024年03月05日
     * 14:30" style output from the yyyy年MM月dd日 HH:mm pattern.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    /**
     * Used only in review mode; it fills the displayed views but not the fields that submit reads,
     * which is consistent with the submit button being hidden in that mode.
     */
    private void loadStepData() {
        WaitDialog.show(activity, "请稍候...");
        com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/dangyuanfazhan/index")
                .b("id", "1")
                .a(new f<String>() {
                    @Override
                    public void a(ApiException e) {
                        TipDialog.dismiss();
                        e.printStackTrace();
                        p.b("服务器错误!错误代码:" + e.getCode());
                    }

                    @Override
                    public void a(String s) {
                        try {
                            TipDialog.dismiss();
                            JPStepBean result = gson.fromJson(s, JPStepBean.class);
                            if (result.getCode() == 1) {

                                // Both times are multiplied by 1000L in long arithmetic before
                                // formatting, so a seconds value such as 1700000000 becomes
                                // 1700000000000 without overflowing int.
                                TimeRangeEvent timeRangeEvent = new TimeRangeEvent(
                                        o.a(result.getData().getCreateTime() * 1000L, dateFormat),
                                        o.a(result.getData().getEndTime() * 1000L, dateFormat));
                                EventBus.getDefault().post(timeRangeEvent);

                                // Item names are the same keys submit writes into the content
                                // string; names not listed are skipped.
                                for (JPStepBean.DataBean.StepItem item : result.getData().getItems()) {
                                    switch (item.getName()) {
                                        case "xm_1":
                                            nameText.setText(item.getValue());
                                            break;
                                        case "xb_1":
                                            // Any value other than "男" checks the second button,
                                            // so an empty or unexpected value shows as "女".
                                            if (item.getValue().equals("男")) {
                                                manRadio.setChecked(true);
                                                womanRadio.setChecked( false);
                                            } else {
                                                manRadio.setChecked( false);
                                                womanRadio.setChecked(true);
                                            }
                                            break;
                                        case "mz_1":
                                            nationText.setText(item.getValue());
                                            break;
                                        case "sr_1":
                                            birthText.setText(item.getValue());
                                            break;
                                        case "zzmm_1":
                                            positionText.setText(item.getValue());
                                            break;
                                        case "xl_1":
                                            eduText.setText(item.getValue());
                                            break;
                                        case "rtsj_1":
                                            joinTimeText.setText(item.getValue());
                                            break;
                                        case "tnzw_1":
                                            groupPositionText.setText(item.getValue());
                                            break;
                                        case "szzb_1":
                                            branchText.setText(item.getValue());
                                            break;
                                        case "tnlxr_1":
                                            groupContactText.setText(item.getValue());
                                            break;
                                        case "sfcjgdxpx_1":
                                            // Any value other than "是" checks the "no" button.
                                            if (item.getValue().equals("是")) {
                                                trainYesRadio.setChecked( true);
                                                trainNoRadio.setChecked(false);
                                            } else {
                                                trainYesRadio.setChecked( false);
                                                trainNoRadio.setChecked( true);
                                            }
                                            break;
                                    }
                                }

                                // Saved images are shown in a three-column grid, and the adapter
                                // and click handler index the same getImageUrls list.
                                picRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
                                BaseQuickAdapter<String, BaseViewHolder> adapter = new ImgListAdapter(activity, result.getData().getImageUrls());
                                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(BaseQuickAdapter ad, View view, int position) {
                                        // Passes the tapped cell's on-screen position and size
                                        // along with the image URL, so DragPhotoActivity can start
                                        // from where the thumbnail is.
                                        Intent intent = new Intent(activity, DragPhotoActivity.class);
                                        int[] location = new int[2];
                                        view.getLocationOnScreen(location);
                                        intent.putExtra("img", result.getData().getImageUrls().get(position));
                                        intent.putExtra("left", location[0]);
                                        intent.putExtra("top", location[1]);
                                        intent.putExtra("height", view.getHeight());
                                        intent.putExtra("width", view.getWidth());
                                        startActivity(intent);
                                        // Zero animation resources turn off the default activity
                                        // transition.
                                        getActivity().overridePendingTransition(0, 0);
                                    }
                                });
                                picRecyclerView.setAdapter(adapter);

                            } else if (result.getCode() == -1) {
                                p.b("身份信息已过期,请重新登录");
                                Router.build("login").go(activity);
                            } else {
                                p.b(result.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            p.b("服务器竟然出错了!");
                        }
                    }
                });
    }

    /**
     * Stores the mode in the arguments bundle, which onCreateView reads back under the same
     * "isReview" key.
     */
    public static JoinPartyEdit1Fragment newInstance(boolean userChoice) {
        JoinPartyEdit1Fragment fragment = new JoinPartyEdit1Fragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isReview", userChoice);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initView(View rootView) {

        nameText = rootView.findViewById(R.id.tv_his_name);
        manRadio = rootView.findViewById(R.id.rb_man);
        womanRadio = rootView.findViewById(R.id.rb_woman);
        RadioGroup radioGroup1 = rootView.findViewById(R.id.rg_sex);
        nationText = rootView.findViewById(R.id.tv_nation);
        nationText.setOnClickListener(this);
        birthText = rootView.findViewById(R.id.tv_birth_time);
        birthText.setOnClickListener(this);
        positionText = rootView.findViewById(R.id.tv_position);
        positionText.setOnClickListener(this);
        eduText = rootView.findViewById(R.id.tv_edu);
        eduText.setOnClickListener(this);
        joinTimeText = rootView.findViewById(R.id.tv_group_time);
        joinTimeText.setOnClickListener(this);
        groupPositionText = rootView.findViewById(R.id.tv_group_position);
        groupPositionText.setOnClickListener(this);
        groupContactText = rootView.findViewById(R.id.tv_group_contact);
        groupContactText.setOnClickListener(this);

        trainYesRadio = rootView.findViewById(R.id.rb_train_yes);
        trainNoRadio = rootView.findViewById(R.id.rb_train_no);
        RadioGroup radioGroup2 = rootView.findViewById(R.id.rg_train);
        pickPicView = rootView.findViewById(R.id.pick_pic);
        submitButton = rootView.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        branchText = rootView.findViewById(R.id.tv_group);
        branchText.setOnClickListener(this);

        picRecyclerView = rootView.findViewById(R.id.rv_pic);
        pickTipText = rootView.findViewById(R.id.tv_pick_tip);
        pickTipText2 = rootView.findViewById(R.id.tv_pick_tip2);

        calendar = Calendar.getInstance();

        // Review mode hides everything used for picking and submitting and shows the saved-image
        // grid instead.
        if (isReview) {
            submitButton.setVisibility(View.GONE);
            pickPicView.setVisibility(View.GONE);
            pickTipText.setVisibility(View.GONE);
            pickTipText2.setVisibility(View.GONE);

            picRecyclerView.setVisibility(View.VISIBLE);
            loadStepData();
        } else {
            // At most nine pictures can be picked in total.
            pickPicView.setMaxSize(9);
            pickPicView.setPicUploadCallback(new ListUpdater<PictureItem>() {
                @Override
                public void addItems(int removedPosition, List data) {
                    // Called when a picture is removed, and drops the file at the same index.
                    files.remove(removedPosition);
                }

                @Override
                public void setItems(int position, List data) {
                    // Both the storage and camera permission groups must be granted before the
                    // picker opens; otherwise only the denial message is shown.
                    PermissionUtils permissionUtils = PermissionUtils.permission("android.permission-group.STORAGE",
                            "android.permission-group.CAMERA");
                    permissionUtils.callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            // Request code 101 is the one onActivityResult checks, and position is
                            // passed along with it.
                            MatisseHelper.openPicker(activity, 101, position);
                        }

                        @Override
                        public void onDenied() {
                            p.b("功能所需权限被禁用");
                        }
                    });
                    permissionUtils.request();
                }

                @Override
                public void updateItem(int position, PictureItem data, List<PictureItem> items) {

                }
            });
        }

        // Runs in both modes, so the choice lists are loaded even when the fields are only shown
        // for review.
        loadCategories();
        // The name field always shows the logged-in user's name at first; in review mode the
        // loaded "xm_1" item replaces it once loadStepData succeeds, and in edit mode submit
        // always sends this name.
        nameText.setText(AppConfig.userInfo.getData().getName());

    }
}
