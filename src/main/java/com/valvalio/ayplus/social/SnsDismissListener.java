/*
 * Relays the dismissal of the dialog opened by SnsAuthorizer.showDialog to
 * SocialDialog.onDismissed.
 */
package com.valvalio.ayplus.social;

import android.content.DialogInterface;

import com.valvalio.ayplus.AYPLUSLog;

final class SnsDismissListener implements DialogInterface.OnDismissListener {
    final SnsAuthorizer owner;
    
    SnsDismissListener(SnsAuthorizer owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onDismiss(DialogInterface dialog) {
        AYPLUSLog.logDebug(SnsAuthorizer.TAG, "sns dialog dismiss " + dialog);
        
        // instanceof already rejects null, and dialogs of any other class are ignored.
        if (dialog != null && (dialog instanceof SocialDialog)) {
            ((SocialDialog) dialog).onDismissed();
        }
    }
    
}
