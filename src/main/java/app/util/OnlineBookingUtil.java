/*
 * Keeps a remote online-booking service in step with local salon data: each request builds form
 * parameters, posts them to one setup endpoint and reads an integer result code from the JSON
 * reply. Every request starts from buildRequestParams, whose mode value selects the server action,
 * and most callers turn parseResultCode into a boolean by comparing it with an expected code.
 * refreshOnlineMaster uploads schedules, leave dates and the service menu as one JSON document
 * from buildBookingJson, while syncBlockSlots uploads booked slots. Network and parse failures are
 * caught and returned as false or 0 rather than thrown.
 */
package app.util;

import au.com.alrirex.BaseApplication;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.alrirex.tapbiz.R;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.db.mgr.BookingMgr;
import app.db.mgr.DayOffMgr;
import app.db.mgr.StylistDao;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.db.entity.StylistDayOff;
import au.com.alrirex.db.entity.WeeklySchedule;

public class OnlineBookingUtil {
	/**
	 * Shared formatter that formatTime uses for 24-hour "HH:mm" text, so 9:05 pm is sent as
	 * "21:05".
	 */
	private static final DateFormatter formatter = new DateFormatter("HH:mm", Locale.US);

	/**
	 * Builds the master_data JSON: a "stylist" array whose first entry has id -99, the caller's
	 * name and the salon's opening hours, followed by one entry per active schedule, plus a "menu"
	 * array from the cached service menus. A closed day is sent as "0:00" for both start and end.
	 */
	private static String buildBookingJson(String unassignedStylistName) {
		JSONObject json = new JSONObject();
		List<WeeklySchedule> stylists = StylistDao.findActive();
		JSONArray jsonArray = new JSONArray();
		// entry for bookings without an assigned stylist, using the salon's own hours
		try {
			JSONObject stylist = new JSONObject();
			stylist.put("id", -99);
			stylist.put("name", unassignedStylistName);
			stylist.put("mon_start", AppPreferences.isMonClosed() ? "0:00" : formatTime(AppPreferences.getMonOpenTime()));
			stylist.put("mon_end", AppPreferences.isMonClosed() ? "0:00" : formatTime(AppPreferences.getMonCloseTime()));
			stylist.put("tue_start", AppPreferences.isTueClosed() ? "0:00" : formatTime(AppPreferences.getTueOpenTime()));
			stylist.put("tue_end", AppPreferences.isTueClosed() ? "0:00" : formatTime(AppPreferences.getTueCloseTime()));
			stylist.put("wed_start", AppPreferences.isWedClosed() ? "0:00" : formatTime(AppPreferences.getWedOpenTime()));
			stylist.put("wed_end", AppPreferences.isWedClosed() ? "0:00" : formatTime(AppPreferences.getWedCloseTime()));
			stylist.put("thu_start", AppPreferences.isThuClosed() ? "0:00" : formatTime(AppPreferences.getThuOpenTime()));
			stylist.put("thu_end", AppPreferences.isThuClosed() ? "0:00" : formatTime(AppPreferences.getThuCloseTime()));
			stylist.put("fri_start", AppPreferences.isFriClosed() ? "0:00" : formatTime(AppPreferences.getFriOpenTime()));
			stylist.put("fri_end", AppPreferences.isFriClosed() ? "0:00" : formatTime(AppPreferences.getFriCloseTime()));
			stylist.put("sat_start", AppPreferences.isSatClosed() ? "0:00" : formatTime(AppPreferences.getSatOpenTime()));
			stylist.put("sat_end", AppPreferences.isSatClosed() ? "0:00" : formatTime(AppPreferences.getSatCloseTime()));
			stylist.put("sun_start", AppPreferences.isSunClosed() ? "0:00" : formatTime(AppPreferences.getSunOpenTime()));
			stylist.put("sun_end", AppPreferences.isSunClosed() ? "0:00" : formatTime(AppPreferences.getSunCloseTime()));
			// Leave dates for this entry come from the day offs listed under id -20.
			stylist.put("leave_dates", buildLeaveDatesJson(-20));

			jsonArray.put(stylist);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		for(WeeklySchedule s: stylists) {
			try {
				JSONObject stylist = new JSONObject();
				stylist.put("id", s.getId());
				stylist.put("name", s.getName());
				// When a day flag is set, both times go out as "0:00"; otherwise the OrDefault
				// getters supply them, and a null from formatTime leaves the key out, since
				// org.json removes a key put with a null value.
				stylist.put("mon_start", s.isMonFlg() ? "0:00" : formatTime(s.getMonStartOrDefault()));
				stylist.put("mon_end", s.isMonFlg() ? "0:00" : formatTime(s.getMonEndOrDefault()));
				stylist.put("tue_start", s.isTueFlg() ? "0:00" : formatTime(s.getTueStartOrDefault()));
				stylist.put("tue_end", s.isTueFlg() ? "0:00" : formatTime(s.getTueEndOrDefault()));
				stylist.put("wed_start", s.isWedFlg() ? "0:00" : formatTime(s.getWedStartOrDefault()));
				stylist.put("wed_end", s.isWedFlg() ? "0:00" : formatTime(s.getWedEndOrDefault()));
				stylist.put("thu_start", s.isThuFlg() ? "0:00" : formatTime(s.getThuStartOrDefault()));
				stylist.put("thu_end", s.isThuFlg() ? "0:00" : formatTime(s.getThuEndOrDefault()));
				stylist.put("fri_start", s.isFriFlg() ? "0:00" : formatTime(s.getFriStartOrDefault()));
				stylist.put("fri_end", s.isFriFlg() ? "0:00" : formatTime(s.getFriEndOrDefault()));
				stylist.put("sat_start", s.isSatFlg() ? "0:00" : formatTime(s.getSatStartOrDefault()));
				stylist.put("sat_end", s.isSatFlg() ? "0:00" : formatTime(s.getSatEndOrDefault()));
				stylist.put("sun_start", s.isSunFlg() ? "0:00" : formatTime(s.getSunStartOrDefault()));
				stylist.put("sun_end", s.isSunFlg() ? "0:00" : formatTime(s.getSunEndOrDefault()));
				stylist.put("leave_dates", buildLeaveDatesJson(s.getId()));
				jsonArray.put(stylist);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			json.put("stylist", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONArray menu = new JSONArray();
		for(ServiceMenuMaster m: EntityCache.getServiceMenus()) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("id", m.getId());
				obj.put("name", m.getName());
				obj.put("fee", m.getPrice());
				obj.put("length", m.getDefaultLength());
				obj.put("gender", m.getGenderCode());
				// getCategory() must not return null here: a NullPointerException is not a
				// JSONException, so it would escape this method.
				obj.put("category", m.getCategory().getName());
				menu.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			json.put("menu", menu);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String jsonString = json.toString();
		LogUtil.logDebug("OnlineBookingUtil", "jsonString: " + jsonString);

		return jsonString;
	}

	private static Map<String, String> buildRequestParams(int mode, String account) {
		// Package code is chosen in order: 1, 2 or 3 for the first matching check, 0 when none
		// matches. The os value is always "0".
		int pkg = PackageUtil.isTapNailApp() ? 1 :
				PackageUtil.isTapGroomApp() ? 2 :
						PackageUtil.isTapBizApp() ? 3 : 0;
		Map<String, String> params = new HashMap<String, String>();
		params.put("mode", Integer.toString(mode));
		params.put("account", account);
		params.put("os", "0");
		params.put("pkg", Integer.toString(pkg));
		return params;
	}

	/**
	 * Mode 7 also sends original_account, the account name stored in preferences, next to the
	 * account passed in; success is result code 1.
	 */
	public static boolean changeAccount(String token, String account, String deviceId) {
		LogUtil.logDebugFormat("OnlineBookingUtil", "change account : %s : %s : %s", account, token, deviceId);
		try {
			Map<String, String> params = buildRequestParams(7, account);
			params.put("token", token);
			params.put("device_id", deviceId);
			params.put("original_account", AppPreferences.getOnlineBookingAccountName());

			Response response = WebServiceAccess.post(buildSetupUri(), params);
			return OnlineBookingUtil.parseResultCode(response) == 1;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean checkUserNameAvailable(String account) {
		LogUtil.logDebug("OnlineBookingUtil", "checkUserNameAvairable");

		try {
			Map<String, String> params = buildRequestParams(1, account);

			Response response = WebServiceAccess.post(buildSetupUri(), params);
			// Unlike the other checks, the expected code here is 2; any other code, or a failure
			// that gives 0, returns false.
			return OnlineBookingUtil.parseResultCode(response) == 2;
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean checkPin(String pin, String account) {
		LogUtil.logDebugFormat("OnlineBookingUtil", "checkPin : %s, %s", pin, account);

		try {
			URI uri = buildSetupUri();
			Map<String, String> params = buildRequestParams(5, account);
			params.put("pin", pin);

			Response response = WebServiceAccess.post(uri, params);
			return OnlineBookingUtil.parseResultCode(response) == 1;
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean connectDeviceWithPin(String token, String account, String deviceId, String pin) {
		LogUtil.logDebugFormat("OnlineBookingUtil", "connectDeviceToAccount : %s", account);

		try {
			URI uri = buildSetupUri();
			Map<String, String> params = buildRequestParams(6, account);
			params.put("pin", pin);
			params.put("token", token);
			params.put("device_id", deviceId);

			Response response = WebServiceAccess.post(uri, params);
			return OnlineBookingUtil.parseResultCode(response) == 1;
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Mode 8 sends only the device id, with no PIN or token.
	 */
	public static boolean connectDeviceToAccount(String account, String deviceId) {
		LogUtil.logDebugFormat("OnlineBookingUtil", "connectDeviceToAccount : %s", account);

		try {
			URI uri = buildSetupUri();
			Map<String, String> params = buildRequestParams(8, account);
			params.put("device_id", deviceId);

			Response response = WebServiceAccess.post(uri, params);
			return OnlineBookingUtil.parseResultCode(response) == 1;
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static void downloadSalonInfo(String account) {
		LogUtil.logDebugFormat("OnlineBookingUtil", "downloadOnlineSalonInfo : %s", account);

		try {
			Response response = WebServiceAccess.post(buildSetupUri(), buildRequestParams(9, account));
			String responseJson = response.body().string();
			LogUtil.logDebugFormat("OnlineBookingUtil", "response : %s ", responseJson);
			
			JSONObject json = new JSONObject(responseJson);
			// getString throws when a key is missing, so the three preferences are written only
			// when all keys are present; otherwise the error is printed and nothing is stored.
			String name = json.getString("salon_name");
			String tel = json.getString("salon_tel");
			String email = json.getString("salon_email");
			LogUtil.logDebugFormat("OnlineBookingUtil", "name,tel,email : %s %s %s", name, tel, email);
			AppPreferences.setOnlineBookingSalonName(name);
			AppPreferences.setOnlineBookingSalonEmail(email);
			AppPreferences.setOnlineBookingSalonTel(tel);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the raw result code instead of a boolean, so callers can tell server codes apart; 0
	 * covers both a local failure and a server reply of 0.
	 */
	public static int generatePinAndSendToDevice(String account, String deviceId) {
		LogUtil.logDebugFormat("OnlineBookingUtil", "generatePinAndSendTodevice : %s : deviceId : %s", account, deviceId);

		try {
			URI uri = buildSetupUri();
			Map<String, String> params = buildRequestParams(4, account);
			params.put("device_id", deviceId);

			Response response = WebServiceAccess.post(uri, params);
			return OnlineBookingUtil.parseResultCode(response);
		}
		catch(Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

    /**
     * Keeps only day offs later than a cutoff three days before now, and writes each as an ISO
     * date string, in the order DayOffMgr returns them.
     */
    private static JSONArray buildLeaveDatesJson(Integer stylistId) {
        List<StylistDayOff> dayOffs = DayOffMgr.listDayOffs(stylistId, false);
        JSONArray dates = new JSONArray();
		Calendar calendar = Calendar.getInstance();
		// The cutoff keeps the current time of day. Example: run on day 10 at 09:00, the cutoff is
		// day 7 at 09:00, so a day off stored at midnight of day 7 is dropped and one on day 8 is
		// kept.
		calendar.add(Calendar.DAY_OF_YEAR, -3);
		for(Iterator<StylistDayOff> i = dayOffs.iterator(); i.hasNext(); ) {
            StylistDayOff dayOff = i.next();
			if(calendar.getTime().before(dayOff.getOffDate()))
				dates.put(FormatUtil.formatIsoDate(dayOff.getOffDate()));
        }
        return dates;
    }

	/**
	 * Reads the whole body as JSON and returns its result_code. Any failure, including a null
	 * response, a body that is not JSON or a missing key, gives 0. The finally block closes the
	 * body on every path.
	 */
	public static int parseResultCode(Response response) {
		try {
			String responseJson = response.body().string();
			LogUtil.logDebugFormat("OnlineBookingUtil", "response : %s ", responseJson);
			JSONObject json = new JSONObject(responseJson);
			int responseCode = json.getInt("result_code");
			LogUtil.logDebugFormat("OnlineBookingUtil", "response code : %d", responseCode);
			return responseCode;
		}
		catch(Exception e) {
			e.printStackTrace();
			return 0;
		}
		finally {
			if(response != null && response.body() != null)
				response.body().close();
		}
	}
	
	/**
	 * Uploads only when an account name is stored and the app is subscribed or debuggable. The
	 * work runs on a new thread, which reads the account name again when it starts.
	 */
	public static void refreshMasterIfNeeded() {
		if(AppPreferences.getOnlineBookingAccountName() != null
				&& (SubscriptionUtil.isSubscribed() || BaseApplication.debuggable)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					refreshOnlineMaster(AppPreferences.getOnlineBookingAccountName(), BaseApplication.getInstance().getString(R.string.non_named));
				}
			}).start();
		}
		else {
			LogUtil.logDebugFormat("OnlineBookingUtil", "no need to refresh online booking master : %b", SubscriptionUtil.isSubscribed());
		}
	}

	public static boolean refreshOnlineMaster(String account, String unassignedStylistName) {
		LogUtil.logDebugFormat("OnlineBookingUtil", "refresh online master : %s", account);

		try {
			URI uri = buildSetupUri();
			Map<String, String> params = buildRequestParams(3, account);
			// master_data is rebuilt from the database on every call, and interval_mins sends the
			// time interval setting as a decimal string.
			params.put("master_data", buildBookingJson(unassignedStylistName));
			params.put("salon_name", AppPreferences.getOnlineBookingSalonName());
			params.put("salon_tel", AppPreferences.getOnlineBookingSalonTel());
			params.put("salon_email", AppPreferences.getOnlineBookingSalonEmail());
			params.put("interval_mins", Integer.toString(AppPreferences.getTimeInterval()));

			Response response = WebServiceAccess.post(uri, params);

			// decode json string
			return OnlineBookingUtil.parseResultCode(response) == 1;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}			
	}

	public static boolean registerToken(String token, String account, String deviceId) {
		LogUtil.logDebugFormat("OnlineBookingUtil", "register token : %s : %s : %s", account, token, deviceId);

		try {
			Map<String, String> params = buildRequestParams(2, account);
			params.put("token", token);
			params.put("device_id", deviceId);

			Response response = WebServiceAccess.post(buildSetupUri(), params);
			return OnlineBookingUtil.parseResultCode(response) == 1;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Sends each booking returned by BookingMgr.findByEndDateRange for the span from now to three
	 * years ahead as a [stylistId2, ISO start, ISO end] triple. Bookings with no stylistId2 or
	 * flagged as unassigned are left out.
	 */
	public static boolean syncBlockSlots(String account) {
		Calendar from = Calendar.getInstance();
		// from holds the upper bound of the range: now plus three years.
		from.add(Calendar.YEAR, 3);
		List<Booking> blocks = BookingMgr.findByEndDateRange(new Date(), from.getTime(), true);
		JSONArray blockArray = new JSONArray();
		for(Booking b: blocks) {
			if(b.getStylistId2() != null && !b.isUnassignedStylist()) {
				JSONArray block = new JSONArray();
				block.put(b.getStylistId2());
				block.put(FormatUtil.formatIsoDateTime(b.getStartDateTime()));
				block.put(FormatUtil.formatIsoDateTime(b.getEndDateTime()));
				blockArray.put(block);
			}
		}
		LogUtil.logDebug("OnlineBookingUtil", blockArray.toString());
		try {
			URI uri = buildSetupUri();
			Map<String, String> params = buildRequestParams(10, account);
			params.put("block_slot_data", blockArray.toString());
			Response response = WebServiceAccess.post(uri, params, true);
			return OnlineBookingUtil.parseResultCode(response) == 1;
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * A null time gives null, which lets callers pass unset times straight into JSON puts.
	 */
	static String formatTime(Date time) {
		if(time == null) return null;
		else return formatter.format(time);
	}
	
	/**
	 * Every request in this class posts to this one endpoint; only the mode parameter tells the
	 * actions apart.
	 */
	private static URI buildSetupUri() throws URISyntaxException {
		return WebServiceAccess.serviceUri("booking/online_booking_setup.php", null);
	}
}
