/*
 * Keeps a progress clamped to 0 to max and a checked flag. It draws a centred track with a fill
 * rising from the bottom, and maps a touch's y position to progress. ACTION_DOWN reports the start
 * of tracking and then falls into the move case, so a single tap also sets progress. After release
 * drops the listener, touches and setCheckedState still change the bar but report to no one.
 */
package com.android.audio.player.view.equalizerSeekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical band bar: progress 0 at the bottom, max at the top. Dragging reports to its listener;
 * the filled part is cyan while checked, grey while not.
 */
public class CustomEqualizerSeekBar extends View {

    private int max = 100;
    private int progress = 0;
    private boolean checked = false;
    private SeekBarListener listener = null;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomEqualizerSeekBar(Context context) {
        super(context);
    }

    public CustomEqualizerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        // The current progress is not re-clamped here, so after lowering max, call setProgress to
        // bring it back into range.
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public void setOnCustomEqualizerSeekBarListener(SeekBarListener listener) {
        this.listener = listener;
    }

    public void setCheckedState(boolean checked) {
        this.checked = checked;
        if (listener != null) {
            // This is sent on every call, even when the state is unchanged.
            listener.onModeChanged(checked ? 1 : 0);
        }
        invalidate();
    }

    public void release() {
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        // The track is a quarter of the view's width, centred horizontally.
        float width = getWidth() / 4f;
        paint.setColor(Color.parseColor("#55ffffff"));
        canvas.drawRect(centerX - width / 2, 0, centerX + width / 2, getHeight(), paint);
        // The guard skips the fill when max is 0, which would otherwise divide by zero.
        if (max > 0) {
            // For example, height 400, max 100 and progress 25 give top = 400 - 100 = 300, so the
            // bottom quarter is filled.
            float top = getHeight() - getHeight() * progress / (float) max;
            paint.setColor(checked ? Color.parseColor("#00ffff") : Color.parseColor("#9e9e9e"));
            canvas.drawRect(centerX - width / 2, top, centerX + width / 2, getHeight(), paint);
        }
    }

    private int progressAt(float y) {
        // Screen y grows downward, so it is flipped. For example, height 400 and y 100 give 300 /
        // 400 * 100 = 75. A touch above or below the view yields a value out of range, which
        // setProgress clamps.
        return Math.round((getHeight() - y) / getHeight() * max);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch();
                }
                // falls through: the touch point sets the progress too
            case MotionEvent.ACTION_MOVE:
                setProgress(progressAt(event.getY()));
                if (listener != null) {
                    listener.onProgressChanged(progress);
                }
                return true;
            // On lift the last progress is reported, without reading the lift point.
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onStopTrackingTouch(progress);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
