/*
 * Persists social-login state in Android SharedPreferences. A per-subclass file named by prefName
 * holds the access token, the signed-in user's profile and the login configuration, while static
 * helpers keep each SNS type's oid in a separate shared "PREF_SNS" file. Every per-subclass key is
 * prefName plus a fixed suffix, built once in the constructor, so stores with different prefNames
 * never collide. Writers (savePerson, saveLoginData, saveAccessToken) and readers
 * (restoreLoginData and the getters) each reopen the file, and writes commit synchronously and
 * return the commit result. Subclasses supply how AccessData is saved, restored and cleared.
 */
package com.valvalio.ayplus.social;

import android.content.Context;
import android.content.SharedPreferences;
import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.social.AYPLUSSocial.FBLoginData;
import com.valvalio.ayplus.social.AYPLUSSocial.LoginData;
import com.valvalio.ayplus.social.AYPLUSSocial.TRLoginData;
import com.valvalio.ayplus.social.SnsAccessFactory.AccessData;

/**
 * Subclasses must reach the one-argument constructor with a non-empty name, because every instance
 * field below is derived from it.
 */
abstract class SocialPrefStore {

	/**
	 * Tag used by every debug and warning log line in this class, including the static helpers.
	 */
	private static final String logTag = SocialPrefStore.class.getName();

	/**
	 * Serves both as the SharedPreferences file name and as the prefix of every key stored in that
	 * file.
	 */
	protected String prefName = null;

	/**
	 * Key holding the single access token, written by saveAccessToken and read by getAccessToken.
	 */
	protected String accessTokenKey = null;

	//user info
	protected String userOidKey = null;
	/**
	 * Stored without any SNS type suffix, so each savePerson call overwrites it whatever the
	 * person's SNS type.
	 */
	protected String userUuidKey = null;
	/**
	 * Base only: savePerson, getSnsId and clearSnsUser append the SNS type's int value to this
	 * key. Each SNS therefore keeps its own id, and userOidKey above is suffixed the same way
	 * inside savePerson.
	 */
	protected String snsIdKey = null;
	protected String userUidKey = null;
	protected String userNameKey = null;
	protected String userHeadUrlKey = null;
	protected String userSnsTypeKey = null;
	protected String userFirstNameKey = null;
	protected String userLastNameKey = null;
	protected String userUserNameKey = null;
	protected String userNickNameKey = null;
	protected String userGenderKey = null;
	protected String userBirthdayKey = null;
	protected String userEmailKey = null;
	protected String userLocaleKey = null;

	//login
	protected String snsTypeIntKey = null;
	/**
	 * The keys in this login group are written by the private save helpers through saveLoginData
	 * and removed together by clearAllPrefs.
	 */
	protected String appIdKey = null;
	protected String appSecretKey = null;
	protected String activityCodeKey = null;
	protected String ayplusAppIdKey = null;

	SocialPrefStore() {
		this(null);
	}

	/**
	 * Rejects a null or empty name before any key is built. For example, prefName "FB" yields keys
	 * such as "FBACCESS_TOKEN" and "FBUSER_NAME".
	 */
	SocialPrefStore(String prefName) {
		if (StringUtils.isEmpty(prefName)) {
			throw new IllegalArgumentException("no preference name " + prefName);
		}
		this.prefName = prefName;

		this.accessTokenKey = prefName + "ACCESS_TOKEN";

		//user info
		this.userOidKey = prefName + "USER_OID";
		this.userUuidKey = prefName + "USER_UUID";
		this.snsIdKey = prefName + "USER_SNSID";
		this.userUidKey = prefName + "USER_UID";
		this.userNameKey = prefName + "USER_NAME";
		this.userHeadUrlKey = prefName + "USER_HEAD_URL";
		this.userSnsTypeKey = prefName + "USER_SNS_TYPE";
		this.userFirstNameKey = prefName + "USER_FIRST_NAME";
		this.userLastNameKey = prefName + "USER_LAST_NAME";
		this.userUserNameKey = prefName + "USER_USER_NAME";
		this.userNickNameKey = prefName + "USER_NICK_NAME";
		this.userGenderKey = prefName + "USER_GENDER";
		this.userBirthdayKey = prefName + "USER_BIRTHDAY";
		this.userEmailKey = prefName + "USER_EMAIL";
		this.userLocaleKey = prefName + "USER_LOCALE";

		//login
		this.snsTypeIntKey = prefName + "SNS_TYPE";
		this.appIdKey = prefName + "APP_ID";
		this.appSecretKey = prefName + "APP_SECRET";
		this.activityCodeKey = prefName + "ACTIVITY_CODE";
		this.ayplusAppIdKey = prefName + "AYPLUS_APP_ID";
	}

	/******  public static ******/

	public static boolean saveSnsUserOid(final Context context, final String oid, final int snsType) {
		// Writes to the shared "PREF_SNS" file, not prefName, so all subclasses see the same oid
		// per SNS type. The key is "PREF_SNSUSER_OID" plus the type, e.g. type 2 gives
		// "PREF_SNSUSER_OID2". A null context or an empty oid returns false without touching
		// storage.
		boolean result = false;
		if (context != null && !StringUtils.isEmpty(oid)) {
			String oidKey = "PREF_SNSUSER_OID" + snsType;
			SharedPreferences prefsFolder = context.getSharedPreferences("PREF_SNS", Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				SharedPreferences.Editor editor = prefsFolder.edit();
				AYPLUSLog.logDebug(logTag, "save oid " + oid + ", " + oidKey);
				editor.putString(oidKey, oid);
				result = editor.commit();
			}
		}
		return result;
	}

	public static String getSnsUserOid(final Context context, final int snsType) {
		String result = null;
		if (context != null) {
			String oidKey = "PREF_SNSUSER_OID" + snsType;
			SharedPreferences prefsFolder = context.getSharedPreferences("PREF_SNS", Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				// A missing key yields "" rather than null. Null comes back only when the context
				// or the preferences object is null, so callers should test with
				// StringUtils.isEmpty.
				result = prefsFolder.getString(oidKey, "");
				AYPLUSLog.logDebug(logTag, "get oid " + result + ", " + oidKey);
			}
		}
		return result;
	}

	public static boolean removeSnsUserOid(final Context context, final int snsType) {
		boolean result = false;
		if (context != null) {
			String oidKey = "PREF_SNSUSER_OID" + snsType;
			SharedPreferences prefsFolder = context.getSharedPreferences("PREF_SNS", Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				// Removing a key that was never stored still commits, so the result reflects the
				// commit, not whether an oid existed.
				result = prefsFolder.edit().remove(oidKey).commit();
				AYPLUSLog.logDebug(logTag, "remove oid " + oidKey + ", " + result);
			}
		}
		return result;
	}

	/******  for abstract ******/

	public abstract boolean clearAccessData(final Context context);

	public abstract boolean saveAccessData(final Context context, final AccessData accessData);

	public abstract AccessData restoreAccessData(final Context context, final AccessData accessData);

	/******  for person ******/

	public final boolean savePerson(final Context context, final AYPLUSPerson person) {
		// All fields go into one editor and one commit, so they are stored together or not at all.
		// getSnsType() and getGender() are dereferenced without checks, so the person must carry
		// both, or this throws. Only oid and sns id are per-SNS; the other fields are single slots
		// that the latest person overwrites.
		boolean result = false;
		if (context != null && person != null) {
			SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				// For a person whose SNS type int is 1, the oid lands under userOidKey + "1" and
				// the sns id under snsIdKey + "1".
				String useroidKey = this.userOidKey + person.getSnsType().getIntValue();
				String userSnsIdKey = this.snsIdKey + person.getSnsType().getIntValue();
				result = prefsFolder.edit()
						.putString(useroidKey, person.getOid())
						.putString(userUuidKey, person.getUuid())
						.putString(userSnsIdKey, person.getSnsId())
						.putInt(userSnsTypeKey, person.getSnsType().getIntValue())
						.putString(userUidKey, person.getUid())
						.putString(userNameKey, person.getName())
						.putString(userHeadUrlKey, person.getThumbnailUrl())
						.putString(userFirstNameKey, person.getFirstName())
						.putString(userLastNameKey, person.getLastName())
						.putString(userUserNameKey, person.getUserName())
						.putString(userNickNameKey, person.getNickName())
						.putInt(userGenderKey, person.getGender().getIntValue())
						.putString(userBirthdayKey, person.getBirthday())
						.putString(userEmailKey, person.getEmail())
						.putString(userLocaleKey, person.getLocale())
						.commit();
			}
		}
		return result;
	}

	/**
	 * For GUEST the shared oid in "PREF_SNS" is kept; other types remove it first. The sns id
	 * removal is a separate commit whose result is only logged. The returned value reflects just
	 * the final batch removing the remaining profile fields.
	 */
	public final boolean clearSnsUser(final Context context, final int snsType) {
		boolean result = false;
		if (context != null) {
			//oid
			if (snsType != AYPLUSSocialType.GUEST.getIntValue()) {
				SocialPrefStore.removeSnsUserOid(context, snsType);
			}

			//sns id
			if (context != null) {
				String userSnsIdKey = this.snsIdKey + snsType;
				SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
				if (prefsFolder != null) {
					// Uses the same snsIdKey + snsType key that savePerson wrote, so it removes
					// only this SNS's id.
					boolean resultSnsId = prefsFolder.edit().remove(userSnsIdKey).commit();
					AYPLUSLog.logDebug(logTag, "remove sns id " + userSnsIdKey + ", " + resultSnsId);
				}
			}

			//other user info
			SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				result = prefsFolder.edit()
						.remove(userUidKey)
						.remove(userNameKey)
						.remove(userHeadUrlKey)
						.remove(userSnsTypeKey)
						.remove(userFirstNameKey)
						.remove(userLastNameKey)
						.remove(userUserNameKey)
						.remove(userNickNameKey)
						.remove(userGenderKey)
						.remove(userBirthdayKey)
						.remove(userEmailKey)
						.remove(userLocaleKey)
						.commit();
			}
		}
		return result;
	}

	/**
	 * Removes only the five login-configuration keys written by saveLoginData. The access token
	 * and user-info keys stay in the file.
	 */
	public final boolean clearAllPrefs(final Context context) {
		boolean result = false;
		if (context != null) {
			SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				result = prefsFolder.edit()
						.remove(snsTypeIntKey)
						.remove(appIdKey)
						.remove(appSecretKey)
						.remove(activityCodeKey)
						.remove(ayplusAppIdKey)
						.commit();
			}
		}
		return result;
	}

	//login
	public boolean saveLoginData(final Context context, final LoginData loginData) {
		// Each helper commits on its own, so a failure midway still leaves the earlier values
		// stored. The ayplus app id is written only when one of the four writes fails. For
		// example, an empty appSecret makes saveAppSecret return false, valvalioAppId is then
		// saved, and the result is true if that commit succeeds.
		boolean result = false;
		if (context != null && loginData != null) {
			AYPLUSLog.logDebug(logTag, "save pref login data " + loginData.describe());
			if (loginData.type == AYPLUSSocialType.FACEBOOK) {
				// The cast depends on a FACEBOOK type field only ever being set on an FBLoginData.
				// A mismatched subclass would throw ClassCastException here.
				FBLoginData fbLoginData = (FBLoginData)loginData;
				boolean saveResult = true;
				if (!saveSnsType(context, fbLoginData.type.getIntValue())) saveResult = false;
				if (!saveAppId(context, fbLoginData.appId)) saveResult = false;
				if (!saveAppSecret(context, fbLoginData.appSecret)) saveResult = false;
				if (!saveActivityCode(context, fbLoginData.requestCode)) saveResult = false;
				if (saveResult) {
					result = true;
				} else {
					if (saveAyplusAppId(context, fbLoginData.valvalioAppId)) result = true;
				}
			} else if (loginData.type == AYPLUSSocialType.TWITTER) {
				// This mirrors the Facebook branch step for step; only the cast to TRLoginData
				// differs.
				TRLoginData trLoginData = (TRLoginData)loginData;
				boolean saveResult = true;
				if (!saveSnsType(context, trLoginData.type.getIntValue())) saveResult = false;
				if (!saveAppId(context, trLoginData.appId)) saveResult = false;
				if (!saveAppSecret(context, trLoginData.appSecret)) saveResult = false;
				if (!saveActivityCode(context, trLoginData.requestCode)) saveResult = false;
				if (saveResult) {
					result = true;
				} else {
					if (saveAyplusAppId(context, trLoginData.valvalioAppId)) result = true;
				}
			} else {
				// GUEST and any other type write nothing and return false.
				AYPLUSLog.logWarning(logTag, "unknown login data instance " + loginData.describe());
			}
		} else {
			AYPLUSLog.logWarning(logTag, "save pref login data failed. " + context + ", " + loginData);
		}
		return result;
	}

	public LoginData restoreLoginData(final Context context, final int snsType) {
		LoginData result = null;
		if (context != null) {
			// All five values are read before any check. A never-saved type falls back to GUEST's
			// int value, so when nothing is stored every snsType other than GUEST reaches the
			// failure branch.
			int type = getLoginType(context);
			String appId = restoreAppId(context);
			String appSecret = restoreAppSecret(context);
			int requestCode = restoreActivityCode(context);
			String ayplusAppId = restoreAyplusAppId(context);
			// Restores only when the stored login type equals snsType. An explicit appId and
			// appSecret win over the ayplus app id, and both must be non-empty.
			if (snsType == type && !StringUtils.isEmpty(appId) && !StringUtils.isEmpty(appSecret)) {
				AYPLUSLog.logDebug(logTag, "restore pref login data " + snsType + ", " + appId + ", " + "***" + ", " + requestCode);
				// The type passed to the factory is the stored one, which equals snsType at this
				// point.
				result = AYPLUSSocial.LoginDataFactory.create(AYPLUSSocialType.valueOf(type), appId, appSecret, SocialBase.isUnset(requestCode));
				// Overwrites whatever request code the factory set with the stored one, or with
				// SnsAuthorizer.requestCode when none was stored.
				result.requestCode = requestCode;
			} else if (snsType == type && !StringUtils.isEmpty(ayplusAppId)) {
				AYPLUSLog.logDebug(logTag, "restore pref login data " + snsType + ", " + ayplusAppId);
				result = AYPLUSSocial.LoginDataFactory.createFromAppId(AYPLUSSocialType.valueOf(type), ayplusAppId);
			} else {
				// The secret is masked as "***" even in the warning; a null secret is logged as
				// null so its absence stays visible.
				AYPLUSLog.logWarning(logTag, "restore pref login data failed. " + type + ", " + snsType + ", " + appId + ", " + (appSecret == null ? null : "***") + ", " + requestCode + ", " + ayplusAppId);
			}
		} else {
			AYPLUSLog.logWarning(logTag, "restore pref login data failed. no context");
		}
		return result;
	}

	/**
	 * Stores the int unvalidated, so any value, including one with no matching AYPLUSSocialType,
	 * is written.
	 */
	private boolean saveSnsType(final Context context, final int snsType) {
		boolean result = false;
		if (context != null) {
			SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				SharedPreferences.Editor editor = prefsFolder.edit();
				editor.putInt(snsTypeIntKey, snsType);
				result = editor.commit();
			}
		}
		return result;
	}

	/**
	 * An empty appId is refused and returns false, which makes saveLoginData fall through to
	 * saving the ayplus app id.
	 */
	private boolean saveAppId(final Context context, final String appId) {
		boolean result = false;
		if (context != null && !StringUtils.isEmpty(appId)) {
			SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				SharedPreferences.Editor editor = prefsFolder.edit();
				editor.putString(appIdKey, appId);
				result = editor.commit();
			}
		}
		return result;
	}

	private boolean saveAppSecret(final Context context, final String appSecret) {
		boolean result = false;
		if (context != null && !StringUtils.isEmpty(appSecret)) {
			SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				SharedPreferences.Editor editor = prefsFolder.edit();
				editor.putString(appSecretKey, appSecret);
				result = editor.commit();
			}
		}
		return result;
	}

	/**
	 * Unlike the string savers, this always writes when a context exists, because an int has no
	 * empty case.
	 */
	private boolean saveActivityCode(final Context context, final int requestCode) {
		boolean result = false;
		if (context != null) {
			SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				SharedPreferences.Editor editor = prefsFolder.edit();
				editor.putInt(activityCodeKey, requestCode);
				result = editor.commit();
			}
		}
		return result;
	}

	/**
	 * Reached only from saveLoginData's fallback path, and an empty id is refused so it never
	 * becomes a restorable value.
	 */
	private boolean saveAyplusAppId(final Context context, final String ayplusAppId) {
		boolean result = false;
		if (context != null && !StringUtils.isEmpty(ayplusAppId)) {
			SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				SharedPreferences.Editor editor = prefsFolder.edit();
				editor.putString(ayplusAppIdKey, ayplusAppId);
				result = editor.commit();
			}
		}
		return result;
	}

	/******  for access token ******/

	public final boolean saveAccessToken(final Context context, final String accessToken) {
		// Only sets a token and refuses an empty one, so this method cannot clear a stored token.
		boolean result = false;
		if (context != null && !StringUtils.isEmpty(accessToken)) {
			SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				SharedPreferences.Editor editor = prefsFolder.edit();
				editor.putString(accessTokenKey, accessToken);
				result = editor.commit();
			}
		}
		return result;
	}

	public final String getAccessToken(final Context context) {
		String result = null;
		if (context != null) {
			SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				// Returns null when no token was saved, and also when the context is null.
				result = prefsFolder.getString(accessTokenKey, null);
			}
		}
		return result;
	}

	/******  for user info ******/

	public final String getUserUid(final Context context) {
		String result = null;
		if (context != null) {
			SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				result = prefsFolder.getString(userUidKey, null);
			}
		}
		return result;
	}

	public final String getUserName(final Context context) {
		String result = null;
		if (context != null) {
			SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				result = prefsFolder.getString(userNameKey, null);
			}
		}
		return result;
	}

	/**
	 * The snsType must match the type of the person passed to savePerson, or a different key is
	 * read and null comes back.
	 */
	public final String getSnsId(final Context context, final int snsType) {
		String result = null;
		if (context != null) {
			String userSnsIdKey = this.snsIdKey + snsType;
			SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				result = prefsFolder.getString(userSnsIdKey, null);
				AYPLUSLog.logDebug(logTag, "get sns id " + result + ", " + userSnsIdKey);
			}
		}
		return result;
	}

	public final String getHeadUrl(final Context context) {
		String result = null;
		if (context != null) {
			SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				result = prefsFolder.getString(userHeadUrlKey, null);
			}
		}
		return result;
	}

	/**
	 * Reads the profile's type written by savePerson, not the login type written by saveLoginData
	 * (see getLoginType). Both fall back to GUEST.
	 */
	public final int getSnsType(final Context context) {
		int result = AYPLUSSocialType.GUEST.getIntValue();
		if (context != null) {
			SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				result = prefsFolder.getInt(userSnsTypeKey, result);
			}
		}
		return result;
	}

	public final String getFirstName(final Context context) {
		String result = null;
		if (context != null) {
			SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				result = prefsFolder.getString(userFirstNameKey, null);
			}
		}
		return result;
	}

	public final String getLastName(final Context context) {
		String result = null;
		if (context != null) {
			SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				result = prefsFolder.getString(userLastNameKey, null);
			}
		}
		return result;
	}

	public final String getUserUserName(final Context context) {
		String result = null;
		if (context != null) {
			SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				result = prefsFolder.getString(userUserNameKey, null);
			}
		}
		return result;
	}

	public final String getNickName(final Context context) {
		String result = null;
		if (context != null) {
			SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				result = prefsFolder.getString(userNickNameKey, null);
			}
		}
		return result;
	}

	/**
	 * Falls back to UNKNOWN's int value when no profile has been saved or the context is null.
	 */
	public final int getGender(final Context context) {
		int result = AYPLUSSocialGender.UNKNOWN.getIntValue();
		if (context != null) {
			SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				result = prefsFolder.getInt(userGenderKey, result);
			}
		}
		return result;
	}

	public final String getBirthday(final Context context) {
		String result = null;
		if (context != null) {
			SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				result = prefsFolder.getString(userBirthdayKey, null);
			}
		}
		return result;
	}

	public final String getEmail(final Context context) {
		String result = null;
		if (context != null) {
			SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				result = prefsFolder.getString(userEmailKey, null);
			}
		}
		return result;
	}

	public final String getLocale(final Context context) {
		String result = null;
		if (context != null) {
			SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				result = prefsFolder.getString(userLocaleKey, null);
			}
		}
		return result;
	}

	/**
	 * Together with the restore helpers below, this feeds restoreLoginData, which treats a null or
	 * empty result as "not configured".
	 */
	private String restoreAppId(final Context context) {
		String result = null;
		if (context != null) {
			SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				result = prefsFolder.getString(appIdKey, null);
			}
		}
		return result;
	}

	private String restoreAppSecret(final Context context) {
		String result = null;
		if (context != null) {
			SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				result = prefsFolder.getString(appSecretKey, null);
			}
		}
		return result;
	}

	/**
	 * Reads the key written by saveSnsType during saveLoginData. restoreLoginData compares it with
	 * the requested snsType before rebuilding anything.
	 */
	public final int getLoginType(final Context context) {
		int result = AYPLUSSocialType.GUEST.getIntValue();
		if (context != null) {
			SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				result = prefsFolder.getInt(snsTypeIntKey, result);
			}
		}
		return result;
	}

	private int restoreActivityCode(final Context context) {
		//use default request code
		int result = SnsAuthorizer.requestCode;
		if (context != null) {
			SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				result = prefsFolder.getInt(activityCodeKey, result);
			}
		}
		return result;
	}

	/**
	 * Null when saveLoginData never took its fallback path for this store, which leaves
	 * restoreLoginData only the appId/appSecret branch.
	 */
	private String restoreAyplusAppId(final Context context) {
		String result = null;
		if (context != null) {
			SharedPreferences prefsFolder = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (prefsFolder != null) {
				result = prefsFolder.getString(ayplusAppIdKey, null);
			}
		}
		return result;
	}

}
