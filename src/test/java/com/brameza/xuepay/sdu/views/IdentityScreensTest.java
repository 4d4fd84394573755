/*
 * Drives the ID card and face verification screens under Robolectric against the shared test
 * server. Each card side is supplied in four steps: write a small file, list its path through a
 * MediaStore provider backed by Rows.rows, click the side's button, then feed an album result
 * back. The screen's reading of the card comes back as a toast, which the tests poll for. The face
 * test follows only the liveness activity's result code and the message shown when the user tries
 * to continue.
 */
package com.brameza.xuepay.sdu.views;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.TestSupport;
import com.brameza.xuepay.sdu.views.message.MessageScreensTest.Rows;
import com.sensetime.liveness.motion.MotionLivenessActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** ID card and face verification against the stand-in's identity service. */
@RunWith(RobolectricTestRunner.class)
public class IdentityScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    /** Picks the picture of the card from the album, as the picture source answers. */
    private static void pick(Activity screen, int button, int side, String name) throws Exception {
        // The file gets three bytes so that the path the cursor lists really exists on disk; the
        // second test skips this step to cover an album entry whose file is gone.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[] {1, 2, 3});
        }
        // Rows.rows is static and read by the provider class, so every pick replaces the cursor
        // before registering the provider; its one DATA column and row are what a query on the
        // picked URI returns.
        Rows.rows = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        Rows.rows.addRow(new Object[] {picture.getPath()});
        Robolectric.setupContentProvider(Rows.class, MediaStore.AUTHORITY);
        // Draining the main looper first lets the button take the click, the same reason the tests
        // idle after each click.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(button).performClick();
        // side is handed back as the result code and as the last URI segment, so 109 gives
        // .../images/media/109 for the front and 110 the back, the codes the screen uses to tell
        // the sides apart.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, side,
                new Intent().setData(Uri.parse("content://media/external/images/media/" + side)));
    }

    @Test
    public void picturesOfTheUsersOwnCardLeadOnToTheFaceScreen() throws Exception {
        // The logged-in user's name and number are the same ones the server reads off the card,
        // which is what lets the next button lead on.
        TestSupport.login(new JSONObject().put("user_sno", "20230001").put("user_name", "张三").put("idno", "370102200501010011"));
        Activity screen = Robolectric.setupActivity(IDCardVerificationActivity.class);

        pick(screen, R.id.btn_camera_front, 109, "card-front.jpg");
        // The awaited front reading puts name, sex and number on separate lines; the back reading
        // below puts the issuing office and validity on two lines.
        TestSupport.await(() -> "张三\n男\n370102200501010011".equals(ShadowToast.getTextOfLatestToast()));
        pick(screen, R.id.btn_camera_back, 110, "card-back.jpg");
        TestSupport.await(() -> "济南市公安局历下分局\n2021.09.01-2031.09.01".equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(Looper.getMainLooper()).idle();
        // With both sides read, next starts the face screen; the intent is only inspected, not
        // opened.
        screen.findViewById(R.id.btn_idcard_next).performClick();
        assertEquals(IDFaceVerificationActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();  // Butter Knife takes clicks again
    }

    @Test
    public void aPictureTheAlbumListsButThePhoneNoLongerHasCanBePickedAgain() throws Exception {
        TestSupport.login(new JSONObject().put("user_sno", "20230001"));
        Activity screen = Robolectric.setupActivity(IDCardVerificationActivity.class);
        Rows.rows = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        // The listed path points into the files directory but is never written, so the screen
        // finds no file behind the album entry.
        Rows.rows.addRow(new Object[] {new File(RuntimeEnvironment.getApplication().getFilesDir(), "deleted.jpg").getPath()});
        Robolectric.setupContentProvider(Rows.class, MediaStore.AUTHORITY);
        screen.findViewById(R.id.btn_camera_front).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, 109,
                new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        // After the rejection toast, the uploading indicator is hidden and the front card area is
        // visible again, so the user can pick another picture.
        TestSupport.await(() -> "照片不合规，请重新上传正确身份证照片".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_front_uploading).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_id_card_front).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void faceCheckGoesNoFurtherThanTheLivenessSdksLicence() throws Exception {
        TestSupport.login(new JSONObject().put("user_sno", "20230001"));
        Activity screen = Robolectric.setupActivity(IDFaceVerificationActivity.class);
        screen.findViewById(R.id.btn_camera_face).performClick();
        // next checks that the face button started MotionLivenessActivity and opens it; answer
        // returns that activity's finished result to the face screen.
        Activity liveness = SplashActivityTest.next(screen, MotionLivenessActivity.class);
        SplashActivityTest.answer(screen, liveness);
        // Result code 4 is what the liveness activity finishes with in this setup, and the face
        // screen treats it as a failed check.
        assertEquals(4, shadowOf(liveness).getResultCode());

        shadowOf(Looper.getMainLooper()).idle();
        // The refusal is shown during the click itself, so the toast is read without waiting.
        screen.findViewById(R.id.btn_id_face_next).performClick();
        assertEquals("检测不通过，请使返回重新验证！", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
