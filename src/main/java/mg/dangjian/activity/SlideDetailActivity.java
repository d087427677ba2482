/*
 * Shows one item passed in the intent as a Parcelable under "data", with "type" choosing the title
 * and which extra parts appear. For type 102 it also fetches a list of entries for the item from
 * the server and, when the item belongs to the current user, shows an input whose submissions are
 * sent to the server and followed by a fresh list load. Both requests share the same status
 * handling: 1 is success, -1 sends the user to login, and anything else shows the server's
 * message.
 */
package mg.dangjian.activity;

import android.os.Bundle;
import com.zhouyou.http.EasyHttp;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.Route;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;

import mg.dangjian.R;
import mg.dangjian.adapter.PromiseListAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.entity.SlideContentEntity;
import mg.dangjian.net.PromiseListBean;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

@Route("slide_detail")
public class SlideDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private TextView timeText;
    private CircleImageView avatarImage;
    private TextView nameText;
    private TextView tagText;
    private TextView contentText;
    private TextView timeTagText;
    private TextView endTimeText;

    private TitleBar titleBar;
    private RecyclerView dataList;

    private EditText contentInput;
    private Button confirmButton;
    private LinearLayout bottomLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_detail);

        initViews();

        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    private void initViews(){
        titleText = findViewById(R.id.tv_title);
        timeText = findViewById(R.id.tv_time);
        avatarImage = findViewById(R.id.iv_avatar);
        nameText = findViewById(R.id.tv_name);
        tagText = findViewById(R.id.tv_tag);
        contentText = findViewById(R.id.tv_content);
        timeTagText = findViewById(R.id.tv_time_tag);
        endTimeText = findViewById(R.id.tv_end_time);

        titleBar = findViewById(R.id.title_bar);
        dataList = findViewById(R.id.rv_data);

        contentInput = findViewById(R.id.et_edit);
        confirmButton = findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(this);
        bottomLayout = findViewById(R.id.ll_bottom);

        // The keyboard's GO action submits just like the button; returning false lets the editor's
        // default handling go on.
        contentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if(i== EditorInfo.IME_ACTION_GO){
                    submitContent();
                }
                return false;
            }
        });

        detailEntity = getIntent().getParcelableExtra("data");
        // One formatter serves both dates shown, at day precision only.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // Type 101 hides the end-time views, 102 shows the list and loads it, and any other type
        // keeps the layout defaults; the common fields below are filled in every case.
        int type = getIntent().getIntExtra("type", -1);
        switch (type){
            case 101:// 思想汇报
                initTitleBarWithTitle(titleBar , "思想汇报");
                endTimeText.setVisibility(View.GONE);
                timeTagText.setVisibility(View.GONE);
                break;
            case 102:// 党员承诺
                initTitleBarWithTitle(titleBar , "党员承诺");
                tagText.setText("措施");
                // Times arrive in seconds; the long literal makes the product long, so for example
                // 86400 becomes 86400000 ms without int overflow.
                endTimeText.setText(TimeUtils.millis2String(detailEntity.getEnd_time() * 1000L, sdf));
                dataList.setVisibility(View.VISIBLE);
                loadPromiseList();
                // The input row appears only for the user's own item.
                if(detailEntity.isMine()){
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }

        // The avatar field is a path appended to the base URL.
        Glide.with(activity).load(AppConfig.baseUrl+detailEntity.getAvatar()).into(avatarImage);
        titleText.setText(detailEntity.getTitle());
        nameText.setText(detailEntity.getUsername());
        timeText.setText(TimeUtils.millis2String(detailEntity.getCreate_time() * 1000L, sdf));
        contentText.setText(detailEntity.getContent());
    }

    PromiseListAdapter promiseAdapter;
    SlideContentEntity detailEntity;

    /**
     * Each successful load builds a new adapter from the returned data and replaces the old one,
     * so reloading after a submit shows the full current list rather than appending to it.
     */
    private void loadPromiseList(){
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/huibaoandcn/jiannuo");
        request.params("id", detailEntity.getId() + "");

        request.execute(new SimpleCallBack<String>() {

            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:"+ e.getCode()).showError();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    PromiseListBean bean = gson.fromJson(result, PromiseListBean.class);
                    // A status of 1 means success, -1 means the login has expired, and any other
                    // value shows the server's message.
                    if (bean.getStatus()==1) {
                        promiseAdapter=new PromiseListAdapter(activity, bean.getData());
                        dataList.setAdapter(promiseAdapter);
                    }else if(bean.getStatus()==-1){
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    }else{
                        SnackbarUtils.with(titleBar).setMessage(bean.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.btn_ok){
            submitContent();
        }
    }

    /**
     * The input is trimmed first, so whitespace-only text counts as empty and nothing is sent.
     */
    private void submitContent(){
        String content = contentInput.getEditableText().toString().trim();
        if(TextUtils.isEmpty(content)){
            SnackbarUtils.with(titleBar).setMessage("请填写完整").show();
        }else{
            // The wait dialog stays up until one of the two callbacks below dismisses it.
            WaitDialog.show(activity,"请稍候...");

            GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/huibaoandcn/addjiannuo");
            request.params("id", detailEntity.getId() + "");
            request.params("content", content).execute(new SimpleCallBack<String>() {

                @Override
                public void onError(ApiException e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:"+ e.getCode()).showError();
                    TipDialog.dismiss();
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        TipDialog.dismiss();

                        SimpleBean bean = gson.fromJson(result, SimpleBean.class);
                        if(bean.getStatus()==1){
                            ToastUtils.showShort(bean.getMsg());
                            // Clearing the input and reloading the list makes the new entry
                            // appear.
                            contentInput.setText("");

                            loadPromiseList();
                        }else if(bean.getStatus()==-1){
                            ToastUtils.showShort("身份信息已过期,请重新登录");
                            Router.build("login").go(activity);
                        }else{
                            SnackbarUtils.with(titleBar).setMessage(bean.getMsg()).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                    }
                }
            });
        }
    }
}
