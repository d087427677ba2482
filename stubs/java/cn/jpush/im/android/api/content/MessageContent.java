// Stand-in for JMessage (IM service, not served and can't run here): the body of a message.
package cn.jpush.im.android.api.content;

public abstract class MessageContent {
}
