package mg.dangjian.fragment;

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

import mg.dangjian.R;
import mg.dangjian.base.BaseButtonDialogFragment;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;

/**
 * Confirms moving to the branch given by the "name" and "id" arguments. Yes sends the request and
 * no just closes the dialog.
 */
public class BranchChangeDialogFragment extends BaseButtonDialogFragment
{
    /**
     * Without arguments, the text shows "" and the request sends id "0".
     */
    String branchName = "";
    int branchId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            branchName = arguments.getString("name");
            branchId = arguments.getInt("id");
        }
        // A window feature has to be requested before the dialog's content is set. That is why
        // this comes before the view is inflated and returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogView = inflater.inflate(R.layout.fragment_branch_change_dialog, container);
        ((TextView) dialogView.findViewById(R.id.tv_branch)).setText(branchName);
        dialogView.findViewById(R.id.iv_yes).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                a_2 YiJieTask = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/zhibu/zhuanjie");
                ((c) YiJieTask.b("id", branchId + "")).a(new f<String>()
                {
                    @Override
                    public void a(ApiException e)
                    {
                        e.printStackTrace();
                        p.b("网络异常" + e.getMessage());
                    }

                    @Override
                    public void a(String s)
                    {

                        try
                        {
                            SimpleBean simpleBean = new Gson().fromJson(s, SimpleBean.class);
                            // On status 1 the host activity is also finished, which needs activity
                            // to be an Activity.
                            if (simpleBean.getStatus() == 1)
                            {
                                i.a("branch_audit").a("name", branchName).a(activity);
                                ((Activity) activity).finish();
                            } else if (simpleBean.getStatus() == -1)
                            {
                                p.b("身份信息已过期,请重新登录");
                                i.a("login").a(activity);
                            } else p.b(simpleBean.getMsg());
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // Runs after every response, whether it parsed or not. On a network error
                        // the dialog stays open.
                        dismiss();
                    }
                });
            }
        });

        dialogView.findViewById(R.id.iv_no).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        return dialogView;
    }
}
