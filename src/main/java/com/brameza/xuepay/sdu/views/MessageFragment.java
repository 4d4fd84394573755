/*
 * Shows four tabs over a content container: a friend tab that always exists and three tabs named
 * after news items fetched from ContentManager. onCreateView builds the tabs and starts the fetch.
 * The fetch callback stores the list and posts to dataHandler, which titles the news tabs and
 * opens the school tab. Each tab click swaps a child fragment in the container. Fragments are
 * cached by tab view id, so a revisited tab is shown again rather than rebuilt. The friend tab is
 * the only one that opens offline, and no tab responds until the news list has loaded.
 */
package com.brameza.xuepay.sdu.views;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.manager.AppConfigManager;
import com.brameza.xuepay.sdu.manager.ContentManager;
import com.brameza.xuepay.sdu.manager.ResultCallback;
import com.brameza.xuepay.sdu.model.NewsItemModel;
import com.brameza.xuepay.sdu.model.ViewConfig;
import com.brameza.xuepay.sdu.utils.LanguageHelper;
import com.brameza.xuepay.sdu.utils.NetworkUtils;
import com.brameza.xuepay.sdu.utils.ToastUtils2;
import com.brameza.xuepay.sdu.views.message.ActivityFragmentActivity;
import com.brameza.xuepay.sdu.views.message.FriendsFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment implements View.OnClickListener {
    // 储存当前选中项
    public static int currentTab = 0;
    /**
     * Null until the first successful fetch; items 0, 1 and 2 feed the school, recharge and
     * activity tabs in that order.
     */
    List<NewsItemModel> newsItems;
    // 滑动的内容区
    private RelativeLayout tabBar = null;
    private View rootView = null;
    // 内容区域列表
    private SparseArray<BaseFragment> fragmentCache;
    /**
     * Order is friend, school, recharge, activity; showNewsTitles and dataHandler depend on index
     * 1 being the school tab.
     */
    private ArrayList<TextView> tabViews;
    // 内容区对象
    private BaseFragment currentFragment;
    /**
     * Starts at 0, which matches no view id, so the first selectTab call always goes ahead.
     */
    private int selectedTabId;
    //tab 点击监听
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            // Clicks do nothing until news has loaded, and that includes the friend tab.
            if (newsItems == null || newsItems.size() == 0) {
                return;
            }
            // Offline, only the friend tab can be opened; the other tabs load pages built from
            // news URLs.
            if (!NetworkUtils.isNetworkAvailable(getActivity()) && v.getId() != R.id.tv_friend) {
                ToastUtils2.show(getActivity(), R.string.err_network_unaviliable);
                return;
            }

            // currentTab is updated even when selectTab does nothing because the tab is already
            // selected.
            selectTab(v.getId());
            //存放选中条目
            switch (v.getId()) {
                case R.id.tv_activity:
                    currentTab = 3;
                    break;

                case R.id.tv_friend:
                    currentTab = 0;
                    break;

                case R.id.tv_recharge:
                    currentTab = 2;
                    break;

                case R.id.tv_school:
                    currentTab = 1;
                    break;
                default:
                    break;
            }
        }
    };
    //数据请求handler
    private Handler dataHandler = new Handler() {
        public void handleMessage(Message msg) {
            // A result that arrives after the fragment was left is dropped; a view made again
            // fetches anew.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    showNewsTitles();
                    // After a successful load, the tab at list index 1 (school, the first news
                    // item) is shown by default; with no news item, no tab is.
                    if (newsItems.size() > 0)
                        selectTab(tabViews.get(1).getId());
                    break;
                case 1:
                    ToastUtils2.show(getActivity(), R.string.err_load_data);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_message, container, false);

        tabBar = rootView.findViewById(R.id.relativeLayout_tab);
        //fragment cache
        fragmentCache = new SparseArray<BaseFragment>();
        //tab init
        initTabs();
        // The fetch is asynchronous; the colour setup below finishes before any result arrives.
        loadNews();

        // config must be set here. An empty colour string keeps the layout's own background, and
        // a malformed one makes Color.parseColor throw.
        ViewConfig viewConfig = AppConfigManager.getInstance().config.getViewconfig();
        //back color
        if (viewConfig.getTitle_backgroundcolor().length() != 0)
            tabBar.setBackgroundColor(Color.parseColor(viewConfig.getTitle_backgroundcolor()));
        return rootView;
    }

    private void initTabs() {
        tabViews = new ArrayList<TextView>();

        tabViews.add((TextView) this.rootView.findViewById(R.id.tv_friend));
        tabViews.add((TextView) this.rootView.findViewById(R.id.tv_school));
        tabViews.add((TextView) this.rootView.findViewById(R.id.tv_recharge));
        tabViews.add((TextView) this.rootView.findViewById(R.id.tv_activity));

        for (TextView tab : tabViews) {
            //tab add listener
            tab.setOnClickListener(tabClickListener);
        }
        //tab set string friend
        if (!LanguageHelper.getInstance().isChinese())
            tabViews.get(0).setText(R.string.message_title_newMessage_e);
    }


    /**
     * Does nothing if resId is already selected. Otherwise it marks that tab selected, takes the
     * cached fragment or builds one, and hides the current fragment behind it. A news tab needs
     * enough news items: the activity tab reads newsItems index 2, so it needs three items.
     */
    protected void selectTab(int resId) {
        if (selectedTabId != resId) {
            //set selected
            for (TextView tab : tabViews) {
                tab.setSelected(tab.getId() == resId);
            }
            BaseFragment fragment = null;
            boolean cached = fragmentCache.indexOfKey(resId) >= 0;
            if (cached) {
                fragment = fragmentCache.get(resId);
            } else {
                switch (resId) {
                    case R.id.tv_friend:
                        fragment = new FriendsFragmentActivity();
                        break;
                    case R.id.tv_school:
                        fragment = new ActivityFragmentActivity(newsItems.get(0).url);
                        break;
                    case R.id.tv_recharge:
                        fragment = new ActivityFragmentActivity(newsItems.get(1).url);
                        break;
                    case R.id.tv_activity:
                        fragment = new ActivityFragmentActivity(newsItems.get(2).url);
                        break;
                }
            }

            // An id that is not one of the four tabs leaves fragment null, so the selection state
            // and the container stay as they were.
            if (fragment != null) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, R.anim.fade_out);
                //点击了其他item
                if (currentFragment != null) {
                    if (cached) {
                        // commitAllowingStateLoss lets the swap run even after the activity has
                        // saved its state, for example when the fetch result lands late.
                        transaction.hide(currentFragment).show(fragment).commitAllowingStateLoss();
                    } else {
                        //add current fragment
                        transaction.hide(currentFragment).add(R.id.fl_main_container, fragment).commitAllowingStateLoss();
                    }
                } else {
                    //第一次chosse item
                    transaction.add(R.id.fl_main_container, fragment).commitAllowingStateLoss();
                }
                //set current fragment
                currentFragment = fragment;
                //保存点击的tab id
                selectedTabId = resId;

                // This also re-puts a fragment that came from the cache, under the same key.
                fragmentCache.put(selectedTabId, currentFragment);
            }

        }
    }


    /**
     * Fetches again only while nothing has loaded; a list that has loaded is never refreshed here.
     */
    @Override
    public void refresh() {
        if (newsItems == null || newsItems.size() == 0) {
            loadNews();
        }
    }

    /**
     * When offline it only shows a toast; a later refresh() call retries.
     */
    private void loadNews() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils2.show(getActivity(), R.string.err_network_unaviliable);
        } else {
            ContentManager.getInstance().fetchContent(new com.brameza.xuepay.sdu.manager.ResultCallback() {

                @Override
                public void onResult(int id, int resultCode, Object result) {
                    if (resultCode == 0) {
                        newsItems = (List<NewsItemModel>) result;
                        dataHandler.sendEmptyMessage(0);
                    } else {
                        dataHandler.sendEmptyMessage(1);
                    }
                }
            });
        }

    }

    private void showNewsTitles() {
        int i = 0;
        // News item i titles tab i+1, capped at the three news tabs. For example, with two items
        // the school and recharge tabs are titled and made visible, and the activity tab is left
        // untouched.
        while (i < newsItems.size() && i < tabViews.size() - 1) {
            int tabIndex = 1 + i;
            if (LanguageHelper.getInstance().isChinese())
                tabViews.get(tabIndex).setText(newsItems.get(i).name);
            else
                tabViews.get(tabIndex).setText(newsItems.get(i).ename);
            tabViews.get(tabIndex).setVisibility(View.VISIBLE);
            i++;
        }
    }
    /**
     * Tab clicks are handled by tabClickListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
