/*
 * Exercises the messaging screens against the server and a local content provider: friend
 * requests, the address book with its cache and alphabet bar, scanning a user code, the
 * conversation list, phone contacts matched to users, and the photo picker. Rows answers every
 * contacts or media query with one static cursor, which each test fills before registering it
 * under the platform authority, so the screens read those rows as the device's own. Each test logs
 * in the same user first, and endSession swaps in a refused session to drive the failure paths.
 * FriendCache and SelectedPhotos are static state that the tests set and read across screen
 * restarts.
 */
package com.brameza.xuepay.sdu.views.message;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.TestSupport;
import com.brameza.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brameza.hyphenate.easeui.widget.EaseConversationList;
import com.brameza.karics.library.zxing.android.CaptureActivity;
import com.brameza.xuepay.sdu.component.AlphabetBar;
import com.brameza.xuepay.sdu.data.FriendCache;
import com.brameza.xuepay.sdu.manager.AccountManager;
import com.brameza.xuepay.sdu.model.FriendModel;
import com.brameza.xuepay.sdu.model.IMUserItem;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {

    /** Stands in for the phone's contacts and pictures: answers every query with {@link #rows}. */
    public static class Rows extends ContentProvider {
        /**
         * Shared by every authority registered with this class; a test sets it before
         * setupContentProvider.
         */
        public static MatrixCursor rows;

        @Override public boolean onCreate() { return true; }
        /**
         * Projection, selection and sort are ignored, so the rows must already have the columns
         * and order the screen reads.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return rows; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Started once for the class; friend lists, requests and user lookups come from it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void login() throws Exception {
        // The user's own phone number is set so the contacts test can show that it is left out.
        TestSupport.login(new JSONObject().put("user_sno", "20230001").put("user_name", "张三").put("user_phoneNumber", "13800000001"));
    }

    @Test
    public void newFriendRequestsAreListed() throws Exception {
        Activity activity = Robolectric.setupActivity(NewFriendActivity.class);
        final ListView list = activity.findViewById(R.id.lvRequestList);
        // Wait for the server's one pending request.
        TestSupport.await(() -> list.getCount() == 1);
        assertEquals("王五", ((FriendModel) list.getItemAtPosition(0)).getName());
    }

    @Test
    public void addressBookKeepsItsFriendsOnReturnAndItsLettersJumpToThem() throws Exception {
        // shown from the cache at once, then as loaded: one friend under the pull header
        FriendCache.getInstance().saveFriends(new ArrayList<FriendModel>());
        // An empty cache first, so the list can fill only from the server's one friend.
        ActivityController<AddressActivity> controller = Robolectric.buildActivity(AddressActivity.class).setup();
        AddressActivity activity = controller.get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listView)).getRefreshableView();
        // Two rows, the pull header and the single friend, once the load has also stored the
        // friend in the cache.
        TestSupport.await(() -> FriendCache.getInstance().getFriends().size() == 1 && list.getCount() == 2);
        // the pull header, row 0, takes no room
        assertEquals(0, list.getChildAt(0).getHeight());

        // Twenty-six friends, one for each letter from A to Z, with the L entry under a Chinese
        // name.
        List<FriendModel> friends = new ArrayList<>();
        for (char letter = 'A'; letter <= 'Z'; letter++) {
            // a Chinese name is under the letter of its pinyin
            friends.add(new FriendModel(new JSONObject().put("name", letter == 'L' ? "李四" : letter + "同学")));
        }
        FriendCache.getInstance().saveFriends(friends);
        // Each resume shows the cache; two rounds that still give 27 rows, 26 friends plus the
        // header, show the list is replaced, not appended to.
        controller.pause().resume().pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(27, list.getCount());
        // Resets the cache for the other tests once the list holds the friends.
        FriendCache.getInstance().saveFriends(null);

        AlphabetBar bar = activity.findViewById(R.id.sidebar_phonecontact);
        // The middle of cell 11 of 27 equal cells, which is L when A is cell 0; for example, a
        // 540-pixel bar gives y = 540 × 11.5 / 27 = 230.
        float yOfL = bar.getHeight() * 11.5f / 27;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, yOfL, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, yOfL, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Touching the letter must scroll the list so the first visible row is the friend under L.
        assertEquals("李四", ((FriendModel) list.getItemAtPosition(list.getFirstVisiblePosition())).getName());

        // The title bar's back button finishes the screen.
        activity.findViewById(R.id.btnLeftImageBack).performClick();
        assertTrue(activity.isFinishing());
    }

    /** The user again, with a session the server has ended. */
    private static void endSession() throws Exception {
        // Logs in again through the app's login-address handler, with the user as URL-encoded
        // JSON; the calls that follow are expected to fail with token expired.
        JSONObject user = new JSONObject().put("user_sno", "20230001").put("user_phoneNumber", "13800000001").put("sourcetype", "ended");
        AccountManager.getInstance().handleLoginUrl("http://localhost/brameza2m?json=" + URLEncoder.encode(user.toString(), "UTF-8"));
    }

    @Test
    public void addressBookComesBackAfterAFailedLoadAndAFailedPullCloses() throws Exception {
        endSession();
        ActivityController<AddressActivity> controller = Robolectric.buildActivity(AddressActivity.class).setup();
        // The failed first load is expected to raise two toasts, and a resume retries with one
        // more, so the screen keeps loading after a failure.
        TestSupport.await(() -> ShadowToast.shownToastCount() == 2);
        controller.pause().resume();
        TestSupport.await(() -> ShadowToast.shownToastCount() == 3);

        // A cached friend gives the list a row to pull on.
        FriendCache.getInstance().saveFriends(new ArrayList<>(Arrays.asList(new FriendModel(new JSONObject().put("name", "李四")))));
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshListView pull = controller.get().findViewById(R.id.listView);
        // Row 0 is the pull header's container, and its first child is the header whose height
        // grows with the pull.
        View header = ((ViewGroup) pull.getRefreshableView().getChildAt(0)).getChildAt(0);
        // A press at y 10, two moves to y 1000 and a release: a long downward pull that starts a
        // refresh.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 10 : 1000, 0));
        }
        // Just after the release the header is open; it must close once the refresh fails with
        // token expired.
        assertTrue(header.getLayoutParams().height > 0);
        TestSupport.await(() -> header.getLayoutParams().height == 0);
        assertEquals("token expired", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScannedUserCodeOpensThatUsersProfile() throws Exception {
        Activity activity = Robolectric.setupActivity(AddFriendsActivity.class);
        // the user's own code, for others to scan
        ImageView own = activity.findViewById(R.id.imgQrCode);
        // The user's own QR code decodes to user: followed by the user's number.
        assertEquals("user:20230001", TestSupport.decode(((BitmapDrawable) own.getDrawable()).getBitmap()));

        activity.findViewById(R.id.rl_scan).performClick();
        // peek leaves the intent in place, so the wait below can tell when a newer start replaces
        // it as the one peeked.
        Intent scan = shadowOf(activity).peekNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner returns another user's code; the profile opens only after that user is
        // looked up, hence the wait.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "user:20230002"));
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != scan);
        Intent profile = shadowOf(activity).peekNextStartedActivity();
        assertEquals(FriendInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile gets the chat ID, im plus the number, not the scanned text.
        assertEquals("im20230002", profile.getStringExtra("Uid"));
    }

    @Test
    public void aSentMessageBringsItsConversationToTheTopOfTheList() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The conversation list is hosted in a bare FragmentActivity; idling runs its posted setup
        // before a message is sent.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FriendsFragmentActivity()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // Sending a text to im20230003 creates that conversation, which must head the list after
        // idling.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("你好", "im20230003"));
        shadowOf(Looper.getMainLooper()).idle();

        EaseConversationList list = activity.findViewById(R.id.list);
        assertEquals("im20230003", list.getItem(0).getUserName());
        // Tapping row 0 opens ChatActivity for that conversation's user.
        list.performItemClick(null, 0, 0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("im20230003", chat.getStringExtra("userId"));
    }

    @Test
    public void phoneContactsWhoAreUsersAreListedAndFilteredBySearch() throws Exception {
        // Granted so that the screen's read of the contacts is not refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Rows.rows = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
        // Written with spaces, yet expected to match user 13800000002.
        Rows.rows.addRow(new Object[] {"138 0000 0002", "Li"});
        Rows.rows.addRow(new Object[] {"13800000003", "Wang"});
        // The user's own number and a number with no account; neither may be listed, which leaves
        // two rows.
        Rows.rows.addRow(new Object[] {"13800000001", "me"});
        Rows.rows.addRow(new Object[] {"13912345678", "not a user"});
        Robolectric.setupContentProvider(Rows.class, ContactsContract.AUTHORITY);

        Activity activity = Robolectric.setupActivity(PhoneContactPeopleActivity.class);
        final ListView list = activity.findViewById(R.id.listphoneContact);
        // The adapter is set only after the server answers which numbers belong to users.
        TestSupport.await(() -> list.getAdapter() != null);
        assertEquals(2, list.getCount());
        // Rows show the server's names for the users, not the contact names.
        assertEquals("李四", ((IMUserItem) list.getItemAtPosition(0)).imName);
        assertEquals("王五", ((IMUserItem) list.getItemAtPosition(1)).imName);

        EditText search = activity.findViewById(R.id.et_search_groupmember);
        // Search filters as text is entered; this character leaves one entry, whose contacttype
        // holds its phone number.
        search.setText("王");
        assertEquals(1, list.getCount());
        assertEquals("13800000003", ((IMUserItem) list.getItemAtPosition(0)).contacttype);
        // With no match the list is hidden and the phonenum view shows not_find_text.
        search.setText("赵");
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(activity.getString(R.string.not_find_text),
                ((TextView) activity.findViewById(R.id.phonenum)).getText().toString());
    }

    @Test
    public void phoneContactsSayWhyTheyCouldNotBeLookedUp() throws Exception {
        // With the ended session the lookup fails, and the phonenum view shows the server's
        // message instead.
        endSession();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Rows.rows = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
        Rows.rows.addRow(new Object[] {"13800000002", "Li"});
        Robolectric.setupContentProvider(Rows.class, ContactsContract.AUTHORITY);

        Activity activity = Robolectric.setupActivity(PhoneContactPeopleActivity.class);
        TextView hint = activity.findViewById(R.id.phonenum);
        TestSupport.await(() -> "token expired".equals(hint.getText().toString()));
    }

    private static void pictures() {
        // Three images in two folders, two of them in Camera, in the order the screens read them.
        Rows.rows = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
        Rows.rows.addRow(new Object[] {"/sdcard/DCIM/Camera/3.jpg", "Camera"});
        Rows.rows.addRow(new Object[] {"/sdcard/Pictures/Shots/2.png", "Shots"});
        Rows.rows.addRow(new Object[] {"/sdcard/DCIM/Camera/1.jpg", "Camera"});
        Robolectric.setupContentProvider(Rows.class, MediaStore.AUTHORITY);
    }

    @Test
    public void albumListHasEachFolderWithItsCount() {
        pictures();
        Activity activity = Robolectric.setupActivity(ChatImageFileActivity.class);
        ListView list = activity.findViewById(R.id.filelistview);
        // One row per folder; Camera's row counts its two images.
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Camera", ((TextView) row.findViewById(R.id.tv_file_name)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_file_count)).getText().toString());
    }

    @Test
    public void photosTickedInThePickerAreTheOnesTheChatSends() {
        pictures();
        // AllPhotos puts every image from the cursor in one grid.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatSelectPhotosActivity.class)
                .putExtra("PhotoTAG", "AllPhotos").putExtra("folderName", "所有图片");
        Activity activity = Robolectric.buildActivity(ChatSelectPhotosActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.gv_photos);
        assertEquals(3, grid.getCount());
        // Ticks 0 and 2, then unticks 0, so only position 2, 1.jpg, stays chosen.
        shadowOf(grid).performItemClick(0);
        shadowOf(grid).performItemClick(2);
        shadowOf(grid).performItemClick(0);
        View done = activity.findViewById(R.id.btnRight);
        // The done button must sit at the right edge of its parent.
        assertEquals(((View) done.getParent()).getWidth(), done.getRight());
        done.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The choice is handed on through the static SelectedPhotos list.
        assertEquals(1, SelectedPhotos.photos.size());
        assertEquals("/sdcard/DCIM/Camera/1.jpg", SelectedPhotos.photos.get(0).path);

        // back drops the ticks
        activity = Robolectric.buildActivity(ChatSelectPhotosActivity.class, intent).setup().get();
        // Back on a fresh picker must empty the static list, so the earlier pick does not carry
        // into the chat.
        activity.onBackPressed();
        assertEquals(0, SelectedPhotos.photos.size());
    }
}
