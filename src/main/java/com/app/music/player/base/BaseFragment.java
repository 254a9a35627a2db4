/*
 * Abstract base for app fragments; onDestroy only defers to the framework.
 */
package com.app.music.player.base;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
