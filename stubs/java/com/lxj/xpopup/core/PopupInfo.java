// Stand-in for XPopup 1.8.x (not served): the options a Builder hands to its popup.
package com.lxj.xpopup.core;

public class PopupInfo {
    public Boolean autoOpenSoftInput = false;
}
