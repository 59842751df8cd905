/*
 * Opens the stored URI with a generic view intent started from the IAB activity when a dialog
 * button is pressed; the button index is not checked.
 */
package com.valvalio.ayplus.billing;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenUriClickListener implements android.content.DialogInterface.OnClickListener
{
    OpenUriClickListener(IAB iab, Uri uri)
    {
        activity = iab;
        this.uri = uri;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i)
    {
        Intent openBuyPage = new Intent("android.intent.action.VIEW", uri);
        activity.startActivity(openBuyPage);
    }

    private final IAB activity;
    private final Uri uri;
}
