/*
 * Dialog for submitting a leave request: the user picks a type from a radio group and writes a
 * reason. The OK button checks both, then sends them with the apply id to the addqingjia endpoint.
 * On success the host activity gets RESULT_OK and finishes; an expired login routes to the login
 * page; any other status shows the server message. The cancel text only dismisses the dialog.
 */
package mg.dangjian.fragment;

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
import com.zhouyou.http.request.GetRequest;

import mg.dangjian.R;
import mg.dangjian.base.BaseButtonDialogFragment;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;

/**
 * A simple {@link BaseButtonDialogFragment} subclass.
 * 请假弹窗
 */
public class LeaveDialogFragment extends BaseButtonDialogFragment {

    /**
     * Sent as the "id" param. It stays -1 only when there are no arguments, since Bundle.getInt
     * returns 0 for a missing key.
     */
    int applyId = -1;
    /**
     * Stays -1 until a radio button is checked.
     */
    int reasonType = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle b = getArguments();
        if (b != null) {
            try {
                applyId = b.getInt("id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Drops the dialog's title bar. It is requested in onCreateView, before the dialog's
        // content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.fragment_leave_dialog, container);

        RadioGroup reason = rootView.findViewById(R.id.rg_reason);

        reason.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any checked button moves reasonType away from -1, which lets the type check
                // pass. It is the button's position: 0 事假, 1 病假, 2 公假.
                reasonType = radioGroup.indexOfChild(radioGroup.findViewById(i));
            }
        });

        rootView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a reason made only of spaces counts as empty.
                String content = ((EditText) LeaveDialogFragment.this.rootView
                        .findViewById(R.id.et_content)).getEditableText().toString().trim();
                // The type is checked before the reason, so with both missing only the type toast
                // appears.
                if (reasonType == -1) {
                    ToastUtils.showShort("请选择请假类型");
                    return;
                }
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort("请填写请假原因");
                    return;
                }

                GetRequest r = EasyHttp
                        .get(AppConfig.baseUrl + "/api/zhibuhuodong/addqingjia");
                r.params("id", applyId + "");
                r.params("content", content);
                // Server types are one-based, so position 1 (病假) is sent as "2".
                r.params("type", "" + (reasonType + 1));

                r.execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        e.printStackTrace();
                        ToastUtils.showShort("服务器错误!错误代码:" + e.getCode());
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            // Parsed with a fresh Gson; a body it cannot parse throws into the
                            // catch below.
                            SimpleBean bean = new Gson().fromJson(response, SimpleBean.class);
                            if (bean.getStatus() == 1) {    //提交成功,关闭页面
                                ToastUtils.showShort("已完成");
                                // On success the host activity closes, not just the dialog, and
                                // returns Activity.RESULT_OK to its caller. This needs
                                // context to be an Activity.
                                Activity ac = ((Activity) context);
                                ac.setResult(Activity.RESULT_OK);
                                ac.finish();
                            } else if (bean.getStatus() == -1) {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(context);
                            } else ToastUtils.showShort(bean.getMsg());
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showShort("服务器竟然出错了!");
                        }
                    }
                });
            }
        });

        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes only the dialog; no request is sent.
                dismiss();
            }
        });
        return rootView;
    }
}
