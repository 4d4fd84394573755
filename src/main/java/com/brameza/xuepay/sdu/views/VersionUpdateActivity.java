/*
 * Checks for a newer app version and drives its download. On creation it initialises UpdateManager
 * and, when online, asks AppConfigManager for version data; the VersionBean result is kept in
 * versionBean, and its version code is bound to UpdateManager together with a listener. When the
 * listener reports an available update, a full-screen dialog lists the changes. Confirming opens a
 * progress popup and starts the download, and each progress callback moves a percentage label
 * along the bar using sizes measured after layout. onDestroy releases the UpdateManager listener
 * and closes the dialog and the popup.
 */
package com.brameza.xuepay.sdu.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.manager.AppConfigManager;
import com.brameza.xuepay.sdu.manager.ResultCallback;
import com.brameza.xuepay.sdu.model.VersionBean;
import com.brameza.xuepay.sdu.utils.NetworkUtils;
import com.brameza.xuepay.sdu.utils.ToastUtils2;
import com.brameza.xuepay.sdu.utils.UpdateManager;

/**
 * 版本更新界面，
 */

public class VersionUpdateActivity extends BaseActivity {
    /**
     * progressBar and birdView are created only in showUpdateNotice, so they stay null until the
     * user confirms an update, and onProgress skips its work while either is null.
     */
    private SeekBar progressBar;
    private ImageButton closeButton;
    private PopupWindow popupWindow;

    private Dialog updateDialog;
    private TextView birdView;
    /**
     * Position and size of the percentage label as first laid out, captured once in
     * showUpdateNotice; onProgress offsets the label's left margin from indicatorLeft.
     */
    protected int indicatorTop;
    protected int indicatorLeft;
    protected int indicatorBottom;
    protected int indicatorWidth;

    /**
     * Usable bar length in pixels: the width minus the horizontal padding minus 20, measured once
     * after layout. It stays 0 until that layout pass, so progress reported earlier leaves the
     * label at indicatorLeft.
     */
    private int progressWidth;
    /**
     * Set only by a successful version request and null until then, which onUpdateAvailable
     * checks.
     */
    private VersionBean versionBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_update);
        UpdateManager.init(this);
        checkVersion();
    }

    /*
     * 获取版本信息，并绑定下载回调
     */
    private void checkVersion() {
        // When offline, only a toast is shown and no listener is bound, so the update dialog
        // cannot open from this screen.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils2.show(this, R.string.err_network_unaviliable);
        } else {
            AppConfigManager.getInstance().requestVersion(new ResultCallback() {

                @Override
                public void onResult(int what, int returnCode, Object result) {

                    // On code 0, result is the VersionBean. Otherwise its text is shown as the
                    // message.
                    if (returnCode == 0) {
                        versionBean = (VersionBean) result;
                        bindDownloadCallback();
                    } else {
                        ToastUtils2.show(VersionUpdateActivity.this,
                                result.toString());
                    }

                }
            });
        }
    }

    /*
     * 绑定下载回调
     */
    private void bindDownloadCallback() {
        // Callbacks from this listener are what open the update dialog and then update and close
        // the progress popup.
        UpdateManager.getInstance().bindListener(versionBean.getVersionCode(),
                new UpdateManager.UpdateListener() {

                    @Override
                    public void onUpdateAvailable() {
                        if (versionBean != null) {
                            showUpdateDialog(versionBean);
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }

                    }

                    @Override
                    public void onProgress(int percent) {
                        if (progressBar != null && birdView != null) {
                            progressBar.setProgress(percent);
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            // Example: with indicatorLeft 40, progressWidth 600 and percent 25,
                            // the left margin is 40 + 600*25/100 = 190. Multiplying before
                            // dividing keeps the integer result from collapsing to 0 for widths
                            // under 100.
                            lp.setMargins(indicatorLeft + progressWidth * percent / 100, indicatorTop, 0,
                                    indicatorBottom);
                            birdView.setText(percent + "%");
                            birdView.setLayoutParams(lp);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        // The network-error toast is shown only when the popup was showing at the
                        // moment of the error.
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            ToastUtils2.show(VersionUpdateActivity.this,
                                    R.string.err_network_unaviliable);

                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The listener and download state are released and open windows are closed before the
        // activity goes away.
        UpdateManager.getInstance().release();
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    /*
     * 更新对话框
     */
    @SuppressLint("ResourceAsColor")
    private void showUpdateDialog(final VersionBean versionBean) {

        View parentView = View.inflate(this, R.layout.dialog_update, null);
        updateDialog = new Dialog(this, R.style.Theme_Light_Dialog);
        updateDialog.setCanceledOnTouchOutside(false);
        // Consumes the first Back press (repeat count 0), so Back does not dismiss the dialog;
        // with outside touches disabled too, only the dialog's own buttons close it.
        updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        // The dialog content is sized to the full display width and height.
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();// 获取屏幕宽度
        int height = display.getHeight();// 获取屏幕高度
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        updateDialog.setContentView(parentView, params);

        LinearLayout descContainer = parentView
                .findViewById(R.id.ll_update_des_container);
        Button btnOk = parentView.findViewById(R.id.btn_update_Ok);
        Button btnCancel = parentView
                .findViewById(R.id.btn_update_Cancel);
        Button btnInstall = parentView
                .findViewById(R.id.btn_update_install);
        TextView txtMsg = parentView.findViewById(R.id.textView1);
        closeButton = parentView.findViewById(R.id.img_close2);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A forced update cannot be closed here; the cancel button follows the same rule.
                if (!versionBean.isForce()) {
                    if (updateDialog != null && updateDialog.isShowing()) {
                        updateDialog.dismiss();
                    }
                }

            }
        });
        descContainer.setDividerPadding(5);
        // Entries are numbered from 1, so "a;b" becomes "1.a" and "2.b". Text without ";" becomes
        // a single "1." line. At most three entries are shown.
        if (versionBean.getDescription().contains(";")) {
            // Example: "fix;speed;ui;more" shows 1.fix, 2.speed and 3.ui, because the break after
            // index 2 drops the fourth entry.
            String[] descList = versionBean.getDescription().split(";");
            for (int i = 0; i < descList.length; i++) {
                TextView textView = new TextView(this);
                textView.setText((i + 1) + "." + descList[i]);
                textView.setTextSize(16);
                descContainer.addView(textView);
                if (i >= 2) {
                    break;
                }
            }
        } else {
            TextView textView = new TextView(this);
            textView.setText("1." + versionBean.getDescription());
            textView.setTextSize(16);
            descContainer.addView(textView);
        }
        // Off Wi-Fi, the message warns about mobile data and gives the size divided by 1024 twice
        // as whole megabytes, so a total_size of 15728640 shows "15M". On Wi-Fi only the text
        // colour changes.
        if (!UpdateManager.isWifi(this)) {
            txtMsg.setTextColor(ContextCompat.getColor(this, R.color.green_text));
            txtMsg.setText("您现在正处于移动流量环境，更新可能会消耗"
                    + (int) (versionBean.getTotal_size() / 1024 / 1024) + "M流量");
        } else {
            txtMsg.setTextColor(ContextCompat.getColor(this, R.color.update_gprs));
        }
        btnCancel.setVisibility(View.VISIBLE);
        btnOk.setVisibility(View.VISIBLE);
        btnInstall.setVisibility(View.GONE);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is created before download is called, so progressBar and birdView
                // already exist when progress callbacks arrive.
                showUpdateNotice(versionBean);
                if (updateDialog != null && updateDialog.isShowing()) {
                    updateDialog.dismiss();
                }
                UpdateManager.getInstance().download(versionBean.getApkUrl());
            }

        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (updateDialog != null && updateDialog.isShowing()
                        && !versionBean.isForce()) {
                    updateDialog.dismiss();
                }

            }

        });
        updateDialog.show();
    }

    /*
     * 显示更新进度界面
     */
    private void showUpdateNotice(final VersionBean versionBean) {
        View loadingView = View.inflate(this, R.layout.activity_updatenotice,
                null);
        popupWindow = new PopupWindow(loadingView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);
        // The popup covers the screen, is anchored to the first child of the content view, and is
        // created non-focusable.
        popupWindow.showAtLocation(
                ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
                Gravity.CENTER, 0, 0);
        birdView = loadingView.findViewById(R.id.iv_bird);
        // Positions read before layout are 0, so they are captured in a global layout listener
        // that removes itself after its first call.
        birdView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        indicatorWidth = birdView.getWidth();
                        indicatorLeft = birdView.getLeft();
                        indicatorTop = birdView.getTop();
                        indicatorBottom = birdView.getBottom();
                        // 一定要在数据加载完成以后再移除全局事件监听
                        birdView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                });
        progressBar = loadingView.findViewById(R.id.pgb_pro);
        progressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Example: a 700px bar with 20px padding on each side gives 700 - 20 - 20 - 20 =
                // 640.
                progressWidth = progressBar.getWidth() - progressBar.getPaddingLeft() - progressBar.getPaddingRight() - 20;
                // 一定要在数据加载完成以后再移除全局事件监听
                progressBar.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);
            }
        });
        ImageButton noticeCloseButton = loadingView.findViewById(R.id.img_close3);
        noticeCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For a forced update the user cannot close the progress popup; only onFinish or
                // onError dismiss it.
                if (!versionBean.isForce()) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }

            }
        });
    }

}
