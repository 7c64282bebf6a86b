package com.quatanor.updatesoftware;

import android.content.pm.PackageInfo;

/**
 * The app's Application: holds the PackageInfo that InstallApp and AvalibleUpdate hand on to
 * ApkInfo.
 */
public class AppData extends SSUHelper {

	/**
	 * Stays null until a caller sets it, and each set replaces the previous package.
	 */
	private PackageInfo packageInfo;

	public PackageInfo getPackageInfo() {
		return packageInfo;
	}

	public void setPackageInfo(PackageInfo packageInfo) {
		this.packageInfo = packageInfo;
	}
}
