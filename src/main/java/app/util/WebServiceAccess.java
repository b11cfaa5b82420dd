/*
 * Calls the app's web service over HTTP with OkHttp and turns its XML replies into AppVersionInfo
 * and SubscriptionStatus objects. URLs come from serviceUri, which joins a script name to the
 * configured base URL. get and post send each request through execute2, which returns null for any
 * status other than 200. The fetch methods pass the response to a parser that reads the body once,
 * parses it with DOCTYPE declarations refused, and fills fields from the first element of each
 * tag, using defaults for absent tags.
 */
package app.util;

import android.os.Build;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.AppVersionInfo;
import au.com.alrirex.db.entity.SubscriptionStatus;

import device.LocaleUtil;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class WebServiceAccess {

	/**
	 * Builds a new client for each request, with 10 second connect and write timeouts and a 15
	 * second read timeout; disableHttp2 limits the client to HTTP/1.1.
	 */
	private static okhttp3.Response execute2(final okhttp3.Request request, boolean disableHttp2) throws IOException {
		okhttp3.OkHttpClient.Builder b = new okhttp3.OkHttpClient.Builder();
        b.authenticator(new okhttp3.Authenticator() {
            @Override
            public okhttp3.Request authenticate(okhttp3.Route route, okhttp3.Response response) throws IOException {
                // Answers each authentication challenge by resending with basic credentials and
                // gives up once the chain reaches three responses: original 401, retry 401, retry
                // 401 gives a count of 3, so null is returned and that last 401 goes back to the
                // caller.
                if (countRedirects(response) >= 3) {
                    return null;
                }
                String auth = okhttp3.Credentials.basic("YOUR_USERNAME", "YOUR_PASSWORD");
                return response.request().newBuilder().header("Authorization", auth).build();
            }
        });
        b.connectTimeout(10, TimeUnit.SECONDS);
        b.writeTimeout(10, TimeUnit.SECONDS);
        b.readTimeout(15, TimeUnit.SECONDS);
        if (disableHttp2) {
            b.protocols(Arrays.asList(okhttp3.Protocol.HTTP_1_1));
        }
        okhttp3.OkHttpClient client = b.build();

        okhttp3.Response response = client.newCall(request).execute();
		// Non-200 responses are closed and dropped here.
		if (response.code() != 200) {
			LogUtil.logDebugFormat("WebServiceAccess", "HTTP error, invalid server status code: %d", response.code());
            response.close();
            response = null;
		}

        // Callers receive either an open 200 response, whose body they must read and close, or
        // null.
        return response;
	}

	/**
	 * Builds a GET for the full URI, query included, with HTTP/2 allowed.
	 */
	static okhttp3.Response get(URI uri) throws IOException {
		okhttp3.Request request = new okhttp3.Request.Builder().url(uri.toURL()).get().build();
		return execute2(request, false);
	}

	static okhttp3.Response post(URI uri, Map<String, String> parameters) throws IOException {
		return post(uri, parameters, false);
	}

	/**
	 * Sends the parameters as a form-encoded POST body in map iteration order; each key, value
	 * length and value is written to the debug log.
	 */
	static okhttp3.Response post(URI uri, Map<String, String> parameters, boolean disableHttp2) throws IOException {
		okhttp3.FormBody.Builder bodyb = new okhttp3.FormBody.Builder();

		for (String key : parameters.keySet()) {
			String value = parameters.get(key);
			LogUtil.logDebugFormat("WebServiceAccess", "key : %s , length : %d,  value : %s ", key, value != null ? value.length() : 0, value);
			bodyb.add(key, value);
		}

		okhttp3.FormBody body = bodyb.build();

		okhttp3.Request request = new okhttp3.Request.Builder().url(uri.toURL())
				.post(body).build();

		return execute2(request, disableHttp2);
	}

	// a script under the web service's base URL (setting); the multi-argument URI constructor quotes
	// illegal characters in the path and the query
	static URI serviceUri(String script, String query) throws URISyntaxException {
		// The base path is joined to script directly, so it needs a trailing slash: base path
		// /api/ with server_info.php gives /api/server_info.php, while /api would give
		// /apiserver_info.php.
		URI base = new URI(AppPreferences.getWebServiceBaseUrl());
		return new URI(base.getScheme(), base.getUserInfo(), base.getHost(), base.getPort(), base.getPath() + script, query, null);
	}

	// build query string, used for subscription status call
	private static String buildQueryString() {

		StringBuffer buf = new StringBuffer();
		// The values are appended without URL encoding; the multi-argument URI constructor in serviceUri
		// quotes illegal characters such as the spaces in dev.
		buf.append("pt=").append(AppPreferences.getStoredSpt())
				.append("&pn=").append(BaseApplication.packageName)
				.append("&oid=").append(AppPreferences.getStoredSoid())
				.append("&pid=").append(AppPreferences.getStoredPid());

		// device info
		// format : manufacturer model api_level history_checked root lang
		String mLang = AppPreferences.getLanguageCode() == null ? "null" : AppPreferences.getLanguageCode();
		// Builds a space-separated device string: manufacturer, model, SDK level, the version
		// history flag, root:true or root:false, then the language code or the word null.
		String builtStr = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.SDK_INT
				+ " " + AppPreferences.getVersionHistoryChecked() + " root:" + LocaleUtil.isRooted()
				+ " " + mLang;

		LogUtil.logDebugFormat("WebServiceAccess", "dev=%s", builtStr);

		buf.append("&dev=").append(builtStr);

		return buf.toString();
	}

	// get information for this subscription
	public static SubscriptionStatus fetchSubscriptionStatus(boolean isNewSoid) {
		LogUtil.logDebug("WebServiceAccess", "check subscription status on server ");
		try {
			// build query string
			String queryStr = buildQueryString();
			// A new soid adds direct_mode=true to the query.
			if (isNewSoid)
				queryStr += "&direct_mode=true";
			URI uri = serviceUri("android/subscription_check.php", queryStr);
			okhttp3.Response response = get(uri);
			// A non-200 reply makes the parser return null, so this method returns null in that
			// case; only a thrown exception yields a status that carries the server error.
			return parseSubscriptionStatus(response);
		} catch (Exception e) {
			e.printStackTrace();
			SubscriptionStatus status = new SubscriptionStatus();
			status.setServerError(e);
			return status;
		}
	}

	// get information from server
	public static AppVersionInfo fetchServerInfo() {
		LogUtil.logDebug("WebServiceAccess", "check server info ");
		try {
			// A null query means the URI has no query part.
			URI uri = serviceUri("server_info.php", null);
			okhttp3.Response response = get(uri);
			return parseServerInfo(response);
		} catch (Exception e) {
			e.printStackTrace();
			// Network, URI and parse failures give null here, as does a non-200 reply through
			// parseServerInfo; checkAppVersion then returns 0.
			return null;
		}
	}

	// refuse DOCTYPE declarations so a response cannot pull in external entities
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// If the parser lacks that feature, entity references are left unexpanded instead.
			factory.setExpandEntityReferences(false);
		}
	}

	// parse server info xml
	private static AppVersionInfo parseServerInfo(okhttp3.Response response) throws Exception {

		if (response == null) return null;

		// The body can be read only once, so it is kept as a string for logging and parsing and
		// then closed.
		String s = response.body().string();
		LogUtil.logDebugFormat("WebServiceAccess", "response : %s ", s);

		response.body().close();

		Document doc = null;

		// parse xml, no such xml cause exception
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(factory);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// Malformed XML throws here, and fetchServerInfo turns that into null.
		doc = builder.parse(new InputSource(new StringReader(s)));

		// must and recommend version
		int must = 0;
		int recommend = 0;

		if (doc.getElementsByTagName("must_version").item(0) != null) {
			// A missing tag leaves 0, which checkAppVersion reads as not set; non-numeric text
			// throws NumberFormatException.
			must = Integer.valueOf(doc.getElementsByTagName("must_version").item(0).getTextContent());
		}
		if (doc.getElementsByTagName("recommend_version").item(0) != null) {
			recommend = Integer.valueOf(doc.getElementsByTagName("recommend_version").item(0).getTextContent());
		}

		// server time
		long serverTime = 0;
		if (doc.getElementsByTagName("current_time").item(0) != null) {
			// current_time arrives in seconds and is stored in milliseconds, so 1500 becomes
			// 1500000.
			String serverTimeS = doc.getElementsByTagName("current_time").item(0).getTextContent();
			// msec conv
			serverTime = Long.valueOf(serverTimeS) * 1000L;
		}

		AppVersionInfo info = new AppVersionInfo();
		info.setMustVersion(must);
		info.setRecommendVersion(recommend);
		info.setServerTime(serverTime);

		LogUtil.logDebug("WebServiceAccess", "must version: " + must + " recommend version: " + recommend + " server time :  " + info.getServerDate());
		return info;
	}

	// parse result xml from purchase check server
	private static SubscriptionStatus parseSubscriptionStatus(okhttp3.Response response) throws Exception {

		if (response == null) return null;

		String s = response.body().string();
		LogUtil.logDebugFormat("WebServiceAccess", "response : %s ", s);

		response.body().close();

		Document doc = null;
        // parse xml, no such xml cause exception
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(factory);
		DocumentBuilder builder = factory.newDocumentBuilder();
		doc = builder.parse(new InputSource(new StringReader(s)));

		// code
		String code = null;
		// Each field reads only the first element with its tag.
		if (doc.getElementsByTagName("code").item(0) != null) {
			code = doc.getElementsByTagName("code").item(0).getTextContent();
		}

		// renewing
		boolean renewing = false;
		if (doc.getElementsByTagName("renewing").item(0) != null) {
			String renewingS = doc.getElementsByTagName("renewing").item(0).getTextContent();
			// Only the exact text 1 counts as renewing.
			renewing = (renewingS != null && "1".equals(renewingS));
		}

		// expire time
		long expireTime = 0;
		if (doc.getElementsByTagName("expire_time").item(0) != null) {
			String expireTimeS = doc.getElementsByTagName("expire_time").item(0).getTextContent();
			// Empty text keeps 0. Unlike current_time, the expire, auto resume and purchase times
			// are stored as sent, without scaling.
			if (!FormatUtil.isEmpty(expireTimeS))
				expireTime = Long.valueOf(expireTimeS);
		}

		// auto resume time
		long autoResumeTime = 0;
		if (doc.getElementsByTagName("auto_resume_time").item(0) != null) {
			String autoResumeTimeS = doc.getElementsByTagName("auto_resume_time").item(0).getTextContent();
			if (!FormatUtil.isEmpty(autoResumeTimeS))
				autoResumeTime = Long.valueOf(autoResumeTimeS);
		}

		// purchase time
		long purchaseTime = 0;
		if (doc.getElementsByTagName("purchase_time").item(0) != null) {
			String purchaseTimeS = doc.getElementsByTagName("purchase_time").item(0).getTextContent();
			if (!FormatUtil.isEmpty(purchaseTimeS))
				purchaseTime = Long.valueOf(purchaseTimeS);
		}

		// server time
		long serverTime = 0;
		if (doc.getElementsByTagName("current_time").item(0) != null) {
			String serverTimeS = doc.getElementsByTagName("current_time").item(0).getTextContent();
			if (!FormatUtil.isEmpty(serverTimeS))
				serverTime = Long.valueOf(serverTimeS) * 1000L; // msec conv
		}

		// payment state
		int paymentState = -1; // user defined code
		// -1 marks an absent or non-numeric payment state. Bad text is logged, not thrown, unlike
		// the time fields, which throw and make fetchSubscriptionStatus return an error status.
		if (doc.getElementsByTagName("payment_state").item(0) != null) {
			String paymentStateS = doc.getElementsByTagName("payment_state").item(0).getTextContent();
			if (paymentStateS != null) {
				try {
					paymentState = Integer.valueOf(paymentStateS);
				} catch (NumberFormatException e) {
					LogUtil.logDebugFormat("WebServiceAccess", "numberformatException : %s", paymentStateS);
                }
			}
		}

		// cancel reason
		int cancelReason = -1;
		// Uses the same -1 default and tolerant parsing as payment state.
		if (doc.getElementsByTagName("cancel_reason").item(0) != null) {
			String cancelReasonS = doc.getElementsByTagName("cancel_reason").item(0).getTextContent();
			if (cancelReasonS != null) {
				try {
					cancelReason = Integer.valueOf(cancelReasonS);
				} catch (NumberFormatException e) {
					LogUtil.logDebugFormat("WebServiceAccess", "numberformatException : %s", cancelReasonS);
                }
			}
		}

		// order id
		String orderId = null;
		if (doc.getElementsByTagName("order_id").item(0) != null) {
			orderId = doc.getElementsByTagName("order_id").item(0).getTextContent();
		}

		// Absent tags leave code and order id null.
		SubscriptionStatus status = new SubscriptionStatus();
		status.setCode(code);
		status.setPurchaseTime(purchaseTime);
		status.setExpireTime(expireTime);
		status.setRenewing(renewing);
		status.setServerTime(serverTime);
		status.setPaymentState(paymentState);
		status.setCancelReason(cancelReason);
		status.setAutoResumeTime(autoResumeTime);
		status.setOrderId(orderId);

		LogUtil.logDebug("WebServiceAccess", status.describe());
		return status;
	}

	// number of responses in the chain ending with this one
	private static int countRedirects(okhttp3.Response response) {
        okhttp3.Response r = response;
        // Counts this response plus each prior one, so a first reply gives 1 and a reply after one
        // retry gives 2.
        int result = 1;
        while ((r = r.priorResponse()) != null)
            result++;
        return result;
    }
}
