package mg.dangjian.utils;

import android.content.Context;
import android.content.Intent;

import java.io.File;

public class FileOpenUtils {

    // 按指定的MIME类型打开文件
    public static void openFile(Context context, File param, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        FileProviderUtils.setIntentDataAndType(context, intent, type, param, true);
        context.startActivity(intent);
    }

    // 根据文件后缀名选择对应的MIME类型并打开文件
    public static void openFileByName(Context context, File each) {
        if (!each.exists()) {
            return;
        }

        String fileType = each.getName().substring(each.getName().lastIndexOf(".") + 1, each.getName().length()).toLowerCase();
        switch (fileType) {
            case "m4a":
            case "mp3":
            case "mid":
            case "xmf":
            case "ogg":
            case "wav":
                openAudio(context, each);
                break;
            case "3gp":
            case "mp4":
                openVideo(context, each);
                break;
            case "jpg":
            case "gif":
            case "png":
            case "jpeg":
            case "bmp":
                openFile(context, each, "image/*");
                break;
            case "txt":
                openFile(context, each, "text/plain");
                break;
            case "doc":
            case "docx":
                openFile(context, each, "application/msword");
                break;
            case "xls":
            case "xlsx":
                openFile(context, each, "application/vnd.ms-excel");
                break;
            case "html":
            case "htm":
                openFile(context, each, "text/html");
                break;
            case "apk":
                openFile(context, each, "application/vnd.android.package-archive");
                break;
            case "ppt":
                openFile(context, each, "application/vnd.ms-powerpoint");
                break;
            case "pdf":
                openFile(context, each, "application/pdf");
                break;
            case "chm":
                openFile(context, each, "application/x-chm");
                break;
            default:
                openFile(context, each, "*/*");
        }
    }

    // 打开视频文件
    public static void openVideo(Context context, File param) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        FileProviderUtils.setIntentDataAndType(context, intent, "video/*", param, false);
        context.startActivity(intent);
    }

    // 打开音频文件
    private static void openAudio(Context context, File param) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        FileProviderUtils.setIntentDataAndType(context, intent, "audio/*", param, false);
        context.startActivity(intent);
    }

}
