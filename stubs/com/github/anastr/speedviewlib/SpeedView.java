// Stand-in for speedviewlib's SpeedView: the concrete gauge for layouts; a Speedometer with a
// needle pointing at the current speed.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public class SpeedView extends Speedometer {

    public SpeedView(Context context) {
        super(context);
    }

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = arcRadius();
        if (r <= 0) return;
        float cx = centerX(), cy = centerY();
        double a = Math.toRadians(degreeOf(currentSpeed));
        float density = getResources().getDisplayMetrics().density;
        // The needle colour and width are fixed here, whereas speedviewlib lets its indicator be
        // styled.
        paint.setColor(Color.rgb(0x2a, 0x2a, 0x2a));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(3f * density);
        canvas.drawLine(cx, cy, cx + (float) Math.cos(a) * r, cy + (float) Math.sin(a) * r, paint);
        canvas.drawCircle(cx, cy, 6f * density, paint);
    }
}
