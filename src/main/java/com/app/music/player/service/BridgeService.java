/*
 * Started-only service (binding returns null) that attaches itself to the shared PlayerManager on
 * creation, launches PlayNannyService, and detaches again on destruction.
 */
package com.app.music.player.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.android.audio.player.PlayerManager;

public class BridgeService extends Service {

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PlayerManager.getInstance().bind(this);
        try {
            // A failed start is only printed; the player stays bound either way.
            startService(new Intent(BridgeService.this, PlayNannyService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        PlayerManager.getInstance().unbind(this);
        super.onDestroy();
    }
}
