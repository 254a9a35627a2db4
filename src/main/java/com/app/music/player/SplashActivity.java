/*
 * Shows a splash layout and makes sure storage and audio-recording permissions have been asked
 * for. It then opens MainActivity after a delay and finishes itself. Every lifecycle callback is
 * passed to ClientManager, which is set up in onCreate and torn down in onDestroy.
 */
package com.app.music.player;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.android.client.ClientManager;
import com.appsuneed.free.music.player.R;

public class SplashActivity extends AppCompatActivity {
    /**
     * Message 101 is the only signal handled; it is posted with a delay so the splash stays
     * visible for a moment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101) {
                // 打开MainActivity
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                finish();
            }
        }
    };

    /**
     * If all three permissions are granted, MainActivity opens after 2000 ms. Otherwise the system
     * request is shown under code 100, and moving on waits for its result.
     */
    private void checkPermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            handler.sendEmptyMessageDelayed(101, 2000);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 100);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ClientManager.init(this, new ClientManager.Listener());
        checkPermissions();
    }

    @Override
    protected void onDestroy() {
        ClientManager.destroy();
        super.onDestroy();
        // Removing pending 101 messages keeps a closed splash from starting MainActivity later.
        if (handler != null) {
            handler.removeMessages(101);
        }
        handler = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ClientManager.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Moves on after 3000 ms, whatever the user chose and whatever the request code.
        handler.sendEmptyMessageDelayed(101, 3000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ClientManager.resume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ClientManager.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ClientManager.stop();
    }
}
