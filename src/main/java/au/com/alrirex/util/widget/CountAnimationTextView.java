/*
 * Text view that counts from one integer to another with a ValueAnimator, rewriting its text on
 * each frame as the animated value plus an optional suffix. The animator is built once in the
 * three-argument constructor and reused by animateValue and setAnimationDuration. Start and end
 * events set the animating flag and are passed on to the AnimationCallback when one is present.
 */
package au.com.alrirex.util.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.DecimalFormat;

/**
 * Text view to animate value change
 */
public class CountAnimationTextView extends AppCompatTextView {
    private AnimationCallback callback = null;
    private ValueAnimator animator;
    /**
     * True between the animator's start and end events.
     */
    private boolean animating = false;
    private int currentValue = 0;
    private DecimalFormat formatter = null;

    public CountAnimationTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // counter animator
    private void setupAnimator() {
        animator = new ValueAnimator();

        // Runs on each frame: a set formatter formats the value, otherwise String.valueOf gives
        // plain digits; with suffix "%" a frame at 42 shows 42%.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            	String value = null;

            	if(formatter == null){
            		value = String.valueOf(animation.getAnimatedValue());
            	}else{
            		value = formatter.format(animation.getAnimatedValue());
            	}
            	if(suffix != null){
            		value += suffix;
            	}
            	CountAnimationTextView.super.setText(value);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                if(callback == null){
                    return;
                }
                callback.onAnimationStart2(animator.getAnimatedValue());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator.cancel also delivers onAnimationEnd, so a cancel from
                // onDetachedFromWindow clears the flag too.
                animating = false;
                if(callback == null){
                    return;
                }
                callback.onAnimationEnd2(animator.getAnimatedValue());
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Default length until setAnimationDuration changes it.
        animator.setDuration(1000);
    }

	/**
	 * currentValue is set right after start, so getCurrentValue returns the target while the count
	 * is still running; animateValue(0, 250) reports 250 at once.
	 */
	public void animateValue(int start, int end){
		animator.setIntValues(start, end);
		animator.start();
		currentValue = end;
	}

    /**
     * Both public constructors end here, so animator is non-null for every later call.
     */
    public CountAnimationTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupAnimator();
    }

	@Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    public CountAnimationTextView setAnimationDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

	public int getCurrentValue(){
		return currentValue;
	}

	//formatter
	private String suffix = null;
	public void setSuffix(String s){
		suffix = s;
	}

    // setup callback to action end or start
    public interface AnimationCallback {
        void onAnimationEnd2(Object value);
        void onAnimationStart2(Object value);
    }
}
