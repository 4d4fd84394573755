// Stand-in for MPAndroidChart's BarChart: a plain view that keeps the bars it is given and draws them.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {
    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint();
    private BarData data;
    private float fromX;
    private float groupSpace;
    private float barSpace;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setData(BarData data) {
        this.data = data;
    }

    /** Puts the i-th bar of every set side by side in group i, starting at fromX. */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        this.fromX = fromX;
        this.groupSpace = groupSpace;
        this.barSpace = barSpace;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float maxY = 0f;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getValues()) {
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (maxY <= 0f) {
            maxY = 1f;
        }
        float range = xAxis.getAxisMaximum() - xAxis.getAxisMinimum();
        float unit = getWidth() / (range > 0 ? range : 1f);
        float slot = data.getBarWidth() + barSpace;
        float groupWidth = groupSpace + slot * data.getDataSets().size();
        for (int j = 0; j < data.getDataSets().size(); j++) {
            BarDataSet set = data.getDataSets().get(j);
            paint.setColor(set.getColor());
            for (int i = 0; i < set.getValues().size(); i++) {
                // Bars are placed by their index in the set, not by each BarEntry's x as in
                // MPAndroidChart, and this stub draws no axes, labels or legend.
                float left = fromX + i * groupWidth + groupSpace / 2 + barSpace / 2 + j * slot
                        - xAxis.getAxisMinimum();
                float top = getHeight() * (1f - set.getValues().get(i).getY() / maxY);
                canvas.drawRect(left * unit, top, (left + data.getBarWidth()) * unit, getHeight(), paint);
            }
        }
    }
}
