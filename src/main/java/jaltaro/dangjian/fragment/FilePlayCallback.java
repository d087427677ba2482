/*
 * Handles the result of the storage permission request that ListFragment.openEbook makes for one
 * e-book URL. In a(), the local path is the value of i.a() plus the URL's last segment. If that
 * file is missing, a snackbar offers a download through DownloadClickListener, which reuses this
 * object's fragment and url. If it exists, HwTxtPlayActivity opens with the path and the user's
 * time value. b() only shows a message.
 */
package jaltaro.dangjian.fragment;

import android.content.Intent;
import android.text.TextUtils;

import com.bifan.txtreaderlib.main.n;
import com.bifan.txtreaderlib.ui.HwTxtPlayActivity;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.i;
import com.blankj.utilcode.util.p;

import java.io.File;

import jaltaro.dangjian.config.AppConfig;

class FilePlayCallback implements PermissionUtils.d {
    final ListFragment fragment;
    final String url;

    FilePlayCallback(ListFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void a() {
        // Takes the text after the last slash, e.g. a URL ending in /books/x.txt gives x.txt; a
        // URL with no slash is used whole, since lastIndexOf returns -1.
        String  fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
        String dir = i.a();
        if (TextUtils.isEmpty(dir + "/" + fileName) || !new File(dir + "/" + fileName).exists()) {
            SnackbarUtils snackbar = SnackbarUtils.a(fragment.refreshLayout);
            snackbar.a("文件不存在");
            snackbar.a("是否立即下载", -1, new DownloadClickListener(this, dir, fileName));
            snackbar.a();
        } else {
            n.b(fragment.context, false);
            // Throws NumberFormatException unless the user's time is a plain decimal int.
            int iResult = Integer.parseInt(AppConfig.userInfo.getData().getTime());
            Intent intent = new Intent();
            intent.putExtra("time", iResult);
            intent.putExtra("FilePath", dir + "/" + fileName);
            intent.setClass(fragment.context, HwTxtPlayActivity.class);
            fragment.startActivity(intent);
        }
    }

    @Override
    public void b() {
        p.b("功能所需权限被禁用");
    }
}
