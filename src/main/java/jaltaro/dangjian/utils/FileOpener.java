package jaltaro.dangjian.utils;

import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * Opens files with a matching app, chosen by file extension.
 */
public class FileOpener {
    /**
     * Starts the viewer in a new task and passes true to FileProviderHelper, while the audio and
     * video paths pass false.
     */
    public static void openFileWithMime(Context context, File file, String mimeType) {
        Intent httpIntent = new Intent(Intent.ACTION_VIEW);
        httpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        httpIntent.addCategory(Intent.CATEGORY_DEFAULT);
        FileProviderHelper.setIntentDataAndType(context, httpIntent, mimeType, file, true);
        // If no installed app accepts the intent, startActivity throws ActivityNotFoundException
        // to the caller.
        context.startActivity(httpIntent);
    }

    public static void openFile(Context context, File file) {
        // A missing file returns silently, so the caller gets no signal.
        if (!file.exists()) {
            return;
        }
        /* 取得扩展名 */
        String end = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase();

        /* 依扩展名的类型决定MimeType */
        switch (end) {
            // The extension is everything after the last dot, lower-cased, so "Report.PDF" gives
            // "pdf". A name with no dot yields the whole name, so "README" gives "readme", which
            // falls to the default case.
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
                openFileWithMime(context, file, "image/*");
                break;
            case "txt":
                openFileWithMime(context, file, "text/plain");
                break;
            case "doc":
            case "docx":
                // doc and docx share one type, as do xls and xlsx below.
                openFileWithMime(context, file, "application/msword");
                break;
            case "xls":
            case "xlsx":
                openFileWithMime(context, file, "application/vnd.ms-excel");
                break;
            case "html":
            case "htm":
                openFileWithMime(context, file, "text/html");
                break;
            case "apk":
                openFileWithMime(context, file, "application/vnd.android.package-archive");
                break;
            case "ppt":
                openFileWithMime(context, file, "application/vnd.ms-powerpoint");
                break;
            case "pdf":
                openFileWithMime(context, file, "application/pdf");
                break;
            case "chm":
                openFileWithMime(context, file, "application/x-chm");
                break;
            default:
                openFileWithMime(context, file, "*/*");
        }
    }

    public static void openVideo(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        FileProviderHelper.setIntentDataAndType(context, intent, "video/*", file, false);
        context.startActivity(intent);

    }

    /**
     * Private; within this class it is reached only from openFile, for the six audio extensions.
     */
    private static void openAudio(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        FileProviderHelper.setIntentDataAndType(context, intent, "audio/*", file, false);
        context.startActivity(intent);
    }
}
