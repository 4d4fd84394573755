/*
 * Binds the input bar's children once its layout has been inflated. The photo, camera and folder
 * buttons go into static fields, and the send button hands the typed text to the one listener,
 * which the chat page sets through setChatPrimaryMenuListener.
 */
package com.brameza.hyphenate.easeui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brameza.xuepay.sdu.R;

/**
 * The input bar of the chat page: the photo, camera and folder buttons, the text field and the
 * send button. The three buttons are static, so the chat page that binds them after inflating
 * reaches the bar's current ones.
 */
public class EaseChatPrimaryMenu extends LinearLayout {
    /**
     * Static, so each bar that finishes inflating overwrites them; they point at the buttons of
     * the most recently inflated bar.
     */
    public static View buttonPhoto;
    public static View buttonTakePhoto;
    public static View buttonFolder;

    public interface EaseChatPrimaryMenuListener {
        void onSendMessage(String content);
    }

    private EditText editText;
    private EaseChatPrimaryMenuListener listener;

    public EaseChatPrimaryMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Assigned only when inflation ends; before that the statics are null or still hold an
        // earlier bar's buttons.
        buttonPhoto = findViewById(R.id.btn_photo);
        buttonTakePhoto = findViewById(R.id.btn_take_photo);
        buttonFolder = findViewById(R.id.btn_folder);
        editText = findViewById(R.id.et_sendmessage);
        // Sends the typed text and clears the field; an empty field sends nothing.
        findViewById(R.id.btn_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString();
                // With no listener set, the text stays in the field instead of being cleared.
                if (!TextUtils.isEmpty(content) && listener != null) {
                    // The field is cleared before the listener runs.
                    editText.setText("");
                    listener.onSendMessage(content);
                }
            }
        });
    }

    public void setChatPrimaryMenuListener(EaseChatPrimaryMenuListener listener) {
        this.listener = listener;
    }
}
