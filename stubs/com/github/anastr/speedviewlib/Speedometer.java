// Stand-in for speedviewlib's Speedometer: a gauge over 0..100 drawn as a 270-degree arc made of
// the sections it is given, with tick labels; speedTo moves the speed there over the given time.
// Subclasses draw the indicator.
package com.github.anastr.speedviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.anastr.speedviewlib.components.Section;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.functions.Function2;

public abstract class Speedometer extends View {
    protected static final float START_DEGREE = 135f;
    protected static final float SWEEP_DEGREE = 270f;
    /**
     * The speed range is fixed at 0..100 in this stub, whereas speedviewlib lets the range be
     * changed with setMinMaxSpeed.
     */
    private static final float MIN_SPEED = 0f;
    private static final float MAX_SPEED = 100f;

    private final List<Section> sections = new ArrayList<>();
    /**
     * This stub always draws six ticks, whereas speedviewlib lets tickNumber be set.
     */
    private final int tickNumber = 6;
    private final float speedometerWidth;
    private Function2<? super Integer, ? super Float, ? extends CharSequence> onPrintTickLabel;
    private ValueAnimator speedAnimator;
    protected float currentSpeed = MIN_SPEED;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Speedometer(Context context) {
        this(context, null);
    }

    public Speedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        speedometerWidth = 20f * getResources().getDisplayMetrics().density;
    }

    /** Gives the text of each tick label from its position and its speed value. */
    public void setOnPrintTickLabel(Function2<? super Integer, ? super Float, ? extends CharSequence> onPrintTickLabel) {
        this.onPrintTickLabel = onPrintTickLabel;
        invalidate();
    }

    public int getTickNumber() {
        return tickNumber;
    }

    /** Width of the arc in pixels. */
    public float getSpeedometerWidth() {
        return speedometerWidth;
    }

    /** Moves the speed (kept within 0..100) to the given value over moveDuration milliseconds. */
    public void speedTo(float speed, long moveDuration) {
        float target = Math.max(MIN_SPEED, Math.min(MAX_SPEED, speed));
        if (speedAnimator != null) speedAnimator.cancel();
        // The speed only moves to the target here, whereas speedviewlib by default also makes the
        // needle tremble around it afterwards.
        speedAnimator = ValueAnimator.ofFloat(currentSpeed, target);
        speedAnimator.setDuration(moveDuration);
        speedAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentSpeed = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        speedAnimator.start();
    }

    public void clearSections() {
        sections.clear();
        invalidate();
    }

    public void addSections(Section... newSections) {
        sections.addAll(Arrays.asList(newSections));
        invalidate();
    }

    /** Angle in degrees of the given speed on the arc. */
    protected float degreeOf(float speed) {
        return START_DEGREE + (speed - MIN_SPEED) / (MAX_SPEED - MIN_SPEED) * SWEEP_DEGREE;
    }

    /** Radius of the middle of the arc. */
    protected float arcRadius() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(w, h) / 2f - speedometerWidth / 2;
    }

    protected float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    protected float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = arcRadius();
        if (r <= 0) return;
        float cx = centerX(), cy = centerY();
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        for (Section s : sections) {
            paint.setColor(s.getColor());
            paint.setStrokeWidth(s.getWidth());
            canvas.drawArc(oval, START_DEGREE + s.getStartOffset() * SWEEP_DEGREE,
                    (s.getEndOffset() - s.getStartOffset()) * SWEEP_DEGREE, false, paint);
        }
        // ticks and their labels inside the arc
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
        paint.setTextSize(10f * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < tickNumber; i++) {
            float speed = MIN_SPEED + i * (MAX_SPEED - MIN_SPEED) / Math.max(1, tickNumber - 1);
            double a = Math.toRadians(degreeOf(speed));
            float inner = r - speedometerWidth / 2;
            float tickEnd = inner - speedometerWidth / 3;
            canvas.drawLine(cx + (float) Math.cos(a) * inner, cy + (float) Math.sin(a) * inner,
                    cx + (float) Math.cos(a) * tickEnd, cy + (float) Math.sin(a) * tickEnd, paint);
            CharSequence label = onPrintTickLabel != null ? onPrintTickLabel.invoke(i, speed) : Integer.toString((int) speed);
            if (label != null) {
                float lr = tickEnd - paint.getTextSize();
                canvas.drawText(label.toString(), cx + (float) Math.cos(a) * lr,
                        cy + (float) Math.sin(a) * lr + paint.getTextSize() / 3, paint);
            }
        }
    }
}
