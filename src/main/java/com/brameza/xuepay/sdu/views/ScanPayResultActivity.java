/*
 * Shows the result of a QR-code payment. It parses the "PayResult" extra into PayResultModel and
 * fills the amount, mode, time, business number and name, and serial number. For a language other
 * than Chinese the labels are replaced with fixed English text. The close button posts
 * PayCloseEvent on the default EventBus before finishing. On API 21 and above, the title bar and
 * the close button take the configured title colour.
 */
package com.brameza.xuepay.sdu.views;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.manager.AppConfigManager;
import com.brameza.xuepay.sdu.model.PayResultModel;
import com.brameza.xuepay.sdu.model.ViewConfig;
import com.brameza.xuepay.sdu.utils.LanguageHelper;

/**
 * 二维码扫码支付结果页面
 */

public class ScanPayResultActivity extends BaseActivity {
    private TextView titleText;
    private TextView successText;
    private TextView payTypeTitle;
    private TextView detailsTitle;
    private TextView payTimeTitle;
    private TextView shopNoTitle;
    private TextView shopNameTitle;
    private TextView payNoTitle;

    private TextView payMoneyText;
    private TextView payTypeText;
    private TextView detailsText;
    private TextView payTimeText;
    private TextView shopNoText;
    private TextView shopNameText;
    private TextView payNoText;

    private Button closeButton;

    private ViewGroup titleLayout;
    /**
     * Replaced by the "payType" extra in onCreate, and compared only against "COUPON".
     */
    private String payType = "";
    private PayResultModel payResult;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_pay_result);
        Intent intent = getIntent();
        String payResultString = intent.getStringExtra("PayResult");
        payType = intent.getStringExtra("payType");
        payResult = new PayResultModel(payResultString);

        initViews();
    }


    private void initViews() {
        titleLayout = findViewById(R.id.rl_top);
        titleText = findViewById(R.id.tv_pay_result_title);
        successText = findViewById(R.id.tv_pay_success);

        payTypeTitle = findViewById(R.id.tv_payType_title);
        detailsTitle = findViewById(R.id.tv_details_title);
        payTimeTitle = findViewById(R.id.tv_payTime_title);
        shopNoTitle = findViewById(R.id.tv_shopNo_title);
        shopNameTitle = findViewById(R.id.tv_shopName_title);
        payNoTitle = findViewById(R.id.tv_payNo_title);
        closeButton = findViewById(R.id.bt_close);
        //非中文语言
        if (!LanguageHelper.getInstance().isChinese()) {
            titleText.setText("Transaction Details");
            successText.setText("Successful trade");
            payTypeTitle.setText("Transaction mode");
            detailsTitle.setText("Transaction details");
            payTimeTitle.setText("Trading time");
            shopNoTitle.setText("Bussiness No");
            shopNameTitle.setText("Bussiness name");
            payNoTitle.setText("Serial number");
            closeButton.setText("Close");
        }


        payMoneyText = findViewById(R.id.tv_payMoney);
        payTypeText = findViewById(R.id.tv_payType);
        detailsText = findViewById(R.id.tv_details);
        payTimeText = findViewById(R.id.tv_payTime);
        shopNoText = findViewById(R.id.tv_shopNo);
        shopNameText = findViewById(R.id.tv_shopName);
        payNoText = findViewById(R.id.tv_payNo);

        if (payResult != null) {
            // The paid amount is an integer count of hundredths. For example "5" gives 0.05, shown
            // as "￥ 0.05", and "150" gives 1.5, shown as "￥ 1.5".
            double paidAmount = Integer.parseInt(payResult.getPaidAmount()) * 1.00 / 100;
            //   ￥ 0.05
            if (payType.equals("COUPON")) {
                // A coupon payment shows a fixed string in place of the amount.
                payMoneyText.setText(R.string.coupon_pay_result);
            } else  {
                payMoneyText.setText("￥ " + paidAmount);
            }

            payTypeText.setText(payResult.getPayType());
            payTimeText.setText(payResult.getTransactionDate());
            shopNoText.setText(payResult.getBusinessNo());
            // Adding "A" before trimming means only trailing whitespace is removed, and
            // substring(1) then drops the "A". For example " Shop  " becomes " Shop".
            shopNameText.setText(("A" + payResult.getBusinessName()).trim().substring(1));
            payNoText.setText(payResult.getSerialNo());

        }
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any EventBus subscribers for PayCloseEvent are told the result page was closed;
                // the event carries no data.
                org.greenrobot.eventbus.EventBus.getDefault().post(new PayCloseEvent());
                finish();
            }
        });

        //设置顶部颜色
        if (AppConfigManager.getInstance().config != null) {
            ViewConfig viewConfig = AppConfigManager.getInstance().config.getViewconfig();
            // An empty colour string keeps the layout's colours. The same colour tints the title
            // bar and the close button's rounded background.
            if (viewConfig.getTitle_backgroundcolor().length() != 0 && android.os.Build.VERSION.SDK_INT >= 21) {
                int color = Color.parseColor(viewConfig.getTitle_backgroundcolor());
                titleLayout.setBackgroundColor(color);
                //设置关闭按钮
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);
                // The corner radius comes from the _5dp dimension resource, converted to pixels.
                shape.setCornerRadius(getResources().getDimensionPixelSize(R.dimen._5dp));
                shape.setColor(color);
                closeButton.setBackground(shape);
            }
        }
    }

    /**
     * Marker type posted on EventBus when the result page is closed.
     */
    public static class PayCloseEvent {
    }
}
