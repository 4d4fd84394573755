/*
 * A two-button message dialog. The constructor inflates the layout, finds the message and both
 * buttons, and makes cancel dismiss the dialog. The setters change the text, color, visibility and
 * confirm action afterwards.
 */
package com.brameza.xuepay.sdu.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;

/** A message with a confirm and a cancel button; cancel closes the dialog. */
public class MessageDialog extends Dialog {

    private final TextView messageText;
    private final TextView confirmButton;
    private final TextView cancelButton;

    public MessageDialog(Context context) {
        super(context, R.style.MessageDialogStyle);
        setContentView(R.layout.dialog_message);
        messageText = findViewById(R.id.tv_dialog_message);
        confirmButton = findViewById(R.id.btn_dialog_confirm);
        cancelButton = findViewById(R.id.btn_dialog_cancel);
        // Cancel is the only button with a built-in action.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setConfirmTextColor(int color) {
        confirmButton.setTextColor(color);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE; setting cancel to GONE leaves a single-button notice.
     */
    public void setConfirmVisibility(int visibility) {
        confirmButton.setVisibility(visibility);
    }

    public void setCancelVisibility(int visibility) {
        cancelButton.setVisibility(visibility);
    }

    /**
     * Confirm has no listener until this is called. If the dialog should close on confirm, the
     * given listener must dismiss it.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }
}
