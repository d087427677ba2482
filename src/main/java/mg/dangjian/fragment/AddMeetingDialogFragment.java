/*
 * Shows a dialog with name and address fields. OK reads and trims both, sends them in a GET
 * request to the address endpoint, and parses the JSON reply with Gson. Status 1 broadcasts the
 * result over the default EventBus, status -1 opens the login route, and any other status toasts
 * the server message. Cancel closes the dialog without sending anything.
 */
package mg.dangjian.fragment;

import android.os.Bundle;
import org.greenrobot.eventbus.EventBus;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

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
import mg.dangjian.system.AppConfig;
import mg.dangjian.model.MessageEvent;
import mg.dangjian.net.StringBean;

/**
 * Dialog that adds a title and address. On success it posts "choose_my_address" with the new id
 * and the entered address.
 */
public class AddMeetingDialogFragment extends BaseButtonDialogFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // The title bar is removed before the layout is inflated, because window features cannot
        // be requested once content has been added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // rootView is assigned here and read again inside the click listeners, so those listeners
        // find their views through this inflation.
        rootView = inflater.inflate(R.layout.fragment_add_meeting_dialog, container);
        rootView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The fields are read at click time, so the request carries whatever is typed when
                // OK is pressed.
                String name = ((EditText) rootView.findViewById(R.id.et_name)).getEditableText().toString().trim();
                String addr = ((EditText) rootView.findViewById(R.id.et_address)).getEditableText().toString().trim();
                // Both fields are required after trimming. Nothing is sent if either is blank.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(addr)) {
                    ToastUtils.showShort("请填写完整");
                    return;
                }

                // Because this is a GET request, the title and address travel as query parameters.
                GetRequest req = EasyHttp
                        .get(AppConfig.baseUrl + "/api/zhibuhuodong/addaddress")
                        .params("title", name)
                        .params("address", addr);

                // The request runs asynchronously, and exactly one of the two callbacks below
                // handles its outcome.
                req.execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(final ApiException e) {
                        e.printStackTrace();
                        // The dialog stays open on a network or HTTP error, so the typed input is
                        // kept for another try.
                        ToastUtils.showShort("服务器错误!错误代码:" + e.getCode());
                    }

                    @Override
                    public void onSuccess(final String t) {
                        try {
                            // A reply that is not valid JSON makes fromJson throw, which lands in
                            // the catch below and leaves the dialog open.
                            StringBean response = new Gson().fromJson(t, StringBean.class);
                            if (response.getStatus() == 1) {
                                ToastUtils.showShort(response.getMsg());
                                // getData must be a decimal integer string. Otherwise parseInt
                                // throws, the catch below runs, and the dismiss is skipped.
                                EventBus.getDefault().post(new MessageEvent("choose_my_address", Integer.parseInt(response.getData()), addr));
                            } else if (response.getStatus() == -1) {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(AddMeetingDialogFragment.this.context);
                            } else {
                                ToastUtils.showShort(response.getMsg());
                            }
                            // Unlike AddCommentDialogFragment, this closes for every parsed status,
                            // including -1 and other failures.
                            dismiss();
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
            public void onClick(final View view) {
                // Closes without sending a request.
                dismiss();
            }
        });

        return rootView;
    }
}
