/*
 * Restarts a login after an internal logout. On a result of type 1 it clears the social's current
 * adapter and calls loginWithData again with the saved activity, login data and listener. Results
 * of any other type are ignored and are not passed to the listener.
 */
package com.valvalio.ayplus.social;

import android.app.Activity;

import com.valvalio.ayplus.AYPLUSLog;

 final class LoginResultListener implements AYPLUSSocialResultListener {
   final AYPLUSSocial social;
   final Activity activity;
   final AYPLUSSocial.LoginData loginData;
   final AYPLUSSocialResultListener listener;

   LoginResultListener(AYPLUSSocial social, Activity activity, AYPLUSSocial.LoginData loginData, AYPLUSSocialResultListener listener) {
      this.social = social;
      this.activity = activity;
      this.loginData = loginData;
      this.listener = listener;
   }

   @Override
   public final void socialResult(int type, int result, Object data) {
      if(type == 1) {
         AYPLUSLog.logDebug(AYPLUSSocial.logTag, "login adp type not match, internal logout complete " + result + ", " + data);
         this.social.adapter = null;
         this.social.loginWithData(this.activity, this.loginData, this.listener);
      }

   }
}
