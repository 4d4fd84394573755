/*
 * Builds the home screen: a themed title bar, four shortcut menus, and a pull-to-refresh grid that
 * shows apps, banners and paged news. Data requests go through manager singletons with callbacks.
 * Each callback posts one of the private event objects below on EventBus, and the @Subscribe
 * MAIN-thread handlers apply the result to the adapter and close the refresh or load-more
 * indicator. The fragment listens to EventBus and AppConfigManager from onCreateView until
 * onDestroyView, and AppConfigManager's onResult type codes drive navigation, menu and theme
 * updates. Shortcut clicks check authorization and user type before opening any screen.
 */
package com.brameza.xuepay.sdu.views.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.brameza.karics.library.zxing.android.CaptureActivity;
import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.manager.AccountManager;
import com.brameza.xuepay.sdu.manager.ApiUrls;
import com.brameza.xuepay.sdu.manager.AppConfigManager;
import com.brameza.xuepay.sdu.manager.ContentManager;
import com.brameza.xuepay.sdu.manager.ResultCallback;
import com.brameza.xuepay.sdu.manager.UserManager;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.data.FriendCache;
import com.brameza.xuepay.sdu.model.AppBean;
import com.brameza.xuepay.sdu.model.FriendModel;
import com.brameza.xuepay.sdu.model.HomeContentInfo;
import com.brameza.xuepay.sdu.model.SchoolProfileModel;
import com.brameza.xuepay.sdu.model.UserIMInfo;
import com.brameza.xuepay.sdu.model.ViewConfig;
import com.brameza.xuepay.sdu.utils.LanguageHelper;
import com.brameza.xuepay.sdu.utils.NetworkUtils;
import com.brameza.xuepay.sdu.utils.ToastUtils2;
import com.brameza.xuepay.sdu.views.AuthentCode2Activity;
import com.brameza.xuepay.sdu.views.BaseFragment;
import com.brameza.xuepay.sdu.views.MainActivity;
import com.brameza.xuepay.sdu.views.ScanQrcodePayActivity;
import com.brameza.xuepay.sdu.views.SystemSettingActivity;
import com.brameza.xuepay.sdu.views.WebAuthCodeActivity;
import com.brameza.xuepay.sdu.views.WebLoginActivity;
import com.brameza.xuepay.sdu.views.WebMessageActivity;
import com.brameza.xuepay.sdu.views.WebOpenPaymentActivity;
import com.brameza.xuepay.sdu.views.message.FriendInfoActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class HomeFragment extends BaseFragment implements ResultCallback {

  /**
   * Bound by ButterKnife in onCreateView; these views may only be touched between that bind and
   * unbinder.unbind() in onDestroyView.
   */
  @BindView(R.id.title_container) View titleContainerView;
  @BindView(R.id.title_text) TextView titleTextView;
  @BindView(R.id.title_icon) ImageView titleIconView;
  @BindView(R.id.language) ImageView languageView;

  @BindView(R.id.menu_container) ViewGroup menuContainerView;
  @BindView(R.id.menu1) View menu1View;
  @BindView(R.id.menu2) View menu2View;
  @BindView(R.id.menu3) View menu3View;
  @BindView(R.id.menu4) View menu4View;

  @BindView(R.id.refresh) SmartRefreshLayout refreshView;
  @BindView(R.id.content) RecyclerView contentView;

  /**
   * The colors and dimensions below are passed only to the HomeItemDecoration built in
   * setupContent.
   */
  @BindColor(R.color.card_divider) int cardDividerColor;
  @BindColor(R.color.line_divider) int lineDividerColor;

  @BindDimen(R.dimen.card_divider) int cardDividerHeight;
  @BindDimen(R.dimen.line_divider) int lineDividerHeight;
  @BindDimen(R.dimen.navigation_item_divider) int lineDividerLeft;

  /**
   * Label for the "All" navigation entry that is appended when the app list lacks one.
   */
  @BindString(R.string.nav_all) String navAllText;

    /**
     * Returned by ButterKnife.bind and released in onDestroyView.
     */
    private Unbinder unbinder;

    private HomeAdapter adapter;
    private boolean initialized = false;
    private boolean loaded = false;

    private boolean loading = false;
    /**
     * Next news page to request. loadFirstNewsPage resets it to 1, a successful first page sets it
     * to 2, and each successful load-more adds 1. For example, a refresh followed by two
     * load-mores requests pages 1, 2 and 3 and leaves page at 4.
     */
    private int page = 1;
    /**
     * Tracks the current language choice and is mirrored in languageView's selected state;
     * onLanguageChanged flips it and setupMenus recomputes it.
     */
    private boolean isChinese = false;

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        // Binding must come before the setup calls below, because every one of them reads bound
        // fields.
        unbinder = ButterKnife.bind(this, view);
        applyTitleColor();
        setTitleLogo();
        setupMenus();
        setupContent();
        // Registers only after the views are bound, so MAIN-thread event handlers always find live
        // views; it is matched by unregister in onDestroyView.
        EventBus.getDefault().register(this);
        // Makes this fragment's onResult receive AppConfigManager's type codes, for example after
        // reloadConfig.
        AppConfigManager.getInstance().addListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // autoRefresh fires the onRefresh listener set in setupContent, so the first load of
        // config, banners and news goes through refresh().
        refreshView.autoRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both sources are unregistered before unbind, so no handler runs against views that
        // ButterKnife has released.
        EventBus.getDefault().unregister(this);
        AppConfigManager.getInstance().removeListener(this);
        unbinder.unbind();
    }

    /**
     * 方法描述：设置title的背景色
     */
    private void applyTitleColor() {
        ViewConfig viewConfig = AppConfigManager.getInstance().config.getViewconfig();
        // A null or empty color leaves the layout's default backgrounds. Any other value must be a
        // format that Color.parseColor accepts, such as "#RRGGBB", or parsing throws.
        if (viewConfig.getTitle_backgroundcolor() == null || viewConfig.getTitle_backgroundcolor().isEmpty()) {
            return;
        }
        // The same color is applied to the title bar and to the menu strip below it, so the two
        // look like one block.
        final int colorValue = Color.parseColor(viewConfig.getTitle_backgroundcolor());
        titleContainerView.setBackgroundColor(colorValue);
        menuContainerView.setBackgroundColor(colorValue);
    }

    /**
     * 方法描述：设置图标
     */
    private void setTitleLogo() {
        ViewConfig viewConfig = AppConfigManager.getInstance().config.getViewconfig();
        // A logo value that contains "://" is treated as an image address and loaded by Glide into
        // the icon. Any other value is shown as plain title text, with the icon hidden.
        if (viewConfig.getTitlelogo().contains("://")) {
            titleIconView.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.GONE);
            Glide.with(getActivity()).load(viewConfig.getTitlelogo()).into(titleIconView);
        } else {
            titleIconView.setVisibility(View.GONE);
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(viewConfig.getTitlelogo());
        }
    }

    /**
     * 初始化标识
     */
    private void setupMenus() {
        setMenuItem(menu1View, R.drawable.aut_icon, R.string.title_authCode);
        setMenuItem(menu2View, R.drawable.pay_icon, R.string.title_paymentCode);
        setMenuItem(menu3View, R.drawable.scan_icon, R.string.title_scan_qr);
        setMenuItem(menu4View, R.drawable.cardvou_icon, R.string.title_card_package);

        // The authorization check is evaluated twice: once for the toast, then again to choose the
        // visibility branch.
        if (!ApiUrls.isAuthorized()){
            Toast.makeText(getContext(), "软授权错误，请联系服务大厅", Toast.LENGTH_SHORT).show();
        }

        if (ApiUrls.isAuthorized()) {
            // With payment enabled and auth code disabled, menu1 is hidden and menus 2, 3 and 4
            // are shown. Menu4 is hidden only when both flags are off.
            menu1View.setVisibility(ApiUrls.isAuthCodeEnabled() ? View.VISIBLE : View.GONE);
            menu2View.setVisibility(ApiUrls.isPaymentEnabled() ? View.VISIBLE : View.GONE);
            menu3View.setVisibility(ApiUrls.isPaymentEnabled() ? View.VISIBLE : View.GONE);
            menu4View.setVisibility(ApiUrls.isAuthCodeEnabled() || ApiUrls.isPaymentEnabled() ? View.VISIBLE : View.GONE);
            languageView.setVisibility(ApiUrls.isLanguageSwitchEnabled() ? View.VISIBLE : View.GONE);
            isChinese = LanguageHelper.getInstance().isChinese();
        } else {
            menu1View.setVisibility(View.GONE);
            menu2View.setVisibility(View.GONE);
            menu3View.setVisibility(View.GONE);
            menu4View.setVisibility(View.GONE);
            // When unauthorized, the selection is forced to Chinese and the language switch is
            // hidden, whatever LanguageHelper reports.
            isChinese = true;
            languageView.setVisibility(View.GONE);
        }
        // The selected state lets the switch's drawable show which language is active.
        languageView.setSelected(isChinese);
    }

    private void setupContent() {
        Context context = getContext();
        // A four-column vertical grid. The same layout manager instance is given to both the
        // adapter and the RecyclerView.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
        adapter = new HomeAdapter(context, layoutManager);

        contentView.setLayoutManager(layoutManager);
        contentView.setAdapter(adapter);

        contentView.addItemDecoration(
            new HomeItemDecoration(cardDividerColor, lineDividerColor, cardDividerHeight, lineDividerHeight, lineDividerLeft));

        // Turns off automatic load-more near the end of the list, so the next news page is
        // requested only by an explicit pull-up.
        refreshView.setEnableAutoLoadMore(false);
        refreshView.setOnRefreshLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener() {
            // 上拉加载下一页
            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                loadMore();
            }

            // 下拉刷新
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                refresh();
            }
        });
    }

    private void setMenuItem(View view, int imageRes, int title) {
        // Every menu view passed in must contain home_menu_icon and home_menu_text children;
        // otherwise findViewById returns null and the next lines throw.
        ImageView icon = view.findViewById(R.id.home_menu_icon);
        TextView text = view.findViewById(R.id.home_menu_text);
        icon.setImageResource(imageRes);
        text.setText(title);
    }

    /**
     * The host activity must implement BaseFragment.ResultCallback, or this cast throws.
     */
    @OnClick void onPersonClicked() {
        ((BaseFragment.ResultCallback) getActivity()).onResult(0, 3, "");
    }

    /**
     * Flips the language between "zh" and "en". It then starts MainActivity with
     * NEW_TASK|CLEAR_TASK, which discards the current task so the screens are recreated under the
     * new language.
     */
    @OnClick void onLanguageChanged() {
        if (isChinese) {
            LanguageHelper.getInstance().setLanguage("en");
            isChinese = false;
            languageView.setSelected(false);
        } else {
            LanguageHelper.getInstance().setLanguage("zh");
            isChinese = true;
            languageView.setSelected(true);
        }
        Intent homeIntent = new Intent(getContext(), MainActivity.class);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent);
    }

    /**
     * 方法描述：系统设置
     */
    @OnClick void onSettingsClicked() {
        // When unauthorized, an err_unauthed toast is shown instead of the settings screen.
        if (ApiUrls.isAuthorized()) {
            startActivity(new Intent(getContext(), SystemSettingActivity.class));
        } else {
            ToastUtils2.show(getContext(), R.string.err_unauthed);
        }
    }

    /**
     * 方法描述：授权码
     */
    @OnClick void onMenu1Clicked() {
        if (ApiUrls.isAuthorized()) {
            // User type "0" is always sent to WebLoginActivity first; menus 2 to 4 apply the same
            // gate.
            if (UserManager.getInstance().getUserType().equals("0")) {
                launchActivity(WebLoginActivity.class);
            } else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                Intent authIntent = new Intent(getContext(), AuthentCode2Activity.class);
                startActivity(authIntent);
            } else {
                Intent intent = new Intent(getContext(), WebAuthCodeActivity.class);
                intent.putExtra("isPost", true);
                intent.putExtra("url", "ppage/myaccount?cutpage=1");
                startActivity(intent);
            }
        } else {
            ToastUtils2.show(getActivity(), R.string.err_unauthed);
        }
    }

    /**
     * 方法描述：付款码
     */
    @OnClick void onMenu2Clicked() {
        if (ApiUrls.isAuthorized()) {
            if (UserManager.getInstance().getUserType().equals("0")) {
                launchActivity(WebLoginActivity.class);
            } else if (!ApiUrls.isPaymentEnabled()) {
                ToastUtils2.show(getContext(), R.string.err_unauthed);
            } else {
                Intent paymentIntent = new Intent(getContext(), ScanQrcodePayActivity.class);
                paymentIntent.putExtra("key", "HOME");
                startActivity(paymentIntent);
            }
        } else {
            ToastUtils2.show(getActivity(), R.string.err_unauthed);
        }
    }

    /**
     * 方法描述：扫一扫
     */
    @OnClick void onMenu3Clicked() {
        if (ApiUrls.isAuthorized()) {
            if (UserManager.getInstance().getUserType().equals("0")) {
                launchActivity(WebLoginActivity.class);
            } else {
                Intent cameraIntent = new Intent(getContext(), CaptureActivity.class);
                cameraIntent.putExtra("TYPE", "HOME");
                // Started from the host activity with request code 10000, the same code that
                // onActivityResult checks.
                getActivity().startActivityForResult(cameraIntent, 10000);
            }
        } else {
            ToastUtils2.show(getActivity(), R.string.err_unauthed);
        }
    }

    /**
     * 方法描述：卡券包
     */
    @OnClick void onMenu4Clicked() {
        if (ApiUrls.isAuthorized()) {
            if (UserManager.getInstance().getUserType().equals("0")) {
                launchActivity(WebLoginActivity.class);
            } else {
                // Records the "Cardvolume" analytics event before opening the card package page.
                MobclickAgent.onEvent(getActivity(), "Cardvolume");
                Intent jumpIntent = new Intent(getContext(), WebMessageActivity.class);
                jumpIntent.putExtra("url", ApiUrls.getCardPackageUrl());
                startActivity(jumpIntent);
            }
        } else {
            ToastUtils2.show(getActivity(), R.string.err_unauthed);
        }
    }

    /**
     * 下拉刷新后刷新数据
     */
    @Override
    public void refresh() {
        // Runs three independent loads. Each of their results ends in its own finishRefresh call.
        reloadConfig();
        loadBanner();
        loadFirstNewsPage();
    }

    private void loadMore() {
        // Requests the current page without changing it; page only advances in onLoadNewsSuccess.
        // Type 0 with action 0 counts as success, and the result is then cast to a news list.
        ContentManager.getInstance().loadNews(page, new com.brameza.xuepay.sdu.manager.ResultCallback() {
            @Override
            public void onResult(int type, int action, Object result) {
                if (type == 0 && action == 0) {
                    // Posting the result instead of handling it here lets the subscriber run on
                    // the main thread through ThreadMode.MAIN.
                    EventBus.getDefault().post(new HomeFragment.LoadNewsSuccessEvent((List<HomeContentInfo>) result));
                } else {
                    EventBus.getDefault().post(new HomeFragment.LoadNewsFailedEvent());
                }
            }
        });
    }

    private void reloadConfig() {
        AppConfigManager.getInstance().refresh();
    }

    /**
     * 方法描述：加载广告项
     */
    private void loadBanner() {
        // Banner images come from the locally loaded SchoolProfileModel, stored as one
        // ";"-separated string. A value with two "http" entries yields two items; a value with no
        // "http" yields an empty list.
        SchoolProfileModel model = SchoolProfileModel.load();
        ViewConfig viewConfig = model.getViewconfig();
        String bannerValue = viewConfig.getSupermenu_img();
        List<String> items = new ArrayList<>();
        if (viewConfig.getSupermenu_img().contains("http")) {
            Collections.addAll(items, bannerValue.split(";"));
        }
        // Posted even when the list is empty, so banners are replaced and the refresh indicator
        // still finishes.
        EventBus.getDefault().post(new HomeFragment.BannerLoadedEvent(items));
    }

    private void loadFirstNewsPage() {
        // Resets page to 1 before the request, so a refresh always starts from the first page
        // whatever load-mores came before.
        page = 1;
        ContentManager.getInstance().loadNews(page, new com.brameza.xuepay.sdu.manager.ResultCallback() {
            @Override
            public void onResult(int type, int action, Object result) {
                if (type == 0 && action == 0) {
                    EventBus.getDefault().post(new HomeFragment.RefreshNewsSuccessEvent((List<HomeContentInfo>) result));
                } else {
                    EventBus.getDefault().post(new HomeFragment.RefreshNewsFailedEvent());
                }
            }
        });
    }

    @Override
    public void onResult(int type, int action, Object param) {
        // Only action 0 is handled. Type 10 updates the language switch, type 0 rebuilds the app
        // grid, type 5 rebuilds the menus and type 7 reapplies the title color.
        if (action == 0) {
            if (type == 10) {
                if (ApiUrls.isAuthorized()) {
                    languageView.setVisibility(ApiUrls.isLanguageSwitchEnabled() ? View.VISIBLE : View.GONE);
                    languageView.setSelected(isChinese);
                }
            } else if (type == 0) {
                List<AppBean> apps = AppConfigManager.getInstance().getApps();
                // Copies the manager's list, so appending the "All" entry later does not change
                // AppConfigManager's own list.
                List<AppBean> items = new ArrayList<>(apps.size());
                items.addAll(apps);
                EventBus.getDefault().post(new HomeFragment.RefreshNavigationSuccessEvent(items));
                // Once the app list arrives, it checks whether the single-view page should open.
                openSingleViewIfNeeded();
            } else if (type == 5) {
                EventBus.getDefault().post(new MenuRefreshEvent());
            } else if (type == 7) {
                EventBus.getDefault().post(new ThemeChangedEvent());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshNavigationSuccess(HomeFragment.RefreshNavigationSuccessEvent result) {
        // Appends the "All" entry at the end unless some item already uses the all_icon drawable.
        if (!containsAllItem(result.items)) {
            final AppBean bean = new AppBean(AppConfigManager.getInstance().config.viewconfig.getAllappIcon(), R.drawable.all_icon, navAllText,
                "All");
            result.items.add(bean);
        }
        adapter.setApps(result.items);
        refreshView.finishRefresh(0, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshNavigationFailed(HomeFragment.RefreshNavigationFailedEvent result) {
        // On failure, the grid shows only the "All" entry and the refresh indicator reports
        // failure.
        List<AppBean> items = new ArrayList<>();
        AppBean bean = new AppBean(AppConfigManager.getInstance().config.viewconfig.getAllappIcon(), R.drawable.all_icon, navAllText, "All");
        items.add(bean);
        adapter.setApps(items);
        refreshView.finishRefresh(0, false);
    }

    private boolean containsAllItem(List<AppBean> items) {
        for (AppBean item : items) {
            // The "All" entry is recognised by its drawable resource id, not by its title.
            if (item.getImageUrlId() == R.drawable.all_icon) return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBannerLoaded(HomeFragment.BannerLoadedEvent result) {
        adapter.setBanners(result.items);
        refreshView.finishRefresh(0, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshNewsSuccess(HomeFragment.RefreshNewsSuccessEvent result) {
        // An empty first page leaves the shown news untouched, but the next page is still 2, however
        // many refreshes ran.
        if (!result.items.isEmpty()) {
            adapter.addNews(result.items, true);
        }
        refreshView.finishRefresh(0, true);
        page = 2;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshNewsFailed(HomeFragment.RefreshNewsFailedEvent result) {
        refreshView.finishRefresh(0, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadNewsSuccess(HomeFragment.LoadNewsSuccessEvent result) {
        // Appends the page to the shown news and advances page, even when the returned list is
        // empty.
        adapter.addNews(result.items, false);
        refreshView.finishLoadMore(0, true);
        page += 1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadNewsFailed(HomeFragment.LoadNewsFailedEvent result) {
        refreshView.finishLoadMore(0, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTheme(HomeFragment.ThemeChangedEvent result) {
        applyTitleColor();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenu(HomeFragment.MenuRefreshEvent result) {
        setupMenus();
    }

    /**
     * 打开外部程序返回：扫一扫
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 10000 matches the request code used in onMenu3Clicked.
        if (requestCode == 10000) {
            if ((resultCode == Activity.RESULT_OK) && (intent != null)) {
                String result = intent.getStringExtra("result");
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    // A result of "user:" plus at least one more character opens the friend
                    // lookup; for example "user:123" passes "123". Exactly "user:", or any other
                    // text, goes to openPayment.
                    if ((result.length() > 5) && result.substring(0, 5).equals("user:")) {
                        String userID = result.substring(5, result.length());
                        openFriendInfo(userID);
                    } else {
                        openPayment(result);
                    }
                } else {
                    ToastUtils2.show(getActivity(), R.string.err_network_unaviliable);
                }
            } else if (intent != null) {
                // A non-OK result that still carries an intent shows that intent's "result" extra
                // as a toast.
                ToastUtils2.show(getActivity(), intent.getStringExtra("result"));
            }
        }
    }

    private void openPayment(final String content) {
        // Reloads the account first. Action 0 continues to payment, action 2 means an expired
        // token and sends the user to web login, and any other action shows a load error.
        AccountManager.getInstance().loadAccount(new com.brameza.xuepay.sdu.manager.ResultCallback() {
            @Override
            public void onResult(int type, int action, Object result) {
                if (action == 0) {
                    // The account must be non-null, non-empty and not "0" before the payment page
                    // opens.
                    if (UserManager.getInstance().getUserInfo().getAccount() != null && !UserManager.getInstance().getUserInfo().getAccount().equals("") && !UserManager.getInstance().getUserInfo().getAccount().equals("0")) {
                        Intent scanReceiptIntent = new Intent(getActivity(), WebOpenPaymentActivity.class);
                        try {
                            // The scanned content is URL-encoded twice; for example a space
                            // becomes "+" and then "%2B". If encoding throws, the activity still
                            // starts, but without the "param" extra.
                            scanReceiptIntent.putExtra("param",
                                "account=" + UserManager.getInstance().getUserInfo().getAccount() + "&sno=" + UserManager.getInstance().getUserInfo().getUserSno() + "&content=" + URLEncoder
                                    .encode(URLEncoder.encode(content, "UTF-8"), "utf-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        startActivity(scanReceiptIntent);
                    } else {
                        ToastUtils2.show(getActivity(), R.string.error_accountList);
                    }
                } else if (action == 2) {
                    ToastUtils2.show(getActivity(), R.string.err_token_expired);
                    launchActivity(WebLoginActivity.class);
                } else {
                    ToastUtils2.show(getActivity(), R.string.err_load_data);
                }
            }
        });
    }

    /**
     * 跳转好友信息
     */
    private void openFriendInfo(String userID) {
        ContentManager.getInstance().resolveUserCode(userID, new com.brameza.xuepay.sdu.manager.ResultCallback() {
            @Override
            public void onResult(int type, int action, final Object message) {
                if (action == 0) {
                    // Only the first "|"-separated field of the resolved message is used as the
                    // user code; for example "42|x" gives "42".
                    String code = ((String) message).split("\\|")[0];
                    final List<FriendModel> friends = FriendCache.getInstance().getFriends();
                    // Scanning your own code shows a toast instead of a profile.
                    if (code.equals(UserManager.getInstance().getUserInfo().getUserSno())) {
                        Toast.makeText(getActivity(), R.string.cannot_add_self_as_friend, Toast.LENGTH_SHORT).show();
                    } else if (friends != null) {
                        boolean isFriend = false;
                        for (int i = 0; i < friends.size(); i++) {
                            // Friend ids are turned into strings so they can be compared with the
                            // resolved code.
                            if ((friends.get(i).getId() + "").equals(code)) {
                                isFriend = true;
                                break;
                            }
                        }
                        if (isFriend) {
                            Toast.makeText(getActivity(), R.string.no_add, Toast.LENGTH_SHORT).show();
                        } else if (code.equals(UserManager.getInstance().getUserInfo().getUserSno())) {
                            Toast.makeText(getActivity(), R.string.cannot_add_self_as_friend, Toast.LENGTH_SHORT).show();
                        } else {
                            UserManager.getInstance().loadUserIMInfo(code, new com.brameza.xuepay.sdu.manager.ResultCallback() {
                                @Override
                                public void onResult(int type, int action, Object result) {
                                    if (action == 0) {
                                        UserIMInfo info = (UserIMInfo) result;
                                        // A null info result stops here without any message.
                                        if (info == null) return;
                                        Intent intent = new Intent(getActivity(), FriendInfoActivity.class);
                                        Bundle bundle = new Bundle();
                                        // FriendInfoActivity receives the IM id under "Uid" and
                                        // jump_flag 0.
                                        bundle.putString("Uid", info.strIMId);
                                        bundle.putInt("jump_flag", 0);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    } else {
                                        ToastUtils2.show(getActivity(), R.string.err_load_timeout);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // On failure, the resolver's message itself is shown as the toast text.
                    ToastUtils2.show(getActivity(), (String) message);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HomeFragment");
        // Re-checks single-view mode each time the fragment resumes.
        openSingleViewIfNeeded();
    }

    private boolean openSingleViewIfNeeded() {
        // The adapter mode is checked here and again inside the callback, together with
        // authorization, because both can change while the account is loading. It returns true
        // when an account load was started.
        if (adapter.getMode() == 2) {
            AccountManager.getInstance().loadAccount(new com.brameza.xuepay.sdu.manager.ResultCallback() {
                @Override
                public void onResult(int type, int action, Object result) {
                    if (action == 0) {
                        if (adapter.getMode() == 2 && ApiUrls.isAuthorized()) {
                            Intent intent = new Intent(getActivity(), WebMessageActivity.class);
                            // Builds the page address from the first adapter item's url, followed
                            // by the API base address and the method name as verifyurl and method
                            // parameters. adapter.items must hold at least one item.
                            final String url = adapter.items.get(0).getUrl() + "?&verifyurl=" + ApiConfig.getBaseUrl() +  "&method=NoBase/GetInfoByToken";
                            intent.putExtra("url", url);
                            intent.putExtra("singleView", true);
                            startActivity(intent);
                        }
                    } else {
                       // Any non-zero action from the account load sends the user to web login.
                       launchActivity(WebLoginActivity.class);
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Each event class carries one callback result to the MAIN-thread subscriber whose parameter
     * has that exact type.
     */
    private static class RefreshNavigationSuccessEvent {

        private final List<AppBean> items;

        private RefreshNavigationSuccessEvent(List<AppBean> items) {
            this.items = items;
        }
    }

    private static class RefreshNavigationFailedEvent {}

    private static class RefreshNewsSuccessEvent {

        private final List<HomeContentInfo> items;

        private RefreshNewsSuccessEvent(List<HomeContentInfo> items) {
            this.items = items;
        }
    }

    private static class RefreshNewsFailedEvent {}

    private static class LoadNewsSuccessEvent {

        private final List<HomeContentInfo> items;

        private LoadNewsSuccessEvent(List<HomeContentInfo> items) {
            this.items = items;
        }
    }

    private static class LoadNewsFailedEvent {}

    private static class BannerLoadedEvent {

        private final List<String> items;

        private BannerLoadedEvent(List<String> items) {
            this.items = items;
        }
    }

    private static class ThemeChangedEvent {}

    private static class MenuRefreshEvent {}
}
