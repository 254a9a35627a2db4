package com.app.music.player.view.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Base of the visualizer renderers. A renderer draws the waveform, the FFT or both; with
 * cycleColor its paint's hue moves on a little at every frame.
 */
public abstract class Renderer {

    protected final Paint paint;
    private final boolean cycleColor;
    private float hue = 0;

    protected Renderer(Paint paint, boolean cycleColor) {
        this.paint = paint;
        this.cycleColor = cycleColor;
    }

    public final void render(Canvas canvas, byte[] waveform, Rect rect) {
        cycle();
        onRender(canvas, waveform, rect);
    }

    public final void renderFft(Canvas canvas, byte[] fft, Rect rect) {
        cycle();
        onRenderFft(canvas, fft, rect);
    }

    /**
     * Draws 8-bit unsigned waveform samples, 128 being silence.
     */
    protected void onRender(Canvas canvas, byte[] waveform, Rect rect) {
    }

    /**
     * Draws an FFT capture: real and imaginary parts of each frequency bin in turn.
     */
    protected void onRenderFft(Canvas canvas, byte[] fft, Rect rect) {
    }

    /**
     * Where a waveform sample sits: silence on the middle line, the extremes at the edges.
     */
    protected static float waveY(byte sample, Rect rect) {
        return rect.height() / 2f + ((byte) (sample + 128)) * (rect.height() / 2f) / 128;
    }

    /**
     * The magnitude of FFT bin i, 0 to about 181.
     */
    protected static float magnitude(byte[] fft, int i) {
        byte real = fft[i * 2];
        byte imaginary = fft[i * 2 + 1];
        return (float) Math.hypot(real, imaginary);
    }

    private void cycle() {
        if (cycleColor) {
            hue = (hue + 1) % 360;
            paint.setColor(Color.HSVToColor(Color.alpha(paint.getColor()), new float[]{hue, 0.6f, 1f}));
        }
    }
}
