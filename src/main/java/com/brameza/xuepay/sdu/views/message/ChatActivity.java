/*
 * Hosts one conversation in a ChatFragment, passes the launching intent's extras straight to it,
 * and keeps a static reference to the live instance.
 */
package com.brameza.xuepay.sdu.views.message;

import android.content.Intent;
import android.os.Bundle;

import com.hyphenate.util.EasyUtils;
import com.brameza.hyphenate.easeui.ui.EaseBaseActivity;
import com.brameza.hyphenate.easeui.ui.EaseChatFragment;
import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.views.MainActivity;

/**
 * 聊天activity Activity
 */
public class ChatActivity extends EaseBaseActivity{
    /**
     * Set in onCreate and cleared in onDestroy, so other code sees null once the screen is gone.
     */
    public static ChatActivity instance;
    String userId;
    private EaseChatFragment chatFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);
        instance = this;
        //get user id or group id
        userId = getIntent().getExtras().getString("userId");

        chatFragment = new ChatFragment();
        //pass parameters to chat fragment
        chatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // make sure only one chat activity is opened
        String username = intent.getStringExtra("userId");
        // A different userId finishes this screen and starts a new one with the incoming intent,
        // so each chat screen shows exactly one conversation.
        if (userId.equals(username))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }

    }
    @Override
    public void onBackPressed() {
        chatFragment.onBackPressed();
        // When the chat is the only activity in the task, MainActivity is opened so that backing
        // out does not leave the app.
        if (EasyUtils.isSingleActivity(this)) {
            Intent intent = new Intent(ChatActivity.this, MainActivity.class);
            startActivity(intent);
        }
    }
}
