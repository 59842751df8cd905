/*
 * Closes the IAB activity when the dialog button is pressed, whatever button index arrives.
 */
package com.valvalio.ayplus.billing;

import android.content.DialogInterface;

final class FinishClickListener implements android.content.DialogInterface.OnClickListener
{
    FinishClickListener(IAB iab)
    {
        activity = iab;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i)
    {
        activity.finish();
    }

    private final IAB activity;
}
