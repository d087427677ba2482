package jaltaro.dangjian.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.p;
import com.chenenyu.router.i;
import com.google.gson.Gson;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseButtonDialogFragment;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.event.MessageEvent3;
import jaltaro.dangjian.net.EmptyResultBean;

/**
 * Dialog that posts an entry for the activity whose id arrives in the "id" argument.
 */
public class AddCommentDialogFragment extends BaseButtonDialogFragment {
    private int activityId;

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments activityId stays 0, and "0" is sent.
            activityId = args.getInt("id");
        }
        // Must run before the dialog's content is set, so it comes before inflation here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_release_dialog, container);
        // The layout is shared, so the picture picker is hidden and the public/private choice is
        // shown.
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
                String content = ((TextView) rootView.findViewById(R.id.et_content)).getEditableText().toString().trim();
                // The content is trimmed, so whitespace-only input sends no request.
                if (TextUtils.isEmpty(content)) {
                    p.b("请填写完整");
                    return;
                }

                // is_public is "1" when rb_public is checked, otherwise "0".
                c postRequest = (c) ((c) ((c)
                        com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/zhibuhuodong/addrizhi")
                                .b("id", "" + activityId))
                        .b("content", content))
                        .b("is_public", ((RadioButton) rootView.findViewById(R.id.rb_public)).isChecked() ? "1" : "0");

                postRequest.a(new f<String>() {
                    @Override
                    public void a(final ApiException e) {
                        e.printStackTrace();
                        p.b("服务器错误!错误代码:" + e.getCode());
                    }

                    @Override
                    public void a(final String t) {
                        try {
                            EmptyResultBean responseBean = new Gson().fromJson(t, EmptyResultBean.class);
                            // Only code 1 posts the "refresh_comment" event and closes. For other
                            // codes the dialog stays open and the typed text is kept.
                            if (responseBean.getCode() == 1) {
                                org.greenrobot.eventbus.c.c().a(new MessageEvent3("refresh_comment"));
                                dismiss();
                            } else if (responseBean.getCode() == -1) {
                                p.b("身份信息已过期,请重新登录");
                                i.a("login").a(AddCommentDialogFragment.this.context);
                            } else {
                                p.b(responseBean.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        return rootView;
    }
}
