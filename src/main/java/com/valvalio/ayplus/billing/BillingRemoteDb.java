/*
 * Turns billing lookups and writes for three record kinds into pipe-delimited command strings,
 * posts them to a remote payment REST endpoint, and fills the caller's object from the reply. Each
 * public entry point (select, insert, update, delete) first stores the operation and table name in
 * instance fields. It then calls buildSql, which branches on that stored operation, and passes the
 * result to sendHttpRequest, which retries and posts error runnables to AYPLUSBilling.handler. For
 * select, and for some update actions, parseResponse then fills the object. Because operation,
 * tableName and sqlStatement are shared fields rewritten on every call, one instance must not
 * serve two calls at once.
 */
package com.valvalio.ayplus.billing;

import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.AYPLUSLog;
import com.valvalio.ayplus.billing.model.CpInfo;
import com.valvalio.ayplus.billing.model.IabParams;
import com.valvalio.ayplus.billing.model.PaymentHistory;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

/**
 * Holds the per-call state that the entry points set and that buildSql and sendHttpRequest read
 * back.
 */
class BillingRemoteDb {
	/**
	 * The four operation names are compared with equalsIgnoreCase in buildSql, and the entry
	 * points assign these same strings to operation.
	 */
	private final String selectOp = "select";
	private final String insertOp = "insert";
	private final String updateOp = "update";
	private final String deleteOp = "delete";
	/**
	 * Only written to the log in sendHttpRequest; it never enters a command or URL.
	 */
	private String dbName;
	/**
	 * Set by each entry point from tableNameFor; a null value stops the call before any request is
	 * built.
	 */
	private String tableName;
	/**
	 * Must be assigned before buildSql runs, since every branch there reads it; the entry points
	 * always assign it first.
	 */
	private String operation;
	/**
	 * Keeps the last command built, overwritten on each call.
	 */
	private String sqlStatement;
	private String logTag = BillingRemoteDb.class.getName();
	/**
	 * Escaped because String.split takes a regex, and a bare | would match the empty string and
	 * split between every character.
	 */
	private final String pipeSplitRegex = "\\|";
	private final String pipe = "|";

	/**
	 * The name given here is kept only for logging.
	 */
	public BillingRemoteDb(String dbName) {
		this.dbName = dbName;
	}

	// Get table name from class type
	private static String tableNameFor(Class c)
	{
		// Uses identity comparison on Class objects, so subclasses never match; any other class
		// yields null, and the entry points then log and skip the request.
		if(c == IAB.class)
			return "iabparams";
		if(c == PaymentHistory.class)
			return "paymenthistory";
		if(c == CpInfo.class)
			return "cpinfo";
		return null;
	}

	// Double single quotes so a value stays inside its SQL string literal
	private static String escapeSqlLiteral(String value)
	{
		// Turns it's into it''s; only the PAYQY01 item-id list is passed through this.
		return value == null ? null : value.replace("'", "''");
	}

	// Prepare SQL command for all kinds of operations
	private String buildSql(Class c, Object o) {
		// Both start empty, so any branch that matches nothing returns "" as the command.
		String keyStr = "";
		String sqlStr = "";

		AYPLUSLog.logDebug(logTag, "[BillingRemoteDB]PREPARE SQL CONDITION!! --> " + c.toString());

		// For this class only select builds a command; insert, update and delete fall through with
		// "".
		if(c == IAB.class) {
			if (operation.equalsIgnoreCase(selectOp)) {
				if (o instanceof IabParams) {
					keyStr = ((IabParams) o).getQueryKey();

					AYPLUSLog.logDebug(logTag, "keyStr = " + keyStr);
					if (keyStr != null) {
						// A query key already carrying one of these tags is sent as the whole
						// command, unchanged.
						if (keyStr.startsWith("IABQY01") || keyStr.startsWith("IABQY03") || keyStr.startsWith("AYDOLLARS01")
								|| keyStr.startsWith("AYDOLLARS02") || keyStr.startsWith("COUNTRY2CODE")) {
							sqlStr = keyStr;
							AYPLUSLog.logDebug(logTag, "0515, keyStr = " + keyStr);
						} else if (keyStr.startsWith("IABQY02")) {
							// Rebuilds the command from the object's fields rather than the key;
							// item "A1", agent "g", gid 7 and cpId c9 give "IABQY02|A1|g|7|c9".
							keyStr = ((IabParams) o).getItemId();
							String payAgent = ((IabParams) o).getPayAgent();
							sqlStr = "IABQY02" + pipe + keyStr + pipe + payAgent + pipe + AYPLUS.getInstance().getBillingInstance().getGid() + pipe + AYPLUSBilling.cpId;
						} else if (keyStr.startsWith("CENTILIQY01")) {
							keyStr = ((IabParams) o).getItemId();
							String payAgent = ((IabParams) o).getPayAgent();
							sqlStr = "CENTILIQY01" + pipe + keyStr + pipe + payAgent + pipe + AYPLUS.getInstance().getBillingInstance().getGid() + pipe + AYPLUSBilling.cpId;
						} else if (keyStr.startsWith("ALLAGENTQY01")) {
							keyStr = ((IabParams) o).getItemId();
							String payAgent = ((IabParams) o).getPayAgent();
							sqlStr = "ALLAGENTQY01" + pipe + keyStr + pipe + payAgent + pipe + AYPLUS.getInstance().getBillingInstance().getGid() + pipe + AYPLUSBilling.cpId;
						}
					}
				}
			} else if (operation.equalsIgnoreCase(insertOp)) {
			} else if (operation.equalsIgnoreCase(updateOp)) {
			} else if (operation.equalsIgnoreCase(deleteOp)) {
			} else
				AYPLUSLog.logDebug(logTag, "WRONG OPERATION!! --> " + operation);
		}
		else if(c == PaymentHistory.class) {
			AYPLUSLog.logDebug(logTag, "Inside Payment History");

			if(operation.equalsIgnoreCase(selectOp)) {
				boolean bItemID = false;

				// A list of strings whose first entry is a prefix and whose remaining entries are
				// item ids.
				if(o instanceof ArrayList) {
					ArrayList<String> itemIdList = (ArrayList<String>) o;

					// An empty list returns "" before any command is built.
					bItemID = itemIdList.isEmpty();
					if(bItemID) {
						AYPLUSLog.logDebug(logTag, "ITEMID IS NULL!!");
						return "";
					}

					int ItemIdNumber = itemIdList.size();
					// A list holding only the prefix has no ids to match, so it also returns "".
					if(ItemIdNumber <= 1) {
						return "";
					} else {
						// First entry is a prefix, the rest are item ids joined with "or"
						String whereClause = itemIdList.get(0) + pipe + "(";
						for (int i = 1; i < ItemIdNumber; i++) {
							whereClause = whereClause + "item_id='" + escapeSqlLiteral(itemIdList.get(i)) + "'";
							// Adds " or " only between entries, never after the last one.
							if (ItemIdNumber > i + 1)
								whereClause = whereClause + " or ";
						}
						whereClause = whereClause + ")";
						keyStr = whereClause;
					}

					sqlStr = "PAYQY01" + pipe + keyStr;
					AYPLUSLog.logDebug(logTag, "PAYQY01, sqlStr = " + sqlStr);
				}
				else if(o instanceof PaymentHistory) {
					// A key starting with one of the four tags is passed through; any other
					// non-null key leaves sqlStr as "".
					keyStr = ((PaymentHistory)o).getQueryKey();
					AYPLUSLog.logDebug(logTag, "PaymentHistory keyStr = " + keyStr);

					if (keyStr != null) {
						if (keyStr.startsWith("PAYQY03"))
							sqlStr = keyStr;
						else if(keyStr.startsWith("PAYQY02"))
							sqlStr = keyStr;
						else if(keyStr.startsWith("AYDOLLARS03"))
							sqlStr = keyStr;
						else if(keyStr.startsWith("AYDOLLARS04"))
							sqlStr = keyStr;
					} else {
						// With no query key, the default command is PAYQY02 followed by the gid
						// and the item id, e.g. "PAYQY02|7|A1".
						keyStr = AYPLUS.getInstance().getBillingInstance().getGid() + pipe + ((PaymentHistory)o).getItemId();
						sqlStr = "PAYQY02" + pipe + keyStr;
					}
				}
			}
			else if(operation.equalsIgnoreCase(insertOp)) {
				// An insert needs a transaction id and returns "" without one; the cast requires o
				// to be a PaymentHistory.
				if(((PaymentHistory)o).getTransactionId() == null)
				{
					AYPLUSLog.logDebug(logTag, "Order ID IS NULL!!");
					return "";
				}

				// Column names and quoted values are appended in pairs, so the two lists always
				// have the same length; optional columns appear only when their value is non-null.
				String columnStr = "(";
				String itemStr = "(";

				columnStr += "order_id";
				itemStr += "'" + ((PaymentHistory)o).getTransactionId() + "'";
				if(((PaymentHistory)o).getGid() != null) {
					columnStr += ", person_oid";
					itemStr += ",'" + ((PaymentHistory)o).getGid() + "'";
				}
				if(((PaymentHistory)o).getSku() != null) {
					columnStr += ", sku";
					itemStr += ",'" + ((PaymentHistory)o).getSku() + "'";
				}
				columnStr += ", goods_quantity";
				itemStr += ",'" + ((PaymentHistory)o).getCount() + "'";
				if(((PaymentHistory)o).getAgent() != null) {
					columnStr += ", agent";
					itemStr += ",'" + ((PaymentHistory)o).getAgent() + "'";
				}
				columnStr += ", status";
				itemStr += ",'" + ((PaymentHistory)o).getPurchaseState() + "'";
				columnStr += ", paidtime";
				itemStr += ",'" + ((PaymentHistory)o).getPurchaseTimeMillis() + "'";
				if(((PaymentHistory)o).getPayDate() != null) {
					columnStr += ", paydate";
					itemStr += ",'" + ((PaymentHistory)o).getPayDate() + "'";
				}
				columnStr += ", paidexpire";
				itemStr += ",'" + ((PaymentHistory)o).getExpiryMillis() + "'";
				if(((PaymentHistory)o).getItemId() != null) {
					columnStr += ", item_id";
					itemStr += ",'" + ((PaymentHistory)o).getItemId() + "'";
				}
				columnStr += ", usedcount";
				itemStr += ",'" + ((PaymentHistory)o).getUsedCount() + "'";
				if(((PaymentHistory)o).getAppId() != null) {
					columnStr += ", appid";
					itemStr += ",'" + ((PaymentHistory)o).getAppId() + "'";
				}
				if(((PaymentHistory)o).getAppVersion() != null) {
					columnStr += ", appversion";
					itemStr += ",'" + ((PaymentHistory)o).getAppVersion() + "'";
				}
				if(((PaymentHistory)o).getAppBuildDate() != null) {
					columnStr += ", appbuilddate";
					itemStr += ",'" + ((PaymentHistory)o).getAppBuildDate() + "'";
				}
				if(((PaymentHistory)o).getAgentOrderId() != null) {
					columnStr += ", agentorderid";
					itemStr += ",'" + ((PaymentHistory)o).getAgentOrderId() + "'";
				}
				// Price is numeric, so zero rather than null marks it as absent.
				if(((PaymentHistory)o).getPrice() != 0) {
					columnStr += ", price";
					itemStr += ",'" + ((PaymentHistory)o).getPrice() + "'";
				}
				columnStr += ")";
				itemStr += ")";
				keyStr = columnStr + " values " + itemStr;

				// Sends sixteen fields after the tag in a fixed order that differs from the column
				// list above. Null values are concatenated as the text "null", so each field keeps
				// its position.
				sqlStr = "PAYINS01" +  pipe + ((PaymentHistory)o).getGid()
						+ pipe + ((PaymentHistory)o).getSku() +
						pipe + ((PaymentHistory)o).getCount() +
						pipe + ((PaymentHistory)o).getAgent() +
						pipe + ((PaymentHistory)o).getPurchaseState() +
						pipe + ((PaymentHistory)o).getAgentOrderId() +
						pipe + ((PaymentHistory)o).getPrice() +
						pipe + ((PaymentHistory)o).getTransactionId() +
						pipe + ((PaymentHistory)o).getPurchaseTimeMillis() +
						pipe + ((PaymentHistory)o).getPayDate() +
						pipe + ((PaymentHistory)o).getExpiryMillis() +
						pipe + ((PaymentHistory)o).getItemId() +
						pipe + ((PaymentHistory)o).getUsedCount() +
						pipe + ((PaymentHistory)o).getAppId() +
						pipe + ((PaymentHistory)o).getAppVersion() +
						pipe + ((PaymentHistory)o).getAppBuildDate();
			}
			else if(operation.equalsIgnoreCase(updateOp)) {
				// Reads the gid from the billing instance rather than from the object, giving
				// "PAYUP01|appId|itemId|usedCount|gid".
				keyStr = ((PaymentHistory)o).getAppId() + pipe + ((PaymentHistory)o).getItemId() + pipe + ((PaymentHistory)o).getUsedCount() +
				pipe + AYPLUSBilling.getBillingInstance().getGid();
				sqlStr  = "PAYUP01" + pipe + keyStr;

				if(o instanceof PaymentHistory)
				{
					// The object's own query key becomes the command that is sent, so callers must
					// set the query key to a full tagged command before calling update.
					keyStr = ((PaymentHistory)o).getQueryKey();
					sqlStr = keyStr;
				}
			}
			else if(operation.equalsIgnoreCase(deleteOp)) {

			}
			else
				AYPLUSLog.logDebug(logTag, "WRONG OPERATION!! --> " + operation);

		}
		else if(c == CpInfo.class) {
			AYPLUSLog.logDebug(logTag, "Inside CP Info, Prepare SQL Command");

			// The cp id field carries a complete CPQY01 command; any other value leaves sqlStr as
			// "".
			if((operation.equalsIgnoreCase(selectOp)))
			{
				if(o instanceof CpInfo) {
					keyStr = ((CpInfo)o).getCpId();
					AYPLUSLog.logDebug(logTag, "CpInfo keyStr = " + keyStr);
					if(keyStr != null)
					{
						if (keyStr.startsWith("CPQY01"))
							sqlStr = keyStr;
					}
				}
			}

		}
		else {
			if((operation.equalsIgnoreCase(selectOp)))
			{

			}
			else if(operation.equalsIgnoreCase(insertOp)) {

			}
			else if(operation.equalsIgnoreCase(updateOp) || operation.equalsIgnoreCase(deleteOp)) {

			}
			else
				AYPLUSLog.logError(logTag, "WRONG OPERATION!! --> " + operation);
		}

		AYPLUSLog.logDebug(logTag, "[BillingRemoteDB] SQL STATEMENT: " + sqlStr);

		// Returns "" whenever no branch produced a command.
		return sqlStr;
	}

	// Send SQL command and receive response from server
	private String sendHttpRequest(String cmd, int apiAction, BillingResultListener m_listener) {
		AYPLUSLog.logDebug(logTag,"[BillingRemoteDB]SEND HTTP REQUEST!!");

		AYPLUSLog.logInfo(logTag, "(1th) op = " + operation);
		AYPLUSLog.logInfo(logTag, "(1th) db = " + dbName);
		AYPLUSLog.logInfo(logTag, "(1th) t = " + tableName);
		AYPLUSLog.logInfo(logTag, "(1th) c = " + cmd);

		// A limit of -1 keeps trailing empty fields, so "PAYQY02|7|" gives three fields; params[0]
		// is the tag and params[1] needs at least one pipe in cmd.
		String[] params = cmd.split(pipeSplitRegex, -1);
		AYPLUSLog.logDebug(logTag, "Pure sql cmd = " + params[1]);

		AYPLUSLog.logDebug(logTag, "Inside getServerUrl_JNI");
		// The tag is appended to this base per request, e.g. ".../payment/@self/PAYQY01".
		String urlString = AYPLUSBilling.getBillingInstance().getServerUrlNative() + "/social/rest/payment/@self/";
		AYPLUSLog.logDebug(logTag, "getServerUrl_JNI() = " + urlString);

		// If no attempt succeeds the literal "ERROR" is returned, and every caller tests for it
		// case-insensitively.
		String response = "ERROR";
		int reSendNumber = 0;

		// Up to three attempts; setting the counter to 3 ends the loop after the pause
		while(reSendNumber < 3) {
			try {
				// These tags send the whole command, tag included; any other tag sends only the
				// second field.
				if (params[0].equalsIgnoreCase("PAYUP01") || params[0].equalsIgnoreCase("IABQY01")
						|| params[0].equalsIgnoreCase("IABQY03") || params[0].equalsIgnoreCase("IABQY02")
						|| params[0].equalsIgnoreCase("CENTILIQY01")|| params[0].equalsIgnoreCase("AYDOLLARS01")
						|| params[0].equalsIgnoreCase("AYDOLLARS02")|| params[0].equalsIgnoreCase("AYDOLLARS03")
						|| params[0].equalsIgnoreCase("AYDOLLARS04")|| params[0].equalsIgnoreCase("ALLAGENTQY01")
						|| params[0].equalsIgnoreCase("PAYQY01") || params[0].equalsIgnoreCase("PAYQY03")
						|| params[0].equalsIgnoreCase("PAYQY02") || params[0].equalsIgnoreCase("PAYINS01")
						|| params[0].equalsIgnoreCase("COUNTRY2CODE")) {
					// Prepare XML payload
					String cmdObject = "<billing><sqlCmd>";
					// The command text is placed between the sqlCmd tags exactly as built.
					cmdObject += cmd;
					cmdObject += "</sqlCmd></billing>";
					response = BillingJsonHttp.postRequest(urlString + params[0], "POST", cmdObject);
				} else {
					// Prepare XML payload
					String cmdObject = "<billing><sqlCmd>";
					cmdObject += params[1];
					cmdObject += "</sqlCmd></billing>";
					response = BillingJsonHttp.postRequest(urlString + params[0], "POST", cmdObject);
				}

				AYPLUSLog.logDebug(logTag, "response from restful server = " + response);
				// Setting the counter to 3 on success means the pause and increment that follow
				// end the loop after this one attempt.
				reSendNumber = 3;
			} catch (SocketTimeoutException e) {
				AYPLUSLog.logError(logTag, "Timeout Exception");
				AYPLUSBilling.getBillingInstance().setErrorCode(201);
				// A timeout sets error code 201 and posts one runnable, then stops without
				// retrying.
				AYPLUSBilling.handler.post(new Code201Runnable(this,  m_listener, apiAction));
				reSendNumber = 3;
			} catch (Exception e) {
				AYPLUSLog.logError(logTag,"createHttpURLConnection Exception, apiAction = " + apiAction);

				// The first two failures are retried silently; only the third posts error code
				// 202.
				if (reSendNumber >= 2) {
					AYPLUSBilling.getBillingInstance().setErrorCode(202);
					AYPLUSBilling.handler.post(new Code202Runnable(this, m_listener, apiAction));
				}
			}

			try {
				// The 500 ms pause runs after every attempt, including a successful one, so each
				// call takes at least half a second.
				Thread.sleep(500);
			} catch (InterruptedException ex) {
				// An interrupted pause reports 202, but the loop still goes on to the next
				// attempt.
				AYPLUSBilling.getBillingInstance().setErrorCode(202);
				AYPLUSBilling.handler.post(new Code202AltRunnable(this, m_listener, apiAction));
			}

			reSendNumber++;
		}

		return response;
	}

	// Parse response from server and fill the object with its values
	private void parseResponse(Class c, Object o, String cmd)
	{
		AYPLUSLog.logDebug(logTag, "[BillingRemoteDB]PARSE RESPONSE!! " + cmd);

		// A null or empty reply leaves the object untouched.
		if((cmd != null) && !cmd.isEmpty()) {
			if (c == IAB.class) {
				String [] values = cmd.split(pipeSplitRegex, -1);
				for (int i = 0; i < values.length; i++)
					AYPLUSLog.logDebug(logTag, "[BillingRemoteDB]IAB Value = " + values[i]);

				// The query key chooses the reply format; the cast requires an IabParams object.
				String keyStr = ((IabParams)o).getQueryKey();
				if(keyStr != null &&
						(keyStr.startsWith("IABQY02") || keyStr.startsWith("CENTILIQY01") || keyStr.startsWith("ALLAGENTQY01"))) {
					// All three tags read their payload from the value stored under the IABQY02
					// key.
					String param = BillingJsonHttp.getJsonValue(cmd, "IABQY02");

					// A "{}" value leaves the object unchanged.
					if(param != null && param.equalsIgnoreCase("{}") != true) {
						values = param.split(pipeSplitRegex, -1);
						for (int i = 0; i < values.length; i++)
							AYPLUSLog.logDebug(logTag, "[BillingRemoteDB] values[" + i + "] = " + values[i]);

						// A reply like "DENYTOBUY|0" sets the reply to DENYTOBUY and the count to
						// 0.
						if (values[0].equalsIgnoreCase("DENYTOBUY")) {
							AYPLUSLog.logDebug(logTag, "Buy once deny, available count = " + values[1]);
							((IabParams) o).setReply(values[0]);
							((IabParams) o).setCount(Integer.parseInt(values[1]));
						} else {
							// Other replies are positional: fields 1–11 give item id through
							// currency, field 12 gives the callback URL or API key, and field 13
							// gives the API key for ALLAGENTQY01.
							if(keyStr.startsWith("IABQY02")) {
								// NOTFOUND here returns before the common setters run, so none of
								// the item fields are filled.
								if(values[12].equalsIgnoreCase("NOTFOUND") == true)
									return;
								((IabParams) o).setCallbackUrl(values[12]);
								IabSkuStore.save(values[12]);
								// Also writes the static IAB.PRICE, which is shared beyond this
								// object.
								IAB.PRICE = Float.parseFloat(values[7]);
							} else if(keyStr.startsWith("CENTILIQY01")) {
								if(values[12].equalsIgnoreCase("NOTFOUND") == true)
									return;
								((IabParams) o).setApiKey(values[12]);
							} else if(keyStr.startsWith("ALLAGENTQY01")) {
								// Returns early only when both the callback URL and the API key
								// fields are NOTFOUND.
								if(values[12].equalsIgnoreCase("NOTFOUND") == true && values[13].equalsIgnoreCase("NOTFOUND") == true)
									return;
								((IabParams) o).setCallbackUrl(values[12]);
								IabSkuStore.save(values[12]);
								((IabParams) o).setApiKey(values[13]);
								IAB.PRICE = Float.parseFloat(values[7]);
							}
							((IabParams) o).setItemId(values[1]);
							((IabParams) o).setSku(values[2]);
							((IabParams) o).setManagedType(values[3]);
							((IabParams) o).setItemType(values[4]);
							((IabParams) o).setValidPeriod(values[5]);
							((IabParams) o).setCount(Integer.parseInt(values[6]));
							((IabParams) o).setPrice(Float.parseFloat(values[7]));
							((IabParams) o).setPayload(values[8]);
							((IabParams) o).setItemIndex(Integer.parseInt(values[9]));
							((IabParams) o).setPayAgent(values[10]);
							((IabParams) o).setCurrency(values[11]);
						}
					}
				} else if(keyStr != null && keyStr.startsWith("AYDOLLARS01")) {
					String params = BillingJsonHttp.getJsonValue(cmd, "AYDOLLARS01");

					((IabParams) o).setReply(params);
					AYPLUSLog.logDebug(logTag, "1022, params = " + params);
				} else if(keyStr != null && keyStr.startsWith("AYDOLLARS02")) {
					String params = BillingJsonHttp.getJsonValue(cmd, "AYDOLLARS02");

					((IabParams) o).setReply(params);
					AYPLUSLog.logDebug(logTag, "1022, recharge get params = " + params);
				} else if(keyStr != null && keyStr.startsWith("IABQY03")) {
					String params = BillingJsonHttp.getJsonValue(cmd, "IABQY03");
					// Unlike the other replies, this one is split on a colon, e.g. "DENYTOBUY:2".
					values = params.split(":", -1);
					if (values[0].equalsIgnoreCase("DENYTOBUY")) {
						((IabParams) o).setReply(values[0]);
						((IabParams) o).setCount(Integer.parseInt(values[1]));
					} else {
						((IabParams) o).setReply(params);
					}
				} else if(keyStr != null && keyStr.startsWith("COUNTRY2CODE")) {
					String params = BillingJsonHttp.getJsonValue(cmd, "COUNTRY2CODE");
					((IabParams) o).setReply(params);
					AYPLUSLog.logDebug(logTag, "setResult, country code = " + params);
				} else {
					// Any other or null key reads the value stored under IABQY01.
					if (o instanceof IabParams) {
						String params = BillingJsonHttp.getJsonValue(cmd, "IABQY01");

						((IabParams) o).setReply(params);
					}
				}
			} else if (c == PaymentHistory.class) {
				// Logs the reply minus its last character, which requires a non-empty reply; the
				// check above guarantees that.
				AYPLUSLog.logDebug(logTag, "BillingRemoteDB - PARSE RES PaymentHistory = " + cmd.substring(0, cmd.length() - 1));

					// The list is cleared before being refilled, so entries from an earlier call
					// never remain.
					if(o instanceof ArrayList) {
						((ArrayList<PaymentHistory>)o).clear();

						BillingJsonHttp.parseEntryList((ArrayList<PaymentHistory>)o, cmd);
						AYPLUSLog.logDebug(logTag, "PaymentHistory arraylist size =" + ((ArrayList<PaymentHistory>) o).size());
					}
					else if(o instanceof PaymentHistory)
					{
						AYPLUSLog.logDebug(logTag, "1029.....P-AYD");

						int count;
						String keyStr = ((PaymentHistory)o).getQueryKey();

						if(keyStr != null && keyStr.startsWith("PAYQY03")) {
							String realStr = BillingJsonHttp.getJsonValue(cmd, "PAYQY03");
							AYPLUSLog.logDebug(logTag, "PaymentHistory, realStr = " + realStr);

							((PaymentHistory) o).setReply(realStr);
						} else if(keyStr != null && keyStr.startsWith("AYDOLLARS03")) {
							// Replies for AYDOLLARS03 carry a single integer, which is stored as
							// the count.
							count = BillingJsonHttp.getEntryInt(cmd);
							AYPLUSLog.logDebug(logTag, "PaymentHistory, free promotion = " + count);
							((PaymentHistory)o).setCount(count);
						} else if(keyStr != null && keyStr.startsWith("AYDOLLARS04")) {
							String params = BillingJsonHttp.getJsonValue(cmd, "AYDOLLARS04");
							((PaymentHistory)o).setReply(params);
							AYPLUSLog.logDebug(logTag, "1029, Allocate P-AYD, resp = " + params);
						} else {
							// A null key or an unmatched key also reads an integer count.
							count = BillingJsonHttp.getEntryInt(cmd);
							((PaymentHistory) o).setCount(count);
						}
					}
			} else if (c == CpInfo.class) {
				AYPLUSLog.logDebug(logTag, "BillingRemoteDB - PARSE RES CP Info");

				if(o instanceof CpInfo) {
					AYPLUSLog.logDebug(logTag, "BillingRemoteDB - Get Cp Info data from server");
					// The reply under CPQY01 is stored as the CP name.
					String cpName = BillingJsonHttp.getJsonValue(cmd, "CPQY01");
					((CpInfo)o).setCpName(cpName);
				}
			}
		}
	}

	// Insert data to server
	public final boolean insert(Class c, Object o, int apiAction, BillingResultListener m_listener) {
		// Returns true for any reply other than "ERROR"; the reply body is not parsed.
		boolean bResult = false;

		AYPLUSLog.logDebug(logTag, "insert!!");

		operation = insertOp;
		tableName = tableNameFor(c);
		if(tableName == null)
		{
			AYPLUSLog.logError(logTag, "CAN'T GET TABLE NAME!!");
		}
		else
		{
			sqlStatement = buildSql(c, o);
			String response = sendHttpRequest(sqlStatement, apiAction, m_listener);
			if (response != null && response.equalsIgnoreCase("ERROR") != true)
				bResult = true;
		}

		return bResult;
	}

	// Update data from server
	public final void update(Class c, Object o, int apiAction, BillingResultListener m_listener) {
		// Update parses the reply only for apiAction 108 and reads a count for 105; other actions
		// ignore the reply.
		AYPLUSLog.logDebug(logTag, "update!!, apiAction = " + apiAction);

		operation = updateOp;
		tableName = tableNameFor(c);
		if(tableName == null)
		{
			AYPLUSLog.logError(logTag, "CAN'T GET TABLE NAME!!");
		}
		else
		{
			sqlStatement = buildSql(c, o);
			String response = sendHttpRequest(sqlStatement, apiAction, m_listener);

			if(response != null && response.equalsIgnoreCase("ERROR") != true) {
				if(apiAction == 108)
					parseResponse(c, o, response);
				else if(apiAction == 105)
				{
					// This path casts o to PaymentHistory, so apiAction 105 requires that type.
					int count = BillingJsonHttp.getEntryInt(response);
					AYPLUSLog.logDebug(logTag, "0814, count = " + count);
					((PaymentHistory)o).setCount(count);
				}
			}
			else {
				// The code stored on the billing instance is checked, so a 201 or 202 already
				// reported by sendHttpRequest keeps a second report from being posted.
				if(AYPLUS.getInstance().getBillingInstance().getErrorCode() != 201 &&
							AYPLUS.getInstance().getBillingInstance().getErrorCode() != 202) {
					AYPLUSLog.logError(logTag, "[Update Fatal] May Server side gets error. EX: Http Response Code = 500, apiAction = " + apiAction);
					AYPLUSBilling.getBillingInstance().setErrorCode(205);
					AYPLUSLog.logDebug(logTag, "[Update Fatal] m_listener = " + m_listener);
					AYPLUSBilling.handler.post(new CodeErrorRunnable(this, m_listener, apiAction));
				}
			}
		}
	}

	// Delete data from server
	public final void delete(Class c, Object o, int apiAction, BillingResultListener m_listener) {
		// Delete returns nothing and ignores the reply.
		AYPLUSLog.logDebug(logTag, "delete!!");

		operation = deleteOp;
		tableName = tableNameFor(c);
		if(tableName == null)
		{
			AYPLUSLog.logError(logTag, "CAN'T GET TABLE NAME!!");
		}
		else
		{
			sqlStatement = buildSql(c, o);
			sendHttpRequest(sqlStatement, apiAction, m_listener);
		}
	}

	// Select data from server
	public final boolean select(Class c, Object o, int apiAction, BillingResultListener m_listener) {
		// Returns true and fills o when a reply arrives; returns false for an unmapped class or on
		// error.
		AYPLUSLog.logDebug(logTag, "select!!");

		operation = selectOp;
		tableName = tableNameFor(c);
		if(tableName == null)
		{
			AYPLUSLog.logError(logTag, "[BillingRemoteDB] CAN'T GET TABLE NAME!!");
			return false;
		}
		else
		{
			sqlStatement = buildSql(c, o);
			String response = sendHttpRequest(sqlStatement, apiAction, m_listener);

			AYPLUSLog.logDebug(logTag, "RESULT from Server = " + response);

			if(response != null && response.equalsIgnoreCase("ERROR") != true) {
				parseResponse(c, o, response);
				return true;
			} else {
				AYPLUSLog.logDebug(logTag, "[BillingRemoteDB] RESULT ERROR !!!");
				if(c == IAB.class)
				{
					// On error, an IabParams object has its text fields reset to "" so stale
					// values from an earlier lookup do not remain.
					if(!(o instanceof String)) {

						((IabParams) o).setItemId("");
						((IabParams) o).setSku("");
						((IabParams) o).setManagedType("");
						((IabParams) o).setItemType("");
						((IabParams) o).setValidPeriod("");
						((IabParams) o).setPayload("");
					}
				}
				else if(c == PaymentHistory.class)
				{

				}
				else
					AYPLUSLog.logError(logTag, "WRONG CLASS OBJECT!! --> " + o.toString());

				// As in update, 205 is set and reported only when the send step has not already
				// stored 201 or 202.
				if(AYPLUS.getInstance().getBillingInstance().getErrorCode() != 201 &&
					AYPLUS.getInstance().getBillingInstance().getErrorCode() != 202) {
					AYPLUSLog.logError(logTag, "[Fatal] May Server side gets error. EX: Http Response Code = 500, apiAction = " + apiAction);
					AYPLUSBilling.getBillingInstance().setErrorCode(205);
					AYPLUSBilling.handler.post(new CodeErrorAltRunnable(this, m_listener, apiAction));
				}

				return false;
			}
		}
	}
}
