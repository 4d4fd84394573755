// Stand-in for the SenseTime liveness SDK's MotionLivenessActivity (not served on Maven Central).
package com.sensetime.liveness.motion;

import android.app.Activity;
import android.os.Bundle;

/**
 * The motion liveness check. The SDK checks its licence file before it opens the camera; no
 * licence file is shipped here, so, as the SDK does without one, it finishes at once with the
 * licence-missing result and takes no picture.
 */
public class MotionLivenessActivity extends Activity {
    /** The SDK's result code for a missing licence file. */
    private static final int RESULT_LICENSE_FILE_NOT_FOUND = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MotionLivenessImageHolder.releaseImageData();
        setResult(RESULT_LICENSE_FILE_NOT_FOUND);
        finish();
    }
}
