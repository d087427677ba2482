/*
 * A dialog where the user picks a leave type from a radio group and enters a reason, then submits
 * both with an id taken from the arguments to the addqingjia endpoint. The checked radio's
 * position is turned into a one-based type number. On a success code the host activity gets
 * RESULT_OK and is finished; an expired login routes to "login"; the cancel link only dismisses
 * the dialog.
 */
package jaltaro.dangjian.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.google.gson.Gson;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.a_2;
import com.zhouyou.http.request.c;

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseButtonDialogFragment;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.EmptyResultBean;

public class LeaveDialogFragment extends BaseButtonDialogFragment {
    /**
     * Stays -1 only when there are no arguments. With arguments but no "id" key, Bundle.getInt
     * returns 0.
     */
    int leaveId = -1;
    /**
     * Zero-based position of the checked radio button among the group's children, or -1 while none
     * is checked.
     */
    int reasonType = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null)
            try {
                leaveId = arguments.getInt("id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // rootView is inherited from BaseButtonDialogFragment, and the click handlers below read
        // it again after this method returns.
        rootView = inflater.inflate(R.layout.fragment_leave_dialog, container);
        ((RadioGroup) rootView.findViewById(R.id.rg_reason)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is -1 when the group is cleared, which resets the choice. Otherwise
                // the index comes from the radio's position in the group, not its id, so
                // reordering the layout changes the type sent.
                reasonType = checkedId == -1 ? -1 : group.indexOfChild(group.findViewById(checkedId));
            }
        });
        rootView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a reason of only spaces counts as empty and is rejected below.
                String content = ((EditText) rootView.findViewById(R.id.et_content)).getEditableText().toString().trim();
                // The type is checked before the text, so with both missing only the type message
                // is shown.
                if (reasonType == -1) {
                    ToastUtils.b("请选择请假类型");
                    return;
                }
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.b("请填写请假原因");
                    return;
                }
                a_2 request = EasyHttp.c(AppConfig.baseUrl + "/api/zhibuhuodong/addqingjia");
                request.b("id", "" + leaveId);
                request.b("content", content);
                // Converts the zero-based index to the server's one-based type: the third radio,
                // index 2, is sent as "3".
                request.b("type", "" + (reasonType + 1));
                ((c) request).a(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        e.printStackTrace();
                        ToastUtils.b("服务器错误!错误代码:" + e.getCode());
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            EmptyResultBean bean = new Gson().fromJson(s, EmptyResultBean.class);
                            if (bean.getCode() == 1) {
                                ToastUtils.b("已完成");
                                // Assumes the inherited context is an Activity. Success finishes
                                // the whole host activity with RESULT_OK, not just this dialog.
                                Activity activity = (Activity) context;
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            } else if (bean.getCode() == -1) {
                                ToastUtils.b("身份信息已过期,请重新登录");
                                Router.build("login").a(context);
                            } else {
                                ToastUtils.b(bean.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.b("服务器竟然出错了!");
                        }
                    }
                });
            }
        });
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }
}
