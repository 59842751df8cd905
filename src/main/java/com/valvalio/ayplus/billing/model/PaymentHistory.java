package com.valvalio.ayplus.billing.model;

import com.valvalio.ayplus.AYPLUSLog;

/**
 * Class for Payment History.
 * 
 */
public class PaymentHistory {

	private int status;
	private String productId;
	private String transactionId;
	private long purchaseTimeMillis;
	private String productName;
	/**
	 * Kept as a string independently of purchaseTimeMillis; nothing here keeps the two in step.
	 */
	private String purchaseDate;
	private String description;
	private float price;
	private int quantity;
	private long expiryMillis;
	private String currency;
	/**
	 * PaymentHistoryLoadThread treats "{}" here as no result, and AllocateBonusThread
	 * dispatches it after an update.
	 */
	private String amount;
	private int errorCode;
	private String developerPayload;

	private String signature;

	private String token;

	private String merchantOrderId;
	private String receiptData;

	/**
	 * The log tag is the fully qualified class name, so it changes if the class is moved or
	 * renamed.
	 */
	private String tag = PaymentHistory.class.getName();

	/**
	 * Every instance, including ones made only to be filled, writes an info log line.
	 */
	public PaymentHistory() {
		AYPLUSLog.logInfo(tag, "New PaymentHistory!!");
	}

	public final String getTransactionId() {
		return transactionId;
	}

	public final void setPrice(float price) {
		this.price = price;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final void setPurchaseTimeMillis(long purchaseTimeMillis) {
		this.purchaseTimeMillis = purchaseTimeMillis;
	}

	public final void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public final String getProductName() {
		return productName;
	}

	public final void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public final void setExpiryMillis(long expiryMillis) {
		this.expiryMillis = expiryMillis;
	}

	public final void setProductName(String productName) {
		this.productName = productName;
	}

	public final String getPurchaseDate() {
		return purchaseDate;
	}

	public final void setPurchaseDate(String purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public final int getStatus() {
		return status;
	}

	public final void setProductId(String productId) {
		this.productId = productId;
	}

	public final String getProductId() {
		return productId;
	}

	public final void setSignature(String signature) {
		this.signature = signature;
	}

	public final int getQuantity() {
		return quantity;
	}

	public final void setToken(String token) {
		this.token = token;
	}

	public final long getPurchaseTimeMillis() {
		return purchaseTimeMillis;
	}

	public final void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}

	public final String getSignature() {
		return signature;
	}

	public final void setMerchantOrderId(String merchantOrderId) {
		this.merchantOrderId = merchantOrderId;
	}

	public final long getExpiryMillis() {
		return expiryMillis;
	}

	public final void setReceiptData(String s) {
		this.receiptData = s;
	}

	public final String getToken() {
		return token;
	}

	public final void setCurrency(String currencyID) {
		this.currency = currencyID;
	}

	public final int getErrorCode() {
		return errorCode;
	}

	public final void setAmount(String amount) {
		this.amount = amount;
	}

	/**
	 * Resets errorCode to 0, the same value a new instance starts with.
	 */
	public final void clearErrorCode() {
		errorCode = 0;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final String getDeveloperPayload() {
		return developerPayload;
	}

	public final String getMerchantOrderId() {
		return merchantOrderId;
	}

	public final String getReceiptData() {
		return receiptData;
	}

	public final String getCurrency() {
		return currency;
	}

	public final String getAmount() {
		return amount;
	}

	public final String getDescription() {
		return description;
	}

	public final float getPrice() {
		return price;
	}

}
