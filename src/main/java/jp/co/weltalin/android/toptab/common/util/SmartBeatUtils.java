/*
 * Starts a SmartBeat session for the given application with a fixed app key, and records a URL as
 * SmartBeat extra data under a fixed key.
 */
package jp.co.weltalin.android.toptab.common.util;

import android.app.Application;

import com.smrtbeat.SmartBeat;

public class SmartBeatUtils {
	private static final String URL_KEY = "url";
	private static final String SMARTBEAT_APP_KEY = "YOUR_SMARTBEAT_APP_KEY";
	
	public static final void initAndStartSession(final Application application) {
		if(SMARTBEAT_APP_KEY == null) return;
		SmartBeat.initAndStartSession(application,SMARTBEAT_APP_KEY);
	}
	
	public static void addExtraUrl(String url) {
		SmartBeat.addExtraData(URL_KEY, url);
	}
}
