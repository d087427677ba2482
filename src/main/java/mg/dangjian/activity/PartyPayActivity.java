/*
 * Shows a member's party-fee months for one year in a four-column grid, lets them pick unpaid
 * months, and opens a payment dialog with the chosen months and total. onCreate calls bindViews,
 * which works out today's year and month and the user's join year and month, then calls loadYear
 * for the current year. loadYear fetches that year's bills, builds one month entity per bill,
 * installs a fresh adapter with the tap rules, and calls refreshPayState to recompute the total.
 * The arrow buttons move selectedYear only within joinYear..currentYear and reload.
 */
package mg.dangjian.activity;

import android.os.Bundle;
import com.chenenyu.router.annotation.Route;
import com.zhouyou.http.EasyHttp;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.Router;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.PartyPayMonthAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.entity.PartyPayMonthEntity;
import mg.dangjian.fragment.PartyPayDialogFragment;
import mg.dangjian.net.PartyPayBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;
import io.reactivex.schedulers.Schedulers;

/**
 * 党费缴纳
 */
@Route("party_pay")
public class PartyPayActivity extends BaseActivity implements View.OnClickListener{

    private TitleBar titleBar;

    private ImageView turnLeftView;
    private TextView yearText;
    private ImageView turnRightView;
    private RecyclerView monthRecycler;
    private CircleImageView avatarView;
    private TextView nameText;
    private Button payButton;
    private TextView stateText;

    /**
     * Bills for the selected year from the server. This stays null until the first successful
     * load, and the pay button checks that so taps before then do nothing.
     */
    List<PartyPayBean.DataBean.ListBean> payBills;

    /**
     * One entity per bill, in the same order. refreshPayState indexes this by month-1, so it
     * expects the list to hold months 1 to 12 in order.
     */
    List<PartyPayMonthEntity> monthEntities;
    Calendar calendar;
    /**
     * Month values here and in joinMonth are 1-based, because Calendar.MONTH is 0-based and has 1
     * added.
     */
    int currentYear;
    int currentMonth;

    /**
     * 当前选择的年份
     */
    int selectedYear;

    /**
     * Fee for a single month, taken from the response's dangfei field and added once per payable
     * selected month.
     */
    float monthlyFee;

    /**
     * Sum rebuilt by refreshPayState and passed to the payment dialog.
     */
    float totalFee;
    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
    PartyPayMonthAdapter monthAdapter;

    /**
     * Taken from the user's reg_time. These stay 0 when no user info is present, so the left arrow
     * then has no lower stop.
     */
    int joinYear;
    int joinMonth;

    /**
     * Months counted into totalFee. Cleared and refilled on each refreshPayState call, then handed
     * to the dialog.
     */
    ArrayList<Integer> selectedMonths=new ArrayList<>();
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_to_pay:
                // Nothing opens until one year's bills have loaded.
                if (payBills!=null){
                    PartyPayDialogFragment dialogFragment=new PartyPayDialogFragment();
                    Bundle bundle=new Bundle();
                    // The dialog receives the selected months, the total and the year, so it must
                    // be opened only after refreshPayState has run.
                    bundle.putIntegerArrayList("month",selectedMonths);
                    bundle.putFloat("pay",totalFee);
                    bundle.putInt("year",selectedYear);
                    dialogFragment.setArguments(bundle);
                    dialogFragment.show(getSupportFragmentManager(),null);
                }
                break;
            case R.id.iv_turn_left:
                // The left arrow stops at the join year. For example, with joinYear equal to
                // selectedYear, a tap only shows the snackbar.
                if (selectedYear<=joinYear){
                    SnackbarUtils.with(titleBar).setMessage("无法查看").show();
                    break;
                }
                selectedYear--;
                loadYear(selectedYear);
                break;
            case R.id.iv_turn_right:
                // The right arrow stops at the current year, so future years are never requested.
                if (selectedYear>=currentYear){
                    SnackbarUtils.with(titleBar).setMessage("无法查看").show();
                    break;
                }
                selectedYear++;
                loadYear(selectedYear);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_pay);

        // bindViews also starts the first load.
        bindViews();
        initTitleBarWithTitle(titleBar,"党费缴纳");
        setStatusBarColor(R.color.colorPrimaryDark,false);
    }
    private  void loadYear(int year){
        // The label changes before the request, so it shows the new year even if loading fails.
        yearText.setText(year+"年");
        GetRequest request = EasyHttp.get(AppConfig.baseUrl +"/api/jiaofei/orderlist");
        request.params("year",year+"");

        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {

                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    PartyPayBean bean= gson.fromJson(response,PartyPayBean.class);

                    // Status 1 is success, -1 sends the user to login, and any other status shows
                    // the server's message.
                    if (bean.getStatus()==1){
                        monthlyFee=bean.getData().getDangfei();
                        payBills=bean.getData().getList();

                        // Entities and the adapter are rebuilt on every load, replacing the
                        // previous year's grid and its click handler.
                        monthEntities=buildMonthEntities();

                        monthAdapter=new PartyPayMonthAdapter(activity,monthEntities);
                        monthAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                PartyPayMonthEntity entity=monthEntities.get(position);
                                // Months before joining or after today can't be selected.
                                if (entity.isNoContent()){
                                    SnackbarUtils.with(titleBar).setMessage("无法查看").show();
                                }
                                else if (entity.isPaid()){
                                    // Tapping a paid month toggles it. Selecting it clears every
                                    // other selection and shows the paid text without recomputing
                                    // the total.
                                    if (entity.isSelect()){
                                        entity.setSelect(false);
                                        adapter.notifyItemChanged(position);

                                    }
                                    else{
                                        payButton.setVisibility(View.INVISIBLE);
                                        stateText.setText("本月已缴党费");

                                        //点击某一个 取消全部选择
                                        for (PartyPayMonthEntity monthEntity:monthEntities){
                                            monthEntity.setSelect(false);
                                        }
                                        entity.setSelect(true);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                else{

                                    // The button is shown first; refreshPayState below may hide it
                                    // again if every month turns out paid.
                                    payButton.setVisibility(View.VISIBLE);


                                    // Tapping a selected unpaid month deselects only that month.
                                    if (entity.isSelect()){
                                        entity.setSelect(false);
                                        adapter.notifyItemChanged(position);
                                    }
                                    else{
                                        // Tapping an unselected unpaid month selects every payable
                                        // month from the first up to it. For example, tapping
                                        // month 3 with months 1 to 3 unpaid selects all three, and
                                        // any paid or out-of-range months in between stay
                                        // unselected.
                                        for (int i=0;i<=position;i++){
                                            PartyPayMonthEntity monthEntity=monthEntities.get(i);
                                            monthEntity.setSelect(!monthEntity.isNoContent()&&!monthEntity.isPaid());
                                        }
                                        adapter.notifyDataSetChanged();
                                    }


                                    refreshPayState();
                                }
                            }
                        });

                        monthRecycler.setLayoutManager(new GridLayoutManager(activity,4));
                        monthRecycler.setAdapter(monthAdapter);

                        refreshPayState();
                    }
                    else if (bean.getStatus()==-1){
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    }
                    else{
                        SnackbarUtils.with(titleBar).setMessage(bean.getMsg()).show();
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("加载失败:" + e.getMessage()).showError();
                }
            }
        });
    }

    /**
     * 生成月份 列表
     */
    private List<PartyPayMonthEntity> buildMonthEntities(){
        List<PartyPayMonthEntity> list=new ArrayList<>();

        for (PartyPayBean.DataBean.ListBean bean:payBills){
            String monthString=bean.getMonth()+"月";
            // Only the current month of the current year starts selected; select and current begin
            // equal but select changes with taps.
            boolean select= bean.getMonth() == currentMonth && bean.getYear() == currentYear;
            boolean current=bean.getMonth() == currentMonth && bean.getYear() == currentYear;
            boolean paid=bean.getStatus()==1;

            //查看时间在当前日期之后的 或查看时间在用户入党日期之前的
            boolean noContent=(bean.getYear()>currentYear||(bean.getYear()==currentYear&&bean.getMonth()>currentMonth))||(bean.getYear()<joinYear||(bean.getYear()==joinYear&&bean.getMonth()<joinMonth));

            list.add(new PartyPayMonthEntity(monthString,select,current,paid,noContent));
        }

        return list;
    }

    /**
     * 刷新缴费状态 应交党费,已交党费
     */
    private void refreshPayState(){
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Both values are reset first so repeated calls don't add onto the previous total.
                totalFee=0f;
                selectedMonths.clear();
                for (PartyPayBean.DataBean.ListBean bean:payBills){
                    //线下缴纳的不算在内
                    if ((selectedYear<currentYear||bean.getMonth()<=currentMonth)&&monthEntities.get(bean.getMonth()-1).isSelect() && bean.getStatus()==0&&(bean.getPay_code()==null||!bean.getPay_code().equals("xianxia"))){
                        totalFee+=monthlyFee;
                        selectedMonths.add(bean.getMonth());
                    }
                }
                // The year counts as fully paid when every month is either out of range or paid.
                boolean allPaid=true;
                for (PartyPayMonthEntity monthEntity:monthEntities){
                    if (!(monthEntity.isNoContent()||monthEntity.isPaid())){
                        allPaid=false;
                        break;
                    }
                }

                emitter.onNext(allPaid);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean allPaid) throws Exception {
                        // When everything is paid the button is hidden; otherwise the computed
                        // total is shown.
                        if (allPaid){
                            payButton.setVisibility(View.INVISIBLE);
                            stateText.setText("本月已缴党费");
                        }
                        else{
                            payButton.setVisibility(View.VISIBLE);
                            stateText.setText("应交党费"+totalFee+"元");
                        }
                    }
                });
    }

    private void bindViews() {
        titleBar = findViewById(R.id.title_bar);
        turnLeftView = findViewById(R.id.iv_turn_left);
        yearText = findViewById(R.id.tv_year);
        turnRightView = findViewById(R.id.iv_turn_right);
        monthRecycler = findViewById(R.id.rv_month);
        avatarView = findViewById(R.id.iv_avatar);
        nameText = findViewById(R.id.tv_name);
        payButton = findViewById(R.id.btn_to_pay);
        stateText = findViewById(R.id.tv_state);

        turnLeftView.setOnClickListener(this);
        turnRightView.setOnClickListener(this);
        payButton.setOnClickListener(this);

        // Today's date fixes currentYear and currentMonth, which bound both the year arrows and
        // the noContent marking.
        calendar=Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        currentYear=calendar.get(Calendar.YEAR);
        currentMonth=calendar.get(Calendar.MONTH)+1;
        selectedYear=currentYear;

        // Without user info, the join date, the name and avatar, and the first load are all
        // skipped, so the grid stays empty.
        if (AppConfig.userInfo==null){
            return;
        }

        Calendar joinCalendar=Calendar.getInstance();
        // reg_time is multiplied by 1000, which treats it as seconds, since setTimeInMillis
        // expects milliseconds.
        joinCalendar.setTimeInMillis(AppConfig.userInfo.getInfo().getReg_time()*1000l);
        joinYear=joinCalendar.get(Calendar.YEAR);
        joinMonth=joinCalendar.get(Calendar.MONTH)+1;

        nameText.setText(AppConfig.userInfo.getInfo().getUsername());
        Glide.with(activity).load(AppConfig.baseUrl+AppConfig.userInfo.getInfo().getAvatar()).into(avatarView);

        loadYear(currentYear);
    }
}
