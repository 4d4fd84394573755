/*
 * Turns touches into an ordered list of grid cells. A down event clears any old pattern and starts
 * a new one, moves add the cell under the finger, and lifting the finger hands a copy to the
 * listener. The owner then calls setPattern to colour the pattern and clearPatternDelayed or
 * clearPattern to remove it. All geometry is worked out from the view size on every call, with the
 * grid a square fitted to the smaller side and centred.
 */
package com.brameza.xuepay.sdu.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brameza.xuepay.sdu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid of dots. A finger drawn through the dots makes a pattern, which is handed to the
 * listener when the finger is lifted. Passing over a dot between two others, as from the first
 * to the third of a row, takes that dot in too.
 */
public class LockPatternView extends View {

    /** One dot of the grid. There is one instance a dot, so patterns compare with equals. */
    public static final class Cell {
        /**
         * The nine shared instances, built once; of throws for a row or column outside 0 to 2.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        public final int row;
        public final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }
    }

    /** DEFAULT draws the pattern in the normal colour, ERROR in the error colour. */
    public enum DisplayMode {
        DEFAULT, ERROR
    }

    public interface PatternListener {
        void onPatternDetected(List<Cell> pattern);

        /** A new touch starts over a pattern still on screen. */
        void onPatternCleared();
    }

    /**
     * Cells in the order they were taken, with no duplicates; addCellAt keeps both rules.
     */
    private final List<Cell> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PatternListener listener;
    private DisplayMode displayMode = DisplayMode.DEFAULT;
    /**
     * True from a down event until its up or cancel; only then do moves add cells and the trailing
     * line follow the finger.
     */
    private boolean inProgress;
    private float touchX, touchY;

    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    /** Shows the pattern on screen in the given mode. */
    public void setPattern(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        // Also cancels a pending delayed clear, so that clear cannot wipe a later pattern.
        removeCallbacks(clearRunnable);
        pattern.clear();
        inProgress = false;
        displayMode = DisplayMode.DEFAULT;
        invalidate();
    }

    public void clearPatternDelayed(long delayMillis) {
        // A new call replaces any pending clear rather than adding a second one.
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, delayMillis);
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int column) {
        // For a 400 x 300 view, the cell is 100, the grid is offset by (400 - 300) / 2 = 50, and
        // column 0 is centred at 50 + 50 = 100.
        return (getWidth() - 3 * cellSize()) / 2 + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return (getHeight() - 3 * cellSize()) / 2 + cellSize() * (row + 0.5f);
    }

    /** The dot within a third of a cell from (x, y), or null. */
    private Cell cellAt(float x, float y) {
        float radius = cellSize() / 3;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // The test is a square around each dot, not a circle. In a 300 x 300 view the
                // centres are 50, 150 and 250 and the reach is 33.3, so (80, 60) hits row 0,
                // column 0, while (90, 50) hits nothing.
                if (Math.abs(x - centerX(column)) <= radius && Math.abs(y - centerY(row)) <= radius) {
                    return Cell.of(row, column);
                }
            }
        }
        return null;
    }

    private void addCellAt(float x, float y) {
        Cell cell = cellAt(x, y);
        if (cell == null || pattern.contains(cell)) {
            return;
        }
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            // An even step in both directions passes over the dot half way.
            if ((cell.row - last.row) % 2 == 0 && (cell.column - last.column) % 2 == 0) {
                // From (0, 0) to (0, 2) the steps are 0 and 2, so (0, 1) is taken first; from (0,
                // 0) to (2, 2) the centre (1, 1) is taken. Java's % gives 0 for -2, so leftward
                // and upward steps work the same way.
                Cell middle = Cell.of((cell.row + last.row) / 2, (cell.column + last.column) / 2);
                if (!pattern.contains(middle)) {
                    pattern.add(middle);
                }
            }
        }
        pattern.add(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled view returns false so the gesture goes elsewhere.
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // clearPattern empties the list, so whether a pattern was there must be read
                // before calling it.
                boolean hadPattern = !pattern.isEmpty();
                clearPattern();
                if (hadPattern && listener != null) {
                    listener.onPatternCleared();
                }
                inProgress = true;
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress) {
                    addCellAt(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (inProgress) {
                    inProgress = false;
                    if (!pattern.isEmpty() && listener != null) {
                        // A copy is handed over, so the listener keeps the pattern even after the
                        // next touch clears this list.
                        listener.onPatternDetected(new ArrayList<>(pattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture always reports cleared, even when nothing was drawn.
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = cellSize() / 3;
        int color = getResources().getColor(displayMode == DisplayMode.ERROR
                ? R.color.lock_pattern_error : R.color.lock_pattern_default);
        // The ring's stroke is a quarter of the ring radius, and the radius is a third of a cell.
        paint.setStrokeWidth(radius / 4);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean selected = pattern.contains(Cell.of(row, column));
                paint.setStyle(Paint.Style.STROKE);
                // Untaken dots use the idle colour in either mode; taken dots get a ring and a
                // filled centre in the mode's colour.
                paint.setColor(selected ? color : getResources().getColor(R.color.lock_pattern_idle));
                canvas.drawCircle(centerX(column), centerY(row), radius, paint);
                if (selected) {
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(centerX(column), centerY(row), radius / 3, paint);
                }
            }
        }
        paint.setColor(color);
        for (int i = 1; i < pattern.size(); i++) {
            Cell from = pattern.get(i - 1), to = pattern.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), paint);
        }
        // While the finger is down, a line runs from the last taken dot to the latest touch point.
        if (inProgress && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
        }
    }
}
