package com.brameza.hyphenate.easeui.ui;

import android.support.v4.app.FragmentActivity;

/** Base of the chat screens: a fragment activity that hosts an EaseChatFragment. */
public class EaseBaseActivity extends FragmentActivity {
}
