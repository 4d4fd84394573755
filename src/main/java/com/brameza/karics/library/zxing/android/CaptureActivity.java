/*
 * Ties the camera to the activity and the preview surface. The camera opens once both a surface
 * and the permission are there: through surfaceCreated on the first start and onResume after that.
 * It closes in onPause. Frames arrive one at a time through a one-shot preview callback, and
 * onPreviewFrame either finishes with the result or re-arms the callback for the next frame. Any
 * failure to open the camera, a refused permission included, goes through fail(), which closes the
 * camera and finishes with RESULT_CANCELED.
 */
package com.brameza.karics.library.zxing.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brameza.xuepay.sdu.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Code scanner: shows the back camera's preview and decodes its frames with zxing until one holds
 * a code. It then returns RESULT_OK with the text in "result" and the "URL" and "BID" it was
 * started with, so the caller knows where the text goes. When the camera cannot be used (no camera,
 * permission refused) it returns RESULT_CANCELED with the reason in "result".
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Reused for every frame and reset after each decode attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed; onResume uses it to tell whether
     * the surface already exists.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Non-null only while the camera is open; closeCamera sets it back to null so openCamera can
     * open it again.
     */
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a first start the surface comes later, and surfaceCreated opens the camera.
        if (surfaceHolder != null) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // Closed before super.onPause(), so the camera is released while this screen is in the
        // background.
        closeCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // onResume then waits for the next surfaceCreated instead of opening the camera on a
        // destroyed surface.
        surfaceHolder = null;
    }

    private void openCamera() {
        // Prevents a second open when both surfaceCreated and onResume call this, and any open
        // while the activity is finishing.
        if (camera != null || isFinishing()) {
            return;
        }
        // Without the permission the screen asks for it; once granted, onResume opens the camera.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // onRequestPermissionsResult does not check this request code and only acts on a
            // refusal.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
            return;
        }
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
            // Rotates the on-screen preview by 90 degrees for a portrait screen; the frames passed
            // to onPreviewFrame keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            // Asks for a single frame; onPreviewFrame asks for the next one only when a frame held
            // no code.
            camera.setOneShotPreviewCallback(this);
        } catch (IOException | RuntimeException e) {
            // Any failure, a missing camera included, ends the activity with the cancel result.
            fail();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as from an interrupted request, counts as a refusal.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            fail();
        }
    }

    private void fail() {
        closeCamera();
        // The caller gets the reason text under the same "result" key that a decoded code would
        // use.
        setResult(RESULT_CANCELED, new Intent().putExtra("result", getString(R.string.capture_camera_failed)));
        finish();
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed before stopping, so no later frame is handed to
            // onPreviewFrame for a released camera.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Decodes one preview frame (its luminance plane) on the thread that opened the camera. A frame
     * without a readable code asks for the next one.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera ignored) {
        // A frame that arrives after closeCamera is dropped.
        if (camera == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Uses the whole frame, with no cropping and no mirroring. In the default NV21 preview
        // format the first width×height bytes are the luminance plane, so a 1280×720 preview gives
        // 921600 bytes of it.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // HybridBinarizer turns the luminance into black and white before the readers search
            // it for any supported format.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            Intent intent = new Intent();
            intent.putExtra("result", result.getText());
            // URL and BID are copied unchanged from the starting intent, so the caller knows where
            // the text goes.
            intent.putExtra("URL", getIntent().getStringExtra("URL"));
            intent.putExtra("BID", getIntent().getStringExtra("BID"));
            setResult(RESULT_OK, intent);
            finish();
        } catch (ReaderException e) {
            // A ReaderException means no code was read from this frame, so the one-shot callback
            // is armed again for the next one.
            camera.setOneShotPreviewCallback(this);
        } finally {
            // Clears the reader's state after every attempt, whether it succeeded or failed.
            reader.reset();
        }
    }
}
