/*
 * Builds the home tab: a title bar with settings, user and language buttons, followed by a stack
 * of panels whose kinds and order come from the configured app types. A panel can be a top
 * shortcut grid, an app grid, a weather view or a news list that sits inside a pull-to-refresh
 * view. Changes to config and authorization arrive through onResult, which picks its work by the
 * what code: it rebuilds the app grid, reloads news, refreshes the top apps or reapplies colours
 * and title. QR scans come back through onActivityResult and open either a user profile or a
 * payment page. The fragment registers itself with ApiUrls and AppConfigManager when its view is
 * created, and removes itself in onDestroy.
 */
package com.brameza.xuepay.sdu.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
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
import com.brameza.xuepay.sdu.model.AppType;
import com.brameza.xuepay.sdu.model.FriendModel;
import com.brameza.xuepay.sdu.model.HomeContentInfo;
import com.brameza.xuepay.sdu.model.UserIMInfo;
import com.brameza.xuepay.sdu.model.ViewConfig;
import com.brameza.xuepay.sdu.utils.LanguageHelper;
import com.brameza.xuepay.sdu.utils.NetworkUtils;
import com.brameza.xuepay.sdu.utils.RefreshableView;
import com.brameza.xuepay.sdu.utils.ToastUtils2;
import com.brameza.xuepay.sdu.views.adapter.AppAdapter;
import com.brameza.xuepay.sdu.views.adapter.HomeContentAdapter;
import com.brameza.xuepay.sdu.views.adapter.TopAppAdapter;
import com.brameza.xuepay.sdu.views.message.FriendInfoActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as click listener for the three title icons and as the ResultCallback for both ApiUrls
 * and AppConfigManager, so a single onResult handles events from both sources.
 */
public class HomeFragment1Activity extends BaseFragment implements View.OnClickListener, ResultCallback {

    private View rootView;
    private RelativeLayout topLayout;
    private ImageView settingIcon;
    private ImageView userIcon;
    private ImageView languageIcon;

    private RefreshableView refreshView;

    private GridView topGridView;
    /**
     * Holds only the enabled top apps. The top adapter is built on this list, so it must be
     * refilled in place and never replaced.
     */
    private ArrayList<AppBean> topApps = new ArrayList<>();

    private GridView appGridView;
    private AppAdapter appAdapter;
    /**
     * Holds the configured apps plus one trailing "All" entry. The app grid's click handler relies
     * on that entry always being last.
     */
    private List<AppBean> appList = new ArrayList<>();
    private HashMap<String, AppBean> appMap = new HashMap<>();

    private ListView contentListView;
    private HomeContentAdapter contentAdapter;
    /**
     * Created only by setupContentList, so it stays null unless a list panel was configured.
     */
    private ArrayList<HomeContentInfo> contentList;

    private TopAppAdapter topAdapter;

    private TextView titleText;
    private ImageView titleImage;
    private ViewConfig viewConfig;

    /**
     * Starts from the saved language. initViews forces it to true while the app is unauthorized,
     * and it later decides which language a tap on the language icon switches to.
     */
    private boolean isChinese;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before anything else because initViews and every panel builder look up views
        // through rootView.
        rootView = inflater.inflate(R.layout.activity_home1, container, false);
        ApiUrls.addListener(this);
        isChinese = LanguageHelper.getInstance().isChinese();
        // isChinese has to be read before this call, because initViews may override it and uses it
        // to set the language icon state.
        initViews();

        // Registered after initViews so that the config callbacks always find the title views in
        // place.
        AppConfigManager.getInstance().addListener(this);
        // The view config is applied here only when config has already loaded. Otherwise it
        // arrives later through onResult with what code 7.
        if (AppConfigManager.getInstance().config != null) {
            viewConfig = AppConfigManager.getInstance().config.viewconfig;
            applyViewConfig();
        }
        return rootView;
    }

    /**
     * Binds the title bar, sets the language icon state, builds the configured panels, then fills
     * appList.
     */
    private void initViews() {
        topLayout = rootView.findViewById(R.id.rl_top);
        titleText = rootView.findViewById(R.id.txtTitle1);
        titleImage = rootView.findViewById(R.id.imgTitle1);

        String title = AppConfigManager.getInstance().getTitle();
        // An empty or missing configured title falls back to the built-in home title string.
        if (title != null && !title.equals("")) {
            titleText.setText(title);
        }
        else {
            titleText.setText(R.string.home_title);
        }

        settingIcon = rootView.findViewById(R.id.iv_setting);
        languageIcon = rootView.findViewById(R.id.iv_language);
        userIcon = rootView.findViewById(R.id.iv_user);

        settingIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        languageIcon.setOnClickListener(this);

        // While unauthorized the language button is hidden and Chinese is assumed. When
        // authorized, the button is hidden only if language switching is off, and its selected
        // state mirrors isChinese.
        if (!ApiUrls.isAuthorized()) {
            isChinese = true;
            languageIcon.setVisibility(View.GONE);
        } else {
            if (!ApiUrls.isLanguageSwitchEnabled()) {
                languageIcon.setVisibility(View.GONE);
            }
            if (isChinese) {
                languageIcon.setSelected(true);
            } else {
                languageIcon.setSelected(false);
            }
        }

        // Must be bound before initHomePanels, because setupContentList attaches the refresh
        // listener to it.
        refreshView = rootView.findViewById(R.id.refrshView);


        initHomePanels();

        // Filled after the panels are built. The app grid adapter received this same list object
        // in createAppPanel, and the grid's "last item" check depends on the "All" entry appended
        // here.
        appList.clear();
        appList.addAll(AppConfigManager.getInstance().getApps());
        appList.add(new AppBean(AppConfigManager.getInstance().config.getViewconfig().getAllappIcon(), R.drawable.all_icon, getActivity().getResources().getString(R.string.all_text), "All"));

    }

    /**
     * Sorts the configured app types and turns each one into a panel, in order, inside the home
     * layout. A null type list yields no panels.
     */
    private void initHomePanels() {
        LinearLayout layoutHome = rootView.findViewById(R.id.ll_home);
        List<AppType> appTypeList = AppConfigManager.getInstance().getAppTypes();
        List<String> panelTypeList = new ArrayList<>();

        if(appTypeList != null){
            // Sorting relies on AppType's natural ordering, which sets the order the panels appear
            // in.
            Collections.sort(appTypeList);
            for (int i = 0; i < appTypeList.size(); i++) {
                panelTypeList.add(appTypeList.get(i).getPanelType());
            }
        }

        if(panelTypeList != null){
            for (int i = 0; i < panelTypeList.size(); i++) {
                // Types 20001 and 20006 add nothing here, and any unmatched type is skipped as
                // well.
                if(panelTypeList.get(i).equals("20001")){
                } else if(panelTypeList.get(i).equals("20002")){
                    // Top panel
                    if(i == 0){
                        // When the top panel comes first, it reuses the grid already in the
                        // activity_home1 layout instead of inflating a new one.
                        setupTopPanel();
                    } else {
                        layoutHome.addView(createTopPanel());
                    }
                } else if(panelTypeList.get(i).equals("20003")){
                    // GridView panel
                    layoutHome.addView(createAppPanel());
                } else if(panelTypeList.get(i).equals("20004")){
                    // Weather panel
                    layoutHome.addView(createWeatherPanel());

                } else if (panelTypeList.get(i).equals("20005")){
                    // ListView panel
                    layoutHome.addView(createListPanel());
                    // Must run after createListPanel, because setupContentList uses the
                    // contentListView that call assigns.
                    setupContentList();
                } else if(panelTypeList.get(i).equals("20006")){
                }
            }
        }
    }

    /**
     * Uses the top grid that is built into the main layout, for the case where the top panel is
     * the first configured panel.
     */
    private void setupTopPanel(){
        topGridView = rootView.findViewById(R.id.gridView_1);
        setupTopGridView();
    }
    /**
     * Inflates a separate top grid for when the top panel is not first, and points topGridView at
     * it. If more than one top panel is configured, the last one built owns the field.
     */
    private View createTopPanel(){
        LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        View panelView= LayoutInflater.from(getActivity()).inflate(R.layout.home_gridviewtop, null);
        panelView.setLayoutParams(lp);

        topGridView = panelView.findViewById(R.id.gridView_top);

        setupTopGridView();

        return panelView;
    }

    /**
     * Builds the app grid on appList. A tap is refused while unauthorized, the last position
     * ("All") is handed to the host, and any other app is opened in a web view.
     */
    private View createAppPanel(){
        LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        View appView= LayoutInflater.from(getActivity()).inflate(R.layout.home_gridview, null);
        appView.setLayoutParams(lp);

        appGridView = appView.findViewById(R.id.gridView_2);

        appAdapter = new AppAdapter(getActivity(), appList);
        appGridView.setAdapter(appAdapter);
        appAdapter.notifyDataSetChanged();
        appGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!ApiUrls.isAuthorized()) {
                    ToastUtils2.show(getActivity(), R.string.err_unauthed);
                } else if (position == appList.size() - 1) {
                    // The "All" entry reports to the fragment's listener with result code 1 and
                    // does not open a screen.
                    listener.onResult(0, 1, "");
                } else {

                    // A systype other than "0" opens the app through WebOpenBeanAppActivity using
                    // its param1 and open parameters. Systype "0" opens its URL in
                    // WebMessageActivity with the token-check address appended.
                    if(!appList.get(position).getSystype().equals("0")){
                        Intent intent = new Intent(getActivity(),WebOpenBeanAppActivity.class);
                        intent.putExtra("param1",appList.get(position).getParam1());
                        intent.putExtra("param",appList.get(position).getBeanOpenParam());
                        intent.putExtra("baseurl", ApiConfig.getBaseUrl());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(),WebMessageActivity.class);
                        // Example: URL "u" becomes "u?&verifyurl=" + base URL +
                        // "&method=NoBase/GetInfoByToken". It is built by plain string joining
                        // with no encoding.
                        String url = appList.get(position).getUrl() + "?&verifyurl=" + ApiConfig.getBaseUrl() + "&method=NoBase/GetInfoByToken";
                        intent.putExtra("url", url);
                        intent.putExtra("singleView", true);
                        startActivity(intent);
                    }

                }
            }
        });
        return appView;
    }

    /**
     * Only inflates the list and stores contentListView. The adapter, listeners and data are
     * attached afterwards by setupContentList.
     */
    private View createListPanel(){
        LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        View panelView = LayoutInflater.from(getActivity()).inflate(R.layout.home_listview, null);
        panelView.setLayoutParams(lp);

        contentListView = panelView.findViewById(R.id.listview);

        return panelView;
    }

    /**
     * The weather panel is inflated as a static layout, and nothing in this class binds data to
     * it.
     */
    private View createWeatherPanel(){
        LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        View panelView= LayoutInflater.from(getActivity()).inflate(R.layout.include_weather, null);
        panelView.setLayoutParams(lp);

        return panelView;
    }

    /**
     * Copies only the enabled top apps into topApps and sets one column per app, so they always
     * fill a single row. For example, 4 enabled apps of 6 give 4 columns.
     */
    private void loadTopApps(){
        ArrayList<AppBean> apps = AppConfigManager.getInstance().getTopApps();

        topApps.clear();

        for (AppBean item : apps) {
            if (item.IsEnable()) {
                topApps.add(item);
            }
        }

        topGridView.setNumColumns(topApps.size());
    }

    /**
     * Requires topGridView to be assigned first, which setupTopPanel or createTopPanel does. The
     * click handler sends a user type of "0" to the login page, and otherwise branches on the
     * app's group id.
     */
    private void setupTopGridView() {
        loadTopApps();

        topAdapter = new TopAppAdapter(getActivity(), topApps);
        topGridView.setAdapter(topAdapter);
        topAdapter.notifyDataSetChanged();
        topGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (UserManager.getInstance().getUserType().equals("0")) {
                    launchActivity(WebLoginActivity.class);
                } else {
                    AppBean app = topApps.get(position);
                    // For "qrcode00", if the auth code feature is enabled, the online page opens
                    // when the network is up and the offline AuthentCode2Activity opens otherwise.
                    if (app.getGroup_id().equals("qrcode00")){
                        if(!ApiUrls.isAuthCodeEnabled()){
                            ToastUtils2.show(getActivity(), R.string.err_unauthed);
                        } else {
                            if (NetworkUtils.isNetworkAvailable(getActivity())){
                                Intent intent = new Intent(getActivity(),WebAuthCodeActivity.class);
                                intent.putExtra("isPost",true);
                                intent.putExtra("url", app.getParam1());
                                startActivity(intent);
                            } else{
                                startActivity(new Intent(getActivity(), AuthentCode2Activity.class));
                            }

                        }
                    } else if (app.getGroup_id().equals("qrcode01")) {
                        if (!ApiUrls.isPaymentEnabled()) {
                            ToastUtils2.show(getActivity(), R.string.err_unauthed);
                        } else {
                            startActivity(new Intent(getActivity(), ScanQrcodePayActivity.class));
                        }
                    } else if (app.getGroup_id().equals("qrcode02")) {

                        // Starts the scanner with request code 10000. onActivityResult does not
                        // check that code and handles any OK result that carries data.
                        Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
                        startActivityForResult(openCameraIntent, 10000);

                    } else if (app.getGroup_id().equals("qrcode03")) {
                        if (!ApiUrls.isMessageAuthorized()) {
                            ToastUtils2.show(getActivity(), R.string.err_unauthed);
                        } else {
                            Intent intent = new Intent(getActivity(),WebMessageActivity.class);
                            intent.putExtra("url", ApiUrls.getMessageUrl());
                            startActivity(intent);
                        }
                    } else  if (app.getGroup_id().equals("qrcode04")) {
                        Intent intent = new Intent(getActivity(),WebMessageActivity.class);
                        intent.putExtra("url", app.getUrl());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Creates the content list and adapter, starts the first news load, and wires pull-to-refresh,
     * scroll gating and item taps. It needs contentListView and refreshView to be bound already.
     */
    private void setupContentList() {
        contentList = new ArrayList<>();
        contentAdapter = new HomeContentAdapter(getActivity(), contentList);

        loadContent();

        refreshView.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onRefresh(RefreshableView view) {
                // A pull reloads the whole app config rather than just the news. The news reload
                // follows when onResult receives what code 0.
                AppConfigManager.getInstance().refresh();
            }
        });

        contentListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no children, the top is treated as 0, so an empty list still allows
                // pull-to-refresh.
                View firstItem = contentListView.getChildAt(0);
                int firstItemTop = firstItem != null ? firstItem.getTop() : 0;
                // pull-to-refresh only when the list is scrolled to the very top
                if (firstVisibleItem == 0 && firstItemTop == 0) {
                    refreshView.setRefreshEnabled(true);
                } else {
                    refreshView.setRefreshEnabled(false);
                }
            }
        });

        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items can be opened only while authorized.
                if (!ApiUrls.isAuthorized()) {
                    ToastUtils2.show(getActivity(), R.string.err_unauthed);
                } else {
                    HomeContentInfo info = contentList.get(position);

                    Intent intent = new Intent(getActivity(), WebOpenBeanAppActivity.class);
                    // Items without an outside URL open the internal link at the API base URL.
                    // Items with one open that URL as the base, passing empty params and both
                    // titles.
                    if (info.getOuturl() == null || info.getOuturl().isEmpty()) {
                        intent.putExtra("param1", info.getLinkUrl());
                        intent.putExtra("param", info.getParam());
                        intent.putExtra("baseurl", ApiConfig.getBaseUrl());
                    } else {
                        intent.putExtra("param1", "");
                        intent.putExtra("param", "");
                        intent.putExtra("baseurl", info.getOuturl());
                        intent.putExtra("title",info.getTitle());
                        intent.putExtra("etitle",info.getEtitle());
                    }
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Asks ContentManager for news page 1. The list is replaced only on success, and every answer
     * ends the refresh animation through the handler.
     */
    private void loadContent() {

        ContentManager.getInstance().loadNews(1, new com.brameza.xuepay.sdu.manager.ResultCallback() {
            @Override
            public void onResult(int what, int resultCode, Object resultObj) {
                // An answer that comes after the screen was left is dropped.
                if (!isAdded()) {
                    return;
                }
                // Shows the time stamp saved by the previous load before building the new one. The
                // first load therefore shows an empty string, and each later load shows when the
                // load before it finished.
                refreshView.setRefreshText(lastRefreshText);
                lastRefreshText = HomeFragment1Activity.this.buildRefreshText();

                // Only result code 0 carries the list. Other codes (2: no answer, with a message)
                // leave the old items. Either way the refresh animation ends.
                if (what == 0 && resultCode == 0) {
                    // The cast assumes that a success result carries a list of HomeContentInfo.
                    List<HomeContentInfo> items = (List<HomeContentInfo>) resultObj;
                    contentList.clear();
                    contentList.addAll(items);

                    // The adapter is attached only after the first successful load, so the list
                    // view stays without an adapter until data arrives.
                    contentListView.setAdapter(contentAdapter);
                    contentAdapter.notifyDataSetChanged();
                }
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Holds the time stamp text that the next load will show, written by loadContent after each
     * answer.
     */
    private String lastRefreshText = "";

    /**
     * Builds a language-dependent "last refresh" header followed by the current date and time.
     * When the full stamp starts with the plain date string, that date part is replaced by the
     * Chinese word for today.
     */
    private String buildRefreshText() {
        String header = "最后更新：";
        if(!LanguageHelper.getInstance().isChinese()) {
            header = "lastRefresh:";
        }

        String timestamp = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        String datestamp = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE);

        // The two stamps are formatted with different flags, so the replacement happens only when
        // the abbreviated date text matches the plain date text. Otherwise the full stamp is kept.
        if (timestamp.startsWith(datestamp)) {
            return header + timestamp.replace(datestamp, "今天");
        } else {
            return header + timestamp;
        }
    }

    @Override
    public void onClick(View v) {
        // The user icon reports result code 3 to the listener. The language icon flips between
        // "en" and "zh" and restarts the main screen. The settings icon opens system settings.
        switch (v.getId()) {
            case R.id.iv_user:
                listener.onResult(0, 3, "");
                break;
            case R.id.iv_language:
                // The switch depends on isChinese as read or forced at view creation. It is not
                // updated here, because the restart rebuilds the fragment.
                if (isChinese) {
                    LanguageHelper.getInstance().setLanguage("en");
                    languageIcon.setSelected(false);
                } else {
                    LanguageHelper.getInstance().setLanguage("zh");
                    languageIcon.setSelected(true);
                }
                restartMain();
                break;
            case R.id.iv_setting:
                startActivity(new Intent(getActivity(), SystemSettingActivity.class));
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Both registrations from onCreateView are removed here, so the managers stop calling into
        // this fragment once it is gone.
        AppConfigManager.getInstance().removeListener(this);
        ApiUrls.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResult(int what, int resultCode, Object resultObj) {
        // Non-zero result codes are ignored, except for a failed what code 0.
        if (resultCode == 0) {
            if (what == 10) {
                // Payment being disabled hides the top grid. It is never shown again here, even if
                // payment is enabled later.
                if (!ApiUrls.isPaymentEnabled() && topGridView != null) {
                    topGridView.setVisibility(View.GONE);
                }
                if (ApiUrls.isAuthorized()) {
                    if (ApiUrls.isLanguageSwitchEnabled()) {
                        languageIcon.setVisibility(View.VISIBLE);
                    }
                    if (isChinese) {
                        languageIcon.setSelected(true);
                    } else {
                        languageIcon.setSelected(false);
                    }
                }
            } else if (what == 0) {
                // The grid, the list and the top panel exist only when their panel type was
                // configured when the view was made.
                if (contentListView != null) {
                    loadContent();
                }

                appList.clear();
                appList.addAll(AppConfigManager.getInstance().getApps());
                // Unlike onCreateView, this reads config without checking it for null, so it
                // expects a successful reload to have set config.
                appList.add(new AppBean(AppConfigManager.getInstance().config.viewconfig.getAllappIcon(), R.drawable.all_icon, getActivity().getResources().getString(R.string.all_text), "All"));
                appAdapter = new AppAdapter(getActivity(), appList);
                if (appGridView != null) {
                    appGridView.setAdapter(appAdapter);
                }
                appAdapter.notifyDataSetChanged();
            } else if (what == 5 && topAdapter != null){
                loadTopApps();
                topAdapter.notifyDataSetChanged();
            } else if (what == 7) {
                // The cast assumes that what code 7 always carries a ViewConfig.
                viewConfig = (ViewConfig)resultObj;
                applyViewConfig();
            }
        } else if (what == 0) {
            // A failed config reload ends the pull-to-refresh animation too.
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A code with the "user:" prefix and at least one more character opens the user profile
        // for the rest. For example, "user:42" gives "42", while a bare "user:" goes to payment.
        // When offline, nothing is opened.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String scanCode = data.getStringExtra("result");
            if (!NetworkUtils.isNetworkAvailable(getActivity())){
                ToastUtils2.show(getActivity(), R.string.err_network_unaviliable);
            } else if (scanCode.length() > 5 && scanCode.substring(0,5).equals("user:")) {
                openUserProfile(scanCode.substring(5,scanCode.length()));
            } else {
                openPayment(scanCode);
            }
        } else if(data != null){
            // A cancelled or failed scan that still returns data shows its "result" text as a
            // toast.
            ToastUtils2.show(getActivity(), data.getStringExtra("result"));
        }
    }

    /**
     * Reloads the account first. With a usable account it opens the payment page, passing account,
     * student number and the URL-encoded scan text. An expired token sends the user to login.
     */
    private void openPayment(final String content) {
        AccountManager.getInstance().loadAccount(new com.brameza.xuepay.sdu.manager.ResultCallback() {
            @Override
            public void onResult(int what, int resultCode, Object resultObj) {
                if (resultCode == 0) {
                    // An account that is null, empty or "0" counts as having no account, and
                    // payment does not open.
                    if (UserManager.getInstance().getUserInfo().getAccount() == null ||
                            UserManager.getInstance().getUserInfo().getAccount().equals("") ||
                            UserManager.getInstance().getUserInfo().getAccount().equals("0")) {
                        ToastUtils2.show(getActivity(), R.string.error_accountList);
                    } else {
                        Intent intent = new Intent(getActivity(),WebOpenPaymentActivity.class);
                        try {
                            intent.putExtra("param", "account=" + UserManager.getInstance().getUserInfo().getAccount() +
                                    "&sno=" + UserManager.getInstance().getUserInfo().getUserSno() +
                                    "&content=" + URLEncoder.encode(content,"UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);
                    }
                } else if (resultCode == 2) {
                    ToastUtils2.show(getActivity(), R.string.err_token_expired);
                    launchActivity(WebLoginActivity.class);
                } else {
                    ToastUtils2.show(getActivity(), R.string.err_load_data);
                }
            }
        });
    }

    /**
     * Resolves the scanned code to a user id and opens that user's friend page. It refuses the
     * user's own id and users who are already friends.
     */
    private void openUserProfile(String userCode) {
        ContentManager.getInstance().resolveUserCode(userCode,new com.brameza.xuepay.sdu.manager.ResultCallback() {
            @Override
            public void onResult(int what, int resultCode, Object resultObj) {
                if (resultCode == 0) {
                    // The answer is read as fields separated by "|", and the first field is the
                    // user id. For example, "123|x" gives "123".
                    String scanUId = ((String)resultObj).split("\\|")[0].toString();
                    List<FriendModel> friendItems = FriendCache.getInstance().getFriends();

                    if (scanUId.equals(UserManager.getInstance().getUserInfo().getUserSno())) {
                        Toast.makeText(getActivity(), R.string.cannot_add_self_as_friend, Toast.LENGTH_SHORT).show();
                    } else if (friendItems != null) {
                        boolean isFriend = false;
                        for (int i = 0, size = friendItems.size(); i < size; i++) {
                            FriendModel model = friendItems.get(i);
                            // Friend ids are compared as strings, so the numeric id is turned into
                            // text before matching.
                            if (("" + model.getId()).equals(scanUId)) {
                                isFriend = true;
                                break;
                            }
                        }
                        if (isFriend) {
                            Toast.makeText(getActivity(), R.string.no_add, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (scanUId.equals(UserManager.getInstance().getUserInfo().getUserSno())) {
                            Toast.makeText(getActivity(), R.string.cannot_add_self_as_friend, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        UserManager.getInstance().loadUserIMInfo(scanUId, new com.brameza.xuepay.sdu.manager.ResultCallback() {
                            @Override
                            public void onResult(int what, int resultCode, Object resultObj) {
                                if (resultCode == 0) {
                                    UserIMInfo userIMInfo = (UserIMInfo) resultObj;
                                    if (userIMInfo != null) {
                                        Intent intent = new Intent(getActivity(), FriendInfoActivity.class);
                                        Bundle bundle = new Bundle();
                                        // The friend page is keyed by the IM id from
                                        // loadUserIMInfo, not by the scanned user id.
                                        bundle.putString("Uid", userIMInfo.strIMId);
                                        bundle.putInt("jump_flag",0);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                } else {
                                    ToastUtils2.show(getActivity(), R.string.err_load_timeout);
                                }
                            }
                        });
                    }
                } else {
                    // On failure, the answer object is expected to be a message string and is
                    // shown as is.
                    ToastUtils2.show(getActivity(), (String)resultObj);
                }
            }
        });
    }

    /**
     * Applies the configured title bar and top menu colours, then the title logo. It has no effect
     * until a ViewConfig has been set.
     */
    private void applyViewConfig() {
        if (viewConfig != null) {
            // Color.parseColor throws IllegalArgumentException for an unrecognised value, so these
            // config colors must be "#RRGGBB", "#AARRGGBB" or a named color; an empty one is skipped.
            if (viewConfig.getTitle_backgroundcolor().length() != 0) {
                // The colour getters are called without a null check, so the config must supply
                // strings, even empty ones.
                topLayout.setBackgroundColor(Color.parseColor(viewConfig.getTitle_backgroundcolor()));
            }
            // The top grid colour is applied only when a top panel was built.
            if (topGridView != null && viewConfig.getSupermenu_backgroundcolor().length() != 0) {
                topGridView.setBackgroundColor(Color.parseColor(viewConfig.getSupermenu_backgroundcolor()));
            }

            // A logo value containing "://" is treated as an image URL that Glide loads, and the
            // title text is hidden. Any other value replaces the title text.
            if (viewConfig.getTitlelogo().contains("://")) {
                titleImage.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(viewConfig.getTitlelogo()).into(titleImage);

                titleText.setVisibility(View.GONE);
            } else {
                titleText.setText(viewConfig.getTitlelogo());
            }
        }
    }

    /**
     * Clearing the task and starting MainActivity afresh rebuilds every screen, so the newly
     * chosen language takes effect.
     */
    private void restartMain(){
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getActivity().startActivity(intent);
    }

    /**
     * Message 0 ends the pull-to-refresh animation. It is sent after each content load and after a
     * failed config reload.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // Assumes refreshView is bound, which initViews does before any load can
                    // finish.
                    refreshView.finishRefreshing();
                    break;
            }
        }
    };

}
