/*
 * Shows the web login page in the inherited webView after clearing any stored login, and blocks
 * screenshots with FLAG_SECURE. When started with a "Logout" extra equal to "Logout", it first
 * shows a one-button notice that the account was signed in on another device.
 */
package com.brameza.xuepay.sdu.views;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.manager.AccountManager;
import com.brameza.xuepay.sdu.manager.RequestParams;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.component.MessageDialog;
import com.brameza.xuepay.sdu.utils.StringUtils;

/**
 * 作用：显示登录页面
 */

public class WebLoginActivity extends BaseWebActivity {

    //退出登录框（其它设备登录相同账号后提示）
    private MessageDialog logoutDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so account data is cleared before any of the base class
        // setup.
        AccountManager.getInstance().logout();
        super.onCreate(savedInstanceState);

        //禁止截屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        logoutDialog = new MessageDialog(this);

        //被挤下线时提示重新登录
        String logout = getIntent().getStringExtra("Logout");
        // The isEmpty check handles null before equals is called; any other value shows no dialog.
        if (!StringUtils.isEmpty(logout) && logout.equals("Logout"))
        {
            showLogoutDialog();
        }

        // The login path has no query of its own, so the shared request parameters follow directly
        // after "?".
        webView.loadUrl(ApiConfig.getBaseUrl() + "/Phone/Login?" + RequestParams.getUrlParams());
    }

    /**
     * 显示账号在其它设备登录的提示框
     */
    private void showLogoutDialog() {
        logoutDialog.setConfirmVisibility(View.VISIBLE);
        logoutDialog.setMessage("你的账号在别的设备登录，请重新登录");
        logoutDialog.setConfirmTextColor(getResources().getColor(R.color.title_blue));
        logoutDialog.setCancelVisibility(View.GONE);
        logoutDialog.setConfirmText("确定");
        logoutDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
            }
        });
        // Only the confirm button closes the dialog; touching outside it does nothing.
        logoutDialog.setCanceledOnTouchOutside(false);
        logoutDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so a dialog still showing does not outlive the activity's window.
        if (logoutDialog != null) {
            logoutDialog.dismiss();
        }
        super.onDestroy();
    }

}
