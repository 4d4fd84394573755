/*
 * Tests the QR scanner activity by feeding it synthetic preview frames instead of a real camera.
 * start grants or withholds the camera permission, launches CaptureActivity with the given extras
 * and fires surfaceCreated. frameWithCode draws a QR code into a frame of preview size, which the
 * tests pass straight to onPreviewFrame. The checks cover the result code, the decoded "result"
 * extra, and which of the URL or BID extras comes back.
 */
package com.brameza.karics.library.zxing.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brameza.xuepay.sdu.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaptureActivityTest {
    private static final int WIDTH = 640, HEIGHT = 480; // the preview size Robolectric's camera reports

    /** Starts the scanner with the extras and lets its preview surface come up. */
    private static CaptureActivity start(Intent intent, boolean cameraAllowed) {
        if (cameraAllowed) {
            // When cameraAllowed is false the permission is never granted, and
            // refusedCameraPermissionReturnsItsMessage relies on that.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        SurfaceView preview = activity.findViewById(R.id.preview_view);
        // Calls surfaceCreated on every callback the activity registered on the fake holder, so
        // its surface-dependent setup runs as if the preview had appeared.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return activity;
    }

    /** An NV21 frame with the text's QR code drawn in black on white in its luminance plane. */
    private static byte[] frameWithCode(String text) throws Exception {
        // NV21 is a full-size luminance plane followed by a chroma plane half that size: 640 × 480
        // = 307200 bytes plus 153600 gives 460800.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        // 0xFF makes the luminance plane white; the loop below only touches the first WIDTH ×
        // HEIGHT bytes, so the chroma bytes stay 0xFF.
        Arrays.fill(frame, (byte) 0xFF);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (code.get(x, y)) {
                    // Offsets 170 and 90 centre the 300-pixel code, because (640 − 300) / 2 = 170
                    // and (480 − 300) / 2 = 90; code row y starts at byte (y + 90) × 640.
                    frame[(y + 90) * WIDTH + x + 170] = 0;
                }
            }
        }
        return frame;
    }

    @Test
    public void decodedCodeComesBackWithTheUrlItWasGiven() throws Exception {
        CaptureActivity activity = start(new Intent().putExtra("URL", "http://shop/pay").putExtra("TYPE", "URL"), true);
        activity.onPreviewFrame(frameWithCode("user:1024"), null);

        ShadowActivity scanner = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, scanner.getResultCode());
        assertEquals("user:1024", scanner.getResultIntent().getStringExtra("result"));
        assertEquals("http://shop/pay", scanner.getResultIntent().getStringExtra("URL"));
        // No BID extra was given at launch, so none comes back; only the extras that were passed
        // in are expected in the result.
        assertNull(scanner.getResultIntent().getStringExtra("BID"));
    }

    @Test
    public void blankFrameKeepsScanningUntilAFrameHoldsACode() throws Exception {
        CaptureActivity activity = start(new Intent().putExtra("BID", "880011").putExtra("TYPE", "BID"), true);
        byte[] blank = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(blank, (byte) 0xFF);
        // A white frame holds no code, so the activity has to stay open and wait for the next
        // frame.
        activity.onPreviewFrame(blank, null);
        assertFalse(activity.isFinishing());

        activity.onPreviewFrame(frameWithCode("pay-code-42"), null);
        assertTrue(activity.isFinishing());
        assertEquals("pay-code-42", shadowOf(activity).getResultIntent().getStringExtra("result"));
        assertEquals("880011", shadowOf(activity).getResultIntent().getStringExtra("BID"));
    }

    @Test
    public void refusedCameraPermissionReturnsItsMessage() {
        CaptureActivity activity = start(new Intent().putExtra("URL", "http://shop/pay"), false);
        // Request code 0 with a single CAMERA denial stands for the user refusing the prompt,
        // since no grant was made in start.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.capture_camera_failed),
                shadowOf(activity).getResultIntent().getStringExtra("result"));
    }
}
