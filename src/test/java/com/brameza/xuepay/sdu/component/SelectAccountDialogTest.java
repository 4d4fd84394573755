package com.brameza.xuepay.sdu.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brameza.xuepay.sdu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectAccountDialogTest {

    @Test
    public void tappingAnAccountPicksItAndClosesTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final SelectAccountDialog dialog = new SelectAccountDialog(activity, android.R.style.Theme_Dialog,
                Arrays.asList(new PayAccountItem("校园卡", false), new PayAccountItem("银行卡", true)));
        final int[] picked = {-1};
        dialog.setDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                picked[0] = dialog.getSelectedIndex();
            }
        });
        dialog.show();
        // The account in use is the one picked until another is tapped.
        assertEquals(1, dialog.getSelectedIndex());

        ((ListView) dialog.findViewById(R.id.lv_account)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, picked[0]);
        assertFalse(dialog.isShowing());
    }
}
