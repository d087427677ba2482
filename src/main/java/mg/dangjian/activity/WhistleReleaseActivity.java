/*
 * Lets the user publish a whistle report. It loads a configuration from the server, builds
 * category radio buttons and target check boxes from it, and submits the chosen category, target
 * ids, reason text and optional confirmer ids as query parameters of a GET request. Control runs
 * from onCreate through initViews to loadConfig, whose success callback fills the views and sets
 * parentButtons, checkBoxes, configData and the confirmer adapter. The task and submit clicks do
 * nothing until that has happened. Two event-bus subscribers write the chosen item into taskText
 * and the picked confirmers into selectedUsers, and the submit branch of onClick reads both.
 */
package mg.dangjian.activity;

import android.os.Bundle;
import com.chenenyu.router.annotation.Route;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.WhistleConfirmAdapter;
import mg.dangjian.base.BaseBusActivity;
import mg.dangjian.fragment.SimpleChooseDialogFragment;
import mg.dangjian.fragment.WhistleConfirmDialogFragment;
import mg.dangjian.model.SelectEvent;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.net.WhistleReleseConfigBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.RadioGroupEx;
import mg.dangjian.widget.TitleBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.blankj.utilcode.util.ConvertUtils;

/**
 * Opened by the router under the route name shown. The activity is its own click listener, so one
 * onClick switch serves the task text, the submit button and the add-confirmer text.
 */
@Route("whistle_release")
public class WhistleReleaseActivity extends BaseBusActivity implements View.OnClickListener {
    /**
     * Created only in the success path of loadConfig, over selectedUsers. Until then it is null.
     */
    WhistleConfirmAdapter confirmAdapter;
    private RadioGroupEx typeGroup;
    private TextView taskText;
    private EditText reasonEdit;
    private RecyclerView confirmList;
    private RadioGroupEx targetGroup;
    private Button okButton;
    private TitleBar titleBar;
    private TextView addConfirmText;
    private ConstraintLayout confirmLayout;
    private RadioButton needConfirmButton;

    /**
     * Holds one radio button per category whose parent id is 0. It stays null until the
     * configuration loads, and the click handlers treat null as "not ready" and return early.
     */
    private List<RadioButton> parentButtons;
    /**
     * Holds one check box per keshi entry; each box's view id is that entry's server id, which is
     * what gets submitted.
     */
    private List<CheckBox> checkBoxes;
    /**
     * Holds the confirmers. The list event rebuilds it, a child click in the adapter removes from
     * it, and at submit each uid is joined into the querenren parameter.
     */
    private List<WhistleReleseConfigBean.DataBean.ListBean> selectedUsers = new ArrayList<>();
    WhistleReleseConfigBean.DataBean configData;
    /**
     * Holds top-level category ids that are compared against the checked radio id. The local
     * String with the same name inside onClick shadows this field there.
     */
    private List<Integer> keshiIds = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks every view up with
        // findViewById.
        setContentView(R.layout.activity_whistle_release);
        initViews();
        initTitleBarWithTitle(titleBar, "吹哨");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    /**
     * The received message replaces the task text. At submit that text is matched against category
     * titles to find the child category id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectEvent event) {
        taskText.setText(event.getMessage());
    }

    /**
     * Fetches the configuration once and builds the dynamic views from it. A parse failure or a
     * status other than 1 leaves parentButtons null, so the screen stays inert.
     */
    private void loadConfig() {
        EasyHttp.get(AppConfig.baseUrl + "/api/chuishao/chuishaoindex")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            WhistleReleseConfigBean temp = gson.fromJson(s, WhistleReleseConfigBean.class);
                            // Status 1 means success, -1 means the login has expired and routes to
                            // the login screen, and any other status shows the server message.
                            if (temp.getStatus() == 1) {
                                parentButtons = new ArrayList<>();
                                configData = temp.getData();
                                for (WhistleReleseConfigBean.DataBean.CategoryBean category : configData.getCategory()) {
                                    if (category.getPid() == 0) {
                                        RadioButton button = (RadioButton) getLayoutInflater().inflate(R.layout.layout_radius_button_item, null);
                                        button.setText(category.getTitle());
                                        // The server category id becomes the view id. RadioGroup
                                        // then reports that id as checkedId, and getId() at submit
                                        // returns it directly.
                                        button.setId(category.getId());
                                        button.setTag(category);
                                        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                                        // The dp margins are converted to pixels so that spacing
                                        // looks the same on screens of any density.
                                        lp.leftMargin = ConvertUtils.dp2px(24.0F);
                                        lp.rightMargin = ConvertUtils.dp2px(24.0F);
                                        lp.topMargin = ConvertUtils.dp2px(16.0F);
                                        lp.bottomMargin = ConvertUtils.dp2px(16.0F);
                                        typeGroup.addView(button, lp);
                                        parentButtons.add(button);
                                        // Selecting one of these categories hides the target selection
                                        if (category.getId() == 141 || category.getPid() == 141) {
                                            keshiIds.add(category.getId());
                                        }
                                    }
                                }
                                // Visibility is recomputed on every change of category. The task
                                // text goes back to the placeholder because the concrete items
                                // depend on the parent, and submit rejects the placeholder until a
                                // new item is chosen.
                                typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                                        boolean show = false;
                                        for (Integer id : keshiIds) {
                                            if (checkedId == id) {
                                                show = true;
                                                break;
                                            }
                                        }
                                        findViewById(R.id.textView5).setVisibility(show ? View.GONE : View.VISIBLE);
                                        targetGroup.setVisibility(show ? View.GONE : View.VISIBLE);
                                        taskText.setText("选择");
                                    }
                                });

                                checkBoxes = new ArrayList<>();
                                // Each keshi entry becomes a check box in targetGroup, and the
                                // list keeps the boxes for collecting ids at submit.
                                for (int i = 0; i < configData.getKeshi().size(); i++) {
                                    WhistleReleseConfigBean.DataBean.KeshiBean keshi = configData.getKeshi().get(i);
                                    CheckBox checkBox = (CheckBox) getLayoutInflater().inflate(R.layout.layout_check_box_item, null);
                                    checkBox.setText(keshi.getTitle());
                                    checkBox.setId(keshi.getId());
                                    checkBox.setTag(keshi);
                                    RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                                    lp.leftMargin = ConvertUtils.dp2px(24.0F);
                                    lp.rightMargin = ConvertUtils.dp2px(24.0F);
                                    lp.topMargin = ConvertUtils.dp2px(16.0F);
                                    lp.bottomMargin = ConvertUtils.dp2px(16.0F);
                                    // The first box starts checked, so there is one target by
                                    // default. The target check can then fail only if the user
                                    // unchecks every box or the config has no keshi entries.
                                    checkBox.setChecked(i == 0);
                                    targetGroup.addView(checkBox, lp);
                                    checkBoxes.add(checkBox);
                                }

                                confirmAdapter = new WhistleConfirmAdapter(activity, selectedUsers, true);
                                confirmAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                                    @Override
                                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                        // The tapped confirmer is removed by its position and the
                                        // whole list is redrawn.
                                        selectedUsers.remove(position);
                                        confirmAdapter.notifyDataSetChanged();
                                    }
                                });
                                // The layout runs horizontally with reverseLayout set to true, so
                                // items are laid out from the end side.
                                confirmList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, true));
                                confirmList.setAdapter(confirmAdapter);
                            } else if (temp.getStatus() == -1) {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(activity);
                            } else {
                                SnackbarUtils.with(titleBar).setMessage("加载失败:" + temp.getMsg()).showError();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackbarUtils.with(titleBar).setMessage("加载失败:" + e.getMessage()).showError();
                        }
                    }
                });
    }

    /**
     * Finds the fixed views and wires their listeners, then starts the configuration load.
     */
    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        typeGroup = findViewById(R.id.rg_type);
        taskText = findViewById(R.id.tv_task);

        TextView reasonText = findViewById(R.id.tv_reason);
        reasonEdit = findViewById(R.id.et_reason);
        confirmList = findViewById(R.id.rv_confirm);
        addConfirmText = findViewById(R.id.tv_add_confirm);
        targetGroup = findViewById(R.id.rg_target);
        okButton = findViewById(R.id.btn_ok);

        okButton.setOnClickListener(this);
        addConfirmText.setOnClickListener(this);
        taskText.setOnClickListener(this);

        needConfirmButton = findViewById(R.id.cb_need_confirm);
        RadioButton noConfirmButton = findViewById(R.id.cb_no_confirm);
        confirmLayout = findViewById(R.id.cl_zbqr);

        // The confirmer section is shown only while the "need confirmation" button is checked.
        needConfirmButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                confirmLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // Called last, so every field the async callback touches is already assigned when it runs.
        loadConfig();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_task:
                if (parentButtons == null) {
                    return;
                }
                // If no top-level button is checked, id stays -1, and only categories whose parent
                // id is -1 would be listed.
                int id = -1;
                ArrayList<String> itemSet = new ArrayList<>();
                // The last checked button wins the loop; within one RadioGroup at most one button
                // is checked.
                for (RadioButton b : parentButtons) {
                    if (b.isChecked()) {
                        id = b.getId();
                    }
                }

                // Collects the titles of the direct children of the checked category for the
                // choice dialog.
                for (WhistleReleseConfigBean.DataBean.CategoryBean category : configData.getCategory()) {

                    if (category.getPid() == id) {
                        itemSet.add(category.getTitle());
                    }
                }

                SimpleChooseDialogFragment sdf = new SimpleChooseDialogFragment();
                Bundle b = new Bundle();
                b.putString("title", "具体事项");
                b.putStringArrayList("text", itemSet);
                sdf.setArguments(b);
                sdf.show(getSupportFragmentManager(), null);

                break;
            case R.id.btn_ok:
                if (parentButtons == null || checkBoxes == null) {
                    return;
                }
                // Starts as the checked parent's id and may be narrowed to a child id below.
                int tempId = -1;
                for (RadioButton button : parentButtons) {
                    if (button.isChecked()) {
                        tempId = button.getId();
                    }
                }

                // Builds a comma-terminated list. For example, checked boxes with ids 3 and 7 give
                // "3,7,", and the trailing comma is cut off before sending.
                String keshiIds = "";
                for (CheckBox box : checkBoxes) {
                    if (box.isChecked()) {
                        keshiIds += box.getId() + ",";
                    }
                }

                String confirmUserIds = "";
                for (WhistleReleseConfigBean.DataBean.ListBean listBean : selectedUsers) {
                    confirmUserIds += listBean.getUid() + ",";
                }

                boolean isConfirm = needConfirmButton.isChecked();
                // The text still equals the placeholder when no concrete item was picked, or after
                // the category changed.
                if (taskText.getText().toString().equals("选择")) {
                    SnackbarUtils.with(okButton).setMessage("请选择具体事项").show();
                    return;
                }
                String taskText = this.taskText.getText().toString().trim();
                // Resolves the child category by title under the checked parent. For example, with
                // parent 10 checked and the text matching child 25 whose pid is 10, tempId becomes
                // 25. If no title matches, the parent id is sent. With duplicate titles the last
                // match wins.
                for (WhistleReleseConfigBean.DataBean.CategoryBean categoryBean : configData.getCategory()) {
                    if (taskText.equals(categoryBean.getTitle())&&categoryBean.getPid()==tempId){
                        tempId = categoryBean.getId();
                    }
                }

                // Confirmers are required only when "need confirmation" is chosen. Targets are
                // required even when the target group is hidden; checked boxes still count then.
                if ((isConfirm && TextUtils.isEmpty(confirmUserIds)) || TextUtils.isEmpty(keshiIds)) {
                    SnackbarUtils.with(okButton).setMessage("请填写完整").show();
                    return;
                }

                // The wait dialog covers the screen while the request runs, and both callbacks
                // below dismiss a dialog first.
                WaitDialog.show(activity, "请稍候...");
                // Although the variable is named postRequest, it is a GET request, so every field
                // travels as a query parameter.
                GetRequest postRequest = EasyHttp.get(AppConfig.baseUrl + "/api/chuishao/chuishao");
                postRequest.params("category_id", tempId + "");
                postRequest.params("isqueren", isConfirm ? "1" : "0");
                postRequest.params("content", reasonEdit.getEditableText().toString().trim());
                // The check above proves keshiIds is not empty, so removing its last character
                // always drops the trailing comma.
                postRequest.params("keshiid", keshiIds.substring(0, keshiIds.length() - 1));
                // When confirmation is off, the list may be empty, and an empty string is sent
                // instead of calling substring on it.
                postRequest.params("querenren", TextUtils.isEmpty(confirmUserIds) ? "" : confirmUserIds.substring(0, confirmUserIds.length() - 1));
                postRequest.execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        TipDialog.dismiss();
                        SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                    }

                    @Override
                    public void onSuccess(String s) {
                        TipDialog.dismiss();
                        try {
                            SimpleBean temp = gson.fromJson(s, SimpleBean.class);
                            if (temp.getStatus() == 1) {
                                ToastUtils.showShort("发布成功");
                                // On success, RESULT_OK tells the caller that a report was
                                // published before this screen closes.
                                setResult(RESULT_OK);
                                finish();
                            } else if (temp.getStatus() == -1) {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(activity);
                            } else {
                                SnackbarUtils.with(titleBar).setMessage(temp.getMsg()).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackbarUtils.with(titleBar).setMessage("加载失败:" + e.getMessage()).showError();
                        }
                    }
                });
                break;
            case R.id.tv_add_confirm:
                // The confirmer dialog opens only after the configuration has loaded, because
                // configData supplies the candidate list.
                if (configData != null) {
                    WhistleConfirmDialogFragment wdf = new WhistleConfirmDialogFragment();
                    Bundle b1 = new Bundle();
                    // putParcelableArrayList needs an ArrayList, so the list from the config is
                    // wrapped in a new ArrayList.
                    b1.putParcelableArrayList("data", new ArrayList<>(configData.getList()));
                    wdf.setArguments(b1);
                    wdf.show(getSupportFragmentManager(), null);
                }
                break;
        }
    }

    /**
     * Handles the list of candidate confirmers posted back after choosing. The list is rebuilt and
     * the adapter is refreshed on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(final List<WhistleReleseConfigBean.DataBean.ListBean> items) {
        // The event is delivered on a background thread, but subscribeOn the main thread runs this
        // body there. selectedUsers is therefore changed on the same thread that the adapter reads
        // it on.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // An empty list leaves the current selection untouched. Otherwise the selection is
                // replaced by exactly the items whose check flag is set.
                if (items.size() > 0 && items.get(0) instanceof WhistleReleseConfigBean.DataBean.ListBean) {
                    selectedUsers.clear();
                    for (WhistleReleseConfigBean.DataBean.ListBean listBean : items) {
                        if (listBean.isCheck()) {
                            selectedUsers.add(listBean);
                        }
                    }
                    emitter.onNext(true);
                } else {
                    emitter.onNext(false);
                }
                emitter.onComplete();
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // The adapter is refreshed only when the selection was rebuilt, which is
                        // when true was emitted.
                        if (aBoolean) {
                            confirmAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }
}
