/*
 * Tests the two home fragments, HomeFragment1Activity and HomeFragmentActivity, plus
 * PictureRotator's board. The homes are hosted in a plain FragmentActivity built before each test
 * and torn down after it. One case builds homes before any profile exists and checks they pick up
 * the view config once it loads. Others check that the pull-to-refresh header retracts even when
 * the reload brings nothing, and that the audio stream loads in the background and can retry after
 * an error. The rest check that Volley requests all finish after the homes are removed, that the
 * all-apps tile uses the school's icon, and that the board stops turning when its screen closes.
 * State is shared through the AppConfigManager singleton, which several tests replace or reload.
 */
package com.brameza.xuepay.sdu.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.TestSupport;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.manager.AppConfigManager;
import com.brameza.xuepay.sdu.model.AppBean;
import com.brameza.xuepay.sdu.model.SchoolProfileModel;
import com.brameza.xuepay.sdu.network.VolleyHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screens (grid and panel layouts) and their picture board. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    /**
     * The server's base URL, used to build addresses of pictures it serves.
     */
    private static String server;
    private final AppConfigManager manager = AppConfigManager.getInstance();
    private ActivityController<FragmentActivity> host;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer().getUrl();
    }

    @Before
    public void open() throws Exception {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // Each test starts once school 9910422 has been loaded, though some then replace the
        // profile.
        TestSupport.await(() -> "9910422".equals(manager.config.getSchoolId()));
    }

    @After
    public void close() {
        host.pause().stop().destroy();
    }

    private View show(Fragment home) {
        // commitNow attaches the fragment at once, so its view exists when this method returns.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        return home.getView();
    }

    private static int headerTop(View refresh) {
        // The pull header is the refresh view's first child. Its top margin is 0 while it is shown
        // and negative once it has retracted.
        return ((ViewGroup.MarginLayoutParams) ((ViewGroup) refresh).getChildAt(0).getLayoutParams()).topMargin;
    }

    @Test
    public void homesMadeBeforeTheProfileTakeTheConfigWhenItComes() throws Exception {
        // a first start: no profile (so no school server) and no apps yet, so no panels
        manager.config = new SchoolProfileModel((JSONObject) null);
        View[] homes = {show(new HomeFragment1Activity()), show(new HomeFragmentActivity())};
        // The homes are already showing when the profile loads, so they must pick up the config as
        // it arrives rather than read it when they are created.
        manager.loadConfig("9910422");
        TestSupport.await(() -> "9910422".equals(manager.config.getSchoolId()));
        manager.refresh();
        // the school's view config: the panel home's title, the grid home's shortcut colour
        final TextView title = homes[0].findViewById(R.id.txtTitle1);
        TestSupport.await(() -> title.getText().toString().equals("示例大学"));
        final View shortcuts = homes[1].findViewById(R.id.gridView_1);
        // This is polled because the colour is applied only after the refreshed config reaches the
        // home.
        TestSupport.await(() -> ((ColorDrawable) shortcuts.getBackground()).getColor() == Color.WHITE);
    }

    @Test
    public void pullWhoseReloadFailsStillEnds() throws Exception {
        manager.refresh();
        // School 9910422's three panel types load first, then school 9999920 replaces the profile.
        TestSupport.await(() -> manager.getAppTypes().size() == 3);
        // a school the server has no apps for
        manager.loadConfig("9999920");
        TestSupport.await(() -> "9999920".equals(manager.config.getSchoolId()));
        for (Fragment fragment : Arrays.asList(new HomeFragment1Activity(), new HomeFragmentActivity())) {
            View home = show(fragment);
            final ListView list = home.findViewById(R.id.listview);
            TestSupport.await(() -> list.getAdapter() != null);
            shadowOf(Looper.getMainLooper()).idle();
            final View refresh = home.findViewById(R.id.refrshView);
            // Drags from y 10 to 1010 in 100-pixel steps: DOWN at 10, MOVE at 110 through 910, and
            // UP at 1010.
            for (int y = 10; y <= 1010; y += 100) {
                int action = y == 10 ? MotionEvent.ACTION_DOWN : y == 1010 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
            }
            // Right after release the header is fully shown; the wait then shows it retracts even
            // though the reload brings nothing.
            assertEquals(0, headerTop(refresh));
            TestSupport.await(() -> headerTop(refresh) < 0);
        }
    }

    @Test
    public void playLoadsTheStreamInTheBackgroundAndAgainAfterItFailed() throws Exception {
        DataSource stream = DataSource.toDataSource(ApiConfig.getConfigServerUrl() + "/media/sample.mp3");
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Each MediaPlayer is recorded in creation order, so index 0 is the first home's player
        // and index 1 the second home's.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // calls in a wrong state fail as on a phone
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        // a stream that takes two seconds to load
        ShadowMediaPlayer.addMediaInfo(stream, new ShadowMediaPlayer.MediaInfo(60000, 2000));
        View play = show(new HomeFragmentActivity()).findViewById(R.id.rl_play);
        long before = SystemClock.uptimeMillis();
        play.performClick();
        // An unchanged clock means the click returned without waiting for the stream; playback
        // starts only after two seconds of looper time.
        assertEquals(before, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(players.get(0).isPlaying());

        // one that cannot be loaded (the server does not serve it), then can
        ShadowMediaPlayer.addMediaInfo(stream, new ShadowMediaPlayer.MediaInfo(60000, -1));
        View home = show(new HomeFragmentActivity());
        home.findViewById(R.id.rl_play).performClick();
        shadowOf(players.get(1)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        // After the error the play button shows R.drawable.play again.
        assertEquals(R.drawable.play, shadowOf(home.findViewById(R.id.iv_play).getBackground()).getCreatedFromResId());
        // A delay of 0 prepares at once. The second click is expected to reuse players.get(1),
        // which is playing after one idle.
        ShadowMediaPlayer.addMediaInfo(stream, new ShadowMediaPlayer.MediaInfo(60000, 0));
        home.findViewById(R.id.rl_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.get(1).isPlaying());
    }

    @Test
    public void newsThatComesAfterTheHomeClosedIsDropped() throws Exception {
        final int[] open = {0};
        // requests queued and not yet answered
        RequestQueue.RequestEventListener counter = (request, event) -> open[0] +=
                event == RequestQueue.RequestEvent.REQUEST_QUEUED ? 1 : event == RequestQueue.RequestEvent.REQUEST_FINISHED ? -1 : 0;
        VolleyHelper.getRequestQueue(host.get()).addRequestEventListener(counter);
        // Each home is shown and removed at once, so any request it starts is answered only after
        // the home is gone.
        for (Fragment home : Arrays.asList(new HomeFragment1Activity(), new HomeFragmentActivity())) {
            show(home);
            host.get().getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        }
        TestSupport.await(() -> open[0] == 0);
        VolleyHelper.getRequestQueue(host.get()).removeRequestEventListener(counter);
    }

    @Test
    public void allTileShowsTheSchoolsAllAppsIcon() throws Exception {
        String pictures = server + "/school/9910422/img/";
        // allapp-icon and allmenuicon get different pictures so the test can tell which one the
        // tile uses.
        manager.config = new SchoolProfileModel(new JSONObject().put("viewConfig", new JSONObject()
                .put("allapp-icon", pictures + "banner1.png").put("allmenuicon", pictures + "banner2.png").toString()));
        GridView apps = show(new HomeFragmentActivity()).findViewById(R.id.gridView_2);
        // The all-apps tile is the grid's last item.
        assertEquals(pictures + "banner1.png", ((AppBean) apps.getAdapter().getItem(apps.getCount() - 1)).getImageUrl());
    }

    @Test
    public void boardStopsTurningWhenItsScreenCloses() throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        String pictures = server + "/school/9910422/img/";
        // The board turns by itself once shown, which the wait for page 1 relies on.
        View board = new PictureRotator(screen.get(), screen.get().getLayoutInflater(), 50)
                .createBoardView(Arrays.asList(pictures + "banner1.png", pictures + "banner2.png"));
        screen.get().setContentView(board);
        final ViewPager pager = board.findViewById(R.id.vp_board);
        TestSupport.await(() -> pager.getCurrentItem() == 1);
        screen.pause().stop().destroy();
        Set<Integer> pages = new HashSet<Integer>();
        // Ten 30 ms pauses, with the looper idled after each one; seeing a single page means no
        // turn happened after destroy.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            pages.add(pager.getCurrentItem());
        }
        assertEquals(1, pages.size());
    }
}
