/*
 * Lets the user switch the backend server by typing a code. On creation it fetches a server list,
 * and when the start button or the keyboard's Go action fires, the entered text is matched against
 * each entry's key. A match saves that entry's address under "sp_server_ip", assigns it to
 * AppConfig.baseUrl and closes the screen. The list is held in serverList, which stays null until
 * the request succeeds with status 1, so a code entered earlier only gets a wait message.
 */
package mg.dangjian.activity;

import android.os.Bundle;
import com.chenenyu.router.annotation.Route;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.google.android.material.textfield.TextInputLayout;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.List;

import io.reactivex.disposables.Disposable;

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.IPBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

@Route("select_service")
public class SelectServiceActivity extends BaseActivity implements View.OnClickListener {


    private TitleBar titleBar;
    private AppCompatEditText codeInput;

    private Button startButton;

    /**
     * Set only by a status-1 response. It stays null before that, and errors leave it unchanged.
     */
    List<IPBean.DataBean> serverList;
    /**
     * Kept so onDestroy can cancel the request if it is still running, which stops the callback
     * from touching views of a destroyed screen.
     */
    private Disposable serverListDisposable;

    /**
     * Must run after setContentView because every view comes from findViewById. Both the button
     * and the Go key end up in applySelectedServer.
     */
    private void initViews()
    {
        titleBar = findViewById(R.id.title_bar);
        codeInput = findViewById(R.id.et_code);
       TextInputLayout inputLayout3 = findViewById(R.id.textInputLayout2);
       startButton = findViewById(R.id.btn_start);
       startButton.setOnClickListener(this);

        // The request starts at once and answers asynchronously, so the user can reach
        // applySelectedServer while serverList is still null.
        serverListDisposable = EasyHttp.get("https://ip.service.example/api/index/ipaddress")
               .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        e.printStackTrace();
                        SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                    }

                    @Override
                    public void onSuccess(String s) {
                        // A malformed body or a null parse result throws inside this block and
                        // ends in the generic error snackbar below.
                        try {

                            IPBean ipBean = gson.fromJson(s, IPBean.class);
                            // Status 1 stores the list, -1 sends the user to the login route, and
                            // any other status shows the server's own message.
                            if (ipBean.getStatus() == 1) {
                               serverList = ipBean.getData();


                            } else if (ipBean.getStatus() == -1) {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(activity);
                            } else {
                                SnackbarUtils.with(titleBar).setMessage(ipBean.getMessage()).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                        }
                    }
                });

       codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
           @Override
           public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
               // Only IME_ACTION_GO applies the code. Returning false leaves the editor's default
               // action handling in place.
               if(actionId == EditorInfo.IME_ACTION_GO)
               {
                   applySelectedServer();
               }
               return false;
           }
       });


    }



    // Looks up the entered code among the server keys and switches to the matching server
    private void applySelectedServer()
    {
       // Trimming lets " abc " match a key "abc". The list check comes first, so an empty input
       // while loading still shows the wait message.
       String Code = codeInput.getEditableText().toString().trim();
       if(serverList == null || serverList.size()<1)
       {
           SnackbarUtils.with(startButton).setMessage("正在获取数据,请稍后重试").show();
           return;
       }
       if(!TextUtils.isEmpty(Code))
       {

           // Linear search with an exact, case-sensitive comparison. The index stays -1 when
           // nothing matches, and with duplicate keys the earliest entry wins.
           int index = -1;
           for(int i = 0;i<serverList.size();i++)
           {
               if(TextUtils.equals(serverList.get(i).getKey(),Code))
               {
                   index = i;
                   break;
               }
           }

           if(index == -1)
           {
               SnackbarUtils.with(startButton).setMessage("输入内容有误").show();
           }else
           {
               // The address is both persisted and written to AppConfig.baseUrl, so URLs built
               // afterwards in this process, such as in SettingActivity, use the new server.
               SPUtils.getInstance().put("sp_server_ip",serverList.get(index).getIpaddress());
               ToastUtils.showShort("服务器改为:"+serverList.get(index).getTitle());
               AppConfig.baseUrl = serverList.get(index).getIpaddress();
               finish();
           }

       }else
       {
           SnackbarUtils.with(startButton).setMessage("请先填写").show();
       }


    }
    @Override
    public void onClick(View v) {
        // Only btn_start is handled here, since it is the only view registered with this listener.
        switch (v.getId())
        {
            case R.id.btn_start:
                applySelectedServer();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_service);
        // initViews has to come before initTitleBarWithTitle because it assigns titleBar.
        initViews();
        initTitleBarWithTitle(titleBar, "选择服务器");

        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    @Override
    protected void onDestroy() {
        // Disposing before super.onDestroy cancels a pending fetch so its callbacks never run
        // after the activity is gone.
        if (serverListDisposable != null && !serverListDisposable.isDisposed()) {
            serverListDisposable.dispose();
        }
        super.onDestroy();
    }
}
