/*
 * Runs the app inside Robolectric against the local CampusServer and prints what it shows,
 * asserting nothing. It starts the server, repeats the licence check and the profile load for
 * school 9910422, then waits until ApiConfig has a base URL. Next it opens the launcher activity
 * and follows each activity that one starts. The last screen's visible texts are printed by a
 * depth-first walk, and its decor view is drawn into a PNG. The static singletons ApiUrls,
 * AppConfigManager and ApiConfig carry the loaded state between these steps, so the server must be
 * up before init and loadConfig run.
 */
package com.brameza.xuepay.sdu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.manager.ApiUrls;
import com.brameza.xuepay.sdu.manager.AppConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the README's run command. Starts the stand-in server, lets the app start, opens its
 * launcher activity and the screen the launcher goes on to, prints the texts that screen shows and
 * saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        TestSupport.startServer();
        // the application started before the server; ask again as a real start would
        ApiUrls.init();
        AppConfigManager.getInstance().loadConfig("9910422");
        // A fixed pause comes before polling. The await below then runs the main looper so posted
        // answers are handled, and it fails after ten seconds if no base URL appears.
        Thread.sleep(500);
        TestSupport.await(() -> !ApiConfig.getBaseUrl().isEmpty());
        System.out.println("school " + AppConfigManager.getInstance().config.getSchoolId()
                + " at " + ApiConfig.getBaseUrl() + ", licence " + (ApiUrls.isAuthorized() ? "granted" : "refused"));
        // This is null when the manifest declares no launcher activity; the run then ends without
        // opening a screen or saving a picture.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (launch == null) {
            System.out.println("no launcher activity yet");
            return;
        }
        Activity activity = open(launch);
        // the launcher goes on to the screen it chooses; the system would show that one
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println(activity.getClass().getSimpleName() + " opens " + next.getComponent().getShortClassName());
            activity = open(next);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("screen " + activity.getClass().getSimpleName() + ":");
        printTexts(root);
        // The decor view has been laid out by setup() and the idle loop in open, so its size is
        // non-zero; Bitmap.createBitmap throws on a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so the target directory must already exist in the working
        // directory; FileOutputStream does not create directories.
        try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
    }

    /**
     * Builds the activity named by the intent's component and runs it through create, start and
     * resume. It then idles the main looper a hundred times with 20 ms sleeps, about two seconds
     * in all, so answers posted back to the main thread are handled before the screen is read.
     */
    private static Activity open(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    /**
     * The walk is depth-first: a view that is not VISIBLE is skipped together with all its
     * children. Non-empty TextViews are printed in layout order, and that includes buttons because
     * they extend TextView.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
