/*
 * Defines the callback through which billing operations report back, with constants naming the
 * operation, its outcome and the payment methods. Callers pass one ACTION_ code, one RESULT_ code
 * and optional data. For example, AyplusBillGrid sends ACTION_TRANSACTION with
 * RESULT_USER_CANCELED and null when the user backs out.
 */
package com.valvalio.ayplus.billing;

/**
 * This is listener class for receiving the operation result.
 */
public interface BillingResultListener {

    /**
     * Operation codes run from 100 to 109 and are passed as resultAction.
     */
    public static final int ACTION_INIT_BILLING = 100;

    public static final int ACTION_ITEM_VALID_CHECK = 101;

    public static final int ACTION_TRANSACTION = 102;

    public static final int ACTION_AVAILABLE_OPTIONS = 103;

    public static final int ACTION_CONSUMABLE_QUERY_COUNTS = 104;

    public static final int ACTION_CONSUMABLE_SPEND_COUNTS = 105;

    public static final int ACTION_BILLING_HISTORY = 106;

    public static final int ACTION_BONUS = 107;

    public static final int ACTION_ALLOCATE_BONUS = 108;

    /**
     * The two country-code strings below are keys that tell the IMSI-based value apart from the
     * IP-based one.
     */
    public static final int ACTION_COUNTRY_CODE = 109;

    /**
     * Country code by IMSI (International Mobile Subscriber Identity)
     */
    public static final String BILLING_COUNTRY_CODE_BY_IMSI = "COUNTRY_CODE_IMSI";
    /**
     * Country code by IP address
     */
    public static final String BILLING_COUNTRY_CODE_BY_IP = "COUNTRY_CODE_IP";

    /**
     * Result codes fall in two bands, 0 to 6 and 200 to 206; the values 3 and 4 are not defined
     * here.
     */
    public static final int RESULT_OK = 0;

    public static final int RESULT_USER_CANCELED = 1;

    public static final int RESULT_SERVICE_UNAVAILABLE = 2;

    /**
     * Developer Error
     */
    public static final int RESULT_DEVELOPER_ERROR = 5;
    /**
     * Error
     */
    public static final int RESULT_ERROR = 6;

    public static final int RESULT_ERROR_INIT = 200;
    /**
     * Error:Gateway connecting time out.
     */
    public static final int RESULT_ERROR_CONNECT_TIMEOUT = 201;

    /**
     * Error:gateway connecting exception.
     */
    public static final int RESULT_ERROR_CONNECT_EXCEPTION = 202;

    public static final int RESULT_INVENTORY_INSUFFICIENT = 203;

    public static final int RESULT_INIT_BILLING_SKU_OK = 204;
    /**
     * Error:gateway internal server error.
     */
    public static final int RESULT_ERROR_INTERNAL_SERVER = 205;

    /**
     * restriction deny:only allowed to buy once.
     */
    public static final int RESULT_ERROR_BUY_ONCE_DENY = 206;

    /**
     * Interface fields are implicitly public, static and final, so these payment-method strings
     * are constants even without the final keyword.
     */
    public static String BILLING_PAY_AI_COIN = "AYDOLLARS";
    public static String BILLING_PAY_AI_COIN_VGNAME = "ay-dollars-prepaid";
    public static String BILLING_PAY_METHOD_SMS = "CENTILI";
    public static String BILLING_PAY_METHOD_CREDIT_CARD = "IAB";
    public static String BILLING_PAY_METHOD_ALL = "ALLPAYAGENTS";

    /**
     * Reports the result of a billing operation.
     * 
     * @param resultAction
     *            One of {@link #ACTION_INIT_BILLING}, {@link
     *            #ACTION_ITEM_VALID_CHECK}, {@link #ACTION_TRANSACTION}, {@link
     *            #ACTION_AVAILABLE_OPTIONS}, {@link
     *            #ACTION_CONSUMABLE_QUERY_COUNTS}, {@link
     *            #ACTION_CONSUMABLE_SPEND_COUNTS}, {@link
     *            #ACTION_BILLING_HISTORY}, {@link #ACTION_BONUS}, {@link
     *            #ACTION_ALLOCATE_BONUS}, {@link #ACTION_COUNTRY_CODE}
     * @param resultCode
     *            the result code of the operation
     * @param data
     *            the result data
     * 
     */
    void onBillingStatus(int resultAction, int resultCode, Object data);

}
