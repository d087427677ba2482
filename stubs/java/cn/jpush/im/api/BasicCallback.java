// Stand-in for JMessage (IM service, not served and can't run here): result callback, 0 = success.
package cn.jpush.im.api;

public abstract class BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage);
}
