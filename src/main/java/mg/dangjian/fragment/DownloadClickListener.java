/*
 * Snackbar action that, on tap, downloads the callback's book URL into the given folder and file
 * name through the owning ListFragment's downloadFile.
 */
package mg.dangjian.fragment;

import android.view.View;

class DownloadClickListener implements View.OnClickListener {
    final OpenEbookCallback callback;
    final String filePath;
    final String fileName;

    DownloadClickListener(OpenEbookCallback callback, String filePath, String fileName) {
        this.callback = callback;
        this.filePath = filePath;
        this.fileName = fileName;
    }

    @Override
    public void onClick(View v) {
        callback.fragment.downloadFile(callback.url, filePath, fileName);
    }
}
