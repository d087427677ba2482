// Stand-in for JMessage (IM service, not served and can't run here): logs the user in memory;
// any password is accepted, since the IM server isn't rebuilt. Group conversations and their
// messages are kept in memory too (model.Conversation). Callbacks run on the main thread.
package cn.jpush.im.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;

import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {
    private static volatile UserInfo myInfo;

    public static void init(Context context, boolean msgRoaming) {
    }

    public static void setDebugMode(boolean debug) {
    }

    /** The logged-in user, or null until login succeeds (and after logout). */
    public static UserInfo getMyInfo() {
        return myInfo;
    }

    public static void login(String userName, String password, BasicCallback callback) {
        if (TextUtils.isEmpty(userName)) {
            reply(callback, 1, "Invalid user name");
            return;
        }
        myInfo = new UserInfo(userName);
        reply(callback, 0, "Success");
    }

    public static void logout() {
        myInfo = null;
    }

    public static void updateUserAvatar(File avatar, BasicCallback callback) {
        UserInfo user = myInfo;
        if (user == null) {
            reply(callback, 1, "Not logged in");
        } else if (avatar == null || !avatar.isFile()) {
            reply(callback, 2, "File not found");
        } else {
            user.setAvatarFile(avatar);
            reply(callback, 0, "Success");
        }
    }

    /** The group's conversation, or null while nothing was opened or sent in it. */
    public static Conversation getGroupConversation(long groupId) {
        return Conversation.group(groupId);
    }

    /** Sends as the logged-in user: the message joins its group's conversation. */
    public static void sendMessage(Message message) {
        if (myInfo == null) {
            reply(message.sendCallback(), 1, "Not logged in");
            return;
        }
        message.sent(System.currentTimeMillis());
        reply(message.sendCallback(), 0, "Success");
    }

    private static void reply(final BasicCallback callback, final int code, final String message) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, message);
            }
        });
    }
}
