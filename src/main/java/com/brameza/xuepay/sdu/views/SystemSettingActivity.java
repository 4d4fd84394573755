/*
 * Settings screen that wires each row to a click handler, reflects the stored "gesture_status"
 * flag in a switch and two dependent rows, shows an avatar kept as Base64 text, and shows the app
 * version. onClick opens other screens with request codes 100, 101, 102 and 1000, and
 * onActivityResult uses those same codes to write the flag back and redraw the switch and rows, so
 * the codes in both methods must stay paired. A callback registered on the shared AccountManager
 * instance closes the loading dialog opened in onCreate and sets the logout button text from the
 * return code.
 */
package com.brameza.xuepay.sdu.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.manager.AccountManager;
import com.brameza.xuepay.sdu.manager.ApiUrls;
import com.brameza.xuepay.sdu.manager.ResultCallback;
import com.brameza.xuepay.sdu.manager.UserManager;
import com.brameza.xuepay.sdu.component.LoadingDialog;
import com.brameza.xuepay.sdu.component.TitleBar;
import com.brameza.xuepay.sdu.utils.codec.Base64Decoder;
import com.brameza.xuepay.sdu.utils.NetworkUtils;
import com.brameza.xuepay.sdu.utils.PrefUtils;
import com.brameza.xuepay.sdu.utils.StringUtils;
import com.brameza.xuepay.sdu.utils.ToastUtils2;
import com.umeng.analytics.MobclickAgent;

/**
 * 系统设置界面
 */
public class SystemSettingActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private RelativeLayout accountLayout;
    private RelativeLayout aboutUsLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout messageLayout;
    private RelativeLayout applicationLayout;
    private RelativeLayout gestureLayout;
    private RelativeLayout modifyGestureLayout;
    private RelativeLayout verifyPasswordLayout;
    private Button logoutButton;
    private SwitchCompat gestureSwitch;
    private TextView versionText;
    private CheckBox messageCheckBox;
    private LoadingDialog progressDialog;
    private ImageView headImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_setting);
        // The dialog is shown before initViews runs and is cancelled only inside the
        // AccountManager callback set in registerLoginListener, so it stays up until that manager
        // reports a result.
        progressDialog = new LoadingDialog(this);
        progressDialog.show();
        initViews();
    }

    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle(R.string.account_setting);
        titleBar.setLeftBtnVisible(true);
        titleBar.setLeftBtnImg(R.drawable.back_icon);
        // Every title bar button reaches this listener; the tag on the clicked view tells which
        // one it was, and only the left (back) button closes the screen.
        titleBar.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TitleBar.TitleBarButton btn = (TitleBar.TitleBarButton) v.getTag();
                if (btn == TitleBar.TitleBarButton.Left) {
                    finish();
                }
            }
        });

        // This row gets no click listener; its visibility changes only at the end of initViews,
        // where it is shown for user types other than "0".
        gestureLayout = findViewById(R.id.rl_gesture);

        aboutUsLayout = findViewById(R.id.rl_aboutus);
        aboutUsLayout.setOnClickListener(this);

        accountLayout = findViewById(R.id.rl_repaleaccount);
        accountLayout.setOnClickListener(this);

        feedbackLayout = findViewById(R.id.rl_feedback);
        feedbackLayout.setOnClickListener(this);

        messageLayout = findViewById(R.id.rl_Message);
        messageLayout.setOnClickListener(this);

        applicationLayout = findViewById(R.id.rl_application);
        applicationLayout.setOnClickListener(this);

        logoutButton = findViewById(R.id.btn_logout);

        gestureSwitch = findViewById(R.id.sc_gesture);
        gestureSwitch.setOnClickListener(this);

        modifyGestureLayout = findViewById(R.id.rl_modify_gesture);
        modifyGestureLayout.setOnClickListener(this);

        verifyPasswordLayout = findViewById(R.id.rl_verify_password);
        verifyPasswordLayout.setOnClickListener(this);

        // The switch and both dependent rows are set from the stored flag, so the screen matches
        // it on every creation; onActivityResult and the account callback change the same three
        // views together.
        if (PrefUtils.getBoolean("gesture_status")) {
            gestureSwitch.setChecked(true);
            modifyGestureLayout.setVisibility(View.VISIBLE);
            verifyPasswordLayout.setVisibility(View.VISIBLE);
        } else {
            gestureSwitch.setChecked(false);
            modifyGestureLayout.setVisibility(View.GONE);
            verifyPasswordLayout.setVisibility(View.GONE);
        }

        // Registered after progressDialog is created, because the callback cancels that dialog.
        registerLoginListener();
        logoutButton.setOnClickListener(this);
        messageCheckBox = findViewById(R.id.checkout_message);

        headImage = findViewById(R.id.iv_head);

        // The stored avatar is Base64 text of image bytes, which is decoded to a Bitmap and shown;
        // an empty value falls back to the default user image.
        String avatar = PrefUtils.getString("AvaUrl");
        if(!StringUtils.isEmpty(avatar))
        {
            byte[] buffer = Base64Decoder.decode(avatar);
            Bitmap avatarBitmap = toBitmap(buffer);
            headImage.setImageBitmap(avatarBitmap);
        }
        else
        {
            headImage.setImageDrawable(getResources().getDrawable(R.drawable.user_img));
        }


        versionText = findViewById(R.id.txtVersion);
        String version = StringUtils.getAppVersion(this);
        versionText.setText("V" + version);

        // Gesture settings appear only when the user type is not "0"; the same "0" check in
        // onClick sends such users to the web login instead of logging them out.
        if(!UserManager.getInstance().getUserType().equals("0"))
        {
            gestureLayout.setVisibility(View.VISIBLE);
        }

    }

    private Bitmap toBitmap(byte[] data)
    {
        // Decodes the whole array from offset 0; BitmapFactory returns null when the bytes are not
        // a supported image.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /*
     * 注册注销结果回调
     */
    private void registerLoginListener() {
        // Return code 0 sets the "退出登录" label. Code 2 and every other code switch the label to
        // "点击登录" and hide the gesture rows, and only codes other than 0 and 2 also show a login
        // toast.
        AccountManager.getInstance().setResultCallback(new ResultCallback() {
            @Override
            public void onResult(int what, int returnCode, Object obj) {
                progressDialog.cancel();
                if (returnCode == 0) {
                    logoutButton.setText("退出登录");
                } else if (returnCode == 2) {
                    logoutButton.setText("点击登录");
                    modifyGestureLayout.setVisibility(View.GONE);
                    verifyPasswordLayout.setVisibility(View.GONE);
                } else {
                    logoutButton.setText("点击登录");
                    modifyGestureLayout.setVisibility(View.GONE);
                    verifyPasswordLayout.setVisibility(View.GONE);
                    ToastUtils2.show(SystemSettingActivity.this, R.string.system_login);
                }
            }
        });
    }

    /*
     * 跳转控制
     */
    @Override
    public void onClick(View v) {
        // The account, feedback and logout actions check connectivity first and stop at a toast
        // when offline; the other rows open their screens directly.
        switch (v.getId()) {
            case R.id.rl_aboutus:
                startActivity(new Intent(SystemSettingActivity.this, SettingAboutActivity.class));
                break;

            case R.id.rl_repaleaccount:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils2.show(this, R.string.err_network_unaviliable);
                    break;
                }
                Intent accountIntent = new Intent(SystemSettingActivity.this, WebMessageActivity.class);
                accountIntent.putExtra("url", ApiUrls.getAccountUrl());
                // Request 1000 lets onActivityResult refresh the account and close this screen
                // when the web page returns RESULT_OK.
                startActivityForResult(accountIntent, 1000);
                break;

            case R.id.rl_feedback:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils2.show(this, R.string.err_network_unaviliable);
                    break;
                }
                Intent feedbackIntent = new Intent(SystemSettingActivity.this, WebMessageActivity.class);
                feedbackIntent.putExtra("url", ApiUrls.getFeedbackUrl());
                startActivity(feedbackIntent);
                break;

            case R.id.rl_application:
                String appUrl = ApiUrls.getAppUrl();
                // A null app URL becomes an empty string, so the SMS body is never null; the
                // recipient is left empty for the user to choose.
                if (appUrl == null) {
                    appUrl = "";
                }
                sendSms("", appUrl);
                break;

            case R.id.sc_gesture:
                // The switch is handled as a click, not as a checked change. When the flag is on,
                // request 101 asks for the current gesture before turning it off; when the flag is
                // off, request 100 creates one. Until a result arrives the switch shows its
                // toggled state, and onActivityResult sets it again from the outcome.
                if(PrefUtils.getBoolean("gesture_status"))
                {
                    Intent gestureIntent = new Intent(SystemSettingActivity.this,GestureLoginActivity.class);
                    gestureIntent.putExtra("gesture_type",0);
                    startActivityForResult(gestureIntent, 101);
                }
                else
                {
                    Intent gestureIntent = new Intent(SystemSettingActivity.this,CreateGestureActivity.class);
                    gestureIntent.putExtra("gesture_type",0);
                    startActivityForResult(gestureIntent, 100);
                }
                break;

            // Request 102 re-syncs the switch, and hides both gesture rows when the flag is off,
            // from the stored flag whatever the result, since the flag may have changed meanwhile.
            case R.id.rl_modify_gesture:
                Intent modifyIntent = new Intent(SystemSettingActivity.this,GestureLoginActivity.class);
                modifyIntent.putExtra("gesture_type",2);
                startActivityForResult(modifyIntent, 102);
                break;

            case R.id.rl_verify_password:
                Intent validateIntent = new Intent(SystemSettingActivity.this,CreateGestureActivity.class);
                validateIntent.putExtra("gesture_type",3);
                startActivity(validateIntent);
                break;

            case R.id.btn_logout:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils2.show(this, R.string.err_network_unaviliable);
                    break;
                }
                // User type "0" is sent to the web login. Any other type opens the logout page,
                // logs the account out, sends the analytics sign-off and clears the gesture flag,
                // then finishes.
                if(UserManager.getInstance().getUserType().equals("0"))
                {
                    startActivity(WebLoginActivity.class);
                    finish();
                }
                else
                {
                    Intent logoutIntent = new Intent(SystemSettingActivity.this, WebMessageActivity.class);
                    logoutIntent.putExtra("url", ApiUrls.getLogoutUrl());
                    startActivity(logoutIntent);
                    AccountManager.getInstance().logout();
                    MobclickAgent.onProfileSignOff();
                    // With the flag cleared, the next settings screen opens with the switch off
                    // and both gesture rows hidden.
                    PrefUtils.putBoolean("gesture_status", false);
                    finish();
                }
                break; //退出或进入学号登录界面
            default:
                break;
        }
    }

    private void sendSms(String phoneNumber, String msgContent) {
        // ACTION_SENDTO with an "smsto:" URI targets SMS apps, and the "sms_body" extra pre-fills
        // the message text.
        Intent sendIntent = new Intent( Intent.ACTION_SENDTO );
        sendIntent.setData( Uri.parse( "smsto:" + phoneNumber ) );
        sendIntent.putExtra( "sms_body", msgContent );
        startActivity( sendIntent );
    }

    /*
     * 当web界面返回正确时刷新服务器数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code has its own independent if, so only the block that matches does
        // anything; for 1000 the screen also finishes.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            AccountManager.getInstance().refresh();
            finish();
        }

        if(requestCode == 100)
        {
            switch (resultCode)
            {
                case RESULT_OK:
                    // Only a successful creation turns the flag on. Cancel and any other result
                    // leave the flag off and undo the switch toggle made by the click; only cancel
                    // shows a toast.
                    PrefUtils.putBoolean("gesture_status",true);
                    gestureSwitch.setChecked(true);
                    modifyGestureLayout.setVisibility(View.VISIBLE);
                    verifyPasswordLayout.setVisibility(View.VISIBLE);
                    break;
                case RESULT_CANCELED:
                    Toast.makeText(this, R.string.create_gesture_cancel, Toast.LENGTH_SHORT).show();
                    gestureSwitch.setChecked(false);
                    break;
                default:
                    gestureSwitch.setChecked(false);
                    break;
            }
        }

        if(requestCode == 101)
        {
            switch (resultCode)
            {
                case RESULT_OK:
                    // Successful verification clears the flag and hides both rows; any other
                    // result re-checks the switch, because the flag is still on.
                    PrefUtils.putBoolean("gesture_status",false);
                    gestureSwitch.setChecked(false);
                    modifyGestureLayout.setVisibility(View.GONE);
                    verifyPasswordLayout.setVisibility(View.GONE);
                    break;
                default:
                    gestureSwitch.setChecked(true);
                    break;
            }
        }

        if(requestCode == 102)
        {
            if(PrefUtils.getBoolean("gesture_status"))
            {
                gestureSwitch.setChecked(true);
            }
            else
            {
                gestureSwitch.setChecked(false);
                modifyGestureLayout.setVisibility(View.GONE);
                verifyPasswordLayout.setVisibility(View.GONE);
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
