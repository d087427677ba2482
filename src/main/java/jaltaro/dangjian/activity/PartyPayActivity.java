/*
 * Shows a member's party-fee months for one year as a four-column grid, lets the user pick unpaid
 * months, and passes the chosen months, year and total to a payment dialog. initViews reads
 * today's date and the member's join date, then calls loadPayments to request that year's bills. A
 * successful response rebuilds monthItems from billList through buildMonthItems and installs a new
 * adapter. Grid taps change the checked flags on monthItems and then call updatePayState, which
 * sums monthlyFee into totalFee and selectedMonths and sets the pay button and state text. The
 * arrows move selectedYear between the join year and the current year and reload.
 */
package jaltaro.dangjian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.i;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.a_2;
import com.zhouyou.http.request.c;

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

import jaltaro.dangjian.R;
import jaltaro.dangjian.adapter.PartyPayMonthAdapter;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.entity.MonthItem;
import jaltaro.dangjian.fragment.PartyPayDialogFragment;
import jaltaro.dangjian.net.OrderResponse;
import jaltaro.dangjian.widget.TitleBar;

public class PartyPayActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private ImageView turnLeftView;
    private TextView yearView;
    private ImageView turnRightView;
    private RecyclerView monthRecycler;
    private CircleImageView avatarView;
    private TextView nameView;
    private Button payButton;
    private TextView stateView;
    /**
     * Bills of the loaded year as the server returned them; null until a load succeeds, which the
     * pay button checks.
     */
    List<OrderResponse.Order.OrderItem> billList;
    /**
     * One grid cell per bill, in the same order; their checked flags are the selection that
     * updatePayState reads.
     */
    List<MonthItem> monthItems;
    int currentYear;
    int selectedYear;
    /**
     * 1-based month (January is 1), compared with each bill's getDiscount value.
     */
    int currentMonth;
    PartyPayMonthAdapter monthAdapter;
    Calendar calendar;
    /**
     * Fee per month, taken from the response's rating; totalFee is this times the number of
     * counted months, recomputed on every updatePayState call.
     */
    float monthlyFee;
    float totalFee;
    /**
     * Month numbers counted into totalFee; updatePayState clears and refills it, and the pay
     * dialog receives it.
     */
    ArrayList<Integer> selectedMonths = new ArrayList<>();
    SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Year and 1-based month of the member's join time; earlier months are disabled, and the left
     * arrow stops at startYear.
     */
    int startYear, startMonth;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_turn_left:
                // Example: with a join year of 2019, selectedYear can step down to 2019 but not to
                // 2018.
                if (selectedYear <= startYear) {
                    SnackbarUtils.a(titleBar).a("无法查看").a();
                    return;
                }
                selectedYear--;
                loadPayments(selectedYear);
                break;
            case R.id.iv_turn_right:
                // The right arrow stops at today's year, so future years are never requested.
                if (selectedYear >= currentYear) {
                    SnackbarUtils.a(titleBar).a("无法查看").a();
                    return;
                }
                selectedYear++;
                loadPayments(selectedYear);
                break;
            case R.id.btn_to_pay:
                // Nothing opens before the first successful load; the dialog gets the months,
                // total and year from the last updatePayState.
                if (billList != null) {
                    PartyPayDialogFragment dialogFragment = new PartyPayDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putIntegerArrayList("month", selectedMonths);
                    bundle.putFloat("pay", totalFee);
                    bundle.putInt("year", selectedYear);
                    dialogFragment.setArguments(bundle);
                    dialogFragment.show(getSupportFragmentManager(), null);
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_pay);
        // Runs before the title setup because it assigns titleBar, which initTitleBarWithTitle
        // receives.
        initViews();
        initTitleBarWithTitle(titleBar, "党费缴纳");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    private void loadPayments(final int year) {
        yearView.setText(year + "年");
        // Each call builds a fresh request whose only parameter is the year; the callbacks below
        // handle failure and the raw response text.
        a_2 request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/jiaofei/orderlist");
        request.b("year", "" + year);
        ((c) request).a(new f<String>() {
            @Override
            public void a(ApiException e) {
                // Transport or HTTP failures show the exception's code and leave the previous grid
                // in place.
                SnackbarUtils.a(titleBar).a("服务器错误!错误代码:" + e.getCode()).b();
            }

            @Override
            public void a(String response) {
                try {
                    // Any exception from parsing or from the setup below reaches the catch at the
                    // end and is shown as a load failure.
                    OrderResponse body = gson.fromJson(response, OrderResponse.class);
                    // Code 1 replaces the fee, bills, cells and adapter wholesale, so selections
                    // from a previously viewed year are dropped.
                    if (body.getCode() == 1) {
                        monthlyFee = body.getData().getRating();
                        billList = body.getData().getItems();
                        monthItems = buildMonthItems();
                        monthAdapter = new PartyPayMonthAdapter(activity, monthItems);
                        monthAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                MonthItem item = monthItems.get(position);
                                if (item.isDisabled()) {
                                    SnackbarUtils.a(titleBar).a("无法查看").a();
                                } else if (item.isPaid()) {
                                    if (item.isChecked()) {
                                        item.setChecked(false);
                                        adapter.notifyItemChanged(position);
                                    } else {
                                        payButton.setVisibility(View.INVISIBLE);
                                        stateView.setText("本月已缴党费");
                                        for (MonthItem month : monthItems) {
                                            month.setChecked(false);
                                        }
                                        item.setChecked(true);
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    payButton.setVisibility(View.VISIBLE);
                                    if (item.isChecked()) {
                                        item.setChecked(false);
                                        adapter.notifyItemChanged(position);
                                    } else {
                                        // check every open, unpaid month up to the tapped one
                                        for (int i = 0; i <= position; i++) {
                                            MonthItem temp = monthItems.get(i);
                                            // Paid or disabled cells in the range are unchecked,
                                            // so a view-only paid selection does not stay in the
                                            // payment range. Example: tapping index 4 (May) with
                                            // March paid checks January, February, April and May,
                                            // unchecks March, and leaves June onward unchanged.
                                            temp.setChecked(!temp.isDisabled() && !temp.isPaid());
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                    // Recomputes the total after both the single-uncheck path and
                                    // the range-check path.
                                    updatePayState();
                                }
                            }
                        });
                        // The layout manager and adapter are set again on every successful load.
                        monthRecycler.setLayoutManager(new GridLayoutManager(activity, 4));
                        monthRecycler.setAdapter(monthAdapter);
                        // Runs once after a load so that the state text and pay button match the
                        // new year before any tap.
                        updatePayState();
                    } else if (body.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        i.a("login").a(activity);
                    } else {
                        SnackbarUtils utils = SnackbarUtils.a(titleBar);
                        utils.a(body.getMessage());
                        utils.a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.a(titleBar).a("加载失败:" + e.getMessage()).b();
                }
            }
        });
    }

    /**
     * Maps each bill to a cell: getDiscount is read as the month number, getPrice as the year, and
     * getQuantity equal to 1 as paid.
     */
    private List<MonthItem> buildMonthItems() {
        List<MonthItem> list = new ArrayList<>();
        for (OrderResponse.Order.OrderItem billItem : billList) {
            String month = billItem.getDiscount() + "月";
            boolean selected = billItem.getDiscount() == currentMonth && billItem.getPrice() == currentYear;
            // Both "selected" and "current" mark only today's month in today's year.
            boolean current = billItem.getDiscount() == currentMonth && billItem.getPrice() == currentYear;
            boolean paid = billItem.getQuantity() == 1;
            // months in the future or before the start date cannot be opened
            boolean disabled = billItem.getPrice() > currentYear || (billItem.getPrice() == currentYear && billItem.getDiscount() > currentMonth) || billItem.getPrice() < startYear || (billItem.getPrice() == startYear && billItem.getDiscount() < startMonth);
            MonthItem item = new MonthItem(month, selected, current, paid, disabled);
            list.add(item);
        }
        return list;
    }

    /**
     * Recomputes the fee and selection on the main thread, then updates the views on the main
     * thread.
     */
    private void updatePayState() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // totalFee and selectedMonths are reset first so that repeated calls never
                // accumulate.
                totalFee = 0f;
                selectedMonths.clear();
                for (OrderResponse.Order.OrderItem billItem : billList) {
                    // Totals count months up to the current month, or any month of an earlier
                    // year. The lookup assumes monthItems holds one entry per bill in
                    // order, so month m sits at index m - 1.
                    if ((selectedYear < currentYear || billItem.getDiscount() <= currentMonth)
                            && monthItems.get(billItem.getDiscount() - 1).isChecked()) {
                        // Only bills with quantity 0 add to the total, and bills named "xianxia"
                        // are skipped even when checked. Example: monthlyFee 20 with January to
                        // March checked and unpaid gives totalFee 60 and selectedMonths [1, 2, 3].
                        if (billItem.getQuantity() == 0
                                && (billItem.getName() == null || !billItem.getName().equals("xianxia"))) {//未缴且不是线下缴费项
                            totalFee += monthlyFee;
                            selectedMonths.add(billItem.getDiscount());
                        }
                    }
                }
                // isPaid describes the whole year, not the selection: it stays true only when
                // every cell is disabled or paid, and also when there are no cells.
                boolean isPaid = true;
                for (MonthItem monthItem : monthItems) {
                    if (!(monthItem.isDisabled() || monthItem.isPaid())) {
                        isPaid = false;
                        break;
                    }
                }
                emitter.onNext(isPaid);
                emitter.onComplete();
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isPaid) throws Exception {
                        // When nothing is left to pay, the button is hidden whatever is checked;
                        // otherwise the text shows totalFee as a float, such as 60.0.
                        if (isPaid) {
                            payButton.setVisibility(View.INVISIBLE);
                            stateView.setText("本月已缴党费");
                        } else {
                            payButton.setVisibility(View.VISIBLE);
                            stateView.setText("应交党费" + totalFee + "元");
                        }
                    }
                });
    }

    /**
     * The clock is read once, so currentYear and currentMonth stay fixed for the life of the
     * activity.
     */
    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        turnLeftView = findViewById(R.id.iv_turn_left);
        yearView = findViewById(R.id.tv_year);
        turnRightView = findViewById(R.id.iv_turn_right);
        monthRecycler = findViewById(R.id.rv_month);
        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_name);
        payButton = findViewById(R.id.btn_to_pay);
        stateView = findViewById(R.id.tv_state);
        turnLeftView.setOnClickListener(this);
        turnRightView.setOnClickListener(this);
        payButton.setOnClickListener(this);
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added to match the server's 1-based month numbers.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        selectedYear = currentYear;
        // Without user info, no profile is shown, no payments load, and startYear and startMonth
        // keep their default of 0.
        if (AppConfig.userInfo == null) {
            return;
        }
        Calendar rz = Calendar.getInstance();
        // Join time is read as seconds and converted to milliseconds; the cast to long comes
        // first, so the multiplication is done in long arithmetic.
        rz.setTimeInMillis(((long) AppConfig.userInfo.getData().getJoinTime()) * 1000);
        startYear = rz.get(Calendar.YEAR);
        startMonth = rz.get(Calendar.MONTH) + 1;
        nameView.setText(AppConfig.userInfo.getData().getName());
        // The avatar value is a path appended to the base URL.
        Glide.with(activity).load(AppConfig.baseUrl + AppConfig.userInfo.getData().getAvatar()).into(avatarView);
        // The first load always requests the current year, which matches the initial selectedYear.
        loadPayments(currentYear);
    }
}
