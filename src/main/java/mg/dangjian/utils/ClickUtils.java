/*
 * Static helpers with no shared state: channel and device details, haptic click feedback, a clock
 * string, a check of texts against AppConfig.sensitiveWords, and text helpers that strip HTML or
 * cut a string into pieces.
 */
package mg.dangjian.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mg.dangjian.system.AppConfig;

/**
 * 渠道、设备信息、点击反馈和文本处理
 */
public class ClickUtils {

    /**
     * 构建渠道: manifest 的 meta-data "CHANNEL"
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle, a missing CHANNEL key and a failed package lookup all
            // fall through to the empty string.
            if (info.metaData != null && info.metaData.getString("CHANNEL") != null) {
                return info.metaData.getString("CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceInfo() {
        // The release number follows "Android" with no space, so release 10 ends in "Android10".
        return Build.MANUFACTURER + " " + Build.MODEL + " Android" + Build.VERSION.RELEASE;
    }

    /**
     * 点击的触感反馈
     */
    public static void handleClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    public static void onClick(View view) {
        handleClick(view);
    }

    public static void debounce(View view) {
        handleClick(view);
    }

    /**
     * 当前时刻 HH:mm:ss(考勤页的时钟)
     */
    public static String getCurrentTime() {
        // A new formatter on each call means callers share no formatter state; the pattern is
        // 24-hour, so 3 pm reads 15:00:00.
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * 是否含有敏感词(websiteinfo 的 filterword)
     */
    public static boolean containsSensitive(String[] texts) {
        // With no word list loaded, nothing counts as sensitive.
        if (AppConfig.sensitiveWords == null) {
            return false;
        }
        for (String text : texts) {
            for (String word : AppConfig.sensitiveWords) {
                // Empty words are skipped because every string contains the empty string, and null
                // texts are skipped; the first hit returns true.
                if (!TextUtils.isEmpty(word) && text != null && text.contains(word)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 去掉 html 标记,留下可朗读的文字
     */
    public static String formatText(String html) {
        return Html.fromHtml(html).toString().trim();
    }

    public static List<String> splitByLength(String text, int length) {
        List<String> list = new ArrayList<>();
        // Pieces are taken left to right and only the last can be shorter: 10 characters with
        // length 4 give pieces of 4, 4 and 2, and an empty text gives an empty list.
        for (int start = 0; start < text.length(); start += length) {
            list.add(text.substring(start, Math.min(text.length(), start + length)));
        }
        return list;
    }
}
