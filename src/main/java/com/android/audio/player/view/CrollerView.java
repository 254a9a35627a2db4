/*
 * Keeps a progress clamped to 0 to 100 and a selected flag, and draws them as a faint track arc
 * with a filled arc over a cached face bitmap. Each touch point goes through progressAt, then
 * setProgress, then the listener, so the listener only ever sees clamped values. The face bitmap
 * is rebuilt in onDraw when it is missing or the size has changed, so after recycleBitmaps the
 * next draw makes a new one.
 */
package com.android.audio.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round dial with progress 0 to 100 over a 270 degree arc that opens at the bottom. Turning it
 * with a finger reports the progress to its listener; the arc is cyan while selected, grey while
 * not. The dial's face is drawn once into a bitmap that recycleBitmaps frees.
 */
public class CrollerView extends View {

    /**
     * Canvas angles run clockwise from three o'clock, so 135 is the lower left and the 270 degree
     * sweep ends at 45, the lower right. That leaves a 90 degree gap at the bottom.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private int progress = 0;
    private boolean selectedStatus = false;
    private CrollerListener listener = null;
    private Bitmap face = null;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CrollerView(Context context) {
        super(context);
    }

    public CrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // For example, 130 becomes 100 and -5 becomes 0; invalidate only schedules a redraw.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setListener(CrollerListener listener) {
        this.listener = listener;
    }

    public void setIsSelectedStatus(boolean selected) {
        selectedStatus = selected;
        // The listener is told on every call, even when the flag has not changed.
        if (listener != null) {
            listener.onModeChanged(selected ? 1 : 0);
        }
        invalidate();
    }

    public void recycleBitmaps() {
        if (face != null) {
            // The field is set to null so that onDraw builds a new bitmap instead of drawing the
            // recycled one.
            face.recycle();
            face = null;
        }
    }

    private void drawFace(int size) {
        // The bitmap is a square whose side is the view's smaller side, with a disc whose radius
        // is 35% of that side.
        face = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(face);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#3a3d44"));
        canvas.drawCircle(size / 2f, size / 2f, size * 0.35f, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Using the smaller side places the dial in the top-left square of a view that is not
        // square.
        int size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        // Only the width is compared, because the bitmap is square.
        if (face == null || face.getWidth() != size) {
            drawFace(size);
        }
        canvas.drawBitmap(face, 0, 0, null);
        float stroke = size * 0.08f;
        // The stroke is centred on the path, so insetting by a full stroke leaves half a stroke as
        // margin. For example, size 200 gives a stroke of 16 and bounds from 16 to 184, so the
        // outer edge sits at 8.
        bounds.set(stroke, stroke, size - stroke, size - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#55ffffff"));
        canvas.drawArc(bounds, START_ANGLE, SWEEP_ANGLE, false, paint);
        paint.setColor(selectedStatus ? Color.parseColor("#00ffff") : Color.parseColor("#9e9e9e"));
        // The sweep scales with progress: 50 gives 135 degrees, which ends straight up at 270.
        canvas.drawArc(bounds, START_ANGLE, SWEEP_ANGLE * progress / 100f, false, paint);
    }

    /**
     * The progress under a touch point: its angle from the arc's start, clamped to the arc.
     */
    private int progressAt(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // Adding 720 keeps the value positive before the %, because Java's % keeps the sign of the
        // left operand. For example, a touch straight above the centre has an angle of -90, and
        // (-90-135+720)%360 is 135, which gives progress 50.
        double fromStart = (angle - START_ANGLE + 720) % 360;
        if (fromStart > SWEEP_ANGLE) {
            // In the gap at the bottom: the nearer end wins.
            fromStart = fromStart > SWEEP_ANGLE + (360 - SWEEP_ANGLE) / 2 ? 0 : SWEEP_ANGLE;
        }
        // For example, 135 / 270 * 100 rounds to 50.
        return (int) Math.round(fromStart / SWEEP_ANGLE * 100);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setProgress(progressAt(event.getX(), event.getY()));
                if (listener != null) {
                    listener.onProgressChanged(progress);
                }
                return true;
            // On lift the last progress is reported and the lift point is not read. A cancelled
            // gesture goes to default, so onStopTrackingTouch is not called for it.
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
