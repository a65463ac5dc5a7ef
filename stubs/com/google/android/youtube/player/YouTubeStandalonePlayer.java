// Stand-in for the YouTube player API's YouTubeStandalonePlayer: an Intent for the YouTube app.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {

	public static Intent createVideoIntent(Activity activity, String developerKey, String videoId) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId))
				.setPackage("com.google.android.youtube")
				.putExtra("developer_key", developerKey)
				.putExtra("video_id", videoId);
	}
}
