/*
 * Runs the attendance check-in screen. It shows a ticking clock, a calendar that marks days with
 * past check-ins, and today's status, and it submits a check-in only when two things hold: the
 * server reports none yet today, and the latest location fix lies inside the work-site radius.
 * onCreate calls initView, which binds views, installs the calendar listener, requests location
 * permission, starts the clock and fires three independent requests. Those requests fill workSite,
 * checkInRecords and canCheckIn, which the location listener, the calendar listener and onClick
 * then read. onDestroy stops the clock and the location client.
 */
package jaltaro.dangjian.activity;

import android.os.Bundle;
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
import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.p;
import com.chenenyu.router.Router;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.net.RevisionListResponse;
import jaltaro.dangjian.net.SiteResponse;
import jaltaro.dangjian.utils.DateUtils;
import jaltaro.dangjian.widget.TitleBar;

/**
 * onClick only reacts to the view whose id is iv_check_in; any other view passed in is ignored.
 */
public class CheckInActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;

    private CalendarView calendarView;

    private TextView messageView;
    private TextView yearMonthView;
    private ImageView checkInButton;
    private TextView localView;
    private TextView stateView;
    private TextView timeView;

    /**
     * Stays null until loadHistory succeeds. The calendar listener treats null or an empty list as
     * a selected day with no check-in.
     */
    List<RevisionListResponse.Revision> checkInRecords;

    /**
     * False by default, set from the server by loadTodayStatus, and cleared after a successful
     * check-in. It is one of the two gates in onClick.
     */
    private boolean canCheckIn;

    /**
     * Remains null unless location permission is granted, which is why onDestroy checks it before
     * stopping.
     */
    public LocationClient locationClient = null;

    private LocationReceiver locationListener = new LocationReceiver();

    /**
     * The first entry of the settings response. LocationReceiver ignores fixes until this and its
     * latitude, longitude and radius strings are set.
     */
    SiteResponse.WorkSite workSite;
    /**
     * Overwritten by every location fix and sent with the check-in request; it is still null if no
     * fix has arrived yet.
     */
    String address;

    SimpleDateFormat timeFormat=new SimpleDateFormat("HH:mm");

    Handler handler = new Handler();
    /**
     * Reposts itself every 1000 ms, so the clock keeps updating until onDestroy removes the
     * callback; without that removal it would keep running after the screen is gone.
     */
    Runnable clockTicker = new Runnable() {
        @Override
        public void run() {
            timeView.setText(DateUtils.getCurrentTime());
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_check_in) {
            DateUtils.animateClick(checkInButton);
            // Both gates must pass. The label reads exactly "签到" only when LocationReceiver found
            // the last fix inside the radius. For example, canCheckIn true with the label "范围外" is
            // refused, and so is an in-range label after today's check-in.
            if (!canCheckIn || !stateView.getText().equals("签到")) {
                p.b("不可签到");
                return;
            }
            // The address from the most recent location fix goes with the request under the key
            // "address".
            c request = EasyHttp.c(AppConfig.baseUrl + "/api/userindex/ajaxqiandao");
            request.b("address", address);
            request.execute(new SimpleCallBack<String>() {
                @Override
                public void onError(ApiException apiException) {
                    apiException.printStackTrace();
                    SnackbarUtils utils = SnackbarUtils.with(titleBar);
                    utils.setMessage("服务器错误!错误代码:" + apiException.getCode());
                    utils.b();
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        EmptyResultBean bean = gson.fromJson(s, EmptyResultBean.class);
                        // Code 1 means success. The label alone cannot keep the checked-in state,
                        // because the next location fix rewrites it to "签到" when in range, so
                        // canCheckIn is cleared to keep later taps refused.
                        if (bean.getCode() == 1) {
                            p.b(bean.getMsg());
                            stateView.setText("已签到");
                            canCheckIn = false;
                        } else if (bean.getCode() == -1) {
                            p.b("身份信息已过期,请重新登录");
                            Router.build("login").a(activity);
                        } else {
                            SnackbarUtils utils = SnackbarUtils.with(titleBar);
                            utils.setMessage(bean.getMsg());
                            utils.a();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SnackbarUtils utils = SnackbarUtils.with(titleBar);
                        utils.setMessage("服务器竟然出错了!");
                        utils.b();
                    }
                }
            });
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in);
        // Must run before initTitleBarWithTitle, since initView is what assigns titleBar.
        initView();
        initTitleBarWithTitle(titleBar, "党员考勤");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(clockTicker);
        // The client was never created if permission was denied, so it is stopped and unregistered
        // only when it exists.
        if (null != locationClient && null != locationListener) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(locationListener);
        }
        super.onDestroy();
    }

    /**
     * Fetches the configured work site and shows its address. Nothing else changes on the screen
     * until location fixes start comparing against it.
     */
    private void loadSettings() {
        c request = EasyHttp.c(AppConfig.baseUrl + "/api/userindex/qiandaoset");
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException apiException) {
                apiException.printStackTrace();
                SnackbarUtils utils = SnackbarUtils.with(titleBar);
                utils.setMessage("服务器错误!错误代码:" + apiException.getCode());
                utils.b();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    SiteResponse result = gson.fromJson(s, SiteResponse.class);
                    if (result.getCode() == 1) {
                        // Only the first site is used. An empty data list throws here and is
                        // reported by the catch below as a generic error.
                        workSite = result.getData().get(0);
                        localView.setText("考勤位置: " + workSite.getAddress());
                    } else if (result.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        Router.build("login").a(activity);
                    } else {
                        SnackbarUtils utils = SnackbarUtils.with(titleBar);
                        utils.setMessage(result.getMsg());
                        utils.a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils utils = SnackbarUtils.with(titleBar);
                    utils.setMessage("服务器竟然出错了!");
                    utils.b();
                }
            }
        });
    }

    /**
     * Asks for the check-ins of the month the calendar shows at call time. It is called once from
     * loadAll, so only that month gets marks.
     */
    private void loadHistory() {
        c request = EasyHttp.c(AppConfig.baseUrl + "/api/userindex/qiandaolishi");
        request.b("year", "" + calendarView.getCurYear());
        request.b("month", "" + calendarView.getCurMonth());
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException apiException) {
                apiException.printStackTrace();
                SnackbarUtils utils = SnackbarUtils.with(titleBar);
                utils.setMessage("服务器错误!错误代码:" + apiException.getCode());
                utils.b();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    RevisionListResponse result = gson.fromJson(s, RevisionListResponse.class);
                    if (result.getCode() == 1) {
                        checkInRecords = result.getData();
                        // Keys are the scheme Calendar's string form, so two records on the same
                        // day collapse into one mark.
                        Map<String, Calendar> map = new HashMap<>();
                        java.util.Calendar calendar = java.util.Calendar.getInstance();
                        for (RevisionListResponse.Revision item : checkInRecords) {
                            // record times are in seconds
                            calendar.setTimeInMillis(item.getTime() * 1000L);
                            // java.util.Calendar months run from 0, while the calendar widget uses
                            // 1 to 12, so MONTH 0 becomes month 1. The selection listener applies
                            // the same +1 when comparing.
                            map.put(buildScheme(calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH) + 1,
                                    calendar.get(java.util.Calendar.DAY_OF_MONTH), "签").toString(),
                                    buildScheme(calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH) + 1,
                                            calendar.get(java.util.Calendar.DAY_OF_MONTH), "签"));
                        }
                        // Hands all collected marks to the widget in one call.
                        calendarView.setSchemeDate(map);
                    } else if (result.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        Router.build("login").a(activity);
                    } else {
                        SnackbarUtils utils = SnackbarUtils.with(titleBar);
                        utils.setMessage(result.getMsg());
                        utils.a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils utils = SnackbarUtils.with(titleBar);
                    utils.setMessage("服务器竟然出错了!");
                    utils.b();
                }
            }
        });
    }

    /**
     * Asks the server whether today's check-in is done and sets canCheckIn and the message text
     * from the answer.
     */
    private void loadTodayStatus() {
        c request = EasyHttp.c(AppConfig.baseUrl + "/api/userindex/qiandao");
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException apiException) {
                apiException.printStackTrace();
                SnackbarUtils utils = SnackbarUtils.with(titleBar);
                utils.setMessage("服务器错误!错误代码:" + apiException.getCode());
                utils.b();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    EmptyResultBean result = gson.fromJson(s, EmptyResultBean.class);
                    if (result.getCode() == 1) {
                        // 0 means today's check-in has not been done yet
                        Double todayStatus = (Double) result.getData();
                        // The Double unboxes for the comparison, so 0.0 gives true and 1.0 gives
                        // false.
                        canCheckIn = todayStatus == 0;
                        if (canCheckIn) {
                            messageView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                            messageView.setText("今天未签到");
                        } else {
                            // This label may later be overwritten by a location fix; canCheckIn
                            // false still blocks a check-in.
                            stateView.setText("已签到");
                            messageView.setTextColor(getResources().getColor(R.color.text_brown));
                            messageView.setText("今天已签到");
                        }
                    } else if (result.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        Router.build("login").a(activity);
                    } else {
                        SnackbarUtils utils = SnackbarUtils.with(titleBar);
                        utils.setMessage(result.getMsg());
                        utils.a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils utils = SnackbarUtils.with(titleBar);
                    utils.setMessage("服务器竟然出错了!");
                    utils.b();
                }
            }
        });
    }

    /**
     * The three requests are issued back to back with no ordering between their callbacks. Each
     * fills its own field, so any completion order works.
     */
    private void loadAll() {
        loadSettings();
        loadHistory();
        loadTodayStatus();
    }

    private void initView() {
        titleBar = findViewById(R.id.title_bar);
        calendarView = findViewById(R.id.calendarView);
        messageView = findViewById(R.id.tv_message);
        checkInButton = findViewById(R.id.iv_check_in);
        localView = findViewById(R.id.tv_local);
        stateView = findViewById(R.id.tv_state);
        timeView = findViewById(R.id.tv_time);
        yearMonthView = findViewById(R.id.tv_year_month);

        // Starts from the widget's current year and month; each selection updates it afterwards.
        yearMonthView.setText(calendarView.getCurYear() + "年 " + calendarView.getCurMonth() + "月");
        messageView.setText("正在加载数据");
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(final Calendar calendar, boolean isClick) {
                yearMonthView.setText(calendar.getYear() + "年 " + calendar.getMonth() + "月");
                // With no records there is nothing to search, so the selected day is reported as
                // not checked in.
                if (null == checkInRecords || checkInRecords.size() < 1) {
                    if (calendar.isCurrentDay()) {
                        messageView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                        messageView.setText("今天未签到");
                    } else {
                        messageView.setText(calendar.getYear() + "年" + calendar.getMonth() + "月" + calendar.getDay() + "日 未签到");
                    }
                    return;
                }
                // find the check-in time of the selected day, -1 if none
                Observable.create(new ObservableOnSubscribe<Long>() {
                    @Override
                    public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                        java.util.Calendar time = java.util.Calendar.getInstance();
                        long result = -1;
                        // The first record falling on the selected year, month and day wins. Its
                        // seconds value is converted to milliseconds so it can be formatted with
                        // timeFormat.
                        for (RevisionListResponse.Revision revision : checkInRecords) {
                            time.setTimeInMillis(revision.getTime() * 1000L);
                            if (time.get(java.util.Calendar.YEAR) == calendar.getYear() &&
                                    time.get(java.util.Calendar.MONTH) + 1 == calendar.getMonth() &&
                                    time.get(java.util.Calendar.DAY_OF_MONTH) == calendar.getDay()) {
                                result = revision.getTime() * 1000L;
                                break;
                            }
                        }
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                })
                        .subscribeOn(Schedulers.a())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long checkInTime) throws Exception {
                                // -1 is the "no record found" value set before the loop.
                                if (checkInTime != -1L) {
                                    if (calendar.isCurrentDay()) {
                                        messageView.setTextColor(getResources().getColor(R.color.text_brown));
                                        messageView.setText("今天已签到 签到时间" + TimeUtils.millis2String(checkInTime, timeFormat));
                                    }else{
                                        messageView.setTextColor(getResources().getColor(R.color.text_black));
                                        messageView.setText(calendar.getYear() + "年" + calendar.getMonth() + "月" + calendar.getDay() + "日 已签到 签到时间" + TimeUtils.millis2String(checkInTime, timeFormat));
                                    }
                                } else {
                                    if (calendar.isCurrentDay()) {
                                        messageView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                                        messageView.setText("今天未签到");
                                    }else{
                                        messageView.setTextColor(getResources().getColor(R.color.text_black));
                                        messageView.setText(calendar.getYear() + "年" + calendar.getMonth() + "月" + calendar.getDay() + "日 未签到");
                                    }
                                }
                            }
                        });
            }
        });
        // When permission is granted, location updates start. When it is denied, no client exists,
        // the state label is never set to "签到", and onClick refuses every check-in.
        PermissionUtils utils = PermissionUtils.permission(PermissionConstants.LOCATION).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                locationClient = new LocationClient(getApplicationContext());
                locationClient.registerLocationListener(locationListener);
                LocationClientOption option = new LocationClientOption();
                // Repeated fixes with GPS on, "bd09ll" coordinates for the LatLng distance check,
                // and the address requested so getAddrStr can fill the address field.
                option.setScanSpan(1500);
                option.setOpenGps(true); //打开gps
                option.setCoorType("bd09ll"); //设置坐标类型
                option.setIsNeedAddress(true);
                locationClient.setLocOption(option);
                locationClient.start();
            }

            @Override
            public void onDenied() {
                SnackbarUtils utils = SnackbarUtils.with(titleBar);
                utils.setMessage("功能所需权限被禁用");
                utils.b();
            }
        });
        utils.request();
        // The clock starts at once and runs independently of the network requests.
        handler.post(clockTicker);
        loadAll();
    }

    /**
     * Builds a widget day marked with the given text and a fixed color, used both as a map value
     * and, through toString, as its key.
     */
    private Calendar buildScheme(int year, int month, int day, String scheme) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(0xFFE22417);
        calendar.setScheme(scheme);
        return calendar;
    }

    /**
     * Called for each location fix. It records the address and sets the state label to in range or
     * out of range against workSite.
     */
    public class LocationReceiver extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Stored before the site check, so a usable address exists for check-in even before
            // the settings request returns.
            address = bdLocation.getAddrStr();
            // Until the site is loaded with all three values present, the label stays as it was.
            if (null == workSite || TextUtils.isEmpty(workSite.getLatitude()) || TextUtils.isEmpty(workSite.getLongitude())
                    || TextUtils.isEmpty(workSite.getRadius())) {
                return;
            }
            double distance = DistanceUtil.getDistance(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()),
                    new LatLng(Double.parseDouble(workSite.getLatitude()), Double.parseDouble(workSite.getLongitude())));
            // DistanceUtil returns meters and the comparison is strict. With radius "200", a
            // distance of 150.3 shows "签到", while 200 or 250 shows "范围外". A radius string that is
            // not a number throws NumberFormatException.
            if (distance < Double.parseDouble(workSite.getRadius())) {
                stateView.setText("签到");
            } else {
                stateView.setText("范围外");
            }
        }
    }

}
