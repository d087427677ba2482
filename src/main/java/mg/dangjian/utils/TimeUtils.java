/*
 * Turns epoch timestamps into short Chinese relative-time labels or a yyyy-MM-dd date, and
 * computes whole-hour gaps. formatTimeAgo and hoursBetween first treat any value under 10^12 as
 * seconds and scale it to milliseconds. millis2String uses its value as given.
 */
package mg.dangjian.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    /**
     * This format is shared across threads, so both uses below lock on it, because
     * SimpleDateFormat keeps mutable state while formatting.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static String formatTimeAgo(long timeMillis) {
        // Values below 10^12 are taken as seconds, so 1,600,000,000 becomes 1,600,000,000,000 ms.
        if (timeMillis < 1000000000000L) {
            timeMillis *= 1000;
        }

        long currentTimeMillis = System.currentTimeMillis();

        // Zero or negative input stays non-positive after scaling and gets the unknown-time label.
        if (timeMillis <= 0) {
            return "未知时间";
        }

        // A time exactly equal to now falls through to the future branch with dif 0 and gets the
        // imminent label.
        if (timeMillis < currentTimeMillis) {

            long dif = currentTimeMillis - timeMillis;
            if (dif < 60 * 1000) {
                return "刚刚";
            }
            if (dif < 2 * 60 * 1000) {
                return "1分钟前";
            }
            if (dif < 50 * 60 * 1000) {
                // Minutes are truncated, so a dif of 30.9 minutes gives 30; from 50 to 90 minutes
                // the label snaps to one hour.
                return dif / (60 * 1000) + "分钟前";
            }
            if (dif < 90 * 60 * 1000) {
                return "1小时前";
            }
            if (dif < 24 * 60 * 60 * 1000) {
                return dif / (60 * 60 * 1000) + "小时前";
            }
            if (dif < 2 * 24 * 60 * 60 * 1000) {
                return "昨天";
            }
            if (dif < 7 * 24 * 60 * 60 * 1000) {
                return dif / (24 * 60 * 60 * 1000) + "天前";
            }
            // Beyond a week the absolute date is shown instead of a count.
            synchronized (dateFormat) {
                return dateFormat.format(new Date(timeMillis));
            }
        }

        long dif = timeMillis - currentTimeMillis;
        if (dif < 60 * 1000) {
            return "即将";
        }
        if (dif < 2 * 60 * 1000) {
            return "1分钟后";
        }
        if (dif < 50 * 60 * 1000) {
            return dif / (60 * 1000) + "分钟后";
        }
        if (dif < 90 * 60 * 1000) {
            return "1小时后";
        }
        if (dif < 24 * 60 * 60 * 1000) {
            return dif / (60 * 60 * 1000) + "小时后";
        }
        if (dif < 2 * 24 * 60 * 60 * 1000) {
            return "明天";
        }
        if (dif < 7 * 24 * 60 * 60 * 1000) {
            return dif / (24 * 60 * 60 * 1000) + "天后";
        }
        synchronized (dateFormat) {
            return dateFormat.format(new Date(timeMillis));
        }
    }

    public static String hoursBetween(long start, long end) {
        end = end < 1000000000000L ? end * 1000 : end;
        start = start < 1000000000000L ? start * 1000 : start;

        // Truncates toward zero: 90 minutes (5,400,000 ms) gives 1, and an end before start gives
        // a negative count.
        return (int) (((end - start) / 3600 / 1000)) + "小时";
    }

    public static String millis2String(long millis, DateFormat format) {
        return format.format(new Date(millis));
    }
}
