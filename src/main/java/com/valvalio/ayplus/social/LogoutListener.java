/*
 * Forwards a logout result to the wrapped listener and only afterwards clears the social's
 * adapter, so the adapter is still set while the listener runs. The wrapped listener must be
 * non-null because it is called unconditionally.
 */
package com.valvalio.ayplus.social;

import com.valvalio.ayplus.AYPLUSLog;

 final class LogoutListener implements AYPLUSSocialResultListener {
   final AYPLUSSocial social;
   final AYPLUSSocialResultListener listener;

   LogoutListener(AYPLUSSocial social, AYPLUSSocialResultListener listener) {
      this.social = social;
      this.listener = listener;
   }

   @Override
   public final void socialResult(int type, int result, Object data) {
      AYPLUSLog.logVerbose(AYPLUSSocial.logTag, "logout helper");
      this.listener.socialResult(type, result, data);
      AYPLUSLog.logVerbose(AYPLUSSocial.logTag, "logout helper clean adp");
      this.social.adapter = null;
   }
}
