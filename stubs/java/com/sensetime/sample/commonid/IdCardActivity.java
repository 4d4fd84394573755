// Stand-in for the SenseTime ID card SDK's IdCardActivity (not served on Maven Central).
package com.sensetime.sample.commonid;

import android.app.Activity;
import android.os.Bundle;

/**
 * The card scanner. The SDK checks its licence file before it opens the camera; no licence file is
 * shipped here, so, as the SDK does without one, it finishes at once with the licence-missing
 * result and reads no card.
 */
public class IdCardActivity extends Activity {
    /** The SDK's result code for a missing licence file. */
    private static final int RESULT_LICENSE_FILE_NOT_FOUND = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_LICENSE_FILE_NOT_FOUND);
        finish();
    }
}
