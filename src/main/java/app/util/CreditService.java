/*
 * Client for one SMS credit web endpoint. Each public call builds a form map from buildParams,
 * whose "mode" value selects the operation and which carries the stored account. It posts that map
 * to the URI from buildUri through WebServiceAccess and reads a JSON reply. Transfer, SMS and
 * email calls report success only when parseResultCode reads a result_code of 1; getBalance reads
 * "balance", and getHistory turns "history" into credit log entries with running balances.
 * Failures are caught and printed, then reported as false, 0 or null, and the parsers close the
 * response body in finally blocks.
 */
package app.util;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.SmsCreditLog;
import app.db.mgr.EntityMgrUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreditService {

	// post:1
	public static boolean transferCredit(int credit, String token, String pid, String toId) {
		try {
            // Mode 1 selects a transfer; the amount, token, package name, pid, target id and the
            // SMS country code (sent as "dev") travel with the mode and account.
            Map<String, String> params = buildParams(1);
			params.put("credit", Integer.toString(credit));
			params.put("token", token);
			params.put("pn", BaseApplication.packageName);
			params.put("pid", pid);
            params.put("dev", AppPreferences.getSmsCountryCode());
            params.put("toid", toId);
            URI uri = buildUri();
            // Any code other than 1 counts as a failed transfer, including the 0 that
            // parseResultCode returns when the body can't be read.
            return parseResultCode(WebServiceAccess.post(uri, params)) == 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Starts every request's parameters; callers add their own fields afterwards and may overwrite
	 * "account", as sendEmail does.
	 */
	private static Map<String, String> buildParams(int mode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mode", Integer.toString(mode));
		params.put("account", AppPreferences.getFirebaseAccount());
		return params;
	}

	// post:4
	public static int getBalance() {
        // account not set
		if(AppPreferences.getFirebaseAccount() == null) {
			// No request is sent without a stored account, and 0 is also what a failed call
			// returns, so callers can't tell an empty balance from an error.
			return 0;
		}
		Response response = null;
		try {
            Map<String, String> params = buildParams(4);
            URI uri = buildUri();
            response = WebServiceAccess.post(uri, params);
			String json = response.body().string();
			LogUtil.logDebugFormat("SmsApiUtil", "balance response : %s", json);
			JSONObject jobj = new JSONObject(json);
			return jobj.getInt("balance");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
        	// Closing in finally releases the body even when reading or parsing throws.
        	if(response != null && response.body() != null) {
				response.body().close();
			}
		}
		return 0;
	}

	// post:3
	public static List<SmsCreditLog> getHistory(Date month) {
		try {
            Map<String, String> params = buildParams(3);
			// The month is sent as ISO year-month text, so only the year and month of the given
			// date matter.
			params.put("month", FormatUtil.formatIsoYearMonth(month));
            URI uri = buildUri();
            Response response = WebServiceAccess.post(uri, params);
            return parseHistory(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// null means the request itself failed; a reply that fails to parse instead yields
		// whatever parseHistory built before the error.
		return null;
	}

	public static int parseResultCode(Response response) {
		try {
			String json = response.body().string();
			LogUtil.logDebugFormat("SmsApiUtil", "response : %s ", json);
			JSONObject jobj = new JSONObject(json);
			// A missing or non-integer result_code throws, and the method falls through to 0,
			// which no caller treats as success.
			int resultCode = jobj.getInt("result_code");
			LogUtil.logDebugFormat("SmsApiUtil", "response code : %d", resultCode);
			return resultCode;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            if(response != null && response.body() != null) {
                response.body().close();
            }
		}
		return 0;
	}

	private static List<SmsCreditLog> parseHistory(Response response) {
		List<SmsCreditLog> smsHistory = new ArrayList<SmsCreditLog>();
		try {
			String json = response.body().string();
			LogUtil.logDebugFormat("SmsApiUtil", "response : %s ", json);
			JSONObject jobj = new JSONObject(json);
            JSONArray jarr = jobj.getJSONArray("history");
            LogUtil.logDebugFormat("SmsApiUtil", "history size : %d", jarr.length());
            for(int i=0; i<jarr.length(); i++) {
				JSONObject o = jarr.getJSONObject(i);
                SmsCreditLog smsCreditLog = new SmsCreditLog();
                smsCreditLog.setDelta(o.getInt("delta"));
                smsCreditLog.setFailedCount(o.getInt("failed_count"));
                smsCreditLog.setDateTime(EntityMgrUtil.parseDateTime(o.getString("date_time")));
                smsHistory.add(smsCreditLog);
			}
			// Running balances are filled only after every entry parses: each is opening_balance
			// plus the deltas up to and including that entry, so 100 with deltas -5 then 20 gives
			// 95 and 115.
			int balance = jobj.getInt("opening_balance");
			int delta = 0;
			for(SmsCreditLog smsCreditLog : smsHistory) {
				delta += smsCreditLog.getDelta();
				smsCreditLog.setBalance(balance + delta);
			}
			SmsCreditLog openingEntry = new SmsCreditLog();
			openingEntry.setDelta(balance);
			openingEntry.setBalance(balance);
			// The opening row goes first, with delta and balance both equal to the opening balance
			// and no date, so a two-entry history returns three items.
			smsHistory.add(0, openingEntry);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(response != null && response.body() != null) {
				response.body().close();
			}
		}
		LogUtil.logDebugFormat("SmsApiUtil", "smsHistory size : %d", smsHistory.size());
		return smsHistory;
	}
	
	/** send email */
	public static boolean sendEmail(JSONArray messages, String subject) {
		try {
            Map<String, String> params = buildParams(7);
			// Mode 7 replaces the account from buildParams with a fixed value and adds a fixed
			// reply-to, so callers supply only the messages and the subject.
			params.put("account", "dummy");
			params.put("msg_only", "");
			params.put("messages", messages.toString());
			params.put("reply_to", "info@mail.example");
			params.put("subject", subject);
            URI uri = buildUri();
            Response r = WebServiceAccess.post(uri, params);
            return parseResultCode(r) == 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// post:2
	public static boolean sendSms(JSONArray messages) {
		try {
            Map<String, String> params = buildParams(2);
			params.put("messages", messages.toString());
			params.put("test_mode", AppPreferences.getTemplateReminderSubject());
            URI uri = buildUri();
            return parseResultCode(WebServiceAccess.post(uri, params)) == 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


    /**
     * Its exception is caught by each caller.
     */
    private static URI buildUri() throws URISyntaxException {
        // Every operation posts to this same path; only the mode parameter tells them apart.
        return WebServiceAccess.serviceUri("sms/sms_api.php", null);
    }

}
