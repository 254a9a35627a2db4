package com.app.music.player.view.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The spectrum as wide bars made of dashes (the intervals and phase of a DashPathEffect), one bar
 * for every divisions-th FFT bin.
 */
public class BarRenderer extends Renderer {

    private final int divisions;

    public BarRenderer(int divisions, Paint paint, boolean cycleColor, float[] dashIntervals, float dashPhase) {
        super(paint, cycleColor);
        this.divisions = divisions;
        paint.setPathEffect(new DashPathEffect(dashIntervals, dashPhase));
    }

    @Override
    protected void onRenderFft(Canvas canvas, byte[] fft, Rect rect) {
        int bins = fft.length / 2;
        for (int i = 0; i < bins; i += divisions) {
            float x = rect.width() * (i + divisions / 2f) / bins;
            float height = magnitude(fft, i) / 128f * rect.height();
            canvas.drawLine(x, rect.height(), x, rect.height() - height, paint);
        }
    }
}
