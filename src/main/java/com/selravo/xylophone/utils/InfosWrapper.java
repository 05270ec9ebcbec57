/*
 * Opens the rating and other-apps store links through UtilInfos and reports fixed flags: isGoogle
 * is true and isGooglePro is false.
 */
package com.selravo.xylophone.utils;

import android.content.Context;

public class InfosWrapper {

	public static void rate(Context context) {
		UtilInfos.launchMarketLink(context, "com.selravo.xylophone");
	}

	public static void otherApps(Context context) {
		UtilInfos.searchMarketLink(context);
	}

	public static boolean isGoogle() {
		return true;
	}

	public static boolean isGooglePro() {
		return false;
	}

}
