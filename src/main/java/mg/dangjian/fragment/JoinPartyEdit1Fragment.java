/*
 * Shows a personal-details form that either collects entries and pictures for upload or, in review
 * mode, fills the same fields from the server with the submit button and picker hidden.
 * newInstance stores the review flag, onCreateView reads it, and initViews binds the views, then
 * either calls loadStepInfo or wires the picture picker, and always calls loadCategories, whose
 * configData feeds the choice popups in onClick. Picked pictures pass through onActivityResult,
 * where Luban compresses them while selectedFiles, selectCount and compressing track the results.
 * The submit branch of onClick checks the required fields and that compression has finished, then
 * posts the fields as one delimited content string together with selectedFiles. Free-text entries
 * come back as EditEvent, and editingViewId routes each one to the field that was tapped.
 */
package mg.dangjian.fragment;

import android.app.Activity;
import com.chenenyu.router.Router;
import com.zhouyou.http.EasyHttp;
import com.blankj.utilcode.constant.PermissionConstants;
import com.zhouyou.http.request.PostRequest;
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
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.zhihu.matisse.Matisse;
import com.zhouyou.http.body.ProgressResponseCallBack;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.activity.DragPhotoActivity;
import mg.dangjian.adapter.ImgListAdapter;
import mg.dangjian.base.BaseBusFragment;
import mg.dangjian.model.EditEvent;
import mg.dangjian.model.MessageEvent;
import mg.dangjian.model.PictureModel;
import mg.dangjian.model.StringEvent;
import mg.dangjian.net.JPConfigBean;
import mg.dangjian.net.JPStepBean;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.MatisseLauncher;
import mg.dangjian.utils.PictureUpCallback;
import mg.dangjian.widget.CustomEditTextBottomPopup;
import mg.dangjian.widget.PictureUploadView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.CompressionPredicate;

/**
 * context and gson are used throughout but not declared here, so they are inherited. Every
 * tappable view is routed to the single onClick below.
 */
public class JoinPartyEdit1Fragment extends BaseBusFragment implements View.OnClickListener {

    /**
     * Kept across onCreateView calls, so the layout is inflated only once per fragment instance.
     */
    private View rootView;
    private TextView tvHisName;
    private RadioButton rbMan, rbWoman;
    private TextView tvNation, tvBirthTime, tvPosition, tvEdu, tvGroupTime, tvGroupPosition, tvGroup, tvGroupContact;
    private RadioButton rbTrainYes, rbTrainNo;
    private Button btnSubmit;
    private PictureUploadView picUploadView;
    /**
     * Stays false unless the arguments carry true; it decides in initViews between the review
     * branch and the editing branch.
     */
    private boolean isReview;
    private RecyclerView picRecycler;
    private TextView tvPickTip, tvPickTip2;

    /**
     * nation, education, birthDate and politicalStatus stay null until chosen, and submit stops
     * while any of them is empty. The fields initialised to "" may be sent empty.
     */
    String nation;
    String education;
    String groupPosition = "";
    String branch = "";

    /**
     * Holds one file per shown picture at the same index; this is the list uploaded under
     * "file[]".
     */
    List<File> selectedFiles = new ArrayList<>();
    /**
     * Number of compressions started but not yet reported back; compressing mirrors selectCount >
     * 0.
     */
    private int selectCount = 0;
    private boolean compressing = false;

    /**
     * Both date strings use unpadded month and day, e.g. "2000年5月3日".
     */
    String birthDate;
    String joinTime = "";
    String politicalStatus;
    /**
     * A new dialog is built on each date tap. calendar is set in initViews to the moment the views
     * were bound and supplies the initial date of both pickers.
     */
    DatePickerDialog datePickerDialog;
    Calendar calendar;
    String groupContact = "";

    /**
     * Only request code 101 with RESULT_OK is handled, matching the code passed to
     * MatisseLauncher.openPicker in initViews; any other result is ignored after the super call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            // Each successful pick replaces the earlier files rather than adding to them, as the
            // picker view replaces the shown pictures. Every shown picture has one slot, holding
            // the picked file until its compressed file replaces it.
            selectedFiles.clear();
            List<PictureModel> pictureList = new ArrayList<>();
            // Holds one file path per picked picture, in pick order; the loop below keeps that
            // order in selectedFiles and pictureList.
            List<String> pathResults = Matisse.obtainPathResult(data);
            // selectCount counts the compressions still running, so submit cannot go ahead
            // until every callback below has come back.
            selectCount += pathResults.size();
            compressing = selectCount > 0;
            for (int index = 0; index < pathResults.size(); index++) {
                // Kept final so the compression listener can find its slot later; File.equals
                // compares the abstract paths.
                final File picked = new File(pathResults.get(index));
                selectedFiles.add(picked);

                Luban.Builder compress = Luban.with(context);
                compress.load(pathResults.get(index));
                // Luban skips compressing images at or below this size threshold, given in
                // kilobytes.
                compress.ignoreBy(100);

                // Compressed output is written under the app's internal files directory, so its
                // path differs from the picked path.
                compress.setTargetDir(PathUtils.getInternalAppFilesPath());
                // The path is lowercased before the check, so ".GIF" is rejected too; an empty
                // path is rejected as well, and rejected paths are not compressed.
                compress.filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        //不压缩gif
                        if (TextUtils.isEmpty(path)) {
                            return false;
                        }
                        if (path.toLowerCase().endsWith(".gif")) {
                            return false;
                        }
                        return true;
                    }
                });
                compress.setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // The slot may have been removed meanwhile, or cleared by a later pick,
                        // in which case the file is not kept.
                        int slot = selectedFiles.indexOf(picked);
                        if (slot >= 0) {
                            selectedFiles.set(slot, file);
                        }
                        selectCount--;
                        compressing = selectCount > 0;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The slot keeps the picked file, which is then uploaded uncompressed.
                        selectCount--;
                        compressing = selectCount > 0;
                    }
                });
                // Compression runs asynchronously, so the loop starts every job at once and
                // results arrive through the listener in any order.
                compress.launch();
                // The view is given the original paths straight away, independent of how
                // compression turns out.
                pictureList.add(new PictureModel(pathResults.get(index)));
            }

            picUploadView.setAddData(pictureList);

            //最后通知图库更新
            if (pathResults.size() == 1) {
                String path = pathResults.get(0);
                Uri fileUri = Uri.fromFile(new File(path));
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                context.sendBroadcast(scanIntent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The list-choice branches need configData; the date branches need calendar from
        // initViews; the two free-text fields share one popup path.
        switch (v.getId()) {
            case R.id.tv_nation:
                // configData stays null until loadCategories gets status 1, so until then a tap
                // here silently does nothing.
                if (configData == null) {
                    return;
                }
                // The list is copied into an array for asCenterList; the same order is kept,
                // though only the chosen text is stored, not its position.
                String[] nationData = new String[configData.getMinzu().size()];
                for (int i = 0; i < configData.getMinzu().size(); i++) {
                    nationData[i] = configData.getMinzu().get(i);
                }
                XPopup.Builder xb = new XPopup.Builder(context);
                xb.asCenterList("请选择一项", nationData, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String selectName) {
                        nation = selectName;
                        tvNation.setText(nation);
                    }
                }).show();
                break;
            case R.id.tv_birth_time:
                // DatePicker months are zero-based, so choosing 3 May 2000 calls back with month
                // 4, and month + 1 yields "2000年5月3日".
                datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        birthDate = "" + year + "年" + (month + 1) + "月" + dayOfMonth + "日";
                        tvBirthTime.setText(birthDate);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                datePickerDialog.show();
                break;
            case R.id.tv_position:
                if (configData == null) {
                    return;
                }
                String[] positionData = new String[configData.getMianmao().size()];
                for (int i = 0; i < configData.getMianmao().size(); i++) {
                    positionData[i] = configData.getMianmao().get(i);
                }
                XPopup.Builder xb2 = new XPopup.Builder(context);
                xb2.asCenterList("请选择一项", positionData, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String selectName) {
                        politicalStatus = selectName;
                        tvPosition.setText(politicalStatus);
                    }
                }).show();
                break;
            case R.id.tv_edu:
                if (configData == null) {
                    return;
                }
                String[] eduData = new String[configData.getXueli().size()];
                for (int i = 0; i < configData.getXueli().size(); i++) {
                    eduData[i] = configData.getXueli().get(i);
                }
                XPopup.Builder xb3 = new XPopup.Builder(context);
                xb3.asCenterList("请选择一项", eduData, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String selectName) {
                        education = selectName;
                        tvEdu.setText(education);
                    }
                }).show();
                break;

            case R.id.tv_group_time:
                // Same format as the birth date; joinTime stays "" if never chosen and is then
                // sent empty.
                datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        joinTime = "" + year + "年" + (month + 1) + "月" + dayOfMonth + "日";
                        tvGroupTime.setText(joinTime);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                datePickerDialog.show();
                break;
            case R.id.tv_group_position:
                if (configData == null) {
                    return;
                }
                String[] groupPositionData = new String[configData.getTuanneizhiwu().size()];
                for (int i = 0; i < configData.getTuanneizhiwu().size(); i++) {
                    groupPositionData[i] = configData.getTuanneizhiwu().get(i);
                }
                XPopup.Builder xb4 = new XPopup.Builder(context);
                xb4.asCenterList("请选择一项", groupPositionData, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String selectName) {
                        groupPosition = selectName;
                        tvGroupPosition.setText(groupPosition);
                    }
                }).show();
                break;
            case R.id.tv_group:
            case R.id.tv_group_contact:
                // The EditEvent that answers the popup carries only text, so the tapped field's id
                // is remembered here for onMessageEvent.
                editingViewId = v.getId();
                XPopup.Builder builder2 = new XPopup.Builder(context);
                // Opens the soft keyboard as soon as the text popup appears.
                builder2.autoOpenSoftInput(Boolean.valueOf(true));
                // The popup is created directly and asCustom configures it through builder2 before
                // show is called on it.
                BasePopupView commonBottomPopup = new CustomEditTextBottomPopup(context, false);
                builder2.asCustom(commonBottomPopup);
                commonBottomPopup.show();
                break;
            case R.id.btn_submit:
                // Only these four fields are required. Join time, group position, branch and
                // contact start as "" and are sent empty when left unset.
                if (TextUtils.isEmpty(nation) || TextUtils.isEmpty(politicalStatus) || TextUtils.isEmpty(education) || TextUtils.isEmpty(birthDate)) {
                    ToastUtils.showShort("请填写完整");
                    return;
                }
                // compressing is only checked when at least one picture has been picked. A pick
                // with zero paths does not raise compressing, so it does not block submit.
                if (selectedFiles.size() > 0) {
                    if (compressing) {
                        ToastUtils.showShort("图片还在进行处理中");
                        return;
                    }
                }

                // The wait dialog is shown before the request is built, and TipDialog.dismiss runs
                // first in both the success and the error callbacks.
                WaitDialog.show(context, "请稍候...");
                // Uses the same "id" value "1" that loadStepInfo reads back.
                PostRequest post = EasyHttp.post(AppConfig.baseUrl + "/api/dangyuanfazhan/add")
                        .params("id", "1");

                StringBuilder contentStr = new StringBuilder();
                // Each entry is key|value|label and every entry, the last included, ends with a
                // comma, e.g. "xm_1|<username>|姓名,xb_1|男|性别,...,sfcjgdxpx_1|否|是否参加过党校培训,". The
                // name comes from AppConfig.userInfo, not from tvHisName. Gender is 男 only when
                // rbMan is checked and 女 otherwise, without reading rbWoman; training is likewise
                // 是 only when rbTrainYes is checked.
                contentStr.append("xm_1"
                ).append("|").append(AppConfig.userInfo.getInfo().getUsername()
                ).append("|").append("姓名").append(",")
                        .append("xb_1"
                        ).append("|").append(rbMan.isChecked() ? "男" : "女"
                        ).append("|").append("性别").append(",")
                        .append("mz_1"
                        ).append("|").append(nation
                        ).append("|").append("民族").append(",")
                        .append("sr_1"
                        ).append("|").append(birthDate
                        ).append("|").append("出生日期").append(",")
                        .append("zzmm_1"
                        ).append("|").append(politicalStatus
                        ).append("|").append("政治面貌").append(",")
                        .append("xl_1"
                        ).append("|").append(education
                        ).append("|").append("学历").append(",")
                        .append("rtsj_1"
                        ).append("|").append(joinTime
                        ).append("|").append("入团时间").append(",")
                        .append("tnzw_1"
                        ).append("|").append(groupPosition
                        ).append("|").append("团内职务").append(",")
                        .append("szzb_1"
                        ).append("|").append(branch
                        ).append("|").append("所在支部").append(",")
                        .append("tnlxr_1"
                        ).append("|").append(groupContact
                        ).append("|").append("团内联系人").append(",")
                        .append("sfcjgdxpx_1"
                        ).append("|").append(rbTrainYes.isChecked() ? "是" : "否"
                        ).append("|").append("是否参加过党校培训").append(",");
                // The whole form travels as this single "content" parameter; the server has to
                // split it on commas and pipes.
                post.params("content", contentStr.toString());
                post.params("filenameext", "attachment");


                // Every entry of selectedFiles goes under "file[]"; with nothing picked the list
                // is empty and only the text parameters carry data. The progress callback ignores
                // progress.
                post.addFileParams("file[]", selectedFiles, new ProgressResponseCallBack() {
                    @Override
                    public void onResponseProgress(final long bytesWrite, final long contentLength, boolean done) {
                    }
                })
                        .execute(new SimpleCallBack<String>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                // Shown as soon as the request starts, on top of the wait dialog.
                                ToastUtils.showShort("正在加载");
                            }

                            @Override
                            public void onSuccess(String s) {
                                TipDialog.dismiss();
                                // A body that does not parse, or a null bean, lands in the catch
                                // below and shows the exception message. Status 1 gives no toast
                                // and leaves the form as filled.
                                try {
                                    //处理结果
                                    SimpleBean bean = gson.fromJson(s, SimpleBean.class);
                                    // Status 1 posts "refresh_step" so other subscribers can
                                    // reload. -1 routes to "login". Any other status passes the
                                    // server message to ToastUtils.showShort.
                                    if (bean.getStatus() == 1) {
                                        EventBus.getDefault().post(new MessageEvent("refresh_step"));
                                    } else if (bean.getStatus() == -1) {
                                        ToastUtils.showShort("身份信息已过期,请重新登录");
                                        Router.build("login").go(context);
                                    } else {
                                        ToastUtils.showShort(bean.getMsg());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtils.showShort("加载失败:" + e.getMessage());
                                }

                            }

                            @Override
                            public void onError(ApiException e) {
                                // Network or HTTP failures show only the error code from
                                // ApiException.
                                TipDialog.dismiss();
                                ToastUtils.showShort("服务器错误!错误代码:" + e.getCode());
                            }
                        });
                break;
            default:
                break;
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read on every onCreateView; without arguments isReview keeps its earlier value, false on
        // a new instance.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isReview = bundle.getBoolean("isReview");
        }

        // Even when the view is reused, initViews below runs again, re-binding listeners and
        // issuing loadCategories, and loadStepInfo in review mode, once more.
        if (rootView == null) {
            //防止重复new
            rootView = inflater.inflate(R.layout.fragment_join_party_edit1, container, false);
        }

        initViews(rootView);

        return rootView;
    }

    /**
     * Choice lists for the popups; null until loadCategories succeeds, and replaced on each
     * successful reload.
     */
    JPConfigBean.DataBean configData;

    /**
     * The text goes to whichever field editingViewId names. At -1 or any other id the event is
     * dropped, and since the id is never reset, a later EditEvent still goes to the last tapped
     * field.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditEvent event) {
        switch (editingViewId) {
            case R.id.tv_group_contact:
                groupContact = event.getMessage();
                tvGroupContact.setText(event.getMessage());
                break;
            case R.id.tv_group:
                branch = event.getMessage();
                tvGroup.setText(event.getMessage());
                break;
        }
    }

    /**
     * -1 means no free-text field has been tapped yet.
     */
    int editingViewId = -1;

    /**
     * Only stores configData on status 1; the popups in onClick read it when tapped, so a tap
     * before the reply does nothing.
     */
    private void loadCategories() {
        EasyHttp.get(AppConfig.baseUrl + "/api/dangyuanfazhan/category")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            //处理结果
                            JPConfigBean bean = gson.fromJson(s, JPConfigBean.class);
                            if (bean.getStatus() == 1) {
                                configData = bean.getData();
                            } else if (bean.getStatus() == -1) {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(context);
                            } else {
                                ToastUtils.showShort(bean.getMsg());
                            }

                        } catch (Exception e) {
                            //具体错误看logcat
                            e.printStackTrace();
                            ToastUtils.showShort("服务器竟然出错了");
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        e.printStackTrace();
                        ToastUtils.showShort("服务器错误!错误代码:" + e.getCode());
                    }
                });
    }

    /**
     * Formats with zero-padded month and day and a 24-hour time in the device's default time zone;
     * used only for the two timestamps posted from loadStepInfo.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    /**
     * Fills only the views, not the string fields, so in review mode nation and the rest stay
     * null; the submit button is hidden there anyway.
     */
    private void loadStepInfo() {
        WaitDialog.show(context, "请稍候...");
        EasyHttp.get(AppConfig.baseUrl + "/api/dangyuanfazhan/index")
                .params("id", "1")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            // Dismissal happens inside the try, ahead of parsing, so a body that
                            // does not parse still closes the dialog.
                            TipDialog.dismiss();

                            //处理结果
                            JPStepBean bean = gson.fromJson(s, JPStepBean.class);
                            // The 1000L literal makes the multiplication long, so a seconds value
                            // such as 1,600,000,000 does not overflow the int range.
                            if (bean.getStatus() == 1) {
                                // create_time and shenhetime are multiplied by 1000 as seconds, so
                                // 1,600,000,000 becomes 1,600,000,000,000 before it is passed to
                                // TimeUtils.millis2String with df.
                                EventBus.getDefault().post(new StringEvent(
                                        TimeUtils.millis2String(bean.getData().getCreate_time() * 1000L, df),
                                        TimeUtils.millis2String(bean.getData().getShenhetime() * 1000L, df)));

                                // Entries are matched by name and any unknown name is skipped; a
                                // null name or value throws, which the catch turns into a toast.
                                for (JPStepBean.DataBean.ContentBean aBean : bean.getData().getContent()) {
                                    switch (aBean.getName()) {
                                        case "xm_1":
                                            tvHisName.setText(aBean.getValue());
                                            break;
                                        case "xb_1":
                                            // Any value other than exactly "男", an empty one
                                            // included, checks rbWoman.
                                            if (aBean.getValue().equals("男")) {
                                                rbMan.setChecked(true);
                                                rbWoman.setChecked(false);
                                            } else {
                                                rbMan.setChecked(false);
                                                rbWoman.setChecked(true);
                                            }
                                            break;
                                        case "mz_1":
                                            tvNation.setText(aBean.getValue());
                                            break;
                                        case "sr_1":
                                            tvBirthTime.setText(aBean.getValue());
                                            break;
                                        case "zzmm_1":
                                            tvPosition.setText(aBean.getValue());
                                            break;
                                        case "xl_1":
                                            tvEdu.setText(aBean.getValue());
                                            break;
                                        case "rtsj_1":
                                            tvGroupTime.setText(aBean.getValue());
                                            break;
                                        case "tnzw_1":
                                            tvGroupPosition.setText(aBean.getValue());
                                            break;
                                        case "szzb_1":
                                            tvGroup.setText(aBean.getValue());
                                            break;
                                        case "tnlxr_1":
                                            tvGroupContact.setText(aBean.getValue());
                                            break;
                                        case "sfcjgdxpx_1":
                                            // Any value other than exactly "是" checks rbTrainNo.
                                            if (aBean.getValue().equals("是")) {
                                                rbTrainYes.setChecked(true);
                                                rbTrainNo.setChecked(false);
                                            } else {
                                                rbTrainYes.setChecked(false);
                                                rbTrainNo.setChecked(true);
                                            }
                                            break;
                                    }
                                }


                                // Saved images are shown in a three-column grid from the cover_id
                                // list.
                                picRecycler.setLayoutManager(new GridLayoutManager(context, 3));
                                ImgListAdapter mAdapter = new ImgListAdapter(context, bean.getData().getCover_id());
                                mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(BaseQuickAdapter adapter1, View view, int position) {
                                        Intent intent = new Intent(context, DragPhotoActivity.class);
                                        // 传递图片及其在屏幕上的位置和尺寸
                                        int[] location = new int[2];
                                        view.getLocationOnScreen(location);
                                        // The tapped item is taken from the same cover_id list the
                                        // adapter was built with, so position lines up with it.
                                        intent.putExtra("img", bean.getData().getCover_id().get(position));
                                        intent.putExtra("left", location[0])
                                                .putExtra("top", location[1])
                                                .putExtra("height", view.getHeight())
                                                .putExtra("width", view.getWidth());
                                        startActivity(intent);
                                        // Turns off the default activity transition when
                                        // DragPhotoActivity opens.
                                        getActivity().overridePendingTransition(0, 0);
                                    }
                                });
                                picRecycler.setAdapter(mAdapter);
                            } else if (bean.getStatus() == -1) {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(context);
                            } else {
                                ToastUtils.showShort(bean.getMsg());
                            }

                        } catch (Exception e) {
                            //具体错误看logcat
                            e.printStackTrace();
                            ToastUtils.showShort("服务器竟然出错了!");
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        TipDialog.dismiss();
                        e.printStackTrace();
                        ToastUtils.showShort("服务器错误!错误代码:" + e.getCode());
                    }
                });
    }

    /**
     * Putting the flag in the arguments lets it survive when the system recreates the fragment,
     * since Android restores fragment arguments.
     */
    public static JoinPartyEdit1Fragment newInstance(boolean isReview) {
        JoinPartyEdit1Fragment fragment = new JoinPartyEdit1Fragment();
        Bundle args = new Bundle();
        args.putBoolean("isReview", isReview);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binds every view and clickable field, then chooses the review or editing setup, and in both
     * cases ends by loading categories and showing the username.
     */
    private void initViews(View rootView) {
        tvHisName = rootView.findViewById(R.id.tv_his_name);
        rbMan = rootView.findViewById(R.id.rb_man);
        rbWoman = rootView.findViewById(R.id.rb_woman);
        RadioGroup rgSex = rootView.findViewById(R.id.rg_sex);
        tvNation = rootView.findViewById(R.id.tv_nation);
        tvNation.setOnClickListener(this);
        tvBirthTime = rootView.findViewById(R.id.tv_birth_time);
        tvBirthTime.setOnClickListener(this);
        tvPosition = rootView.findViewById(R.id.tv_position);
        tvPosition.setOnClickListener(this);
        tvEdu = rootView.findViewById(R.id.tv_edu);
        tvEdu.setOnClickListener(this);
        tvGroupTime = rootView.findViewById(R.id.tv_group_time);
        tvGroupTime.setOnClickListener(this);
        tvGroupPosition = rootView.findViewById(R.id.tv_group_position);
        tvGroupPosition.setOnClickListener(this);
        tvGroupContact = rootView.findViewById(R.id.tv_group_contact);
        tvGroupContact.setOnClickListener(this);
        rbTrainYes = rootView.findViewById(R.id.rb_train_yes);
        rbTrainNo = rootView.findViewById(R.id.rb_train_no);
        RadioGroup rgTrain = rootView.findViewById(R.id.rg_train);
        picUploadView = rootView.findViewById(R.id.pick_pic);
        btnSubmit = rootView.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        tvGroup = rootView.findViewById(R.id.tv_group);
        tvGroup.setOnClickListener(this);
        picRecycler = rootView.findViewById(R.id.rv_pic);
        tvPickTip = rootView.findViewById(R.id.tv_pick_tip);
        tvPickTip2 = rootView.findViewById(R.id.tv_pick_tip2);
        // Captures the current date once per binding; both date pickers open on it.
        calendar = Calendar.getInstance();

        // Review mode hides submit and the picker and shows the saved-image grid, then loads the
        // saved values.
        if (isReview) {
            btnSubmit.setVisibility(View.GONE);
            picUploadView.setVisibility(View.GONE);
            tvPickTip.setVisibility(View.GONE);
            tvPickTip2.setVisibility(View.GONE);
            picRecycler.setVisibility(View.VISIBLE);
            loadStepInfo();
        } else {
            // The picker view holds at most nine pictures.
            picUploadView.setMaxSize(9);
            picUploadView.setPicUploadCallback(new PictureUpCallback<PictureModel>() {
                @Override
                public void onPicturesLoaded(int index, List<PictureModel> files) {
                    // Storage and camera permissions are both requested; the picker opens only if
                    // both are granted, otherwise a toast is shown.
                    PermissionUtils.permission(PermissionConstants.STORAGE,
                            PermissionConstants.CAMERA).callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            // 101 is the request code that onActivityResult waits for.
                            MatisseLauncher.openPicker(context, 101, index);
                        }

                        @Override
                        public void onDenied() {
                            ToastUtils.showShort("功能所需权限被禁用");
                        }
                    }).request();
                }

                @Override
                public void onPictureAdded(int index, PictureModel file, List<PictureModel> files) {

                }

                // remove(int) removes by position, so an index at or beyond the size of
                // selectedFiles throws IndexOutOfBoundsException.
                @Override
                public void onPicturesChanged(int index, List<PictureModel> files) {
                    // selectedFiles is expected to hold one file per shown picture, at the same
                    // index, since the picture index is removed from it directly.
                    selectedFiles.remove(index);
                }
            });
        }
        // Runs in both modes, so configData also loads in review mode.
        loadCategories();

        // Set straight away from the local user info; in review mode the server's xm_1 value
        // replaces it whenever the loadStepInfo reply arrives.
        tvHisName.setText(AppConfig.userInfo.getInfo().getUsername());


    }
}
