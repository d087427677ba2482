/*
 * Configures a Matisse selection for an activity. It limits choices to image MIME types, applies
 * the Matisse_Dracula style, adds a capture strategy with a file-provider authority and plugs in
 * GlideMatisseEngine, then passes the request code to builder.a.
 */
package jaltaro.dangjian.utils;

import android.app.Activity;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import jaltaro.dangjian.R;

public class MatisseHelper {
    public static void openPicker(Activity context, int requestCode, int selectNum) {
        // The authority given to CaptureStrategy must match a FileProvider declared for the app,
        // or FileProvider cannot build content URIs for captured photos.
        SelectionCreator builder = Matisse.from(context)
                .choose(MimeType.ofImage())
                .c(R.style.Matisse_Dracula)
                .b(false)
                .a(true)
                .captureStrategy(new CaptureStrategy(true, "mg.dangjian.fileprovider"))
                .b(selectNum)
                .c(true);

        // The engine is attached after the chain and before builder.a receives the request code.
        builder.imageEngine(new GlideMatisseEngine());
        builder.a(requestCode);
    }
}
