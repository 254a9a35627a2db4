/*
 * Shows the settings screen with the current headset and fade values, and opens
 * SettingDetailActivity for each sub-page. Both values are read from the ConfigSwitch content URI
 * through SettingsStore every time onStart runs, so they show changes made on a detail page once
 * the user returns. A missing value is filled with its default and written back. Each menu action
 * names its page in the _page_type_ extra.
 */
package com.app.music.player;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.android.audio.player.data.store.SettingsStore;
import com.app.music.player.application.App;
import com.app.music.player.base.BaseActivity;
import com.app.music.player.tool.StringUtils;
import com.appsuneed.free.music.player.R;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity {
    private TextView headsetStatus;
    private TextView fadeStatus;

    //Get headset status for user
    private boolean isHeadsetEnabled(){
        // A new SettingsStore on the application instance is built for every query.
        SettingsStore configProvider = new SettingsStore(App.getInstance());
        String value = configProvider.queryStatus(Uri.parse("content://com.android.audio.player.content.provider/ConfigSwitch"), new String[]{"keyStatus"},"keyTitle=?",new String[]{"_setting_headset_"},null);
        // When nothing is stored, "1" is inserted so that later reads find a value, and the
        // headset setting counts as on.
        if(StringUtils.isEmpty(value)){
            Map<String,String> statusMap = new HashMap<String,String>();
            statusMap.put("_setting_headset_","1");
            configProvider.insertStatuses(Uri.parse("content://com.android.audio.player.content.provider/ConfigSwitch"), statusMap);
            return true;
        }
        // Any stored value other than "0" means enabled, so both "1" and any unexpected string
        // read as on.
        return !value.equals("0");
    }

    private String getFadeTime() {
        SettingsStore configProvider = new SettingsStore(App.getInstance());
        String value = configProvider.queryStatus(Uri.parse("content://com.android.audio.player.content.provider/ConfigSwitch"), new String[]{"keyStatus"},"keyTitle=?",new String[]{"_setting_fade_current_time_"},null);
        // A missing fade time is set to "2000" and written back, so the returned string is never
        // empty.
        if(StringUtils.isEmpty(value)){
            value = "2000";
            Map<String,String> statusMap = new HashMap<String,String>();
            statusMap.put("_setting_fade_current_time_","2000");
            configProvider.insertStatuses(Uri.parse("content://com.android.audio.player.content.provider/ConfigSwitch"), statusMap);
        }
        return value;
    }

    @Override
    protected void initView() {
        ((TextView) this.findViewById(R.id.headerTitle)).setText(R.string.setting);
        headsetStatus = (TextView) this.findViewById(R.id.headset_status);
        fadeStatus = (TextView) this.findViewById(R.id.fade_status);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onSettingAbout(View view){
        // All four sub-pages start the same activity. They differ only in the value of the
        // _page_type_ extra.
        startActivity(new Intent(this, SettingDetailActivity.class).putExtra("_page_type_","_page_type_about_"));
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    public void onSettingFade(View view){
        startActivity(new Intent(this, SettingDetailActivity.class).putExtra("_page_type_","_page_type_fade_"));
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    public void onSettingHeadset(View view){
        startActivity(new Intent(this, SettingDetailActivity.class).putExtra("_page_type_","_page_type_headset_"));
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    public void onSettingRescan(View view){
        startActivity(new Intent(this, SettingDetailActivity.class).putExtra("_page_type_","_page_type_rescan_"));
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshed in onStart rather than onCreate, so returning from a detail page shows the
        // updated state.
        if(headsetStatus != null)
            headsetStatus.setText(isHeadsetEnabled() ? R.string.setting_head_set_status_opened : R.string.setting_head_set_status_closed);

        if (fadeStatus != null) {
            // The stored value is divided by 1000, so "2000" gives 2.0, which fills the
            // setting_sound_fade_time format. A stored value that is not a whole number makes
            // Long.valueOf throw NumberFormatException.
            float time = Long.valueOf(getFadeTime()) / 1000F;
            fadeStatus.setText(String.format(getString(R.string.setting_sound_fade_time), time));
        }
    }
}
