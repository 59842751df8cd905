/*
 * Stores the object id from a finished write on the current user, and saves it under the GUEST
 * type value, but only while that user's SNS type is still GUEST; for any other type it only logs
 * a warning.
 */
package com.valvalio.ayplus.social;

import android.content.Context;

import com.valvalio.ayplus.AYPLUSLog;

 final class GuestWriteCallback implements SocialHttpClient.ResultCallback {
   final AYPLUSSocial social;
   final Context context;

   GuestWriteCallback(AYPLUSSocial social, Context context) {
      this.social = social;
      this.context = context;
   }

   @Override
   public final void onResult(String oid) {
      AYPLUSLog.logDebug(AYPLUSSocial.logTag, "social create: write complete " + oid + ", " + this.social.currentUser.getSnsType());
      // The type is checked when the write completes, not when it started, so if the user is no
      // longer a guest by then, no oid is stored.
      if(this.social.currentUser.getSnsType() == AYPLUSSocialType.GUEST) {
         this.social.currentUser.setOid(oid);
         SocialPrefStore.saveSnsUserOid(this.context, oid, AYPLUSSocialType.GUEST.getIntValue());
      } else {
         AYPLUSLog.logWarning(AYPLUSSocial.logTag, "social create: write complete, not guest!" + oid + ", " + this.social.currentUser.getSnsType());
      }

   }
}
