/*
 * Draws the waveform as connected segments, one for each pair of neighbouring samples, reusing a
 * coordinate array that grows only when a capture outgrows it.
 */
package com.app.music.player.view.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The waveform as one line across the view.
 */
public class LineRenderer extends Renderer {

    private float[] points = null;

    public LineRenderer(Paint paint, boolean cycleColor) {
        super(paint, cycleColor);
    }

    @Override
    protected void onRender(Canvas canvas, byte[] waveform, Rect rect) {
        if (points == null || points.length < waveform.length * 4) {
            points = new float[waveform.length * 4];
        }
        for (int i = 0; i < waveform.length - 1; i++) {
            // Each segment takes four floats; with 1024 samples and a 1023-pixel rect, segment i
            // runs from x = i to x = i + 1, so the last one ends at the width.
            points[i * 4] = rect.width() * i / (float) (waveform.length - 1);
            points[i * 4 + 1] = waveY(waveform[i], rect);
            points[i * 4 + 2] = rect.width() * (i + 1) / (float) (waveform.length - 1);
            points[i * 4 + 3] = waveY(waveform[i + 1], rect);
        }
        canvas.drawLines(points, 0, (waveform.length - 1) * 4, paint);
    }
}
