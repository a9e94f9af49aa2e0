// Stand-in for the recorder SDK's dialog helper: a message with an OK button (and a cancel button
// when two are asked for); the handler gets 1 for OK and 0 for cancel.
package com.qd.recorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

public class Util {

    public static AlertDialog showDialog(Context context, String title, String message, int buttons, boolean cancelable,
            final Handler handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(1);
                    }
                });
        if (buttons > 1) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.sendEmptyMessage(0);
                }
            });
        }
        return builder.show();
    }
}
