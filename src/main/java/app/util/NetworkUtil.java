/*
 * Answers whether the device has network access, either for any active network or for one
 * connection type such as Wi-Fi, and can tell the user when none is found. checkNetworkAvailable
 * is the shared path: isNetworkAvailable calls it without any message, and checkTime calls it
 * before it may start the device clock check.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import au.com.alrirex.activity.BaseActivity;

import net.alrirex.tapbiz.R;

public class NetworkUtil {
	
	private static boolean isNetworkTypeConnected(Context context, int type) {
		ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getNetworkInfo(type);
		// A connection still being set up counts as connected here, unlike checkNetworkAvailable,
		// which needs the active network to be fully connected. A type the device lacks gives null
		// and so false.
		boolean result = (info != null && info.isConnectedOrConnecting()); 
		LogUtil.logDebugFormat("NetworkUtil", "connected? type %d %b", type, result);
        return result;
	}

	public static boolean checkNetworkAvailable(Context context, boolean showDialog) {
		
        ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
        	LogUtil.logDebug("NetworkUtil", "State : " + info.getState().toString()
					+ " Type Name : " + info.getTypeName());
            return true;
        }
        else {
        	LogUtil.logDebug("NetworkUtil", "NO active network detected.");
            if(showDialog) {
            	// A BaseActivity shows the message through its own error display. Any other
            	// context, including a plain Activity, gets a short toast.
            	if(context instanceof BaseActivity)
            		((BaseActivity)context).showErrorRes(R.string.msg_no_network_connection_found);
            	else
		            	Toast.makeText(context, R.string.msg_no_network_connection_found
		            			, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

    } 
	
	public static boolean isWifiConnected(Context context) {
		return isNetworkTypeConnected(context, ConnectivityManager.TYPE_WIFI);
	}
	
    public static boolean isNetworkAvailable(Context context) {
    	return checkNetworkAvailable(context, false);
    }

	/**
	 * The time check needs a network; without one it fails. When the device clock is still to be
	 * checked today, the NTP check starts, and its dialog closes the screen if the clock is wrong.
	 */
	public static boolean checkTime(Activity activity, boolean showDialog) {
		if (!checkNetworkAvailable(activity, showDialog)) {
			return false;
		}
		if (SystemTimeUtil.shouldCheckSystemTime(activity)) {
			new SystemTimeUtil().checkSystemTime(activity);
		}
		return true;
	}
}
