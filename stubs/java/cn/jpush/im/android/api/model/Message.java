// Stand-in for JMessage (IM service, not served and can't run here): one message of a conversation.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.api.BasicCallback;

public class Message {
    private final Conversation conversation;
    private final MessageContent content;
    private final UserInfo fromUser;
    private long createTime;
    private BasicCallback sendCompleteCallback;

    Message(Conversation conversation, MessageContent content, UserInfo fromUser) {
        this.conversation = conversation;
        this.content = content;
        this.fromUser = fromUser;
    }

    public MessageContent getContent() {
        return content;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    /** When it was sent (ms), 0 before that. */
    public long getCreateTime() {
        return createTime;
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        sendCompleteCallback = callback;
    }

    /** For JMessageClient.sendMessage: the callback set for this message. */
    public BasicCallback sendCallback() {
        return sendCompleteCallback;
    }

    /** For JMessageClient.sendMessage: the message is sent now and joins its conversation. */
    public void sent(long time) {
        createTime = time;
        conversation.add(this);
    }
}
