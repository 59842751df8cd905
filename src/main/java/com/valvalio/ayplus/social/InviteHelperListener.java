/*
 * Wraps a caller's result listener for the invite flow. Each result first ends the helper activity
 * when it is an AYPLUSActivity, then goes to the wrapped listener; a null listener means the
 * result is dropped after the activity is ended.
 */
package com.valvalio.ayplus.social;

import android.app.Activity;

import com.valvalio.ayplus.AYPLUSActivity;
import com.valvalio.ayplus.AYPLUSLog;

 final class InviteHelperListener implements AYPLUSSocialResultListener {
   final AYPLUSSocial social;
   final Activity activity;
   final AYPLUSSocialResultListener listener;

   InviteHelperListener(AYPLUSSocial social, Activity activity, AYPLUSSocialResultListener listener) {
      this.social = social;
      this.activity = activity;
      this.listener = listener;
   }

   @Override
   public final void socialResult(int type, int result, Object data) {
      AYPLUSLog.logVerbose(AYPLUSSocial.logTag, "invite helper " + this.activity);
      if(this.activity instanceof AYPLUSActivity) {
         ((AYPLUSActivity)this.activity).destroyActivity();
      }

      if(this.listener != null) {
         // A result of 1 that carries an IllegalArgumentException is rethrown on the calling
         // thread instead of being delivered, so the wrapped listener never receives that case.
         if(result == 1 && data instanceof IllegalArgumentException) {
            throw (IllegalArgumentException)data;
         }

         this.listener.socialResult(type, result, data);
      }

   }
}
