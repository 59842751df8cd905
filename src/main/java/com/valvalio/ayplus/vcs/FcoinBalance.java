package com.valvalio.ayplus.vcs;

/**
 * One row of fcoin_info. User id, group id and uuid are one field (the server key), uid and snsid
 * another; Integer.MIN_VALUE as fcoin means "no value".
 */
final class FcoinBalance {
	private String uuid = null;
	private String snsId = null;
	private String devId = null;
	private String appId = null;
	private int fcoin = Integer.MIN_VALUE;

	final void setUuid(String value) { uuid = value; }
	final void setUserId(String value) { uuid = value; }
	final void setGroupId(String value) { uuid = value; }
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

	final void setFcoin(int value) { fcoin = value; }
	final int getFcoin() { return fcoin; }
}
