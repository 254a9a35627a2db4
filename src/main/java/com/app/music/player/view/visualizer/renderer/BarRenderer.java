package com.app.music.player.view.visualizer.renderer;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

/**
 * The spectrum as bars made of dashes: the intervals and phase of a DashPathEffect. The paint's
 * stroke width sets how wide the bars are.
 */
public class BarRenderer extends SpectrumRenderer {

    public BarRenderer(int divisions, Paint paint, boolean cycleColor, float[] dashIntervals, float dashPhase) {
        super(paint, divisions, cycleColor);
        paint.setPathEffect(new DashPathEffect(dashIntervals, dashPhase));
    }
}
