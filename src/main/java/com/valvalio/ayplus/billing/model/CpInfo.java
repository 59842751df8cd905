/*
 * Holds a CP name and id, logging a line per new instance; the shown accessors write only the name
 * and read only the id.
 */
package com.valvalio.ayplus.billing.model;

import com.valvalio.ayplus.AYPLUSLog;

/**
 * 
 * Class for CP information.
 */
public class CpInfo {

	private String cpName;
	private String cpId;
	private String tag = "RevSrc.CpInfo";

	public CpInfo() {
		AYPLUSLog.logInfo(tag, "New CpInfo!!");
	}
	
	
	public final String getCpId() {
		return cpId;
	}

	public final void setCpName(String s) {
		cpName = s;
	}

}
