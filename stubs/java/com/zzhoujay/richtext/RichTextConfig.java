// Stand-in for RichText (com.zzhoujay.richtext, not served): the source a RichText shows.
package com.zzhoujay.richtext;

import android.widget.TextView;

public class RichTextConfig {
    final String source;

    private RichTextConfig(String source) {
        this.source = source;
    }

    public static class RichTextConfigBuild {
        private final String source;

        RichTextConfigBuild(String source) {
            this.source = source;
        }

        /** Shows the source in the TextView. */
        public RichText into(TextView textView) {
            return new RichText(new RichTextConfig(source), textView);
        }
    }
}
