/*
 * Timer callback that closes a dialog and then cancels its own timer, so a single firing ends the
 * schedule and lets the timer's thread finish.
 */
package com.valvalio.ayplus.hook;

import android.app.AlertDialog;

import java.util.Timer;
import java.util.TimerTask;

final class DismissDialogTask extends TimerTask {
	final AYHook hook;
    final AlertDialog dialog;
    final Timer timer;

    DismissDialogTask(AYHook owner, AlertDialog alertDialog, Timer dismissTimer)
    {
        hook = owner;
        dialog = alertDialog;
        timer = dismissTimer;
    }

    @Override
    public final void run()
    {
        dialog.dismiss();
        timer.cancel();
    }
}
