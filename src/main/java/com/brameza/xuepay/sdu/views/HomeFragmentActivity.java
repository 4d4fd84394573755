/*
 * Builds the home screen as a fragment with a title bar, a grid of feature icons shown only when
 * their switches are on, a grid of shortcut apps that ends in an "All" tile, a pull-to-refresh
 * news list and a play/pause toggle for one audio stream. In onCreateView it registers itself as a
 * ResultCallback with ApiUrls and AppConfigManager, and onDestroy removes it from both; onResult
 * then switches on status codes to reload content, rebuild the apps or icons, or recolor the
 * screen. A pull asks AppConfigManager to refresh, and that refresh's status 0 callback reloads
 * the news through loadHomeContent, which ends the animation via refreshHandler. Scanner results
 * come back through onActivityResult under request code 10000 and lead either to addFriend or
 * openPayment. When exactly one app plus the All tile are present, openSingleApp opens that app
 * after the account loads.
 */
package com.brameza.xuepay.sdu.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brameza.karics.library.zxing.android.CaptureActivity;
import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.data.FriendCache;
import com.brameza.xuepay.sdu.component.LoadingDialog;
import com.brameza.xuepay.sdu.manager.AccountManager;
import com.brameza.xuepay.sdu.manager.ApiUrls;
import com.brameza.xuepay.sdu.manager.AppConfigManager;
import com.brameza.xuepay.sdu.manager.ContentManager;
import com.brameza.xuepay.sdu.manager.ResultCallback;
import com.brameza.xuepay.sdu.manager.UserManager;
import com.brameza.xuepay.sdu.model.AppBean;
import com.brameza.xuepay.sdu.model.FriendModel;
import com.brameza.xuepay.sdu.model.HomeContentInfo;
import com.brameza.xuepay.sdu.model.IconInfo;
import com.brameza.xuepay.sdu.model.UserIMInfo;
import com.brameza.xuepay.sdu.model.ViewConfig;
import com.brameza.xuepay.sdu.utils.LanguageHelper;
import com.brameza.xuepay.sdu.utils.NetworkUtils;
import com.brameza.xuepay.sdu.utils.RefreshableView;
import com.brameza.xuepay.sdu.utils.ToastUtils2;
import com.brameza.xuepay.sdu.views.adapter.AppAdapter;
import com.brameza.xuepay.sdu.views.adapter.HomeContentAdapter;
import com.brameza.xuepay.sdu.views.adapter.IconAdapter;
import com.brameza.xuepay.sdu.views.message.FriendInfoActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：应用主页
 */
public class HomeFragmentActivity extends BaseFragment implements View.OnClickListener,
        ResultCallback {

    /***** 定义变量 ******/
    private View rootView;                      // 根视图
    private GridView functionGrid;              //应用Gridview
    private GridView shortcutGrid;              //快捷方式Gridview
    private ListView contentListView;           //内容ListView
    private ImageView titleImageView;           //标题图片
    private IconAdapter iconAdapter;            //功能Adapter
    private AppAdapter appAdapter;              //应用Adapter
    private ArrayList<HomeContentInfo> homeContents;  //内容列表
    private HomeContentAdapter contentAdapter;    //内容Adapter
    /**
     * Serves both as the icon adapter's data and as the click handler's lookup by position, so the
     * grid and this list must stay the same object and order.
     */
    private ArrayList<IconInfo> iconInfos = new ArrayList<>();      //功能列表
    /**
     * Its last element is always the All tile appended after the configured apps; the shortcut
     * click handler and openSingleApp both depend on that.
     */
    private List<AppBean> appBeans = new ArrayList<>();             //应用列表
    private ViewConfig viewConfig;
    private TextView titleTextView;
    private RefreshableView refreshView;
    private ImageView settingButton, languageButton, userButton;
    /**
     * Holds the text built at the previous load; loadHomeContent shows it on the next load, so the
     * refresh view reports the time of the load before the current one, and an empty string the
     * first time.
     */
    private String lastRefreshText = "";
    private TextView dateText, timeSpanText, titleText, numText;
    private ImageView playButton, backgroundImage;
    /**
     * Reflects what the user last asked for: the tap handler flips it before calling startPlaying
     * or pausePlaying, and the player listeners read or clear it.
     */
    private boolean isPlaying;
    private MediaPlayer player = new MediaPlayer();
    /**
     * Zero means the player has no data source; startPlaying raises it to 1 after prepareAsync,
     * and the error listener sets it back to 0.
     */
    private int playInitialized = 0;
    private RelativeLayout topLayout, playLayout;
    /**
     * True when the current language is Chinese, and forced to true when the app is not
     * authorized; it drives the language button's selected state and the toggle direction.
     */
    private boolean languageSelected;
    private LoadingDialog loadingDialog;

    /**
     * Set when openSingleApp starts an account load for the single app and cleared when the app
     * count changes, so a late account answer only opens the app if it is still the only one.
     */
    private boolean singleAppPending = false;

    /**
     * A Handler built with no looper argument binds to the looper of the thread that creates the
     * fragment, so finishRefreshing runs on that thread whichever thread sends message 0.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    refreshView.finishRefreshing();
                    break;
            }
        }
    };


    /***** 实现方法 ******/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.activity_home, container, false);

        // Registered for the fragment's lifetime; the matching removeListener is in onDestroy.
        ApiUrls.addListener(this);


        // Read before initViews because initViews uses it to set the language button's selected
        // state.
        languageSelected = LanguageHelper.getInstance().isChinese();
        //初始化view
        initViews();
        AppConfigManager.getInstance().addListener(this);
        // Colors and the title logo are applied only when a config is already loaded here; a later
        // status 7 callback supplies and applies a new view config.
        if (AppConfigManager.getInstance().config != null) {
            viewConfig = AppConfigManager.getInstance().config.viewconfig;
            applyViewConfigColors();
            showTitleLogo();
        }
        return rootView;
    }
    private void showTitleLogo() {
        // A title logo containing "://" is taken as an image address: Glide loads it into the
        // image view and the text title is hidden. Any other value is shown as the title text
        // itself.
        if (viewConfig.getTitlelogo().contains("://")) {
            titleImageView.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(viewConfig.getTitlelogo()).into(titleImageView);
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setText(viewConfig.getTitlelogo());
        }
    }
    private void initViews() {
        // Finds the views, wires the audio toggle and player listeners, sets the title, buttons
        // and language switch, then fills both grids and the content list; initIcons must come
        // after functionGrid is found because it sets that grid's column count.
        backgroundImage = rootView.findViewById(R.id.iv_background);
        playButton = rootView.findViewById(R.id.iv_play);
        playLayout = rootView.findViewById(R.id.rl_play);
        dateText = rootView.findViewById(R.id.tv_date);
        titleText = rootView.findViewById(R.id.tv_title);
        numText = rootView.findViewById(R.id.tv_num);
        timeSpanText = rootView.findViewById(R.id.tv_time_span);
        playButton.setBackgroundResource(R.drawable.play);
        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the call so that onPrepared, which may fire later,
                // sees the new intent.
                if (isPlaying) {
                    isPlaying = false;
                    pausePlaying();
                } else {
                    isPlaying = true;
                    startPlaying();
                }
            }
        });
        // When playback ends, the icon and the next tap go back to play.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isPlaying = false;
                playButton.setBackgroundResource(R.drawable.play);
            }
        });
        // The stream starts once it is prepared, unless pause was tapped meanwhile.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (isPlaying) {
                    mp.start();
                }
            }
        });
        // A stream that cannot be played leaves the player without a data source, so the next
        // tap sets it again.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.reset();
                playInitialized = 0;
                isPlaying = false;
                playButton.setBackgroundResource(R.drawable.play);
                return true;
            }
        });
        topLayout = rootView.findViewById(R.id.rl_top);
        titleTextView = rootView.findViewById(R.id.txtTitle1);
        titleImageView = rootView.findViewById(R.id.imgTitle1);
        String title = AppConfigManager.getInstance().getTitle();
        // A missing or empty configured title falls back to the built-in home title string.
        if(title == null || title.equals("")){
            titleTextView.setText(R.string.home_title);
        }else{
            titleTextView.setText(title);
        }
        settingButton = rootView.findViewById(R.id.iv_setting);
        languageButton = rootView.findViewById(R.id.iv_language);
        userButton = rootView.findViewById(R.id.iv_user);
        settingButton.setOnClickListener(this);
        userButton.setOnClickListener(this);
        languageButton.setOnClickListener(this);
        functionGrid = rootView.findViewById(R.id.gridView_1);
        // This local shadows the field and reads the manager's current config directly.
        ViewConfig viewConfig = AppConfigManager.getInstance().config.getViewconfig();
        // An empty color string skips coloring; a non-empty one goes to Color.parseColor, which
        // throws IllegalArgumentException if it cannot parse it.
        if (viewConfig.getTitle_backgroundcolor().length() != 0) {
            functionGrid.setBackgroundColor(Color.parseColor(viewConfig.getTitle_backgroundcolor()));
        }
        // Without authorization the language button is hidden and languageSelected is forced true;
        // a status 10 callback in onResult can show the button again later.
        if (!ApiUrls.isAuthorized()) {
            languageSelected = true;
            languageButton.setVisibility(View.GONE);
        } else {
            if (!ApiUrls.isLanguageSwitchEnabled()) {
                languageButton.setVisibility(View.GONE);
            }
            // The selected state mirrors languageSelected, so a selected button means Chinese.
            if (languageSelected) {
                languageButton.setSelected(true);
            } else {
                languageButton.setSelected(false);
            }
        }
        shortcutGrid = rootView.findViewById(R.id.gridView_2);
        contentListView = rootView.findViewById(R.id.listview);
        refreshView = rootView.findViewById(R.id.refrshView);
        // Only dismissed in onHiddenChanged when the fragment is hidden.
        loadingDialog = new LoadingDialog(getActivity());

        // Fills iconInfos before the adapter is created so the adapter starts with the filtered
        // list.
        initIcons();
        iconAdapter = new IconAdapter(getActivity(), iconInfos);
        functionGrid.setAdapter(iconAdapter);
        functionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ApiUrls.isAuthorized()) {
                    // A user type of "0" is sent to the web login instead of the feature; all
                    // other types go on to match the tapped icon.
                    if (UserManager.getInstance().getUserType().equals("0")) {
                        launchActivity(WebLoginActivity.class);
                    } else {
                        IconInfo iconInfo = iconInfos.get(position);
                        // Icons are matched by title against the same resource strings initIcons
                        // used to set them, so a title change in one place must be made in the
                        // other.
                        if (iconInfo.getIcon_title().equals(getResources().getString(R.string.title_authCode))) {
                            // With no network the auth code opens a separate screen; with a
                            // network the web page is opened with isPost set.
                            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                                startActivity(new Intent(getActivity(), AuthentCode2Activity.class));
                            } else {
                                Intent intent = new Intent(getActivity(), WebAuthCodeActivity.class);
                                intent.putExtra("isPost", true);
                                intent.putExtra("url", "ppage/myaccount?cutpage=1");
                                startActivity(intent);
                            }
                        } else if (iconInfo.getIcon_title().equals(getResources().getString(R.string.title_paymentCode))) {
                            // Payment is checked again at tap time, since the switch may have
                            // changed after the icons were built.
                            if (!ApiUrls.isPaymentEnabled()) {
                                ToastUtils2.show(getActivity(), R.string.err_unauthed);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("key", "HOME");
                                intent.setClass(getActivity(), ScanQrcodePayActivity.class);
                                startActivity(intent);

                            }
                        } else if (iconInfo.getIcon_title().equals(getResources().getString(R.string.title_card_package))) {
                            MobclickAgent.onEvent(getActivity(), "Cardvolume");
                            Intent intent = new Intent(getActivity(), WebMessageActivity.class);
                            intent.putExtra("url", ApiUrls.getCardPackageUrl());
                            startActivity(intent);
                        } else if (iconInfo.getIcon_title().equals(getResources().getString(R.string.title_scan_qr))) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), CaptureActivity.class);
                            intent.putExtra("TYPE", "HOME");
                            // Request code 10000 is the one onActivityResult matches to handle the
                            // scanned text.
                            startActivityForResult(intent, 10000);
                        }
                    }
                } else {
                    ToastUtils2.show(getActivity(), R.string.err_unauthed);
                }
            }
        });

        // Clear, add the configured apps, then append the All tile; onResult's status 0 branch
        // repeats this same order so the All tile stays last.
        appBeans.clear();
        appBeans.addAll(AppConfigManager.getInstance().getApps());
        appBeans.add(new AppBean(AppConfigManager.getInstance().config.viewconfig.getAllappIcon(), R.drawable.all_icon, getActivity().getResources().getString(R.string.all_text), "All"));
        appAdapter = new AppAdapter(getActivity(), appBeans);
        shortcutGrid.setAdapter(appAdapter);
        appAdapter.notifyDataSetChanged();

        shortcutGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!ApiUrls.isAuthorized()) {
                    ToastUtils2.show(getActivity(), R.string.err_unauthed);
                } else {
                    // The last position is the All tile, which hands control to the host listener
                    // with result 1 instead of opening an app.
                    if (position == appBeans.size() - 1) {
                        listener.onResult(0, 1, "");
                    } else {
                        // Apps with systype "0" open as a single web view whose address gets the
                        // verify parameters appended: an app url U becomes "U?&verifyurl=" + base
                        // url + "&method=NoBase/GetInfoByToken". Any other systype opens the bean
                        // app screen with its own parameters and the API base url.
                        if (appBeans.get(position).getSystype().equals("0")) {
                            Intent intent = new Intent(getActivity(), WebMessageActivity.class);
                            intent.putExtra("url", appBeans.get(position).getUrl() + "?&verifyurl=" + ApiConfig.getBaseUrl() + "&method=NoBase/GetInfoByToken");
                            intent.putExtra("singleView", true);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), WebOpenBeanAppActivity.class);
                            intent.putExtra("param1", appBeans.get(position).getParam1());
                            intent.putExtra("param", appBeans.get(position).getBeanOpenParam());
                            intent.putExtra("baseurl", ApiConfig.getBaseUrl());
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        initContentList();
    }
    private void startPlaying() {
        // Only a start without a data source (the first, or the first after a failure) sets it and
        // prepares the player, because a MediaPlayer takes a data source only once; later starts
        // just resume.
        if (playInitialized == 0) {
            try {
                // The pause icon is shown at once, while the stream is still preparing.
                playButton.setBackgroundResource(R.drawable.pause);
                player.setDataSource(ApiConfig.getConfigServerUrl() + "/media/sample.mp3");
                // prepareAsync() loads the stream off the main thread; the prepared listener
                // starts it.
                player.prepareAsync();
                // Counted only after prepareAsync returns, so a failing setDataSource leaves the
                // counter at 0 and the next tap tries again.
                playInitialized++;

            } catch (IOException e) {
                e.printStackTrace();
                // reset returns the player to the idle state so a data source can be set again on
                // the next tap.
                player.reset();
                isPlaying = false;
                playButton.setBackgroundResource(R.drawable.play);
            }
        } else {
            // With a data source already set, a tap just resumes playback from where it was
            // paused.
            player.start();
            playButton.setBackgroundResource(R.drawable.pause);
        }
    }

    private void pausePlaying() {
        // Any exception from pause is caught and printed; the play icon is set only when pause
        // returns normally, because it follows pause inside the try.
        try {
            if (player != null) {
                player.pause();
            }
            playButton.setBackgroundResource(R.drawable.play);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void initIcons() {
        // Builds up to four icons in a fixed order: auth code, payment code, scan and card
        // package. The auth code depends on isAuthCodeEnabled and the other three all depend on
        // isPaymentEnabled, so with payment off and auth code on the grid holds one icon.
        iconInfos.clear();
        IconInfo authCodeIcon = new IconInfo();
        authCodeIcon.setIcon(getResources().getDrawable(R.drawable.aut_icon));
        authCodeIcon.setIcon_title(getString(R.string.title_authCode));
        authCodeIcon.setEtitle("AuthenCode");
        if (ApiUrls.isAuthCodeEnabled()) {
            iconInfos.add(authCodeIcon);
        }
        IconInfo payCodeIcon = new IconInfo();
        payCodeIcon.setIcon(getResources().getDrawable(R.drawable.pay_icon));
        payCodeIcon.setIcon_title(getString(R.string.title_paymentCode));
        payCodeIcon.setEtitle("PayCode");
        if (ApiUrls.isPaymentEnabled()) {
            iconInfos.add(payCodeIcon);
        }
        IconInfo scanIcon = new IconInfo();
        scanIcon.setIcon(getResources().getDrawable(R.drawable.scan_icon));
        scanIcon.setIcon_title(getString(R.string.title_scan_qr));
        scanIcon.setEtitle("Scan");
        if (ApiUrls.isPaymentEnabled()) {
            iconInfos.add(scanIcon);
        }
        IconInfo cardIcon = new IconInfo();
        cardIcon.setIcon(getResources().getDrawable(R.drawable.cardvou_icon));
        cardIcon.setIcon_title(getString(R.string.title_card_package));
        cardIcon.setEtitle("Card");
        if (ApiUrls.isPaymentEnabled()) {
            iconInfos.add(cardIcon);
        }
        // The two-column switch wins over the three-column one; with neither set the grid has four
        // columns.
        if (ApiUrls.isTwoColumnLayout()) {
            functionGrid.setNumColumns(2);
        } else if (ApiUrls.isThreeColumnLayout()) {
            functionGrid.setNumColumns(3);
        } else {
            functionGrid.setNumColumns(4);
        }
    }

    private void initContentList() {
        // The adapter is created here but is set on the ListView only when loadHomeContent gets
        // data.
        homeContents = new ArrayList<>();
        contentAdapter = new HomeContentAdapter(getActivity(), homeContents);
        loadHomeContent();
        refreshView.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onRefresh(RefreshableView refreshableView) {
                // A pull does not reload the news itself: the config refresh reports back through
                // onResult, whose status 0 branch calls loadHomeContent and whose failure branch
                // ends the animation.
                AppConfigManager.getInstance().refresh();
            }
        });

        contentListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 仅当列表滚动到最顶部时允许下拉刷新
                int top = contentListView.getChildAt(0) != null ? contentListView.getChildAt(0).getTop() : 0;
                if (firstVisibleItem == 0 && top == 0) {
                    refreshView.setRefreshEnabled(true);
                } else {
                    refreshView.setRefreshEnabled(false);
                }
            }
        });

        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!ApiUrls.isAuthorized()) {
                    ToastUtils2.show(getActivity(), R.string.err_unauthed);
                } else {
                    HomeContentInfo contentInfo = homeContents.get(position);

                    Intent intent = new Intent(getActivity(), WebOpenBeanAppActivity.class);
                    // A non-empty outside url is opened as the base url with empty parameters and
                    // the item's titles; otherwise the item's link and parameter are opened
                    // against the API base url.
                    if (contentInfo.getOuturl() != null && !contentInfo.getOuturl().isEmpty()) {
                        intent.putExtra("param1", "");
                        intent.putExtra("param", "");
                        intent.putExtra("baseurl", contentInfo.getOuturl());
                        intent.putExtra("title", contentInfo.getTitle());
                        intent.putExtra("etitle", contentInfo.getEtitle());
                    } else {
                        intent.putExtra("param1", contentInfo.getLinkUrl());
                        intent.putExtra("param", contentInfo.getParam());
                        intent.putExtra("baseurl", ApiConfig.getBaseUrl());
                    }
                    startActivity(intent);
                }
            }
        });

    }

    private void loadHomeContent() {
        // Asks for the first page of news; the answer arrives in the callback, which also ends the
        // pull animation.
        ContentManager.getInstance().loadNews(1, new com.brameza.xuepay.sdu.manager.ResultCallback() {
            @Override
            public void onResult(int status, int result, Object o) {
                // An answer that comes after the screen was left is dropped.
                if (!isAdded()) {
                    return;
                }
                // Shows the time saved at the previous load, then saves the current time for the
                // next one.
                refreshView.setRefreshText(lastRefreshText);
                lastRefreshText = getLastRefreshText();
                // The list is replaced only on status 0 with result 0; any other answer (2: no
                // answer, with a message) keeps the old content. Either way the refresh ends.
                if (status == 0 && result == 0) {
                    List<HomeContentInfo> list = (List<HomeContentInfo>) o;
                    homeContents.clear();
                    // The placeholder item is inserted into the list the callback received, before
                    // it is copied into homeContents.
                    if (AppConfigManager.getInstance().config.getViewconfig().getSupermenu_img().contains("http")) {
                        // 顶部图片占用第一项
                        list.add(0, new HomeContentInfo());
                    }
                    homeContents.addAll(list);
                    // Setting the adapter again on each successful load also brings the list back
                    // to its first row.
                    contentListView.setAdapter(contentAdapter);
                    contentAdapter.notifyDataSetChanged();
                }
                // Message 0 makes the handler end the pull-to-refresh animation.
                refreshHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Builds a language-dependent prefix followed by the current date and time, abbreviated.
     */
    private String getLastRefreshText() {
        String msgTitle = "";
        if (LanguageHelper.getInstance().isChinese()) {
            msgTitle = "最后更新：";
        } else {
            msgTitle = "lastRefresh:";
        }
        String timestamp = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        String datestamp = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE);
        // When the abbreviated timestamp begins with the same text as the date-only format, that
        // date part is replaced by "今天" in either language; if the abbreviation changes the date
        // text, no replacement takes place.
        if (timestamp.startsWith(datestamp)) {
            timestamp = timestamp.replace(datestamp,"今天");
        }
        msgTitle = msgTitle + timestamp;
        return msgTitle;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_user:
                // The user button is passed to the host listener with result 3.
                listener.onResult(0, 3, "");
                break;
            case R.id.iv_language:
                // Switches to the other language and flips the button; languageSelected itself is
                // not changed here because restartMainActivity replaces the activity right after.
                if (languageSelected) {
                    LanguageHelper.getInstance().setLanguage("en");
                    languageButton.setSelected(false);
                } else {
                    LanguageHelper.getInstance().setLanguage("zh");
                    languageButton.setSelected(true);
                }
                restartMainActivity();
                break;
            case R.id.iv_setting:
                if (ApiUrls.isAuthorized()) {
                    startActivity(new Intent(getActivity(), SystemSettingActivity.class));
                } else {
                    ToastUtils2.show(getActivity(), R.string.err_unauthed);
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only hiding dismisses the loading dialog; showing the fragment again does nothing to it.
        if (loadingDialog != null && hidden) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Both listeners are removed before the player is released; after release this MediaPlayer
        // cannot be used again, and it is created only once per fragment instance.
        AppConfigManager.getInstance().removeListener(this);
        ApiUrls.removeListener(this);
        player.release();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HomeFragment");
        // Runs on every resume, so returning to this screen with a single app opens that app again
        // after the account loads.
        openSingleApp();
    }

    @Override
    public void onResult(int status, int result, Object o) {
        // Only successful callbacks are handled by status; of the failures, only status 0 has any
        // effect.
        if (result == 0) {
            if (status == 10) {
                // Authorization can only show the language button here, never hide it, and its
                // selected state is brought back in line with languageSelected.
                if (ApiUrls.isAuthorized()) {
                    if (ApiUrls.isLanguageSwitchEnabled()) {
                        languageButton.setVisibility(View.VISIBLE);
                    }
                    if (languageSelected) {
                        languageButton.setSelected(true);
                    } else {
                        languageButton.setSelected(false);
                    }
                }
            } else if (status == 0) {
                // Status 0 follows a config reload: the news is reloaded, the app grid is rebuilt
                // with a new adapter, and the single-app check runs against the new list.
                loadHomeContent();
                appBeans.clear();
                appBeans.addAll(AppConfigManager.getInstance().getApps());
                appBeans.add(new AppBean(AppConfigManager.getInstance().config.viewconfig.getAllappIcon(), R.drawable.all_icon, getActivity().getResources().getString(R.string.all_text), "All"));
                appAdapter = new AppAdapter(getActivity(), appBeans);
                shortcutGrid.setAdapter(appAdapter);
                appAdapter.notifyDataSetChanged();
                openSingleApp();
            } else if (status == 5) {
                // Status 5 rebuilds the icons into the same list, so the existing adapter only
                // needs a notification.
                initIcons();
                iconAdapter.notifyDataSetChanged();
            } else if (status == 7) {
                // Status 7 carries the new ViewConfig as its object, which is stored before the
                // colors are applied.
                viewConfig = (ViewConfig) o;
                applyViewConfigColors();
            }
        } else if (status == 0) {
            // A failed config reload ends the pull-to-refresh animation too.
            refreshHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the scanner started by the grid with request code 10000 is handled.
        if (requestCode == 10000) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String result = data.getStringExtra("result");
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils2.show(getActivity(), R.string.err_network_unaviliable);
                } else {
                    // Text starting with "user:" and longer than five characters is a user code,
                    // so "user:ABC" adds friend "ABC"; bare "user:" and any other text go to
                    // payment.
                    if (result.length() > 5 && result.substring(0, 5).equals("user:")) {
                        addFriend(result.substring(5, result.length()));
                    } else {
                        openPayment(result);
                    }
                }
            } else if (data != null) {
                // A failed or cancelled scan that returns data shows its "result" text as a
                // message.
                ToastUtils2.show(getActivity(), data.getStringExtra("result"));
            }
        }
    }

    /**
     * Loads the account first, then opens the payment page only for an account that is non-null,
     * non-empty and not "0".
     */
    private void openPayment(final String content) {
        AccountManager.getInstance().loadAccount(new com.brameza.xuepay.sdu.manager.ResultCallback() {
            @Override
            public void onResult(int status, int result, Object o) {
                if (result == 0) {
                    if (UserManager.getInstance().getUserInfo().getAccount() != null &&
                            !UserManager.getInstance().getUserInfo().getAccount().equals("") && !UserManager.getInstance().getUserInfo().getAccount().equals("0")) {
                        Intent intent = new Intent(getActivity(), WebOpenPaymentActivity.class);
                        try {
                            // The scanned content is URL-encoded twice: a space becomes "+" and
                            // then "%2B", and "&" becomes "%26" and then "%2526". If encoding
                            // throws, the activity still starts, without the "param" extra.
                            intent.putExtra("param", "account=" + UserManager.getInstance().getUserInfo().getAccount() + "&sno=" + UserManager.getInstance().getUserInfo().getUserSno() + "&content=" + URLEncoder.encode(URLEncoder.encode(content, "UTF-8"), "utf-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);
                    } else {
                        ToastUtils2.show(getActivity(), R.string.error_accountList);
                    }
                } else if (result == 2) {
                    // Result 2 shows a token-expired message and sends the user to the web login.
                    ToastUtils2.show(getActivity(), R.string.err_token_expired);
                    launchActivity(WebLoginActivity.class);
                } else {
                    ToastUtils2.show(getActivity(), R.string.err_load_data);
                }
            }
        });
    }

    /**
     * Resolves the scanned code to a user, rejects the user's own code and existing friends, then
     * loads that user's IM info and opens their profile screen.
     */
    private void addFriend(String userCode) {
        ContentManager.getInstance().resolveUserCode(userCode, new com.brameza.xuepay.sdu.manager.ResultCallback() {
            @Override
            public void onResult(int status, int result, Object o) {
                if (result == 0) {
                    // The text before the first "|" is the user number, so "123|x" gives "123";
                    // the pipe is escaped because split takes a regular expression, where a bare
                    // "|" would match the empty string.
                    String userSno = ((String) o).split("\\|")[0].toString();
                    List<FriendModel> friendModelList = FriendCache.getInstance().getFriends();
                    if (userSno.equals(UserManager.getInstance().getUserInfo().getUserSno())) {
                        Toast.makeText(getActivity(), R.string.cannot_add_self_as_friend, Toast.LENGTH_SHORT).show();
                    } else {
                        if (friendModelList != null) {
                            int num = friendModelList.size();
                            boolean isFriend = false;
                            for (int m = 0; m < num; m++) {
                                // Friend ids are compared as strings by prefixing "", so a numeric
                                // id 123 matches the user number "123".
                                if (("" + friendModelList.get(m).getId()).equals(userSno)) {
                                    isFriend = true;
                                    break;
                                }
                            }
                            if (isFriend) {
                                Toast.makeText(getActivity(), R.string.no_add, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (userSno.equals(UserManager.getInstance().getUserInfo().getUserSno())) {
                                Toast.makeText(getActivity(), R.string.cannot_add_self_as_friend, Toast.LENGTH_SHORT).show();
                            } else {
                                UserManager.getInstance().loadUserIMInfo(userSno, new com.brameza.xuepay.sdu.manager.ResultCallback() {
                                    @Override
                                    public void onResult(int status, int result, Object o) {
                                        if (result == 0) {
                                            UserIMInfo userIMInfo = (UserIMInfo) o;
                                            if (userIMInfo != null) {
                                                Intent intent = new Intent(getActivity(), FriendInfoActivity.class);
                                                Bundle bundle = new Bundle();
                                                // The profile screen gets the IM id and jump flag 0
                                                // through a bundle.
                                                bundle.putString("Uid", userIMInfo.strIMId);
                                                bundle.putInt("jump_flag", 0);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                            }
                                        } else {
                                            ToastUtils2.show(getActivity(), R.string.err_load_timeout);
                                        }
                                    }
                                });
                            }
                        }
                    }
                } else {
                    // On failure the callback's object is the message text that is shown.
                    ToastUtils2.show(getActivity(), (String) o);
                }
            }
        });
    }

    /**
     * Both colors must be non-empty in the manager's current config, but the values applied are
     * read from the stored viewConfig field; if either is empty, nothing changes.
     */
    private void applyViewConfigColors() {
        if (viewConfig != null) {
            ViewConfig currentConfig = AppConfigManager.getInstance().config.getViewconfig();
            if (currentConfig.getTitle_backgroundcolor().length() != 0 &&
                    currentConfig.getSupermenu_backgroundcolor().length() != 0) {
                topLayout.setBackgroundColor(Color.parseColor(viewConfig.getTitle_backgroundcolor()));
                // This overrides the title color that initViews gave functionGrid with the super
                // menu color.
                functionGrid.setBackgroundColor(Color.parseColor(viewConfig.getSupermenu_backgroundcolor()));
            }
        }
    }

    private void restartMainActivity() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // NEW_TASK with CLEAR_TASK finishes every activity in the existing task and starts
        // MainActivity as the new root, so all screens are rebuilt in the chosen language.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getActivity().startActivity(intent);
    }

    /**
     * Exactly two entries mean one configured app plus the All tile. That app is opened the same
     * way as a systype "0" shortcut, whatever its systype, once the account loads, if the flag is
     * still set and the app is authorized.
     */
    private boolean openSingleApp() {
        boolean launching = false;
        if (appBeans.size() == 2) {
            singleAppPending = true;
            final AppBean app = appBeans.get(0);
            AccountManager.getInstance().loadAccount(new com.brameza.xuepay.sdu.manager.ResultCallback() {
                @Override
                public void onResult(int status, int result, Object o) {
                    if (result == 0) {
                        if (singleAppPending) {
                            if (ApiUrls.isAuthorized()) {
                                Intent intent = new Intent(getActivity(), WebMessageActivity.class);
                                intent.putExtra("url", app.getUrl() + "?&verifyurl=" + ApiConfig.getBaseUrl() + "&method=NoBase/GetInfoByToken");
                                intent.putExtra("singleView", true);
                                startActivity(intent);
                            }
                        }
                    } else {
                        // Any failed account load sends the user to the web login, whether or not
                        // the launch is still pending.
                        launchActivity(WebLoginActivity.class);
                    }
                }
            });
            // True means only that an account load was started; the launch itself happens later in
            // the callback.
            launching = true;
        } else {
            singleAppPending = false;
        }
        return launching;
    }

    @Override
    public void onPause() {
        // Ends the analytics page begun in onResume, so each visible stretch is counted as one
        // page view.
        super.onPause();
        MobclickAgent.onPageEnd("HomeFragment");
    }

}
