/*
 * Holds one instance made by init, which getInstance returns, null before init. bindListener
 * compares versions and keeps the listener. download runs an OkHttp call whose callbacks come on
 * OkHttp's worker thread, writes the body to a file in the external cache and posts every listener
 * call through a main-looper Handler. release cancels the call and drops the listener, after which
 * posted callbacks find it null and do nothing.
 */
package com.brameza.xuepay.sdu.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's update: tells the bound listener when the server's version code is above the app's,
 * downloads the APK with progress and hands it to the installer. Listener calls come on the main
 * thread.
 */
public class UpdateManager {

    /**
     * Each download overwrites this same file in the external cache directory.
     */
    private static final String APK_NAME = "update.apk";

    private static UpdateManager instance;

    private final Context context;
    /**
     * Carries progress, finish and error calls from the download thread to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();
    private UpdateListener listener;
    /**
     * The running download, kept so release can cancel it.
     */
    private Call call;

    private UpdateManager(Context context) {
        // The application context is kept, so the long-lived instance holds no activity.
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        instance = new UpdateManager(context);
    }

    public static UpdateManager getInstance() {
        return instance;
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // False when there is no active network or when it is not Wi-Fi.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Keeps the listener for the download and tells it at once when versionCode is newer than the app. */
    public void bindListener(int versionCode, UpdateListener listener) {
        this.listener = listener;
        // For example, server 12 against app 11 calls onUpdateAvailable at once; 11 or less calls
        // nothing.
        if (versionCode > getAppVersionCode()) {
            listener.onUpdateAvailable();
        }
    }

    /** Downloads the APK; onProgress in percent, then onFinish and the installer, or onError. */
    public void download(String url) {
        final File apk = new File(context.getExternalCacheDir(), APK_NAME);
        // Each call replaces the field, so release can cancel only the latest download.
        call = client.newCall(new Request.Builder().url(url).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Also reached after release cancels the call; the listener is null by then, so
                // nothing is reported.
                postError(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A reply outside 2xx reports, for example, "HTTP 404" and writes no file.
                        postError("HTTP " + response.code());
                        return;
                    }
                    // Runs on OkHttp's thread; only after the whole body is written does the main
                    // thread get onFinish and the installer.
                    save(response, apk);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFinish();
                            }
                            install(apk);
                        }
                    });
                } catch (IOException e) {
                    postError(e.toString());
                } finally {
                    // Closes the response on every path, errors included, to free the connection.
                    response.close();
                }
            }
        });
    }

    /** Stops a running download and forgets the listener. */
    public void release() {
        if (call != null) {
            call.cancel();
            call = null;
        }
        listener = null;
    }

    private void save(Response response, File apk) throws IOException {
        // -1 when the server sends no length; percent then stays 0 throughout.
        long total = response.body().contentLength();
        long done = 0;
        // Starts at -1 so the first chunk always posts a value.
        int shown = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(apk)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                // Progress is posted only when the whole percent changes.
                final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                // percent is computed in long, so done * 100 cannot overflow; with total 200000,
                // after 8192 bytes it is 819200 / 200000 = 4.
                if (percent != shown) {
                    shown = percent;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onProgress(percent);
                            }
                        }
                    });
                }
            }
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // From Android N a file URI cannot be handed to another app, so the file goes through
        // FileProvider with authority packageName + ".fileprovider", and read access is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because the context is the application's, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void postError(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(message);
                }
            }
        });
    }

    private int getAppVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 makes bindListener treat any positive server code as an update.
            return 0;
        }
    }

    /**
     * Every method is called on the main thread, and only while a listener is bound.
     */
    public interface UpdateListener {
        void onUpdateAvailable();

        void onFinish();

        void onProgress(int percent);

        void onError(String msg);
    }
}
