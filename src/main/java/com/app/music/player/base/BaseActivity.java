/*
 * Base for app activities that passes each lifecycle callback on to ClientSdk, handing it the
 * activity on create and resume. On every start it also shows the "custom" placement when
 * ClickThrottle allows it. onBackButton closes the activity with the close animation, and
 * subclasses may override onLoadingClick.
 */
package com.app.music.player.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.android.client.ClientSdk;
import com.app.music.player.tool.click.ClickThrottle;
import com.appsuneed.free.music.player.R;

public abstract class BaseActivity extends AppCompatActivity {

    protected abstract void initView();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClientSdk.onCreate(this);

    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy, so ClientSdk is told before the framework teardown runs.
        ClientSdk.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ClientSdk.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ClientSdk.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ClientSdk.onStart();
        // Runs on every onStart, including returns from other activities, so ClickThrottle alone
        // limits how often show fires.
        if (ClickThrottle.isAllowed()) {
            ClientSdk.show("custom");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ClientSdk.onStop();
    }

    public void onBackButton(View view) {
        finish();
        overridePendingTransition(R.anim.activity_close_enter,R.anim.activity_close_exit);
    }

    // Subclasses override to handle clicks on the loading view
    public void onLoadingClick(View v) {

    }
}
