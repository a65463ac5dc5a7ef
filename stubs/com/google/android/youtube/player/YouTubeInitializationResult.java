// Stand-in for the YouTube player API's YouTubeInitializationResult: a plain error dialog.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
	/**
	 * One result only, unlike the YouTube API's many.
	 */
	SERVICE_MISSING;

	public Dialog getErrorDialog(Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("The YouTube app is missing.").create();
	}
}
