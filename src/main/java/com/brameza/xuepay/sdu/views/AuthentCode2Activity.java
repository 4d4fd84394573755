/*
 * Shows a previously saved page image at full screen brightness and lets the user replace it by
 * opening WebAuthCodeActivity. onCreate sets the layout, raises brightness, then binds the title
 * bar. It decodes the image file from external storage into the image view and registers
 * pull-to-refresh. The title bar's right button and a pull-down refresh share one flow: check
 * connectivity, start WebAuthCodeActivity with a POST flag and a relative account-page URL, and
 * finish this screen.
 */
package com.brameza.xuepay.sdu.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.component.TitleBar;
import com.brameza.xuepay.sdu.utils.NetworkUtils;
import com.brameza.xuepay.sdu.utils.RefreshableView;
import com.brameza.xuepay.sdu.utils.ToastUtils2;
import com.brameza.xuepay.sdu.utils.WindowUtils;

public class AuthentCode2Activity extends BaseActivity implements RefreshableView.RefreshListener {
    private TitleBar titleBar;
    private ImageView scanImage;
    private RefreshableView refreshView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authent_code2);
        setBrightnessMax();
        initViews();
    }

    @SuppressLint("SdCardPath")
    private void initViews() {
        scanImage = findViewById(R.id.iv_scan);
        titleBar = findViewById(R.id.titleBar);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setDefaultLeftBtnImg();
        titleBar.setTitle("认证码");
        titleBar.setRightBtnVisible(true);
        titleBar.setRightBtnText("刷新");
        titleBar.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both title bar buttons share this listener; the tapped view's tag, a
                // TitleBarButton value, tells which one fired.
                TitleBar.TitleBarButton tag = (TitleBar.TitleBarButton) view.getTag();
                if (tag == TitleBar.TitleBarButton.Left) {
                    AuthentCode2Activity.this.finish();
                } else if (tag == TitleBar.TitleBarButton.Right) {
                    // Without a network connection, stay on this screen and keep showing the
                    // existing image.
                    if (!NetworkUtils.isNetworkAvailable(AuthentCode2Activity.this)) {
                        ToastUtils2.show(AuthentCode2Activity.this, R.string.err_network_unaviliable);
                        return;
                    }
                    Intent intent = new Intent(AuthentCode2Activity.this, WebAuthCodeActivity.class);
                    intent.putExtra("isPost", true);
                    intent.putExtra("url", "ppage/myaccount?cutpage=1");
                    AuthentCode2Activity.this.startActivity(intent);
                    // Finishing removes this screen from the back stack, so returning from the web
                    // screen does not land on the old image.
                    AuthentCode2Activity.this.finish();
                }
            }
        });
        Bitmap bitmap = BitmapFactory.decodeFile("/sdcard/pagesave.png", null);
        // A missing or undecodable file yields null. finish only schedules the close, so the lines
        // below still run and set the null bitmap.
        if (bitmap == null) {
            ToastUtils2.show(this, R.string.err_network_unaviliable);
            finish();
        }
        this.scanImage.setImageBitmap(bitmap);
        this.refreshView = findViewById(R.id.refresh_auth);
        this.refreshView.setRefreshListener(this);
    }

    @Override
    public void onRefresh(RefreshableView view) {
        // Same flow as the title bar's right button: no network means a toast and no navigation.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils2.show(this, R.string.err_network_unaviliable);
            return;
        }
        Intent intent = new Intent(this, WebAuthCodeActivity.class);
        intent.putExtra("isPost", true);
        intent.putExtra("url", "ppage/myaccount?cutpage=1");
        startActivity(intent);
        finish();
    }

    /**
     * Passes 255 to WindowUtils.setBrightness. It is called from onCreate before the views are
     * bound.
     */
    public void setBrightnessMax() {
        WindowUtils.setBrightness(this, 255);
    }
}
