/*
 * Sends a launch to the right first screen by walking a chain of stored preferences in next. Each
 * step either starts a sub-screen for a result or ends the splash. onActivityResult records or
 * checks what the sub-screen returned and calls next again, so the chain restarts from the top and
 * skips whatever is already settled. Backing out of the guidance or the school choice finishes the
 * splash with nothing further opened.
 */
package com.brameza.xuepay.sdu.views;

import android.content.Intent;
import android.os.Bundle;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.manager.UserManager;
import com.brameza.xuepay.sdu.utils.PrefUtils;

/**
 * The launcher: on the first run the guidance, then with no school chosen yet the school choice
 * (and the login page when the school logs in on the web), then the gesture lock when it is on and
 * a user is logged in, else the main screen.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Request codes for the three sub-screens whose answers decide the next step.
     */
    private static final int GUIDANCE = 1;
    private static final int SCHOOL = 2;
    private static final int WEB_LOGIN = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Runs only on a fresh start; after recreation a sub-screen is already open, and its
        // result will drive next.
        if (savedInstanceState == null) {
            next();
        }
    }

    private void next() {
        // Guidance comes first until its own OK result stores "guided".
        if (!PrefUtils.getBoolean("guided")) {
            startActivityForResult(new Intent(this, GuidanceActivity.class), GUIDANCE);
        } else if (PrefUtils.getString("School_id") == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), SCHOOL);
        } else if (PrefUtils.getBoolean("gesture_status") && !UserManager.getInstance().getUserType().equals("0")) {
            Intent intent = new Intent(this, GestureLoginActivity.class);
            intent.putExtra("gesture_type", 1);
            startActivity(intent);
            // The splash finishes on these last two branches, so back does not return to it.
            finish();
        } else {
            startActivity(MainActivity.class);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GUIDANCE && resultCode == RESULT_OK) {
            PrefUtils.putBoolean("guided", true);
            next();
        } else if (requestCode == SCHOOL && resultCode == RESULT_OK) {
            if (data != null && data.getBooleanExtra("web", false)) {
                startActivityForResult(new Intent(this, WebLoginActivity.class), WEB_LOGIN);
            } else {
                next();
            }
        } else if (requestCode == WEB_LOGIN) {
            next();
        } else {
            // the guidance or the school choice was left without an answer
            finish();
        }
    }
}
