/*
 * The constructor sizes every stroke from screen density. The setters clamp the progress or change
 * a colour, then request a redraw. onDraw recomputes the geometry from the current view size on
 * each pass, so the gauge follows layout changes. Progress maps linearly onto a full turn, and
 * touch can be switched off so the gauge only displays values.
 */
package com.ralmetec.pro.qualisp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Circular index gauge: a grey track, an arc from the top for the progress out of MAX, and a
 * pointer with its halo at the arc's end.
 */
public class CircularSeekBar extends View {
    /**
     * Progress value at which the arc closes the circle; 150 draws half a ring.
     */
    private static final int MAX = 300;

    private int progress = 0;
    private boolean touchEnabled = true;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The stroke is 8 dp in pixels. onDraw also uses it as the pointer radius and as the inset
        // unit, so changing it resizes both.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.GRAY);
        pointerPaint.setColor(Color.GRAY);
        haloPaint.setColor(Color.GRAY);
        // Alpha 80 out of 255 keeps the halo translucent behind the pointer.
        haloPaint.setAlpha(80);
    }

    public void setIsTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setProgress(int progress) {
        // Clamping keeps the sweep within 0 to 360 degrees: -5 becomes 0 and 450 becomes 300.
        this.progress = Math.max(0, Math.min(progress, MAX));
        invalidate();
    }

    public void setCircleProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    public void setPointerHaloColor(int color) {
        haloPaint.setColor(color);
        // setColor also replaces the paint's alpha with the colour's own, so the translucency has
        // to be set again afterwards.
        haloPaint.setAlpha(80);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pointer = trackPaint.getStrokeWidth();
        // The inset is twice the stroke so the halo, whose radius is two strokes, stays inside the
        // view. For example, a 200 px square at density 2 gives a stroke of 16 and a radius of 100
        // - 32 = 68.
        float radius = Math.min(getWidth(), getHeight()) / 2f - 2 * pointer;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        float sweep = 360f * progress / MAX;
        canvas.drawOval(arcBounds, trackPaint);
        // A start angle of -90 puts the arc's start at the top. Android angles grow clockwise, so
        // the arc fills clockwise.
        canvas.drawArc(arcBounds, -90, sweep, false, progressPaint);

        // The pointer sits at the arc's end with the same -90 shift. At progress 75 the sweep is
        // 90, the angle is 0 rad, and the pointer lands at (cx + radius, cy), on the right.
        double angle = Math.toRadians(sweep - 90);
        float px = cx + (float) (radius * Math.cos(angle));
        float py = cy + (float) (radius * Math.sin(angle));
        // The halo is drawn first so the opaque pointer paints over it.
        canvas.drawCircle(px, py, 2 * pointer, haloPaint);
        canvas.drawCircle(px, py, pointer, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When touch is disabled, returning false without calling super means the view consumes
        // and handles no touch events.
        return touchEnabled && super.onTouchEvent(event);
    }
}
