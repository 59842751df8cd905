package com.valvalio.ayplus.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * Device helpers of the social module.
 */
final class SocialUtils {

    private SocialUtils() {
    }

    /**
     * The uuid of this installation, which the guest person carries. It is made once and kept in
     * the "PREF_SNS" file under the key that savePerson writes the uuid to.
     */
    static String loadPersonData(Context context) {
        SharedPreferences prefsFolder = context.getSharedPreferences("PREF_SNS", Context.MODE_PRIVATE);
        String uuid = prefsFolder.getString("PREF_SNSUSER_UUID", null);
        if (StringUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            prefsFolder.edit().putString("PREF_SNSUSER_UUID", uuid).commit();
        }
        return uuid;
    }

    static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
