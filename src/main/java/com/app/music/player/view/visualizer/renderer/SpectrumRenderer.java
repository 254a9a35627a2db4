/*
 * Draws one vertical line up from the bottom of the rect for each sampled FFT bin, its length
 * proportional to that bin's magnitude.
 */
package com.app.music.player.view.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The spectrum as vertical lines rising from the bottom, one for every divisions-th FFT bin.
 */
public class SpectrumRenderer extends Renderer {

    private final int divisions;

    public SpectrumRenderer(Paint paint, int divisions, boolean cycleColor) {
        super(paint, cycleColor);
        this.divisions = divisions;
    }

    @Override
    protected void onRenderFft(Canvas canvas, byte[] fft, Rect rect) {
        int bins = fft.length / 2;
        // divisions must be at least 1, or i never advances; 1024 bytes with divisions 4 give 128
        // lines at x = width * i / 512.
        for (int i = 0; i < bins; i += divisions) {
            float x = rect.width() * i / (float) bins;
            float height = magnitude(fft, i) / 128f * rect.height();
            canvas.drawLine(x, rect.height(), x, rect.height() - height, paint);
        }
    }
}
