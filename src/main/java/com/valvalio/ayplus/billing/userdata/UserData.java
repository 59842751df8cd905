/*
 * Holds a value that getValue returns only while enabled is true. The constructor sets every
 * string to null, slot to -1 and enabled to true, and only value can be changed afterwards.
 */
package com.valvalio.ayplus.billing.userdata;

import com.valvalio.ayplus.AYPLUSLog;

public final class UserData {
	
	
	private String tag = "RevSrc.UserData";
	private String nickname;
	private String region;
	private String value;
	private String token;
	private int slot;
	private boolean enabled;

	public UserData() {
		
		AYPLUSLog.logDebug(tag, "New UserData!!");
		
		
		nickname = null;
		region = null;
		value = null;
		token = null;
		slot = -1;
		enabled = true;
	}

	public final String getValue() {
		String tmp = null;
		if(enabled) {
			tmp = value;
		} 
		return tmp;
	}
	
	public final void setValue(String value) {
		this.value = value;
	}

	
	
	
}
