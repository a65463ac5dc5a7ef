/*
 * Drives VideoPager under Robolectric against the records table: each test inserts rows through
 * insert, launches the activity with start, inspects pages found by page or shown, and reads rows
 * back through column. The tests expect category browsing to order rows by serverId descending,
 * and favourite mode to list favourite rows by fav_date descending whatever their category. Ads
 * are switched on by writing admobFooter or admobFullscreen into the same "config" preferences
 * that Config reads, before the activity starts. After each step that posts work to the main
 * looper, the tests idle it so their assertions see the settled state.
 */
package com.branemex.nailarttutoril2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoPagerTest {

	/**
	 * Opens records.db through the app's own helper on the Robolectric application, so the first
	 * write creates the table via onCreate.
	 */
	private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

	/**
	 * Returns the new _id. textlong and videoId derive from title, so title "C" yields "C steps"
	 * and "vC", which the description, URL and thumbnail assertions rely on.
	 */
	private long insert(String category, int serverId, String title, int favourite, long favDate) {
		ContentValues row = new ContentValues();
		row.put("category", category);
		row.put("serverId", serverId);
		row.put("title", title);
		row.put("textlong", title + " steps");
		row.put("videoId", "v" + title);
		row.put("favourite", favourite);
		row.put("fav_date", favDate);
		return db.getWritableDatabase().insert("records", null, row);
	}

	/**
	 * The item id travels as a string extra, and favourite mode is marked only by the extra "1".
	 * setup() takes the activity through resume, and idling the main looper afterwards lets posted
	 * callbacks, such as an interstitial's loaded notification, run before the test goes on.
	 */
	private VideoPager start(long itemId, String category, boolean favourite) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPager.class)
				.putExtra("itemID", String.valueOf(itemId)).putExtra("category", category);
		if (favourite) {
			intent.putExtra("favourite", "1");
		}
		VideoPager pager = Robolectric.buildActivity(VideoPager.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return pager;
	}

	/**
	 * commit writes synchronously, so the next start already sees the key.
	 */
	private void setting(String key, String value) {
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
				.putString(key, value).commit();
	}

	/** The page view that the pager built for position. */
	private View page(VideoPager pager, int position) {
		// Pages are matched by the favourite button's content description ending in "|" plus the
		// position, since a child's index need not equal its adapter position. Only pages the
		// pager currently keeps built can be found, and any other position throws.
		for (int i = 0; i < pager.viewPager.getChildCount(); i++) {
			View page = pager.viewPager.getChildAt(i);
			if (page.findViewById(R.id.favBtn).getContentDescription().toString()
					.endsWith("|" + position)) {
				return page;
			}
		}
		throw new AssertionError("no page at " + position);
	}

	/** Pages one by one from the shown page to the page at last. */
	private static void pageTo(VideoPager pager, int last) {
		// Stepping one position at a time with an idle after each makes every intermediate page
		// its own page change, which the interstitial test counts on.
		for (int i = pager.viewPager.getCurrentItem() + 1; i <= last; i++) {
			pager.viewPager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private View shown(VideoPager pager) {
		return page(pager, pager.viewPager.getCurrentItem());
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private void clickFavourite(VideoPager pager) {
		shown(pager).findViewById(R.id.favBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the column as a string, so the integer favourite comes back as "1" or "0". The column
	 * name is spliced into the SQL while the id is bound.
	 */
	private String column(long id, String column) {
		try (Cursor c = db.getReadableDatabase().rawQuery("select " + column
				+ " from records where _id=?", new String[] {String.valueOf(id)})) {
			c.moveToFirst();
			return c.getString(0);
		}
	}

	@Test
	public void browseCategoryOpensOnItemInServerIdOrder() {
		// serverIds 1, 3 and 2 in nails sort descending to B, C, A, so opening C lands on position
		// 1. The hair row D must stay out, keeping the count at 3.
		long a = insert("nails", 1, "A", 0, 0);
		insert("nails", 3, "B", 0, 0);
		long c = insert("nails", 2, "C", 0, 0);
		insert("hair", 9, "D", 0, 0);

		VideoPager pager = start(c, "nails", false);

		assertEquals(3, pager.viewPager.getAdapter().getCount());
		assertEquals(1, pager.viewPager.getCurrentItem());
		View page = shown(pager);
		assertEquals("C", text(page, R.id.videoTitle));
		assertEquals("C steps", text(page, R.id.videoDesc));
		assertEquals("https://www.youtube.com/watch?v=vC", text(page, R.id.videoURL));
		// The image loader's key for the view extends the thumbnail URL after an underscore, so
		// only the prefix is compared.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) page
				.findViewById(R.id.videoScreenshot)).startsWith("https://i.ytimg.com/vi/vC/hqdefault.jpg_"));
		assertEquals("Add favourite", text(page, R.id.favBtn));
		assertEquals(View.INVISIBLE, page.findViewById(R.id.downloadBtn).getVisibility());
		assertEquals("B", text(page(pager, 0), R.id.videoTitle));
		assertEquals("A", text(page(pager, 2), R.id.videoTitle));

		// An _id with no row (99) falls back to position 0. A, with the lowest serverId, opens at
		// the last position, 2.
		assertEquals(0, start(99, "nails", false).viewPager.getCurrentItem());
		assertEquals(2, start(a, "nails", false).viewPager.getCurrentItem());
	}

	@Test
	public void favouritesShowTheLatestMadeFirst() {
		// Descending serverId puts A at 0 and B at 1. C is never favourited and must not appear in
		// the favourites.
		long a = insert("nails", 2, "A", 0, 0);
		insert("nails", 1, "B", 0, 0);
		insert("nails", 0, "C", 0, 0);
		VideoPager pager = start(a, "nails", false);
		clickFavourite(pager);
		// Moving the clock one second makes the two fav_date values differ, so B, favourited
		// later, comes before A by fav_date alone.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		pager.viewPager.setCurrentItem(1, false);
		clickFavourite(pager);

		VideoPager favourites = start(a, "nails", true);

		assertEquals(2, favourites.viewPager.getAdapter().getCount());
		assertEquals("B", text(page(favourites, 0), R.id.videoTitle));
		assertEquals("A", text(page(favourites, 1), R.id.videoTitle));
		assertEquals("Remove favourite", text(page(favourites, 0), R.id.favBtn));
	}

	@Test
	public void favouriteButtonAlternatesAndSavesTheRow() {
		long a = insert("nails", 1, "A", 0, 0);
		VideoPager pager = start(a, "nails", false);

		clickFavourite(pager);
		Button button = shown(pager).findViewById(R.id.favBtn);
		assertEquals("1", column(a, "favourite"));
		// fav_date only has to move off its inserted 0, since its exact value comes from the
		// clock.
		assertFalse("0".equals(column(a, "fav_date")));
		assertEquals("Remove favourite", button.getText().toString());
		// The background drawable follows the state as well: button_bg_active when favourited and
		// button_bg otherwise.
		assertEquals(R.drawable.button_bg_active, shadowOf(button.getBackground()).getCreatedFromResId());

		clickFavourite(pager);
		button = shown(pager).findViewById(R.id.favBtn);
		assertEquals("0", column(a, "favourite"));
		assertEquals("Add favourite", button.getText().toString());
		assertEquals(R.drawable.button_bg, shadowOf(button.getBackground()).getCreatedFromResId());
	}

	@Test
	public void unfavouritedVideoLeavesTheFavourites() {
		// fav_date values 3, 2 and 1 order the favourites X, Y, Z. Y belongs to hair yet is listed
		// while the nails favourites are open.
		long x = insert("nails", 1, "X", 1, 3);
		long y = insert("hair", 2, "Y", 1, 2);
		insert("nails", 3, "Z", 1, 1);
		VideoPager pager = start(x, "nails", true);

		// Unfavouriting in favourite mode removes the shown page at once, so Y takes position 0
		// and Z moves to 1. A second click drops Y, leaving only Z.
		clickFavourite(pager);
		assertEquals("0", column(x, "favourite"));
		assertEquals(2, pager.viewPager.getAdapter().getCount());
		assertEquals("Y", text(shown(pager), R.id.videoTitle));
		assertEquals("Z", text(page(pager, 1), R.id.videoTitle));

		clickFavourite(pager);
		assertEquals("0", column(y, "favourite"));
		assertEquals(1, pager.viewPager.getAdapter().getCount());
		assertEquals("Z", text(shown(pager), R.id.videoTitle));
	}

	@Test
	public void playStartsThePlayerOrShowsServiceMissing() {
		long a = insert("nails", 1, "A", 0, 0);
		VideoPager pager = start(a, "nails", false);
		// No activity resolves the YouTube intent yet, so play must start nothing and show an
		// error dialog instead.
		shown(pager).findViewById(R.id.playIcon).performClick();
		assertNull(shadowOf(pager).getNextStartedActivityForResult());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		ResolveInfo player = new ResolveInfo();
		player.activityInfo = new ActivityInfo();
		player.activityInfo.packageName = "com.google.android.youtube";
		player.activityInfo.name = "Player";
		// Registering an activity for the intent the player helper builds for video vA makes it
		// resolvable. After that, play starts it for result with request code 1.
		shadowOf(pager.getPackageManager()).addResolveInfoForIntent(
				YouTubeStandalonePlayer.createVideoIntent(pager, "key", "vA"), player);
		shown(pager).findViewById(R.id.playIcon).performClick();
		IntentForResult started = shadowOf(pager).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		assertEquals("vA", started.intent.getStringExtra("video_id"));
	}

	@Test
	public void footerBannerOnlyWithAdUnit() {
		long a = insert("nails", 1, "A", 0, 0);
		// With no admobFooter key stored, the ad container must stay empty. Once the key is set,
		// it holds one AdView carrying that unit id and the smart banner size.
		ViewGroup ad = start(a, "nails", false).findViewById(R.id.ad);
		assertEquals(0, ad.getChildCount());

		setting("admobFooter", "banner-unit");
		ad = start(a, "nails", false).findViewById(R.id.ad);
		AdView banner = (AdView) ad.getChildAt(0);
		assertEquals("banner-unit", banner.getAdUnitId());
		assertEquals(AdSize.SMART_BANNER, banner.getAdSize());
	}

	@Test
	public void interstitialShownAfterElevenPagesOnlyWithAdUnit() {
		// Twelve rows with serverIds 0 to 11 get _ids 1 to 12 in a fresh table. _id 12 has the
		// highest serverId, so the pager opens at position 0, and pageTo(pager, 11) makes eleven
		// page changes.
		for (int i = 0; i < 12; i++) {
			insert("nails", i, "T" + i, 0, 0);
		}
		VideoPager pager = start(12, "nails", false);
		pageTo(pager, 11);
		// Without an admobFullscreen key, eleven page changes must bring up no dialog.
		assertNull(ShadowDialog.getLatestDialog());

		setting("admobFullscreen", "interstitial-unit");
		pager = start(12, "nails", false);
		// Seven changes must not show the interstitial, but by the eleventh it is shown.
		// InterstitialAd.show surfaces it as an AlertDialog, which the test then finds.
		pageTo(pager, 7);
		assertNull(ShadowDialog.getLatestDialog());
		pageTo(pager, 11);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
