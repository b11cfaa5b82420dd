package app.ui4;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that only takes up its minimum size and draws nothing.
 */
@Deprecated
public class SpacerView extends View {

    public SpacerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Resolve the final size for this dimension, given the constraints
     * from the parent.
     *
     * @param suggestedSize suggested size of this view
     * @param contraints parent's constraints
     */
    private static int resolveDimension(final int suggestedSize, final int contraints) {
        // AT_MOST caps the minimum at the parent's limit, EXACTLY takes the parent's size, and
        // UNSPECIFIED keeps the minimum.
        int resolveMode = MeasureSpec.getMode(contraints);
        int resolveSize = MeasureSpec.getSize(contraints);
        switch (resolveMode) {
            case MeasureSpec.AT_MOST:
                return Math.min(suggestedSize, resolveSize);
            case MeasureSpec.EXACTLY:
                return resolveSize;
        }

        return suggestedSize;
    }

    @Override
    @Deprecated
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view draws nothing, so only the minimum width and height, from a background or
        // minWidth/minHeight, decide its size.
        setMeasuredDimension(
            resolveDimension(getSuggestedMinimumWidth(), widthMeasureSpec),
            resolveDimension(getSuggestedMinimumHeight(), heightMeasureSpec)
        );
    }

    /**
     * super.draw is skipped, so not even a background is painted.
     */
    @Override
    @Deprecated
    @SuppressLint("MissingSuperCall")
    public void draw(Canvas canvas) {
        // nothing
    }
}
