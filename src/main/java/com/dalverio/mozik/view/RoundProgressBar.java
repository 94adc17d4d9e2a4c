/*
 * Draws a full background ring in cricleColor and, over it, a progress arc in cricleProgressColor.
 * Each setter stores its value and calls invalidate, so the next onDraw uses it. setMax and
 * setProgress share the instance lock with onDraw.
 */
package com.dalverio.mozik.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with progress / max.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int cricleColor = 0xffffffff;         // 圆环颜色
    private int cricleProgressColor = 0xff808080; // 进度颜色
    private float roundWidth;
    private int max = 100;
    private int progress = 0;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The stroke is 3 dp in pixels, e.g. 6 px at density 2.
        roundWidth = 3 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
    }

    public synchronized void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public synchronized void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
        invalidate();
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke is taken off so the ring stays inside the view. A 100x100 view with a 6
        // px stroke gets radius 47, and the stroke covers 44 to 50 px from the centre.
        float radius = Math.min(getWidth(), getHeight()) / 2f - roundWidth / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(roundWidth);
        paint.setColor(cricleColor);
        canvas.drawCircle(cx, cy, radius, paint);
        // With max at zero or below only the background ring shows, and the division below never
        // sees zero.
        if (max <= 0) {
            return;
        }
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setColor(cricleProgressColor);
        // The arc starts at -90 degrees, the top, and progress above max is capped to a full
        // circle; e.g. 25 of 100 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * Math.min(progress, max) / max, false, paint);
    }
}
