/*
 * Formats timestamps as Chinese relative-time phrases or as an hour count, and accepts seconds or
 * milliseconds. Past and future gaps go through mirrored threshold ladders. Gaps of a week or more
 * fall back to a yyyy-MM-dd date from one shared formatter.
 */
package jaltaro.dangjian.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 获取相对于当前时间的描述文字，传入的since可以是秒或毫秒为单位的时间戳
     */
    public static String getRelativeTime(long since) {
        // Values below 10^12 are treated as seconds and scaled to milliseconds, e.g. 1500000000
        // becomes 1500000000000.
        if (since < 1000000000000L)
            since = since * 1000L;
        long now = System.currentTimeMillis();
        String time;
        // Scaling keeps the sign, so zero or negative input still reaches this unknown-time label.
        if (since <= 0L) {
            return "未知时间";
        } else if (since < now) {//过去的时间
            long delta = now - since;
            if (delta < 1L * 60L * 1000L) {
                time = "刚刚";
            } else if (delta < 2L * 60L * 1000L) {
                time = "1分钟前";
            } else if (delta < 50L * 60L * 1000L) {
                // Minutes are floored: a gap of 125000 ms gives 2, and 49.9 minutes gives 49.
                time = delta / (60L * 1000L) + "分钟前";
            } else if (delta < 90L * 60L * 1000L) {
                time = "1小时前";
            } else if (delta < 24L * 60L * 60L * 1000L) {
                // Hours are floored in this range, so a 100-minute gap shows 1 hour.
                time = delta / (60L * 60L * 1000L) + "小时前";
            } else if (delta < 48L * 60L * 60L * 1000L) {
                time = "昨天";
            } else if (delta < 7L * 24L * 60L * 60L * 1000L) {
                // Reached only from two days onward, so the day count starts at 2.
                time = delta / (24L * 60L * 60L * 1000L) + "天前";
            } else {
                // SimpleDateFormat keeps mutable state, so the shared instance is locked while it
                // formats.
                synchronized (dateFormat) {
                    time = dateFormat.format(new Date(since));
                }
            }
        } else {//将来的时间
            // A timestamp equal to now lands here with a delta of 0 and gets the soon label.
            long delta = since - now;
            if (delta < 1L * 60L * 1000L) {
                time = "即将";
            } else if (delta < 2L * 60L * 1000L) {
                time = "1分钟后";
            } else if (delta < 50L * 60L * 1000L) {
                time = delta / (60L * 1000L) + "分钟后";
            } else if (delta < 90L * 60L * 1000L) {
                time = "1小时后";
            } else if (delta < 24L * 60L * 60L * 1000L) {
                time = delta / (60L * 60L * 1000L) + "小时后";
            } else if (delta < 48L * 60L * 60L * 1000L) {
                time = "明天";
            } else if (delta < 7L * 24L * 60L * 60L * 1000L) {
                time = delta / (24L * 60L * 60L * 1000L) + "天后";
            } else {
                synchronized (dateFormat) {
                    time = dateFormat.format(new Date(since));
                }
            }
        }
        return time;
    }

    /**
     * 计算两个日期时间戳之间相隔的小时数
     */
    public static String getHoursBetween(long start,long end){
        if(end<1000000000000L)
            end = end*1000L;
        if(start<1000000000000L)
            start = start*1000L;
        // Each argument is scaled on its own, so a seconds value and a milliseconds value can be
        // mixed. The difference is truncated toward zero, so 5400000 ms apart gives 1 hour. It is
        // negative when end comes before start.
        return (int)((end-start)/3600L/1000L)+"小时";
    }

}
