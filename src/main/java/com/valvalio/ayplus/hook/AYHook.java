/*
 * Wraps the AYPLUS platform object for one game Activity and adds a pull-out control panel to it.
 * The first constructor reads key/value pairs from a packaged XML config, uses them to choose
 * sandbox mode and optionally register for GCM, and then reads the app's version and label. Social
 * calls (getProfile, post and invite) first check for a valid session; if there is none they start
 * a login whose listener is built from the pending request's arguments. Billing calls store the
 * caller's listener in hookListener and then initialize the billing module with a listener object
 * made for that request. showHookUI inflates the panel into a container view and wires every
 * button to one shared click and touch listener, and hideHookUI takes the panel out again.
 */
package com.valvalio.ayplus.hook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.R;
import com.valvalio.ayplus.billing.BillingResultListener;
import com.valvalio.ayplus.game.leaderboard.Score;
import com.valvalio.ayplus.gcm.AYPLUSGcm;
import com.valvalio.ayplus.social.AYPLUSPerson;
import com.valvalio.ayplus.social.AYPLUSSocial;
import com.valvalio.ayplus.social.AYPLUSSocialResultListener;
import com.valvalio.ayplus.social.AYPLUSSocialType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * AYHook provide services to user to initialize AYPLUS, login,
 * user profile, callback events hooking, and friend management.
 * It provides login/logout, leaderboard, achievement and recharge.
 */

public class AYHook {
    /**
     * Full class name, used as the log tag for every log call in this class.
     */
    static final String TAG = AYHook.class.getName();

    /**
     * Set once by a constructor from AYPLUS.getInstance; most social, billing and achievement
     * methods do nothing when it is null.
     */
    AYPLUS ayPlus = null;
    /**
     * Cache of the last user returned by AYPLUS; getCurrentUser refreshes it and getProfile
     * returns it.
     */
    AYPLUSPerson currentUser = null;
    private AYPLUSSocialType socialType = AYPLUSSocialType.GUEST;
    /**
     * Fallback receiver for login and logout results when the caller passes no listener; set
     * through setActistener.
     */
    AYHookListener listener = null;
    /**
     * Context for dialogs, view lookups, package queries and every AYPLUS call made here.
     */
    Activity activity = null;
    
    /**
     * Constructs an AYHook
     *
     * @param activity is this Activity object whose onCreate(Bundle) method is currently being called
     * @param appCode is the game Code from AYPLUS platform
     */
    public AYHook(Activity activity, String appCode) {
    	String useGcmFlag =  null;
    	String senderId =  null;	
    	
        this.activity = activity;
        
        // Filled by parseConfig; if parsing fails part way, the map keeps only the entries read so
        // far, and the missing keys fall back to the defaults below.
        HashMap<String,String> properties = new HashMap<String,String>();
        parseConfig(activity, properties);
        
        String sandBox =  properties.get("SandBox"); 
        AYPLUSLog.logInfo(TAG,"SandBox ="+sandBox);
        // Only the words true or false, in any letter case, select an explicit sandbox flag;
        // "TRUE" gives true because Boolean.valueOf ignores case, while a missing key or a value
        // such as "yes" uses the two-argument getInstance and its own default.
        if ( (sandBox!=null) && ( sandBox.equalsIgnoreCase("true") || sandBox.equalsIgnoreCase("false")) ){
        	boolean bSandBox = Boolean.valueOf(sandBox).booleanValue();
        	this.ayPlus = AYPLUS.getInstance(activity.getApplicationContext(), appCode,bSandBox);
        }else{
        	this.ayPlus = AYPLUS.getInstance(activity.getApplicationContext(), appCode);
        }
        
        
        useGcmFlag =  properties.get("UseGcmFlag"); 
        AYPLUSLog.logInfo(TAG,"UseGcmFlag ="+useGcmFlag);
        senderId =  properties.get("SenderId");
        AYPLUSLog.logInfo(TAG,"senderId ="+senderId);
        
		// GCM registration needs both keys present and non-empty, then a UseGcmFlag equal to
		// "true" in any case and a non-null ayPlus; for example, UseGcmFlag=true with an empty
		// SenderId skips registration.
		if ( (useGcmFlag != null) && (useGcmFlag.length()>0) &&
			 (senderId != null) && (senderId.length()>0) ){
			if ( (this.ayPlus != null) && useGcmFlag.equalsIgnoreCase("true") ){
				AYPLUSGcm ayGcm = AYPLUSGcm.getInstance(activity,senderId);
				if ( ayGcm != null ){					
					// Registration errors are logged and swallowed so that construction still
					// finishes and loadAppInfo still runs.
					try {
						ayGcm.register();						
					} catch (UnsupportedOperationException ex) {
						AYPLUSLog.logInfo(TAG,"Device not support GCM.");
						ex.getStackTrace();
					} catch (IllegalStateException ex) {
						AYPLUSLog.logInfo(TAG,"Illegal state.");
						ex.getStackTrace();
					} catch (Exception ex) {
						AYPLUSLog.logInfo(TAG,"Unknow error.");
						ex.getStackTrace();
					}
				}else{
					AYPLUSLog.logError(TAG,"GCM register failed!!");
				}	
			}
		}
		        
		
        // Runs last so that the real package version and label replace the field defaults declared
        // further down.
        this.loadAppInfo();
    }

    /**
     * Constructs an AYHook with Sandbox mode
     *
     * @param activity is this Activity object whose onCreate(Bundle) method is currently being called
     * @param appCode is the game Code from AYPLUS platform
     * @param sandBox is the test mode for sandbox
     */
    
    public AYHook(Activity activity, String appCode, boolean sandBox) {
        // This constructor skips the config file and GCM setup; sandbox mode comes straight from
        // the argument.
        this.activity = activity;
        this.ayPlus = AYPLUS.getInstance(activity.getApplicationContext(), appCode, sandBox);
        this.loadAppInfo();
    }

    /**
     * @param context
     * @param configMap
     * 
     * Private method to parser ayplus_config.xml
     */
    
    private static void parseConfig(Context context,
            HashMap<String,String> configMap) {

		// Path of the compiled XML inside the APK, opened through the AssetManager rather than
		// through a resource id.
		final String CONFIG_FILE = "res/xml/ayplus_config.xml";
		XmlResourceParser xpp = null;
        
        String localName = null;
        try {
            xpp = context.getAssets().openXmlResourceParser(CONFIG_FILE);
            if (xpp != null) {

                // A tag name is remembered at each START_TAG, and the next TEXT event stores
                // name=text and then clears the name, so only the first text after a tag is kept;
                // for example, <SandBox>true</SandBox> gives the entry SandBox -> true.
                int eventType = xpp.getEventType();
                while (xpp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        localName = xpp.getName();

                    } else if (xpp.getEventType() == XmlPullParser.TEXT) {
                        AYPLUSLog.logDebug(TAG, "Adding property:" + localName + "="
                                + xpp.getText());
                        if (localName != null) {
                            configMap.put(localName, xpp.getText());
                            localName = null;
                        }

                    }
                    // Advance first, then refresh eventType so that the START_TAG check at the top
                    // sees the new event.
                    xpp.next();
                    eventType = xpp.getEventType();
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            AYPLUSLog.logDebug(TAG, "parserXml: XmlPullParserException="
                    + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            AYPLUSLog.logDebug(TAG, "parserXml: IOException=" + e.getMessage());
        } finally {
            // Closed in finally so that the parser is released on success and on either exception.
            if (xpp != null) {
                xpp.close();
            }
        }
    }

    /**
     * Load the APP version and label from the package manager
     */
    
    private void loadAppInfo() {
        try {
            // Flags 0 ask for the basic PackageInfo of this app's own package, which is enough for
            // versionName and applicationInfo.
            PackageInfo pInfo =
            		activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // the package info gives us version
            this.versionName = pInfo.versionName;
            // load default name
            PackageManager packageManager = activity.getPackageManager();
            // loadLabel gives the application label that the package manager reports for this
            // package.
            this.appLabel = pInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (Exception e) {
            // On any failure the defaults below stay in place: version 1.05.01 and label AYHook.
            e.printStackTrace();
        }
    }

    /**
     * Credit card is the default; initBilling replaces it with the caller's mode.
     */
    String billingMode = BillingResultListener.BILLING_PAY_METHOD_CREDIT_CARD;
    String versionName = "1.05.01";
    String appLabel = "AYHook";

    // view for hooker's control panel
    ViewGroup controlPanel = null;
    // pull out pin
    ImageView controlButton = null;
    // pull out animation
    AnimationDrawable controlAnimation = null;
    /**
     * Panel buttons are filled by findControlPanelViews; each stays null when the inflated layout
     * has no view with that id.
     */
    ImageView loginButton = null;
    ImageView inviteButton = null;
    ImageView leaderboardButton = null;
    ImageView achievementButton = null;
    ImageView rechargeButton = null;
    ImageView allocateButton = null;
    ImageView morePageButton = null;
    ImageView annouceButton = null;
    ImageView logoutButton = null;
    private ImageView extraIcon = null;

    /**
     * When set, showControlPanel and hideControlPanel remove it from the panel's message queue so
     * that a pending hide cannot run after the state has changed.
     */
    Runnable hidePanelTask = null;
    /**
     * The inflated panel layout; showHookUI adds it to the container and hideHookUI removes it.
     */
    private LinearLayout rootLayout = null;

    /**
     * A guest user sees the login button and no invite button; any other case, including no user
     * at all, hides login and shows invite disabled and greyed.
     */
    final void refreshLoginButtons() {
        AYPLUSPerson user = this.getCurrentUser();
        if ((user != null)&&(user.isGuest())) {
            Log.v(TAG, "GUEST USER");

            if (null != loginButton)
                loginButton.setVisibility(View.VISIBLE);
            if (null != inviteButton)
                inviteButton.setVisibility(View.GONE);
        } else {
            Log.v(TAG, "LOGIN USER");
            if (null != loginButton)
                loginButton.setVisibility(View.GONE);
            if (null != inviteButton) {
                inviteButton.setVisibility(View.VISIBLE);
            }

            // Invite is shown but not clickable for logged-in users; the grey image below marks it
            // as disabled.
            inviteButton.setEnabled(false);

            // show the invite icon in grey scale
            Bitmap src = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.submenu_invite);
            // The grey copy has the same width and height as the source icon so that the button
            // keeps its size.
            int w = src.getWidth();
            int h = src.getHeight();
            Bitmap greyBitmap = Bitmap.createBitmap(w, h,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(greyBitmap);
            Paint paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            // Saturation 0 maps each pixel's colour to its grey level while keeping alpha, and
            // drawing through this paint writes the grey version into the new bitmap.
            cm.setSaturation(0);
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            paint.setColorFilter(f);
            canvas.drawBitmap(src, 0, 0, paint);
            inviteButton.setImageBitmap(greyBitmap);
        }

    }

    /**
     * Show a dialog that is dismissed automatically after one second.
     */
    void showAutoDismissDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
        // The task gets the dialog and the timer; it runs once, 1000 ms later, on the timer's own
        // thread rather than the UI thread.
        Timer timer = new Timer();
        timer.schedule(new DismissDialogTask(this, dialog, timer), 1000L);
    }

    boolean isControlPanelVisible() {
        // Returns false before showHookUI has inflated the panel, because controlPanel is still
        // null.
        return (controlPanel != null) && (controlPanel.getVisibility() == View.VISIBLE);
    }

    /**
     * Needs controlButton and controlPanel from showHookUI; the pin animation restarts and the
     * panel slides out to the left.
     */
    void hideControlPanel() {
        this.refreshLoginButtons();
        if (null != hidePanelTask) {
            controlPanel.removeCallbacks(hidePanelTask);
        }
        Log.v(TAG, "hideControlPanel");
        // Clears the background so that only the animation frames are drawn on the pin.
        controlButton.setBackgroundResource(0);
        controlButton.setImageResource(R.drawable.ayhook_animation);
        // getDrawable returns the AnimationDrawable inflated from the resource, and it must be
        // started to animate.
        controlAnimation = (AnimationDrawable)controlButton.getDrawable();
        if (null != controlAnimation) {
            controlAnimation.start();
        }
        // The slide-out animation is started before the view is set to GONE so that the exit is
        // still drawn.
        controlPanel.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_left_out));
        controlPanel.setVisibility(View.GONE);
        Log.v(TAG, "hideControlPanel GONE");
    }

    void showControlPanel() {
        this.refreshLoginButtons();
        // Stops the pin's looping animation while the panel is open.
        if (null != controlAnimation) {
            controlAnimation.stop();
        }
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.push_right_in);
        // PanelShowAnimationListener receives this hook and reacts to the slide-in animation
        // events.
        animation.setAnimationListener(new PanelShowAnimationListener(this));
        controlPanel.startAnimation(animation);
        Log.v(TAG, "showControlPanel");
        controlPanel.setVisibility(View.VISIBLE);
        // Cancels any hide that is already queued, so an earlier schedule cannot close the panel
        // that has just opened.
        if (null != hidePanelTask) {
            controlPanel.removeCallbacks(hidePanelTask);
        }
        Log.v(TAG, "showControlPanel VISIBLE");
    }

    /**
     * Show the dialog to choose facebook or twitter login.
     */
    void showLoginDialog() {
        // The two arrays are read by index together: position 0 is the Facebook row and position 1
        // the Twitter row.
        int[] icons = {R.drawable.dialog_social_fb, R.drawable.dialog_social_twitter};
        int[] labels = {R.string.ayhook_fb_login, R.string.ayhook_tw_login};
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ayhook_login_listview);
        ((ListView) dialog.findViewById(R.id.ayhook_login_listview_layout))
                .setAdapter(new AYHookCustomAdapter(activity, dialog, ayPlus,
                        socialResultListener, labels, icons));
        dialog.show();
    }
    
    private LinearLayout dialogLayout = null;
    private ImageView dialogIcon = null;
    private EditText firstEditText = null;
    private EditText secondEditText = null;

    /**
     * One listener of each kind serves every panel button; each keeps this hook so it can reach
     * the panel state and the AYPLUS calls.
     */
    private final View.OnTouchListener touchListener = new MenuTouchListener(this);
    private final View.OnClickListener clickListener = new MenuClickListener(this);

    /**
     * -1 means no container has been used yet; hookUiShown stops showHookUI from inflating a
     * second panel while one is shown.
     */
    private int hookUiId = -1;
    private boolean hookUiShown = false;
    
    /**
     * Hide the AYPlus UI view.
     *
     * @param id is the View identification number
     */
    
    public void hideHookUI(int id) {
    	Log.v(TAG, "hideHookUI:" + id);

		// A mismatched id is only logged; the method still hides the container with the id it was
		// given.
		if(id != hookUiId) {
			Log.v(TAG, "hideHookUI(" + id + "): do not match with showHookUI(" + hookUiId + ").");
		}
		
		// The id must name a ViewGroup in the activity's current layout, because the result is
		// used without a null check.
		ViewGroup container = (ViewGroup) activity.findViewById(id);
		ViewGroup cpanel = (ViewGroup) container.findViewById(R.id.ControlPanel);
		
		// rootLayout is removed only when the container holds a control panel, so a container that
		// never received the panel is just hidden.
		if(null != cpanel) {
			Log.v(TAG, "hideHookUI: del control panel");
			container.removeView(rootLayout);
		}
		
		container.setVisibility(View.GONE);
		Log.v(TAG, "hideHookUI: GONE");
		// Cleared so that the next showHookUI inflates a new panel instead of logging "already
		// shown".
		hookUiShown = false;
    }

    /**
     * Must run after rootLayout has been inflated, because every lookup is made inside it.
     */
    private void findControlPanelViews() {
        Log.v(TAG, "findControlPanelViews");
        controlButton = (ImageView) rootLayout.findViewById(R.id.control_button);
        controlPanel = (ViewGroup) rootLayout.findViewById(R.id.ControlPanel);
        loginButton = (ImageView) rootLayout.findViewById(R.id.btn_hook_login);
        inviteButton = (ImageView) rootLayout.findViewById(R.id.btn_hook_invite);
        leaderboardButton = (ImageView) rootLayout.findViewById(R.id.btn_hook_leaderboard);
        achievementButton = (ImageView) rootLayout.findViewById(R.id.btn_hook_achievement);
        rechargeButton = (ImageView) rootLayout.findViewById(R.id.btn_hook_recharge);
        allocateButton = (ImageView) rootLayout.findViewById(R.id.btn_hook_allocate);
        morePageButton = (ImageView) rootLayout.findViewById(R.id.btn_hook_morepage);
        annouceButton = (ImageView) rootLayout.findViewById(R.id.btn_hook_annouce);
        logoutButton = (ImageView) rootLayout.findViewById(R.id.btn_hook_logout);
    }

    /**
     * Show the AYPlus UI view.
     *
     * @param id is the View identification number
     */
    
    public void showHookUI(int id) {
    	Log.v(TAG, "showHookUI:" + id);
    	
    	// Repeated calls while the panel is shown only log, so listeners are not wired twice and
    	// no second panel is added.
    	if(!hookUiShown)
    	{
			hookUiId = id;
			
	        if (null != activity) {
	            LayoutInflater inflater = LayoutInflater.from(activity);
	            // Inflated with no parent; the container further down becomes the parent through
	            // addView.
	            rootLayout = (LinearLayout) inflater.inflate(R.layout.ayhook_control, null);
	            
	            findControlPanelViews();
		
		        // Each button that exists gets the same click and touch listeners, and buttons
		        // missing from the layout are skipped.
		        if (null != controlButton) {
		        	Log.v(TAG, "add listener for mControlButton");
		            controlButton.setOnClickListener(clickListener);
		            controlButton.setOnTouchListener(touchListener);
		
		        }
		
		        if (null != loginButton) {
		        	Log.v(TAG, "add listener for mTVLogin");
		            loginButton.setOnClickListener(clickListener);
		            loginButton.setOnTouchListener(touchListener);
		        }
		
		        if (null != inviteButton) {
		        	Log.v(TAG, "add listener for mTVInvite");
		            inviteButton.setOnClickListener(clickListener);
		            inviteButton.setOnTouchListener(touchListener);
		        }
		
		        if (null != leaderboardButton) {
		        	Log.v(TAG, "add listener for mTVLeaderBoard");
		            leaderboardButton.setOnClickListener(clickListener);
		            leaderboardButton.setOnTouchListener(touchListener);
		        }
		
		        if (null != achievementButton) {
		        	Log.v(TAG, "add listener for mTVAchievement");
		            achievementButton.setOnClickListener(clickListener);
		            achievementButton.setOnTouchListener(touchListener);
		        }
		
		        if (null != rechargeButton) {
		        	Log.v(TAG, "add listener for mTVRecharge");
		            rechargeButton.setOnClickListener(clickListener);
		            rechargeButton.setOnTouchListener(touchListener);
		        }
		        
		        if (null != allocateButton) {
		        	Log.v(TAG, "add listener for mTVAllocate");
		            allocateButton.setOnClickListener(clickListener);
		            allocateButton.setOnTouchListener(touchListener);
		        }
		        if (null != morePageButton) {
		        	Log.v(TAG, "add listener for mTVMorePage");
		            morePageButton.setOnClickListener(clickListener);
		            morePageButton.setOnTouchListener(touchListener);
		        }
        				
		        if (null != annouceButton) {
		        	Log.v(TAG, "add listener for mTVAnnouce");
		            annouceButton.setOnClickListener(clickListener);
		            annouceButton.setOnTouchListener(touchListener);
		        }
				if (null != logoutButton) {
					Log.v(TAG, "add listener for mTVLogout");
					logoutButton.setOnClickListener(clickListener);
					logoutButton.setOnTouchListener(touchListener);
				}
				
	        }
	
	        // The container is looked up in the activity's layout each time; an id not found there
	        // leads to a null container.
	        ViewGroup container = (ViewGroup) activity.findViewById(id);
			Log.v(TAG, "showHookUI: ---1---");
			ViewGroup cpanel = (ViewGroup) container.findViewById(R.id.ControlPanel);
			Log.v(TAG, "showHookUI: ---2---");
			
			// Adds rootLayout only when the container has no ControlPanel yet, so one container
			// never holds two panels.
			if(null == cpanel) {
				Log.v(TAG, "showHookUI: add control panel");
				container.addView(rootLayout);
			}
			Log.v(TAG, "showHookUI: ---3---");
			// Runs after findControlPanelViews so that loginButton and inviteButton match the
			// current user when the panel appears.
			this.refreshLoginButtons();
			container.setVisibility(View.VISIBLE);
			Log.v(TAG, "showHookUI: ---4---");
			
			// The pin starts animating as soon as the UI is shown, the same as after
			// hideControlPanel.
			controlButton.setImageResource(R.drawable.ayhook_animation);
			controlAnimation = (AnimationDrawable)controlButton.getDrawable();
			if (null != controlAnimation) {
				controlAnimation.start();
			}
	
			Log.v(TAG, "showHookUI: VISIBLE");
	
			hookUiShown = true;
    	}
    	else
    	{
    		Log.v(TAG, "showHookUI: already shown");
    	}
    }

    /**
     * @param listener
     * Set the AYHookListener that receives the hook results
     */
    
    public void setActistener(AYHookListener listener) {
        // Stores the fallback listener used by login and logout when their own listener argument
        // is null.
        this.listener = listener;
    }

    /**
     * @param type
     * @param listener
     *
     * Log in to the given social network. The listener receives the result.
     */
    
    public void login(AYPLUSSocialType type,
            final AYHookListener listener) {
        Log.v(TAG, "social login");
    	
    	if (ayPlus != null) {
    		try{
	            // With no valid session a login is started; a non-null listener is wrapped with
	            // this hook, otherwise the default socialResultListener receives the result.
	            if (!ayPlus.isSessionValid(this.activity)) {
	                Log.v(TAG, "social login run");
	                if (listener != null) {
	                    this.ayPlus.login(activity, type,
	                            new LocalSocialResultListener(this,listener));
	                } else {
	                    this.ayPlus.login(activity, type,
	                            this.socialResultListener);
	                }
	            } else {
	                Log.v(TAG, "social login already");   
	                
	                // An existing session is reported at once as success with the current user as
	                // data, sent to the argument listener if present, otherwise to the registered
	                // one.
	                AYHookResult result = new AYHookResult();
					result.resultCode = AYHookResult.AYHOOK_SUCCESS;
					result.resultData = getCurrentUser();
					
	                if (listener !=null) {
	                    listener.onAYHookResult(AYHookListener.AYHOOK_SOCIAL_LOGIN, result);
	                } else if (this.listener !=null){
	                	this.listener.onAYHookResult(AYHookListener.AYHOOK_SOCIAL_LOGIN, result);
	                }
	            }
    		} catch (IllegalArgumentException ex) {
                // An IllegalArgumentException from AYPLUS is printed and swallowed, and no
                // listener hears about it.
                ex.printStackTrace();
            }
        }
    }
    
    
    /**
     * @param listener
     *
     * This method logout the user from Ayplus
     */
    
    public void logout(AYHookListener listener){
        Log.v(TAG, "social logout");
        if (this.ayPlus != null) {
        	try{
	            // Only a valid session is logged out; a non-null listener gets a
	            // LogoutResultListener wrapper, otherwise the default listener is used.
	            if (this.ayPlus.isSessionValid(this.activity)) {
	                Log.v(TAG, "social logout run");
	                if (listener != null) {
	                    this.ayPlus.logout(this.activity, 
	                            new LogoutResultListener(this,listener));
	                } else {
	                    this.ayPlus.logout(this.activity, this.socialResultListener);
	                }
	            } else {
	                Log.v(TAG, "social no login");   
	                // Logging out with no session counts as success with null data, sent through
	                // the same listener choice as login.
	                AYHookResult result = new AYHookResult();
					result.resultCode = AYHookResult.AYHOOK_SUCCESS;
					result.resultData = null;
					
	                if (listener !=null) {
	                    listener.onAYHookResult(AYHookListener.AYHOOK_SOCIAL_LOGOUT, result);
	                } else if (this.listener !=null){
	                	this.listener.onAYHookResult(AYHookListener.AYHOOK_SOCIAL_LOGOUT, result);
	                }
	            }
        	} catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
    	}
    }

    // default listener for social results when the caller gives none
    AYPLUSSocialResultListener socialResultListener = new DefaultSocialResultListener(
            this);
    
    /**
     * Returns the cached currentUser straight away, before the request below finishes; for
     * example, a first call before any getCurrentUser returns null, and the fetched profile
     * arrives only through the listener.
     */
    public AYPLUSPerson getProfile(AYPLUSSocialType type,
            final AYHookListener listener) {
        Log.v(TAG, "social get profile");
        if (ayPlus != null) {
        	try {
	            if (this.ayPlus.isSessionValid(this.activity)) {
	                Log.v(TAG, "social get profile run");
	                if (listener != null) {
	                    this.ayPlus.requestUserProfile(this.activity, 
	                                    new ProfileResultListener(this,listener));
	                } else {
	                    this.ayPlus.requestUserProfile(this.activity, 
	                            this.socialResultListener);
	                } 
	            } else {
	            	
	            	// ProfileFetchListener keeps the activity for use after login completes.
	            	this.ayPlus.login(this.activity, type,
		                    new ProfileFetchListener(this,activity));
	            }
        	} catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        // This value is the cache as it was when the call began, not the profile just requested.
        return this.currentUser;
    }
    
    /**
     * @param message 
     * @param caption
     * @param link
     * @param listener
     * 
     * Post the text message to user's facebook or twitter
     */
    
    public void post( final String message,
            final String caption, final String link, AYPLUSSocialType type,
            final AYHookListener listener) {

        Log.v(TAG, "social post message");
        if (ayPlus != null) {
        	try {
	            // With a valid session the text is posted through the social API; otherwise a
	            // login starts, carrying the message, caption and link in its listener.
	            if (ayPlus.isSessionValid(this.activity)) {
	                Log.v(TAG, "social post text");
	                AYPLUSSocial socialApi = this.ayPlus.getSocialInstance();
	                if (listener != null) {
	                    socialApi.post(this.activity, message,
	                            caption, link, new TextPostResultListener(this,
	                                    listener));
	                } else {
	                    socialApi.post(this.activity, message,
	                            caption, link, this.socialResultListener);
	                }
	            } else {          	
	            	
	                // The caller's listener is not passed on this path; the login listener holds
	                // only the post's text arguments.
	                this.ayPlus.login(this.activity, type,
	                        new TextPostListener(this,message,caption,link));
	            }
        	} catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }

    }
    
    /**
     * @param message
     * @param image
     * @param listener
     * 
     * Post the image with the message to user's facebook or twitter
     */public void post(final String message,
            final byte[] image, AYPLUSSocialType type,
            final AYHookListener listener) {
    	
        Log.v(TAG, "social post image");
        
        if (this.ayPlus != null) {
        	try{
	            // Same flow as the text post, but the byte array is sent with the message; without
	            // a session the login listener keeps both for later use.
	            if (this.ayPlus.isSessionValid(this.activity)) {
	                Log.v(TAG, "social post image");
	                AYPLUSSocial socialApi = this.ayPlus.getSocialInstance();
	                if (listener != null) {
	                    socialApi.post(activity, message, image, new ImagePostResultListener(this,
                                listener));
	                } else {
	                    socialApi.post(activity, message, image,
                                this.socialResultListener);

	                }
	            } else {                	 	    
	            	
	                ayPlus.login(activity, type, new ImagePostListener(this, message, image));
	            }
        	} catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }

    }
    
    /**
     * @param id
     * @param message
     * @param listener
     * 
     * Invite the friend of the sns 
     */
    
    public void invite(final String id,
            final String message, AYPLUSSocialType type,
            final AYHookListener listener) {
    	
        Log.v(TAG, "social invite friends");
        
        if (this.ayPlus != null) {
        	try{
	            if (this.ayPlus.isSessionValid(this.activity)) {
	                Log.v(TAG, "social invite friends");
	                AYPLUSSocial socialApi = this.ayPlus.getSocialInstance();
	                if (listener != null) {
	                    // The second argument is passed as null; the friend id and message follow
	                    // it.
	                    socialApi.sendInvite(this.activity,
	                            null, id, message,
	                            new InviteResultListener(this,listener));
	                } else {
	                    socialApi.sendInvite(this.activity,
	                    		null, id, message, this.socialResultListener);
	                }
	            } else {
	                // With no session a login starts, and its listener keeps the friend id and
	                // message.
	                this.ayPlus.login(this.activity, type, 
	                		new InviteSendListener(this,id,message));	                
	            }
        	} catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * @param isAroundMe if true, the leaderboards open in the around-me view, which lists the
     * 		  scores around the player's own.
     * 
     * Shows the list of leaderboards.
     */
    
    public void launchLeaderboardUI(boolean isAroundMe) {
        // Goes straight to the game instance with no null check on ayPlus, unlike the social
        // methods above.
        this.ayPlus.getGameInstance().launchLeaderboards(isAroundMe);
    }

    /**
     * Launch the achievement UI
     */
    
    public void launchAchievementUI() {
        this.ayPlus.getGameInstance().launchAchievements();
    }
    
    /**
     * @param mode
     * 
     * Display the AYPlus banner Ad
     */
    
    public void launchBannerAd(int mode)
    {
    	// The mode value is passed through to AYPLUS without being checked.
    	this.ayPlus.showAd(this.activity, mode);
    }
    
    /**
     * Hide AYPlus Banner Ad
     */
    
    public void hideBannerAd()
    {
    	this.ayPlus.hideAd(this.activity);
    }

    /**
     * Launch AYPlus interstitial Ad
     */
    
    public void launchInterstitialAd()
    {
    	this.ayPlus.showInterstitialAd(this.activity);
    }

    public void exitBilling()
    {
    	// Both ayPlus and its billing instance must exist before destroySDK is called.
    	if (this.ayPlus != null && this.ayPlus.getBillingInstance() != null) {
    		this.ayPlus.getBillingInstance().destroySDK();
    	}
    }
        
    /**
     * Shared by every billing entry point and overwritten by each call, so when two requests
     * overlap only the latest caller's listener is kept here.
     */
    AYHookListener hookListener = null;
    /**
     * One purchase listener and one recharge listener are made per hook and reused for every
     * billing request.
     */
    BillingResultListener purchaseResultListener = new BillingStatusListener(this);
    BillingResultListener rechargeResultListener = new RechargeBillingListener(this);
    
    /**
     * @param itmCode
     * @param itemType
     * @param listener
     * 
     * Start the purchase of the given item.
     */
    public void startBilling(final String itmCode, final String itemType,
            final AYHookListener listener) {
        // The listener is stored before the null check, so it is replaced even when ayPlus is null
        // and nothing starts.
        this.hookListener = listener;
        Log.d(TAG, "startBilling ...");
        if (ayPlus != null) {
        	// The billing module is initialized again on every call; StartBillingListener holds
        	// the item code and type for the purchase that follows.
        	ayPlus.initBillingModule(activity,
        			new StartBillingListener(this,itmCode,itemType));
        }
    }
    
    /**
     * @param listener
     * 
     * Start AYPlus recharge UI. It will display all resources user can buy
     */
    
    public void launchRechargeUI(final AYHookListener listener) {
        // Same pattern as startBilling, but the listener made for this request takes no item
        // arguments.
        this.hookListener = listener;
        Log.d(TAG, "rechargeAyDollar ...");
        if (this.ayPlus != null) {
        	ayPlus.initBillingModule(activity, new RechargeAyDollarListener(this));
        }
    }

    /**
     * Package-private and called from inside the hook; it leaves hookListener as it is.
     */
    void allocateAyDollar() {
        Log.d(TAG, "allocateAyDollar ...");
        if (this.ayPlus != null) {
        	ayPlus.initBillingModule(activity, new AllocateAyDollarListener(this));
        }
    }


    /**
     * @param pcode
     * @param listener
     * 
     */
    public void getCountryCode(final String pcode,
            final AYHookListener listener) {
        this.hookListener = listener;
        Log.d(TAG, "getCountryCode ...");
        if (ayPlus != null) {
            // The product code travels in the listener and is used once the billing module is
            // ready.
            ayPlus.initBillingModule(activity, new CountryCodeListener(this,pcode));       
        }
    }

    /**
     * @param itmCode
     * @param listener
     * 
     */
    public void checkItemIdValid(final String itmCode,
            final AYHookListener listener) {
        // A single code is wrapped in a one-element list for the check.
        ArrayList<String> itmCodeArray = new ArrayList<String>();
        itmCodeArray.add(itmCode);

        this.hookListener = listener;
        Log.d(TAG, "checkItemIdValid ...");
        if (this.ayPlus != null) {

        	ayPlus.initBillingModule(activity, new CheckItemIdValidListener(this,itmCodeArray));
            
        }
    }

    /**
     * @param billingMode
     * 
     * Set the billing mode
     */
    
    public void initBilling(String billingMode) {
    	// Only stored here; this method makes no AYPLUS call.
    	this.billingMode = billingMode;
    }
    
    /**
     * @param moduleId
     * @param pageno
     * @param itemperpage
     * @param listener
     * 
     * Get the user's billing history
     */
    public void billingHistory(String moduleId, int pageno, int itemperpage,
            final AYHookListener listener) {
        this.hookListener = listener;
        Log.d(TAG, "billingHistory ...");
        if (this.ayPlus != null) {

            // Page number and items per page are passed unchanged inside the listener.
            ayPlus.initBillingModule(activity,
                    new BillingHistoryListener(this, moduleId, pageno,
                            itemperpage));

        }
    }
    
    /**
     * @param achieve_id
     * @param listener
     * 
     * unlock the special achievement.
     */
    
    public void unlockAchievement(String achieve_id,
            final AYHookListener listener) {

        if (this.ayPlus != null) {
            // Any exception from the game instance is printed and swallowed, and the listener is
            // not told.
            try {
                this.ayPlus.getGameInstance()
                        .unlockAchievementAsync(
                                new AchievementUnlockListener(this, listener),
                                achieve_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * @param achieve_id
     * @param listener
     * 
     * display the achievement on ui 
     */
    
    public void displayAchievement(String achieve_id,
            final AYHookListener listener) {

        if (this.ayPlus != null) {
            try {
                // Same pattern as unlockAchievement: the listener is wrapped and exceptions are
                // only printed.
                this.ayPlus.getGameInstance().displayAchievementAsync(
                        new AchievementDisplayListener(this, listener),
                        achieve_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * @param board_id
     * @param score
     * @param listener
     * 
     * post the score to special board
     */
    
    public void sumbitScore(String board_id, long score,
            final AYHookListener listener) {

        if (this.ayPlus != null) {
            try {
                // The score is passed as a long to the board id given, and failures are only
                // printed.
                this.ayPlus.getGameInstance().submitScoreAsync(
                        new ScoreSubmitListener(this, listener), board_id,
                        score);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param board_id
     * @param listener
     * 
     * load the score from AYPLUS server.
     */
    
    public void loadScore(String board_id, final AYHookListener listener) {

        if (this.ayPlus != null) {
            try {
                // Asks for lifetime scores in the SELF social scope of the given board; the last
                // two arguments are passed as 0 and 1.
                this.ayPlus.getGameInstance().loadScores(
                        new ScoresLoadedListener(this, listener),
						board_id,
						Score.TIME_SCOPE.LIFE,
						Score.SOCIAL_SCOPE.SELF,
						0,1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void launchMorepageUI() {
    	// Uses ayPlus without a null check, like the leaderboard and ad methods.
    	this.ayPlus.showMorePages(activity);
    }
    
    public void setAnnouceURL(String url) {
		
	}

    /**
     * 
     * @return The user we logged in
     */
    
    public AYPLUSPerson getCurrentUser() {
        // Refreshes the cache from AYPLUS; if that call throws IllegalArgumentException the
        // previous cached user is returned.
        Log.v(TAG, "social current user");
        if (this.ayPlus != null) {  
        	try {
        		this.currentUser = ayPlus.getCurrentUser();
        	} catch (IllegalArgumentException ex) {
                ex.printStackTrace();
        	} 
        }
        Log.v(TAG, "user=" + this.currentUser);
        return this.currentUser;
    }
    
    /**
     * 
     * @return The User name we logged in
     */
    
    public String getUserName() {
    	// Calls getName on the result of getCurrentUser with no null check, so a user must be
    	// available first.
    	return getCurrentUser().getName();
    }
    
    public boolean isGuestUser() {
    	// Also needs a non-null current user, the same as getUserName.
    	return getCurrentUser().isGuest();
    }
}
