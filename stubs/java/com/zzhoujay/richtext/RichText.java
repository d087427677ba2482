// Stand-in for RichText (com.zzhoujay.richtext, not served): shows an HTML source in a TextView
// through the platform's Html.fromHtml (text and basic markup; images are not loaded).
package com.zzhoujay.richtext;

import android.text.Html;
import android.widget.TextView;

public class RichText {
    RichText(RichTextConfig config, TextView textView) {
        textView.setText(config.source == null ? "" : Html.fromHtml(config.source, Html.FROM_HTML_MODE_LEGACY));
    }

    /** An HTML source. */
    public static RichTextConfig.RichTextConfigBuild from(String source) {
        return new RichTextConfig.RichTextConfigBuild(source);
    }
}
