// Stand-in for zzhoujay RichText (not served): from(html) builds a config, into(TextView) shows the
// HTML through android.text.Html.
package com.zzhoujay.richtext;


public class RichText {

    public static RichTextConfig.RichTextConfigBuild from(String source) {
        return new RichTextConfig.RichTextConfigBuild(source);
    }
}
