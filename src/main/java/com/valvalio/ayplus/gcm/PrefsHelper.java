/*
 * Reads and writes string values in the app's private "AYPLUSGcm" preferences file, where the GCM
 * registration ids are kept.
 */
package com.valvalio.ayplus.gcm;

import android.content.Context;
import android.content.SharedPreferences;

final class PrefsHelper
{
  private static String prefsName = "AYPLUSGcm";
  
  /**
   * Returns null for a null context or key, or when nothing is stored under the key.
   */
  public static String getPref(Context context, String key)
  {
    String value = null;
    if ((context != null) && (key != null))
    {
      SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
      if (preferences != null) {
        value = preferences.getString(key, null);
      }
    }
    return value;
  }
  
  /**
   * Returns true only when commit succeeded; null arguments write nothing, so a key cannot be
   * cleared this way.
   */
  static boolean putPref(Context context, String key, String value)
  {
    boolean saved = false;
    if ((context != null) && (key != null) && (value != null))
    {
      SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
      if (preferences != null)
      {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        saved = editor.commit();
      }
    }
    return saved;
  }
}
