package com.bramerel.vault.video.hidden.toggle.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bramerel.vault.video.hidden.toggle.model.ToggleableView;

/**
 * A switch drawn as a rounded track with a round thumb, green with the thumb at the end when on
 * and grey with the thumb at the start when off. The thumb carries the "ON" or "OFF" label. A tap
 * flips it and tells the listener.
 */
public class LabeledSwitch extends ToggleableView {

    private static final int COLOR_ON = Color.parseColor("#2E9E44");
    private static final int COLOR_OFF = Color.parseColor("#90A4AE");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final String labelOn = "ON";
    private final String labelOff = "OFF";

    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        setClickable(true);
    }

    public String getLabelOn() {
        return labelOn;
    }

    /**
     * The label size in pixels; 0 leaves the labels out.
     */
    public void setTextSize(int textSize) {
        paint.setTextSize(textSize);
        invalidate();
    }

    @Override
    public boolean performClick() {
        isOn = !isOn;
        invalidate();
        if (onToggledListener != null) {
            onToggledListener.onSwitched(this, isOn);
        }
        return super.performClick();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2f;
        bounds.set(0, 0, getWidth(), height);
        paint.setColor(isOn ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(bounds, radius, radius, paint);

        float thumbX = isOn ? getWidth() - radius : radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(thumbX, radius, radius * 0.8f, paint);

        if (paint.getTextSize() > 0) {
            paint.setColor(Color.BLACK);
            float baseline = radius - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(isOn ? labelOn : labelOff, thumbX, baseline, paint);
        }
    }
}
