/*
 * Checks FriendInfoActivity's action button in the two modes that jump_flag selects. With 0 the
 * screen is for a scanned user: it loads the profile by Uid, and the button sends a friend
 * request. With 1 it is for a friend passed in a bundle, and the button opens ChatActivity.
 * ServerTest supplies the server and login(), so one test can play both sides of a request.
 */
package com.brameza.xuepay.sdu.views.message;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.TestSupport;
import com.brameza.xuepay.sdu.manager.FriendListService;
import com.brameza.xuepay.sdu.manager.ResultCallback;
import com.brameza.xuepay.sdu.manager.ServerTest;
import com.brameza.xuepay.sdu.model.FriendModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FriendInfoActivityTest extends ServerTest {

    @Test
    public void aScannedUserIsAskedToBecomeAFriend() throws Exception {
        // Logs in as the sender; the request must then reach the other user through the server.
        login("20230003");
        final FriendInfoActivity screen = Robolectric.buildActivity(FriendInfoActivity.class,
                new Intent().putExtra("Uid", "im20230002").putExtra("jump_flag", 0)).setup().get();
        final TextView name = screen.findViewById(R.id.tv_name);
        // Wait for the profile to load before pressing the button.
        TestSupport.await(() -> name.getText().toString().equals("李四"));
        screen.findViewById(R.id.btn_action).performClick();
        // Sending finishes the screen and shows the friend_request_sent toast.
        TestSupport.await(() -> screen.isFinishing());
        assertEquals(screen.getString(R.string.friend_request_sent), ShadowToast.getTextOfLatestToast());

        // the scanned user finds the request
        login("20230002");
        // Filled by the callback and polled by the wait below, as the request list arrives
        // asynchronously.
        final List<String> asking = new ArrayList<String>();
        FriendListService.getInstance().getFriendRequests(new ResultCallback() {
            @Override
            public void onResult(int type, int code, Object data) {
                for (FriendModel friend : (List<FriendModel>) data) {
                    asking.add(friend.getName());
                }
            }
        });
        TestSupport.await(() -> asking.contains("王五"));
    }

    @Test
    public void aFriendFromTheListGetsAMessage() throws Exception {
        login("20230001");
        Bundle bundle = new Bundle();
        // The friend comes as a serialized FriendModel in a nested bundle; its code, not the Uid
        // extra, becomes the chat's userId.
        bundle.putSerializable("FriendModel", new FriendModel(new JSONObject().put("id", 20230002).put("code", "im20230002")));
        FriendInfoActivity screen = Robolectric.buildActivity(FriendInfoActivity.class, new Intent()
                .putExtra("Uid", "13800000002").putExtra("jump_flag", 1).putExtra("bundle", bundle)).setup().get();
        screen.findViewById(R.id.btn_action).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("im20230002", chat.getStringExtra("userId"));
    }
}
