/*
 * Shows the signed-in user's recent chat conversations below two shortcut rows that open the
 * new-friends and address-book screens. initViews fills the list from the chat SDK. After that,
 * the list is rebuilt by posting message 2 to handler, which requestRefresh does on resume, on
 * destroy and whenever messageListener sees new chat or command messages. loadConversations drops
 * empty conversations and the one named "admin", and sortConversations puts the rest newest first.
 * Tapping a row opens ChatActivity for that peer or group.
 */
package com.brameza.xuepay.sdu.views.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.brameza.hyphenate.easeui.ui.EaseConversationListFragment;
import com.brameza.hyphenate.easeui.widget.EaseConversationList;
import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.utils.LanguageHelper;
import com.brameza.xuepay.sdu.views.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 联系人页面
 */

public class FriendsFragmentActivity extends BaseFragment implements View.OnClickListener{
    private View rootView;
    private LinearLayout newFriendsLayout;
    private LinearLayout addressLayout;
    private TextView newFriendText, contactsText;
    private EaseConversationList conversationList;
    private EaseConversationListFragment.EaseConversationListItemClickListener itemClickListener;
    /**
     * On each refresh, handler clears and refills this same list object, then calls
     * conversationList.refresh().
     */
    private List<EMConversation> conversations = new ArrayList<EMConversation>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_friends, container, false);
        initViews();
        return rootView;
    }

    private void initViews(){
        newFriendsLayout = rootView.findViewById(R.id.ll_newfriends);
        addressLayout = rootView.findViewById(R.id.ll_address);
        newFriendsLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);

        newFriendText = rootView.findViewById(R.id.txtNewFriend);
        contactsText = rootView.findViewById(R.id.txtContacts);
        // English labels replace the layout's default texts only when the app language is not
        // Chinese.
        if(!LanguageHelper.getInstance().isChinese()){
            newFriendText.setText(R.string.newFriend_e);
            contactsText.setText(R.string.mail_list_e);
        }
        conversationList = rootView.findViewById(R.id.list);
        conversations.clear();
        conversations.addAll(loadConversations());
        conversationList.init(conversations);

        // Registered each time the view is created and removed in onDestroy. Its callbacks do
        // nothing but call requestRefresh.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);

        if (itemClickListener!= null) {
            conversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    EMConversation conversation = conversationList.getItem(position);
                    itemClickListener.onListItemClicked(conversation);
                }
            });
        }
        conversationList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // This listener is set after the optional one above. An AdapterView keeps a single
        // item-click listener, so this one handles the taps.
        conversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EMConversation conversation = conversationList.getItem(position);
                String username = conversation.getUserName();
                // Choosing one's own conversation only shows a toast. Otherwise ChatActivity gets
                // chatType 2 for a group or 1 for a single chat, plus the conversation's user name
                // as userId.
                if (username.equals(EMClient.getInstance().getCurrentUser()))
                    Toast.makeText(getActivity(), R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
                else {
                    // start chat acitivity
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    if(conversation.isGroup()){
                        intent.putExtra("chatType", 2);
                    }else{
                        intent.putExtra("chatType", 1);
                    }
                    intent.putExtra("userId", username);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.ll_newfriends:
                intent = new Intent(getActivity(), NewFriendActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_address:
                intent = new Intent(getActivity(), AddressActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * The no-argument Handler is bound to the thread that creates the fragment, so message 2
     * rebuilds the list there, whatever thread called requestRefresh. Other message codes are
     * ignored.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    conversations.clear();
                    conversations.addAll(loadConversations());
                    conversationList.refresh();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * refresh ui
     */
    public void requestRefresh() {
        // Skipping the send while a message 2 is still queued folds a burst of triggers, such as
        // several incoming messages, into one reload.
        if (!handler.hasMessages(2)) {
            handler.sendEmptyMessage(2);
        }
    }


    protected List<EMConversation> loadConversations() {
        // get all conversations
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
        // The SDK's conversation map is iterated while holding its monitor. Only conversations
        // with at least one message and a user name other than "admin" are kept, each paired with
        // its last message time as the sort key.
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                if (conversation.getAllMessages().size() != 0 && !conversation.getUserName().equals("admin")) {
                    sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                }
            }
        }
        // A failure while sorting is printed and swallowed, so the list still loads in whatever
        // order sortList then has.
        try {
            sortConversations(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<EMConversation> list = new ArrayList<EMConversation>();
        for (Pair<Long, EMConversation> sortItem : sortList) {
            list.add(sortItem.second);
        }
        return list;
    }

    /**
     * sort conversations according time stamp of last message
     *
     * @param conversationList
     */
    private void sortConversations(List<Pair<Long, EMConversation>> conversationList) {
        Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {
                // Later timestamps sort first: for keys 100 and 200, con2 > con1 returns 1, which
                // puts the 200 pair ahead. Equal times compare as 0 and keep their order, since
                // Collections.sort is stable.
                if (con1.first.equals(con2.first)) {
                    return 0;
                } else if (con2.first > con1.first) {
                    return 1;
                } else {
                    return -1;
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the screen comes back, which picks up messages sent or received while
        // it was hidden.
        requestRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestRefresh();
        conversations.clear();
        // Unregisters the listener added in initViews so the SDK stops calling into this fragment.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    /**
     * Only received chat and command messages trigger a reload. Read, delivery and change
     * notifications are ignored.
     */
    EMMessageListener messageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // notify new message
            requestRefresh();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            requestRefresh();
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> message) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };
}
