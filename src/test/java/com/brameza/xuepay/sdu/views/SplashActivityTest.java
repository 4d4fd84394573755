/*
 * Walks the splash start in two ways: the first run through guidance, school choice, login, web
 * login and the main screen, and a start behind the gesture lock. Robolectric does not open
 * started activities or deliver their results, so next opens whatever the previous activity
 * started and answer returns a finished activity's result to its starter. Other test classes in
 * this package reuse both helpers. rows binds every item of the home list off screen to read it in
 * order.
 */
package com.brameza.xuepay.sdu.views;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.TestSupport;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.manager.AccountManager;
import com.brameza.xuepay.sdu.utils.PatternUtils;
import com.brameza.xuepay.sdu.utils.PrefUtils;
import com.brameza.xuepay.sdu.views.widget.LockPatternView;
import com.brameza.xuepay.sdu.views.schools.SchoolsActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void firstStartGoesThroughGuidanceAndSchoolChoiceToTheHomeTab() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity guidance = next(splash, GuidanceActivity.class);
        guidance.findViewById(R.id.guide_ib_start).performClick();
        // The start button finishes guidance; answering the splash with that result is what makes
        // it start login.
        answer(splash, guidance);

        Activity login = next(splash, LoginActivity.class);
        login.findViewById(R.id.et_school).performClick();
        Activity schools = next(login, SchoolsActivity.class);
        final ListView list = schools.findViewById(R.id.lv_schools);
        // The school list loads from the server asynchronously; the test waits for its two
        // schools.
        TestSupport.await(() -> list.getCount() == 2);
        list.performItemClick(null, 0, 0);
        answer(login, schools);
        // Choosing a school sets the base URL asynchronously, and the login click needs it set.
        TestSupport.await(() -> !ApiConfig.getBaseUrl().isEmpty());
        login.findViewById(R.id.btn_login).performClick();
        answer(splash, login);

        // the school logs in on the web; leaving its login page goes on without a user
        Activity webLogin = next(splash, WebLoginActivity.class);
        // Finishing the web login without a result makes the splash go on to the main screen with
        // no user.
        webLogin.finish();
        answer(splash, webLogin);
        Activity main = next(splash, MainActivity.class);

        final RecyclerView content = main.findViewById(R.id.refresh).findViewById(R.id.content);
        // Ten rows are four app entries including 全部, one banner row and five news titles.
        TestSupport.await(() -> rows(content).size() == 10);
        assertEquals("示例大学", ((TextView) main.findViewById(R.id.title_text)).getText().toString());
        // the server's newer version is offered with the first three of its four notes
        ViewGroup notes = ShadowDialog.getLatestDialog().findViewById(R.id.ll_update_des_container);
        // The update dialog holds three note rows, and the child at index 2 reads "2.新增挂失提醒".
        assertEquals(3, notes.getChildCount());
        assertEquals("2.新增挂失提醒", ((TextView) notes.getChildAt(2)).getText().toString());
        assertEquals(Arrays.asList("校园卡充值", "成绩查询", "图书馆", "全部", "banners",
                "开学典礼通知", "图书馆延长开放", "校园卡充值优惠", "运动会报名", "食堂新菜品"), rows(content));

        // pulled up at its end, the list brings the second page of news
        content.scrollBy(0, 100000);
        View refresh = main.findViewById(R.id.refresh);
        // y runs 1000, 900 … 300: DOWN at 1000, MOVE from 900 to 400, UP at 300, a 700-pixel drag
        // upward at x 100.
        for (int y = 1000; y >= 300; y -= 100) {
            int action = y == 1000 ? MotionEvent.ACTION_DOWN : y == 300 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
        }
        // The second page adds two titles, giving 12 rows; the last, index 11, is checked.
        TestSupport.await(() -> rows(content).size() == 12);
        assertEquals("宿舍检查安排", rows(content).get(11));

        // the stand-in server refuses the licence: only the home tab opens
        main.findViewById(R.id.ivMenu1).performClick();
        // The menu tab is refused with err_unauthed, so only the home tab is reachable.
        assertEquals(main.getString(R.string.err_unauthed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withTheGestureLockOnTheRightPatternOpensTheMainScreen() throws Exception {
        // These preferences skip guidance and school choice and turn the gesture lock on with the
        // diagonal (0,0), (1,1), (2,2) stored as bytes.
        PrefUtils.putBoolean("guided", true);
        PrefUtils.putString("School_id", "9910422");
        PrefUtils.putBoolean("gesture_status", true);
        PrefUtils.putBytes("gesture_password", PatternUtils.patternToBytes(Arrays.asList(
                LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(1, 1), LockPatternView.Cell.of(2, 2))));
        JSONObject user = new JSONObject().put("user_sno", "20230001").put("sourcetype", "s1");
        // A handled login URL gives the splash a logged-in user, which leads it to the lock screen
        // instead of login.
        AccountManager.getInstance().handleLoginUrl("http://localhost/brameza2m?json=" + URLEncoder.encode(user.toString(), "UTF-8"));

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The lock is started with gesture_type 1; the test reads the extra without taking the
        // intent off the queue.
        assertEquals(1, shadowOf(splash).peekNextStartedActivity().getIntExtra("gesture_type", 0));
        Activity lock = next(splash, GestureLoginActivity.class);
        LockPatternView view = lock.findViewById(R.id.gesture_view);
        // The grid is a square of three cells centred in the view, each a third of the shorter
        // side.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        // Four events, with dot = min(i, 2): DOWN on cell 0, MOVE to cells 1 and 2, UP still on
        // cell 2. In a 300 by 300 view, a cell is 100 and the centres are 50, 150 and 250.
        for (int i = 0; i < 4; i++) {
            int dot = Math.min(i, 2);
            float x = (view.getWidth() - 3 * cell) / 2 + cell * (dot + 0.5f);
            float y = (view.getHeight() - 3 * cell) / 2 + cell * (dot + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    /** The activity the one before started, opened. */
    static Activity next(Activity from, Class<? extends Activity> type) {
        // Peeking first checks the type without taking the intent; getNextStartedActivity then
        // takes it and opens the activity with its extras.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Hands the finished activity's result to the one that started it. */
    static void answer(Activity to, Activity from) {
        // from.getIntent() is the intent that started it, which lets receiveResult match it to the
        // starter's pending request.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The home list as shown: each app's name, the banners, each news title. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<String>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each item is created and bound by hand, so the list is read without any layout or
            // scrolling.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView text = holder.itemView.findViewById(R.id.text);
            // App and news rows have a text or title view; a row with neither is counted as the
            // banners.
            text = text != null ? text : (TextView) holder.itemView.findViewById(R.id.title);
            rows.add(text != null ? text.getText().toString() : "banners");
        }
        return rows;
    }
}
