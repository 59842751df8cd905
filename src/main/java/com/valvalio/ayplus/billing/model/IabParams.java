/*
 * Mutable holder for one item's billing parameters, set and read through plain accessors that do
 * no checks, so each getter returns what the last setter stored. Numbers start at 0, strings at
 * null and enabled at false, and each new instance logs one info line.
 */
package com.valvalio.ayplus.billing.model;

import com.valvalio.ayplus.AYPLUSLog;

/**
 * Class for Billing Information.
 * 
 * Data is fetched by RemoteBillingDb.
 * 
 */
public class IabParams {
	private String itemId;
	private String payAgent;
	private String currency;
	private String payload;
	/**
	 * Kept as given, so a null reply reaches the fetch threads' dispatch unchanged; unlike payment
	 * history, no "{}" check is made for it.
	 */
	private String reply;
	private String callbackUrl;

	private int itemIndex;
	/**
	 * Stored as a float, so a price such as 0.1 is held only approximately.
	 */
	private float price;
	private String validPeriod;
	private String sku;
	private String managedType;
	private String itemType;
	/**
	 * IabParamsCountFetchThread boxes this as the Integer result it dispatches; setItemIndex does
	 * not change it.
	 */
	private int count;
	private String signature;
	private String apiKey;
	/**
	 * enable() turns this on; no method in this class turns it off.
	 */
	private boolean enabled;
	private int level;
	private String queryKey;
	/**
	 * The fully qualified name, com.valvalio.ayplus.billing.model.IabParams, serves as the log
	 * tag.
	 */
	private String tag = IabParams.class.getName();

	public IabParams() {
		AYPLUSLog.logInfo(tag, "New IABParams!!");
	}

	public final void setPrice(float priceValue) {
		price = priceValue;
	}

	public final String getValidPeriod() {
		return validPeriod;
	}

	/**
	 * The parameter shadows the count field; only itemIndex is assigned.
	 */
	public final void setItemIndex(int count) {
		itemIndex = count;
	}

	public final void setReply(String id) {
		reply = id;
	}

	public final String getCurrency() {
		return currency;
	}

	public final int getCount() {
		return count;
	}

	public final String getQueryKey() {
		return queryKey;
	}

	public final void setValidPeriod(String periodValue) {
		validPeriod = periodValue;
	}

	public final void setSku(String skuValue) {
		sku = skuValue;
	}

	public final int getLevel() {
		return level;
	}

	/**
	 * Calling it again leaves enabled true, so repeats change nothing.
	 */
	public final void enable() {
		enabled = true;
	}

	public final void setApiKey(String s) {
		apiKey = s;
	}

	public final String getApiKey() {
		return apiKey;
	}

	public final String getPayload() {
		return payload;
	}

	public final String getCallbackUrl() {
		return callbackUrl;
	}

	public final void setQueryKey(String key) {
		queryKey = key;
	}

	public final void setPayload(String s) {
		payload = s;
	}

	public final void setManagedType(String typeValue) {
		managedType = typeValue;
	}

	public final void setCurrency(String s) {
		currency = s;
	}

	public final void setItemType(String string) {
		itemType = string;
	}

	public final float getPrice() {
		return price;
	}

	public final String getPayAgent() {
		return payAgent;
	}

	public final String getItemId() {
		return itemId;
	}

	public final void setLevel(int i) {
		level = i;
	}

	public final int getItemIndex() {
		return itemIndex;
	}

	public final String getSku() {
		return sku;
	}

	public final String getItemType() {
		return itemType;
	}

	public final void setSignature(String s) {
		signature = s;
	}

	public final String getManagedType() {
		return managedType;
	}

	/**
	 * The fetch threads dispatch this reply after their select.
	 */
	public final String getReply() {
		return reply;
	}

	public final void setCount(int number) {
		count = number;
	}

	public final void setItemId(String id) {
		itemId = id;
	}

	public final void setPayAgent(String id) {
		payAgent = id;
	}

	public final void setCallbackUrl(String s) {
		callbackUrl = s;
	}
}
