// Stand-in for SlidingMenu's SlidingMenu: a view attached to an activity that holds a menu layout
// beside the content. Showing the menu slides the content aside by the menu width; the content
// dims the menu by the fade degree while it covers it. Dragging from the content edge (or
// anywhere, by touch mode) opens the menu, a tap on the moved content closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout behind;
    private final FrameLayout above;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindWidth;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private float fadeDegree;
    private boolean menuShowing;
    /** 0 = content shown, 1 = menu fully shown. */
    private float openFraction;
    private ValueAnimator animator;
    private float downX;
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behind.setVisibility(INVISIBLE);
        behindWidth = context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
    }

    /** LEFT puts the menu on the left of the content, RIGHT on its right. */
    public void setMode(int mode) {
        // Unlike SlidingMenu, there is no LEFT_RIGHT mode and no check of the value; any value
        // other than RIGHT acts as LEFT.
        this.mode = mode;
        applyBehindWidth();
    }

    /** TOUCHMODE_MARGIN opens by dragging from the content edge, TOUCHMODE_FULLSCREEN from anywhere. */
    public void setTouchModeAbove(int touchMode) {
        // SlidingMenu also has TOUCHMODE_NONE, which turns off opening by drag; here any value
        // other than TOUCHMODE_FULLSCREEN acts as margin mode.
        touchModeAbove = touchMode;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = getResources().getDrawable(resId, getContext().getTheme());
        invalidate();
    }

    public void setBehindWidthRes(int resId) {
        setBehindWidth(getResources().getDimensionPixelSize(resId));
    }

    public void setBehindWidth(int width) {
        behindWidth = width;
        applyBehindWidth();
    }

    public void setFadeDegree(float degree) {
        // There is no range check here, while SlidingMenu throws for a degree outside 0 to 1.
        fadeDegree = degree;
    }

    /**
     * Moves the activity's content (SLIDING_CONTENT) or the whole window content below the
     * decor (SLIDING_WINDOW) into this view and puts this view in its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent;
        // Any style other than SLIDING_WINDOW acts as SLIDING_CONTENT, and a second attach is not
        // refused; SlidingMenu throws in both cases.
        if (slideStyle == SLIDING_WINDOW) {
            parent = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            parent = (ViewGroup) activity.findViewById(android.R.id.content);
        }
        while (parent.getChildCount() > 0) {
            View child = parent.getChildAt(0);
            parent.removeViewAt(0);
            above.addView(child);
        }
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int resId) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(resId, behind, true);
    }

    public View getMenu() {
        return behind.getChildAt(0);
    }

    /** There is no selected-view marker to draw here, so this has no visible effect. */
    public void setSelectorEnabled(boolean enabled) {
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        if (menuShowing) showContent(true); else showMenu(true);
    }

    public void showContent(boolean animate) {
        menuShowing = false;
        moveTo(0f, animate);
    }

    private void showMenu(boolean animate) {
        menuShowing = true;
        moveTo(1f, animate);
    }

    private void applyBehindWidth() {
        LayoutParams params = (LayoutParams) behind.getLayoutParams();
        params.width = behindWidth;
        params.removeRule(ALIGN_PARENT_LEFT);
        params.removeRule(ALIGN_PARENT_RIGHT);
        params.addRule(mode == RIGHT ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_LEFT);
        behind.setLayoutParams(params);
        setOpenFraction(openFraction);
    }

    private void moveTo(float fraction, boolean animate) {
        if (animator != null) animator.cancel();
        if (!animate) {
            setOpenFraction(fraction);
            return;
        }
        animator = ValueAnimator.ofFloat(openFraction, fraction);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOpenFraction((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setOpenFraction(float fraction) {
        openFraction = fraction;
        above.setTranslationX((mode == RIGHT ? -1 : 1) * fraction * behindWidth);
        behind.setVisibility(fraction > 0f ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (openFraction <= 0f) return;
        // dim the part of the menu that shows beside the content
        if (fadeDegree > 0f) {
            int alpha = (int) (fadeDegree * (1f - openFraction) * 255);
            float shown = openFraction * behindWidth;
            canvas.save();
            if (mode == RIGHT) {
                canvas.clipRect(getWidth() - shown, 0, getWidth(), getHeight());
            } else {
                canvas.clipRect(0, 0, shown, getHeight());
            }
            canvas.drawColor(Color.argb(alpha, 0, 0, 0));
            canvas.restore();
        }
        if (shadowDrawable != null && shadowWidth > 0) {
            int edge = (int) (above.getLeft() + above.getTranslationX());
            if (mode == RIGHT) {
                edge += above.getWidth();
                shadowDrawable.setBounds(edge, 0, edge + shadowWidth, getHeight());
            } else {
                shadowDrawable.setBounds(edge - shadowWidth, 0, edge, getHeight());
            }
            shadowDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                dragging = false;
                // a touch on the moved-aside content closes the menu
                return menuShowing && isOnContent(x);
            case MotionEvent.ACTION_MOVE:
                float dx = (x - downX) * (mode == RIGHT ? -1 : 1);
                boolean fromEdge = touchModeAbove == TOUCHMODE_FULLSCREEN || isNearContentEdge(downX);
                if (!menuShowing && fromEdge && dx > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                return menuShowing ? isOnContent(x) : touchModeAbove == TOUCHMODE_FULLSCREEN || isNearContentEdge(x);
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !menuShowing
                        && (x - downX) * (mode == RIGHT ? -1 : 1) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                }
                if (dragging) {
                    float dx = (x - downX) * (mode == RIGHT ? -1 : 1);
                    setOpenFraction(Math.max(0f, Math.min(1f, dx / behindWidth)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    if (openFraction > 0.5f) showMenu(true); else showContent(true);
                } else if (menuShowing && isOnContent(x)) {
                    showContent(true);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private boolean isOnContent(float x) {
        return mode == RIGHT ? x < getWidth() - behindWidth : x > behindWidth;
    }

    private boolean isNearContentEdge(float x) {
        float margin = 48f * getResources().getDisplayMetrics().density;
        return mode == RIGHT ? x > getWidth() - margin : x < margin;
    }
}
