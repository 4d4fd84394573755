/*
 * Hosts a full-screen WebView page with a title bar, a loading dialog and a JavaScript bridge, and
 * lets subclasses swap the layout and hook page starts and logout extras. onCreate sets the
 * layout, checks the network and shows the loading dialog, then wires the WebView before the title
 * bar. The loading dialog is dismissed when any page finishes. Every navigation passes through
 * shouldOverrideUrlLoading, which matches marker substrings in the URL to close the screen, hand
 * off to other apps, log in or out, start the bracelet module or load the page. File uploads share
 * uploadCallback between onShowFileChooser and onActivityResult, linked by request codes 100 for
 * the picker and 300 for the camera.
 */
package com.brameza.xuepay.sdu.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.brameza.synjonessportsbracelet.local.SportBraceletHandler;
import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.manager.AccountManager;
import com.brameza.xuepay.sdu.manager.AppConfigManager;
import com.brameza.xuepay.sdu.manager.UserManager;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.component.LoadingDialog;
import com.brameza.xuepay.sdu.component.TitleBar;
import com.brameza.xuepay.sdu.model.ViewConfig;
import com.brameza.xuepay.sdu.utils.NetworkUtils;
import com.brameza.xuepay.sdu.utils.PrefUtils;
import com.brameza.xuepay.sdu.utils.ToastUtils2;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * 基于WebView的界面基类
 */
public class BaseWebActivity extends BaseActivity {
    protected WebView webView;
    /**
     * Set to false once the system picker can't be launched; from then on onShowFileChooser
     * returns false without showing its dialog.
     */
    private boolean fileChooserEnabled = true; // 文件选择器是否可用
    private TitleBar titleBar;
    private LoadingDialog loadingDialog;
    /**
     * Pending callback from onShowFileChooser; it must be answered once, with URIs or null, and
     * then cleared, which onActivityResult and cancelFileChooser both do.
     */
    public ValueCallback<Uri[]> uploadCallback; // sdk21及以上
    private ValueCallback<Uri> fileCallback; // sdk21以下
    private JSOpenPageInterface jsInterface;
    /**
     * Kept for the dialog builders inside the anonymous clients, where this refers to the client,
     * not the activity.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // Runs before any findViewById, so a layout supplied by an overriding subclass must still
        // contain the webView and titleBar ids.
        setContentLayout();

        // Without a network a toast is shown and the screen is finished; the rest of onCreate
        // still runs, because finish only schedules teardown.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils2.show(this, R.string.err_network_unaviliable);
            finish();
        }

        loadingDialog = new LoadingDialog(this);
        // Stays up until onPageFinished dismisses it, or onDestroy does.
        loadingDialog.show();

        // The title bar is set up last, so subclasses may call the setTitle helpers only after
        // super.onCreate has returned.
        initWebView();
        initTitleBar();
    }

    protected void setContentLayout(){
        setContentView(R.layout.activity_web_base);
    }

    protected void setTitleBarVisible(boolean visible){
        titleBar.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    protected void setTitleText(String title){
        titleBar.setTitle(title);
    }

    /**
     * An invalid color string makes Color.parseColor throw, and the exception is swallowed, so the
     * bar keeps its current color.
     */
    protected void setTitleBarColor(String color){
        try {
            titleBar.setBackgroundColor(Color.parseColor(color));
        }catch (Exception ignored){
        }
    }

    private void initTitleBar(){
        titleBar = findViewById(R.id.titleBar);
        titleBar.setLeftBtnVisible(true);
        titleBar.setLeftBtnImg(R.drawable.back_icon);
        titleBar.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on TitleBar tagging each button view with its TitleBarButton; only the
                // left back button is acted on.
                TitleBar.TitleBarButton buttonType = (TitleBar.TitleBarButton)v.getTag();
                if (buttonType == TitleBar.TitleBarButton.Left) {
                    finish();
                }
            }
        });

        // If the remote config hasn't loaded, the layout's default color stays. An empty color
        // string also keeps it, and the override applies only on Lollipop and later.
        if (AppConfigManager.getInstance().config != null) {
            ViewConfig viewConfig = AppConfigManager.getInstance().config.getViewconfig();
            if (viewConfig.getTitle_backgroundcolor().length() != 0 && Build.VERSION.SDK_INT  >= Build.VERSION_CODES.LOLLIPOP) {
                titleBar.setBackgroundColor(Color.parseColor(viewConfig.getTitle_backgroundcolor()));
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // 请求照片权限
        requestCameraPermissions();
        webView = findViewById(R.id.webView);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Consuming every long press suppresses the WebView's default text selection and
                // context menu.
                return true;
            }
        });
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus();
        // Fixed at 100 percent so the system font-size setting doesn't rescale page text.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAllowFileAccess(true);
        jsInterface = new JSOpenPageInterface(this,webView);
        // Drops objects some platform versions register under these names, leaving AndroidFunc,
        // added below, as the bridge pages call.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.getSettings().setSavePassword(false);
        webView.addJavascriptInterface(jsInterface, "AndroidFunc");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A subclass returning true from interceptPageStarted takes over the page start,
                // and the default handling is skipped.
                if(!interceptPageStarted(view,url,favicon))
                    super.onPageStarted(view, url, favicon);
            }

            // Always returns true, so the WebView never navigates on its own, and ordinary links
            // are reloaded through loadUrl at the end of the chain. Branch order matters: the
            // page-finish marker is checked first, and any URL without "http" in it is treated as
            // an intent URI before the other markers are checked.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 关闭界面
                if (url.contains("brameza2m/pagefinish")) {
                    finish();
                }else if(!url.contains("http")){
                    try {
                        Uri.parse(url);
                        // The URL is parsed as an intent URI and sent to another app. Clearing the
                        // component and adding BROWSABLE limit the target to activities that
                        // accept browser links, and a failed parse or a missing handler is
                        // ignored.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setComponent(null);
                        startActivity(intent);
                    } catch(Exception e) {
                        // 无法处理的链接直接忽略
                    }
                }else if (url.contains("brameza2m/poptorootview")) {
                    finish();
                }else if (url.contains("brameza2m/login_cancled")) {
                    // When login is cancelled, the task is cleared, MainActivity is restarted from
                    // the application context, and the gesture-unlock flag is turned off.
                    AccountManager.getInstance().logout();
                    Intent intent = new Intent(
                            getApplicationContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getApplicationContext().startActivity(intent);
                    setResult(RESULT_CANCELED);
                    PrefUtils.putBoolean("gesture_status", false);
                    finish();
                }else {
                    if(!NetworkUtils.isNetworkAvailable(BaseWebActivity.this)) {
                        ToastUtils2.show(BaseWebActivity.this, R.string.err_network_unaviliable);
                        // When offline, the page steps back instead of loading the link.
                        view.goBack();
                    }else if(url.contains("Brameza.sports.bracelet")){
                        //跳转到智能运动手环
                        String token = UserManager.getInstance().getUserInfo().getToken();
                        // Default bracelet host, used unless the link's own host matches the
                        // configured API server.
                        String host = "https://bracelet.campuspay.example:8887";
                        try {
                            //解析网站host，只用已配置的学校服务器
                            String[] array = url.split("/Brameza");
                            if (Uri.parse(ApiConfig.getBaseUrl()).getHost().equals(Uri.parse(array[0]).getHost()))
                                host = array[0];
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Hands the token, host, an API URL and the school id to the bracelet
                        // module; the WebView doesn't load this link itself.
                        SportBraceletHandler.setOtherAppTokenAndData(token,host, ApiConfig.getUrl(80), AppConfigManager.getInstance().config.getSchoolId(),BaseWebActivity.this);
                    }else if (url.toLowerCase().contains("/Phone/Login".toLowerCase())) {
                        Intent intent = new Intent(BaseWebActivity.this, WebLoginActivity.class);
                        // Subclasses opt into sending the Logout extra by overriding
                        // shouldPutLogoutExtra.
                        if(shouldPutLogoutExtra())
                            intent.putExtra("Logout", "Logout");
                        startActivity(intent);
                        finish();
                    } else if (url.contains("brameza2m/loggedout")) {
                        AccountManager.getInstance().logout();
                        Intent intent = new Intent(BaseWebActivity.this, WebLoginActivity.class);
                        if(shouldPutLogoutExtra())
                            intent.putExtra("Logout", "Logout");
                        startActivity(intent);
                        finish();
                    } else if (url.contains("brameza2m?json=")) {
                        // 登录结果回调
                        if (AccountManager.getInstance().handleLoginUrl(url) == 0) {
                            MobclickAgent.onEvent(BaseWebActivity.this, "Login");
                            // 重置手势解锁
                            EventBus.getDefault().post(new GestureLoginActivity.GestureResetEvent());
                            finish();
                        }
                    } else {
                        // Plain web links load in this same WebView.
                        view.loadUrl(url);
                    }
                }

                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // 若请求错误直接关闭此网页
                // 检查网络状态
                if (!NetworkUtils.isNetworkAvailable(BaseWebActivity.this)) {
                    ToastUtils2.show(BaseWebActivity.this, R.string.err_network_unaviliable);
                }
                // Any error reported through this callback closes the screen; the toast only
                // explains the offline case.
                finish();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingDialog.dismiss();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                handler.cancel(); // 拒绝证书无效的网站
            }

        });
        webView.setWebChromeClient(new WebChromeClient(){
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
                if (!fileChooserEnabled) {
                    return false;
                }
                // Builds a two-choice dialog with a custom centered title.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                TextView title = new TextView(context);
                title.setTextColor(getResources().getColor(R.color.title_black));
                title.setPadding(0, 20, 0, 0);
                title.setTextSize(17);
                title.setGravity(Gravity.CENTER);
                title.setText("请选择");
                builder.setCustomTitle(title);
                // Not cancelable, so the user must choose one of the two buttons, and each of them
                // stores the callback.
                builder.setCancelable(false);
                builder.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Answers any earlier pending request with null, so it isn't left waiting,
                        // before storing the new callback for onActivityResult.
                        if (uploadCallback != null) {
                            uploadCallback.onReceiveValue(null);
                            uploadCallback = null;
                        }
                        uploadCallback = filePathCallback;
                        openCamera();
                    }
                }).setNeutralButton("选择照片", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (uploadCallback != null) {
                            uploadCallback.onReceiveValue(null);
                            uploadCallback = null;
                        }
                        uploadCallback = filePathCallback;
                        Intent intent = fileChooserParams.createIntent();
                        try {
                            // Request code 100 routes the result to the picker branch of
                            // onActivityResult.
                            startActivityForResult(intent, 100);
                        } catch (ActivityNotFoundException e) {
                            // When no picker app exists, the callback is cleared and choosers stay
                            // disabled for later requests.
                            uploadCallback = null;
                            Toast.makeText(getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                            fileChooserEnabled = false;
                        }
                    }
                }).show();


                // Returning true tells the WebView the request is handled and that the callback
                // will be answered later from onActivityResult.
                return fileChooserEnabled;
            }

        });

    }

    /**
     * Hook for subclasses that want WebLoginActivity to receive the Logout extra; returns false
     * here.
     */
    protected boolean shouldPutLogoutExtra()
    {
        return false;
    }

    /**
     * Hook for subclasses; returning true suppresses the default onPageStarted.
     */
    protected boolean interceptPageStarted(WebView view,String url,Bitmap favicon){
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // jsInterface is created in initWebView during onCreate, so it is set by this point.
        jsInterface.clearAudio();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // On Lollipop and later only uploadCallback is used. Code 100 turns the picker result into
        // URIs with parseResult, and code 300 returns the fixed file that openCamera told the
        // camera to write.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            switch (requestCode) {
                case 100:
                    if (uploadCallback == null) {
                        // A result with no pending callback returns early, so
                        // super.onActivityResult isn't called either.
                        return;
                    }
                    if (resultCode == RESULT_CANCELED) {
                        // cancelFileChooser answers whichever callback is pending with null.
                        cancelFileChooser();
                        break;
                    }
                    Uri[] uris = WebChromeClient.FileChooserParams.parseResult
                            (resultCode, intent);
                    uploadCallback.onReceiveValue(uris);
                    uploadCallback = null;
                    break;
                case 300:
                    if (uploadCallback == null) {
                        return;
                    }
                    if (resultCode == RESULT_CANCELED) {
                        cancelFileChooser();
                        break;
                    }
                    Uri[] photoUris = new Uri[]{Uri.fromFile(new File("/sdcard/xuepay/h5Photo.jpeg"))};
                    uploadCallback.onReceiveValue(photoUris);
                    uploadCallback = null;
                    break;
            }
        } else {
            switch (requestCode) {
                // sdk < 21时返回结果的回调
                case 200:
                    if (fileCallback == null) {
                        return;
                    }
                    if (resultCode == RESULT_CANCELED) {
                        cancelFileChooser();
                        break;
                    }
                    // A URI is passed only when the result is RESULT_OK and an intent came back;
                    // any other case answers with null.
                    Uri data = null;
                    if (intent != null)
                        if (resultCode == RESULT_OK)
                            data = intent.getData();

                    fileCallback.onReceiveValue(data);
                    fileCallback = null;
                    break;
                case 300:
                    if (resultCode == RESULT_CANCELED) {
                        cancelFileChooser();
                        break;
                    }
                    Uri photoUri = Uri.fromFile(new File("/sdcard/xuepay/h5Photo.jpeg"));
                    fileCallback.onReceiveValue(photoUri);
                    fileCallback = null;
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Capture output always goes to one fixed file, so each photo overwrites the last one, and the
     * code-300 handler rebuilds the same URI without reading the returned intent.
     */
    private void openCamera() {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoUri = Uri.fromFile(new File("/sdcard/xuepay/h5Photo.jpeg"));
        captureIntent.putExtra("orientation", 0);
        //下面这句指定调用相机拍照后的照片存储的路径
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        captureIntent.putExtra("return-data", true);
        // Wrapped in a chooser so the user picks a camera app; the result comes back under request
        // code 300.
        Intent chooserIntent = Intent.createChooser(captureIntent, "Image Chooser");
        startActivityForResult(chooserIntent, 300);
    }

    /**
     * Asks for both permissions together if either is missing. The answer isn't awaited, so the
     * WebView setup carries on either way.
     */
    private void requestCameraPermissions() {
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1001);//自定义的code
        }
    }

    /**
     * fileCallback is checked first, and at most one callback is answered and cleared per call.
     */
    private void cancelFileChooser() {
        if (null != this.fileCallback) {
            this.fileCallback.onReceiveValue(null);
            this.fileCallback = null;
        } else if (null != this.uploadCallback) {
            this.uploadCallback.onReceiveValue(null);
            this.uploadCallback = null;
        }
    }
}
