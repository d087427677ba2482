/*
 * Shows and sends text messages in one IM group conversation. initViews reads the group id, gets
 * or creates the conversation, and binds its stored messages to a list adapter. onClick builds a
 * text message, attaches a completion callback and sends it. The messages list is shared by the
 * activity and the adapter, so the send callback refreshes the screen by refilling that same list
 * in place.
 */
package mg.dangjian.activity;

import android.os.Bundle;
import com.chenenyu.router.annotation.Route;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.widget.TitleBar;

/**
 * 支部聊天: the IM group whose id the route hands over ("data"), its messages and a text to send
 */
@Route("branch_chat")
public class BranchChatActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private RecyclerView messageRecycler;
    private EditText contentEdit;
    private Button sendButton;

    Conversation conversation;
    List<Message> messages;
    BaseQuickAdapter<Message, BaseViewHolder> adapter;
    /**
     * Month-day and hour-minute only, with no year: a message sent at 14:05 on 7 March shows as
     * 03-07 14:05.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_chat);
        // initViews must run before the title bar setup because it is what assigns titleBar.
        initViews();
        initTitleBarWithTitle(titleBar, "支部聊天");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        messageRecycler = findViewById(R.id.rv_data);
        contentEdit = findViewById(R.id.et_content);
        sendButton = findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);

        // A missing extra yields group id 0. When no conversation exists for the id yet, one is
        // created locally so the later calls always have a conversation to use.
        long groupId = getIntent().getLongExtra("data", 0);
        conversation = JMessageClient.getGroupConversation(groupId);
        if (conversation == null) {
            conversation = Conversation.createGroupConversation(groupId);
        }
        messages = conversation.getAllMessage();
        adapter = new BaseQuickAdapter<Message, BaseViewHolder>(R.layout.layout_chat_message_item, messages) {
            @Override
            protected void convert(BaseViewHolder helper, Message item) {
                // Rows whose content is not text show an empty content line instead of failing the
                // cast.
                helper.setText(R.id.tv_name, item.getFromUser().getUserName())
                        .setText(R.id.tv_time, TimeUtils.millis2String(item.getCreateTime(), timeFormat))
                        .setText(R.id.tv_content, item.getContent() instanceof TextContent ? ((TextContent) item.getContent()).getText() : "");
            }
        };
        messageRecycler.setAdapter(adapter);
        // Math.max keeps the position at 0 when there are no messages (0 - 1 would give -1);
        // otherwise the list opens on the newest row.
        messageRecycler.scrollToPosition(Math.max(0, messages.size() - 1));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            // Whitespace-only input trims to empty and is dropped without sending.
            String text = contentEdit.getEditableText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            Message message = conversation.createSendTextMessage(text);
            // The callback is attached before sendMessage so it is in place when the send
            // finishes.
            message.setOnSendCompleteCallback(new BasicCallback() {
                @Override
                public void gotResult(int responseCode, String responseMessage) {
                    if (responseCode == 0) {
                        // Response code 0 is success. The typed text is cleared only then, so
                        // after a failure it stays in the box to resend.
                        contentEdit.setText("");
                        // The adapter was built over this same list object, so clearing and
                        // refilling it, then notifying, redraws every row with the sent message
                        // included.
                        messages.clear();
                        messages.addAll(conversation.getAllMessage());
                        adapter.notifyDataSetChanged();
                        messageRecycler.scrollToPosition(messages.size() - 1);
                    } else {
                        ToastUtils.showShort("发送失败:" + responseMessage);
                    }
                }
            });
            JMessageClient.sendMessage(message);
        }
    }
}
