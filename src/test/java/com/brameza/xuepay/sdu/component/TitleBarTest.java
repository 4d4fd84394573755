/*
 * Checks that TitleBar takes its background from the current school profile's title colour when
 * that colour is a hex string, and otherwise falls back to the titlebar_background resource. The
 * test runs with a plain Application so no app start replaces the profile. Each case swaps
 * AppConfigManager's static config, and the profile that was there before is put back after the
 * test.
 */
package com.brameza.xuepay.sdu.component;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.manager.AppConfigManager;
import com.brameza.xuepay.sdu.model.SchoolProfileModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TitleBarTest {

    /**
     * Captured when the test instance is built, before any case replaces it, so restore can put
     * the singleton back for later tests.
     */
    private final SchoolProfileModel saved = AppConfigManager.getInstance().config;

    @After
    public void restore() {
        AppConfigManager.getInstance().config = saved;
    }

    @Test
    public void titleBarTakesTheSchoolsTitleColourOnlyWhenItIsAHexColour() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(Color.parseColor("#43A047"), background(activity, "#43A047"));
        // Color.parseColor would accept the name "green", yet the expected colour is the resource
        // default, so only hex strings are taken from the profile.
        assertEquals(activity.getResources().getColor(R.color.titlebar_background), background(activity, "green"));
    }

    private static int background(Activity activity, String colour) throws Exception {
        // viewConfig is stored inside the profile as a JSON string, not as a nested object.
        AppConfigManager.getInstance().config = new SchoolProfileModel(new JSONObject()
                .put("viewConfig", new JSONObject().put("title-backgroundcolor", colour).toString()));
        // A new bar is built after the profile is set, so the colour it reads is the one just
        // installed.
        TitleBar bar = new TitleBar(activity);
        return ((ColorDrawable) bar.findViewById(R.id.title_background_RelativeLayout).getBackground()).getColor();
    }
}
