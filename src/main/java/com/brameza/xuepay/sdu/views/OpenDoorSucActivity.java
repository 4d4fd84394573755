/*
 * Success screen for a door authentication: it shows the user's name with a fixed Chinese success
 * greeting, the student number from UserManager, and the transaction time parsed from the
 * "timestamp" extra. Close finishes the activity.
 */
package com.brameza.xuepay.sdu.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.manager.UserManager;
import com.brameza.xuepay.sdu.model.PayResultModel;

public class OpenDoorSucActivity extends BaseActivity {

    private TextView nameText;
    private TextView snoText;
    private Button closeButton;
    private TextView timeText;
    public PayResultModel payResult;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opendoor_succ);

        // Views must be looked up before bindData writes to them.
        initViews();
        bindData();
    }

    private void initViews() {
        nameText= findViewById(R.id.tv_name);
        snoText= findViewById(R.id.tv_sno);
        timeText= findViewById(R.id.tv_time);
        closeButton = findViewById(R.id.bt_close);
    }

    private void bindData() {
        Intent intent = getIntent();
        // The extra under "timestamp" is the whole string handed to PayResultModel; only its
        // transaction date is shown.
        String payResultString = intent.getStringExtra("timestamp");
        payResult = new PayResultModel(payResultString);
        nameText.setText(UserManager.getInstance().getUserInfo().getUserName()+"你好，认证成功");
        snoText.setText(UserManager.getInstance().getUserInfo().getUserSno());
        timeText.setText(payResult.getTransactionDate());
        closeButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
            finish();
            }
        });
    }
}
