/*
 * Application subclass that does process-wide setup when the app starts. It records itself as a
 * static singleton and reads any stored crash log. It then initializes analytics, preferences,
 * Glide image loading over Volley, JPush push, the service manager, API URLs, app config and
 * language. It also keeps a static list of open activities that addActivity fills and
 * finishAllActivities finishes and empties. It pins the font scale to the default so the system
 * font-size setting does not resize the UI. MultiDex is installed in attachBaseContext, before
 * onCreate runs.
 */
package com.brameza.xuepay.sdu.application;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.volley.VolleyUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.brameza.synjonessportsbracelet.MyApplication;
import com.brameza.xuepay.sdu.manager.ApiUrls;
import com.brameza.xuepay.sdu.manager.AppConfigManager;
import com.brameza.xuepay.sdu.domian.ServiceManager;
import com.brameza.xuepay.sdu.network.VolleyHelper;
import com.brameza.xuepay.sdu.utils.AnalyticsManager;
import com.brameza.xuepay.sdu.utils.LanguageHelper;
import com.brameza.xuepay.sdu.utils.PrefUtils;
import com.brameza.xuepay.sdu.utils.PreferenceStore;

import java.io.InputStream;
import java.util.ArrayList;

public class XuePayApplication extends MyApplication {

    /**
     * Shared and unsynchronized. This class removes entries only by clearing the whole list in
     * finishAllActivities.
     */
    public static ArrayList<Activity> activityStack = new ArrayList<Activity>();

    private Context appContext;
    private String crashLog;
    private static XuePayApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();

        // getInstance returns null until this line runs, so it is set before the initialization
        // calls that follow.
        instance = this;
        appContext = this.getApplicationContext();
        initLogging();
        AnalyticsManager.getInstance().init(this,"");
        PrefUtils.init(this);
        // Glide fetches GlideUrl images through Volley's request queue instead of its default
        // network loader.
        Glide.get(this).register(GlideUrl.class, InputStream.class,
                new VolleyUrlLoader.Factory(VolleyHelper.getRequestQueue(this)));
        // 推送配置
        JPushInterface.setDebugMode(false); // 禁用调试
        JPushInterface.init(this);
        ServiceManager.getInstance().init(this);
        ApiUrls.init();

        AppConfigManager.getInstance().init("9910422");
        LanguageHelper.getInstance().apply();
    }

    public static XuePayApplication getInstance() {
        return instance;
    }

    @Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed here, before onCreate, so classes in secondary dex files can load during
		// startup.
		MultiDex.install(this);
	}
    
    /**
     * 添加Activity 到堆栈
     */
    public static void addActivity(Activity activity) {
        // contains compares with equals, so the same activity object is never stored twice.
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    /**
     * 结束所有Activity
     */
    public static void finishAllActivities(Context context) {
        for (Activity activity : activityStack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared after the loop, because removing entries inside the for-each would throw
        // ConcurrentModificationException.
        activityStack.clear();
    }

    private void initLogging() {
        // 保留异常日志
        PreferenceStore crashStore = new PreferenceStore(this, "crash");
        crashLog = crashStore.getString("crash");

        // The builder below is filled only when a crash entry was read from the "crash" store.
        if (crashLog != null) {
            PreferenceStore store = new PreferenceStore(this, "setting");
            StringBuilder builder = new StringBuilder();
            builder.append("示例机构");
            builder.append("cardNo=").append(store.getString("cardNo"));
            builder.append("sno=").append(store.getString("sno"));
            builder.append("userId").append(store.getString("userId"));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A non-default scale calls the overridden getResources, so the scale is reset to 1 before
        // the superclass handles the change.
        if (newConfig.fontScale != 1f) {// 非默认值 重新回调自己的 getResources()
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Any font scale other than 1, e.g. 1.3 from a large system font setting, is replaced by a
        // default Configuration. updateConfiguration changes the Resources object itself, so a
        // later call finds scale 1 and skips this block.
        if (resources.getConfiguration().fontScale != 1) {// 非默认值
            Configuration configuration = new Configuration();
            configuration.setToDefaults();// //设置默认的 大小
            resources
                    .updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

}
