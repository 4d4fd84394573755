/*
 * Checks the update flow from version check to installer. VersionUpdateActivity asks the server
 * for the newest version and shows a dialog with the release notes. On confirmation it downloads
 * the package while a popup shows progress, then starts the install intent. The dialog appears
 * asynchronously and the popup closes when the download ends, so both are waited for with
 * TestSupport.await. The install goes through FileProvider, whose static root cache is cleared
 * before and after the test.
 */
package com.brameza.xuepay.sdu.views;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateActivityTest {

    /**
     * Started once for the class; the version answer and the package download both come from it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    /**
     * FileProvider keeps the roots it first read for good, but each test here has its own
     * external cache directory: forget them around this test, which installs through it.
     */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider keeps its roots in the private static map sCache, so reflection is needed
        // to reach and clear it.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void newerVersionOffersTheUpdateAndDownloadsItWithProgress() throws Exception {
        // The server offers version code 2, the app is 1.
        Robolectric.setupActivity(VersionUpdateActivity.class);
        // The dialog opens only after the version answer arrives, so reading it right after setup
        // would find nothing.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup notes = dialog.findViewById(R.id.ll_update_des_container);
        assertEquals("1.修复已知问题", ((TextView) notes.getChildAt(0)).getText().toString());
        assertEquals("2.付款码更稳定", ((TextView) notes.getChildAt(1)).getText().toString());
        // of the server's four entries, the first three are shown
        assertEquals(3, notes.getChildCount());
        assertEquals("3.新增挂失提醒", ((TextView) notes.getChildAt(2)).getText().toString());

        // Confirming dismisses the dialog and opens the progress popup, which is read from the
        // application shadow because it is not a dialog.
        dialog.findViewById(R.id.btn_update_Ok).performClick();
        assertFalse(dialog.isShowing());
        final PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup notice = (ViewGroup) popup.getContentView();
        final SeekBar progress = notice.findViewById(R.id.pgb_pro);
        // The popup closes when the download completes; at that point the bar must read 100 and
        // its label 100%.
        TestSupport.await(() -> !popup.isShowing());
        assertEquals(100, progress.getProgress());
        assertEquals("100%", ((TextView) notice.findViewById(R.id.iv_bird)).getText().toString());
        // The installer intent is read from the application shadow and must carry the Android
        // package MIME type.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
