/*
 * Tells which app build is running by comparing fixed package names with
 * BaseApplication.packageName, and can check whether another package is installed. The single-name
 * checks are exact string matches, so at most one of them holds at a time; the combined check
 * holds for either of two names.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.List;

import au.com.alrirex.BaseApplication;

public class PackageUtil {

	/**
	 * Walks every installed application and compares package names exactly; the flag 0 asks for no
	 * extra metadata.
	 */
	static boolean hasInstalledApp(Context context, String packageName) {

		List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);
		
		for(ApplicationInfo info: apps) {
			if(info.packageName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}
	
	private static boolean isCurrentPackage(String packageName) {
		if(packageName.equals(BaseApplication.packageName))
			return true;
		else
			return false;
	}
	
	public static boolean isTapBizApp() {
		return isCurrentPackage("net.alrirex.tapbiz");
	}

	public static boolean isTapGroomApp() { return isCurrentPackage("net.tapgroom"); }

	public static boolean isTapNailApp() {
		return isCurrentPackage("net.tapnail");
	}

	public static boolean isTapPosOrTrial() { return isTapPosApp() || isTapPosTrialApp(); }

	public static boolean isTapPosApp() {
		return isCurrentPackage("net.tappos");
	}

	public static boolean isTapPosTrialApp() {
		return isCurrentPackage("net.tappos.trial");
	}

	public static boolean isAuAlriRexApp() {
		return isCurrentPackage("au.com.alrirex");
	}

	/**
	 * The pointer to the TapBiz app is offered in every other flavour.
	 */
	public static boolean isAskBizEnabled() {
		// True for every package other than the one isTapBizApp matches, including a package none
		// of these checks knows.
		return !isTapBizApp();
	}
}
