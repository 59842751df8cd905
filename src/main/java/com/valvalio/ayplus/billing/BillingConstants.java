/*
 * Holds shared status numbers and three enums that turn raw integer codes into named results,
 * purchase states and payment agents.
 */
package com.valvalio.ayplus.billing;

final class BillingConstants 
{
	static long UNSET_ID = -1L;
	static int ERROR_CODE = -2;
	static int LOADED_CODE = 2;
	
	enum ResponseCode
   {
   	RESULT_OK,
   	RESULT_USER_CANCELED,
   	RESULT_SERVICE_UNAVAILABLE,
   	RESULT_BILLING_UNAVAILABLE,
   	RESULT_ITEM_UNAVAILABLE,
   	RESULT_DEVELOPER_ERROR,
   	RESULT_ERROR;
   	
       /**
        * Any code outside 0 to 6 becomes RESULT_ERROR, so both -1 and 7 return RESULT_ERROR.
        */
       static ResponseCode fromIndex(int code)
       {
           ResponseCode values[] = values();
           if(code < 0 || code >= values.length)
               return RESULT_ERROR;
           else
               return values[code];
       }
   }

   enum PurchaseState
   {
   	PURCHASED,
   	CANCELED,
   	REFUNDED,
   	INVALID;

       /**
        * Out-of-range codes fall back to CANCELED, not INVALID; for example, 4 or -1 yields
        * CANCELED.
        */
       static PurchaseState fromIndex(int code)
       {
           PurchaseState values[] = values();
           if(code < 0 || code >= values.length)
               return CANCELED;
           else
               return values[code];
       }
   }
	
	enum Agent
	{
	    IAB, IAPPPAY, UMPAY, CENTILI, AYDOLLARS, ALLPAYAGENTS, UNKNOW;
	}
    
}
