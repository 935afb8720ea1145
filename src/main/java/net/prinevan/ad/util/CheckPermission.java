package net.prinevan.ad.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks of the host application's permissions and of installed applications.
 */
public class CheckPermission {

	/**
	 * @return true if the application holds the permission
	 */
	public static boolean checkPermission(Context context, String permission) {
		// Outside an IPC call this checks the application itself. During one, a grant held by the
		// caller also counts.
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * @return true if an application with this package name is installed
	 */
	public static boolean checkApplication(Context context, String packageName) {
		try {
			// Flag 0 asks for no extra details; only whether the lookup succeeds matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
