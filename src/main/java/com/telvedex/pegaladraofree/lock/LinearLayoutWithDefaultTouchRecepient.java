package com.telvedex.pegaladraofree.lock;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that passes touches no child handled on to a default recipient view, so a
 * gesture started beside the pattern grid still reaches it.
 */
public class LinearLayoutWithDefaultTouchRecepient extends LinearLayout {

    private final Rect mTempRect = new Rect();
    private View mDefaultTouchRecepient;

    public LinearLayoutWithDefaultTouchRecepient(Context context) {
        super(context);
    }

    public LinearLayoutWithDefaultTouchRecepient(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultTouchRecepient(View defaultTouchRecepient) {
        mDefaultTouchRecepient = defaultTouchRecepient;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (super.dispatchTouchEvent(ev)) {
            return true;
        }
        if (mDefaultTouchRecepient == null) {
            return false;
        }
        // Find the recipient's position in this layout's coordinates.
        mDefaultTouchRecepient.getDrawingRect(mTempRect);
        offsetDescendantRectToMyCoords(mDefaultTouchRecepient, mTempRect);
        MotionEvent event = MotionEvent.obtain(ev);
        event.offsetLocation(-mTempRect.left, -mTempRect.top);
        boolean handled = mDefaultTouchRecepient.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }
}
