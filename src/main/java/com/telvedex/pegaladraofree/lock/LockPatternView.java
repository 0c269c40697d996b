/*
 * Turns finger movement into an ordered list of grid cells and draws it. Each touch sample goes
 * through handlePoint, which uses hitCell to map the point to a cell, adds any cell jumped over,
 * and then calls addCell; addCell keeps mPattern and mDrawn in step and sends the listener a copy
 * of the list. ACTION_DOWN wipes the previous pattern, ACTION_UP reports it, and ACTION_CANCEL
 * clears it. onDraw paints the nine dots, a line through the chosen cells in order, and, while the
 * finger is down, a last segment to the finger.
 */
package com.telvedex.pegaladraofree.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid on which the user draws an unlock pattern by dragging a finger across the dots.
 * The drawn cells are reported to an {@link OnPatternListener}.
 */
public class LockPatternView extends View {

    /**
     * Side length in pixels, used by onMeasure only when neither dimension is constrained.
     */
    private static final int DEFAULT_SIZE = 300;
    // Fraction of a cell, around its centre, that counts as a hit.
    private static final float HIT_FRACTION = 0.7f;
    /**
     * Cell and path colour for every mode except Wrong.
     */
    private static final int COLOR_CORRECT = Color.rgb(0, 180, 220);
    private static final int COLOR_WRONG = Color.RED;

    /** One cell of the grid. Instances are shared, see {@link #of(int, int)}. */
    public static class Cell {
        /**
         * The nine shared instances, built once by the static block. Because of() hands out only
         * these, comparing two Cells by identity is the same as comparing their positions.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        /**
         * Package-private so the view can read them directly; set once in the constructor.
         */
        final int row;
        final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        /**
         * Has no range check: a row or column outside 0..2 throws ArrayIndexOutOfBoundsException.
         */
        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }
    }

    /** Correct is the normal look, also used while drawing; Wrong shows the pattern in red. */
    public enum DisplayMode {
        Correct, Wrong
    }

    /**
     * Call order within one gesture: onPatternStart once before the first cell, onPatternCellAdded
     * after each cell, then onPatternDetected on lift if any cell was hit. onPatternCleared comes
     * only from clearPattern, which also runs on cancel. Every list passed is a copy.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * The cells in the order drawn; capacity 9 because each cell can appear at most once. mDrawn
     * answers "already used?" without searching the list.
     */
    private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
    private final boolean[][] mDrawn = new boolean[3][3];
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    /**
     * mInProgress is true from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. mStarted records
     * whether onPatternStart has been sent for the current pattern. mTouchX/mTouchY hold the last
     * finger position, used for the trailing line.
     */
    private OnPatternListener mListener;
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private boolean mInputEnabled = true;
    private boolean mTactileFeedback;
    private boolean mInProgress;
    private boolean mStarted;
    private float mTouchX;
    private float mTouchY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    /**
     * The dot colour is fixed here; the cell and path colours are set on each onDraw from the
     * display mode.
     */
    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDotPaint.setColor(Color.LTGRAY);
        mDotPaint.setStyle(Paint.Style.FILL);
        mCellPaint.setStyle(Paint.Style.FILL);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    /**
     * invalidate redraws the pattern in the new colour straight away.
     */
    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        mTactileFeedback = enabled;
    }

    /**
     * From here on, onTouchEvent returns false for every event.
     */
    public void disableInput() {
        mInputEnabled = false;
    }

    /** Empties the grid, goes back to the Correct look and reports onPatternCleared. */
    public void clearPattern() {
        // The reset runs first, so the listener sees an empty grid when it is told.
        resetPattern();
        if (mListener != null) {
            mListener.onPatternCleared();
        }
    }

    /**
     * Sends no listener call. ACTION_DOWN uses it, so each new touch starts empty and in the
     * Correct colour.
     */
    private void resetPattern() {
        mPattern.clear();
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                mDrawn[r][c] = false;
            }
        }
        // Cleared so that the first cell of the next pattern sends onPatternStart again.
        mStarted = false;
        mDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    /**
     * Always makes the view square. For example, width EXACTLY 400 and height AT_MOST 600 give
     * 400x400. If only one dimension is unspecified, the other one's size is used.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int size;
        if (wMode == MeasureSpec.UNSPECIFIED && hMode == MeasureSpec.UNSPECIFIED) {
            size = DEFAULT_SIZE;
        } else if (wMode == MeasureSpec.UNSPECIFIED) {
            size = h;
        } else if (hMode == MeasureSpec.UNSPECIFIED) {
            size = w;
        } else {
            size = Math.min(w, h);
        }
        setMeasuredDimension(size, size);
    }

    /**
     * The padded interior split into thirds. For example, width 330 with 15 padding on each side
     * gives 100.
     */
    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    /**
     * The centre of a column's cell. With a left padding of 15 and a cell width of 100, column 1
     * is at 15 + 1.5 * 100 = 165.
     */
    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    /** Returns the cell whose inner square contains the point, or null. */
    private Cell hitCell(float x, float y) {
        // Before layout the cell size is zero or less; bailing out here avoids dividing by it.
        float cw = cellWidth();
        float ch = cellHeight();
        if (cw <= 0 || ch <= 0) {
            return null;
        }
        float fx = (x - getPaddingLeft()) / cw;
        float fy = (y - getPaddingTop()) / ch;
        // Rejects points in the padding or past the grid. Using >= 3 keeps the truncated column
        // and row in 0..2.
        if (fx < 0 || fy < 0 || fx >= 3 || fy >= 3) {
            return null;
        }
        int column = (int) fx;
        int row = (int) fy;
        // Only the central HIT_FRACTION of each cell counts. With no padding and 100-pixel cells,
        // (150,120) gives fx=1.5 and fy=1.2, so inX=0.5 and inY=0.2 lie inside [0.15,0.85] and the
        // result is cell (1,1). (190,120) gives inX=0.9, so no cell.
        float margin = (1f - HIT_FRACTION) / 2f;
        float inX = fx - column;
        float inY = fy - row;
        if (inX < margin || inX > 1f - margin || inY < margin || inY > 1f - margin) {
            return null;
        }
        return Cell.of(row, column);
    }

    private void handlePoint(float x, float y) {
        Cell cell = hitCell(x, y);
        // Skipping cells that are already drawn keeps every cell in the pattern at most once.
        if (cell == null || mDrawn[cell.row][cell.column]) {
            return;
        }
        if (!mPattern.isEmpty()) {
            // A cell passed over on a straight jump (e.g. (0,0) to (0,2)) is added first.
            Cell last = mPattern.get(mPattern.size() - 1);
            int dr = cell.row - last.row;
            int dc = cell.column - last.column;
            // Both offsets are even only when each is -2, 0 or 2, and they cannot both be 0
            // because the last cell is already drawn. So (0,0) to (2,2) adds (1,1) first, (0,0) to
            // (2,0) adds (1,0), and (0,0) to (1,2) adds nothing. The check works for negatives
            // too, since -2 % 2 is 0.
            if (dr % 2 == 0 && dc % 2 == 0) {
                Cell mid = Cell.of(last.row + dr / 2, last.column + dc / 2);
                if (!mDrawn[mid.row][mid.column]) {
                    addCell(mid);
                }
            }
        }
        addCell(cell);
    }

    /**
     * onPatternStart is sent before the first cell is recorded. The copy passed to the listener
     * does not change when later cells are added.
     */
    private void addCell(Cell cell) {
        if (!mStarted) {
            mStarted = true;
            if (mListener != null) {
                mListener.onPatternStart();
            }
        }
        mDrawn[cell.row][cell.column] = true;
        mPattern.add(cell);
        if (mTactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (mListener != null) {
            mListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here on ACTION_DOWN means the view gets no further events of that
        // gesture.
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Clears any earlier pattern, including a Wrong display from the last attempt. If the
            // first point misses every cell, the pattern starts at the first cell the finger
            // enters later.
            resetPattern();
            mInProgress = true;
            handlePoint(event.getX(), event.getY());
            mTouchX = event.getX();
            mTouchY = event.getY();
            invalidate();
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!mInProgress) {
                return false;
            }
            // The batched historical samples are replayed in order before the current point, so a
            // fast swipe still picks up a cell it crossed between two events.
            for (int i = 0; i < event.getHistorySize(); i++) {
                handlePoint(event.getHistoricalX(i), event.getHistoricalY(i));
            }
            handlePoint(event.getX(), event.getY());
            mTouchX = event.getX();
            mTouchY = event.getY();
            invalidate();
            return true;
        // If no cell was hit, neither onPatternDetected nor onPatternCleared is sent. A drawn
        // pattern stays on screen until the next ACTION_DOWN or clearPattern.
        case MotionEvent.ACTION_UP:
            if (!mInProgress) {
                return false;
            }
            mInProgress = false;
            invalidate();
            if (!mPattern.isEmpty() && mListener != null) {
                mListener.onPatternDetected(new ArrayList<Cell>(mPattern));
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            mInProgress = false;
            clearPattern();
            return true;
        default:
            return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dot and stroke sizes scale with the smaller cell side. With a unit of 100, the grey dots
        // have radius 8, the path is 8 wide and the chosen cells have radius 18. Before layout the
        // unit is zero or less and nothing is drawn.
        float unit = Math.min(cellWidth(), cellHeight());
        if (unit <= 0) {
            return;
        }
        int color = mDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        mCellPaint.setColor(color);
        mPathPaint.setColor(color);
        mPathPaint.setStrokeWidth(unit * 0.08f);

        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                canvas.drawCircle(centerX(c), centerY(r), unit * 0.08f, mDotPaint);
            }
        }

        if (!mPattern.isEmpty()) {
            // rewind reuses the path object. The line joins cell centres in drawn order and, while
            // the finger is down, ends at the finger.
            mPath.rewind();
            for (int i = 0; i < mPattern.size(); i++) {
                Cell cell = mPattern.get(i);
                float x = centerX(cell.column);
                float y = centerY(cell.row);
                if (i == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            if (mInProgress) {
                mPath.lineTo(mTouchX, mTouchY);
            }
            canvas.drawPath(mPath, mPathPaint);
            // Drawn after the path so the filled circles cover the line's joints.
            for (Cell cell : mPattern) {
                canvas.drawCircle(centerX(cell.column), centerY(cell.row), unit * 0.18f,
                        mCellPaint);
            }
        }
    }
}
