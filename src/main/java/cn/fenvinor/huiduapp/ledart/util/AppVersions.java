/*
 * Reads the app's own package information to build a display version string and to tell whether
 * the build is debuggable; a failed lookup gives a default instead of throwing.
 */
package cn.fenvinor.huiduapp.ledart.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersions {

	public static String getVersionName(Context context) {
		String versionPrefix = "V";
		// Returned unchanged when the package lookup fails; otherwise it is replaced by "V" plus
		// versionName, e.g. "2.3.1" becomes "V2.3.1".
		String defaultVersion = "V1.0.0.1";

		PackageInfo pi = getPackageInfo(context);
		if (pi != null) {
			defaultVersion = versionPrefix + pi.versionName;
		}
		return defaultVersion;
	}

	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}
    /**
     * @return true :debug false :release
     * @param context
     */
	public static boolean isApkDebugable(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			// Any exception leads to false, so a failed lookup reads as a release build.
			return pkgInfo != null && (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {
		}
		return false;
	}
}
