/*
 * Drives a chat screen end to end under Robolectric. The test registers a message listener with
 * the chat manager, opens an EaseChatFragment for user "zhangsan", then types and sends text. It
 * checks the conversation's last message, that the listener saw that same message exactly once,
 * that the list shows one row, and that the input was cleared.
 */
package com.brameza.hyphenate.easeui.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.brameza.xuepay.sdu.R;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EaseChatFragmentTest {

    @Test
    public void typedTextIsSentIntoTheConversationAndReachesListeners() {
        final List<EMMessage> received = new ArrayList<>();
        // Registered before the send, so that when the sent message is delivered to
        // onMessageReceived it is captured in received.
        EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
            @Override public void onMessageReceived(List<EMMessage> messages) { received.addAll(messages); }
            @Override public void onCmdMessageReceived(List<EMMessage> messages) { }
            @Override public void onMessageReadAckReceived(List<EMMessage> messages) { }
            @Override public void onMessageDeliveryAckReceived(List<EMMessage> messages) { }
            @Override public void onMessageChanged(EMMessage message, Object change) { }
        });
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EaseChatFragment chat = new EaseChatFragment();
        Bundle args = new Bundle();
        // These arguments pick the conversation the sent message goes to, which is checked below
        // through sent.getTo() and the getConversation lookup.
        args.putInt("chatType", 1);
        args.putString("userId", "zhangsan");
        chat.setArguments(args);
        // commitNow attaches the fragment synchronously, so its views already exist for the
        // findViewById calls that follow.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, chat).commitNow();

        ((EditText) activity.findViewById(R.id.et_sendmessage)).setText("你好");
        activity.findViewById(R.id.btn_send).performClick();
        // Runs the work the send posted to the main looper, so the list and the input field are
        // updated before the checks.
        shadowOf(activity.getMainLooper()).idle();

        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation("zhangsan", EMConversation.EMConversationType.Chat, false);
        EMMessage sent = conversation.getLastMessage();
        assertEquals("你好", ((EMTextMessageBody) sent.getBody()).getMessage());
        assertEquals("zhangsan", sent.getTo());
        // Exactly one message: the listener must not see the send twice, and the one it got must
        // equal the conversation's last message.
        assertEquals(1, received.size());
        assertEquals(sent, received.get(0));
        assertEquals(1, ((ListView) activity.findViewById(R.id.message_list)).getAdapter().getCount());
        assertEquals("", ((EditText) activity.findViewById(R.id.et_sendmessage)).getText().toString());
    }
}
