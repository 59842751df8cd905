package com.valvalio.ayplus.vcs;

/**
 * One row of fcoin_history: a signed coin change of a module. User id and uuid are one field (the
 * server key), uid and snsid another.
 */
final class FcoinHistory {
	private String timestamp = null;
	private String uuid = null;
	private String snsId = null;
	private String devId = null;
	private String appId = null;
	private int moduleId = -1;
	private int nofcoins = Integer.MIN_VALUE;

	final void setUuid(String value) { uuid = value; }
	final void setUserId(String value) { uuid = value; }
	final String getUuid() { return uuid; }
	final String getUserId() { return uuid; }

	final void setSnsId(String value) { snsId = value; }
	final void setUid(String value) { snsId = value; }
	final String getSnsId() { return snsId; }

	final void setDevId(String value) { devId = value; }
	final void setDeviceId(String value) { devId = value; }
	final String getDevId() { return devId; }

	final void setAppId(String value) { appId = value; }
	final String getAppId() { return appId; }

	final void setModuleId(int value) { moduleId = value; }
	final int getModuleId() { return moduleId; }

	final void setNofcoins(int value) { nofcoins = value; }
	final int getNofcoins() { return nofcoins; }
	final int getNoFcoins() { return nofcoins; }

	final void setTimestamp(String value) { timestamp = value; }
	final String getTimestamp() { return timestamp; }
}
