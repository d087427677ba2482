package jaltaro.dangjian.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.p;
import com.chenenyu.router.i;
import com.google.gson.Gson;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.a_2;
import com.zhouyou.http.request.c;

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseButtonDialogFragment;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.event.MessageEvent3;
import jaltaro.dangjian.net.MeetingResponse;

/**
 * Dialog that adds a title and address. On success it posts "choose_my_address" with the new id
 * and the entered address.
 */
public class AddMeetingDialogFragment extends BaseButtonDialogFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_add_meeting_dialog, container);
        rootView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                String name = ((EditText) rootView.findViewById(R.id.et_name)).getEditableText().toString().trim();
                String addr = ((EditText) rootView.findViewById(R.id.et_address)).getEditableText().toString().trim();
                // Both fields are required after trimming. Nothing is sent if either is blank.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(addr)) {
                    p.b("请填写完整");
                    return;
                }

                a_2 req = com.zhouyou.http.a_2
                        .c(AppConfig.baseUrl + "/api/zhibuhuodong/addaddress")
                        .b("title", name)
                        .b("address", addr);

                ((c) req).a(new f<String>() {
                    @Override
                    public void a(final ApiException e) {
                        e.printStackTrace();
                        p.b("服务器错误!错误代码:" + e.getCode());
                    }

                    @Override
                    public void a(final String t) {
                        try {
                            MeetingResponse response = new Gson().fromJson(t, MeetingResponse.class);
                            if (response.getCode() == 1) {
                                p.b(response.getMsg());
                                // getData must be a decimal integer string. Otherwise parseInt
                                // throws, the catch below runs, and the dismiss is skipped.
                                org.greenrobot.eventbus.c.c().a(new MessageEvent3("choose_my_address", Integer.parseInt(response.getData()), addr));
                            } else if (response.getCode() == -1) {
                                p.b("身份信息已过期,请重新登录");
                                i.a("login").a(AddMeetingDialogFragment.this.context);
                            } else {
                                p.b(response.getMsg());
                            }
                            // Unlike AddCommentDialogFragment, this closes for every parsed code,
                            // including -1 and other failures.
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            p.b("服务器竟然出错了!");
                        }
                    }
                });
            }
        });

        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dismiss();
            }
        });

        return rootView;
    }
}
