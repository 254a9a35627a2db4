/*
 * Asks the user to rate the app: the rate button opens the app's store page, the other button
 * only closes the dialog.
 */
package com.app.music.player.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.app.music.player.tool.AppUtils;
import com.appsuneed.free.music.player.R;

public class ParseHintDialog extends AlertDialog {

    public ParseHintDialog(@NonNull final Context context) {
        super(context);
        setTitle(R.string.parse_hint_title);
        setMessage(context.getString(R.string.parse_hint_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.parse_hint_rate), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.openStore(context, context.getPackageName());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.parse_hint_later), (OnClickListener) null);
    }
}
