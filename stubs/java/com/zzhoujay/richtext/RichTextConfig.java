// Stand-in for zzhoujay RichText's RichTextConfig (not served): the builder RichText.from returns.
package com.zzhoujay.richtext;

import android.text.Html;
import android.widget.TextView;

public final class RichTextConfig {

    public static final class RichTextConfigBuild {
        private final String source;

        RichTextConfigBuild(String source) {
            this.source = source;
        }

        public RichText into(TextView textView) {
            textView.setText(source == null ? "" : Html.fromHtml(source));
            return new RichText();
        }
    }
}
