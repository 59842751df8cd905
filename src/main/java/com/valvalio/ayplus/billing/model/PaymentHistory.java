/*
 * Mutable record of one payment, set and read through plain accessors that do no checks. Purchase
 * and expiry times are longs while payDate is a separate string, and nothing here keeps them in
 * step. Each new instance logs one info line tagged with the class name.
 */
package com.valvalio.ayplus.billing.model;

import com.valvalio.ayplus.AYPLUSLog;

/**
 * Class for Payment History.
 * 
 */
public class PaymentHistory {

	private int count;
	private String agent;
	private String transactionId;
	private long purchaseTimeMillis;
	private String gid;
	private String sku;
	/**
	 * Held apart from transactionId; the accessors never derive one from the other.
	 */
	private String agentOrderId;
	/**
	 * A float, so amounts like 0.1 are stored approximately.
	 */
	private float price;
	/**
	 * Stored as a plain int with no range check.
	 */
	private int purchaseState;
	private long expiryMillis;
	private String queryKey;
	/**
	 * PaymentHistoryLoadThread treats "{}" here as no result, and AllocateBonusThread
	 * dispatches it after an update.
	 */
	private String reply;
	/**
	 * Begins at 0; clearUsedCount is the only method here that writes it.
	 */
	private int usedCount;
	private String appId;

	/**
	 * Kept as text, independent of purchaseTimeMillis.
	 */
	private String payDate;

	private String itemId;

	private String appVersion;
	private String appBuildDate;

	/**
	 * Log tag is the fully qualified name, com.valvalio.ayplus.billing.model.PaymentHistory.
	 */
	private String tag = PaymentHistory.class.getName();

	public PaymentHistory() {
		AYPLUSLog.logInfo(tag, "New PaymentHistory!!");
	}

	public final String getTransactionId() {
		return transactionId;
	}

	public final void setPrice(float price) {
		// The parameter shadows the field, so the this. prefix is what makes the assignment reach
		// the field; without it the value would be dropped.
		this.price = price;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	public final void setPurchaseTimeMillis(long purchaseTimeMillis) {
		this.purchaseTimeMillis = purchaseTimeMillis;
	}

	public final void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public final String getGid() {
		return gid;
	}

	public final void setPurchaseState(int purchaseState) {
		this.purchaseState = purchaseState;
	}

	public final void setExpiryMillis(long expiryMillis) {
		this.expiryMillis = expiryMillis;
	}

	public final void setGid(String gid) {
		this.gid = gid;
	}

	public final String getSku() {
		return sku;
	}

	public final void setSku(String sku) {
		this.sku = sku;
	}

	public final int getCount() {
		return count;
	}

	public final void setAgent(String agent) {
		this.agent = agent;
	}

	public final String getAgent() {
		return agent;
	}

	public final void setPayDate(String payDate) {
		this.payDate = payDate;
	}

	public final int getPurchaseState() {
		return purchaseState;
	}

	public final void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public final long getPurchaseTimeMillis() {
		return purchaseTimeMillis;
	}

	public final void setAppId(String appId) {
		this.appId = appId;
	}

	public final String getPayDate() {
		return payDate;
	}

	public final void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public final long getExpiryMillis() {
		return expiryMillis;
	}

	/**
	 * The parameter is named s, so no this. is needed here, though it is kept.
	 */
	public final void setAppBuildDate(String s) {
		this.appBuildDate = s;
	}

	public final String getItemId() {
		return itemId;
	}

	public final void setQueryKey(String key) {
		this.queryKey = key;
	}

	public final int getUsedCount() {
		return usedCount;
	}

	/**
	 * Only an exact "{}" is turned into null by the load thread; "{ }" with a space is dispatched
	 * unchanged.
	 */
	public final void setReply(String reply) {
		this.reply = reply;
	}

	/**
	 * Resets usedCount to 0, the same value a new instance starts with.
	 */
	public final void clearUsedCount() {
		usedCount = 0;
	}

	public final void setAgentOrderId(String agentOrderId) {
		this.agentOrderId = agentOrderId;
	}

	public final String getAppId() {
		return appId;
	}

	public final String getAppVersion() {
		return appVersion;
	}

	public final String getAppBuildDate() {
		return appBuildDate;
	}

	public final String getQueryKey() {
		return queryKey;
	}

	public final String getReply() {
		return reply;
	}

	public final String getAgentOrderId() {
		return agentOrderId;
	}

	public final float getPrice() {
		return price;
	}

}
