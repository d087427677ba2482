/*
 * Lets the user compose and post a "吹哨" request. loadConfig fetches options, roles and persons
 * from the server. From these it builds one radio button per top-level category and one checkbox
 * per role, and sets up the confirmer list. The user picks a category, then a sub-item from it
 * through a chooser dialog, types the content, ticks roles and may choose confirmers through a
 * second dialog. Both dialogs' results come back as event-bus messages. onClick then posts
 * everything, which needs the fields filled by a successful loadConfig (typeButtons, checkBoxes,
 * configData) and the shared selectedUsers list kept by the list event handler.
 */
package jaltaro.dangjian.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.i;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.WhistleConfirmAdapter;
import jaltaro.dangjian.base.BaseBusActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.event.ChooseEvent;
import jaltaro.dangjian.fragment.SimpleChooseDialogFragment;
import jaltaro.dangjian.fragment.WhistleConfirmDialogFragment;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.net.WhistleReleseConfigBean;
import jaltaro.dangjian.widget.RadioGroupEx;
import jaltaro.dangjian.widget.TitleBar;

public class WhistleReleaseActivity extends BaseBusActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private RadioGroupEx typeGroup;
    private TextView taskView;
    private EditText reasonInput;
    private RecyclerView confirmList;
    private TextView addConfirmView;
    private RadioGroupEx targetGroup;
    private Button okButton;
    /**
     * Created only in the successful branch of loadConfig, over the selectedUsers list.
     */
    WhistleConfirmAdapter confirmAdapter;
    /**
     * Server config with options, roles and persons; stays null until loadConfig succeeds, which
     * the add-confirmer click checks before opening its dialog.
     */
    WhistleReleseConfigBean.DataBean configData;
    /**
     * One button per top-level option; remains null until the config loads, and onClick treats
     * null as not ready.
     */
    private List<RadioButton> typeButtons;
    /**
     * One checkbox per role, with the role id as view id; null until the config loads, like
     * typeButtons.
     */
    private List<CheckBox> checkBoxes;
    /**
     * Current confirmers; replaced by the list event handler, trimmed by the adapter's child
     * click, and read on submit for their phone numbers.
     */
    private List<WhistleReleseConfigBean.DataBean.ListBean> selectedUsers = new ArrayList<>();
    private RadioButton needConfirmButton;
    private List<Integer> specialIds = new ArrayList<>();//特殊分类id 这些分类发布吹哨时没有回执目标
    private ConstraintLayout confirmLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whistle_release);
        // initViews must come before initTitleBarWithTitle because it assigns titleBar; it also
        // starts loadConfig.
        initViews();
        initTitleBarWithTitle(titleBar, "吹哨");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChooseEvent event) {
        // The chosen sub-item name becomes the task text; on submit it is matched back to an
        // option by name.
        taskView.setText(event.getText());
    }

    /**
     * Requests the config and, on code 1, builds the category buttons, role checkboxes and
     * confirmer list from it; errors are reported through a snackbar on the title bar.
     */
    private void loadConfig() {
        com.zhouyou.http.a_2
                .c(AppConfig.baseUrl + "/api/chuishao/chuishaoindex")
                .a(new f<String>() {
                    @Override
                    public void a(ApiException e) {
                        SnackbarUtils snackbarUtils = com.blankj.utilcode.util.SnackbarUtils.with(WhistleReleaseActivity.this.titleBar);
                        snackbarUtils.setMessage("服务器错误!错误代码:" + e.getCode());
                        snackbarUtils.b();
                    }

                    @Override
                    public void a(final String s) {
                        try {
                            WhistleReleseConfigBean bean = gson.fromJson(s, WhistleReleseConfigBean.class);
                            // Code 1 is success, -1 takes the expired-identity branch, any other
                            // code shows the server message.
                            if (bean.getCode() == 1) {
                                typeButtons = new ArrayList<>();
                                configData = bean.getData();
                                for (WhistleReleseConfigBean.DataBean.OptionBean ob : configData.getOptions()) {
                                    // Options with sort 0 are categories; every other option names
                                    // its parent category's id in sort, which the task picker and
                                    // submit rely on.
                                    if (ob.getSort() == 0) {
                                        //sort==0 才是大分类
                                        RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.layout_radius_button_item, null);
                                        rb.setText(ob.getOptionName());
                                        // The view id is the option id, so checkedId in the
                                        // listener and getId() on submit give the category id
                                        // directly.
                                        rb.setId(ob.getOptionId());
                                        rb.setTag(ob);
                                        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        lp.leftMargin = com.blankj.utilcode.util.c.a(24);
                                        lp.rightMargin = com.blankj.utilcode.util.c.a(24);
                                        lp.topMargin = com.blankj.utilcode.util.c.a(16);
                                        lp.bottomMargin = com.blankj.utilcode.util.c.a(16);
                                        typeGroup.addView(rb, lp);
                                        typeButtons.add(rb);
                                        // Option id 141 is put in specialIds, which hides the
                                        // receipt-target section when that category is checked.
                                        if (ob.getOptionId() == 141 || ob.getSort()==141) {
                                            specialIds.add(ob.getOptionId());
                                        }
                                    }
                                }
                                // Switching category resets the task text to the placeholder "选择",
                                // so a sub-item from the previous category cannot be submitted
                                // until a new one is picked.
                                typeGroup
                                        .setOnCheckedChangeListener(
                                                new RadioGroup.OnCheckedChangeListener() {
                                                    @Override
                                                    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                                                        //特殊分类没有回执目标
                                                        boolean isSpecial = false;
                                                        for (int id : specialIds
                                                        ) {
                                                            if (checkedId == id) {
                                                                isSpecial = true;
                                                                break;
                                                            }
                                                        }
                                                        findViewById(R.id.textView5).setVisibility(isSpecial ? View.GONE : View.VISIBLE);
                                                        targetGroup.setVisibility(isSpecial ? View.GONE : View.VISIBLE);
                                                        taskView.setText("选择");
                                                    }
                                                }
                                        );
                                checkBoxes = new ArrayList<>();
                                // Only the first role starts checked, so receipt_srcs is non-empty
                                // on submit unless the user unticks every box.
                                for (int i = 0; i < configData.getRoles().size(); i++) {
                                    WhistleReleseConfigBean.DataBean.RoleBean roleBean = configData.getRoles().get(i);
                                    CheckBox cb = (CheckBox) getLayoutInflater().inflate(R.layout.layout_check_box_item, null);
                                    cb.setText(roleBean.getRoleName());
                                    cb.setId(roleBean.getRoleId());
                                    cb.setTag(roleBean);
                                    RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    lp.leftMargin = com.blankj.utilcode.util.c.a(24);
                                    lp.rightMargin = com.blankj.utilcode.util.c.a(24);
                                    lp.topMargin = com.blankj.utilcode.util.c.a(16);
                                    lp.bottomMargin = com.blankj.utilcode.util.c.a(16);
                                    if (i == 0) {
                                        cb.setChecked(true);
                                    } else {
                                        cb.setChecked(false);
                                    }
                                    targetGroup.addView(cb, lp);
                                    checkBoxes.add(cb);
                                }
                                // Tapping a child view of a row removes that confirmer and redraws
                                // the list.
                                confirmAdapter = new WhistleConfirmAdapter(activity, selectedUsers, true);
                                confirmAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                                    @Override
                                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                        selectedUsers.remove(position);
                                        confirmAdapter.notifyDataSetChanged();
                                    }
                                });
                                // Horizontal with reverse layout (third argument true), so items
                                // are laid out from the end side.
                                confirmList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, true));
                                confirmList.setAdapter(confirmAdapter);
                            } else if (bean.getCode() == -1) {
                                p.b("身份信息已过期,请重新登录");
                                // Passes "login" and this activity to i for the expired-identity
                                // case.
                                i.a("login").a(WhistleReleaseActivity.this.activity);
                            } else {
                                SnackbarUtils snackbarUtils = com.blankj.utilcode.util.SnackbarUtils.with(titleBar);
                                snackbarUtils.setMessage("加载失败:" + bean.getMsg());
                                snackbarUtils.b();
                            }
                        } catch (Exception e) {
                            // Any parse failure or missing field lands here; views already added
                            // before the exception stay in the groups.
                            e.printStackTrace();
                            SnackbarUtils snackbarUtils = com.blankj.utilcode.util.SnackbarUtils.with(titleBar);
                            snackbarUtils.setMessage("加载失败:" + e.getMessage());
                            snackbarUtils.b();
                        }
                    }
                });
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        typeGroup = findViewById(R.id.rg_type);
        taskView = findViewById(R.id.tv_task);
        TextView reason = findViewById(R.id.tv_reason);
        reasonInput = findViewById(R.id.et_reason);
        confirmList = findViewById(R.id.rv_confirm);
        addConfirmView = findViewById(R.id.tv_add_confirm);
        targetGroup = findViewById(R.id.rg_target);
        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        addConfirmView.setOnClickListener(this);
        taskView.setOnClickListener(this);

        needConfirmButton = findViewById(R.id.cb_need_confirm);
        RadioButton noConfirmButton = findViewById(R.id.cb_no_confirm);
        confirmLayout = findViewById(R.id.cl_zbqr);
        // The confirmer section is visible only while the need-confirm button is checked.
        needConfirmButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean b) {
                confirmLayout.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
        // Called last, after every field is assigned, because its callbacks use typeGroup,
        // targetGroup and confirmList.
        loadConfig();

    }

    /**
     * Handles submit, opening the confirmer picker and opening the sub-item picker; the picker
     * results arrive through the event handlers.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok: {
                //配置尚未加载完成
                if (typeButtons == null || checkBoxes == null) {
                    break;
                }
                // Ends as the id of the checked category, or -1 when none is checked; if several
                // were checked the last one in the list wins.
                int typeId = -1;
                for (RadioButton cb : typeButtons) {
                    if (cb.isChecked()) {
                        typeId = cb.getId();
                    }
                }
                // Ids of ticked roles, each followed by a comma, e.g. roles 3 and 7 give "3,7,".
                String receipt_srcs = "";
                for (CheckBox cb : checkBoxes) {
                    if (cb.isChecked()) {
                        receipt_srcs += cb.getId() + ",";
                    }
                }

                String confirmer = "";

                for (WhistleReleseConfigBean.DataBean.ListBean lb : selectedUsers
                ) {
                    // Phones joined the same way as role ids, with a trailing comma after each.
                    confirmer += lb.getPhone() + ",";
                }

                boolean needConfirm = needConfirmButton.isChecked();
                // The placeholder text means no sub-item has been picked since the last category
                // change.
                if (taskView.getText().toString().equals("选择")) {
                    SnackbarUtils snackbarUtils = com.blankj.utilcode.util.SnackbarUtils.with(okButton);
                    snackbarUtils.setMessage("请选择具体事项");
                    snackbarUtils.a();
                    return;
                }
                String task = taskView.getText().toString().trim();
                //换成所选具体事项的id
                for (WhistleReleseConfigBean.DataBean.OptionBean ob : configData.getOptions()) {
                    // E.g. category 12 checked and task text "X" whose option has sort 12 and id
                    // 45 gives typeId 45; with no name match typeId stays the category id.
                    if (task.equals(ob.getOptionName()) && ob.getSort() == typeId) {
                        typeId = ob.getOptionId();
                    }
                }
                // This emptiness check has to come before the substring calls below. On an empty
                // string, length() - 1 is -1 and substring would throw. Confirmers are required
                // only when needConfirm is set.
                if ((needConfirm && TextUtils.isEmpty(confirmer)) || TextUtils.isEmpty(receipt_srcs)) {
                    SnackbarUtils snackbarUtils = com.blankj.utilcode.util.SnackbarUtils.with(okButton);
                    snackbarUtils.setMessage("请填写完整");
                    snackbarUtils.a();
                    return;
                }
                // Shown before the request; both callbacks call TipDialog.dismiss() before
                // handling the result.
                WaitDialog.show(activity, "请稍候...");
                c request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/chuishao/chuishao");
                request
                        .b("category_id", typeId + "");
                request
                        .b("isqueren", needConfirm ? "1" : "0");
                request
                        .b("content", reasonInput.getEditableText().toString().trim());
                // Strips the trailing comma, so "3,7," is sent as "3,7".
                request
                        .b("keshiid", receipt_srcs.substring(0, receipt_srcs.length() - 1));
                request
                        .b("querenren", TextUtils.isEmpty(confirmer) ? "" : confirmer.substring(0, confirmer.length() - 1));
                request
                        .a(new f<String>() {
                            @Override
                            public void a(ApiException e) {
                                TipDialog.dismiss();
                                SnackbarUtils snackbarUtils = com.blankj.utilcode.util.SnackbarUtils.with(WhistleReleaseActivity.this.titleBar);
                                snackbarUtils.setMessage("服务器错误!错误代码:" + e.getCode());
                                snackbarUtils.b();
                            }

                            @Override
                            public void a(String s) {
                                TipDialog.dismiss();
                                try {
                                    EmptyResultBean bean = WhistleReleaseActivity.this.gson.fromJson(s, EmptyResultBean.class);
                                    if (bean.getCode() == 1) {
                                        p.b("发布成功");
                                        // RESULT_OK tells the caller the request was published
                                        // before this activity closes.
                                        setResult(RESULT_OK);
                                        finish();
                                    } else if (bean.getCode() == -1) {
                                        p.b("身份信息已过期,请重新登录");
                                        // Same expired-identity branch as in loadConfig.
                                        i.a("login").a(WhistleReleaseActivity.this.activity);
                                    } else {
                                        SnackbarUtils snackbarUtils = com.blankj.utilcode.util.SnackbarUtils.with(WhistleReleaseActivity.this.titleBar);
                                        snackbarUtils.setMessage(bean.getMsg());
                                        snackbarUtils.a();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    SnackbarUtils snackbarUtils = com.blankj.utilcode.util.SnackbarUtils.with(WhistleReleaseActivity.this.titleBar);
                                    snackbarUtils.setMessage("加载失败:" + e.getMessage());
                                    snackbarUtils.b();
                                }
                            }
                        });
                break;
            }
            // Hands the full persons list to the confirmer dialog; the chosen entries come back
            // through the list event handler.
            case R.id.tv_add_confirm: {
                if (configData != null) {
                    WhistleConfirmDialogFragment choose = new WhistleConfirmDialogFragment();
                    Bundle bundle = new Bundle();
                    // Copied into a new ArrayList because Bundle needs an ArrayList of Parcelable.
                    bundle.putParcelableArrayList("data", new ArrayList<Parcelable>(configData.getPersons()));
                    choose.setArguments(bundle);
                    choose.show(getSupportFragmentManager(), null);
                }
                break;

            }
            // Offers the sub-items of the checked category; with none checked typeId is -1, so
            // only options whose sort is -1 would be listed.
            case R.id.tv_task:
                if (typeButtons != null) {
                    ArrayList<String> data = new ArrayList<>();
                    int typeId = -1;
                    for (RadioButton cb : typeButtons) {
                        if (cb.isChecked()) {
                            typeId = cb.getId();
                        }
                    }
                    // configData is set right after typeButtons in loadConfig, so it is non-null
                    // whenever typeButtons is.
                    for (WhistleReleseConfigBean.DataBean.OptionBean ob : configData.getOptions()) {
                        if (ob.getSort() == typeId) {
                            //所选大分类下的具体事项
                            data.add(ob.getOptionName());
                        }
                    }
                    SimpleChooseDialogFragment choose = new SimpleChooseDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "具体事项");
                    bundle.putStringArrayList("text", data);
                    choose.setArguments(bundle);
                    choose.show(getSupportFragmentManager(), null);
                }
                break;
        }
    }

    /**
     * 在主线程中处理事件
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(final List<WhistleReleseConfigBean.DataBean.ListBean> list) {
        Observable
                .create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        // Replaces the whole selection with the entries flagged as selected. A
                        // list where nothing is flagged empties it, which later blocks submission
                        // while confirmation is needed.
                        if (list.size() > 0 && list.get(0) instanceof WhistleReleseConfigBean.DataBean.ListBean) {
                            selectedUsers.clear();
                            for (WhistleReleseConfigBean.DataBean.ListBean lb : list
                            ) {
                                if (lb.isSelected()) {
                                    selectedUsers.add(lb);
                                }
                            }
                            // True requests a redraw; an empty or foreign list emits false and
                            // leaves the current selection untouched.
                            emitter.onNext(true);
                        } else {
                            emitter.onNext(false);
                        }
                        emitter.onComplete();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) throws Exception {
                        if (isSuccess) {
                            // Redraws only after the selection was replaced, since a false result
                            // changed nothing.
                            confirmAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }
}
