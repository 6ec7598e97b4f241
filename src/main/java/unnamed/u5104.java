package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Hands a package lookup on to the package manager; throws NameNotFoundException when the
 * package is not installed.
 */
public class u5104 {

	public static PackageInfo getPackageInfo(PackageManager packageManager, String packageName, int flags)
			throws PackageManager.NameNotFoundException {
		return packageManager.getPackageInfo(packageName, flags);
	}

}
