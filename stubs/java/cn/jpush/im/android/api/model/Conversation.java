// Stand-in for JMessage (IM service, not served and can't run here): a group's conversation. The
// IM service's store is memory: each group's messages stay here while the process lives.
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;

public class Conversation {
    private static final Map<Long, Conversation> groups = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();

    private Conversation() {
    }

    /** The group's conversation, made on first use. */
    public static synchronized Conversation createGroupConversation(long groupId) {
        Conversation c = groups.get(groupId);
        if (c == null) groups.put(groupId, c = new Conversation());
        return c;
    }

    /** The group's conversation, or null while it has none (JMessageClient.getGroupConversation). */
    public static synchronized Conversation group(long groupId) {
        return groups.get(groupId);
    }

    /** The messages sent in this group, oldest first. */
    public synchronized List<Message> getAllMessage() {
        return new ArrayList<>(messages);
    }

    /** A text message from the logged-in user, sent by JMessageClient.sendMessage. */
    public Message createSendTextMessage(String text) {
        return new Message(this, new TextContent(text), JMessageClient.getMyInfo());
    }

    synchronized void add(Message message) {
        messages.add(message);
    }
}
