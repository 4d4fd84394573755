/*
 * A spinner dialog whose style and layout are set in its constructor.
 */
package com.brameza.xuepay.sdu.component;

import android.app.Dialog;
import android.content.Context;

import com.brameza.xuepay.sdu.R;

/** A small spinner shown while a request runs; it stays until dismissed. */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialogStyle);
        setContentView(R.layout.dialog_loading);
        // Only touches outside the dialog are ignored; the back key still follows Dialog's
        // default.
        setCanceledOnTouchOutside(false);
    }
}
