package com.valvalio.ayplus.billing.model;

import com.valvalio.ayplus.AYPLUSLog;

/**
 * Class for Billing Information.
 * 
 * Data is fetched by RemoteBillingDb.
 * 
 */
public class IabParams {
	private String appId;
	private String token;
	private String secret;
	private String merchantId;
	private String productId;
	private String callbackUrl;

	private int retryCount;
	private float rate;
	private String currency;
	private String productName;
	private String shortDesc;
	private String priceText;
	private int count;
	private String signature;
	private String extra;
	private boolean enabled;
	private int level;
	private String orderId;
	/**
	 * The log tag is the fully qualified class name, so moving or renaming the class changes it.
	 */
	private String tag = IabParams.class.getName();

	public IabParams() {
		AYPLUSLog.logInfo(tag, "New IABParams!!");
	}

	public final void setRate(float rateValue) {
		rate = rateValue;
	}

	public final String getCurrency() {
		return currency;
	}

	/**
	 * The parameter shadows the count field; only retryCount is assigned.
	 */
	public final void setRetryCount(int count) {
		retryCount = count;
	}

	public final void setProductId(String id) {
		productId = id;
	}

	public final String getSecret() {
		return secret;
	}

	/**
	 * IabParamsCountFetchThread dispatches this value, boxed, as the payload after its fetch.
	 */
	public final int getCount() {
		return count;
	}

	public final String getOrderId() {
		return orderId;
	}

	public final void setCurrency(String currencyValue) {
		currency = currencyValue;
	}

	/**
	 * The item name and description accessors map to productName and shortDesc.
	 */
	public final void setItemName(String tvItemName) {
		productName = tvItemName;
	}

	public final int getLevel() {
		return level;
	}

	/**
	 * Only ever sets enabled to true; a new instance starts with it false.
	 */
	public final void enable() {
		enabled = true;
	}

	public final void setExtra(String s) {
		extra = s;
	}

	public final String getExtra() {
		return extra;
	}

	public final String getMerchantId() {
		return merchantId;
	}

	public final String getCallbackUrl() {
		return callbackUrl;
	}

	public final void setOrderId(String orderid) {
		orderId = orderid;
	}

	public final void setMerchantId(String s) {
		merchantId = s;
	}

	public final void setItemDesc(String tvItemDesc) {
		shortDesc = tvItemDesc;
	}

	public final void setSecret(String s) {
		secret = s;
	}

	public final void setPriceText(String string) {
		priceText = string;
	}

	public final float getRate() {
		return rate;
	}

	public final String getToken() {
		return token;
	}

	public final String getAppId() {
		return appId;
	}

	public final void setLevel(int i) {
		level = i;
	}

	public final int getRetryCount() {
		return retryCount;
	}

	public final String getItemName() {
		return productName;
	}

	public final String getPriceText() {
		return priceText;
	}

	public final void setSignature(String s) {
		signature = s;
	}

	public final String getItemDesc() {
		return shortDesc;
	}

	/**
	 * The fetch and update threads dispatch this id after their select.
	 */
	public final String getProductId() {
		return productId;
	}

	public final void setCount(int number) {
		count = number;
	}

	public final void setAppId(String id) {
		appId = id;
	}

	public final void setToken(String id) {
		token = id;
	}

	public final void setCallbackUrl(String s) {
		callbackUrl = s;
	}
}
