/*
 * Turns the app bar's raw vertical offset into a scroll fraction, reported on every change, and a
 * three-way state, reported only when it changes.
 */
package com.app.music.player.tool;

import android.support.design.widget.AppBarLayout;

public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {
    public enum AppBarState {EXPANDED, COLLAPSED, IDLE}

    /**
     * Starts at IDLE, so a first offset between the two ends fires no state change.
     */
    private AppBarState currentState = AppBarState.IDLE;
    public abstract void onStateChanged(AppBarLayout appBarLayout, AppBarState state);
    public abstract void onScrollProgress(float progress);

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The offset is 0 when fully expanded and negative while collapsing, so progress runs from
        // 0 to -1; for example, -150 of a 300 range gives -0.5 and IDLE.
        float progress = (verticalOffset * 1.0f) / appBarLayout.getTotalScrollRange();
        onScrollProgress(progress);
        if (verticalOffset == 0) {
            if (currentState != AppBarState.EXPANDED) {
                onStateChanged(appBarLayout, AppBarState.EXPANDED);
            }
            currentState = AppBarState.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (currentState != AppBarState.COLLAPSED) {
                onStateChanged(appBarLayout, AppBarState.COLLAPSED);
            }
            currentState = AppBarState.COLLAPSED;
        } else {
            if (currentState != AppBarState.IDLE) {
                onStateChanged(appBarLayout, AppBarState.IDLE);
            }
            currentState = AppBarState.IDLE;
        }
    }
}
