/*
 * Inflates the phone-number login screen and binds its back label, agreement check box, phone and
 * code inputs and two buttons. The activity itself listens for clicks on the get-code and confirm
 * buttons, so taps on both arrive in the single onClick method, which tells them apart by view id.
 */
package com.brameza.xuepay.sdu.views;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;

public class AksuoLoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView backView;
    private CheckBox agreementCheckBox;
    private Button confirmButton, getCodeButton;
    private EditText phoneInput, codeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_akasuo);
        initViews();
    }

    /**
     * Must run after setContentView in onCreate, because findViewById only searches the inflated
     * layout. Called earlier, every field would be null and the setOnClickListener calls would
     * throw.
     */
    private void initViews() {
        backView = findViewById(R.id.tvBack);
        agreementCheckBox = findViewById(R.id.checkbox_aks);
        phoneInput = findViewById(R.id.et_phoneNum);
        codeInput = findViewById(R.id.et_yzm);
        getCodeButton = findViewById(R.id.btn_getYZM);
        confirmButton = findViewById(R.id.btn_confirm);
        getCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }

    }
}
