/*
 * Stand-in for the outside SDK's PermissionChecker (adalytical.api1), which is not served by any
 * registry. It names the runtime permissions the splash screen checks and reports whether all of
 * them are granted; nothing else of the SDK is rebuilt.
 */
package adalytical.api1;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionChecker {
	public static String[] getRequiredPermissions(Context context) {
		return new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.GET_ACCOUNTS };
	}

	public static boolean hasAllPermissions(Context context) {
		for (String permission : getRequiredPermissions(context))
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				return false;
		return true;
	}
}
