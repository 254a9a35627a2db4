/*
 * Centred sleep-timer dialog, 90% of the screen wide, offering off, 10, 20, 30 or 60 minutes, a
 * free-entry minutes field and an extra-action toggle. The constructor sets the content view,
 * which finds the views, restores the saved choice and toggle from PrefsStore, and then wires the
 * listeners. Tapping a preset moves the single visible check mark. The toggle is saved on every
 * tap, but the minute choice is saved and started on SleepTimer only when the positive button is
 * pressed. The text field, after clamping, replaces the minutes handed to the timer.
 */
package com.app.music.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.music.player.tool.PrefsStore;
import com.app.music.player.tool.ScreenUtils;
import com.app.music.player.tool.timer.SleepTimer;
import com.appsuneed.free.music.player.R;

public class TimerDialog extends Dialog {
    public TimerDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.layout_timer_dialog);
    }

    /**
     * One check mark per preset; exactly one is visible after each updateTagSelection.
     */
    private ImageView tagNotOpen;
    private ImageView tag10;
    private ImageView tag20;
    private ImageView tag30;
    private ImageView tag60;
    private EditText editText;

    /**
     * Minutes handed to SleepTimer on confirm; set by both the presets and the text field,
     * whichever changed last.
     */
    private int selectedMinutes=0;
    private boolean extraActionEnabled=false;
    /**
     * Starts as "0" and changes only on preset taps, not in loadSettings; this value is what gets
     * stored under _tag_timer_.
     */
    private String selectedValue="0";

    private void loadSettings() {
        // Defaults to "0" (timer off) when nothing is stored; the toggle defaults to on.
        String timerValue=PrefsStore.getInstance().getString(getContext().getApplicationContext(), "_tag_timer_", "0");
        selectedValue=timerValue;
        updateTagSelection(timerValue);

        extraActionEnabled=PrefsStore.getInstance().getBoolean(getContext().getApplicationContext(),"_tag_timer_extra_action_",true);
        updateExtraActionButton();

    }

    /**
     * Hides every check mark, then shows the one matching the value and sets selectedMinutes; any
     * other string, e.g. "45", falls back to off with 0 minutes.
     */
    private void updateTagSelection(String timerValue) {
        tagNotOpen.setVisibility(View.GONE);
        tag10.setVisibility(View.GONE);
        tag20.setVisibility(View.GONE);
        tag30.setVisibility(View.GONE);
        tag60.setVisibility(View.GONE);

        ImageView tagView=tagNotOpen;
        if (timerValue.equals("0")){
            selectedMinutes=0;
            tagView=tagNotOpen;
        }else if (timerValue.equals("10")){
            selectedMinutes=10;
            tagView=tag10;
        }else if (timerValue.equals("20")){
            selectedMinutes=20;
            tagView=tag20;
        }else if (timerValue.equals("30")){
            selectedMinutes=30;
            tagView=tag30;
        }else if (timerValue.equals("60")){
            selectedMinutes=60;
            tagView=tag60;
        }else {
            selectedMinutes=0;
            tagView=tagNotOpen;
        }

        tagView.setVisibility(View.VISIBLE);
    }

    private void updateExtraActionButton() {
        extraActionButton.setSelected(extraActionEnabled);
    }

    private ImageView extraActionButton;

    private void bindListeners() {
        // The toggle is stored as soon as it changes, whether the dialog is later confirmed or
        // cancelled.
        extraActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                extraActionEnabled=!extraActionEnabled;
                updateExtraActionButton();
                PrefsStore.getInstance().putValue(getContext().getApplicationContext(),"_tag_timer_extra_action_",extraActionEnabled);
            }
        });
        findViewById(R.id.layoutNotOpen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedValue="0";
                updateTagSelection(selectedValue);
            }
        });
        findViewById(R.id.layoutMinutes_10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedValue="10";
                updateTagSelection(selectedValue);
            }
        });
        findViewById(R.id.layoutMinutes_20).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedValue="20";
                updateTagSelection(selectedValue);
            }
        });
        findViewById(R.id.layoutMinutes_30).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedValue="30";
                updateTagSelection(selectedValue);
            }
        });
        findViewById(R.id.layoutMinutes_60).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedValue="60";
                updateTagSelection(selectedValue);
            }
        });
        findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel leaves the stored minute choice and SleepTimer alone, but a toggle change
                // made in this session is already saved.
                dismiss();
            }
        });
        findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored as a String, matching the getString read in loadSettings.
                PrefsStore.getInstance().putValue(getContext().getApplicationContext(),"_tag_timer_", selectedValue);

                // Converts minutes to milliseconds, e.g. 30 gives 1,800,000; choosing off still
                // calls start, with a duration of 0.
                SleepTimer.getInstance().setDuration(selectedMinutes*60*1000);
                SleepTimer.getInstance().start();

                dismiss();
            }
        });
        // Attached last, once the views and settings are ready; dismiss detaches it.
        editText.addTextChangedListener(textWatcher);
    }

    private TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable==null)return;
            try {
                if (editable.equals(""))return;
                // Non-numeric text, including an empty field or a lone minus sign, throws
                // NumberFormatException and is ignored, leaving selectedMinutes unchanged.
                int value=Integer.valueOf(editable.toString());
                // Clamp the custom duration to 0..720 minutes
                if (value<0){
                    value=0;
                    editText.setText(0+"");
                }else if (value>60*12){
                    value=60*12;
                    editText.setText(value+"");
                }
                // A typed value does not move the preset check marks, so they may still show a
                // different choice.
                selectedMinutes=value;
            }catch (NumberFormatException e){

            }
        }
    };

    @Override
    public void dismiss() {
        // Detaching stops the watcher from firing on later text changes once the dialog is
        // dismissed.
        if (editText!=null&&textWatcher!=null){
            editText.removeTextChangedListener(textWatcher);
        }
        super.dismiss();
    }

    @Override
    public void setContentView(@LayoutRes int resId) {
        // Requested before super.setContentView, because window features must be set before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(resId);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity= Gravity.CENTER;
        // E.g. a screen 1080 px wide gives a dialog 972 px wide.
        lp.width=(int)(ScreenUtils.getScreenWidth(getContext())*0.9f);

        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2a2d33")));

        // These lookups must come before loadSettings and bindListeners, which use the fields
        // without null checks.
        tagNotOpen=findViewById(R.id.tagNotOpen);
        tag10=findViewById(R.id.tagMinutes_10);
        tag20=findViewById(R.id.tagMinutes_20);
        tag30=findViewById(R.id.tagMinutes_30);
        tag60=findViewById(R.id.tagMinutes_60);

        editText=findViewById(R.id.editText);
        this.extraActionButton=findViewById(R.id.tagExtraAction);
        loadSettings();
        bindListeners();
    }
}
