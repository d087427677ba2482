/*
 * Snackbar action that downloads the missing e-book, passing the callback's URL and the directory
 * and file name FilePlayCallback computed to that callback's fragment.startDownload.
 */
package jaltaro.dangjian.fragment;

import android.view.View;

class DownloadClickListener implements View.OnClickListener{
    final FilePlayCallback callback;
    final String dir;
    final String fileName;

    DownloadClickListener(FilePlayCallback callback, String dir, String fileName) {
        this.callback = callback;
        this.dir = dir;
        this.fileName = fileName;
    }

    @Override
    public void onClick(View v) {
        callback.fragment.startDownload(callback.url, dir, fileName);
    }
}
