// Stand-in for Kongzue DialogV3 (not served): global dialog settings.
package com.kongzue.dialog.util;

public class DialogSettings {
    public enum STYLE { STYLE_MATERIAL, STYLE_KONGZUE }

    public enum THEME { LIGHT, DARK }

    public static STYLE style = STYLE.STYLE_MATERIAL;
    public static THEME theme = THEME.LIGHT;
    /** Whether wait/tip dialogs close on the back key. */
    public static boolean cancelableTipDialog = false;
}
