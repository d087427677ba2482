/*
 * Shows a confirmation dialog for moving to the branch given in the "name" and "id" arguments. The
 * yes button sends the branch id to the zhuanjie endpoint. A code-1 reply opens "branch_audit"
 * with the branch name and finishes the host activity, code -1 goes to "login", and any other code
 * shows the server message. The no button only dismisses the dialog.
 */
package jaltaro.dangjian.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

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
import jaltaro.dangjian.net.EmptyResultBean;

public class BranchChangeDialogFragment extends BaseButtonDialogFragment {
    /**
     * branchName stays "" only when there are no arguments at all. If arguments exist without a
     * "name" key, Bundle.getString returns null, and a missing "id" gives branchId 0.
     */
    String branchName = "";
    int branchId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            branchName = bundle.getString("name");
            branchId = bundle.getInt("id");
        }
        // Removes the dialog's title bar, so only the inflated layout stored in b is shown.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        b = inflater.inflate(R.layout.fragment_branch_change_dialog, container);
        ((TextView) b.findViewById(R.id.tv_branch)).setText(branchName);
        b.findViewById(R.id.iv_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a_2 request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/zhibu/zhuanjie");
                request.b("id", "" + branchId);
                ((c) request).a(new f<String>() {
                    @Override
                    public void a(ApiException e) {
                        e.printStackTrace();
                        p.b("网络异常" + e.getMessage());
                    }

                    @Override
                    public void a(String s) {
                        // The reply is parsed with a new Gson instance. The dismiss call below
                        // runs after every outcome of this callback, including a parse exception.
                        // The ApiException callback does not dismiss, so the dialog stays open
                        // after a network error.
                        try {
                            EmptyResultBean bean = new Gson().fromJson(s, EmptyResultBean.class);
                            if (bean.getCode() == 1) {
                                // After starting "branch_audit" the host activity is finished, so
                                // it is removed from the back stack.
                                i.a("branch_audit")
                                        .a("name", branchName)
                                        .a(a);
                                ((Activity) a).finish();
                            } else if (bean.getCode() == -1) {
                                p.b("身份信息已过期,请重新登录");
                                i.a("login").a(a);
                            } else
                                p.b(bean.getMsg());
                        } catch (Exception e) {
                            e.printStackTrace();
                            p.b("数据异常" + e.getMessage());
                        }
                        dismiss();
                    }
                });
            }
        });
        b.findViewById(R.id.iv_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return b;
    }
}
