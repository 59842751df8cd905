/*
 * Abstract base for one social-network adapter. It holds the signed-in person, the access token
 * and the stored preferences, and it runs profile, text-post, image-post, friend-list, invite and
 * logout requests. Requests are posted as tasks to a private worker HandlerThread. Their
 * AsyncRunner callbacks parse the JSON "entry" object, and results reach the caller's listener
 * through notifyListener, which posts them to the handler of the thread that built the object.
 * Error entries go through handleErrorResponse, which either reports a failure or, for
 * authentication errors with a positive retry_count, schedules a RedirectLoginTask; handleRedirect
 * can then repeat the operation from the saved Bundle. Subclasses must use the person constructor
 * and assign sdkClient, asyncRunner, prefs, snsType and permissions, because this class never sets
 * them.
 */
package com.valvalio.ayplus.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.valvalio.ayplus.AYPLUSLog;

/**
 * The fields are shared state for one adapter instance. The callbacks, the worker tasks and the
 * auth handlers all read and replace currentPerson, friends and accessToken on whichever thread
 * they run.
 */
abstract class SocialBase {
	
	static final String TAG = SocialBase.class.getName();
	/**
	 * Sentinel compared by isUnset. It is a mutable static, so any code that reassigns it changes
	 * the test for every instance.
	 */
	protected static int UNSET = -1;
	
	/**
	 * JSON property names used to read server entries. The person constructor fills them, and they
	 * are protected and non-final, so a subclass may point them at other names after calling
	 * super.
	 */
	protected String keyError = null;
	protected String keyMessage = null;
	protected String keyCode = null;
	protected String keySubcode = null;
	protected String keyType = null;
	protected String keyId = null;
	protected String keyOid = null;
	protected String keyFirstName = null;
	protected String keyLastName = null;
	protected String keyName = null;
	protected String keyUsername = null;
	protected String keyGender = null;
	protected String keyPicture = null;
	protected String keyLocale = null;
	protected String keyBirthday = null;
	protected String keyEmail = null;
	protected String keyData = null;
	protected String keyUrl = null;
	protected String keyOAuthException = null;
	/**
	 * Built in the constructor with new Handler(), so it is bound to the Looper of the
	 * constructing thread; listener notifications are delivered there.
	 */
	protected Handler mainHandler = null;
	/**
	 * Runs the request tasks one after another on handlerThread. It is null only if construction
	 * failed, and the request methods then report failure instead of posting.
	 */
	protected Handler workerHandler = null;
	protected HandlerThread handlerThread = null;
	/**
	 * Never assigned in this class. While it is null, the save, restore and clean helpers return
	 * false or null, and the logout and login paths skip their preference writes.
	 */
	protected SocialPrefStore prefs = null;
	protected int ssoRequestCode = 0;
	protected AYPLUSSocialType snsType = null;
	/**
	 * Replaced by restoreAccessData with the object returned from prefs, and cleared in place by
	 * cleanAccessData.
	 */
	protected SnsAccessFactory.AccessData accessToken = null;
	protected AYPLUSSocial.LoginData loginData = null;
	/**
	 * Never assigned here. Every request method checks it for null first and returns false before
	 * doing anything.
	 */
	protected SnsAuthorizer sdkClient = null;
	/**
	 * Used only by logout. logout checks this field instead of sdkClient.
	 */
	protected AsyncRunner asyncRunner = null;
	protected String[] permissions = null;
	/**
	 * Last friend list. FriendsCallback and requestFriendsSync replace it, parseFriendsJson nulls
	 * it at the start of each parse, and cleanProfile nulls it.
	 */
	protected AYPLUSPerson[] friends = null;
	/**
	 * Set by the constructor to a non-null person. updatePersonFromJson mutates and returns the
	 * same instance, so the reference normally stays the same object.
	 */
	protected AYPLUSPerson currentPerson = null;
	
	/**
	 * Handles the asynchronous profile request for operation 2. Each outcome is turned into one
	 * notifyListener call, or into handleErrorResponse when the server entry carries an error
	 * object.
	 */
	final class ProfileCallback implements AsyncRunner.ResultCallback {
		Activity activity = null;
		AYPLUSSocialResultListener listener = null;
		ProfileCallback(Activity a, AYPLUSSocialResultListener l) {
			this.activity = a;
			this.listener = l;
		}
		@Override
		public final void onServerError(ServiceException error, Object obj) {
			AYPLUSLog.logWarning(TAG, "adp request profile adp Error " + error + ", " + obj);
			notifyListener(listener, 2, 1, AYPLUSSocialError.SERVER_ERROR);
		}
		@Override
		public final void onFileNotFound(FileNotFoundException error, Object obj) {
			AYPLUSLog.logWarning(TAG, "adp request profile FileNotFoundException " + error + ", " + obj);
			// A missing file is reported as a plain failure with no error code. The other
			// transport failures carry SERVER_ERROR, NETWORK_ERROR or MALFORMED_URL.
			notifyListener(listener, 2, 1, null);
		}
		@Override
		public final void onIoError(IOException error, Object obj) {
			AYPLUSLog.logWarning(TAG, "adp request profile IOException " + error + ", " + obj);
			notifyListener(listener, 2, 1, AYPLUSSocialError.NETWORK_ERROR);
		}
		@Override
		public final void onSuccess(String response, Object obj) {
			AYPLUSLog.logVerbose(TAG, "adp request profile complete " + response + ", " + obj);
			try {
				// optJSONObject yields null when "entry" is absent or is not an object. That falls
				// to the unknown-response branch. A body that is not JSON at all throws and lands
				// in the catch.
				JSONObject jsonObject = new JSONObject(response).optJSONObject("entry");
				if (jsonObject != null && jsonObject.has(keyError)) {
					JSONObject error = jsonObject.getJSONObject(keyError);
					handleErrorResponse(SocialBase.this, activity, listener, 2, error, obj);
				} else if (jsonObject != null && jsonObject.has(keyId)) {
					currentPerson = updatePersonFromJson(jsonObject, currentPerson, snsType);
					if (currentPerson != null) {
						AYPLUSLog.logVerbose(TAG, "adp request profile complete " + currentPerson.toDebugString());
						// The profile is written to prefs before the listener hears of success, so
						// a listener that reads stored data sees the new values.
						saveProfile(activity.getApplicationContext(), currentPerson);
						notifyListener(listener, 2, 0, currentPerson);
					} else {
						AYPLUSLog.logError(TAG, "adp request profile complete. no instance");
						notifyListener(listener, 2, 1, null);
					}
				} else {
					AYPLUSLog.logWarning(TAG, "adp request profile complete unknown response " + response);
					notifyListener(listener, 2, 1, null);
				}
			} catch (JSONException e) {
				AYPLUSLog.logWarning(TAG, "adp request profile complete unhandle response " + response + ", " + e);
				e.printStackTrace();
				notifyListener(listener, 2, 1, null);
			}
		}
		@Override
		public final void onMalformedUrl(MalformedURLException error, Object obj) {
			AYPLUSLog.logWarning(TAG, "adp request profile MalformedURLException " + error + ", " + obj);
			notifyListener(listener, 2, 1, AYPLUSSocialError.MALFORMED_URL);
		}		
	}	
	
	/**
	 * Handles the asynchronous text post for operation 3. The Bundle passed back as obj is cleared
	 * on every exit path here, except the error branch, where handleErrorResponse clears it unless
	 * it redirects to login and needs the Bundle to repeat the post.
	 */
	final class FeedCallback implements AsyncRunner.ResultCallback {
		Activity activity = null;
		AYPLUSSocialResultListener listener = null;
		FeedCallback(Activity a, AYPLUSSocialResultListener l) {
			this.activity = a;
			this.listener = l;
		}
		@Override
		public final void onServerError(ServiceException error, Object obj) {
			AYPLUSLog.logInfo(TAG, "adp post txt sns Error " + error + ", " + obj);
			if (obj instanceof Bundle) {
				((Bundle) obj).clear();
			}
			notifyListener(listener, 3, 1, AYPLUSSocialError.SERVER_ERROR);
		}
		@Override
		public final void onFileNotFound(FileNotFoundException error, Object obj) {
			AYPLUSLog.logWarning(TAG, "adp post txt FileNotFoundException " + error + ", " + obj);
			if (obj instanceof Bundle) {
				((Bundle) obj).clear();
			}
			notifyListener(listener, 3, 1, null);
		}
		@Override
		public final void onIoError(IOException error, Object obj) {
			AYPLUSLog.logWarning(TAG, "adp post txt IOException " + error + ", " + obj);
			if (obj instanceof Bundle) {
				((Bundle) obj).clear();
			}
			notifyListener(listener, 3, 1, AYPLUSSocialError.NETWORK_ERROR);
		}
		@Override
		public final void onSuccess(String response, Object obj) {
			AYPLUSLog.logDebug(TAG, "adp post txt complete " + response + ", " + obj);
			try {
				// A success is an entry with an id, and that id is what the listener receives.
				JSONObject jsonObject = new JSONObject(response).optJSONObject("entry");
				if (jsonObject != null && jsonObject.has(keyError)) {
					JSONObject error = jsonObject.getJSONObject(keyError);
					handleErrorResponse(SocialBase.this, activity, listener, 3, error, obj);
				} else if (jsonObject != null && jsonObject.has(keyId)) {
					if (obj != null && obj instanceof Bundle) {
						((Bundle) obj).clear();
					}
					String resultId = jsonObject.optString(keyId);
					AYPLUSLog.logDebug(TAG, "adp post txt complete " + resultId);
					notifyListener(listener, 3, 0, resultId);
				} else {
					if (obj != null && obj instanceof Bundle) {
						((Bundle) obj).clear();
					}
					AYPLUSLog.logWarning(TAG, "adp post txt complete unknown response " + response);
					notifyListener(listener, 3, 1, null);
				}
			} catch (JSONException e) {
				if (obj != null && obj instanceof Bundle) {
					((Bundle) obj).clear();
				}
				AYPLUSLog.logWarning(TAG, "adp post txt complete unhandle reposnse " + response + ", " + e);
				e.printStackTrace();
				notifyListener(listener, 3, 1, null);
			}
		}
		@Override
		public final void onMalformedUrl(MalformedURLException error, Object obj) {
			AYPLUSLog.logWarning(TAG, "adp post txt MalformedURLException " + error + ", " + obj);
			if (obj instanceof Bundle) {
				((Bundle) obj).clear();
			}
			notifyListener(listener, 3, 1, AYPLUSSocialError.MALFORMED_URL);
		}		
	}
	
	/**
	 * Same structure as FeedCallback, for image posts (operation 4). The cleared Bundle may hold
	 * the photo bytes, so clearing it releases them once the outcome is known.
	 */
	final class PhotoCallback implements AsyncRunner.ResultCallback {
		Activity activity = null;
		AYPLUSSocialResultListener listener = null;
		PhotoCallback(Activity a, AYPLUSSocialResultListener l) {
			this.activity = a;
			this.listener = l;
		}
		@Override
		public final void onServerError(ServiceException error, Object obj) {
			AYPLUSLog.logWarning(TAG, "adp post img sns Error " + error + ", " + obj);
			if (obj instanceof Bundle) {
				((Bundle) obj).clear();
			}
			notifyListener(listener, 4, 1, AYPLUSSocialError.SERVER_ERROR);
		}
		@Override
		public final void onFileNotFound(FileNotFoundException error, Object obj) {
			AYPLUSLog.logWarning(TAG, "adp post img FileNotFoundException " + error + ", " + obj);
			if (obj instanceof Bundle) {
				((Bundle) obj).clear();
			}
			notifyListener(listener, 4, 1, null);
		}
		@Override
		public final void onIoError(IOException error, Object obj) {
			AYPLUSLog.logWarning(TAG, "adp post img IOException " + error + ", " + obj);
			if (obj instanceof Bundle) {
				((Bundle) obj).clear();
			}
			notifyListener(listener, 4, 1, AYPLUSSocialError.NETWORK_ERROR);
		}
		@Override
		public final void onSuccess(String response, Object obj) {
			AYPLUSLog.logDebug(TAG, "adp post img complete " + response + ", " + obj);
			try {
				JSONObject jsonObject = new JSONObject(response).optJSONObject("entry");
				if (jsonObject != null && jsonObject.has(keyError)) {
					JSONObject error = jsonObject.getJSONObject(keyError);
					handleErrorResponse(SocialBase.this, activity, listener, 4, error, obj);
				} else if (jsonObject != null && jsonObject.has(keyId)) {
					if (obj != null && obj instanceof Bundle) {
						((Bundle) obj).clear();
					}
					// getString throws JSONException when the id is missing. has() was checked
					// just above, so this path reaches the catch only for an unusual value.
					String resultId = jsonObject.getString(keyId);
					AYPLUSLog.logDebug(TAG, "adp post img complete " + resultId);
					notifyListener(listener, 4, 0, resultId);
				} else {
					if (obj != null && obj instanceof Bundle) {
						((Bundle) obj).clear();
					}
					AYPLUSLog.logWarning(TAG, "adp post img complete unknown response " + response);
					notifyListener(listener, 4, 1, null);
				}
			} catch (JSONException e) {
				if (obj != null && obj instanceof Bundle) {
					((Bundle) obj).clear();
				}
				AYPLUSLog.logWarning(TAG, "adp post img complete unhandle reposnse " + response + ", " + e);
				e.printStackTrace();
				notifyListener(listener, 4, 1, null);
			}
		}
		@Override
		public final void onMalformedUrl(MalformedURLException error, Object obj) {
			AYPLUSLog.logWarning(TAG, "adp post img MalformedURLException " + error + ", " + obj);
			if (obj instanceof Bundle) {
				((Bundle) obj).clear();
			}
			notifyListener(listener, 4, 1, AYPLUSSocialError.MALFORMED_URL);
		}		
	}
	
	/**
	 * Handles the asynchronous friend-list request (operation 5). Unlike the profile and post
	 * callbacks, it does not require an id: any entry without an error goes to parseFriendsJson.
	 */
	final class FriendsCallback implements AsyncRunner.ResultCallback {
		Activity activity = null;
		AYPLUSSocialResultListener listener = null;
		FriendsCallback(Activity a, AYPLUSSocialResultListener l) {
			this.activity = a;
			this.listener = l;
		}
		@Override
		public final void onServerError(ServiceException error, Object obj) {
			AYPLUSLog.logWarning(TAG, "adp request friends sns Error " + error + ", " + obj);
			notifyListener(listener, 5, 1, AYPLUSSocialError.SERVER_ERROR);
		}

		@Override
		public final void onFileNotFound(FileNotFoundException error, Object obj) {
			AYPLUSLog.logWarning(TAG, "adp request friends FileNotFoundException " + error + ", " + obj);
			notifyListener(listener, 5, 1, null);
		}

		@Override
		public final void onIoError(IOException error, Object obj) {
			AYPLUSLog.logWarning(TAG, "adp request friends IOException " + error + ", " + obj);
			notifyListener(listener, 5, 1, AYPLUSSocialError.NETWORK_ERROR);
		}

		@Override
		public final void onSuccess(String response, Object obj) {
			AYPLUSLog.logVerbose(TAG, "adp request friends complete " + response + ", " + obj);
			try {
				JSONObject jsonObject = new JSONObject(response).optJSONObject("entry");
				if (jsonObject != null && jsonObject.has(keyError)) {
					JSONObject error = jsonObject.getJSONObject(keyError);
					handleErrorResponse(SocialBase.this, activity, listener, 5, error, obj);
				} else {
					// A missing "entry" gives a null object, so parseFriendsJson returns null and
					// the failure branch runs. An entry without a "data" array gives an empty
					// list, which is reported as success.
					friends = parseFriendsJson(jsonObject);
					if (friends != null) {
						AYPLUSLog.logVerbose(TAG, "adp request friends complete");
						notifyListener(listener, 5, 0, friends);
					} else {
						AYPLUSLog.logWarning(TAG, "adp request friends complete. gen list failed");
						notifyListener(listener, 5, 1, null);						
					}
				}
			} catch (JSONException e) {
				AYPLUSLog.logWarning(TAG, "adp request friends complete unhandle reposnse " + response);
				e.printStackTrace();
				notifyListener(listener, 5, 1, null);
			}
		}
		@Override
		public final void onMalformedUrl(MalformedURLException error, Object obj) {
			AYPLUSLog.logWarning(TAG, "adp request friends MalformedURLException " + error + ", " + obj);
			notifyListener(listener, 5, 1, AYPLUSSocialError.MALFORMED_URL);
		}
	}
	
	/**
	 * Handles the server half of logout (operation 1). Success requires the response entry to
	 * carry an oid, which becomes the current person's oid and is stored under the GUEST type.
	 */
	private final class LogoutCallback implements AsyncRunner.ResultCallback {
		AYPLUSSocialResultListener listener = null;
		Activity activity = null;
		
		LogoutCallback(Activity activity, AYPLUSSocialResultListener listener) {
			this.listener = listener;
			this.activity = activity;
		}
		
		@Override
		public final void onServerError(ServiceException error, Object obj) {
			AYPLUSLog.logWarning(TAG, "adp logout sns Error " + error + ", " + obj);
			notifyListener(listener, 1, 1, AYPLUSSocialError.SERVER_ERROR);
		}
		@Override
		public final void onFileNotFound(FileNotFoundException error, Object obj) {
			AYPLUSLog.logWarning(TAG, "adp logout FileNotFoundException " + error + ", " + obj);
			notifyListener(listener, 1, 1, null);
		}
		@Override
		public final void onIoError(IOException error, Object obj) {
			AYPLUSLog.logWarning(TAG, "adp logout IOException " + error + ", " + obj);
			notifyListener(listener, 1, 1, AYPLUSSocialError.NETWORK_ERROR);
		}
		@Override
		public final void onSuccess(String response, Object obj) {
			AYPLUSLog.logVerbose(TAG, "adp logout complete " + response + ", " + obj);
			boolean result = false;
			try {
				JSONObject entry = new JSONObject(response).optJSONObject("entry");
				// Any exception in this block, including a missing entry, leaves result false, so
				// the listener gets SERVER_ERROR.
				if (entry.has(keyOid)) {
					currentPerson.setOid(entry.getString(keyOid));
					result = true;
					if (prefs != null) {
						// With prefs present, the outcome is whatever saveSnsUserOid reports.
						// Without prefs, a received oid alone counts as success.
						result = SocialPrefStore.saveSnsUserOid(activity.getApplicationContext(), currentPerson.getOid(), AYPLUSSocialType.GUEST.getIntValue());
					}
				} else {
					AYPLUSLog.logWarning(TAG, "adp logout complete no oid" + response);
				}
			} catch (JSONException e) {
				AYPLUSLog.logWarning(TAG, "adp logout complete jsonexception " + response);
				e.printStackTrace();
			} catch (Exception e) {
				AYPLUSLog.logWarning(TAG, "adp logout complete exception " + response);
				e.printStackTrace();
			}
			if (result) {
				notifyListener(listener, 1, 0, null);
			} else {
				notifyListener(listener, 1, 1, AYPLUSSocialError.SERVER_ERROR);				
			}
		}
		@Override
		public final void onMalformedUrl(MalformedURLException error, Object obj) {
			AYPLUSLog.logWarning(TAG, "adp logout MalformedURLException " + error + ", " + obj);
			notifyListener(listener, 1, 1, AYPLUSSocialError.MALFORMED_URL);
		}		
	}
	
	
	
	/**
	 * Blocks the no-argument constructor, so subclasses must chain to SocialBase(AYPLUSPerson).
	 */
	SocialBase() {
		throw new IllegalArgumentException("illegal argument");
	}
	
	
	
	/**
	 * A null person is rejected up front. The rest of the class dereferences currentPerson without
	 * checks.
	 */
	SocialBase(AYPLUSPerson person) {
		if (person == null) {
			throw new IllegalArgumentException("illegal argument " + person);
		}
		
		keyError = "error";
		keyMessage = "message";
		keyCode = "code";
		keySubcode = "subcode";
		keyType = "type";
		keyId = "id";
		keyOid = "oid";
		keyFirstName = "first_name";
		keyLastName = "last_name";
		keyName = "name";
		keyUsername = "username";
		keyGender = "gender";
		keyPicture = "picture";
		keyLocale = "locale";
		keyBirthday = "birthday";
		keyEmail = "email";
		keyData = "data";
		keyUrl = "url";
		keyOAuthException = "OAuthException";
		
		// new Handler() binds to the current thread's Looper and throws on a thread that has none.
		// Construct the object on a looper thread such as the main thread.
		mainHandler = new Handler();
		// One HandlerThread per instance, named after this object's toString. It is started here
		// so that getLooper can return its Looper to workerHandler.
		handlerThread = new HandlerThread("sns_thread-" + this);
		handlerThread.start();
		workerHandler = new Handler(handlerThread.getLooper());
		
		
		currentPerson = person;
	}
	
	/**
	 * Blocking: it sends the person as a JSON entry through SocialHttpClient.postProfile and
	 * stores the oid that the server returns. It returns that oid, or null on bad input, a missing
	 * uid or any failure. It can sleep on the calling thread between attempts.
	 */
	static String writePersonToDb(Context context, AYPLUSPerson person) {
		String ret = null;
		if (context == null || person == null) {
			AYPLUSLog.logWarning(TAG, "write person to db failed. " + context + ", " + person);
			return ret;
		}
		try {
			String oid 			= person.getOid();
			int snsType 		= person.getSnsType().getIntValue();
			String uuid 		= person.getUuid();
			String id 			= person.getUid();
			String firstName 	= person.getFirstName();
			String lastName 	= person.getLastName();
			String nickName 	= person.getNickName();
			String userName 	= person.getUserName();
			String birthday 	= person.getBirthday();
			String email 		= person.getEmail();
			String headUrl 		= person.getThumbnailUrl();
			String locale		= person.getLocale();
			// A uid is required; without one nothing is sent.
			if (StringUtils.isEmpty(id)) {
				AYPLUSLog.logWarning(TAG, "write person to db failed, no id");
				return null;
			}
			SocialHttpClient client = new SocialHttpClient(context);
			JSONObject entry = new JSONObject();
			entry.put("snsType", snsType);
			entry.put("id", id);
			if (oid != null) {
				entry.put("oid", oid);
			}
			
			// The uuid is sent only for non-guest accounts.
			if (snsType != AYPLUSSocialType.GUEST.getIntValue()) {
				entry.put("uuid", uuid);
			}
			
			// A name object is built only when at least one part exists. First name only, for
			// example, gives {"givenName":"A"} with no familyName.
			JSONObject nameObject = null;
			if (firstName != null) {
				nameObject = new JSONObject();
				nameObject.put("givenName", firstName);
			}
			if (lastName != null) {
				if (nameObject == null) {
					nameObject = new JSONObject();
				}
				nameObject.put("familyName", lastName);
			}
			if (nameObject != null) {
				entry.put("name", nameObject);
			}
			
			// With org.json, putting a null value removes the key, so null nickname or username
			// values are left out of the entry.
			entry.put("nickname", nickName);
			entry.put("preferredUsername", userName);
			
			// UNKNOWN gender writes no gender key at all.
			if (person.getGender() == AYPLUSSocialGender.FEMALE) {
				entry.put("gender", AYPLUSSocialGender.FEMALE.name().toLowerCase());
			} else if (person.getGender() == AYPLUSSocialGender.MALE) {
				entry.put("gender", AYPLUSSocialGender.MALE.name().toLowerCase());
			}
			
			if (!StringUtils.isEmpty(birthday)) {
				// The stored birthday is expected in the yyyy-MM-dd form produced by
				// formatBirthday. For example, "1990-03-15" becomes "1990-03-15T00:00:00Z".
				entry.put("birthday", birthday+"T00:00:00Z");
			}
			
			if (email != null) {
				JSONObject emailObject = new JSONObject();
				emailObject.put("value", email);
				emailObject.put("type", "work");
				JSONArray emailArray = new JSONArray();
				emailArray.put(emailObject);
				entry.put("emails", emailArray);
			}
			
			if (headUrl != null) {
				JSONObject photoObject = new JSONObject();
				photoObject.put("value", headUrl);
				photoObject.put("type", "thumbnail");
				JSONArray photoArray = new JSONArray();
				photoArray.put(photoObject);
				entry.put("photos", photoArray);
			}
			if (locale != null) {
				entry.put("region", locale);
			}
			AYPLUSLog.logInfo(TAG, "write person to db " + entry);
			JSONObject jsonObj = null;
			// Up to three attempts. For example, if the responses are null, an IOException and
			// then valid JSON, trytime goes 3, 2, 1 and the third response is parsed. A
			// JSONException or any other exception stops at once without retrying.
			int trytime = 3;
			// retries only on an empty answer or an I/O failure
			while (trytime > 0 && jsonObj == null) {
				try {
					String jsonStr = client.postProfile(entry);
					if (jsonStr == null) {
						trytime--;
						AYPLUSLog.logWarning(TAG, "write person to db retry" + trytime);
						try { Thread.sleep(300); } catch (InterruptedException e) { e.printStackTrace();}
						continue;
					}
					jsonObj = new JSONObject(jsonStr);
					break;
				} catch (JSONException e) {
					AYPLUSLog.logWarning(TAG, "write person to db JSONException retry" + trytime);
					e.printStackTrace();
					break;
				}catch (EOFException  e) {
					trytime--;
					AYPLUSLog.logWarning(TAG, "write person to db EOFException retry" + trytime);
					e.printStackTrace();
					try { Thread.sleep(300); } catch (InterruptedException ee) { ee.printStackTrace();}
					continue;
				}catch (IOException e) {
					trytime--;
					AYPLUSLog.logWarning(TAG, "write person to db IOException retry" + trytime);
					e.printStackTrace();
					try { Thread.sleep(300); } catch (InterruptedException ee) { ee.printStackTrace();}
					continue;
				}catch (Exception e) {
					AYPLUSLog.logWarning(TAG, "write person to db Exception retry" + trytime);
					e.printStackTrace();
					break;
				}
			}
			AYPLUSLog.logInfo(TAG, "write person to db ret:" + jsonObj);
			// If every attempt failed, jsonObj is still null here, and the outer Throwable handler
			// turns what follows into a null result.
			JSONObject returnedObj = (JSONObject) jsonObj.opt("entry");
			if (returnedObj != null) {
				String retOid = returnedObj.optString("oid");
				String retId = returnedObj.optString("id");
				// optString returns an empty string for a missing oid. The person keeps its old
				// oid then, but the empty value is still saved and returned below.
				if (!StringUtils.isEmpty(retOid)) {
					person.setOid(retOid);
				}
				// The server answered with a different id than the one sent. The stored guest oid
				// is dropped, and the returned oid is saved under this person's own type.
				if (!StringUtils.isEmpty(retId) && !retId.equals(id)) {
					AYPLUSLog.logInfo(TAG, "remove pref guest oid");
					SocialPrefStore.removeSnsUserOid(context, AYPLUSSocialType.GUEST.getIntValue());
				}
				AYPLUSLog.logInfo(TAG, "update pref oid " + retOid + ", " + snsType);
				SocialPrefStore.saveSnsUserOid(context, retOid, snsType);
				ret = retOid;
			} else {
				ret = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			ret = null;
		}
		
		return ret;
	}

	
	/**
	 * Starts IdFetchTask on a new thread and returns true once it has started, not when the write
	 * has finished. The outcome reaches listener only through that task.
	 */
	static boolean writePersonAsync(Context context, AYPLUSPerson person, SocialHttpClient.ResultCallback listener) {
		boolean ret = false;
		if (context == null || person == null) {
			AYPLUSLog.logWarning(TAG, "async write person to db failed. " + context + ", " + person);
			return ret;
		}
		try {
			new Thread(new IdFetchTask(context, person, listener)).start();
			ret = true;
		} catch (IllegalThreadStateException e) {
			AYPLUSLog.logWarning(TAG, "async write person to db failed. e=" + e);
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Maps a server error object to a listener notification or a login redirect. code and subcode
	 * default to 0 when absent, so the many cases keyed on subcode -1 match only when the server
	 * sends -1 explicitly. A redirect happens only when the case sets redirect and the Bundle's
	 * retry_count is positive. Example: code 190, subcode 463, type "OAuthException", retry_count
	 * 1 leads to redirectLogin. The same error with retry_count 0 reports failure with
	 * AUTHENTICATION_FAIL. Code 503 with subcode -1 reaches the default branch, where 503 / 100 ==
	 * 5 gives SERVER_ERROR.
	 */
	final static void handleErrorResponse(
			final SocialBase base, final Activity activity,
			final AYPLUSSocialResultListener listener, final int operation, final JSONObject error, final Object obj) {
		int mainAction = 1;
		AYPLUSSocialError mainErrorCode = null;
		int retryCount = 0;
		boolean redirect = false;
		Bundle redirectArgument = null;
		if (obj != null && obj instanceof Bundle) {
			redirectArgument = (Bundle) obj;
			// Without a Bundle retryCount stays 0, and a Bundle lacking retry_count gives -1. In
			// both cases no redirect happens, whatever the error code.
			retryCount = redirectArgument.getInt("retry_count", -1);
		}
		
		if (error != null) {
			int code = 0;
			// The keys come from the base instance, so a subclass that renamed keyCode and the
			// others is read correctly here.
			if (error.has(base.keyCode)) {
				code = error.optInt(base.keyCode);
			}
			int subcode = 0;
			if (error.has(base.keySubcode)) {
				subcode = error.optInt(base.keySubcode);
			}
			String type = null;
			if (error.has(base.keyType)) {
				type = error.optString(base.keyType, null);
			}
			String message = null;
			if (error.has(base.keyMessage)) {
				message = error.optString(base.keyMessage, null);
			}
			AYPLUSLog.logWarning(TAG, "handle error " + operation + ", " + code + ", " + subcode + ", " + type + ", " + message);

			switch (code) {
				case 200: {
					switch (subcode) {
						// Code 200 with subcode -1 is an authentication failure only when type
						// matches keyOAuthException, case-insensitively. Another type leaves
						// mainAction 1 and no error code.
						case -1: {
							if (type != null && type.equalsIgnoreCase(base.keyOAuthException)) {
								AYPLUSLog.logWarning(TAG, "handle error insufficient permission");
								redirect = true;
								mainAction = 1;
								mainErrorCode = AYPLUSSocialError.AUTHENTICATION_FAIL;
							}
						}
						break;
						
						default: {
							AYPLUSLog.logWarning(TAG, "handle error unknown subcode " + subcode + ", " + code);
						}
						break;
					}
				}
				break;
				case 190 : {
					switch (subcode) {
						case 458: {
							if (type != null && type.equalsIgnoreCase(base.keyOAuthException)) {
								AYPLUSLog.logWarning(TAG, "handle error user removed the app");
								redirect = true;
								mainAction = 1;
								mainErrorCode = AYPLUSSocialError.AUTHENTICATION_FAIL;
							}
						}
						break;
						
						case 463: {
							if (type != null && type.equalsIgnoreCase(base.keyOAuthException)) {
								AYPLUSLog.logWarning(TAG, "handle error token has expierd");
								redirect = true;
								mainAction = 1;
								mainErrorCode = AYPLUSSocialError.AUTHENTICATION_FAIL;
							}
						}
						break;
						
						case 464: {
							if (type != null && type.equalsIgnoreCase(base.keyOAuthException)) {
								AYPLUSLog.logWarning(TAG, "handle error user needs to log onto the correct url");
								redirect = true;
								mainAction = 1;
								mainErrorCode = AYPLUSSocialError.AUTHENTICATION_FAIL;
							}
						}
						break;
						
						case 467: {
							if (type != null && type.equalsIgnoreCase(base.keyOAuthException)) {
								AYPLUSLog.logWarning(TAG, "handle error token is invalid");
								redirect = true;
								mainAction = 1;
								mainErrorCode = AYPLUSSocialError.AUTHENTICATION_FAIL;
							}
						}
						break;
						
						default: {
							AYPLUSLog.logWarning(TAG, "handle error unknown subcode " + subcode + ", " + code);
						}
						break;
					}
				}
				break;
			
				// A missing token asks for a redirect but leaves mainErrorCode null. If no
				// redirect follows, the listener sees a plain failure.
				case 135 : {
					switch (subcode) {
						case -1: {
							AYPLUSLog.logWarning(TAG, "handle error missing token");
							redirect = true;
						}
						break;
						
						default: {
							AYPLUSLog.logWarning(TAG, "handle error unknown subcode " + subcode + ", " + code);
						}
						break;
					}
				}
				break;
				// A repeated status is reported as failure with no error code, so the listener
				// cannot tell it apart from an unclassified error.
				case 187 : {
					switch (subcode) {
						case -1: {
							AYPLUSLog.logWarning(TAG, "handle error status text has been tweeted already");
							mainAction = 1;
							mainErrorCode = null;
						}
						break;
						
						default: {
							AYPLUSLog.logWarning(TAG, "handle error unknown subcode " + subcode + ", " + code);
						}
						break;
					}
				}
				break;
				case 413 : {
					switch (subcode) {
						case -1: {
							AYPLUSLog.logWarning(TAG, "handle error data size is over the limited");
							mainAction = 1;
							mainErrorCode = AYPLUSSocialError.DATA_SIZE_OVER_LIMITED;
						}
						break;
						
						default: {
							AYPLUSLog.logWarning(TAG, "handle error unknown subcode " + subcode + ", " + code);
						}
						break;
					}
				}
				break;
				// Not-supported with subcode -1 produces action 3 for the listener. Any other
				// subcode is a plain failure. Both carry no error code.
				case 501 : {
					switch (subcode) {
						case -1: {
							AYPLUSLog.logWarning(TAG, "handle error unsupport operation");
							mainAction = 3;
						}
						break;
						
						default: {
							mainAction = 1;
						}
						break;
					}
					mainErrorCode = null;
				}
				break;
				// codes 0 and 4 deliberately fall through to the server error handling of 10
				case 0 : {
					switch (subcode) {
						case -1: {
							AYPLUSLog.logWarning(TAG, "handle error ayplus defined");
						}
						break;
						
						default: {
							AYPLUSLog.logWarning(TAG, "handle error unknown subcode " + subcode + ", " + code);
						}
						break;
					}
				}
				case 4 : {
					switch (subcode) {
						case -1: {
							AYPLUSLog.logWarning(TAG, "handle error rate limited");
						}
						break;
						
						default: {
							AYPLUSLog.logWarning(TAG, "handle error unknown subcode " + subcode + ", " + code);
						}
						break;
					}
				}
				case 10 : {
					switch (subcode) {
						case -1: {
							AYPLUSLog.logWarning(TAG, "handle error unknown server error");
							mainAction = 1;
							mainErrorCode = AYPLUSSocialError.SERVER_ERROR;
						}
						break;
						
						default: {
							AYPLUSLog.logWarning(TAG, "handle error unknown subcode " + subcode + ", " + code);
						}
						break;
					}
				}
				break;
				// An OAuthException type on any code not listed above, except 100, is treated as
				// an authentication failure that may redirect.
				default: {
					if (type != null && (type.equalsIgnoreCase(base.keyOAuthException)) && code != 100) {
						AYPLUSLog.logWarning(TAG, "handle error general oauth exception " + code + ", " + subcode);
						redirect = true;
						mainAction = 1;
						mainErrorCode = AYPLUSSocialError.AUTHENTICATION_FAIL;
					} else if ((code / 100) == 5 && subcode == -1) {
						AYPLUSLog.logWarning(TAG, "handle error general server error " + code + ", " + subcode);
						mainAction = 1;
						mainErrorCode = AYPLUSSocialError.SERVER_ERROR;
					} else {
						AYPLUSLog.logWarning(TAG, "handle error undefined " + code + ", " + subcode);
						mainAction = 1;
						mainErrorCode = null;
					}
				}
				break;
			}
			
			AYPLUSLog.logWarning(TAG, "handle error " + code + ", " + subcode + ", " + type + ", " + message
					+ ", " + operation + ", " + redirectArgument + ", " + redirect + ", " + retryCount);
			// Clearing the Bundle is skipped when redirecting, because RedirectLoginTask needs its
			// contents to repeat the operation.
			if (redirect && retryCount > 0) {
				base.redirectLogin(activity, operation, redirectArgument, listener);
			} else {
				if (redirectArgument != null) {
					redirectArgument.clear();
				}
				base.notifyListener(listener, operation, mainAction, mainErrorCode);
			}
		} else {
			// With no error object, a Bundle obj is cleared the same way and the failure carries
			// no error code.
			if (obj != null && obj instanceof Bundle) {
				((Bundle) obj).clear();
			}
			AYPLUSLog.logWarning(TAG, "handle error unknown error " + error);
			base.notifyListener(listener, operation, 1, null);
		}
	}
	
	
	/**
	 * True only for the UNSET sentinel.
	 */
	static boolean isUnset(int i) {
		return i == UNSET;
	}
	
	
	/**
	 * Blocking: after an SSO login, it fetches the profile through sdkClient.executeRequest on the
	 * calling thread and updates and stores currentPerson. values is checked for null only; its
	 * contents are not read. It returns false on an error entry, an empty oid or any exception.
	 */
	boolean handleSsoAuthResult(Activity activity, Bundle values) {
		if (activity == null || values == null) {
			return false;
		}
		
		String oid = currentPerson.getOid();
		boolean ret = false;
		try {
			Bundle params = new Bundle();
			
			AYPLUSLog.logDebug(TAG, "get user profile after login... " + oid);
			// A temporary person built from stored data carries the current oid and snsType, so
			// the request uses its id group. That person is only updated and logged afterwards.
			AYPLUSPerson person = new AYPLUSPerson(SocialUtils.loadPersonData(activity.getApplicationContext()));
			person.setOid(oid);
			person.setSnsType(snsType);
			String response = sdkClient.executeRequest(person.getIdGroup(), "profile", params, "GET");
			AYPLUSLog.logDebug(TAG, "get user profile " + response);
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(response).optJSONObject("entry");
				if (jsonObject != null && jsonObject.has(keyError)) {
					return false;
				}
				// The oid in the response decides success. An entry without one ends with ret
				// false and currentPerson left untouched.
				oid = jsonObject.optString(keyOid);
				person = updatePersonFromJson(jsonObject, person, snsType);
				if (person == null) {
					AYPLUSLog.logWarning(TAG, "person is null");
				} else {
					AYPLUSLog.logVerbose(TAG, "person " + oid + "\n" + person.toDebugString());
				}
				if (!StringUtils.isEmpty(oid)) {
					currentPerson = updatePersonFromJson(jsonObject, currentPerson, snsType);
					if (currentPerson == null) {
						AYPLUSLog.logWarning(TAG, "current user is null");
					} else {
						AYPLUSLog.logVerbose(TAG, "current user " + currentPerson.toDebugString());						
					}
					// When prefs exist, ret is replaced by the outcome of saveSnsUserOid, so a
					// failed profile save is not reported by itself.
					ret = saveProfile(activity.getApplicationContext(), currentPerson);	
					if (prefs != null) {
						ret = SocialPrefStore.saveSnsUserOid(activity.getApplicationContext(), oid, snsType.getIntValue());
						String guestOid = SocialPrefStore.getSnsUserOid(activity.getApplicationContext(), AYPLUSSocialType.GUEST.getIntValue());
						// The guest oid entry is removed only when the server returned that same
						// oid for the signed-in account.
						if (guestOid != null && guestOid.equals(oid)) {
							SocialPrefStore.removeSnsUserOid(activity.getApplicationContext(), AYPLUSSocialType.GUEST.getIntValue());
						}						
					}
				} else {
					ret = false;
				}
			} catch (JSONException e) {
				AYPLUSLog.logWarning(TAG, "handle sso auth result jsonexception");
				e.printStackTrace();
			}
		} catch (IOException e) {
			AYPLUSLog.logWarning(TAG, "handle sso auth result ioexception");
			e.printStackTrace();
		}catch (Exception e) {
			AYPLUSLog.logWarning(TAG, "handle sso auth result exception");
			e.printStackTrace();
		}
		
		return ret;
	}
	
	
	/**
	 * Schedules RedirectLoginTask on the UI thread and returns true without waiting for it. A null
	 * activity is reported to the listener as a failure.
	 */
	private boolean redirectLogin(
			final Activity activity, final int operation, final Bundle argument, final AYPLUSSocialResultListener listener) {
		if (activity == null) {
			AYPLUSLog.logWarning(TAG, "redirect login failed " + activity);
			notifyListener(listener, operation, 1, null);
			return false;
		}
		AYPLUSLog.logInfo(TAG, "redirect login " + operation + ", " + argument);
		activity.runOnUiThread(new RedirectLoginTask(this, operation, argument, activity, listener));
		
		return true;
	}
	
	
	/**
	 * Returns null when prefs is unset. Otherwise it returns what prefs restores for type.
	 */
	protected AYPLUSSocial.LoginData loadLoginData(final Context context, int type) {
		if (prefs == null) {
			return null;
		}
		return prefs.restoreLoginData(context, type);
	}



	/**
	 * Blocking, like handleSsoAuthResult, but the oid and sns id come from the dialog's values
	 * under "oid" and "sns_id". Both must be non-empty. The oid stored in prefs is the one from
	 * values, not one from the response.
	 */
	boolean handleDialogAuthResult(Activity activity, Bundle values) {
		if (activity == null || values == null) {
			return false;
		}
	
		String oid = values.getString("oid");
		String snsId = values.getString("sns_id");
		
		if (StringUtils.isEmpty(oid) || StringUtils.isEmpty(snsId)) {
			AYPLUSLog.logWarning(TAG, "handle dialog auth fail " + oid + ", " + snsId);
			return false;
		}
	
		boolean ret = false;
		try {
			Bundle params = new Bundle();
			
			AYPLUSLog.logDebug(TAG, "get user profile after login... " + oid + ", " + snsId);
			AYPLUSPerson person = new AYPLUSPerson(SocialUtils.loadPersonData(activity.getApplicationContext()));
			person.setOid(oid);
			person.setSnsId(snsId);
			person.setSnsType(snsType);
			String response = sdkClient.executeRequest(person.getIdGroup(), "profile", params, "GET");
			AYPLUSLog.logDebug(TAG, "get user profile " + response);
			
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(response).optJSONObject("entry");
				if (jsonObject != null && jsonObject.has(keyError)) {
					return false;
				}

				// A missing entry reaches updatePersonFromJson as null, which leaves currentPerson
				// unchanged, and the stored profile is still written.
				currentPerson = updatePersonFromJson(jsonObject, currentPerson, snsType);
				if (currentPerson == null) {
					AYPLUSLog.logWarning(TAG, "current user is null");
				} else {
					AYPLUSLog.logVerbose(TAG, "current user " + currentPerson.toDebugString());						
				}
				ret = saveProfile(activity.getApplicationContext(), currentPerson);
				if (prefs != null) {
					ret = SocialPrefStore.saveSnsUserOid(activity.getApplicationContext(), oid, snsType.getIntValue());
					String guestOid = SocialPrefStore.getSnsUserOid(activity.getApplicationContext(), AYPLUSSocialType.GUEST.getIntValue());
					if (guestOid != null && guestOid.equals(oid)) {
						SocialPrefStore.removeSnsUserOid(activity.getApplicationContext(), AYPLUSSocialType.GUEST.getIntValue());
					}
				}				
			} catch (JSONException e) {
				AYPLUSLog.logWarning(TAG, "handle dialog auth result jsonexception");
				e.printStackTrace();
				ret = false;
			}
		} catch (IOException e) {
			AYPLUSLog.logWarning(TAG, "handle dialog auth result ioexception");
			e.printStackTrace();
			ret = false;
		}catch (Exception e) {
			AYPLUSLog.logWarning(TAG, "handle dialog auth result exception");
			e.printStackTrace();
			ret = false;
		}
		
		return ret;
	}
	
	
	/**
	 * Copies the fields of a server profile object into person and returns that same instance. A
	 * null person returns null, and a null object returns person unchanged.
	 */
	private AYPLUSPerson updatePersonFromJson(JSONObject jsonObject, AYPLUSPerson person, AYPLUSSocialType snsType) {
		if (person == null) {
			AYPLUSLog.logWarning(TAG, "update json to person failed. no instance");
			return person;
		}
		if (jsonObject == null) {
			AYPLUSLog.logWarning(TAG, "update json to person failed. no data");
			return person;
		}
		AYPLUSLog.logVerbose(TAG, "update json to person " + jsonObject);
		String userOid 	= jsonObject.optString(keyOid, null);
		// The same keyId value is used as both the sns id and the uid.
		String userSnsId = jsonObject.optString(keyId, null);
		String userId = jsonObject.optString(keyId, null);
		String userName = jsonObject.optString(keyName, null);
		String userFirstName = jsonObject.optString(keyFirstName, null);
		String userLastName = jsonObject.optString(keyLastName, null);
		String userUserName = jsonObject.optString(keyUsername, null);
		String userGender = jsonObject.optString(keyGender, null);
		String userLocale = jsonObject.optString(keyLocale, null);
		String userBirthday = jsonObject.optString(keyBirthday, null);
		String userEmail = jsonObject.optString(keyEmail, null);
		
		String userHeadUrl = null;
		JSONObject picture = jsonObject.optJSONObject(keyPicture);
		if (picture != null) {
			JSONObject data = picture.optJSONObject(keyData);
			if (data != null) {
				userHeadUrl = (String) data.opt(keyUrl);
			}
		}
		AYPLUSLog.logDebug(TAG, "update json to person " + userOid + ", " + userId + ", " + userName + ", "
					+ userFirstName + ", " + userLastName + ", " + userUserName + ", " + userName + ", " + userGender + ", " 
					+ userLocale + userBirthday + ", " + userEmail + ", " + userHeadUrl);
			
		// The oid is overwritten only by a non-empty value. Every other field below is overwritten
		// even when the entry lacks it, which sets it to null.
		if (!StringUtils.isEmpty(userOid)) {
			person.setOid(userOid);
		}
		person.setSnsId(userSnsId);
		person.setSnsType(snsType);
		person.setUid(userId);
		person.setName(userName);
		person.setFirstName(userFirstName);
		person.setLastName(userLastName);
		person.setUserName(userUserName);
		// The nickname is taken from the name field, not from a separate property.
		person.setNickName(userName);
		if (userGender != null && userGender.equalsIgnoreCase("male")) {
			person.setGender(AYPLUSSocialGender.MALE);
		} else if (userGender != null && userGender.equalsIgnoreCase("female")) {
			person.setGender(AYPLUSSocialGender.FEMALE);
		} else {
			person.setGender(AYPLUSSocialGender.UNKNOWN);				
		}
		person.setThumbnailUrl(userHeadUrl);
		person.setLocale(userLocale);
		person.setBirthday(formatBirthday(userBirthday));
		person.setEmail(userEmail);
		return person;
	}
	
	
	/**
	 * Turns "MM/dd/yyyy" into "yyyy-MM-dd", or a year-less "MM/dd" into "MM-dd", using the default
	 * locale. For example, "03/15/1990" becomes "1990-03-15" and "03/15" becomes "03-15". null, or
	 * text matching neither form, returns null.
	 */
	private static String formatBirthday(String birthday) {
		String result = null;
		if (birthday == null) {
			AYPLUSLog.logWarning(TAG, "format birthday failed.");
		} else {
			SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
			try {
				Date date = fmt.parse(birthday);
				fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				result = fmt.format(date);
			} catch (ParseException e) {
				AYPLUSLog.logWarning(TAG, "format birthday failed. " + e);
				e.printStackTrace();
				fmt = new SimpleDateFormat("MM/dd", Locale.getDefault());
				try {
					Date date = fmt.parse(birthday);
					fmt = new SimpleDateFormat("MM-dd", Locale.getDefault());
					result = fmt.format(date);
				} catch (ParseException e1) {
					AYPLUSLog.logWarning(TAG, "format birthday failed. " + e);
					e.printStackTrace();
				}
			}
		}
		return result;
	}


	/**
	 * True only when the access data could be restored and the session is valid. On failure it
	 * wipes the stored access data and resets currentPerson to guest through cleanAuthorizedData,
	 * so a later redirect starts from a clean state.
	 */
	private boolean ensureAuthorized(Activity activity) {
		boolean result = false;
		if (activity == null || sdkClient == null) {
			AYPLUSLog.logDebug(TAG, "is authorized fail. not initial" + activity + ", " + sdkClient);
			return result;
		}
		// restoreAccessData already returns isSessionValid, so both flags are checked and logged
		// separately for diagnosis.
		boolean restoreOk = restoreAccessData(activity);
		boolean sessionOk = isSessionValid();
		if (restoreOk && sessionOk) {
			AYPLUSLog.logDebug(TAG, "is authorized " + restoreOk + ", " + sessionOk);
			result = true;
		} else {
			AYPLUSLog.logDebug(TAG, "not authorized " + restoreOk + ", " + sessionOk);
			cleanAuthorizedData(activity.getApplicationContext(), currentPerson);
		}
		return result;
	}	
		
		
	
	/**
	 * Forwards an activity result to sdkClient together with the current person's id group.
	 * Without sdkClient, the result is only logged.
	 */
	public void onAuthorizeResult(int requestCode, int resultCode, Intent data) {
		if (sdkClient != null) {
			sdkClient.onActivityResult(requestCode, resultCode, data, currentPerson.getIdGroup());
		} else {
			AYPLUSLog.logWarning(TAG, "authorize callback failed. not initialize yet " + requestCode + ", " + resultCode + ", " + data);
		}
	}

	// Re-runs an operation after login; operations: 2 profile, 3 text post, 4 image post, 5 friends, 6 invite.
	final void handleRedirect(Activity activity, int operation, Bundle argument, AYPLUSSocialResultListener listener) {
		// The retry_count saved in the Bundle is passed back into the request. A Bundle without it
		// yields 0, which makes the request skip its authorization check. Operations other than 2
		// through 6 do nothing and notify no listener.
		if (operation == 2) {
			if (argument != null) {
				requestProfile(activity, argument.getInt("retry_count", 0), listener);
			} else {
				AYPLUSLog.logWarning(TAG, "handle redirect fail. no data " + operation + ", " + listener + ", " + activity);
				notifyListener(listener, operation, 1, AYPLUSSocialError.NO_DATA);
			}
		} else if (operation == 3) {
			if (argument != null) {
				int retryCount = argument.getInt("retry_count", 0);
				String message = argument.getString("message");
				String link = argument.getString("link");
				String description = argument.getString("description");
				String feedId = argument.getString("feedid");
				// The values are read before clearing, because the Bundle is no longer needed once
				// the new request builds its own.
				argument.clear();
				doPostText(activity, message, link, description, feedId, retryCount, listener);
			} else {
				AYPLUSLog.logWarning(TAG, "handle redirect fail. no data " + operation + ", " + listener + ", " + activity);
				notifyListener(listener, operation, 1, AYPLUSSocialError.NO_DATA);
			}
		} else if (operation == 4) {
			if (argument != null) {
				int retryCount = argument.getInt("retry_count", 0);
				String message = argument.getString("message");
				byte[] photo = argument.getByteArray("photo");
				argument.clear();
				postImage(activity, message, photo, retryCount, listener);
			} else {
				AYPLUSLog.logWarning(TAG, "handle redirect fail. no data " + operation + ", " + listener + ", " + activity);
				notifyListener(listener, operation, 1, AYPLUSSocialError.NO_DATA);
			}
		} else if (operation == 5) {
			if (argument != null) {
				requestFriends(activity, argument.getInt("retry_count", 0), listener);
			} else {
				AYPLUSLog.logWarning(TAG, "handle redirect fail. no data " + operation + ", " + listener + ", " + activity);
				notifyListener(listener, operation, 1, AYPLUSSocialError.NO_DATA);
			}
		} else if (operation == 6) {
			if (argument != null) {
				int retryCount = argument.getInt("retry_count", 0);
				String[] ids = argument.getStringArray("ids_array");
				String title = argument.getString("title");
				String message = argument.getString("message");
				argument.clear();
				sendInvite(activity, ids, title, message, retryCount, listener);
			} else {
				AYPLUSLog.logWarning(TAG, "handle redirect fail. no data " + operation + ", " + listener + ", " + activity);
				notifyListener(listener, operation, 1, AYPLUSSocialError.NO_DATA);
			}
		}
	}

	/**
	 * Starts sdkClient.authorize with the configured permissions. AuthCallback carries the
	 * operation, the argument Bundle and both listeners for use after authorization. It returns
	 * true once authorize has been called, not when it succeeds.
	 */
	protected boolean authorizeAndRun(
			Activity activity, int operation, Bundle argument,
			AYPLUSSocialResultListener fallbackListener, AYPLUSSocialResultListener listener) {
		boolean ret = false;
		if (activity == null || sdkClient == null) {
			AYPLUSLog.logWarning(TAG, "authorize failed. illegal argument " + activity + ", " + sdkClient);
			return ret;
		}
		sdkClient.authorize(activity, currentPerson.getIdGroup(), permissions, new AuthCallback(this, operation, argument, activity, listener, fallbackListener));
		ret = true;
		return ret;
	}

	
	/**
	 * Returns the token as a Bundle, or null before restoreAccessData or a subclass has set
	 * accessToken.
	 */
	final Bundle getAccessBundle() {
		Bundle result = null;
		if (accessToken != null) {
			result = accessToken.toBundle();
		} else {
			AYPLUSLog.logWarning(TAG, "get access data bundle failed. no data");
		}
		return result;
	}


	/**
	 * Delegates to sdkClient; false while sdkClient is unset.
	 */
	public boolean isSessionValid() {
		boolean ret = false;
		if (sdkClient != null) {
			ret = sdkClient.isSessionValid();
		} else {
			AYPLUSLog.logWarning(TAG, "is session valid failed. not initialize");
		}
		return ret;
	}

	
	/**
	 * Queues ProfileRequestTask on the worker thread and returns whether it was scheduled. The
	 * result arrives later through the listener.
	 */
	public boolean requestProfile(
			final Activity activity, final int retryCount, final AYPLUSSocialResultListener listener) {
		boolean noError = true;
		if (activity == null || sdkClient == null) {
			AYPLUSLog.logWarning(TAG, "adp request profile failed. illegal argument " + activity + ", " + sdkClient + ", " + retryCount);
			return false;
		}
		AYPLUSLog.logWarning(TAG, "adp request profile " + retryCount);
		Bundle args = new Bundle();
		args.putInt("retry_count", retryCount);
		// Authorization is checked only when retryCount is positive; with 0 the request is
		// posted unchecked. When unauthorized, the Bundle holding retry_count goes to
		// redirectLogin.
		if (retryCount > 0 && !ensureAuthorized(activity)) {
			noError = redirectLogin(activity, 2, args, listener);
			return noError;
		}
		if (workerHandler != null) {
			// The task gets an empty Bundle. retry_count lives only in args, which is used only
			// for the redirect above.
			Bundle arg = new Bundle();
			workerHandler.post(new ProfileRequestTask(this, activity, listener, arg));
		} else {
			AYPLUSLog.logWarning(TAG, "adp request profile not run, no handler");
			notifyListener(listener, 2, 1, null);
			noError = false;
		}
		return noError;
	}

	public abstract boolean login(
			Activity activity, AYPLUSSocial.LoginData loginData, AYPLUSSocialResultListener listener);
	
	/**
	 * Clears the local access data and profile, then the stored login data for snsType, and then
	 * asks the server to expire the session. LogoutCallback reports the final outcome. The id
	 * group is read after the local cleanup has reset currentPerson.
	 */
	public boolean logout(final Activity activity, final AYPLUSSocialResultListener listener) {
		boolean noError = true;
		if (activity == null || asyncRunner == null) {
			AYPLUSLog.logWarning(TAG, "adp logout failed. illegal argument " + activity + ", " + asyncRunner);
			return false;
		}
		AYPLUSLog.logVerbose(TAG, "adp logout");
		cleanAuthorizedData(activity.getApplicationContext(), currentPerson);
		cleanLoginData(activity.getApplicationContext(), snsType.getIntValue());
		LogoutCallback callback = new LogoutCallback(activity, listener);
		asyncRunner.expireSessionAsync(activity.getApplicationContext(), currentPerson.getIdGroup(), callback);
		
		return noError;
	}

	
	public abstract boolean postComment(
			Activity activity, String message, String feedId, final AYPLUSSocialResultListener listener);
	
	
	public abstract boolean postFeed(
			Activity activity, String message, String linkUrl, String linkImage, final AYPLUSSocialResultListener listener);
	

	/**
	 * Shared by the text-post entry points. msg keeps retry_count for a possible redirect, and
	 * args is a separate copy of the message fields without it. feedid is included only when
	 * non-empty in both.
	 */
	protected boolean doPostText(
			Activity activity, String message, String link, String description, String feedId, int retryCount, final AYPLUSSocialResultListener listener) {
		boolean noError = true;
		if (activity == null || sdkClient == null) {
			AYPLUSLog.logWarning(TAG, "adp post txt failed. illegal argument "
					+ activity + ", " + sdkClient + ", " + message + ", " + link + ", " + description + ", " + feedId + ", " + retryCount);
			return false;
		}
		
		Bundle msg = new Bundle();
		msg.putString("message", message);
		msg.putString("link", link);
		msg.putString("description", description);
		if (!StringUtils.isEmpty(feedId)) {
			msg.putString("feedid", feedId);
		}
		msg.putInt("retry_count", retryCount);
		AYPLUSLog.logDebug(TAG, "adp post txt " + message + ", " + link + ", " + description + ", " + feedId + ", " + retryCount);
		
		if (retryCount > 0 && !ensureAuthorized(activity)) {
			noError = redirectLogin(activity, 3, msg, listener);
			return noError;
		}
		
		// Both Bundles go to PostTextTask. FeedCallback clears the Bundle it receives once the
		// post has finished.
		if (workerHandler != null) {
			Bundle args = new Bundle();
			args.putString("message", message);
			args.putString("link", link);
			args.putString("description", description);
			if (!StringUtils.isEmpty(feedId)) {
				args.putString("feedid", feedId);
			}
			workerHandler.post(new PostTextTask(this, activity, listener, msg, args));
		} else {
			AYPLUSLog.logWarning(TAG, "adp post txt not run, no handler");
			notifyListener(listener, 3, 1, null);
			noError = false;
		}
		return noError;
	}
	
		

	/**
	 * A null photo is rejected before any work. The bytes are placed in both msg and argument, so
	 * a redirect can repeat the upload with the same image.
	 */
	public boolean postImage(
			final Activity activity, String message, final byte[] photo,
			int retryCount, final AYPLUSSocialResultListener listener) {
		boolean noError = true;
		if (activity == null || sdkClient == null || photo == null) {
			AYPLUSLog.logWarning(TAG, "adp post img failed. illegal argument " + activity + ", " + sdkClient + ", " + message + ", " + photo + ", " + retryCount);
			return false;
		}
		
		Bundle msg = new Bundle();
		msg.putString("message", message);
		msg.putByteArray("photo", photo);
		msg.putInt("retry_count", retryCount);
		AYPLUSLog.logDebug(TAG, "adp post img " + message + ", " + photo + ", " + retryCount);
		
		if (retryCount > 0 && !ensureAuthorized(activity)) {
			noError = redirectLogin(activity, 4, msg, listener);
			return noError;
		}
		
		if (workerHandler != null) {
			Bundle argument = new Bundle();
			argument.putString("message", message);
			argument.putByteArray("photo", photo);
			workerHandler.post(new PhotoUploadTask(this, activity, listener, argument, msg));
		} else {
			AYPLUSLog.logWarning(TAG, "adp post img not run, no handler");
			notifyListener(listener, 4, 1, null);
			noError = false;
		}
		return noError;
	}

	
	/**
	 * title is stored under "title" and message under "message", where handleRedirect reads them
	 * back, so a redirected call passes the same values again. message must be non-empty.
	 */
	public boolean sendInvite(
			final Activity activity, String[] ids, String title, String message, int retryCount, final AYPLUSSocialResultListener listener) {
		boolean noError = true;
		// title may be null, but message may not. Unlike the other requests, the dialog is shown
		// directly on the calling thread through sdkClient.showDialog rather than posted to
		// workerHandler.
		if (activity == null || sdkClient == null || StringUtils.isEmpty(message)) {
			AYPLUSLog.logWarning(TAG, "adp send request failed. liiegal argument " + activity + ", " + sdkClient + ", " + message + ", " + retryCount);
			return false;
		}
		
		Bundle msg = new Bundle();
		msg.putString("message", message);
		msg.putString("title", title);
		if (ids != null && ids.length > 0) {
			msg.putStringArray("ids_array", ids);
		}
		msg.putInt("retry_count", retryCount);
		AYPLUSLog.logDebug(TAG, "adp send request " + ids + ", " + title + ", " + message + ", " + retryCount);
		
		if (retryCount > 0 && !ensureAuthorized(activity)) {
			noError = redirectLogin(activity, 6, msg, listener);
			return noError;
		}
		
		// Non-empty ids are joined with commas. For example, {"a", "", "b"} gives "a,b". If every
		// id is empty, "to" is stored as an empty string.
		if (ids != null && ids.length > 0) {
			String to = "";
			for (int i = 0; i < ids.length; i++) {
				String id = ids[i];
				if (!StringUtils.isEmpty(id)) {
					if (to.length() > 0) {
						to += ",";
					}
					to += id;
				}
			}
			AYPLUSLog.logDebug(TAG, "adp send request to " + to);
			if (to != null) {
				msg.putString("to", to);				
			}
		}
		// The array is removed once the joined "to" value is in place, so the dialog Bundle
		// carries message, title, retry_count and to.
		msg.remove("ids_array");
		sdkClient.showDialog(activity, currentPerson.getIdGroup(), "invite", msg, new SendRequestCallback(SocialBase.this, listener, msg));
		return noError;
	}

	
	protected boolean restoreAccessData(final Context context) {
		boolean ret = false;
		
		if (context == null || prefs == null || sdkClient == null) {
			AYPLUSLog.logWarning(TAG, "restore access data failed. " + context + ", " + prefs + ", " + sdkClient);
			return ret;
		}
		// Access data for snsType is created on first use. prefs.restoreAccessData then supplies the
		// object used from here on, which is also pushed into sdkClient. Returns the session
		// validity.
		if (accessToken == null) {
			accessToken = SnsAccessFactory.createAccessData(snsType);
		}
		// The returned object replaces accessToken, so whatever prefs restores is also what
		// sdkClient receives on the next line.
		accessToken = prefs.restoreAccessData(context, accessToken);
		if (sdkClient != null) {
			sdkClient.setAccessData(accessToken);
		}
		AYPLUSLog.logDebug(TAG, "restore access data " + (accessToken == null ? "null" : accessToken.describe()));
		ret = isSessionValid();
		return ret;
	}	

	
	/**
	 * Hands token to prefs for storage. It returns false when the context, prefs or token is
	 * missing.
	 */
	protected boolean saveAccessData(final Context context, SnsAccessFactory.AccessData token) {
		boolean ret = false;
		if (context == null || prefs == null || token == null) {
			AYPLUSLog.logWarning(TAG, "save access data failed. " + context + ", " + prefs + ", " + context);
			return ret;
		}		
		ret = prefs.saveAccessData(context, token);
		return ret;
	}
	
	
	
	
	/**
	 * Writes person to prefs. It returns false when prefs is unset, which callers such as
	 * ProfileCallback ignore.
	 */
	protected boolean saveProfile(final Context context, AYPLUSPerson person) {
		boolean ret = false;
		if (context == null || prefs == null || person == null) {
			AYPLUSLog.logWarning(TAG, "save profile failed. " + context + ", " + prefs + ", " + person);
			return ret;
		}
		AYPLUSLog.logDebug(TAG, "save profile");
		ret = prefs.savePerson(context, person);
		
		return ret;
	}

	/**
	 * Fills person from prefs only when a stored uid and name exist and the stored type equals
	 * this adapter's snsType. Any other state clears that stored user and resets person to guest
	 * through cleanProfile, returning false.
	 */
	protected boolean restoreProfile(final Context context, AYPLUSPerson person) {
		boolean ret = false;
		if (context == null || prefs == null || person == null) {
			AYPLUSLog.logWarning(TAG, "restore profile failed. " + context + ", " + prefs + ", " + person);
			return ret;
		}
		String userId = prefs.getUserUid(context);
		String userName = prefs.getUserName(context);
		int type = prefs.getSnsType(context);
		if (userId == null || userName == null || type != snsType.getIntValue()) {
			AYPLUSLog.logDebug(TAG, "restore profile failed " + userId + ", " + userName + ", " + type + ", " + snsType.getIntValue());
			cleanProfile(context, person);
		} else {
			AYPLUSLog.logDebug(TAG, "restore profile " + type);
			// The oid comes from the per-type oid store. The other fields come from the single
			// stored user.
			person.setOid(SocialPrefStore.getSnsUserOid(context, type));
			person.setUid(prefs.getUserUid(context));
			person.setSnsId(prefs.getSnsId(context, type));
			person.setName(prefs.getUserName(context));
			person.setThumbnailUrl(prefs.getHeadUrl(context));
			person.setSnsType(AYPLUSSocialType.valueOf(type));
			person.setFirstName(prefs.getFirstName(context));
			person.setLastName(prefs.getLastName(context));
			person.setUserName(prefs.getUserUserName(context));
			person.setNickName(prefs.getNickName(context));
			person.setGender(AYPLUSSocialGender.valueOf(prefs.getGender(context)));
			person.setBirthday(prefs.getBirthday(context));
			person.setEmail(prefs.getEmail(context));
			person.setLocale(prefs.getLocale(context));
			ret = true;
			
		}
		
		return ret;
	}
	/**
	 * Resets person to guest using the stored guest oid, drops the cached friend list and clears
	 * the stored user for snsType. It returns the result of that clear.
	 */
	protected boolean cleanProfile(final Context context, AYPLUSPerson person) {
		boolean ret = false;
		if (context != null && prefs != null && person != null) {
			String guestOid = SocialPrefStore.getSnsUserOid(context, AYPLUSSocialType.GUEST.getIntValue());
			AYPLUSLog.logDebug(TAG, "clean profile " + guestOid);
			person.resetToGuest(guestOid);
			friends = null;
			ret = prefs.clearSnsUser(context, snsType.getIntValue());
		} else {
			AYPLUSLog.logWarning(TAG, "clean profile failed. " + context + ", " + prefs + ", " + person);				
		}
		
		return ret;
	}
	/**
	 * Returns the shared array itself, which may be null or contain null entries for friends that
	 * failed to parse.
	 */
	public AYPLUSPerson[] getFriends() {
		AYPLUSLog.logDebug(TAG, "adp get friends list " + friends);
		return friends;
	}
	
	/**
	 * Does nothing while sdkClient is unset.
	 */
	protected final void dismissDialog() {
		if (sdkClient != null) {
			sdkClient.dismissDialog();
		}	
	}
	/**
	 * Queues FriendsRequestTask on the worker thread. FriendsCallback stores the parsed list in
	 * friends before notifying the listener.
	 */
	public boolean requestFriends(final Activity activity, int retryCount, final AYPLUSSocialResultListener listener) {
		boolean noError = true;
		if (activity == null || sdkClient == null) {
			AYPLUSLog.logWarning(TAG, "adp request friends failed. illegal argument "
					+ activity + ", " + sdkClient + ", " + retryCount);
			return false;
		}
		AYPLUSLog.logDebug(TAG, "adp request friends " + retryCount);
		Bundle msg = new Bundle();
		msg.putInt("retry_count", retryCount);
		// Same rule as the other requests: the check runs only for a positive retryCount.
		if (retryCount > 0 && !ensureAuthorized(activity)) {
			noError = redirectLogin(activity, 5, msg, listener);
			return noError;
		}
		if (workerHandler != null) {
			Bundle argument = new Bundle();
			workerHandler.post(new FriendsRequestTask(this, activity, listener, argument));
		} else {
			AYPLUSLog.logWarning(TAG, "adp request friends not run, no handler");
			notifyListener(listener, 5, 1, null);
			noError = false;
		}
		return noError;
	}
	
	
	
	// action: 0 success, 1 failure, 3 unsupported operation
	final boolean notifyListener(
			final AYPLUSSocialResultListener listener, final int operation, final int action, final Object obj) {
		// Returns true once a ResultNotifier is posted to mainHandler, so delivery is asynchronous
		// even when called on the main thread. A null listener posts nothing and returns false.
		boolean ret = false;
		if (listener != null) {
			if (mainHandler != null) {
				mainHandler.post(new ResultNotifier(this, operation, action, obj, listener));
				ret = true;
			} else {
				AYPLUSLog.logWarning(TAG, "social listener not run, no handler " + operation + ", " + action + ", " + obj);
			}
		}
		return ret;
	}
	
	/**
	 * Blocking call on the caller's thread. It returns null when the session is invalid or on any
	 * failure. A parsed list is also kept in the friends field, where getFriends finds it.
	 */
	public AYPLUSPerson[] requestFriendsSync(final Activity activity) {
		// The local variable shadows the field. The chained assignment below updates both.
		AYPLUSPerson[] friends = null;
		if (activity == null || sdkClient == null) {
			AYPLUSLog.logWarning(TAG, "adp sync request friends failed. illegal argument " + activity + ", " + sdkClient);
			return null;
		}
		if (!isSessionValid()) {
			AYPLUSLog.logWarning(TAG, "adp sync request friends not run. session invalid");
			return null;
		}
		
		try {
			Bundle msg = new Bundle();
			String response = sdkClient.executeRequest(currentPerson.getIdGroup(), "friends", msg, "GET");
			friends = this.friends = parseFriendList(response);
		} catch (Throwable e) {
			AYPLUSLog.logWarning(TAG, "adp sync request friends error " + e);
			e.printStackTrace();
		}

		return friends;
	}

	/**
	 * Turns a raw friends response into an array. An error entry only logs and returns null. A
	 * body that is not JSON returns null through the catch.
	 */
	private AYPLUSPerson[] parseFriendList(String response) {
		JSONObject jsonObject;
		AYPLUSPerson[] friendList = null;
		try {
			AYPLUSLog.logVerbose(TAG, "handle friend list response " + response);
			jsonObject = new JSONObject(response).optJSONObject("entry");
			if (jsonObject != null && jsonObject.has(keyError)) {
				JSONObject error = jsonObject.getJSONObject(keyError);
				if (error != null) {
					int code = 0;
					if (error.has(keyCode)) {
						code = error.getInt(keyCode);
					}
					int subcode = 0;
					if (error.has(keySubcode)) {
						subcode = error.getInt(keySubcode);
					}
					String type = null;
					if (error.has(keyType)) {
						type = error.getString(keyType);
					}
					AYPLUSLog.logWarning(TAG, "handle friend list response error " + code + ", " + subcode + ", " + type);
					// The branches differ only in their log text; both return null to the caller.
					if (code == 200 || (code == 190 && subcode == 458) || type.equalsIgnoreCase(keyOAuthException)) {
						AYPLUSLog.logWarning(TAG, "handle friend list response not authorize yet");
					} else {
						AYPLUSLog.logWarning(TAG, "handle friend list response unhandle error " + code + ", " + subcode + ", " + type);
					}
				} else {
					AYPLUSLog.logWarning(TAG, "handle friend list response unknown error " + response);
				}
			} else {
				friendList = parseFriendsJson(jsonObject);
			}
		} catch (JSONException e) {
			AYPLUSLog.logWarning(TAG, "handle friend list response unhandle reposnse " + response);
			e.printStackTrace();
		}

		return friendList;
	}
	
	/**
	 * Builds one AYPLUSPerson per element of the entry's data array. It returns null for a null
	 * entry or an unexpected failure, and an empty array when data is missing.
	 */
	final AYPLUSPerson[] parseFriendsJson(JSONObject jsonObject) {
		// Resets the shared list before parsing. Callers that assign the result, such as
		// FriendsCallback, store the new list again.
		friends = null;
		AYPLUSPerson[] result = null;
		try {
			if (jsonObject == null) {
				AYPLUSLog.logWarning(TAG, "generate friend list failed " + jsonObject);
				return result;
			}
			JSONObject friendObject = null;

			String uid = null;
			String name = null;
			String pictureUrl = null;
			String firstName = null;
			String lastName = null;
			String nickname = null;
			String userName = null;
			String gender = null;
			String locale = null;
			String birthday = null;
			String email = null;
			AYPLUSSocialType type = this.snsType;
			
			JSONArray friendsArray = jsonObject.optJSONArray(keyData);
			if (friendsArray == null) {
				AYPLUSLog.logWarning(TAG, "no friends?");
				result = new AYPLUSPerson[0];
			} else {
				AYPLUSLog.logDebug(TAG, "generate friend list size="+ friendsArray.length());
				// An empty data array gives an empty result array too: a user with no friends.
				result = new AYPLUSPerson[friendsArray.length()];
				for (int i = 0; i < friendsArray.length(); i++) {
					try {
						// A failure on one element, such as a non-object item or a picture without
						// a url, leaves result[i] null and parsing goes on with the next index.
						friendObject = friendsArray.getJSONObject(i);
						pictureUrl = null;
						uid = friendObject.optString(keyId, null);
						name = friendObject.optString(keyName, null);
						JSONObject picture = friendObject.optJSONObject(keyPicture);
						
						if (picture != null) {
							JSONObject data = picture.optJSONObject(keyData);
							if (data != null) {
								// get throws JSONException when url is absent. That skips this
								// friend, whereas updatePersonFromJson tolerates a missing url.
								pictureUrl = (String) data.get(keyUrl);
							}
						}	 
						firstName = friendObject.optString(keyFirstName, null);
						lastName = friendObject.optString(keyLastName, null);
						// The nickname is read from the first-name key and replaces the name-based
						// nickname that was set a few lines below, because setNickName is called
						// twice.
						nickname = friendObject.optString(keyFirstName, null);
						userName = friendObject.optString(keyName, null);
						birthday = formatBirthday(friendObject.optString(keyBirthday, null));
						email = friendObject.optString(keyEmail, null);
						locale = friendObject.optString(keyLocale, null);
						
						gender = friendObject.optString(keyGender, null);
						AYPLUSLog.logVerbose(TAG, " " + i + ", id=" + uid + ", name=" + name + ", pic=" + pictureUrl);
						AYPLUSPerson friend = new AYPLUSPerson();
						friend.setSnsType(type);
						friend.setUid(uid);
						friend.setName(name);
						friend.setNickName(name);
						friend.setThumbnailUrl(pictureUrl);
						friend.setFirstName(firstName);
						friend.setLastName(lastName);
						friend.setNickName(nickname);
						friend.setUserName(userName);
						friend.setBirthday(birthday);
						friend.setEmail(email);
						friend.setLocale(locale);
						if (gender != null && gender.equalsIgnoreCase("male")) {
							friend.setGender(AYPLUSSocialGender.MALE);
						} else if (gender != null && gender.equalsIgnoreCase("female")) {
							friend.setGender(AYPLUSSocialGender.FEMALE);
						} else {
							friend.setGender(AYPLUSSocialGender.UNKNOWN);				
						}
						
						// The index matches the source array, so the positions of skipped elements
						// stay null.
						result[i] = friend;
					} catch (JSONException e) {
						AYPLUSLog.logWarning(TAG, "generate friend list failed. " + friendObject);
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			AYPLUSLog.logWarning(TAG, "generate friend list failed. " + jsonObject);
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	
	/**
	 * Clears the token held here and the one held by sdkClient, in case they are different
	 * objects, then clears the stored access data. It returns the prefs result.
	 */
	protected boolean cleanAccessData(final Context context) {
		boolean ret = false;
		if (context == null || prefs == null || sdkClient == null) {
			AYPLUSLog.logWarning(TAG, "clean access data failed. " + context + ", " + prefs + ", " + sdkClient);
			return ret;
		}
		AYPLUSLog.logDebug(TAG, "clean access data " + (accessToken == null ? "null" : accessToken.describe())
				+ " mSns " + (sdkClient.accessData == null ? "null" : sdkClient.accessData.describe()));
		if (accessToken != null) {
			accessToken.clear();
		}
		if (sdkClient.accessData != null) {
			sdkClient.accessData.clear();
		}
		ret = prefs.clearAccessData(context);
		
		return ret;
	}
	
	/**
	 * Clears all preferences only when the stored login type equals type. This keeps a logout of
	 * one network from erasing the login saved for another.
	 */
	protected final boolean cleanLoginData(Context context, int type) {
		boolean ret = false;
		if (prefs != null) {
			int loginType = prefs.getLoginType(context);
			if (loginType == type) {
				ret = prefs.clearAllPrefs(context);
			} else {
				AYPLUSLog.logWarning(TAG, "clean login data failed. wrong sns type " + loginType + ", " + type);
			}
		}
		return ret;
	}

	
	/**
	 * Stores the login data through prefs; false while prefs is unset.
	 */
	protected final boolean saveLoginData(Context context, AYPLUSSocial.LoginData data) {
		if (prefs == null) {
			return false;
		}
		return prefs.saveLoginData(context, data);
	}

	
	/**
	 * Runs cleanAccessData and then cleanProfile. With &&, the profile is not reset when clearing
	 * the access data fails, for example while prefs or sdkClient is unset.
	 */
	protected boolean cleanAuthorizedData(final Context context, AYPLUSPerson person) {
		boolean ret = false;
		AYPLUSLog.logDebug(TAG, "clean authorized data");
		if (cleanAccessData(context) && cleanProfile(context, person)) {
			ret = true;
		}
		return ret;
	}
}
