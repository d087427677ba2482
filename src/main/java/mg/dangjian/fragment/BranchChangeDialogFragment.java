/*
 * Confirm dialog for moving to another branch: it shows the branch name from its arguments and, on
 * the yes button, sends the branch id to the server. On status 1 it opens the branch_audit screen
 * with the same name and finishes the hosting activity; -1 routes to login, and other statuses
 * show the server's message. After any success callback the dialog dismisses itself, but it stays
 * open when the request fails with an error. The no button only dismisses.
 */
package mg.dangjian.fragment;

import android.app.Activity;
import com.zhouyou.http.EasyHttp;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;

public class BranchChangeDialogFragment extends BaseButtonDialogFragment
{
    /**
     * Starts as an empty string and is replaced from the arguments; shown in the dialog and passed
     * on to branch_audit.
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
        // Window features have to be requested before the dialog's content is set, so this runs
        // before the view is inflated and returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogView = inflater.inflate(R.layout.fragment_branch_change_dialog, container);
        ((TextView) dialogView.findViewById(R.id.tv_branch)).setText(branchName);
        dialogView.findViewById(R.id.iv_yes).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GetRequest YiJieTask = EasyHttp.get(AppConfig.baseUrl + "/api/zhibu/zhuanjie");
                // branchId is sent as a string query parameter.
                YiJieTask.params("id", branchId + "").execute(new SimpleCallBack<String>()
                {
                    @Override
                    public void onError(ApiException e)
                    {
                        e.printStackTrace();
                        ToastUtils.showShort("网络异常" + e.getMessage());
                    }

                    @Override
                    public void onSuccess(String s)
                    {

                        try
                        {
                            SimpleBean simpleBean = new Gson().fromJson(s, SimpleBean.class);
                            if (simpleBean.getStatus() == 1)
                            {
                                // After the route to branch_audit is started, the activity held in
                                // activity is finished.
                                Router.build("branch_audit").with("name", branchName).go(activity);
                                ((Activity) activity).finish();
                            } else if (simpleBean.getStatus() == -1)
                            {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(activity);
                            } else ToastUtils.showShort(simpleBean.getMsg());
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                            ToastUtils.showShort("数据异常" + e.getMessage());
                        }
                        // Runs at the end of every success callback, whatever the status or parse
                        // result; onError does not dismiss the dialog.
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
