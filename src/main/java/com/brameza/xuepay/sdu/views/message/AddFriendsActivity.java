/*
 * Lets the user add a friend by scanning a code or opening phone contacts, and shows the user's
 * own QR code. initView sets up the title bar and click listeners, then renders a QR bitmap from
 * the UserMe stored under "UserMeInfo". A scan returns through onActivityResult under request code
 * 100. The scanned text, minus its first five characters, is resolved by ContentManager to a
 * student number. UserManager then maps that number to IM info before FriendInfoActivity opens.
 * Scanning one's own code shows a toast instead.
 */
package com.brameza.xuepay.sdu.views.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brameza.karics.library.zxing.android.CaptureActivity;
import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.manager.ContentManager;
import com.brameza.xuepay.sdu.manager.ResultCallback;
import com.brameza.xuepay.sdu.manager.UserManager;
import com.brameza.xuepay.sdu.component.TitleBar;
import com.brameza.xuepay.sdu.model.UserIMInfo;
import com.brameza.xuepay.sdu.model.UserMe;
import com.brameza.xuepay.sdu.utils.BarcodeUtils;
import com.brameza.xuepay.sdu.utils.PrefUtils;
import com.brameza.xuepay.sdu.utils.ToastUtils2;
import com.brameza.xuepay.sdu.views.BaseActivity;

public class AddFriendsActivity extends BaseActivity implements View.OnClickListener  {

    private TitleBar titleBar;
    private RelativeLayout scanLayout;
    private RelativeLayout phoneLayout;
    private TextView studentIdView;
    /**
     * Holds the first "|"-separated field of the resolved code. It is compared with the logged-in
     * user's number and then used to load IM info.
     */
    private String friendSno;
    private UserMe userMe;
    private ImageView qrCodeView;

    /**
     * Holds the activity so that callbacks, where this means the callback object, can still show
     * toasts.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addfriends);
        context = this;
        initView();
    }

    private void initView(){
        titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle(R.string.addFriend);
        titleBar.setLeftBtnVisible(true);
        titleBar.setLeftBtnImg(R.drawable.back_icon);

        titleBar.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked button is identified by its tag; only the left button closes the
                // screen.
                if ((TitleBar.TitleBarButton) v.getTag() == TitleBar.TitleBarButton.Left) {
                    AddFriendsActivity.this.finish();
                }
            }
        });

        studentIdView = findViewById(R.id.tv_studentid);

        scanLayout = findViewById(R.id.rl_scan) ;
        phoneLayout = findViewById(R.id.rl_phone_people_oo);

        scanLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);

        // Rebuilt from the parcel saved in preferences each time the screen is created, then drawn
        // as a QR code into qrCodeView.
        userMe = new UserMe(PrefUtils.getParcel("UserMeInfo"));
        qrCodeView = findViewById(R.id.imgQrCode);
        qrCodeView.setImageBitmap(BarcodeUtils.createQrCode(userMe));
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.rl_scan:
                intent = new Intent(this, CaptureActivity.class);
                // Request code 100 is the one onActivityResult checks; any other code is ignored.
                startActivityForResult(intent, 100);
                break;
            case R.id.rl_phone_people_oo:
                intent = new Intent(this, PhoneContactPeopleActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or missing data is dropped silently, with no toast.
        if(requestCode == 100 && resultCode == RESULT_OK && data != null){
            String scanResult = data.getStringExtra("result");
            // The result needs more than five characters because the first five are stripped. For
            // example, a 12-character result keeps its last 7, and a 5-character one is rejected.
            if (scanResult == null ||
                    scanResult.length() <= 5) {
                ToastUtils2.show(this, R.string.scan_error);
            } else {
                // 通过学号找人
                scanResult = scanResult.substring(5, scanResult.length());
                ContentManager.getInstance().resolveUserCode(scanResult, new ResultCallback() {
                    @Override
                    public void onResult(int workId, int resultCode, Object resultData) {
                        // A resultCode of 0 means success, with resultData a "|"-separated string.
                        // Any other code treats resultData as a message string and shows it.
                        if (resultCode == 0) {
                            String[] result = ((String) resultData).split("\\|");
                            friendSno = result[0];
                            // Matching the logged-in user's own number stops the flow with a
                            // toast, so no request is made for oneself.
                            if(friendSno.equals(UserManager.getInstance().getUserInfo().getUserSno())) {
                                Toast.makeText(AddFriendsActivity.this,R.string.cannot_add_self_as_friend,Toast.LENGTH_SHORT).show();
                            }else {
                                UserManager.getInstance().loadUserIMInfo(friendSno, new ResultCallback() {
                                    @Override
                                    public void onResult(int workId, int resultCode, Object resultData) {
                                        // On success with null info, nothing is shown and no
                                        // screen opens. Any non-zero code is reported as a load
                                        // timeout.
                                        if (resultCode == 0) {
                                            UserIMInfo userIMInfo = (UserIMInfo) resultData;
                                            if (userIMInfo != null) {
                                                Intent intent = new Intent(AddFriendsActivity.this, FriendInfoActivity.class);
                                                Bundle bundle = new Bundle();
                                                // The friend screen is keyed by the IM id, not the
                                                // student number.
                                                bundle.putString("Uid", userIMInfo.strIMId);
                                                bundle.putInt("jump_flag", 0);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                            }
                                        } else {
                                            ToastUtils2.show(AddFriendsActivity.this, R.string.err_load_timeout);
                                        }
                                    }
                                });
                            }
                        } else {
                            ToastUtils2.show(context, (String) resultData);
                        }
                    }
                });
            }
        }

    }
}
