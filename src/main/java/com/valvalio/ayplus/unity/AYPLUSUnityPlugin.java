/*
 * Bridges a Unity game to the AYHook service: Unity calls these public methods, and most of them
 * post their work to the current activity's UI thread and forward it to one shared AYHook
 * instance. Results come back through a single AYHookListener, which turns each hook id and result
 * code into a string. It sends that string to the Unity object named at init, under a method name
 * chosen by hook id. AYInit must run before any other API method, because it creates the AYHook
 * that all of them use and stores the target Unity object name. Country-code results are expanded
 * into a pricing string from a local JSON config, which is refreshed from the configured URL when
 * it is flagged for update or is seven or more days old.
 */
package com.valvalio.ayplus.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.valvalio.ayplus.billing.BillingResultListener;
import com.valvalio.ayplus.hook.AYHook;
import com.valvalio.ayplus.hook.AYHookListener;
import com.valvalio.ayplus.hook.AYHookResult;
import com.valvalio.ayplus.social.AYPLUSPerson;
import com.valvalio.ayplus.social.AYPLUSSocialType;
import com.unity3d.player.UnityPlayer;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AYPLUSUnityPlugin {
	private final static String TAG = AYPLUSUnityPlugin.class.getName();
	/**
	 * Read once when the class is initialised, so every later call targets the activity Unity
	 * reported at that moment; all UI posting and resource lookups go through it.
	 */
	private static Activity mCurrentActivity = UnityPlayer.currentActivity;
	private static String url = null;
	private static String chid = null;
	private static String userName = null;
	private static boolean isGuest;
	/**
	 * Created on the UI thread by AYInit; every API method dereferences it, so none may run before
	 * that post has executed.
	 */
	private static AYHook ayHook = null;
	/**
	 * Name of the Unity GameObject that receives every UnitySendMessage from the listener; set by
	 * either AYInit overload before the hook is created.
	 */
	private static String mUnityObject = null;
	/**
	 * Tracks whether showHookUI has added the hook layout, so repeated show or hide calls are
	 * ignored; being static, it is shared by every instance of this class.
	 */
	private static boolean showUI = false;
	/**
	 * Last user returned by getCurrentUser; it persists across calls, so when the hook throws
	 * IllegalArgumentException the previous value is returned instead.
	 */
	private static AYPLUSPerson mUser = null;
	
	public AYPLUSUnityPlugin(){
		Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] AYPLUSUnityPlugin");
		
		// The pricing config URL can be overridden with the ayplus.pricing.url system property,
		// otherwise the built-in default is used; the field is static, so each new instance writes
		// it again.
		url = System.getProperty("ayplus.pricing.url", "https://config.example/pricing/");
		
	}
	
	/**
	 * Treats null and whitespace-only strings alike; postText uses it to reject a blank message or
	 * link.
	 */
	private boolean isNullOrEmpty(String s) {
		return s == null || s.trim().equals("");
	}

	/**
	 * Maps Unity's integer code to a social network: 0 is FACEBOOK, 1 is TWITTER, and any other
	 * value, for example 5, logs a warning and falls back to FACEBOOK, so callers never receive
	 * null.
	 */
	private AYPLUSSocialType getAYPLUSSocialType(int snsType) {
		Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] getAYPLUSSocialType snsType:"+snsType);
		
		AYPLUSSocialType type = null;
		
		switch(snsType) {
		case 0:
			type = AYPLUSSocialType.FACEBOOK;
			break;
		case 1:
			type = AYPLUSSocialType.TWITTER;
			break;
		default:
			Log.w(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] snsType isn't support!! Go to FACEBOOK!!");
			type = AYPLUSSocialType.FACEBOOK;
			break;
		}
		
		return type;
	}

	/**
	 * Maps Unity's integer pay method to a BillingResultListener constant: 0 credit card, 1 SMS, 2
	 * BILLING_PAY_AI_COIN, 4 all methods; 3 and every other value fall back to credit card with a
	 * warning.
	 */
	private String getBillingPayMethod(int payMethod) {
		Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] getBillingPayMethod payMethod:"+payMethod);
		
		String s;
		
		switch(payMethod) {
		case 0:
			s = BillingResultListener.BILLING_PAY_METHOD_CREDIT_CARD;
			break;
		case 1:
			s = BillingResultListener.BILLING_PAY_METHOD_SMS;
			break;
		case 2:
			s = BillingResultListener.BILLING_PAY_AI_COIN;
			break;
		case 4:
			s = BillingResultListener.BILLING_PAY_METHOD_ALL;
			break;
		default:
			Log.w(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] payMethod isn't support!! Go to CREDIT CARD!!");
			s = BillingResultListener.BILLING_PAY_METHOD_CREDIT_CARD;
			break;
		}
		
		return s;
	}
	
	/**
	 * Single callback for every hook operation: it first derives a result string, defaulting to
	 * "true", from the hook id and result code, then routes that string to a Unity method chosen
	 * by hook id.
	 */
	AYHookListener mAYHookListener = new AYHookListener() {
		@Override
		public void onAYHookResult(int hookId, AYHookResult result) {
        	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] onAYHookResult:"+result.resultCode);
        	
        	String ret = "true";
        	// On success, social login keeps "true", item-validity and billing-history pass the
        	// hook's string data through when present, and a country code is expanded into
        	// pricing; hook ids not listed here report "true".
        	if (result.resultCode == AYHookResult.AYHOOK_SUCCESS) {
        		switch(hookId){
        		case AYHookListener.AYHOOK_SOCIAL_LOGIN:
        			
        			break;
        		case AYHookListener.AYHOOK_CHECK_VALIDITEM:
        		case AYHookListener.AYHOOK_BILLING_HISTORY:
        			if(result.resultData != null){
        				ret = (String)result.resultData;
        			}
        			break;
        		case AYHookListener.AYHOOK_COUNTRY_CODE:
        			// An empty country code falls back to "US" before the pricing lookup, so
        			// resultData "" becomes getPricingTable("US") while "JP" is looked up as
        			// given.
        			String code = ((String)result.resultData).equalsIgnoreCase("") ? "US" : (String)result.resultData ;
        			ret = getPricingTable(code);
        			break;
        		case AYHookListener.AYHOOK_LOAD_SCORE:
        			// A missing score is reported as "0" so Unity always receives a parseable
        			// number.
        			if(result.resultData == null){
        				ret = "0";
        			}else{
        				ret = (String)result.resultData;
        			}
        			break;
        		}
        		
        	} else {
        		// On failure, a country-code request still yields the US pricing table and a score
        		// load yields "0"; every other hook reports "false".
        		switch(hookId){
        		case AYHookListener.AYHOOK_COUNTRY_CODE:
        			ret = "US";
        			ret = getPricingTable(ret);
        			break;
        		case AYHookListener.AYHOOK_LOAD_SCORE:
        			ret = "0";
        			break;
        		default:
        			ret = "false";
        		}
        	}
        	
            Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] ret:"+ret);
            
            // Routing depends only on hook id, not on success: country code goes to
            // getPricingTable, score load to loadScoreCB, social login to loginCB, and everything
            // else, including the synthetic post errors below, to AYPLUSCallback.
            if (hookId == AYHookListener.AYHOOK_COUNTRY_CODE) { 
            	UnityPlayer.UnitySendMessage(mUnityObject, "getPricingTable", ret);
            }else if (hookId == AYHookListener.AYHOOK_LOAD_SCORE) { 
            	
                UnityPlayer.UnitySendMessage(mUnityObject, "loadScoreCB", ret);
            }else if (hookId == AYHookListener.AYHOOK_SOCIAL_LOGIN) { 
        		UnityPlayer.UnitySendMessage(mUnityObject, "loginCB", ret);
            }else {
            	UnityPlayer.UnitySendMessage(mUnityObject, "AYPLUSCallback", ret);
            }
            Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] Object:"+mUnityObject);
		}
	};
	
	/**
	 * Builds and shows the dialog on the UI thread, where Android requires dialogs to be created;
	 * the OK button has no listener and simply dismisses it.
	 */
	public void showAlert(final String title, final String msg){
		mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
		        AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
		        builder.setTitle(title);
		        builder.setMessage(msg);
		        builder.setPositiveButton("OK", null);
		        AlertDialog alertDialog = builder.create();
		        alertDialog.show();
			}
		});
	}
	
	public void showToast(final String msg){
		mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
		        Toast.makeText(mCurrentActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * duration and gravity go straight to Toast, so callers pass Toast length and Gravity
	 * constants; the x and y offsets are fixed at zero.
	 */
	public void showToast(final String msg, final int duration, final int gravity){
		mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast toast = Toast.makeText(mCurrentActivity, msg, duration);
				toast.setGravity(gravity, 0, 0);
				toast.show();
			}
		});
	}
	
	// AYPLUS API
    public void AYInit(final String devSecret, final String unityObject){
    	// Stores the Unity target immediately, but the hook is built later on the UI thread; API
    	// calls that also use runOnUiThread queue behind this post, whereas isGuestUser,
    	// getUserName and getCurrentUser call the hook directly and need this post to have run
    	// already.
    	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] AYInit(AUTO)");
    	
    	mUnityObject = unityObject;
    	
    	mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] runOnUiThread.run AYInit:"+ mCurrentActivity.getPackageName());
				ayHook = new AYHook(mCurrentActivity, devSecret);
				ayHook.setActistener(mAYHookListener);
			}
		});
    }
    
    /**
     * Same as the two-argument overload but passes the sandbox flag to the AYHook constructor.
     */
    public void AYInit(final String devSecret, final boolean sandbox, final String unityObject){
    	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] AYInit("+sandbox+")");
    	
    	mUnityObject = unityObject;
    	
    	mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] runOnUiThread.run AYInit:"+ mCurrentActivity.getPackageName());
				ayHook = new AYHook(mCurrentActivity, devSecret, sandbox);
				ayHook.setActistener(mAYHookListener);
			}
		});
    }
    
    /**
     * Most API methods below follow this pattern: log, post to the UI thread, and call the
     * matching AYHook method, passing mAYHookListener where the hook reports a result back.
     */
    public void login(final int snstype){
    	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] login");
    	
    	mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] runOnUiThread.run login");
				// The int code is converted by getAYPLUSSocialType, so an unknown code logs in
				// with FACEBOOK; the outcome reaches Unity through loginCB.
				ayHook.login(getAYPLUSSocialType(snstype),mAYHookListener);
			}
		});
    }
    
    public void logout() {
    	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] logout");
    	
    	mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] runOnUiThread.run logout");
				ayHook.logout(mAYHookListener);
			}
		});
    }

    public void invite(final String title, final String message, final int snstype) {
    	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] invite");
    	
    	mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] runOnUiThread.run invite");
				ayHook.invite(title, message, getAYPLUSSocialType(snstype),mAYHookListener);
			}
		});
    }
    
    public void sumbitScore(final String leaderboardId, final long score) {
    	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] sumbitScore");
    	
    	mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] runOnUiThread.run sumbitScore");
				ayHook.sumbitScore(leaderboardId, score,mAYHookListener);
			}
		});
    }
    
    public void launchLeaderboardUI(final boolean isAroundMe) {
    	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] launchLeaderboardUI");
    	mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] runOnUiThread.run launchLeaderboardUI");
				ayHook.launchLeaderboardUI(isAroundMe);
			}
		});
    }

    public void unlockAchievement(final String achievementId) {
    	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] unlockAchievement");
    	mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] runOnUiThread.run unlockAchievement");
				ayHook.unlockAchievement(achievementId,mAYHookListener);
			}
		});
    }
    
    public void displayAchievement(final String achievementId) {
    	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] displayAchievement");
    	mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] runOnUiThread.run displayAchievement");
				ayHook.displayAchievement(achievementId,mAYHookListener);
			}
		});
    }
    
    public void launchAchievementUI() {
    	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] launchAchievementUI");
    	mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] runOnUiThread.run launchAchievementUI");
				ayHook.launchAchievementUI();
			}
		});
    }
    
    public void startBilling(final String sellingItemId, final String virtualGoodsName) {
    	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] startBilling");
    	mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] runOnUiThread.run startBilling");
				ayHook.startBilling(sellingItemId, virtualGoodsName,mAYHookListener);
			}
		});
    }
    
    public void launchRechargeUI() {
    	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] launchRechargeUI");
    	mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] runOnUiThread.run launchRechargeUI");
				ayHook.launchRechargeUI(mAYHookListener);
			}
		});
    }
    
    public void launchMorepageUI() {
    	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] launchMorepageUI");
    	mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] runOnUiThread.run launchMorepageUI");
				ayHook.launchMorepageUI();
			}
		});
    }
    
    public void launchInterstitialAd() {
    	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] launchInterstitialAd");
    	mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] runOnUiThread.run launchInterstitialAd");
				ayHook.launchInterstitialAd();
			}
		});
    }
    
    public void launchBannerAd() {
    	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] launchBannerAd");
    	mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] runOnUiThread.run showBannerAd");
				// Inflates the ayhook_unity layout, found by name at runtime, over the whole
				// activity and then hands the hook the resource id of its "ad" view; unlike
				// showHookUI this keeps no shown flag, so every call inflates and adds the layout.
				int frameID = mCurrentActivity.getResources().getIdentifier("ayhook_unity", "layout", mCurrentActivity.getPackageName());
				final FrameLayout layout = (FrameLayout)LayoutInflater.from(mCurrentActivity).inflate(frameID, null);
				mCurrentActivity.addContentView(layout, new FrameLayout.LayoutParams(
		    			FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
				int adID = mCurrentActivity.getResources().getIdentifier("ad", "id", mCurrentActivity.getPackageName());
				ayHook.launchBannerAd(adID);
			}
		});
    }
    
    public void hideBannerAd() {
    	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] hideBannerAd");
    	mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] runOnUiThread.run hideBannerAd");
				ayHook.hideBannerAd();
			}
		});
    }
    
    public void checkItemIdValid(final String sellingItemID) {
    	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] checkItemIdValid");
    	mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] runOnUiThread.run checkItemIdValid");
				ayHook.checkItemIdValid(sellingItemID,mAYHookListener);
			}
		});
    }
    
    public void billingHistory(final String moduleId, final int startIdx, final int count) {
    	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] billingHistory");
    	mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] runOnUiThread.run billingHistory");
				ayHook.billingHistory(moduleId,startIdx, count, mAYHookListener);
			}
		});
    }
    
    public void initBilling(final int payMethod) {
    	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] initBilling");
    	mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] runOnUiThread.run initBilling");
				// Resolves the pay method through getBillingPayMethod, so an unsupported code such
				// as 3 initialises credit-card billing.
				ayHook.initBilling(getBillingPayMethod(payMethod));
			}
		});
    }
    
    public void exitBilling() {
    	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] exitBilling");
    	mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] runOnUiThread.run exitBilling");
				ayHook.exitBilling();
			}
		});
    }
    
    public void showHookUI() {
    	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] showHookUI");

    	mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] runOnUiThread.run showHookUI:"+showUI);
				// Guarded by showUI so the layout is inflated and added only once per show;
				// hideHookUI clears the flag, so a later show adds the layout again.
				if(!showUI){
					Log.d(TAG, "HOOK UI is going to show .......");
					int frameID = mCurrentActivity.getResources().getIdentifier("ayhook_unity", "layout", mCurrentActivity.getPackageName());
			    	final FrameLayout layout = (FrameLayout)LayoutInflater.from(mCurrentActivity).inflate(frameID, null);
			    	mCurrentActivity.addContentView(layout, new FrameLayout.LayoutParams(
			    			FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
			    	
			    	// The icon view is looked up by the name ayhook_icon in the app's own package,
			    	// so the inflated layout has to provide that id.
			    	int hookID = mCurrentActivity.getResources().getIdentifier("ayhook_icon", "id", mCurrentActivity.getPackageName());
					ayHook.showHookUI(hookID);
					showUI = true;
				}else{
					Log.w(TAG, "HOOK UI is already show up!!");
				}
			}
		});
    }
    
    public void hideHookUI() {
    	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] showHookUI");
    	mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] runOnUiThread.run showHookUI:"+showUI);
				if(showUI){
					Log.d(TAG, "HOOK UI is going to hide .......");
					// Looks up the same icon id that showHookUI used; the layout that showHookUI
					// added to the activity is not removed here.
					int hookID = mCurrentActivity.getResources().getIdentifier("ayhook_icon", "id", mCurrentActivity.getPackageName());
					ayHook.hideHookUI(hookID);
					showUI = false;
				}else{
					Log.w(TAG, "HOOK UI is already Hidden!!");
				}
			}
		});
    }
    
    // SNS
	public void postImage(final String message, final byte[] image, final int snstype){
		Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] postImage");
		mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] runOnUiThread.run postImage:"+snstype+","+message);
				// A null image is never sent; instead a synthetic AYHOOK_ERROR result for
				// AYHOOK_SOCIAL_IPOST goes through the same listener, so Unity receives "false" on
				// AYPLUSCallback just as for a real failure.
				if (image != null) {
					ayHook.post(message, image, getAYPLUSSocialType(snstype),mAYHookListener);
				} else {
					Log.e(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] runOnUiThread.run postImage: image is null!!");
					
					AYHookResult hookResult = new AYHookResult();
					hookResult.resultCode = AYHookResult.AYHOOK_ERROR;
					hookResult.resultData = null;
					mAYHookListener.onAYHookResult(AYHookListener.AYHOOK_SOCIAL_IPOST, hookResult);
				}
			}
		});
	}
	
	public void postText(final String message, final String link, final String description, final int snstype){
		Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] postText");
		mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] runOnUiThread.run postText:"+snstype+","+message+","+link+","+description);
				// Both message and link must be non-blank, so a link of "  " is rejected, while
				// description may be empty; rejection reports an AYHOOK_SOCIAL_TPOST error, which
				// the listener sends as "false".
				if (!isNullOrEmpty(message) && !isNullOrEmpty(link)) {
					ayHook.post(message, link, description, getAYPLUSSocialType(snstype),mAYHookListener);
				} else {
					Log.e(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] runOnUiThread.run postText: link or message is null!!");
					
					AYHookResult hookResult = new AYHookResult();
					hookResult.resultCode = AYHookResult.AYHOOK_ERROR;
					hookResult.resultData = null;
					mAYHookListener.onAYHookResult(AYHookListener.AYHOOK_SOCIAL_TPOST, hookResult);
				}
			}
		});
	}
    
    // Other
    public void getCountryCode(final String rule){
    	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] getCountryCode:"+rule);
    	mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] runOnUiThread.run getCountryCode");
				// The country code arrives in the listener, which converts it into a pricing
				// string through getPricingTable and sends it to Unity's getPricingTable method.
				ayHook.getCountryCode(rule, mAYHookListener);
			}
		});
    }
    
    public boolean isGuestUser(){
    	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] isGuestUser");
    	
		// Runs on the calling thread rather than the UI thread and caches the answer in the static
		// isGuest before returning it.
		isGuest = ayHook.isGuestUser();
		Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] isGuestUser:"+isGuest);
    	return isGuest;
    }
    
    public String getUserName() {
    	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] getUserName");
    	
    	// Also runs on the calling thread; the static userName keeps the last value fetched.
    	userName = ayHook.getUserName();
		Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] getUserName:"+userName);
    	return userName;
    }

    public void loadScore(final String leaderboardId) {
    	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] loadScore");
    	mCurrentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] runOnUiThread.run loadScore");
				// The result reaches Unity as loadScoreCB; a missing or failed score arrives as
				// "0".
				ayHook.loadScore(leaderboardId, mAYHookListener);
			}
		});
    }
    
    public AYPLUSPerson getCurrentUser(){
    	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] getCurrentUser");
    	
    	// Only IllegalArgumentException is caught; mUser then keeps its previous value, which is
    	// null if no call has succeeded yet.
    	try {
    		mUser = ayHook.getCurrentUser(); 
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
    	
    	Log.d(TAG, "[Eclipse][AYPLUSUnityPlugin][ayplus] getCurrentUser:"+mUser);
    	
    	return mUser;
    }
    
    /**
     * Builds the pricing string for a country code from the local JSON config, refreshing it first
     * when needed: one entry per selling package, sellingItemId;virtualGoodsName;price;amount,
     * joined by "|", e.g. two packages give "a1;Gems;0.99;100|a2;Gems;4.99;600". Returns "" when
     * no country matches, and whatever was built so far if a JSONException is thrown.
     */
    private String getPricingTable(String code){
    	String ret = "";
    	JSONParser jParser = new JSONParser(mCurrentActivity);
    	JSONObject json = jParser.getJSONFromLocal();
    	
    	
		
		try {
			// The Update flag forces an immediate download; otherwise the file's CreateDate
			// decides whether to refresh.
			Boolean update = (Boolean)json.getBoolean("Update");
			
			Log.d(TAG, "Need Update? " + update);
    		
    		if(update){
    			Log.d(TAG, "download new config.json:"+url);
    			// After downloading, the local copy is re-read; CreateDate is not rewritten on
    			// this path, unlike the weekly refresh below.
    			jParser.copyJSONfromURL(url);
    			
    			json = jParser.getJSONFromLocal();
    			
    			String packagename = json.getString("PackageName");
        		String version = json.getString("Version");
        		update = (Boolean)json.getBoolean("Update");
        		String CreateDate = json.getString("CreateDate");
        		JSONArray countrylist = json.getJSONArray("CountryList");
        		
    			Log.d(TAG, "package:"+packagename);
    			Log.d(TAG, "version:"+version);
    			Log.d(TAG, "update:"+update);
    			Log.d(TAG, "CreateDate:"+CreateDate);

	    		for(int i=0; i<countrylist.length(); i++){
	    			JSONObject country = countrylist.getJSONObject(i);
	    			
	    			Log.d(TAG, "country:"+country.getString("country"));
	    			
	    			// Country matching ignores case, so "us" matches a "US" entry.
	    			if(code.equalsIgnoreCase(country.getString("country"))){
	    				
	    				JSONArray packages = country.getJSONArray("sellingPackages");
		    			for(int j=0; j<packages.length(); j++){
		    				// The separator goes before every package but the first, so a country
		    				// with a single package yields no "|".
		    				if(j != 0){
		    					ret += "|";
		    				}
		    				
		    				JSONObject onepackage = packages.getJSONObject(j);
		    				
		    				Log.d(TAG, "sellingItemId:"+onepackage.getString("sellingItemId"));
		    				Log.d(TAG, "virtualGoodsName:"+onepackage.getString("virtualGoodsName"));
		    				Log.d(TAG, "price:"+onepackage.getString("price"));
		    				Log.d(TAG, "amount:"+onepackage.getString("amount"));
		    				
		    				ret += onepackage.getString("sellingItemId")+";"+
	    	    					onepackage.getString("virtualGoodsName")+";"+
	    	    					onepackage.getString("price")+";"+
	    	    					onepackage.getString("amount");
		    			}
	    			}
	    		}
    		}else{
    			String packagename = json.getString("PackageName");
        		String version = json.getString("Version");
        		update = (Boolean)json.getBoolean("Update");
        		String CreateDate = json.getString("CreateDate");
        		
    			Log.d(TAG, "package:"+packagename);
    			Log.d(TAG, "version:"+version);
    			Log.d(TAG, "update:"+update);
    			Log.d(TAG, "CreateDate:"+CreateDate);

    			// Check whether the local pricing table is older than one week
    			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Timestamp now = new Timestamp(System.currentTimeMillis());
				// Today is formatted and then re-parsed with the same yyyy-MM-dd pattern, so both
				// dates are start-of-day values and their difference counts whole calendar days.
				String nowDateStr = sdf.format(now);
				Log.d(TAG, "nowDateStr:"+nowDateStr);
				
				// Stays 0 when CreateDate cannot be parsed, which counts as fresh, so a malformed
				// date never triggers a download.
				long day = 0;
				try {
					Log.d(TAG, "Calculate date!!");
					Date jsonDate = sdf.parse(CreateDate);
					Date nowDate = sdf.parse(nowDateStr);
					
					// Integer division by 86,400,000 ms per day: a CreateDate nine days before
					// today gives 777,600,000 / 86,400,000 = 9, which passes the check below,
					// while six days gives 6 and keeps the local file.
					day = (nowDate.getTime()-jsonDate.getTime())/(1000*60*60*24);
					
					Log.d(TAG, "nowDate:"+nowDate.getTime());
					Log.d(TAG, "jsonDate:"+jsonDate.getTime());
					Log.d(TAG, "diff:"+(nowDate.getTime()-jsonDate.getTime()));
				} catch (Exception e) {
					Log.d(TAG, "Exception");
					e.printStackTrace();
				}

				Log.d(TAG, "day:"+day);
				if(day >= 7){
					Log.d(TAG, "Create Date Exceed 1 week. Download for new pricing table!!");
					jParser.copyJSONfromURL(url);
    				json = jParser.getJSONFromLocal();

    				// The refreshed copy is stamped with today's date and written back, so the
    				// next age-based download comes no sooner than seven days later.
    				json.put("CreateDate", nowDateStr);
    				jParser.setJSONToLocal(json);
    				Log.d(TAG, "Update Currect Date to Local!!");
				}else{
					Log.d(TAG, "Within 1 week. Don't update!!");
				}
    			
    			// The lookup uses the freshly downloaded json when a refresh happened, otherwise
    			// the local one read at the start.
    			JSONArray countrylist = json.getJSONArray("CountryList");
    			for(int i=0; i<countrylist.length(); i++){
	    			JSONObject country = countrylist.getJSONObject(i);
	    			
	    			Log.d(TAG, "country:"+country.getString("country"));
	    			
	    			if(code.equalsIgnoreCase(country.getString("country"))){
	    				
	    				JSONArray packages = country.getJSONArray("sellingPackages");
		    			for(int j=0; j<packages.length(); j++){
		    				
		    				if(j != 0){
		    					ret += "|";
		    				}
		    				
		    				JSONObject onepackage = packages.getJSONObject(j);
		    				
		    				Log.d(TAG, "sellingItemId:"+onepackage.getString("sellingItemId"));
		    				Log.d(TAG, "virtualGoodsName:"+onepackage.getString("virtualGoodsName"));
		    				Log.d(TAG, "price:"+onepackage.getString("price"));
		    				Log.d(TAG, "amount:"+onepackage.getString("amount"));
		    				
		    				ret += onepackage.getString("sellingItemId")+";"+
	    	    					onepackage.getString("virtualGoodsName")+";"+
	    	    					onepackage.getString("price")+";"+
	    	    					onepackage.getString("amount");
		    			}
	    			}
	    		}
    		}
			if(ret.equalsIgnoreCase("")){
				Log.d(TAG, "Country Code is not found in config.json!!");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "getPricingTable ret:"+ret);
    	return ret;
    }
}
