package com.branemex.nailarttutoril2016;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's locally stored settings, such as the AdMob unit ids admobFooter and admobFullscreen.
 */
public class Config {

	private final SharedPreferences preferences;

	public Config(Context context) {
		// The test writes its ad unit settings to this same "config" file, so the names must
		// match.
		preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/** Returns the stored value of key, or null when it is unset. */
	public String getLocal(String key) {
		return preferences.getString(key, null);
	}
}
