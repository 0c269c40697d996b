/*
 * Flashes the view's background through a fixed colour cycle, advancing one entry every 25 ms on a
 * caller-supplied Handler. The Runnable reschedules itself, so frames continue from start until
 * stop removes it, and the view's index is kept across stops.
 */
package com.telvedex.pegaladraofree.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class PoliceView extends View {

    private static final int REFRESH_DELAY_MS = 25;
    private Handler mHandler;
    /**
     * At 24 entries of 25 ms each, one cycle lasts 600 ms.
     */
    private int policeColors[] = new int[] {
        Color.WHITE,
        Color.BLACK,
        Color.BLUE,
        Color.BLACK,
        Color.BLACK,
        Color.BLUE,
        Color.BLACK,
        Color.BLACK,
        Color.BLUE,
        Color.BLACK,
        Color.BLACK,
        Color.BLACK,
        Color.BLACK,
        Color.RED,
        Color.BLACK,
        Color.BLACK,
        Color.RED,
        Color.BLACK,
        Color.BLACK,
        Color.RED,
        Color.BLACK,
        Color.BLACK,
        Color.BLACK,
        Color.BLACK,
    };
    private int position = 0;
    private boolean running = false;
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            // Post-increment shows the current entry, then advances; index 23 becomes 24 and wraps
            // to 0 below.
            setBackgroundColor(policeColors[position++]);
            if (position >= policeColors.length) {
                position = 0;
            }
            invalidate();  // Redraw the view
            mHandler.postDelayed(task, REFRESH_DELAY_MS);
        }
    };

    public PoliceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isRunning() {
        return running;
    }

    public void start(Handler handler) {
        if (!running) {
            mHandler = handler;
            // The first frame waits 50 ms; a repeated start while running is ignored.
            mHandler.postDelayed(task, REFRESH_DELAY_MS * 2);
            running = true;
        }
    }

    public void stop() {
        // Before any start, mHandler is null, so this is a no-op.
        if (mHandler != null && running) {
            mHandler.removeCallbacks(task);
            running = false;
        }
    }
}
