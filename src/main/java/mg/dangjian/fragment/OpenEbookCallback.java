/*
 * Storage-permission callback for one e-book. It derives the local file name and folder from the
 * book URL and opens the text reader when that file exists; otherwise it offers a download that
 * leads back to ListFragment.downloadFile.
 */
package mg.dangjian.fragment;

import android.content.Intent;
import android.text.TextUtils;

import com.bifan.txtreaderlib.main.TxtConfig;
import com.bifan.txtreaderlib.ui.HwTxtPlayActivity;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.File;

import mg.dangjian.system.AppConfig;

/**
 * Runs once storage permission is resolved. onGranted() opens the book if it is already on disk;
 * onDenied() only reports the denial.
 */
class OpenEbookCallback implements PermissionUtils.SimpleCallback {
    final String url;
    final ListFragment fragment;

    OpenEbookCallback(ListFragment fragment, String upFile) {
        this.fragment = fragment;
        this.url = upFile;
    }

    @Override
    public void onGranted() {
        // The file name is the last URL segment, so ".../files/a.txt" gives "a.txt"; the file is
        // looked for in the app's external download directory.
        String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
        String filePath = PathUtils.getExternalAppDownloadPath();
        boolean exists = !TextUtils.isEmpty(filePath + "/" + fileName)
                && new File(filePath + "/" + fileName).exists();
        if (exists) {
            // Switches vertical page mode off before the reader starts.
            TxtConfig.saveIsOnVerticalPageMode(fragment.getContext(), false);
            // Passes the user's jilu_time_inter to the reader as an int under time; a non-numeric
            // value throws NumberFormatException.
            int time = Integer.parseInt(AppConfig.userInfo.getInfo().getJilu_time_inter());
            Intent intent = new Intent();
            intent.putExtra("time", time);
            intent.putExtra("FilePath", filePath + "/" + fileName);
            intent.setClass(fragment.getContext(), HwTxtPlayActivity.class);
            fragment.startActivity(intent);
        } else {
            SnackbarUtils utils = SnackbarUtils.with(fragment.refreshLayout);
            utils.setMessage("文件不存在");
            // The action carries this callback, so the download reuses the URL, folder and name
            // checked above.
            utils.setAction("是否立即下载", -1, new DownloadClickListener(this, filePath, fileName));
            utils.show();
        }
    }

    @Override
    public void onDenied() {
        ToastUtils.showShort("功能所需权限被禁用");
    }

}
