// Stand-in for the aigestudio WheelPicker: a vertical wheel of items. Dragging moves the
// current item; when the drag ends the listener gets the selected item and its position.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's picker, this stub has no fling or cyclic mode: the wheel moves only while a
 * finger drags it and stops where the finger is released.
 */
public class WheelPicker extends View {
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private static final int VISIBLE = 7;
    private List<?> data = new ArrayList<Object>();
    private int selected;
    private int current;
    private OnItemSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private float downY;
    private int downPosition;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        itemHeight = 36 * density;
        paint.setTextSize(18 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public List<?> getData() { return data; }

    public void setData(List<?> data) {
        this.data = data != null ? data : new ArrayList<Object>();
        setSelectedItemPosition(selected);
    }

    public void setSelectedItemPosition(int position) {
        selected = Math.max(0, Math.min(position, data.size() - 1));
        current = selected;
        invalidate();
    }

    public int getSelectedItemPosition() { return selected; }
    public int getCurrentItemPosition() { return current; }
    public void setOnItemSelectedListener(OnItemSelectedListener l) { listener = l; }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int h = (int) (itemHeight * VISIBLE) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                resolveSize(h, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (int i = current - VISIBLE / 2; i <= current + VISIBLE / 2; i++) {
            if (i < 0 || i >= data.size()) continue;
            paint.setColor(i == current ? Color.BLACK : Color.GRAY);
            float y = cy + (i - current) * itemHeight - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.valueOf(data.get(i)), cx, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downPosition = current;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                int moved = downPosition + Math.round((downY - event.getY()) / itemHeight);
                current = Math.max(0, Math.min(moved, data.size() - 1));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getY() - downY) < itemHeight / 2) {
                    int tapped = current + Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    current = Math.max(0, Math.min(tapped, data.size() - 1));
                    performClick();
                }
                selected = current;
                invalidate();
                if (listener != null) listener.onItemSelected(this, data.get(selected), selected);
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() { return super.performClick(); }
}
