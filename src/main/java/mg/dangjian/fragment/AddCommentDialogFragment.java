/*
 * Shows a dialog where the user writes a log entry for an activity and chooses whether it is
 * public, then sends it to the server. onCreateView takes the activity id from the fragment
 * arguments, reuses the release dialog layout and wires the cancel and confirm buttons. Confirm
 * sends a GET request. The response status decides whether to broadcast a refresh event and close,
 * send the user to login, or show the server's message.
 */
package mg.dangjian.fragment;

import android.os.Bundle;
import org.greenrobot.eventbus.EventBus;
import com.zhouyou.http.EasyHttp;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.google.gson.Gson;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import mg.dangjian.R;
import mg.dangjian.base.BaseButtonDialogFragment;
import mg.dangjian.system.AppConfig;
import mg.dangjian.model.MessageEvent;
import mg.dangjian.net.SimpleBean;

public class AddCommentDialogFragment extends BaseButtonDialogFragment {
    /**
     * Read from the "id" argument; it stays 0 when there are no arguments or the key is missing.
     */
    private int activityId;

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            activityId = args.getInt("id");
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Assigns the inherited rootView, which the click listeners read later to fetch the
        // content and the public choice. For this use, the image picker is hidden and the
        // public/private group is shown.
        rootView = inflater.inflate(R.layout.fragment_release_dialog, container);
        rootView.findViewById(R.id.pick_pic).setVisibility(View.GONE);
        rootView.findViewById(R.id.cl_public).setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.tv_title)).setText("发表日志");

        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dismiss();
            }
        });

        rootView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The trimmed text is checked, so input made only of spaces shows the short toast
                // and sends nothing.
                String content = ((TextView) rootView.findViewById(R.id.et_content)).getEditableText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort("请填写完整");
                    return;
                }

                // Every value travels as a query parameter. is_public is "1" when the public radio
                // button is checked and "0" otherwise.
                GetRequest postRequest = EasyHttp.get(AppConfig.baseUrl + "/api/zhibuhuodong/addrizhi")
                        .params("id", "" + activityId)
                        .params("content", content)
                        .params("is_public", ((RadioButton) rootView.findViewById(R.id.rb_public)).isChecked() ? "1" : "0");

                postRequest.execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(final ApiException e) {
                        e.printStackTrace();
                        ToastUtils.showShort("服务器错误!错误代码:" + e.getCode());
                    }

                    @Override
                    public void onSuccess(final String t) {
                        try {
                            SimpleBean responseBean = new Gson().fromJson(t, SimpleBean.class);
                            // Only status 1 posts the "refresh_comment" event and closes. For other
                            // statuses the dialog stays open and the typed text is kept.
                            if (responseBean.getStatus() == 1) {
                                EventBus.getDefault().post(new MessageEvent("refresh_comment"));
                                dismiss();
                            } else if (responseBean.getStatus() == -1) {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(AddCommentDialogFragment.this.context);
                            } else {
                                ToastUtils.showShort(responseBean.getMsg());
                            }
                        } catch (Exception e) {
                            // A response body that Gson cannot parse ends here with a generic
                            // toast, and the dialog stays open.
                            e.printStackTrace();
                            ToastUtils.showShort("服务器错误!");
                        }
                    }
                });
            }
        });

        return rootView;
    }
}
