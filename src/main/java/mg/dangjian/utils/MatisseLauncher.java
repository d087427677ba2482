package mg.dangjian.utils;

import android.app.Activity;

import com.zhihu.matisse.MimeType;

import mg.dangjian.R;

public class MatisseLauncher {

    public static void openPicker(Activity activity, int requestCode, int maxCount) {
        com.zhihu.matisse.SelectionCreator boxingConfig = com.zhihu.matisse.Matisse.from(activity)
                .choose(MimeType.ofImage());
        boxingConfig.theme(R.style.Matisse_Dracula);
        boxingConfig.countable(false);
        boxingConfig.capture(true);
        boxingConfig.captureStrategy(new com.zhihu.matisse.internal.entity.CaptureStrategy(true, "mg.dangjian.fileprovider"));
        boxingConfig.maxSelectable(maxCount);
        boxingConfig.originalEnable(true);
        boxingConfig.imageEngine(new MatisseGlideEngine());
        boxingConfig.forResult(requestCode);
    }
}
