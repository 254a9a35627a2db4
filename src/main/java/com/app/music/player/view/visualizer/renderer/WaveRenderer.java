/*
 * Traces every divisions-th waveform sample into one reusable Path, smoothed with quadratic
 * curves, and draws it in a single call.
 */
package com.app.music.player.view.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * The waveform as a smooth path through every divisions-th sample.
 */
public class WaveRenderer extends Renderer {

    private final int divisions;
    private final Path path = new Path();

    public WaveRenderer(int divisions, Paint paint, boolean cycleColor) {
        super(paint, cycleColor);
        this.divisions = divisions;
    }

    @Override
    protected void onRender(Canvas canvas, byte[] waveform, Rect rect) {
        path.reset();
        float lastX = 0;
        float lastY = rect.height() / 2f;
        path.moveTo(lastX, lastY);
        for (int i = 0; i < waveform.length; i += divisions) {
            float x = rect.width() * i / (float) waveform.length;
            float y = waveY(waveform[i], rect);
            // Each curve uses the previous sample as its control point and ends half way to the
            // current one, so corners are rounded and the path stops short of the last sample.
            path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
            lastX = x;
            lastY = y;
        }
        canvas.drawPath(path, paint);
    }
}
