/*
 * Hosts the app's bottom-tab shell: five tab labels switch between fragments that are created on
 * first use, cached by position, and then hidden or shown in one fragment transaction. The tab
 * labels and icons, and the fragment each position builds, come from the remote menu list held by
 * AppConfigManager, with a fixed fallback mapping when that list is empty; a config listener
 * rebuilds the labels when a new menu arrives. At start-up it also requests the latest version;
 * when UpdateManager reports an update it shows an update dialog, then a full-screen popup whose
 * percentage label slides along a seek bar as download progress arrives. It may also offer a
 * gesture-lock setup dialog, whose result returns through onActivityResult.
 */
package com.brameza.xuepay.sdu.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.manager.AccountManager;
import com.brameza.xuepay.sdu.manager.ApiUrls;
import com.brameza.xuepay.sdu.manager.AppConfigManager;
import com.brameza.xuepay.sdu.manager.ResultCallback;
import com.brameza.xuepay.sdu.manager.UserManager;
import com.brameza.xuepay.sdu.model.MenuItemModel;
import com.brameza.xuepay.sdu.model.VersionBean;
import com.brameza.xuepay.sdu.model.ViewConfig;
import com.brameza.xuepay.sdu.utils.LanguageHelper;
import com.brameza.xuepay.sdu.utils.NetworkUtils;
import com.brameza.xuepay.sdu.utils.PrefUtils;
import com.brameza.xuepay.sdu.utils.ToastUtils2;
import com.brameza.xuepay.sdu.utils.UpdateManager;
import com.brameza.xuepay.sdu.utils.ViewStateHelper;
import com.brameza.xuepay.sdu.views.home.HomeFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements BaseFragment.ResultCallback because each PersonalFragment receives this activity in
 * its constructor and can ask it to switch tabs through onResult.
 */
public class MainActivity extends FragmentActivity implements BaseFragment.ResultCallback {

    /**
     * Mirrors currentPosition after each successful selectTab; it decides which menu label is
     * marked selected and whether back presses go straight to the exit logic.
     */
    private int currentIndex;

    private TextView menuMain;
    private TextView menuService;
    private TextView menuInfo;
    private TextView menuPersonal;
    private TextView menuMore;
    ///显示进度的文本
    private TextView progressText;
    //新版本的进度条
    private SeekBar progressBar;
    ///动画的宽度
    protected int birdWidth;
    /**
     * Usable track width of the seek bar in pixels, measured once after the popup's first layout;
     * it stays 0 until then, so earlier progress leaves the label at progressLeft.
     */
    private int progressWidth;
    /**
     * The five labels in tab order, so list index i is tab position i both for click handling and
     * for the selected-state loop in selectTab.
     */
    private ArrayList<TextView> menuViews;
    /**
     * Created by showUpdateNotice; the update listener and onDestroy dismiss it, so it can be null
     * until the user accepts an update.
     */
    private PopupWindow updateNoticePopup;
    private Dialog updateDialog;
    private ImageButton closeButton;
    private Context context;
    //手势锁
    private boolean gestureEnabled = false;
    /**
     * Original position of the percentage label, read after layout; onProgress offsets the label
     * from these values on every update.
     */
    protected int progressLeft;
    protected int progressTop;
    protected int progressBottom;
    private boolean doNotShowGesture = false;

    //底栏TabLayout缓存的Fragment
    private SparseArray<BaseFragment> fragmentCache;
    //当前TabLayout缓存的Fragment
    private BaseFragment currentFragment;
    //当前显示的Fragment
    private int currentPosition = -1;

    /**
     * Starts at 0, so the first back press always falls outside the 2000 ms window and only shows
     * the exit tip.
     */
    private long lastBackPressTime;

    /**
     * Local copy of the remote menu; an empty list switches both refreshMenu and createFragment to
     * the fixed fallback layout.
     */
    private List<MenuItemModel> menuItems = new ArrayList<>();

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView; the framework throws if it
        // is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        context = this;

        ViewConfig viewConfig = AppConfigManager.getInstance().config.getViewconfig();

        // Only an empty colour string skips this step; any non-empty value is passed to
        // Color.parseColor, which throws IllegalArgumentException for text it cannot parse.
        if (viewConfig.getTitle_backgroundcolor().length() != 0) {
            //状态栏修改颜色
            if (Build.VERSION.SDK_INT >= 21) {
                // setStatusBarColor exists only from API 21, hence the SDK check.
                Window window = getWindow();
                //设置状态栏背景色
                window.setStatusBarColor(Color.parseColor(viewConfig.getTitle_backgroundcolor()));
            }
        }
        //获取menu控件
        menuMain = findViewById(R.id.ivMenu0);
        menuService = findViewById(R.id.ivMenu1);
        menuInfo = findViewById(R.id.ivMenu2);
        menuPersonal = findViewById(R.id.ivMenu3);
        menuMore = findViewById(R.id.ivMenu4);
        //存menu控件
        menuViews = new ArrayList<>();
        // The order of these adds fixes the index of each label, matching the ivMenu0 to ivMenu4
        // ids handled in menuClickListener.
        menuViews.add(menuMain);
        menuViews.add(menuService);
        menuViews.add(menuInfo);
        menuViews.add(menuPersonal);
        menuViews.add(menuMore);
        //设置控件监听
        for (TextView v : menuViews)
            v.setOnClickListener(menuClickListener);

        //设置menu内容
        menuItems.clear();
        menuItems.addAll(AppConfigManager.getInstance().getMenuItems());

        // With a remote menu the labels are rebuilt from it; otherwise the layout's own labels
        // stay, swapped for the English string resources when the language is not Chinese.
        if (menuItems.size() > 0) {
            refreshMenu();
        } else {
            if (!LanguageHelper.getInstance().isChinese()) {
                menuMain.setText(R.string.txt_menu_main_e);
                menuService.setText(R.string.txt_menu_service_e);
                menuInfo.setText(R.string.txt_menu_info_e);
                menuPersonal.setText(R.string.txt_menu_personal_e);
                menuMore.setText(R.string.txt_menu_personal_e);
            }
        }

        //设置监听
        AppConfigManager.getInstance().addListener(configCallback);
        // The cache must exist before selectTab(0) below, which reads it.
        fragmentCache = new SparseArray<>();
        // init runs before checkVersion, whose success callback goes through
        // UpdateManager.getInstance().
        UpdateManager.init(this);
        //检查版本
        checkVersion();
        //Fragment初始化
        selectTab(0);
        //获取手势界面的状态
        gestureEnabled = PrefUtils.getBoolean("gesture_status");
        // The prompt appears only when the lock is off and the user never chose not to be
        // reminded; users of type "0" are skipped by the early return, which is safe because
        // nothing else follows in onCreate.
        doNotShowGesture = PrefUtils.getBoolean("do_not_show");
        if (!doNotShowGesture && !gestureEnabled) {
            if (UserManager.getInstance().getUserType().equals("0")) {
                return;
            }
            showGestureDialog(" ", getResources().getString(R.string.setting_gesture_dialog));
        }
    }

    /**
     * Hides all five labels, then reveals one label per menu item in order, so items past index 4
     * are ignored. Example: a three-item menu shows positions 0 to 2 and leaves 3 and 4 GONE. Each
     * visible label gets its active and inactive icon URLs and colours, and the Chinese name or
     * the English name depending on the current language.
     */
    private void refreshMenu() {
        menuMain.setVisibility(View.GONE);
        menuService.setVisibility(View.GONE);
        menuInfo.setVisibility(View.GONE);
        menuPersonal.setVisibility(View.GONE);
        menuMore.setVisibility(View.GONE);
        if (menuItems.size() > 0) {
            menuMain.setVisibility(View.VISIBLE);
            ViewStateHelper.setTabIcon(context, menuMain, menuItems.get(0).getActiveUrl(), menuItems.get(0).getInActiveUrl());
            ViewStateHelper.setTabColors(menuMain, "#9C0C15", "#808080");
            if (LanguageHelper.getInstance().isChinese()) {
                menuMain.setText(menuItems.get(0).getName());
            } else {
                menuMain.setText(menuItems.get(0).getEName());
            }
        }

        if (menuItems.size() > 1) {
            menuService.setVisibility(View.VISIBLE);
            ViewStateHelper.setTabIcon(context, menuService, menuItems.get(1).getActiveUrl(), menuItems.get(1).getInActiveUrl());
            ViewStateHelper.setTabColors(menuService, "#9C0C15", "#808080");
            if (LanguageHelper.getInstance().isChinese()) {
                menuService.setText(menuItems.get(1).getName());
            } else {
                menuService.setText(menuItems.get(1).getEName());
            }
        }

        if (menuItems.size() > 2) {
            menuInfo.setVisibility(View.VISIBLE);
            ViewStateHelper.setTabIcon(context, menuInfo, menuItems.get(2).getActiveUrl(), menuItems.get(2).getInActiveUrl());
            ViewStateHelper.setTabColors(menuInfo, "#9C0C15", "#808080");
            if (LanguageHelper.getInstance().isChinese()) {
                menuInfo.setText(menuItems.get(2).getName());
            } else {
                menuInfo.setText(menuItems.get(2).getEName());
            }
        }

        if (menuItems.size() > 3) {
            menuPersonal.setVisibility(View.VISIBLE);
            ViewStateHelper.setTabIcon(context, menuPersonal, menuItems.get(3).getActiveUrl(), menuItems.get(3).getInActiveUrl());
            ViewStateHelper.setTabColors(menuPersonal, "#9C0C15", "#808080");
            if (LanguageHelper.getInstance().isChinese()) {
                menuPersonal.setText(menuItems.get(3).getName());
            } else {
                menuPersonal.setText(menuItems.get(3).getEName());
            }
        }

        if (menuItems.size() > 4) {
            menuMore.setVisibility(View.VISIBLE);
            ViewStateHelper.setTabIcon(context, menuMore, menuItems.get(4).getActiveUrl(), menuItems.get(4).getInActiveUrl());
            ViewStateHelper.setTabColors(menuMore, "#9C0C15", "#808080");
            if (LanguageHelper.getInstance().isChinese()) {
                menuMore.setText(menuItems.get(4).getName());
            } else {
                menuMore.setText(menuItems.get(4).getEName());
            }
        }
    }

    /**
     * With a remote menu the fragment type follows the menuId of the item at this position, and
     * any unrecognised id gets the "/PPage/User" page. Without one, positions map fixed: 0 home, 1
     * service page, 2 messages, 3 and higher the user page. Example: with no menu, position 4
     * builds a PersonalFragment for "/PPage/User".
     */
    private BaseFragment createFragment(int position) {
        BaseFragment baseFragment;

        if (menuItems.size() > 0) {
            // menuItems.get throws IndexOutOfBoundsException unless position is below the menu
            // size, so callers must pass a position that has an item.
            MenuItemModel menuItem = menuItems.get(position);
            if (menuItem.getMenuId().equals("mainpage0101")) {
                baseFragment = HomeFragment.newInstance();
            } else if (menuItem.getMenuId().equals("mainpage0301")) {
                baseFragment = new MessageFragment();
            } else if (menuItem.getMenuId().equals("mainpage0201")) {
                baseFragment = new PersonalFragment(this, "/PPage/service", position);
            } else {
                baseFragment = new PersonalFragment(this, "/PPage/User", position);
            }
        } else {
            if (position == 0) {
                baseFragment = HomeFragment.newInstance();
            } else if (position == 1) {
                baseFragment = new PersonalFragment(this, "/PPage/service", position);
            } else if (position == 2) {
                baseFragment = new MessageFragment();
            } else {
                baseFragment = new PersonalFragment(this, "/PPage/User", position);
            }
        }

        return baseFragment;
    }

    //TabLayout布局监听
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tabs 1 to 3 need a network connection and show a toast instead of switching when
            // offline; tabs 0 and 4 switch without checking.
            switch (v.getId()) {
                case R.id.ivMenu0:
                    selectTab(0);
                    break;
                case R.id.ivMenu1:
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        ToastUtils2.show(context, R.string.err_network_unaviliable);
                        return;
                    }
                    selectTab(1);
                    break;
                case R.id.ivMenu2:
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        ToastUtils2.show(context, R.string.err_network_unaviliable);
                        return;
                    }
                    selectTab(2);
                    break;
                case R.id.ivMenu3:
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        ToastUtils2.show(context, R.string.err_network_unaviliable);
                        return;
                    }
                    selectTab(3);
                    break;
                case R.id.ivMenu4:
                    selectTab(4);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fragment选择并展示
     *
     * @param position 底栏index
     */
    protected void selectTab(int position) {
        // Without authorization only tab 0 can be reached; every other position shows a toast and
        // leaves the current tab unchanged.
        if (!ApiUrls.isAuthorized() && position != 0) {
            ToastUtils2.show(this, R.string.err_unauthed);
            return;
        }
        //判断是否已是当前Fragment
        if (currentPosition != position) {

            BaseFragment baseFragment = null;
            boolean hasFragmentCache = false;

            // A key present in the cache means this position was visited before, so its fragment
            // is already attached and only needs showing.
            if (fragmentCache.indexOfKey(position) >= 0) {
                hasFragmentCache = true;
            }
            if (hasFragmentCache) {
                baseFragment = fragmentCache.get(position);
            } else {
                //创建
                baseFragment = createFragment(position);
            }
            if (baseFragment != null) {
                //FragmentManager管理类开启事务
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().
                        setCustomAnimations(android.R.anim.fade_in, R.anim.fade_out);
                if (currentFragment != null) {
                    //当前Fragment隐藏，添加新Fragment
                    if (!hasFragmentCache) {
                        // A first visit hides the previous fragment and adds the new one; a later
                        // visit shows the cached instance, so each fragment keeps its views and
                        // state between switches. commitAllowingStateLoss lets the switch proceed
                        // even after state has been saved, instead of throwing.
                        transaction.hide(currentFragment).add(R.id.content, baseFragment).commitAllowingStateLoss();
                    } else {
                        transaction.hide(currentFragment).show(baseFragment).commitAllowingStateLoss();
                    }
                } else {
                    //直接显示该Fragment
                    transaction.add(R.id.content, baseFragment).commitAllowingStateLoss();
                }
                currentFragment = baseFragment;
                currentPosition = position;
                // Re-putting a cached fragment just overwrites the same key with the same
                // instance.
                fragmentCache.put(currentPosition, currentFragment);
                // refresh runs on every actual switch, cached fragments included; selecting the
                // tab that is already current does nothing, not even a refresh.
                currentFragment.refresh();
                currentIndex = position;
                //将布局中 所有menu按钮选择关闭，设置选中的menu为true
                for (int i = 0; i < menuViews.size(); i++)
                    menuViews.get(i).setSelected(i == currentIndex);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On tab 0, or when the current fragment does not claim the back key, a second press
        // within 2000 ms signs the analytics profile out and exits; otherwise a tip is shown. The
        // timestamp updates on each such press: a press at 10000 ms shows the tip, and one at
        // 11500 ms exits because 12000 > 11500. When a fragment on another tab intercepts, this
        // method does nothing.
        if (currentIndex == 0 || !currentFragment.isInterceptingBack()) {
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                MobclickAgent.onProfileSignOff();
                super.onBackPressed();
            } else if (LanguageHelper.getInstance().isChinese())
                ToastUtils2.show(this, R.string.exit_tip);
            else
                ToastUtils2.show(this, "Press one more time to exit");
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the current fragment first; request code 1001 is the one
        // showGestureDialog uses to start CreateGestureActivity, and only RESULT_OK marks the
        // gesture lock as enabled.
        currentFragment.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    PrefUtils.putBoolean("gesture_status", true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResult(int type, int tabIndex, Object obj) {
        // obj is cast to String, and a null or empty URL leaves tabIndex as given. Example: with a
        // remote menu, tabIndex 2 and a URL equal to item 3's URL, selectTab receives 3; when no
        // item matches, it receives 2.
        String url = (String) obj;
        // With a remote menu and a nonzero code, a URL matching a menu item turns into that item's
        // index. Otherwise tabIndex itself is used.
        if (menuItems.size() > 0 && tabIndex != 0) {
            if (url != null && !url.equals("")) {
                for (int i = 0; i < menuItems.size(); i++) {
                    if (menuItems.get(i).getUrl().equals(url)) {
                        tabIndex = i;
                        break;
                    }
                }
            }
        }
        selectTab(tabIndex);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle to the push and analytics libraries, paired with the calls in
        // onPause.
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }


    /**
     * Holds the last version returned by a successful version request.
     */
    private VersionBean latestVersion = null;

    /**
     * 网络请求版本更新
     */
    private void checkVersion() {
        // When offline, a toast is shown and no version request is made; this code does not retry
        // later.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils2.show(this, R.string.err_network_unaviliable);
            return;
        }
        AppConfigManager.getInstance().requestVersion(new ResultCallback() {
            @Override
            public void onResult(int type, int errCode, Object obj) {
                // errCode 0 carries a VersionBean in obj; any other code carries a message whose
                // text is shown as a toast.
                if (errCode == 0) {
                    latestVersion = (VersionBean) obj;
                    downloadUpdate(latestVersion);
                } else {
                    ToastUtils2.show(MainActivity.this, obj.toString());
                }
            }
        });
    }

    /**
     * 版本更新
     *
     * @param version 获取更新的版本
     */
    private void downloadUpdate(final VersionBean version) {
        // Registers a listener under the version code; UpdateManager calls back when an update is
        // available, with download progress, on finish and on error. The progress and finish
        // callbacks only have effect after showUpdateNotice has created the popup and its views.
        UpdateManager.getInstance().bindListener(version.getVersionCode(), new UpdateManager.UpdateListener() {
            @Override
            public void onUpdateAvailable() {
                if (version != null) {
                    showUpdateDialog(version);
                }
            }

            @Override
            public void onFinish() {
                // Finishing the download closes the progress popup if it is still on screen.
                if (updateNoticePopup != null && updateNoticePopup.isShowing())
                    updateNoticePopup.dismiss();
            }

            @Override
            public void onProgress(int progress) {
                if (progressBar != null && progressText != null) {
                    //进度条
                    progressBar.setProgress(progress);
                    // Fresh wrap-content params on each update move the label to the new left
                    // margin while keeping the measured top and bottom.
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Integer math multiplies before dividing, so small percentages still move the
                    // label. With progressLeft 30, progressWidth 668 and progress 50, left is 30 +
                    // 33400 / 100 = 364.
                    int left = progressLeft + progressWidth * progress / 100;
                    param.setMargins(left, progressTop, 0, progressBottom);
                    progressText.setText(progress + "%");
                    progressText.setLayoutParams(param);
                }

            }

            @Override
            public void onError(String msg) {
                // An error is reported only while the progress popup is showing; the popup is
                // closed and a network-error toast appears.
                if (updateNoticePopup != null && updateNoticePopup.isShowing()) {
                    updateNoticePopup.dismiss();
                    ToastUtils2.show(MainActivity.this, R.string.err_network_unaviliable);
                }
            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // 带有finishWhenCreate标记时直接关闭该页面
        if (intent != null && intent.hasExtra("finishWhenCreate")) {
            finish();
        } else {
            super.onNewIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the update manager and account manager, dismisses any update windows so none
        // outlive the activity, and removes the listener added in onCreate so config events stop
        // reaching this destroyed activity.
        UpdateManager.getInstance().release();
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        if (updateNoticePopup != null) {
            updateNoticePopup.dismiss();
        }
        AccountManager.getInstance().release();
        AppConfigManager.getInstance().removeListener(configCallback);
        super.onDestroy();
    }


    /**
     * 显示升级弹窗
     *
     * @param version 更新的版本
     */
    @SuppressLint("ResourceAsColor")
    private void showUpdateDialog(final VersionBean version) {
        // The dialog is given the display's full width and height as its content size.
        View view = View.inflate(this, R.layout.dialog_update, null);
        updateDialog = new Dialog(this, R.style.Theme_Light_Dialog);
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Each non-repeated back event is consumed, so the back key does not cancel the
                // dialog; it closes only through the close or cancel buttons, and only for a
                // non-forced update.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        });
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
        updateDialog.setContentView(view, lp);
        LinearLayout ll_update_des_container = view.findViewById(R.id.ll_update_des_container);
        Button btn_update_Ok = view.findViewById(R.id.btn_update_Ok);
        Button btn_update_Cancel = view.findViewById(R.id.btn_update_Cancel);
        Button btn_update_Install = view.findViewById(R.id.btn_update_install);
        TextView trafficHintText = view.findViewById(R.id.textView1);
        closeButton = view.findViewById(R.id.img_close2);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a forced update the close button does nothing, so the user has to accept.
                if (!version.isForce()) {
                    if (updateDialog != null && updateDialog.isShowing()) {
                        updateDialog.dismiss();
                    }
                }
            }
        });

        ll_update_des_container.setDividerPadding(5);

        // Entries separated by ';' become numbered lines, starting from 0; at most three are shown.
        if (version.getDescription().contains(";")) {
            // Example: "a;b;c;d" yields the lines "0.a", "1.b" and "2.c"; the break after index 2
            // drops "d".
            String[] des = version.getDescription().split(";");
            for (int i = 0; i < des.length; i++) {
                TextView textView = new TextView(this);
                textView.setPadding(0, 0, 40, 0);
                textView.setText(i + "." + des[i]);
                textView.setTextSize(16f);
                ll_update_des_container.addView(textView);
                if (i >= 2) {
                    break;
                }
            }
        } else {
            TextView textView = new TextView(this);
            textView.setPadding(0, 0, 40, 0);
            textView.setText(version.getDescription());
            textView.setTextSize(16f);
            ll_update_des_container.addView(textView);
        }
        // The size is turned into whole megabytes by two integer divisions by 1024, so 15728640
        // shows as 15 and anything under 1048576 shows as 0. The hint wording and colour depend on
        // whether UpdateManager sees a Wi-Fi connection.
        if (!UpdateManager.isWifi(this)) {
            trafficHintText.setTextColor(ContextCompat.getColor(context, R.color.green_text));
            trafficHintText.setText("您现在正处于移动流量环境，更新可能会消耗" + (int) (version.getTotal_size() / 1024 / 1024) + "M流量");
        } else {
            trafficHintText.setText("您现在正处于wifi环境，更新可能会消耗" + (int) (version.getTotal_size() / 1024 / 1024) + "M流量");
            trafficHintText.setTextColor(ContextCompat.getColor(context, R.color.update_gprs));
        }
        // The dialog always opens with OK and cancel visible and the install button hidden.
        btn_update_Cancel.setVisibility(View.VISIBLE);
        btn_update_Ok.setVisibility(View.VISIBLE);
        btn_update_Install.setVisibility(View.GONE);

        btn_update_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress popup is created before the download starts, so progressBar and
                // progressText are set by the time progress callbacks arrive.
                showUpdateNotice(version);
                if (updateDialog != null && updateDialog.isShowing())
                    updateDialog.dismiss();
                UpdateManager.getInstance().download(version.getApkUrl());
            }
        });

        btn_update_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateDialog != null && updateDialog.isShowing()) {
                    // Cancel closes the dialog only for a non-forced update.
                    if (!version.isForce()) {
                        updateDialog.dismiss();
                    }
                }
            }
        });

        updateDialog.show();
    }

    private void showUpdateNotice(final VersionBean version) {
        View view = View.inflate(this, R.layout.activity_updatenotice, null);
        // The popup fills the screen and is created not focusable; it is anchored to the first
        // child of the activity's content view.
        updateNoticePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        View rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        updateNoticePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        progressText = view.findViewById(R.id.iv_bird);

        // The label's width and position are zero before layout, so they are read in a global
        // layout callback that removes itself after its first run.
        progressText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                birdWidth = progressText.getWidth();
                progressLeft = progressText.getLeft();
                progressTop = progressText.getTop();
                progressBottom = progressText.getBottom();
                progressText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        progressBar = view.findViewById(R.id.pgb_pro);
        progressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The track width excludes the bar's padding and a further 20 pixels. Example: a
                // 728 px bar with 20 px padding on each side gives 728 - 20 - 20 - 20 = 668.
                progressWidth = progressBar.getWidth() - progressBar.getPaddingLeft() - progressBar.getPaddingRight() - 20;
                progressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        ImageButton progressCloseButton = view.findViewById(R.id.img_close3);
        progressCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is allowed only for a non-forced update; a forced one keeps the popup
                // until onFinish or onError dismisses it.
                if (!version.isForce()) {
                    if (updateNoticePopup != null && updateNoticePopup.isShowing()) {
                        updateNoticePopup.dismiss();
                    }
                }
            }
        });
    }

    // Config events come through a callback of their own; tab switches come through onResult.
    private final ResultCallback configCallback = new ResultCallback() {
        @Override
        public void onResult(int type, int errCode, Object obj) {
            onMenuUpdated(type, errCode, obj);
        }
    };

    public void onMenuUpdated(int type, int errCode, Object obj) {
        // Only events with type 4 and errCode 0 replace the menu. An empty new list leaves the
        // labels as they were, and fragments already in fragmentCache are not rebuilt, so visited
        // tabs keep the fragment types chosen from the old menu.
        if (type == 4 && errCode == 0) {
            menuItems.clear();
            menuItems.addAll(AppConfigManager.getInstance().getMenuItems());
            if (menuItems.size() > 0) {
                refreshMenu();
            }
        }
    }

    /**
     * 手势语设置
     */
    private void showGestureDialog(String title, String content) {
        // The dialog cannot be dismissed by back or an outside touch, so one of its three buttons
        // must be chosen. "前去设置" opens CreateGestureActivity with request code 1001, which
        // onActivityResult handles. "不再提示" stores do_not_show so onCreate skips the prompt next
        // time. "取消" only closes it, and the prompt returns on the next onCreate.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("前去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, CreateGestureActivity.class);
                intent.putExtra("gesture_type", 0);
                startActivityForResult(intent, 1001);
                dialog.dismiss();
            }
        });
        builder.setNeutralButton("不再提示", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PrefUtils.putBoolean("do_not_show", true);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }
}
