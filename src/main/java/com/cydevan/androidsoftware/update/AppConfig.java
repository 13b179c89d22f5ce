package com.cydevan.androidsoftware.update;

/**
 * SystemAppActivity reads this flag in onCreate, so a change affects only screens created after
 * it.
 */
public class AppConfig {
	public static boolean backButtonEnabled = true; // shows the back button on the system app list
	// UpdateChecker appends the package name to this store details address
	public static String storeUrl = "https://play.google.com/store/apps/details?id=";
}
