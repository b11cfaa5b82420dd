package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Date;

import au.com.alrirex.db.entity.AppVersionInfo;

public class VersionChecker {

    // return 0 : normal, 1 : suggest update , 2 : update required
    public static int checkAppVersion(Context context) {

        AppVersionInfo serverInfo = WebServiceAccess.fetchServerInfo();

        // update date regardless version check
        AppPreferences.setLastVersionCheckDate(new Date());

        // check and return
        // serverInfo == null -- failed to get information from server
        if (serverInfo == null)
            return 0;
        int mustVersion = serverInfo.getMustVersion();
        int recommendVersion = serverInfo.getRecommendVersion();
        // 0 means the server left the value unset; each field is also checked against 0 separately
        // below.
        if ((mustVersion == 0) && (recommendVersion == 0)) {
            LogUtil.logDebug("VersionCheckUtil", "must, recommend both 0 (not set)");
            return 0;
        }

        // get current version code
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0; // skip version check then
        }
        int appVersion = info.versionCode;

        // must
        if ((mustVersion != 0) && (appVersion < mustVersion)) {
            LogUtil.logDebug("VersionCheckUtil", "orlder than must : " + mustVersion + " : " + appVersion);
            // force to re-check w/ server without date limiter
            AppPreferences.setLastVersionCheckDate(null);
            return 2;
        }

        // recommend
        if ((recommendVersion != 0) && (appVersion < recommendVersion)) {
            LogUtil.logDebug("VersionCheckUtil", "orlder than recommend : " + recommendVersion + " : " + appVersion);
            return 1;
        }

        LogUtil.logDebug("VersionCheckUtil", "version is OK : " + appVersion);
        return 0;
    }

    // check update once a week
    public static boolean isCheckDue() {

        Date lastCheckDate = AppPreferences.getLastVersionCheckDate();
        if (lastCheckDate == null)
            return true;

        Date now = new Date();
        long diff = now.getTime() - lastCheckDate.getTime();

        // check every 7 days (ms conv)
        long interval = 7L * 24L * 60L * 60L * 1000L;
        // Exactly 7 days, which is 604,800,000 ms, still counts as not due. A clock set backwards
        // gives a negative diff, so no check is due.
        if (diff <= interval) {
            LogUtil.logDebug("VersionCheckUtil", "no need to check version");
            return false;
        }
        return true;
    }

}
