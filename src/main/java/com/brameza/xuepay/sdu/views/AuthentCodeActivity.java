/*
 * Displays the user's profile and an authentication code drawn as an image. initViews fills name,
 * number, department and card from UserManager, choosing resource strings or English literals by
 * LanguageHelper, and decodes a Base64 avatar from preferences. When online, it first loads the
 * account and only on success requests verify codes. The first code reaches the handler as message
 * 0 and is drawn with BarcodeUtils, while a failure posts message 1 for a toast. When offline, the
 * locally stored code goes straight to the same handler, and pull-to-refresh repeats only the code
 * request.
 */
package com.brameza.xuepay.sdu.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.component.LoadingDialog;
import com.brameza.xuepay.sdu.manager.AccountManager;
import com.brameza.xuepay.sdu.manager.ResultCallback;
import com.brameza.xuepay.sdu.manager.UserManager;
import com.brameza.xuepay.sdu.model.UserMe;
import com.brameza.xuepay.sdu.model.UserVerifyCode;
import com.brameza.xuepay.sdu.utils.BarcodeUtils;
import com.brameza.xuepay.sdu.utils.LanguageHelper;
import com.brameza.xuepay.sdu.utils.NetworkUtils;
import com.brameza.xuepay.sdu.utils.PrefUtils;
import com.brameza.xuepay.sdu.utils.RefreshableView;
import com.brameza.xuepay.sdu.utils.StringUtils;
import com.brameza.xuepay.sdu.utils.ToastUtils2;
import com.brameza.xuepay.sdu.utils.codec.Base64Decoder;

import java.util.List;

public class AuthentCodeActivity extends BaseActivity implements RefreshableView.RefreshListener {
    /**
     * A Handler built without a Looper binds to the constructing thread's looper. Activities are
     * instantiated on the main thread, so handleMessage runs there and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 carries the code string. A null or empty value leaves both images
                    // invisible, as initViews set them.
                    if (msg.obj != null && !((String) msg.obj).equals("")) {
                        AuthentCodeActivity.this.codeBackImage.setVisibility(View.VISIBLE);
                        AuthentCodeActivity.this.authCodeImage.setVisibility(View.VISIBLE);
                        // The background and code images are revealed only here, so they stay
                        // hidden until a non-empty code exists.
                        AuthentCodeActivity.this.authCodeImage.setImageBitmap(BarcodeUtils.createCodeBitmap((String) msg.obj, 0));
                        return;
                    }
                    return;
                // Message 1 signals a failed request. Only a toast is shown, and any image already
                // drawn stays.
                case 1:
                    ToastUtils2.show(AuthentCodeActivity.this, R.string.err_load_data);
                    return;
                default:
                    return;
            }
        }
    };
    private ImageView authCodeImage;
    private TextView backText;
    private TextView cardNoText;
    private ImageView codeBackImage;
    private TextView departmentText;
    private ImageView headImage;
    /**
     * Shown while the verify-code request runs. It is dismissed at the start of its callback and
     * again in onDestroy.
     */
    private LoadingDialog loadingDialog;
    private TextView nameText;
    private TextView refreshHintText;
    private RefreshableView refreshView;
    private TextView scanHintText;
    private TextView snoText;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authcode);
        initViews();
    }

    private void initViews() {
        this.refreshView = findViewById(R.id.refresh_auth);
        this.refreshView.setRefreshListener(this);
        this.headImage = findViewById(R.id.img_head);
        this.authCodeImage = findViewById(R.id.img_authcode);
        this.authCodeImage.setVisibility(View.INVISIBLE);
        this.codeBackImage = findViewById(R.id.img_codeback);
        this.codeBackImage.setVisibility(View.INVISIBLE);
        this.refreshHintText = findViewById(R.id.tv_authrefresh);
        this.nameText = findViewById(R.id.tv_name);
        this.snoText = findViewById(R.id.tv_sno);
        this.departmentText = findViewById(R.id.tv_department);
        this.cardNoText = findViewById(R.id.tv_cardno);
        this.backText = findViewById(R.id.tv_Back);
        this.titleText = findViewById(R.id.authentPageTitle);
        this.scanHintText = findViewById(R.id.scanaddfriend_text);
        this.loadingDialog = new LoadingDialog(this);
        this.backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthentCodeActivity.this.finish();
            }
        });
        UserMe currentUser = UserManager.getInstance().getUserInfo();
        // Concatenating with an empty string turns a null user name into the text "null" rather
        // than throwing.
        this.nameText.setText("" + currentUser.getUserName());
        // A Chinese locale uses string resources. Any other language uses hard-coded English
        // labels and also relabels the title, scan hint, back and refresh texts, which the Chinese
        // path leaves as the layout defines them.
        if (LanguageHelper.getInstance().isChinese()) {
            this.snoText.setText(getString(R.string.sno_text) + " : " + currentUser.getUserSno());
            this.departmentText.setText(getString(R.string.department_text) + " : " + currentUser.getDepartmentName());
        } else {
            this.snoText.setText("Number : " + currentUser.getUserSno());
            this.departmentText.setText("College : " + currentUser.getDepartmentName());
            this.titleText.setText("Authentication Code");
            this.scanHintText.setText("Authentication code");
            this.backText.setText("Back");
            this.refreshHintText.setText("Pull-to-refresh");
        }
        // The avatar is kept in preferences as Base64 under AvaUrl. An empty value falls back to
        // the bundled user_img drawable.
        String headImgBase64 = PrefUtils.getString("AvaUrl");
        if (StringUtils.isEmpty(headImgBase64)) {
            this.headImage.setImageDrawable(getResources().getDrawable(R.drawable.user_img));
        } else {
            this.headImage.setImageBitmap(decodeBitmap(Base64Decoder.decode(headImgBase64)));
        }
        String cardNo = UserManager.getInstance().getUserInfo().getAccount();
        if (LanguageHelper.getInstance().isChinese()) {
            this.cardNoText.setText(getString(R.string.cardno_text) + " : " + cardNo);
        } else {
            this.cardNoText.setText("Campus card : " + cardNo);
        }
        // Online path. Result 0 requests the code; result 2 shows the token-expired toast and
        // opens WebLoginActivity; any other result shows a load error. Both non-zero results close
        // this screen.
        if (NetworkUtils.isNetworkAvailable(this)) {
            AccountManager.getInstance().loadAccount(new ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Object object) {
                    if (resultCode == 0) {
                        AuthentCodeActivity.this.loadVerifyCode();
                    } else if (resultCode == 2) {
                        ToastUtils2.show(AuthentCodeActivity.this, R.string.err_token_expired);
                        AuthentCodeActivity.this.startActivity(WebLoginActivity.class);
                        AuthentCodeActivity.this.finish();
                    } else {
                        ToastUtils2.show(AuthentCodeActivity.this, R.string.err_load_data);
                        AuthentCodeActivity.this.finish();
                    }
                }
            });
            // Returning here keeps the offline fallback below from also running when a network is
            // available.
            return;
        }
        // Offline: show the locally stored code
        Message msg = new Message();
        msg.obj = UserManager.getInstance().getLocalVerifyCode();
        msg.what = 0;
        // dispatchMessage calls handleMessage synchronously instead of queueing, so the stored
        // code is drawn before initViews returns.
        this.handler.dispatchMessage(msg);
    }

    private void loadVerifyCode() {
        this.loadingDialog.show();
        UserManager.getInstance().requestVerifyCode(new ResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Object object) {
                AuthentCodeActivity.this.loadingDialog.dismiss();
                if (resultCode == 0) {
                    // Only the first element's code is drawn; for example, if two codes come back,
                    // listCode.get(0).code is used and the rest are ignored.
                    List<UserVerifyCode> listCode = (List) object;
                    Message msg = new Message();
                    msg.obj = listCode.get(0).code;
                    msg.what = 0;
                    // sendMessage queues the update on the handler's looper, so the image is set
                    // on the main thread whichever thread delivers this callback.
                    AuthentCodeActivity.this.handler.sendMessage(msg);
                    return;
                }
                AuthentCodeActivity.this.handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Decodes the whole array. BitmapFactory returns null for bytes that are not an image, which
     * leaves the avatar view empty.
     */
    private Bitmap decodeBitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Override
    public void onRefresh(RefreshableView view) {
        // Unlike initViews, refresh skips both the network check and the account load and requests
        // the code directly.
        loadVerifyCode();
    }

    @Override
    protected void onDestroy() {
        // This dismisses a dialog still showing if the activity is destroyed while a request is in
        // flight.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
