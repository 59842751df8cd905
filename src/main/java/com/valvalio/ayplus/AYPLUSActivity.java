/*
 * Hosts short-lived SDK screens for social login and invite, billing option queries, payment-agent
 * choice, recharge confirmation, loading overlays and extra pages, and picks one per launch from
 * the int ACTION extra that onCreate reads. Callers set the static social listener, login data and
 * billing listener before starting it. The social flows end in onActivityResult, while the billing
 * flows report progress through billingListener.onBillingStatus. Instance flags set in onCreate
 * decide what a released Back key does in dispatchKeyEvent. onDestroy clears the static social
 * listener and login data, so they have to be set again before the next login.
 */
package com.valvalio.ayplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvalio.ayplus.billing.BillingResultListener;
import com.valvalio.ayplus.billing.PayMethodAdapter;
import com.valvalio.ayplus.social.AYPLUSSocial;
import com.valvalio.ayplus.social.AYPLUSSocial.LoginData;
import com.valvalio.ayplus.social.AYPLUSSocialResultListener;

public final class AYPLUSActivity extends Activity {
    final static String logTag = AYPLUSActivity.class.getName();
    /**
     * Intent extra key whose int value selects the branch in onCreate; when the extra is missing
     * it reads as ACTION_UNKNOWN and the activity finishes at once.
     */
    public final static String KEY_ACTION = "ACTION";

    /**
     * Social Login Request, client should set login data
     */
    public final static int ACTION_SOCIAL_LOGIN = 1;
    /**
     * Social Invite Request, client should set invite target and message
     */
    public final static int ACTION_SOCIAL_INVITE = 2;
    /**
     * Billing Query Request, client should set query params
     *
     */
    public final static int ACTION_BILLING_QUERY_PARAMS = 3;
    /**
     * More Pages Request, client should not set any data
     */
    public final static int ACTION_MORE_PAGE = 4;

    /**
     * Expects the agent list string under KEY_BILLING_SHOW_AGENTS; a one-character list reports
     * status and finishes without showing a dialog.
     */
    public final static int ACTION_BILLING_SHOW_AGENTS = 5;

    /**
     * Expects the text shown after the confirm message under KEY_BILLING_RECHARGE_CONFIRM; this
     * launch turns on AY-dollars mode unless KEY_BILLING_IS_AY_DOLLARS says false.
     */
    public final static int ACTION_BILLING_RECHARGE_CONFIRM = 6;

    public final static String KEY_BILLING_SHOW_AGENTS = "BILLING_SHOW_AGENTS";

    public final static String KEY_BILLING_RECHARGE_CONFIRM = "BILLING_RECHARGE_CONFIRM";
    public final static String KEY_BILLING_IS_ALL_PAY_AGENTS = "BILLING_ALL_AGENTS";

    public final static int ACTION_BILLING_RECHARGE_DIRECTLY = 7;
    public final static String KEY_BILLING_RECHARGE_DIRECTLY = "BILLING_RECHARGE_DIRECTLY";
    public final static String KEY_BILLING_IS_AY_DOLLARS = "BILLING_AY_DOLLARS";

    public final static int ACTION_BILLING_LOADING_ICON = 8;
    public final static String KEY_BILLING_LOADING_ICON = "BILLING_LOADING_ICON";

    public final static int ACTION_AYD_PROMO = 9;

    public final static int ACTION_SMS_PAY = 10;

    public final static int ACTION_BILLGRID_PAYOPTIONS = 11;


    public final static int ACTION_UNKNOWN = -1;

    public final static String KEY_BILLING_QUERY_PARAMS = "BILLING_QUERY_PARAMS";

    AYPLUS ayplusInstance = null;
    AYPLUSSocial socialInstance = null;
    /**
     * Static, so it is shared by every instance of this activity; onDestroy sets it back to null.
     */
    private static AYPLUSSocialResultListener socialListener = null;
    /**
     * Not cleared in onDestroy, so it carries over between launches; the billing branches of
     * onCreate and the Back handler call it without a null check, so it must be set before any
     * billing action starts.
     */
    static BillingResultListener  billingListener = null;
    ProgressDialog loadingDialog = null;
    private static LoginData loginData = null;

    /**
     * When true, a released Back key first reports a status to billingListener and then finishes.
     */
    boolean aydollarsMode = false;
    /**
     * Set when a billing query had no parameters, so that the next Back release closes the
     * otherwise empty activity.
     */
    boolean pendingFinish = false;
    private boolean morePagesShown = false;

    /**
     * Set once the agent chooser dialog is shown, so that Back closes the activity.
     */
    boolean payAgentShown = false;
    boolean rechargeShown = false;

    /**
     * Only the query-params branch assigns this; in the show-agents branch of the same onCreate it
     * is still null when handed to the adapter.
     */
    String allAgents = null;

    /**
     * Must be called before any billing action is launched, because the billing branches use the
     * listener directly.
     */
    public static void setBillingListener(BillingResultListener listener){
        billingListener = listener;
    }

    public final static void setLoginData(LoginData data) {
        loginData = data;
    }

    public final static void setSocialListener(AYPLUSSocialResultListener listener) {
        socialListener = listener;
    }

    /**
     * Lets code that holds a reference to the activity close it, for example after a billing step
     * completes.
     */
    public final void destroyActivity(){
        AYPLUSLog.logDebug(logTag, "destroyActivity");
        finish();
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        // Declared final and assigned exactly once in the branches below, so each later comparison
        // sees one fixed value.
        final int action;
        if (i != null){
            action = i.getIntExtra(KEY_ACTION, ACTION_UNKNOWN);
        }
        else{
            // 0 matches no ACTION constant, so a launch without an intent ends in the
            // unknown-action branch and finishes.
            action = 0;
        }

        AYPLUSLog.logDebug(logTag, "onCreate " + savedInstanceState + ", " + action);

        if (action == ACTION_SOCIAL_LOGIN) {
            // Login and invite both need AYPLUS and its social instance; if either is missing the
            // activity finishes without calling the listener.
            ayplusInstance = AYPLUS.getInstance();
            if (ayplusInstance != null) {
                socialInstance = ayplusInstance.getSocialInstance();
                if (socialInstance != null) {
                    try {
                        // When this call succeeds the activity stays open; the social result then
                        // arrives through onActivityResult, which finishes it.
                        socialInstance.login(this, loginData, socialListener);
                    } catch (IllegalArgumentException ex) {
                        AYPLUSLog.logWarning(logTag, "activity illegal argument");
                        if (socialListener != null) {
                            // Reports the exception to the listener before closing, so that the
                            // caller hears about invalid login data; the invite branch does the
                            // same with 6 as its first argument.
                            socialListener.socialResult(0, 1, ex);
                        }
                        finish();
                    }
                }
                else {
                    AYPLUSLog.logWarning(logTag, "no social instance");
                    finish();
                }
            }
            else {
                AYPLUSLog.logWarning(logTag, "no AYPLUS instance");
                finish();
            }
        }
        else if (action == ACTION_SOCIAL_INVITE) {
            ayplusInstance = AYPLUS.getInstance();
            if (ayplusInstance != null) {
                socialInstance = ayplusInstance.getSocialInstance();
                if (socialInstance != null) {
                    final Intent intent = getIntent();
                    if (intent != null) {
                        try {
                            // Extras that are absent come back as null and go to sendInvite
                            // unchanged; an IllegalArgumentException from it is caught below.
                            final String[] ids = intent.getStringArrayExtra("SOCIAL_INVITE_IDS");
                            final String title = intent.getStringExtra("SOCIAL_INVITE_TITLE");
                            final String message = intent.getStringExtra("SOCIAL_INVITE_MESSAGE");
                            socialInstance.sendInvite(this, ids, title, message, socialListener);
                        } catch (IllegalArgumentException ex) {
                            AYPLUSLog.logWarning(logTag, "activity illegal argument");
                            if (socialListener != null) {
                                socialListener.socialResult(6, 1, ex);
                            }
                            finish();
                        }
                    }
                }
                else {
                    AYPLUSLog.logWarning(logTag, "no social instance");
                    finish();
                }
            }
            else {
                AYPLUSLog.logWarning(logTag, "no AYPLUS instance");
                finish();
            }
        }
        else if (action == ACTION_BILLING_QUERY_PARAMS) {
            final Intent intent = getIntent();
            final String billingQueryParams = intent.getStringExtra(KEY_BILLING_QUERY_PARAMS);
            allAgents = intent.getStringExtra(KEY_BILLING_IS_ALL_PAY_AGENTS);
            aydollarsMode = intent.getBooleanExtra(KEY_BILLING_IS_AY_DOLLARS, false);
            AYPLUSLog.logDebug(logTag, "isAllAgent = "+allAgents);
            AYPLUSLog.logDebug(logTag, "isAYDollars = "+aydollarsMode);
            // A null or empty parameter string shows nothing and, unlike the other failure paths,
            // leaves the activity open until Back.
            if (null != billingQueryParams && ! "".equalsIgnoreCase(billingQueryParams)){
                // Indeterminate and not cancelable, so Back can't dismiss it; its content is
                // swapped for a bare ProgressBar, and getLoadingDialog exposes it to other code.
                loadingDialog = ProgressDialog.show(AYPLUSActivity.this, "", null, true, false);
                ProgressBar pb = new ProgressBar(AYPLUSActivity.this);
                loadingDialog.setContentView(pb);
                PayOptionListener optListener;
                optListener = new PayOptionListener(AYPLUSActivity.this);
                // Assumes that AYPLUS and its billing instance both exist; the PayOptionListener
                // receives this activity so that it can act on it once the options arrive.
                AYPLUS.getInstance().getBillingInstance().getAvailablePayOptsAndParams(billingQueryParams, optListener);
            }
            else{
                AYPLUSLog.logWarning(logTag, "no options available. It's never be invoked.");
                pendingFinish = true;
            }
        }
        else if(action == ACTION_BILLING_SHOW_AGENTS){
            final Intent intent = getIntent();
            final String avlblPayAgents = intent.getStringExtra(KEY_BILLING_SHOW_AGENTS);
            PayAgentChooserListener optListener;
            AYPLUSLog.logWarning(logTag, "Show Billing Payment Agent Dialog::"+avlblPayAgents);
            optListener = new PayAgentChooserListener(AYPLUSActivity.this, avlblPayAgents);
            // An agent string of one character, such as "3", skips the chooser: the listener gets
            // status 102 and the activity finishes.
            if (avlblPayAgents.length() == 1){
                billingListener.onBillingStatus(102, 0, 0);
                finish();
            }
            else{
                final Dialog d = new Dialog(AYPLUSActivity.this);
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d.setContentView(R.layout.bill_payopt_ui_layout);
                TextView agentsTitle = (TextView) d.findViewById(R.id.payopt_title_text);
                agentsTitle.setText(AYPLUSActivity.this.getString(R.string.pay_agent_title));
                final ListView lv;
                lv = (ListView) d.findViewById(R.id.payopt_listview_layout);
                // The adapter receives the dialog and the chooser listener, so a row click can act
                // on both; the final true is passed through unchanged.
                lv.setAdapter(new PayMethodAdapter(AYPLUSActivity.this, d, optListener, avlblPayAgents, allAgents, true));
                payAgentShown = true;
                d.show();
            }
        }
        else if(action == ACTION_BILLING_RECHARGE_CONFIRM){
            AYPLUSLog.logWarning(logTag, "show AY-Dollars recharge confirm dialog");
            final Intent intent = getIntent();
            final String availableAYDollars = intent.getStringExtra(KEY_BILLING_RECHARGE_CONFIRM);
            final boolean isRedir2Web = intent.getBooleanExtra(KEY_BILLING_RECHARGE_DIRECTLY,false);
            // Defaults to true here, unlike the query branch, so Back on this screen reports
            // status to billingListener before it finishes.
            aydollarsMode = intent.getBooleanExtra(KEY_BILLING_IS_AY_DOLLARS, true);
            AYPLUSLog.logDebug(logTag, "Available AY-Dollars = "+availableAYDollars);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // Not cancelable, so only OK, which goes to RechargeClickListener, or Cancel, which
            // goes to CancelPayListener, closes the dialog through its buttons.
            alertDialogBuilder
                    .setTitle(getString(R.string.aydollars_recharge_confirm_title))
                    .setMessage(getString(R.string.aydollars_recharge_confirm_message)+" "+availableAYDollars)
                    .setPositiveButton(android.R.string.ok, new RechargeClickListener(this))
                    .setNegativeButton(android.R.string.cancel, new CancelPayListener(this))
                    .setCancelable(false);

            // The status is reported before the dialog is created and shown.
            billingListener.onBillingStatus(102, 204, null);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        else if(action == ACTION_BILLING_LOADING_ICON){
            AYPLUSLog.logDebug(logTag, "ACTION_BILLING_LOADING_ICON");
            final Intent intent = getIntent();
            final String iconCode = intent.getStringExtra(KEY_BILLING_LOADING_ICON);
            // Compared without regard to case against aydollarsIconId; both branches show the same
            // overlay and make the same status call.
            if (iconCode.equalsIgnoreCase(aydollarsIconId)){
                loadingDialog = ProgressDialog.show(AYPLUSActivity.this, "", null, true, false);
                //a transparent layer for loading icon cannot be dismissed the entire page.
                ProgressBar pb = new ProgressBar(AYPLUSActivity.this);
                loadingDialog.setContentView(pb);
                // Unlike the other status calls, this one passes the activity itself as the third
                // argument.
                billingListener.onBillingStatus(102, 0, AYPLUSActivity.this);
            }
            else {
                loadingDialog = ProgressDialog.show(AYPLUSActivity.this, "", null, true, false);
                ProgressBar pb = new ProgressBar(AYPLUSActivity.this);
                loadingDialog.setContentView(pb);
                billingListener.onBillingStatus(102, 0, AYPLUSActivity.this);
            }
        }
        else if (action == ACTION_MORE_PAGE) {
            AYPLUSLog.logWarning(logTag, "show through ayplusactivity instance");
            ayplusInstance = AYPLUS.getInstance();
            if (ayplusInstance != null) {
                // Set before showMorePages so that Back closes the activity while the pages are
                // up; it is reset if no pages were shown.
                morePagesShown = true;
                if (!ayplusInstance.showMorePages(this)) {
                    AYPLUSLog.logWarning(logTag, "no more pages instance");
                    morePagesShown = false;
                    finish();
                }
            }
            else {
                AYPLUSLog.logWarning(logTag, "no AYPLUS instance");
                finish();
            }
        }
        else {
            AYPLUSLog.logWarning(logTag, "unknown action " + action);
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        AYPLUSLog.logDebug(logTag, "onDestroy");

        // Clears the one-launch social state; billingListener is left as it is.
        socialListener = null;
        loginData = null;

        // socialInstance is null unless a social branch ran in onCreate; the call passes it along
        // either way.
        dismissSnsDialog0(socialInstance);
    }

    /**
     * Declared native, so its body is supplied through JNI.
     */
    final native void dismissSnsDialog0(final AYPLUSSocial si);

    public final int getSelectIndex() {
        return selectIndex;
    }
    /**
     * Starts at 0; getSelectIndex returns whatever value the field holds at the time of the call.
     */
    int selectIndex = 0;

    @Override
    protected final void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {

        AYPLUSLog.logVerbose(logTag, "on activity result " + requestCode + ", " + resultCode + ", " + data);


        // result of the social authorization dialog
        if (requestCode == 9527) {
            // socialInstance is null when the activity was launched for a non-social action; in
            // that case the result is dropped and the activity still finishes.
            if (socialInstance != null) {
                socialInstance.authorizeCallback(requestCode, resultCode, data);
            }
            finish();
        }
    }

    /**
     * Icon code that onCreate compares against the KEY_BILLING_LOADING_ICON extra.
     */
    private final String aydollarsIconId = "AYDOLLARS02";
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event){
        // Starts true, so both the down and the up event of Back are consumed; only other keys
        // reach super.
        boolean handled = true;
        final int key = event.getKeyCode();
        final int action = event.getAction();
        switch(key){
            case KeyEvent.KEYCODE_BACK:
                // The flags act only on release, and the down event is swallowed.
                if (action == KeyEvent.ACTION_UP){
                    AYPLUSLog.logDebug(logTag, "isAYDollars = "+aydollarsMode);
                    // Highest priority: in AY-dollars mode, Back reports status 102 with 1 and
                    // finishes, and the flags checked below are not examined.
                    if (aydollarsMode || rechargeShown){
                        billingListener.onBillingStatus(102, 1, null);
                        pendingFinish = false;
                        rechargeShown = false;
                        finish();
                        return handled;
                    }
                    if (pendingFinish){
                        pendingFinish = false;
                        finish();
                        return handled;
                    }
                    if (morePagesShown){
                        morePagesShown = false;
                        finish();
                        return handled;
                    }
                    if (payAgentShown){
                        payAgentShown = false;
                        finish();
                        return handled;
                    }
                }
                // If no flag was set, for example during a social login, releasing Back does
                // nothing and the activity stays open.
                break;
            default:
                handled = super.dispatchKeyEvent(event);
                break;
        }
        return handled;
    }

    /**
     * Null unless the billing query or loading-icon branch created the dialog.
     */
    public final ProgressDialog getLoadingDialog(){return loadingDialog;}
}
