/*
 * Lets the user pick a school and then returns a login result to the caller. Tapping the school
 * field opens SchoolsActivity with request code 100. The returned name and id are stored, and
 * AppConfigManager is asked to load that school's config while a loading dialog is shown. The
 * activity registers as the manager's listener in onCreate and unregisters in onDestroy, and
 * onResult reports the outcome of the load. Pressing login checks that a school was chosen and
 * that a base URL exists, saves the id, and finishes with RESULT_OK.
 */
package com.brameza.xuepay.sdu.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.manager.AppConfigManager;
import com.brameza.xuepay.sdu.manager.ResultCallback;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.component.LoadingDialog;
import com.brameza.xuepay.sdu.utils.NetworkUtils;
import com.brameza.xuepay.sdu.utils.PrefUtils;
import com.brameza.xuepay.sdu.utils.ToastUtils2;
import com.brameza.xuepay.sdu.views.schools.SchoolsActivity;

public class LoginActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

    private String extraInfo = "";
    // while true, the back key is ignored
    private boolean busy = false;
    /**
     * Copied from onLoginResult's arguments so the UI-thread runnable reads them later;
     * resultMessage below works the same way.
     */
    private boolean loginSuccess = false;
    private int attemptCount = 0;
    private EditText schoolEdit;
    private Button loginButton;
    private LoadingDialog loadingDialog;
    private String resultMessage;

    /**
     * Name and id are set only from the SchoolsActivity result and stay null until a school is
     * picked.
     */
    private String schoolName;

    private String schoolId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login1);
        initViews();
        // Registration lets onResult receive config events; it is paired with removeListener in
        // onDestroy.
        AppConfigManager.getInstance().addListener(this);
    }

    private void initViews() {

        loadingDialog = new LoadingDialog(this);
        schoolEdit = findViewById(R.id.et_school);
        loginButton = findViewById(R.id.btn_login);

        // the school field is picked from a list, not typed
        schoolEdit.setKeyListener(null);

        schoolEdit.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_school:
                // Request code 100 must match the case handled in onActivityResult.
                startActivityForResult(new Intent(this, SchoolsActivity.class), 100);
                break;

            case R.id.btn_login:
                loginButton.requestFocus();
                doLogin();
                break;
        }
    }

    private void doLogin() {
        // Catches both a school never picked (null) and an empty name returned by the picker.
        if (schoolName==null||schoolName.equals("")) {
            ToastUtils2.show(LoginActivity.this, "请选择学校");
            return;
        }

        // The base URL is checked again here because onResult only shows a toast on a bad config
        // and does not disable the button.
        if (ApiConfig.getBaseUrl() == null || ApiConfig.getBaseUrl().equals("")) {
            ToastUtils2.show(LoginActivity.this, R.string.err_wrong_config);
            return;
        }

        // The id is persisted before finishing, so it is stored on every path that passes the
        // checks above.
        PrefUtils.putString("School_id", schoolId);
        // Both branches pass true, and the message is shown only when the first argument is false.
        if ("9999920".equals(schoolId)) {
            onLoginResult(true,"");
        }else {
            onLoginResult(true,"1");
        }
    }

    private void onLoginResult(boolean loginSuccess, String resultMessage) {
        this.loginSuccess = loginSuccess;
        this.resultMessage = resultMessage;
        // Posting to the UI thread lets finish and the toast run on the main thread whichever
        // thread calls this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 登陆成功就直接退出
                if (LoginActivity.this.loginSuccess) {

                    Intent intent = null;
                    // For any id other than "9999920" the result carries "web"=true, and for that
                    // id the caller receives RESULT_OK with null data.
                    if (!schoolId.equals("9999920")) {
                        intent = new Intent();
                        intent.putExtra("web",true);
                    }
                    setResult(RESULT_OK,intent);
                    finish();
                } else {
                    ToastUtils2.show(LoginActivity.this, LoginActivity.this.resultMessage);
                }

                busy = false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without a network the picked school is discarded, so no config load starts and the
        // dialog is never shown.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils2.show(this, R.string.err_network_unaviliable);
        }  else {
            switch (requestCode) {
                case 100:
                    // A cancelled pick or missing data leaves the previous selection unchanged.
                    if (resultCode == RESULT_OK && data != null) {
                        // This dialog is dismissed when event 6 arrives, whatever its msgId.
                        loadingDialog.show();
                        schoolName = data.getStringExtra("schoolname");
                        // The name is stored only when present, but the id is read and its config
                        // loaded either way.
                        if (schoolName != null) {
                            schoolEdit.setText(schoolName);
                            PrefUtils.putString("schoolName",schoolName);
                        }
                        schoolId = data.getStringExtra("schoolId");
                        AppConfigManager.getInstance().loadConfig(schoolId);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!busy) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {

        AppConfigManager.getInstance().removeListener(this);
        // Dismissing here keeps a still-showing dialog from outliving its activity window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onResult(int eventId, int msgId, Object msg) {
        // result of the config load started after choosing a school
        if (eventId == 6) {
            loadingDialog.dismiss();
            // msgId 0 means the load finished but the URL is still checked, 1 gives a data-load
            // error, and any other value is reported as a network error.
            if (msgId == 0) {
                if (ApiConfig.getBaseUrl() == null || ApiConfig.getBaseUrl().equals("")) {
                    ToastUtils2.show(LoginActivity.this, R.string.err_wrong_config);
                    return;
                }
            } else if (msgId == 1) {
                ToastUtils2.show(LoginActivity.this, R.string.err_load_data);
            } else {
                ToastUtils2.show(LoginActivity.this, R.string.error_network);
            }
        }
    }
}
