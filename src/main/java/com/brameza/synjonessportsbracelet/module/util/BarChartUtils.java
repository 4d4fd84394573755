/*
 * A static helper that gives a sleep bar chart its white background and x range.
 */
package com.brameza.synjonessportsbracelet.module.util;

import android.graphics.Color;

import com.brameza.synjonessportsbracelet.module.bean.SQLSleepBean;
import com.github.mikephil.charting.charts.BarChart;

import java.util.List;

public class BarChartUtils {

    /** Readies the chart for a week: seven groups of bars over x from 0 to 7, on white. */
    public static void initChart(BarChart barChart, List<SQLSleepBean> dataList) {
        barChart.setBackgroundColor(Color.WHITE);
        // An x range from 0 to 7 leaves one unit per day for seven days.
        barChart.getXAxis().setAxisMinimum(0f);
        barChart.getXAxis().setAxisMaximum(7f);
    }
}
