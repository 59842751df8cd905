/*
 * Holder passed to onAYHookResult, carrying one of the three codes below and an optional payload.
 */
package com.valvalio.ayplus.hook;

public class AYHookResult {
	
	public final static int AYHOOK_SUCCESS = 1;
	public final static int AYHOOK_ERROR = 2;
	public final static int AYHOOK_UNSUPPORT = 3;
	
	/**
	 * Stays -1 when a listener sets no code, as InviteResultListener does for codes other than 0
	 * and 1.
	 */
	public int resultCode = -1;
	
	public Object resultData = null;
}
