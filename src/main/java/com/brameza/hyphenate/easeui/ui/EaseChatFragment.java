/*
 * Runs one chat conversation. onActivityCreated reads the arguments and finds the views, then
 * setUpView binds the title bar, opens the conversation, fills MessageAdapter and registers the
 * message listener, which onDestroy removes again. Every outgoing message, whether typed, picked
 * or taken with the camera, goes through sendMessage: it marks group messages, lets the page
 * listener add attributes, sends, and reloads the list. The adapter always reloads the whole
 * conversation, so both sending and receiving only call refresh(). The EaseChatFragmentListener is
 * read at each use, except for the custom row provider, which is taken once in setUpView.
 */
package com.brameza.hyphenate.easeui.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.brameza.hyphenate.easeui.widget.EaseChatPrimaryMenu;
import com.brameza.hyphenate.easeui.widget.EaseTitleBar;
import com.brameza.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.brameza.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.brameza.xuepay.sdu.R;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat page with one user (arguments "chatType" 1) or group ("chatType" 2) named by "userId":
 * the conversation's messages, the input bar and the extend menu. It sends text, pictures and
 * files, and shows what the chat manager delivers to this conversation.
 */
public class EaseChatFragment extends Fragment {

    /** What a chat page built on this one adds: message attributes, custom rows, clicks. */
    public interface EaseChatFragmentListener {
        /** Called on every message before it is sent. */
        void onSetMessageAttributes(EMMessage message);

        /** The title bar's right button of a group chat was tapped. */
        void onEnterToChatDetails();

        void onAvatarClick(String username);

        /** True when the click was handled. */
        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        /** An extend menu item was tapped; true when the click was handled. */
        boolean onExtendMenuItemClick(int itemId, View view);

        /** The provider of custom rows, or null. */
        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    /**
     * Passed to startActivityForResult by selectPicFromCamera and checked in onActivityResult to
     * pick out the camera's result.
     */
    protected static final int REQUEST_CODE_CAMERA = 2;
    /** Extend menu item: send a file. */
    protected static final int ITEM_FILE = 12;

    /**
     * 1 for a one-to-one chat, 2 for a group. Only 2 changes behaviour here: the right title
     * button, the group conversation type and the group message type.
     */
    protected int chatType;
    protected String toChatUsername;
    protected EaseTitleBar titleBar;
    private EaseChatPrimaryMenu inputMenu;
    private ViewGroup extendMenu;
    private ListView messageList;
    private MessageAdapter adapter;
    private EMConversation conversation;
    private EaseChatFragmentListener chatFragmentListener;
    /**
     * The file the camera app is asked to write, kept so onActivityResult can send it.
     */
    private File cameraFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_chat, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing "chatType" counts as 1, a one-to-one chat.
        chatType = getArguments().getInt("chatType", 1);
        toChatUsername = getArguments().getString("userId");
        titleBar = getView().findViewById(R.id.title_bar);
        inputMenu = getView().findViewById(R.id.input_menu);
        extendMenu = getView().findViewById(R.id.extend_menu);
        messageList = getView().findViewById(R.id.message_list);
        // The views are found first because registerExtendMenuItem adds to extendMenu and
        // setUpView uses all of them.
        registerExtendMenuItem();
        setUpView();
    }

    /**
     * To get custom rows, set this before onActivityCreated, since setUpView takes the row
     * provider from it only once. Set later, the listener still gets clicks and attributes, but
     * the rows stay default.
     */
    public void setChatFragmentListener(EaseChatFragmentListener listener) {
        chatFragmentListener = listener;
    }

    /** Fills the page: title, conversation, message list and input; subclasses add to it. */
    protected void setUpView() {
        titleBar.setTitle(toChatUsername);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Only a group chat gets the right button, and EaseTitleBar shows that button only once a
        // listener is set.
        if (chatType == 2) {
            titleBar.setRightLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatFragmentListener != null) {
                        chatFragmentListener.onEnterToChatDetails();
                    }
                }
            });
        }
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
                chatType == 2 ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
        adapter = new MessageAdapter(chatFragmentListener == null ? null : chatFragmentListener.onSetCustomChatRowProvider());
        messageList.setAdapter(adapter);
        // Fills the list at once from the stored conversation and scrolls to its newest message.
        adapter.refresh();
        inputMenu.setChatPrimaryMenuListener(new EaseChatPrimaryMenu.EaseChatPrimaryMenuListener() {
            @Override
            public void onSendMessage(String content) {
                sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
            }
        });
        // Registered here and removed in onDestroy; the listener ignores delivered messages that
        // belong to other chats.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    /** Puts the items into the extend menu; each tap goes to onExtendMenuItemClick. */
    protected void registerExtendMenuItem() {
        Button item = new Button(getActivity());
        item.setText(R.string.ease_attach_file);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFragmentListener != null) {
                    // The returned flag is not used here; the listener learns only ITEM_FILE and
                    // the tapped button.
                    chatFragmentListener.onExtendMenuItemClick(ITEM_FILE, v);
                }
            }
        });
        extendMenu.addView(item);
    }

    private void sendMessage(EMMessage message) {
        // The type is set before onSetMessageAttributes, so the listener already sees a group
        // message as one.
        if (chatType == 2) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        if (chatFragmentListener != null) {
            chatFragmentListener.onSetMessageAttributes(message);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        // Reloads the list from the conversation and scrolls to the last message.
        adapter.refresh();
    }

    /** Sends the picture at a content or file Uri; a missing picture only shows a toast. */
    protected void sendPicByUri(Uri selectedImage) {
        // Same path rules as sendFileByUri; only the toast differs.
        String path = existingPath(selectedImage);
        if (path == null) {
            Toast.makeText(getActivity(), R.string.ease_cant_find_pictures, Toast.LENGTH_SHORT).show();
            return;
        }
        sendMessage(EMMessage.createImageSendMessage(path, false, toChatUsername));
    }

    /** Sends the file at a content or file Uri; a missing file only shows a toast. */
    protected void sendFileByUri(Uri uri) {
        String path = existingPath(uri);
        if (path == null) {
            Toast.makeText(getActivity(), R.string.ease_file_does_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        sendMessage(EMMessage.createFileSendMessage(path, toChatUsername));
    }

    /** The file path a Uri names (a content Uri through its data column), or null if no such file. */
    private String existingPath(Uri uri) {
        String path = uri.getPath();
        if ("content".equals(uri.getScheme())) {
            // A content Uri is resolved through the provider's DATA column, which holds the file
            // path of the item.
            Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor == null) {
                return null;
            }
            // No row means no path; the cursor is closed either way before the file is checked.
            path = cursor.moveToFirst() ? cursor.getString(0) : null;
            cursor.close();
        }
        // The path is returned only if the file exists, so callers never build a message for a
        // missing file.
        return path != null && new File(path).exists() ? path : null;
    }

    /** Opens the camera app; the picture it saves is sent when it returns. */
    protected void selectPicFromCamera() {
        // getExternalCacheDir() returns null when external storage is not available, and then
        // nothing is started.
        File dir = getActivity().getExternalCacheDir();
        if (dir == null) {
            Toast.makeText(getActivity(), R.string.ease_sd_card_does_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        // Named by the current time in milliseconds, so each shot gets a new file.
        cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
        // The authority is the package name plus ".fileprovider" and has to match the FileProvider
        // declared for the app, or getUriForFile throws.
        Uri output = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", cameraFile);
        // The write grant lets the camera app store the picture at the content Uri.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sends only on an OK result for the camera request, and only if the picture file was
        // written.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK && cameraFile.exists()) {
            sendMessage(EMMessage.createImageSendMessage(cameraFile.getAbsolutePath(), false, toChatUsername));
        }
    }

    /** Leaves the chat. */
    public void onBackPressed() {
        // The title bar's left button calls this too.
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in setUpView, so the chat manager stops calling into this
        // page.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    /** Shows messages the chat manager delivers to this conversation. */
    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                // A message belongs here when this chat's id is its receiver or its sender.
                if (toChatUsername.equals(message.getTo()) || toChatUsername.equals(message.getFrom())) {
                    // post runs the reload on the UI thread, where adapter changes have to happen.
                    messageList.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.refresh();
                        }
                    });
                    // One reload takes in the whole conversation, so the rest of the batch need
                    // not be checked.
                    return;
                }
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    /** The conversation's messages, oldest first, in default or custom rows. */
    private final class MessageAdapter extends BaseAdapter {
        private final EaseCustomChatRowProvider provider;
        /**
         * Empty until the first refresh(), which replaces it wholesale.
         */
        private List<EMMessage> messages = new ArrayList<>();

        MessageAdapter(EaseCustomChatRowProvider provider) {
            this.provider = provider;
        }

        /** Reloads the messages and scrolls to the newest. */
        void refresh() {
            // The conversation's list replaces the old one, so nothing is merged or appended here.
            messages = conversation.getAllMessages();
            notifyDataSetChanged();
            // Selecting the last position scrolls the newest message into view.
            messageList.setSelection(messages.size() - 1);
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Type 0 is the default row and custom types run from 1 to the provider's count. With
            // a count of 2 there are 3 types: 0, 1 and 2.
            return 1 + (provider == null ? 0 : provider.getCustomChatRowTypeCount());
        }

        @Override
        public int getItemViewType(int position) {
            // Without a provider every message uses type 0.
            return provider == null ? 0 : provider.getCustomChatRowType(getItem(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = getItem(position);
            // ListView hands back only a row of the same view type, so a recycled row already fits
            // this message and is only set up again.
            EaseChatRow row = (EaseChatRow) convertView;
            if (row == null && provider != null) {
                // A new row comes from the provider first; if the provider returns null, the
                // default row is used.
                row = provider.getCustomChatRow(message, position, this);
            }
            if (row == null) {
                row = new EaseChatRow(getActivity());
            }
            // The current listener is passed on every bind, so rows forward taps to whichever
            // listener is set now.
            row.setUpView(message, chatFragmentListener);
            return row;
        }
    }
}
