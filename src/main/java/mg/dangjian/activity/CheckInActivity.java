/*
 * Shows an attendance screen where the user checks in once per day, only while inside a set radius
 * of a configured place. onCreate calls initViews, which wires the views, asks for location
 * permission, starts a once-per-second clock and calls loadData. loadData fires three separate GET
 * requests: the configured place and radius, this month's check-in history for the calendar, and
 * whether today is already checked in. LocationReceiver compares each location fix with the loaded
 * config and sets stateText. onClick sends a check-in only when notCheckedIn is true and stateText
 * shows the in-range label. The callbacks share notCheckedIn, config, address and checkInLogs, and
 * the replies may arrive in any order.
 */
package mg.dangjian.activity;

import android.Manifest;
import com.zhouyou.http.EasyHttp;
import com.blankj.utilcode.constant.PermissionConstants;
import android.os.Bundle;
import com.chenenyu.router.annotation.Route;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.fragment.CheckInDialogFragment;
import mg.dangjian.net.CheckInConfigBean;
import mg.dangjian.net.CheckInLogBean;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.ClickUtils;
import mg.dangjian.widget.TitleBar;
import io.reactivex.schedulers.Schedulers;

@Route("check_in")
public class CheckInActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created only after location permission is granted, so it stays null if the user denies it;
     * onDestroy checks for null before stopping it.
     */
    public LocationClient locationClient = null;
    private TitleBar titleBar;
    private CalendarView calendarView;
    private TextView messageText;
    private ImageView checkInImage;
    private TextView localText;
    private TextView stateText;
    private TextView timeText;
    private TextView yearMonthText;
    /**
     * First entry of the settings reply. It is null until loadConfig succeeds, and while it is
     * null LocationReceiver skips the range check and leaves stateText as it is.
     */
    CheckInConfigBean.DataBean config;
    /**
     * Set true only when loadTodayStatus reports data 0. It starts false, so taps are refused
     * until that reply arrives, and it is set false again after a successful check-in.
     */
    private boolean notCheckedIn;
    /**
     * Latest address string from LocationReceiver, sent as the address parameter of the check-in
     * request; it is null until the first fix arrives.
     */
    String address;
    private LocationReceiver locationListener = new LocationReceiver();
    /**
     * History for the current month, replaced by the loadCheckInLog reply and scanned each time a
     * calendar day is selected.
     */
    List<CheckInLogBean.DataBean> checkInLogs;
    /**
     * Formats the check-in time as hours and minutes in the calendar message.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_check_in: {
                ClickUtils.handleClick(checkInImage);
                // Both checks must pass: today must still be open, and the last location fix must
                // have set stateText to the in-range label. Before any fix or config reply,
                // stateText keeps whatever text the layout gave it.
                if (!notCheckedIn || !stateText.getText().equals("签到")) {
                    ToastUtils.showShort("不可签到");
                    return;
                }
                GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/userindex/ajaxqiandao");
                request.params("address", address);
                request.execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException throwable) {
                        throwable.printStackTrace();
                        SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + throwable.getCode()).showError();
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            SimpleBean bean = gson.fromJson(s, SimpleBean.class);
                            // Same three-way status handling as the other requests: 1 is success,
                            // -1 means the session expired and routes to login, and any other
                            // value shows the server message.
                            if (bean.getStatus() == 1) {
                                ToastUtils.showShort(bean.getMsg());
                                stateText.setText("已签到");
                                // Clearing the flag refuses any later tap on this screen, even if
                                // a new location fix sets stateText back to the in-range label.
                                notCheckedIn = false;
                                CheckInDialogFragment dialog = new CheckInDialogFragment();
                                Bundle arguments = new Bundle();
                                // The double-then-int cast truncates a numeric reply, for example
                                // 5.0 becomes 5, which the dialog receives as its day argument.
                                arguments.putInt("day", (int) (double) bean.getData());
                                dialog.setArguments(arguments);
                                dialog.show(getSupportFragmentManager(), null);
                            } else if (bean.getStatus() == -1) {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(activity);
                            } else {
                                SnackbarUtils.with(titleBar).setMessage(bean.getMsg()).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                        }
                    }
                });
            }
            break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in);
        initViews();
        initTitleBarWithTitle(titleBar, "党员考勤");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending clock tick; without this the ticker would keep reposting itself
        // after the activity is gone.
        handler.removeCallbacks(timeTicker);
        // locationClient is null when permission was denied or has not been granted yet.
        if (locationClient != null && locationListener != null) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(locationListener);
        }
        super.onDestroy();
    }

    private void loadConfig() {
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/userindex/qiandaoset");
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException throwable) {
                throwable.printStackTrace();
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + throwable.getCode()).showError();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    CheckInConfigBean bean = gson.fromJson(s, CheckInConfigBean.class);
                    if (bean.getStatus() == 1) {
                        // Only the first settings entry is used. An empty list throws inside the
                        // try and shows the generic error.
                        config = bean.getData().get(0);
                        // Shows the configured check-in location taken from config.
                        localText.setText("考勤位置: " + config.getAddress());
                    } else if (bean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(titleBar).setMessage(bean.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                }
            }
        });
    }

    private void loadCheckInLog() {
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/userindex/qiandaolishi");
        // Year and month come from calendarView's current date, and this runs only from loadData,
        // so paging to another month does not load that month's history.
        request.params("year", "" + calendarView.getCurYear());
        request.params("month", "" + calendarView.getCurMonth());
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException throwable) {
                throwable.printStackTrace();
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + throwable.getCode()).showError();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    CheckInLogBean bean = gson.fromJson(s, CheckInLogBean.class);
                    if (bean.getStatus() == 1) {
                        checkInLogs = bean.getData();
                        Map<String, Calendar> schemes = new HashMap<>();
                        for (CheckInLogBean.DataBean temp : checkInLogs) {
                            java.util.Calendar calendar = java.util.Calendar.getInstance();
                            // create_time is in seconds, so it is scaled to milliseconds (60
                            // becomes 60000) and then read in the device's default time zone.
                            calendar.setTimeInMillis(temp.getCreate_time() * 1000L);
                            // MONTH is zero-based, hence the +1. Each entry is keyed by the
                            // toString of an equal scheme, so several logs on one day collapse
                            // into a single marked day.
                            schemes.put(createScheme(calendar.get(java.util.Calendar.YEAR),
                                                     calendar.get(java.util.Calendar.MONTH) + 1,
                                                     calendar.get(java.util.Calendar.DATE),
                                                     "签").toString(),
                                        createScheme(calendar.get(java.util.Calendar.YEAR),
                                                     calendar.get(java.util.Calendar.MONTH) + 1,
                                                     calendar.get(java.util.Calendar.DATE),
                                                     "签"));
                        }
                        // Replaces the set of marked days on the calendar with this month's
                        // entries.
                        calendarView.setSchemeDate(schemes);
                    } else if (bean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(titleBar).setMessage(bean.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                }
            }
        });
    }

    private void loadTodayStatus() {
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/userindex/qiandao");
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException throwable) {
                throwable.printStackTrace();
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + throwable.getCode()).showError();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    SimpleBean bean = gson.fromJson(s, SimpleBean.class);
                    if (bean.getStatus() == 1) {
                        // data 0 means today is still open. Any other number marks today as done
                        // and sets stateText to the checked-in label, which onClick also refuses.
                        notCheckedIn = (double) bean.getData() == 0;
                        if (notCheckedIn) {
                            messageText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                            messageText.setText("今天未签到");
                        } else {
                            stateText.setText("已签到");
                            messageText.setTextColor(getResources().getColor(R.color.text_brown));
                            messageText.setText("今天已签到");
                        }
                    } else if (bean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(titleBar).setMessage(bean.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                }
            }
        });
    }

    /**
     * The three requests run without waiting for each other, so each callback must cope with the
     * others not having replied yet.
     */
    private void loadData() {
        loadConfig();
        loadCheckInLog();
        loadTodayStatus();
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        checkInImage = findViewById(R.id.iv_check_in);
        messageText = findViewById(R.id.tv_message);
        calendarView = findViewById(R.id.calendarView);
        stateText = findViewById(R.id.tv_state);
        localText = findViewById(R.id.tv_local);
        timeText = findViewById(R.id.tv_time);
        yearMonthText = findViewById(R.id.tv_year_month);
        // Starts the header on the calendar's current year and month; later selections update it.
        yearMonthText.setText(calendarView.getCurYear() + "年 " + calendarView.getCurMonth() + "月");
        // Placeholder text until loadTodayStatus or a calendar selection replaces it.
        messageText.setText("正在加载数据");
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                yearMonthText.setText(calendar.getYear() + "年 " + calendar.getMonth() + "月");
                // With no history loaded yet, or none for the month, the selected day is reported
                // as not checked in without scanning.
                if (checkInLogs == null || checkInLogs.size() < 1) {
                    //没有签到记录
                    if (calendar.isCurrentDay()) {
                        messageText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                        messageText.setText("今天未签到");
                    } else {
                        messageText.setText(calendar.getYear() + "年" + calendar.getMonth() + "月" + calendar.getDay() + "日 未签到");
                    }
                } else {
                    // Emits the check-in time in millis for the selected day, or -1 if there is none
                    Observable.create((ObservableOnSubscribe<Long>) e -> {
                        // Runs on the computation scheduler and stops at the first log that falls
                        // on the selected day. Days are compared in the device time zone, with
                        // MONTH made one-based as in loadCheckInLog.
                        java.util.Calendar calendarTemp = java.util.Calendar.getInstance();
                        long checkInTime = -1L;
                        for (CheckInLogBean.DataBean temp : checkInLogs) {
                            calendarTemp.setTimeInMillis(temp.getCreate_time() * 1000L);
                            if (calendarTemp.get(java.util.Calendar.YEAR) == calendar.getYear() &&
                                calendarTemp.get(java.util.Calendar.MONTH) + 1 == calendar.getMonth() &&
                                calendarTemp.get(java.util.Calendar.DATE) == calendar.getDay()) {
                                checkInTime = temp.getCreate_time() * 1000L;
                                break;
                            }
                        }
                        e.onNext(checkInTime);
                        e.onComplete();
                    }).subscribeOn(Schedulers.computation())
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(time -> {
                          // -1 is the no-match marker from the scan; any other value is that day's
                          // check-in time in milliseconds.
                          if (time != -1) {
                              if (calendar.isCurrentDay()) {
                                  messageText.setTextColor(getResources().getColor(R.color.text_brown));
                                  messageText.setText("今天已签到" + " " + "签到时间" + TimeUtils.millis2String(time, timeFormat));
                              } else {
                                  messageText.setTextColor(getResources().getColor(R.color.text_black));
                                  messageText.setText(calendar.getYear() + "年" + calendar.getMonth() + "月" + calendar.getDay() + "日 已签到" + " " + "签到时间" + TimeUtils.millis2String(time, timeFormat));
                              }
                          } else {
                              // Today and past days use different colours and wording, both when a
                              // check-in was found and when none was.
                              if (calendar.isCurrentDay()) {
                                  messageText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                                  messageText.setText("今天未签到");
                              } else {
                                  messageText.setTextColor(getResources().getColor(R.color.text_black));
                                  messageText.setText(calendar.getYear() + "年" + calendar.getMonth() + "月" + calendar.getDay() + "日 未签到");
                              }
                          }
                      });
                }
            }

            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }
        });
        // Location updates start only after permission is granted. If it is denied,
        // LocationReceiver never runs, so stateText never gets the in-range label.
        PermissionUtils.permission(PermissionConstants.LOCATION).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                locationClient = new LocationClient(getApplicationContext());
                locationClient.registerLocationListener(locationListener);
                LocationClientOption option = new LocationClientOption();
                // Asks for a fix every 1500 ms with GPS on and with the address filled in, so
                // getAddrStr has a value. Coordinates come in bd09ll and are compared directly
                // with the configured point, with no conversion.
                option.setScanSpan(1500);
                option.setOpenGps(true);
                option.setCoorType("bd09ll");
                option.setIsNeedAddress(true);
                locationClient.setLocOption(option);
                locationClient.start();
            }

            @Override
            public void onDenied() {
                SnackbarUtils.with(titleBar).setMessage("功能所需权限被禁用").showError();
            }
        }).request();
        // Starts the clock ticker, which reposts itself every second until onDestroy removes it.
        handler.post(timeTicker);
        // Data loads right away, without waiting for the permission result or the first location
        // fix.
        loadData();
    }

    /**
     * Builds a calendar-library day marker with the given label and a fixed scheme colour. Month
     * is one-based, as loadCheckInLog passes it.
     */
    private Calendar createScheme(int year, int month, int day, String msg) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(0xFFE22417);
        calendar.setScheme(msg);
        return calendar;
    }

    /**
     * Created while the activity is being built on the main thread, so posted runnables run there
     * and can update views.
     */
    Handler handler = new Handler();
    Runnable timeTicker = new Runnable() {
        @Override
        public void run() {
            // Updates the clock text, then posts itself again one second later, so ticks continue
            // until the callback is removed.
            timeText.setText(ClickUtils.getCurrentTime());
            handler.postDelayed(timeTicker, 1000);
        }
    };

    /**
     * Receives every location fix. It always stores the address, but decides the range only when
     * config is loaded and its getWei, getJing and getEfficelimits values are all non-empty.
     */
    public class LocationReceiver extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            address = location.getAddrStr();
            if (config != null && !TextUtils.isEmpty(config.getWei()) && !TextUtils.isEmpty(config
                                                                                                    .getJing())
                    && !TextUtils.isEmpty(config.getEfficelimits())) {
                LatLng myLL = new LatLng(location.getLatitude(), location.getLongitude());
                LatLng checkInLL;
                //判断是否在考勤范围内
                checkInLL = new LatLng(Double.parseDouble(config.getWei()), Double.parseDouble(config.getJing()));
                // Strict less-than: with a limit of 200, a distance of 150 gives the in-range
                // label, while 200 or 250 gives the out-of-range label.
                if (DistanceUtil.getDistance(myLL, checkInLL) < Double.parseDouble(config.getEfficelimits
                        ())) {
                    stateText.setText("签到");
                } else {
                    stateText.setText("范围外");
                }
            }
        }
    }
}
