// Stand-in for warkiz IndicatorSeekBar: a horizontal seek bar from min to max (0 to 100 unless
// the layout gives app:isb_min / app:isb_max). Touches and setProgress report through onSeeking.
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class IndicatorSeekBar extends View {
    private float min = 0f;
    private float max = 100f;
    private float progress;
    private OnSeekChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            // Only isb_min and isb_max are read, as literal numbers, so a resource reference there
            // fails to parse. Other isb_ attributes, such as ticks or indicator settings, have no
            // effect here, unlike the library.
            if ("isb_min".equals(name)) min = Float.parseFloat(attrs.getAttributeValue(i));
            if ("isb_max".equals(name)) max = Float.parseFloat(attrs.getAttributeValue(i));
        }
        progress = min;
    }

    public int getProgress() { return Math.round(progress); }

    public void setProgress(float value) {
        progress = Math.max(min, Math.min(max, value));
        invalidate();
        notifySeeking(false);
    }

    public OnSeekChangeListener getOnSeekChangeListener() { return listener; }
    public void setOnSeekChangeListener(OnSeekChangeListener l) { listener = l; }

    private void notifySeeking(boolean fromUser) {
        if (listener != null) listener.onSeeking(new SeekParams(this, getProgress(), fromUser));
    }

    private float trackStart() { return getPaddingLeft() + 12 * density; }
    private float trackEnd() { return getWidth() - getPaddingRight() - 12 * density; }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                resolveSize((int) (32 * density), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float x = trackStart() + (progress - min) / Math.max(1e-6f, max - min) * (trackEnd() - trackStart());
        paint.setStrokeWidth(4 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(x, cy, trackEnd(), cy, paint);
        paint.setColor(Color.rgb(0, 120, 215));
        canvas.drawLine(trackStart(), cy, x, cy, paint);
        canvas.drawCircle(x, cy, 10 * density, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                seekTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                seekTo(event.getX());
                performClick();
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() { return super.performClick(); }

    private void seekTo(float x) {
        float f = (x - trackStart()) / Math.max(1f, trackEnd() - trackStart());
        float value = min + Math.max(0f, Math.min(1f, f)) * (max - min);
        if (Math.round(value) == getProgress()) return;
        progress = value;
        invalidate();
        notifySeeking(true);
    }
}
