/*
 * Copies each Visualizer capture into the waveform or fft field and asks for a redraw. onDraw then
 * passes the latest copies to every renderer, in the order they were added: the waveform first,
 * then the FFT for each renderer. A capture is kept until it is replaced, so while stopped the
 * last frame still redraws. release detaches and clears the renderers but keeps the last captures.
 */
package com.app.music.player.view.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import com.app.music.player.view.visualizer.renderer.Renderer;

import java.util.ArrayList;

/**
 * Takes the waveform and FFT captures of a Visualizer and has each renderer draw the latest of
 * them. While stopped, captures are dropped, so nothing new is drawn.
 */
public class VisualizerView extends View {

    private final ArrayList<Renderer> renderers = new ArrayList<>();
    private final Rect rect = new Rect();
    private Visualizer visualizer = null;
    private byte[] waveform = null;
    private byte[] fft = null;
    private boolean stopped = false;

    private final Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
        @Override
        public void onWaveFormDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
            if (!stopped) {
                // The bytes are copied so that the stored frame does not depend on the callback's
                // array after the callback returns.
                waveform = bytes.clone();
                invalidate();
            }
        }

        @Override
        public void onFftDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
            if (!stopped) {
                fft = bytes.clone();
                invalidate();
            }
        }
    };

    public VisualizerView(Context context) {
        super(context);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves capturing from the previous Visualizer, if any, to this one.
     */
    public void setVisualizer(Visualizer visualizer) {
        detach();
        this.visualizer = visualizer;
        // The capture size can only be changed while the Visualizer is disabled, hence the disable
        // first and the enable after.
        visualizer.setEnabled(false);
        visualizer.setCaptureSize(512);
        // The rate is in millihertz, and both waveform and FFT captures are requested.
        visualizer.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate() / 2, true, true);
        visualizer.setEnabled(true);
    }

    private void detach() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
            // The listener is cleared so that the old Visualizer stops calling this view. The
            // Visualizer itself is not released here.
            visualizer.setDataCaptureListener(null, 0, false, false);
            visualizer = null;
        }
    }

    public void addRenderer(Renderer renderer) {
        renderers.add(renderer);
    }

    public void clearRenderers() {
        renderers.clear();
    }

    public void setStopped(boolean stopped) {
        // Neither the held captures nor the view's drawing change; only later captures are
        // dropped.
        this.stopped = stopped;
    }

    public void release() {
        detach();
        renderers.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The reused rect avoids an allocation on every frame.
        rect.set(0, 0, getWidth(), getHeight());
        for (Renderer renderer : renderers) {
            // The two captures arrive separately, so one may be drawn before the other exists.
            if (waveform != null) {
                renderer.render(canvas, waveform, rect);
            }
            if (fft != null) {
                renderer.renderFft(canvas, fft, rect);
            }
        }
    }
}
