/*
 * Shows one week of stored sleep records as a page in a pager. The page number from the arguments
 * picks the current week or one of the three weeks before it. A greenDAO query fetches that week's
 * records in date order, and the results fill five text views and a grouped bar chart of deep
 * against light sleep. Loading starts from the visibility hint, onActivityCreated or an EventBus
 * message, and every load ends in showSleepData, which posts the view updates to the UI thread
 * through the attached activity. Hiding the page runs the same query and, if it returns records,
 * redraws the chart with every bar at zero.
 */
package com.brameza.synjonessportsbracelet.module.health;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.greendaodemo.dao.SQLSleepBeanDao;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.brameza.synjonessportsbracelet.MyApplication;
import com.brameza.synjonessportsbracelet.R;
import com.brameza.synjonessportsbracelet.module.bean.SQLSleepBean;
import com.brameza.synjonessportsbracelet.module.util.BarChartUtils;
import com.brameza.synjonessportsbracelet.utils.TimeUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.greendao.query.QueryBuilder;

public class FragmentWeekSleepDetialContent extends Fragment {
    private View view;
    /**
     * Holds the last visibility hint. setUserVisibleHint writes it on the caller's thread, and the
     * task posted by showSleepDataEmpty reads it on the UI thread.
     */
    private boolean isVisible;
    /**
     * Pager position, 0 to 3, read from the arguments; both switch statements use it to pick the
     * week a query covers, and any other value matches no case, so nothing is loaded.
     */
    private int page;
    private TextView tvSleepWeekDeep;
    private TextView tvSleepWeekLight;
    private TextView tvSleepTotalPerDay;
    private TextView tvSleepDeepPerDay;
    private TextView tvSleepLightPerDay;
    private BarChart barChart;
    /**
     * Set in onAttach and used by the worker threads to post view updates through runOnUiThread.
     */
    private Activity mActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Bundle.getInt returns 0 when the key is absent, so a page built without that key shows
        // the week three weeks back.
        page = getArguments().getInt("date_key_for_sleep_detail");
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_week_sleep_detail_content, null);
        initView();
        initListener();
        // Registered only after initView has found the views, so a reload triggered by an event
        // never runs before the text view and chart fields are set.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Message message) {
        // Only a Message whose what is 10092 reloads. Because the subscriber uses MAIN mode, the
        // query and the formatting run on the main thread here, and showSleepData still posts its
        // view updates through runOnUiThread.
        if (message.what == 10092) {
            initData();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
        // A page marked visible before its view existed is loaded now.
        if (getUserVisibleHint()) {
            onVisible();
        }
    }

    @Override
    public void onAttach(Context context) {
        //context就是它所在的activity
        super.onAttach(context);
        // The cast throws ClassCastException if the host context is not an Activity.
        mActivity = (Activity) context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the register call in onCreateView, so each view lifetime has exactly one
        // registration.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns null until onAttach has run.
     */
    public Activity getMyActivity() {
        return mActivity;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before onCreate, so the page is read here too.
        page = getArguments().getInt("date_key_for_sleep_detail");
        // Becoming visible reloads the selected week on a worker thread once the view exists
        // (else onActivityCreated does). Becoming hidden redraws the chart with zero bars, so it
        // starts from zero the next time it is shown.
        if (getUserVisibleHint()) {
            isVisible = true;
            if (getView() != null) {
                onVisible();
            }
        } else {
            isVisible = false;
            onInVisible();
        }
    }

    /**
     * The worker thread repeats the week query. The chart is zeroed only if that query finds
     * records and the page is still hidden when the posted task runs.
     */
    private void onInVisible() {
        //相当于Fragment的onPause
        new Thread(new Runnable() {
            @Override
            public void run() {
                initDataEmpty();
            }
        }).start();
    }

    /**
     * The query runs off the UI thread. showSleepData then moves the results back to the UI thread
     * through the activity.
     */
    private void onVisible() {
        //相当于Fragment的onResume
        new Thread(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }).start();

    }

    /**
     * Builds the date range for the selected page, runs the query and passes the rows to
     * showSleepData. It runs on a worker thread when called from onVisible and on the main thread
     * when called from onEvent.
     */
    private void initData() {
        long currentDateMils = System.currentTimeMillis();
        int currentDateWeekIndex = TimeUtils.getWeekIndex(TimeUtils.millis2Date(currentDateMils));
        // The week index is taken as a 1-based position, and the span runs from index-1 days
        // before now to 7-index days after it. For index 3, that is from 2 days ago to 4 days
        // ahead, which is always 7 days including today.
        Date mondayDate = TimeUtils.millis2Date(currentDateMils - (currentDateWeekIndex - 1) * 86400000L);
        Date sundayDate = TimeUtils.millis2Date(currentDateMils + (7 - currentDateWeekIndex) * 86400000L);
        // The same instant as mondayDate, still carrying the current time of day. Each earlier
        // week is offset from it in whole days.
        long startTimeMils = currentDateMils - (currentDateWeekIndex - 1) * 86400000L;
        // A new builder is made on every call because greenDAO's where adds conditions to the
        // builder. Reusing one would add each new range to the old ones.
        QueryBuilder<SQLSleepBean> qb = MyApplication.getInstance().getDaoSession().getSQLSleepBeanDao().queryBuilder();

        Date endDate;
        String startTime;
        String endTime;
        Long startLong;
        Long endLong;
        // 0: 三周前, 1: 两周前, 2: 上周, 3: 本周
        switch (page) {
            case 0:
                // Page 0 covers start-21 to start-15 days, seven calendar days with both ends
                // included. If the start is the 22nd of a month, the range is the 1st to the 7th.
                endDate = TimeUtils.millis2Date(startTimeMils - 15 * 86400000L);
                // Formatting to yyyy-MM-dd drops the time of day before date2Long turns the string
                // into the value that the Date column is compared with.
                startTime = TimeUtils.date2String(TimeUtils.millis2Date(startTimeMils - 21 * 86400000L), "yyyy-MM-dd");
                endTime = TimeUtils.date2String(endDate, "yyyy-MM-dd");
                //对应长整型
                startLong = TimeUtils.date2Long(startTime);
                endLong = TimeUtils.date2Long(endTime);
                //定义条件
                qb.where(qb.and(SQLSleepBeanDao.Properties.Date.ge(startLong), SQLSleepBeanDao.Properties.Date.le(endLong)))
                        .orderAsc(SQLSleepBeanDao.Properties.Date);
                // Rows come back in ascending date order, and that order decides which chart slot
                // each record fills.
                showSleepData(qb.list());
                break;
            case 1:
                // Page 1 covers start-14 to start-8 days, the week two weeks back.
                endDate = TimeUtils.millis2Date(startTimeMils - 8 * 86400000L);
                startTime = TimeUtils.date2String(TimeUtils.millis2Date(startTimeMils - 14 * 86400000L), "yyyy-MM-dd");
                endTime = TimeUtils.date2String(endDate, "yyyy-MM-dd");
                //对应长整型
                startLong = TimeUtils.date2Long(startTime);
                endLong = TimeUtils.date2Long(endTime);
                //定义条件
                qb.where(qb.and(SQLSleepBeanDao.Properties.Date.ge(startLong), SQLSleepBeanDao.Properties.Date.le(endLong)))
                        .orderAsc(SQLSleepBeanDao.Properties.Date);
                showSleepData(qb.list());
                break;
            case 2:
                // Page 2 covers start-7 to start-1 days, the week just before the current one.
                endDate = TimeUtils.millis2Date(startTimeMils - 1 * 86400000L);
                startTime = TimeUtils.date2String(TimeUtils.millis2Date(startTimeMils - 7 * 86400000L), "yyyy-MM-dd");
                endTime = TimeUtils.date2String(endDate, "yyyy-MM-dd");
                //对应长整型
                startLong = TimeUtils.date2Long(startTime);
                endLong = TimeUtils.date2Long(endTime);
                //定义条件
                qb.where(qb.and(SQLSleepBeanDao.Properties.Date.ge(startLong), SQLSleepBeanDao.Properties.Date.le(endLong)))
                        .orderAsc(SQLSleepBeanDao.Properties.Date);
                showSleepData(qb.list());
                break;
            // The current week runs from mondayDate to sundayDate, start to start+6 days, so its
            // range also includes days after today.
            case 3:
                //对应字符串
                startTime = TimeUtils.date2String(mondayDate, "yyyy-MM-dd");
                endTime = TimeUtils.date2String(sundayDate, "yyyy-MM-dd");
                //对应长整型
                startLong = TimeUtils.date2Long(startTime);
                endLong = TimeUtils.date2Long(endTime);
                //定义条件
                qb.where(qb.and(SQLSleepBeanDao.Properties.Date.ge(startLong), SQLSleepBeanDao.Properties.Date.le(endLong)))
                        .orderAsc(SQLSleepBeanDao.Properties.Date);
                showSleepData(qb.list());
                break;
        }
    }

    /**
     * Uses the same four ranges as initData but sends the rows to showSleepDataEmpty, so a hidden
     * page is zeroed only when its week has records. The two switch statements must be changed
     * together.
     */
    private void initDataEmpty() {
        long currentDateMils = System.currentTimeMillis();
        int currentDateWeekIndex = TimeUtils.getWeekIndex(TimeUtils.millis2Date(currentDateMils));
        Date mondayDate = TimeUtils.millis2Date(currentDateMils - (currentDateWeekIndex - 1) * 86400000L);
        Date sundayDate = TimeUtils.millis2Date(currentDateMils + (7 - currentDateWeekIndex) * 86400000L);
        long startTimeMils = currentDateMils - (currentDateWeekIndex - 1) * 86400000L;
        QueryBuilder<SQLSleepBean> qb = MyApplication.getInstance().getDaoSession().getSQLSleepBeanDao().queryBuilder();

        Date endDate;
        String startTime;
        String endTime;
        Long startLong;
        Long endLong;
        // 0: 三周前, 1: 两周前, 2: 上周, 3: 本周
        switch (page) {
            case 0:
                endDate = TimeUtils.millis2Date(startTimeMils - 15 * 86400000L);
                startTime = TimeUtils.date2String(TimeUtils.millis2Date(startTimeMils - 21 * 86400000L), "yyyy-MM-dd");
                endTime = TimeUtils.date2String(endDate, "yyyy-MM-dd");
                //对应长整型
                startLong = TimeUtils.date2Long(startTime);
                endLong = TimeUtils.date2Long(endTime);
                //定义条件
                qb.where(qb.and(SQLSleepBeanDao.Properties.Date.ge(startLong), SQLSleepBeanDao.Properties.Date.le(endLong)))
                        .orderAsc(SQLSleepBeanDao.Properties.Date);
                showSleepDataEmpty(qb.list());
                break;
            case 1:
                endDate = TimeUtils.millis2Date(startTimeMils - 8 * 86400000L);
                startTime = TimeUtils.date2String(TimeUtils.millis2Date(startTimeMils - 14 * 86400000L), "yyyy-MM-dd");
                endTime = TimeUtils.date2String(endDate, "yyyy-MM-dd");
                //对应长整型
                startLong = TimeUtils.date2Long(startTime);
                endLong = TimeUtils.date2Long(endTime);
                //定义条件
                qb.where(qb.and(SQLSleepBeanDao.Properties.Date.ge(startLong), SQLSleepBeanDao.Properties.Date.le(endLong)))
                        .orderAsc(SQLSleepBeanDao.Properties.Date);
                showSleepDataEmpty(qb.list());
                break;
            case 2:
                endDate = TimeUtils.millis2Date(startTimeMils - 1 * 86400000L);
                startTime = TimeUtils.date2String(TimeUtils.millis2Date(startTimeMils - 7 * 86400000L), "yyyy-MM-dd");
                endTime = TimeUtils.date2String(endDate, "yyyy-MM-dd");
                //对应长整型
                startLong = TimeUtils.date2Long(startTime);
                endLong = TimeUtils.date2Long(endTime);
                //定义条件
                qb.where(qb.and(SQLSleepBeanDao.Properties.Date.ge(startLong), SQLSleepBeanDao.Properties.Date.le(endLong)))
                        .orderAsc(SQLSleepBeanDao.Properties.Date);
                showSleepDataEmpty(qb.list());
                break;
            case 3:
                //对应字符串
                startTime = TimeUtils.date2String(mondayDate, "yyyy-MM-dd");
                endTime = TimeUtils.date2String(sundayDate, "yyyy-MM-dd");
                //对应长整型
                startLong = TimeUtils.date2Long(startTime);
                endLong = TimeUtils.date2Long(endTime);
                //定义条件
                qb.where(qb.and(SQLSleepBeanDao.Properties.Date.ge(startLong), SQLSleepBeanDao.Properties.Date.le(endLong)))
                        .orderAsc(SQLSleepBeanDao.Properties.Date);
                showSleepDataEmpty(qb.list());
                break;
        }
    }

    private void initListener() {

    }

    /**
     * Must run after view is inflated in onCreateView, since every lookup goes through that field.
     */
    private void initView() {
        tvSleepWeekDeep = view.findViewById(R.id.tv_sleep_week_deep);
        tvSleepWeekLight = view.findViewById(R.id.tv_sleep_week_light);

        tvSleepTotalPerDay = view.findViewById(R.id.tv_sleep_total_per_day);
        tvSleepDeepPerDay = view.findViewById(R.id.tv_sleep_deep_per_day);
        tvSleepLightPerDay = view.findViewById(R.id.tv_sleep_light_per_day);

        barChart = view.findViewById(R.id.bar_chart);
    }

    private void showSleepData(List<SQLSleepBean> dataList) {
        // With no records, the method returns and the text views and chart keep whatever they last
        // showed.
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        float totalDeepSleep = 0;
        float totalLightSleep = 0;
        float totalTotalSleep = 0;
        float deepSleep;
        float lightSleep;
        float totalSleep;
        for (int i = 0; i < dataList.size(); i++) {
            SQLSleepBean bean = dataList.get(i);
            totalSleep = bean.getTotalSleep();
            deepSleep = bean.getDeepSleep();
            lightSleep = bean.getLightSleep();
            totalDeepSleep += deepSleep;
            totalLightSleep += lightSleep;
            totalTotalSleep += totalSleep;
        }

        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // The averages divide by the number of records, not by 7. For three records with deep
        // sleep 2, 3 and 4, the deep total is 9.00 and the per-day value is 3.00.
        final String finalPerTotalSleep = decimalFormat.format(totalTotalSleep / dataList.size());
        final String finalPerDeepSleep = decimalFormat.format(totalDeepSleep / dataList.size());
        final String finalPerLightSleep = decimalFormat.format(totalLightSleep / dataList.size());

        // Weekly totals, formatted to two decimals like the averages.
        final String finalTotalDeepSleep = decimalFormat.format(totalDeepSleep);
        final String finalTotalLightSleep = decimalFormat.format(totalLightSleep);
        // The values are computed on the calling thread, and only the view writes and chart
        // building run on the UI thread. A null activity before onAttach would throw here.
        getMyActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvSleepWeekDeep.setText(finalTotalDeepSleep);
                tvSleepWeekLight.setText(finalTotalLightSleep);
                tvSleepTotalPerDay.setText(finalPerTotalSleep);
                tvSleepDeepPerDay.setText(finalPerDeepSleep);
                tvSleepLightPerDay.setText(finalPerLightSleep);
                initBarChart(dataList);
            }
        });
    }

    private void showSleepDataEmpty(List<SQLSleepBean> dataList) {
        // With no records, the chart is not zeroed and keeps its last drawing.
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        // Any exception thrown while posting, including one from a null activity, is printed and
        // ignored, so the worker thread ends quietly.
        try {
            getMyActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A page shown again before this ran keeps its reloaded chart.
                    if (!isVisible) {
                        initBarChartEmpty(dataList);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Always draws 7 slots. Record i goes into slot i in query order, so a day with no record
     * moves later records left instead of leaving a gap. Slots after the last record stay at 0,
     * and records after the seventh are not drawn.
     */
    private void initBarChart(List<SQLSleepBean> dataList) {
        BarChartUtils.initChart(barChart, dataList);
        //原始数据
        float[] deepSleeps = new float[7];
        float[] lightSleeps = new float[7];
        if (dataList.size() < 7) {
            for (int i = 0; i < dataList.size(); i++) {
                float deepSleep = dataList.get(i).getDeepSleep();
                float lightSleep = dataList.get(i).getLightSleep();
                deepSleeps[i] = deepSleep;
                lightSleeps[i] = lightSleep;
            }
            for (int i = dataList.size(); i < 7; i++) {
                deepSleeps[i] = 0;
                lightSleeps[i] = 0;
            }
        } else {
            for (int i = 0; i < 7; i++) {
                float deepSleep = dataList.get(i).getDeepSleep();
                float lightSleep = dataList.get(i).getLightSleep();
                deepSleeps[i] = deepSleep;
                lightSleeps[i] = lightSleep;
            }
        }

        List<BarEntry> yValues1 = new ArrayList<>();
        List<BarEntry> yValues2 = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            /** 柱状图Y轴数据 */
            yValues1.add(new BarEntry(i, deepSleeps[i]));
            yValues2.add(new BarEntry(i, lightSleeps[i]));
        }

        // The legend labels are deep sleep and light sleep. Data set 1 is drawn first in each
        // group.
        BarDataSet barDataSet1 = new BarDataSet(yValues1, "深睡");
        BarDataSet barDataSet2 = new BarDataSet(yValues2, "浅睡");

        // The darker color marks deep sleep and the lighter one marks light sleep, and
        // initBarChartEmpty uses the same colors.
        barDataSet1.setColor(Color.parseColor("#3980AD"));
        barDataSet2.setColor(Color.parseColor("#98CCEC"));

        /** BarData对象存放所有将要显示的数据，并传递给Chart */
        BarData data = new BarData(barDataSet1, barDataSet2);

        /** 设置柱状图的宽度 */
        data.setBarWidth(0.2f);
        // No number labels are drawn above the bars, and only the text views show values.
        data.setDrawValues(false);
        /** 设置x轴的起始值 */
        barChart.getXAxis().setAxisMinimum(0f);
        /** 设置这些数据分布的总共的区间 */
        barChart.getXAxis().setAxisMaximum(7f);

        // setData must come before groupBars, which moves the entries that are already in the
        // chart. With bar width 0.2, bar space 0.05 and group space 0.5, each group is 0.5 + 2 ×
        // (0.2 + 0.05) = 1.0 x-units wide, so 7 groups from 0 fill the axis range 0 to 7 exactly.
        barChart.setData(data);
        /** 将两组柱子分组显示 */
        barChart.groupBars(0f, 0.5f, 0.05f);
        // Needed after the data and grouping change so the chart redraws with the new bars.
        barChart.invalidate();
    }

    /**
     * 显示数值全为0的柱状图
     */
    private void initBarChartEmpty(List<SQLSleepBean> dataList) {
        // The record count only decides which loops run here. Every slot ends up as 0, so the bars
        // drop to zero while the 7 slots and axis layout stay the same as in initBarChart.
        BarChartUtils.initChart(barChart, dataList);
        //原始数据
        float[] deepSleeps = new float[7];
        float[] lightSleeps = new float[7];
        if (dataList.size() < 7) {
            for (int i = 0; i < dataList.size(); i++) {
                deepSleeps[i] = 0;
                lightSleeps[i] = 0;
            }
            for (int i = dataList.size(); i < 7; i++) {
                deepSleeps[i] = 0;
                lightSleeps[i] = 0;
            }
        } else {
            for (int i = 0; i < 7; i++) {
                deepSleeps[i] = 0;
                lightSleeps[i] = 0;
            }
        }

        List<BarEntry> yValues1 = new ArrayList<>();
        List<BarEntry> yValues2 = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            /** 柱状图Y轴数据 */
            yValues1.add(new BarEntry(i, deepSleeps[i]));
            yValues2.add(new BarEntry(i, lightSleeps[i]));
        }

        BarDataSet barDataSet1 = new BarDataSet(yValues1, "深睡");
        BarDataSet barDataSet2 = new BarDataSet(yValues2, "浅睡");

        // Keeps the same colors and labels as initBarChart, so only the bar heights change when
        // the page is hidden.
        barDataSet1.setColor(Color.parseColor("#3980AD"));
        barDataSet2.setColor(Color.parseColor("#98CCEC"));

        /** BarData对象存放所有将要显示的数据，并传递给Chart */
        BarData data = new BarData(barDataSet1, barDataSet2);

        /** 设置柱状图的宽度 */
        data.setBarWidth(0.2f);
        data.setDrawValues(false);
        /** 设置x轴的起始值 */
        barChart.getXAxis().setAxisMinimum(0f);
        /** 设置这些数据分布的总共的区间 */
        barChart.getXAxis().setAxisMaximum(7f);

        // With the same bar width, spacing and axis range as initBarChart, the zeroed groups sit
        // in the same x positions as the real ones.
        barChart.setData(data);
        /** 将两组柱子分组显示 */
        barChart.groupBars(0f, 0.5f, 0.05f);
        barChart.invalidate();
    }
}
