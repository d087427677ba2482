/*
 * Opens a local file in another app with an ACTION_VIEW intent. openFileByName maps the file's
 * extension to a MIME type and sends audio and video to their own helpers; each opening method
 * hands its intent to FileProviderUtils to attach the file's data and type before starting the
 * activity.
 */
package mg.dangjian.utils;

import android.content.Context;
import android.content.Intent;

import java.io.File;

public class FileOpenUtils {

    // 按指定的MIME类型打开文件
    public static void openFile(Context context, File file, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed when context is not an Activity, since starting an activity from
        // another context requires it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        FileProviderUtils.setIntentDataAndType(context, intent, type, file, true);
        context.startActivity(intent);
    }

    // 根据文件后缀名选择对应的MIME类型并打开文件
    public static void openFileByName(Context context, File file) {
        // A missing file is silently ignored: no intent is sent.
        if (!file.exists()) {
            return;
        }

        String fileType = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase();
        switch (fileType) {
            case "m4a":
            case "mp3":
            case "mid":
            case "xmf":
            case "ogg":
            case "wav":
                openAudio(context, file);
                break;
            case "3gp":
            case "mp4":
                openVideo(context, file);
                break;
            case "jpg":
            case "gif":
            case "png":
            case "jpeg":
            case "bmp":
                openFile(context, file, "image/*");
                break;
            case "txt":
                openFile(context, file, "text/plain");
                break;
            case "doc":
            case "docx":
                openFile(context, file, "application/msword");
                break;
            case "xls":
            case "xlsx":
                openFile(context, file, "application/vnd.ms-excel");
                break;
            case "html":
            case "htm":
                openFile(context, file, "text/html");
                break;
            case "apk":
                openFile(context, file, "application/vnd.android.package-archive");
                break;
            case "ppt":
                openFile(context, file, "application/vnd.ms-powerpoint");
                break;
            case "pdf":
                openFile(context, file, "application/pdf");
                break;
            case "chm":
                openFile(context, file, "application/x-chm");
                break;
            default:
                openFile(context, file, "*/*");
        }
    }

    // 打开视频文件
    public static void openVideo(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        FileProviderUtils.setIntentDataAndType(context, intent, "video/*", file, false);
        context.startActivity(intent);
    }

    // 打开音频文件
    private static void openAudio(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        FileProviderUtils.setIntentDataAndType(context, intent, "audio/*", file, false);
        context.startActivity(intent);
    }

}
