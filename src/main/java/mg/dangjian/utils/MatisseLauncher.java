/*
 * Opens the Matisse image picker for an activity; the selection comes back to that activity's
 * onActivityResult under requestCode.
 */
package mg.dangjian.utils;

import android.app.Activity;

import com.zhihu.matisse.MimeType;

import mg.dangjian.R;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

public class MatisseLauncher {

    public static void openPicker(Activity activity, int requestCode, int maxCount) {
        SelectionCreator boxingConfig = Matisse.from(activity)
                .choose(MimeType.ofImage());
        boxingConfig.theme(R.style.Matisse_Dracula);
        boxingConfig.countable(false);
        boxingConfig.capture(true);
        // Camera capture uses this FileProvider authority, which must match a provider declared
        // for the app.
        boxingConfig.captureStrategy(new CaptureStrategy(true, "mg.dangjian.fileprovider"));
        // Caps how many images can be selected at maxCount.
        boxingConfig.maxSelectable(maxCount);
        boxingConfig.originalEnable(true);
        boxingConfig.imageEngine(new MatisseGlideEngine());
        boxingConfig.forResult(requestCode);
    }
}
