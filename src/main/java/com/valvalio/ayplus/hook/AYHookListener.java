/*
 * Callback through which hook operations report back. hookId is one of the numbered constants
 * here, and result carries the outcome code and any payload.
 */
package com.valvalio.ayplus.hook;

public interface AYHookListener {
	
	public final static int AYHOOK_SOCIAL_LOGIN = 1;
	public final static int AYHOOK_SOCIAL_TPOST = 2;
	public final static int AYHOOK_SOCIAL_IPOST = 3;
	public final static int AYHOOK_SOCIAL_INVITE = 4;
	public final static int AYHOOK_SOCIAL_PROFILE = 5;
	public final static int AYHOOK_SOCIAL_LOGOUT = 6;
	
	public final static int AYHOOK_SUBMIT_SCORE = 7;
	public final static int AYHOOK_UNLOCK_ACHIEVE = 8;
	public final static int AYHOOK_DISPLAY_ACHIEVE = 9;
	
	public final static int AYHOOK_START_BILLING = 10;
	public final static int AYHOOK_RECHARGE_AYDOLLAR = 11;
	public final static int AYHOOK_CHECK_VALIDITEM = 12;
	public final static int AYHOOK_BILLING_HISTORY = 13;
	public final static int AYHOOK_COUNTRY_CODE = 14;
	
	public final static int AYHOOK_LOAD_SCORE = 15;
	
	
	/**
	 * Each listener class in this package passes one fixed hookId. For example,
	 * ScoreSubmitListener passes AYHOOK_SUBMIT_SCORE (7).
	 */
	public void onAYHookResult(int hookId, AYHookResult result);
}
