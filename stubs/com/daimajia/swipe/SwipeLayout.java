// Stand-in for daimajia's SwipeLayout: a frame whose last child (the surface) can be dragged
// sideways to pull the first child (the bottom view) in from beyond the right edge, where it
// waits out of sight; it stays open when dragged past half the bottom view's width, else it
// slides back.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    private boolean swipeEnabled = true;
    private boolean dragging;
    private float downX, downY, startTranslation;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    private int bottomWidth() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 1) getChildAt(0).setTranslationX(surface().getTranslationX() + bottomWidth());
    }

    /** Moves the surface to t and the bottom view along with it. */
    private void slide(float t, boolean animate) {
        if (animate) {
            surface().animate().translationX(t).setDuration(200).start();
            getChildAt(0).animate().translationX(t + bottomWidth()).setDuration(200).start();
        } else {
            surface().setTranslationX(t);
            getChildAt(0).setTranslationX(t + bottomWidth());
        }
    }

    /** Slides the surface back over the bottom view. */
    public void close() {
        if (getChildCount() > 1) slide(0f, true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipeEnabled || getChildCount() < 2) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startTranslation = surface().getTranslationX();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX, dy = event.getY() - downY;
                if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop() && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || getChildCount() < 2) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startTranslation = surface().getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    float t = startTranslation + event.getX() - downX;
                    // The drag is clamped between -bottomWidth and 0, so only child 0 can be
                    // pulled in, and only from the right. daimajia's SwipeLayout also supports
                    // left, top and bottom drag edges, several bottom views and swipe listeners.
                    slide(Math.max(-bottomWidth(), Math.min(0f, t)), false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    boolean open = surface().getTranslationX() < -bottomWidth() / 2f;
                    slide(open ? -bottomWidth() : 0f, true);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
