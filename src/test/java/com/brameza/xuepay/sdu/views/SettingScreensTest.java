package com.brameza.xuepay.sdu.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The small screens the settings and the ID card check open. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    private static Activity selectPic(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPicActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(SelectPicActivity.class, intent).setup().get();
    }

    @Test
    public void cameraAnswersTheSideToTake() {
        Activity back = selectPic(106);
        back.findViewById(R.id.btn_take_photo).performClick();
        assertTrue(back.isFinishing());
        assertEquals(108, shadowOf(back).getResultCode());
    }

    @Test
    public void albumAnswersThePickedPicture() {
        Activity front = selectPic(105);
        front.findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(front).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(front).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(front.isFinishing());
        assertEquals(109, shadowOf(front).getResultCode());
        assertEquals(picture, shadowOf(front).getResultIntent().getData());
    }

    @Test
    public void aboutShowsTheAppsNameAndVersion() {
        Activity about = Robolectric.setupActivity(SettingAboutActivity.class);
        assertEquals("校园卡", ((TextView) about.findViewById(R.id.tv_about_name)).getText().toString());
        assertEquals("版本 V1.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
    }
}
