/*
 * Fills the name, nickname and student number from a GET on the user profile. One button then acts
 * according to jump_flag: 1 starts ChatActivity with the friend's code and closes this screen, and
 * any other value POSTs a friend request and closes on success. Both requests share Answer, so
 * failures surface as toasts the same way. A missing jump_flag counts as 0.
 */
package com.brameza.xuepay.sdu.views.message;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.component.TitleBar;
import com.brameza.xuepay.sdu.manager.RequestParams;
import com.brameza.xuepay.sdu.model.FriendModel;
import com.brameza.xuepay.sdu.network.RequestSender;
import com.brameza.xuepay.sdu.network.ResponseListener;
import com.brameza.xuepay.sdu.utils.ToastUtils2;
import com.brameza.xuepay.sdu.views.BaseActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A user's profile, asked of the school's server by the "Uid" extra. With "jump_flag" 0 (after a
 * scan) the button asks the user to become a friend; with 1 (from the friend list, the
 * FriendModel in the "bundle" extra) it opens the chat with the friend.
 */
public class FriendInfoActivity extends BaseActivity implements View.OnClickListener {

    private String uid;
    private int jumpFlag;
    private FriendModel friend;
    private TextView nameText;
    private TextView nicknameText;
    private TextView snoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_info);
        // uid feeds both the profile query and the friend request.
        uid = getIntent().getStringExtra("Uid");
        jumpFlag = getIntent().getIntExtra("jump_flag", 0);
        // The bundle is optional. friend stays null when the bundle is absent, and only the click
        // with jump_flag 1 reads it.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            friend = (FriendModel) bundle.getSerializable("FriendModel");
        }

        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle(R.string.friend_info_title);
        titleBar.setLeftBtnVisible(true);
        titleBar.setLeftBtnImg(R.drawable.back_icon);
        titleBar.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the left button is shown, and only its tag finishes the screen.
                if (v.getTag() == TitleBar.TitleBarButton.Left) {
                    finish();
                }
            }
        });
        nameText = findViewById(R.id.tv_name);
        nicknameText = findViewById(R.id.tv_nickname);
        snoText = findViewById(R.id.tv_sno);
        Button actionButton = findViewById(R.id.btn_action);
        actionButton.setText(jumpFlag == 1 ? R.string.send_message : R.string.addFriend);
        actionButton.setOnClickListener(this);
        loadProfile();
    }

    private void loadProfile() {
        // The uid is URL-encoded before it goes into the query string, and the shared parameters
        // from RequestParams follow it.
        String url = ApiConfig.getBaseUrl() + "/user/profile?uid=" + Uri.encode(uid) + "&" + RequestParams.getUrlParams();
        RequestSender.sendRequest(Request.Method.GET, url, null, new Answer() {
            @Override
            void onData(JSONObject data) {
                // optString gives an empty string for a missing key, so an absent field clears the
                // text rather than failing.
                nameText.setText(data.optString("user_name"));
                nicknameText.setText(data.optString("user_nickname"));
                snoText.setText(data.optString("user_sno"));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (jumpFlag == 1) {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("userId", friend.getCode());
            intent.putExtra("chatType", 1);
            startActivity(intent);
            // Finishing here means back from the chat skips this profile.
            finish();
        } else {
            Map<String, String> params = new HashMap<String, String>();
            // Unlike the profile request, uid travels in the params map, not in the URL.
            params.put("uid", uid);
            String url = ApiConfig.getBaseUrl() + "/friends/add?" + RequestParams.getUrlParams();
            RequestSender.sendRequest(Request.Method.POST, url, params, new Answer() {
                @Override
                void onData(JSONObject data) {
                    ToastUtils2.show(FriendInfoActivity.this, R.string.friend_request_sent);
                    // The screen closes only after the server accepts the request; a failure
                    // leaves it open to try again.
                    finish();
                }
            });
        }
    }

    /** The server's answer: its data on code 0, else its message as a toast. */
    private abstract class Answer implements ResponseListener {
        abstract void onData(JSONObject data);

        @Override
        public void onResponse(JSONObject response) {
            // A missing code reads as -1 and so counts as a failure.
            if (response.optInt("code", -1) == 0) {
                JSONObject data = response.optJSONObject("data");
                // A success with no data object still calls onData, with an empty object, so the
                // callbacks never receive null.
                onData(data == null ? new JSONObject() : data);
            } else {
                ToastUtils2.show(FriendInfoActivity.this, response.optString("errmsg"));
            }
        }

        @Override
        public void onError(VolleyError error) {
            // A transport error shows one generic message instead of any text from the server.
            ToastUtils2.show(FriendInfoActivity.this, R.string.err_load_data);
        }
    }
}
