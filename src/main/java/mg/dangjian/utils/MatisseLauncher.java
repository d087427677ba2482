package mg.dangjian.utils;

import android.app.Activity;

import com.zhihu.matisse.MimeType;

import mg.dangjian.R;

public class MatisseLauncher {

    public static void openPicker(Activity activity, int requestCode, int maxCount) {
        com.zhihu.matisse.b_2 boxingConfig = com.zhihu.matisse.a_2.a(activity)
                .a(MimeType.ofImage());
        boxingConfig.c(R.style.Matisse_Dracula);
        boxingConfig.b(false);
        boxingConfig.a(true);
        boxingConfig.a(new com.zhihu.matisse.internal.entity.a_2(true, "mg.dangjian.fileprovider"));
        boxingConfig.b(maxCount);
        boxingConfig.c(true);
        boxingConfig.a(new MatisseGlideEngine());
        boxingConfig.a(requestCode);
    }
}
