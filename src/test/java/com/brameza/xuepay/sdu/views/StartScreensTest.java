/*
 * Drives the first-start screens under Robolectric against the server that TestSupport starts once
 * per class. The guidance pager is checked for its page dots and its start button. The login
 * screen hands school picking to SchoolsActivity through startActivityForResult, and the test
 * builds that activity from the captured intent and feeds its result back through the login's
 * shadow. TestSupport.await covers every step whose data arrives asynchronously: the school list,
 * the config load and the failure toast. Both login tests read the school config from the
 * AppConfigManager singleton and ApiConfig, which a pick changes.
 */
package com.brameza.xuepay.sdu.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.TestSupport;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.manager.AppConfigManager;
import com.brameza.xuepay.sdu.utils.PrefUtils;
import com.brameza.xuepay.sdu.views.schools.SchoolsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first screens of a first start: guidance, then the school login with the school list. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    /**
     * Started once for the class; the login tests load the school list and each school's config
     * from it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void guidanceDotFollowsThePageAndTheLastPageStarts() {
        GuidanceActivity activity = Robolectric.setupActivity(GuidanceActivity.class);
        ViewGroup dots = activity.findViewById(R.id.guide_ll_point);
        View start = activity.findViewById(R.id.guide_ib_start);
        // One dot per guide page, five in all, and page 0 starts selected.
        assertEquals(5, dots.getChildCount());
        assertTrue(isSelected(activity, dots, 0));

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Moving to page 2 moves the selection with it and clears page 0, so only one dot is
        // selected at a time; the start button stays hidden before the last page.
        assertTrue(isSelected(activity, dots, 2));
        assertFalse(isSelected(activity, dots, 0));
        assertEquals(View.GONE, start.getVisibility());

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(4);
        // Page 4 is the last of the five and the only one showing the start button; clicking it
        // ends the guide with RESULT_OK.
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /**
     * A dot counts as selected when its background has the same ConstantState as drawable spot1;
     * drawables loaded from one resource share that state, so an identity compare is enough.
     */
    private static boolean isSelected(Activity activity, ViewGroup dots, int i) {
        return dots.getChildAt(i).getBackground().getConstantState()
                == activity.getDrawable(R.drawable.spot1).getConstantState();
    }

    @Test
    public void loginTakesTheSchoolPickedFromTheListAndItsConfig() throws Exception {
        // Logging in before any school is chosen is refused with a toast, and the screen stays
        // open.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请选择学校", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        login.findViewById(R.id.et_school).performClick();
        // The school field starts SchoolsActivity for a result; Robolectric does not launch it, so
        // the test builds it from the captured intent.
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SchoolsActivity.class.getName(), pick.intent.getComponent().getClassName());
        SchoolsActivity schools = Robolectric.buildActivity(SchoolsActivity.class, pick.intent).setup().get();
        final ListView list = schools.findViewById(R.id.lv_schools);
        // The list loads from the server asynchronously, so wait for both rows before reading
        // them.
        TestSupport.await(() -> list.getCount() == 2);
        assertEquals("示例大学", list.getItemAtPosition(0));
        // Picking row 1 sets RESULT_OK on the school screen; its result intent is handed back to
        // login below.
        list.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(schools).getResultCode());

        // The result fills the school field with the picked name and starts a config load for that
        // school's ID; after the wait, the API base URL ends in that school's path.
        shadowOf(login).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(schools).getResultIntent());
        assertEquals("演示学院", ((EditText) login.findViewById(R.id.et_school)).getText().toString());
        TestSupport.await(() -> "9999920".equals(AppConfigManager.getInstance().config.getSchoolId()));
        assertTrue(ApiConfig.getBaseUrl().endsWith("/school/9999920/"));

        // With a school set, login finishes with RESULT_OK and the school ID is saved under the
        // key School_id.
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // this school logs in without the web page
        assertEquals(null, shadowOf(login).getResultIntent());
        assertEquals("9999920", PrefUtils.getString("School_id"));
    }

    @Test
    public void aSchoolWhoseConfigFailsToLoadTakesTheSpinnerAway() throws Exception {
        // A school the server has no config for, delivered straight to onActivityResult instead of
        // through SchoolsActivity.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.et_school).performClick();
        Intent picked = new Intent().putExtra("schoolname", "无此学校").putExtra("schoolId", "1234567");
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        // The config load shows a progress dialog at once; once the err_load_data toast appears,
        // the dialog must be gone so the failure does not leave the screen blocked.
        final Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        TestSupport.await(() -> login.getString(R.string.err_load_data).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(spinner.isShowing());
    }
}
