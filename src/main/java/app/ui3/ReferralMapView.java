/*
 * Draws grey connector lines with arrow heads between child views placed by margins in a frame
 * layout. Callers add one line per pair of views and then redraw; clearLines drops them all. Each
 * line runs from the right edge of the first view to the left edge of the second, at their
 * vertical centres. Where the heights differ, the line turns through two quadratic corners at the
 * horizontal midpoint.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import au.com.alrirex.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import net.alrirex.tapbiz.R;

public class ReferralMapView extends FrameLayout {
    /**
     * Reassigned by clearLines rather than cleared in place.
     */
    List<LineSegment> lines = new ArrayList<>();
    private Rect bounds = new Rect();
    private Paint fillPaint = new Paint();
    private Paint strokePaint = new Paint();
    private Path arrowPath = new Path();
    private Path linePath = new Path();
    /**
     * The distance along each axis over which a corner bends.
     */
    final private float curveSize = getResources().getDimensionPixelSize(R.dimen.referral_map_line_curve_size);
    final private float strokeWidth = 1 * BaseApplication.density;
    /**
     * Pulls the curve's control point in by this fraction of curveSize. For example, a curveSize
     * of 16 puts the control point 4 pixels from the corner on each axis.
     */
    final private float curveDivisor = 4f;  // affects curve top/bottom position
    private float arrowSize = getResources().getDimensionPixelSize(R.dimen.referral_map_line_arrow_size);
    Context context;

    public ReferralMapView(Context context) {
        super(context);
        this.context = context;

        // Setting a background makes the frame layout run onDraw, which a view group otherwise
        // skips.
        setBackgroundColor(Color.TRANSPARENT);

        arrowPath.setFillType(Path.FillType.EVEN_ODD);
        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setColor(Color.GRAY);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setAntiAlias(true);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.GRAY);
    }

    /**
     * Reads positions from the layout params, so both views need frame layout params with explicit
     * pixel widths and heights. For example, a first view with left margin 10, width 100, top 20
     * and height 40 gives a start point of (110, 40). No redraw is requested here.
     */
    public void addLine(View view0, View view1) {
        FrameLayout.LayoutParams params0 = (LayoutParams) view0.getLayoutParams();
        FrameLayout.LayoutParams params1 = (LayoutParams) view1.getLayoutParams();
        float x1 = params0.leftMargin + params0.width;
        float y1 = params0.topMargin + (params0.height / 2);
        float x2 = params1.leftMargin;
        float y2 = params1.topMargin + (params1.height / 2);
        lines.add(new LineSegment(x1, y1, x2, y2));
    }

    public void clearLines() {
        lines = new ArrayList<>();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (LineSegment line : lines) {
            // For example, with x1 of 110 and x2 of 210, midX is 160.
            float midX = line.x1 + (line.x2 - line.x1) / 2f;
            linePath.reset();
            linePath.moveTo(line.x1, line.y1);
            // On equal heights this is skipped and a straight line is drawn. Otherwise the line
            // runs level to midX - curveSize, curves down to the vertical at (midX, y1 +
            // curveSize), runs to y2 - curveSize, and curves into the row of y2 at midX +
            // curveSize.
            if (line.y1 != line.y2) {
                linePath.lineTo(midX - curveSize, line.y1);
                linePath.quadTo(midX - curveSize / curveDivisor, line.y1 + curveSize / curveDivisor,
                        midX, line.y1 + curveSize);
                linePath.lineTo(midX, line.y2 - curveSize);
                linePath.quadTo(midX + curveSize / curveDivisor, line.y2 - curveSize / curveDivisor,
                        midX + curveSize, line.y2);
            }
            linePath.lineTo(line.x2, line.y2);
            canvas.drawPath(linePath, strokePaint);
            arrowPath.reset();
            // A filled triangle with its tip on the end point and its base arrowSize to the left,
            // spanning arrowSize in height.
            arrowPath.moveTo(line.x2, line.y2);
            arrowPath.lineTo(line.x2 - arrowSize, line.y2 - arrowSize / 2f);
            arrowPath.lineTo(line.x2 - arrowSize, line.y2 + arrowSize / 2f);
            arrowPath.close();  // draws arrow head
            canvas.drawPath(arrowPath, fillPaint);
        }
    }
}
