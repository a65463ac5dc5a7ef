/*
 * Shows a swipeable pager of video records from the local "records" table. It lists either one
 * category, ordered by serverId descending, or the favourites, ordered by fav_date descending.
 * onCreate reads the intent extras and fills rssItemList through getListingfromDB, which also
 * picks the start page, then hands the list to VideoDetailAdapter. Each page shows a title, a
 * description, a YouTube thumbnail and link, a play button that opens the standalone YouTube
 * player, and a favourite toggle. Toggling writes to the database through updateAdapter, which
 * reloads the list and rebuilds every page; ads come from the AdMob unit ids held in Config.
 */
package com.branemex.nailarttutoril2016;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoPager extends Activity {

	/**
	 * Passed to YouTubeStandalonePlayer.createVideoIntent on every play tap.
	 */
	private static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";

	private VideoDetailAdapter adapter;

	private Config config;

	private DatabaseHandler dbHelper;

	/**
	 * One map per database row; the adapter starts out holding this same list instance, and
	 * updateAdapter replaces it with a freshly loaded one.
	 */
	private ArrayList<HashMap<String, String>> rssItemList;

	private AdView adView;

	/**
	 * Request codes for the player launch and for the service-missing error dialog.
	 */
	private static final int REQ_START_STANDALONE_PLAYER = 1;
	private static final int REQ_RESOLVE_SERVICE_MISSING = 2;

	private InterstitialAd interstitial;
	private String TAG = "Cursor Count";
	/**
	 * Index in rssItemList of the record whose _id matches itemId; stays 0 when no row matches.
	 */
	private int defaultPage = 0;

	private static DisplayImageOptions options1;

	private String itemId;
	private String categoryId;
	/**
	 * Set to 1 when the intent carries any "favourite" extra, which switches getListingfromDB to
	 * the favourites query.
	 */
	private int FavouriteMode = 0;

	public ExtendedViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.video_detail);

        rssItemList = new ArrayList<>();

        viewPager = (ExtendedViewPager) findViewById(R.id.videopager);
        dbHelper = new DatabaseHandler(getApplicationContext());

        config = new Config(this);
        // The image loader must be initialised before the adapter calls displayImage for the
        // thumbnails.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        Intent i = getIntent();
        // The launching intent must carry both itemID and category as strings.
        itemId = i.getStringExtra("itemID").toString();
        categoryId = i.getStringExtra("category").toString();

        if (i.getStringExtra("favourite") != null) {
            FavouriteMode = 1;
        }

        // Must run before the adapter is built, since it fills rssItemList and sets defaultPage.
        getListingfromDB();
        // pass results to our ViewPager
        adapter = new VideoDetailAdapter(this, rssItemList);
        viewPager.setAdapter(adapter);
        // Called after setAdapter so the start page exists to select.
        viewPager.setCurrentItem(defaultPage);

		initAds();

    }

	/**
	 * Runs only when an admobFullscreen unit id is configured; a new InterstitialAd is built on
	 * each call and its listener shows the ad as soon as it loads, so display happens later and
	 * asynchronously.
	 */
	public void showInteristial() {
		if (config.getLocal("admobFullscreen") != null) {
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(config.getLocal("admobFullscreen"));

			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					Log.d(TAG, "onAdLoaded");
					displayInterstitial();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					String message = String.format("onAdFailedToLoad (%s)",
							getErrorReason(errorCode));
					Log.d(TAG, message);
				}

			});

			AdRequest adRequestInt = new AdRequest.Builder().build();
			if (interstitial.getAdUnitId() != null) {
				interstitial.loadAd(adRequestInt);
			}

		}
	}

	/**
	 * Reached from onAdLoaded; the isLoaded check only logs when the ad is not ready.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
			Log.e(TAG, "Show Ad");
		} else {
			Log.e(TAG, "Show Not ready");
		}
	}

	/**
	 * Turns an AdMob error code into log text; any unlisted code gives an empty string.
	 */
	private String getErrorReason(int errorCode) {
		String errorReason = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		default:
			break;
		}
		return errorReason;
	}

	/**
	 * True when at least one activity can handle the intent, so the play button can show an error
	 * dialog instead of launching nothing.
	 */
	boolean canResolveIntent(Intent intent) {
		List<ResolveInfo> resolveInfo = getPackageManager()
				.queryIntentActivities(intent, 0);
		return resolveInfo != null && !resolveInfo.isEmpty();
	}

	/**
	 * getListingfromDB appends to rssItemList, so a new list is needed first or rows would be
	 * duplicated. With POSITION_NONE, notifyDataSetChanged rebuilds every page. In favourite mode,
	 * un-favouriting a row drops it from the query, so the page count shrinks by one.
	 */
	public void updateAdapter(ContentValues map, String _id) {
		dbHelper.update("records", map, "_id=" + _id);
		rssItemList = new ArrayList<>();
		getListingfromDB();
		adapter.setData(rssItemList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Maps each row to keys _id, favourite, title, desc (from textlong), video (from videoId) and
	 * fav (a copy of favourite). Any exception is swallowed and keeps the rows added so far. For
	 * example, rows with _id 9, 5, 2 and itemId "5" give defaultPage 1.
	 */
	public void getListingfromDB() {
		defaultPage = 0;

		try {

			int iindex = 0;
			String q;

			if (FavouriteMode == 1) {
				q = "select * from records where favourite=1 order by fav_date DESC";
			} else {
				// sqlEscapeString quotes the category so it is compared as a string literal.
				q = "select * from records where category="
						+ DatabaseUtils.sqlEscapeString(categoryId)
						+ " order by serverId DESC";
			}

			Cursor cursor = dbHelper.query(q);

			if (cursor != null) {
				// With zero rows nothing is added, but the cursor is still closed below.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {

						HashMap<String, String> map = new HashMap<String, String>();

						map.put("_id",
								cursor.getString(cursor.getColumnIndex("_id")));
						map.put("favourite", cursor.getString(cursor
								.getColumnIndex("favourite")));
						map.put("title", cursor.getString(cursor
								.getColumnIndex("title")));
						map.put("desc", cursor.getString(cursor
								.getColumnIndex("textlong")));

						map.put("video", cursor.getString(cursor
								.getColumnIndex("videoId")));
						map.put("fav", cursor.getString(cursor
								.getColumnIndex("favourite")));

						// The record whose _id equals the itemID extra becomes the starting page.
						// matches() takes the row's _id as a regular expression over the whole itemId,
						// so a plain numeric id only equals itself.
						if (itemId.matches(cursor.getString(cursor
								.getColumnIndex("_id")))) {
							defaultPage = iindex;
						}

						rssItemList.add(map);

						cursor.moveToNext();
						// Advances together with rssItemList.add, so iindex always equals the list
						// position of the current row.
						iindex++;
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Adds a banner only when admobFooter is configured; SMART_BANNER sizes it to the screen width
	 * before it goes into the R.id.ad layout.
	 */
	private void initAds() {
		if (config.getLocal("admobFooter") != null) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.ad);
			adView = new AdView(this);
			adView.setAdUnitId(config.getLocal("admobFooter"));
			adView.setAdSize(AdSize.SMART_BANNER);
			// Initiate a generic request to load it with an ad
			AdRequest adRequest = new AdRequest.Builder().build();
			if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
				adView.loadAd(adRequest);
			}
			ll.addView(adView);
		}
	}

	/**
	 * Builds one page per row map. The view fields and is_favourite are overwritten on every
	 * instantiateItem, so they describe the most recently built page, not necessarily the visible
	 * one.
	 */
	class VideoDetailAdapter extends PagerAdapter {
		private static final String TAG = "Video Adapter";
		AQuery aq;
		int pgViewCount = 0;
		Context cnt;
		public ArrayList<HashMap<String, String>> data;
		private LayoutInflater inflater;
		String url;
		private ImageView videoScreenshot;
		private TextView videoTitle;
		private TextView videoDesc;
		private TextView videoURL;
		private ImageButton playBtn;
		private Button downloadBtn;
		private Button favouriteBtn;

		private String is_favourite;


		public VideoDetailAdapter(Activity Cnt,
				ArrayList<HashMap<String, String>> values) {
			// Initialize
			cnt = Cnt;
			data = values;
			inflater = LayoutInflater.from(Cnt);
		}

		/**
		 * Clearing empties the previous list before the swap, so the caller must pass a different
		 * list instance, or the new data would be emptied too.
		 */
		public void setData(ArrayList<HashMap<String, String>> values) {
			data.clear();
			data = values;
		}

		@Override
		public int getCount() {

			return data.size();
		}

		@Override
		public View instantiateItem(ViewGroup view, int position) {
			// Counts built pages. On the eleventh build the counter resets to 0 and an
			// interstitial is requested, so one is requested every eleven builds.
			pgViewCount++;
			if (pgViewCount > 10) {
				pgViewCount = 0;
				((VideoPager) cnt).showInteristial();
			}

			HashMap<String, String> item = data.get(position);

			Log.e("ITEM", "--------------" + item.get("_id") + " - "
					+ item.get("fav"));

			View Layout = inflater.inflate(R.layout.player_activity, view,
					false);

			assert Layout != null;

			is_favourite = item.get("fav");

			videoTitle = ((TextView) Layout.findViewById(R.id.videoTitle));
			videoDesc = ((TextView) Layout.findViewById(R.id.videoDesc));
			videoURL = ((TextView) Layout.findViewById(R.id.videoURL));
			videoScreenshot = (ImageView) Layout
					.findViewById(R.id.videoScreenshot);
			downloadBtn = (Button) Layout.findViewById(R.id.downloadBtn);
			favouriteBtn = (Button) Layout.findViewById(R.id.favBtn);

			// Packs the row id and page position as "id|position", for example "42|3", so the
			// shared click handler knows which row it belongs to.
			favouriteBtn.setContentDescription(item.get("_id") + "|"
					+ position);

			// matches("1") is true only for the exact string "1"; every other value takes the
			// unfavourited branch.
			if (is_favourite.matches("1")) {
				Log.e("DARK", "--------" + is_favourite);
				favouriteBtn.setText(R.string.make_favourite);
				favouriteBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_bg_active));
				is_favourite = "1";
			} else {
				favouriteBtn.setText(R.string.favourite);
				Log.e("LIGHT", "--------" + is_favourite.matches("0"));
				favouriteBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_bg));
				is_favourite = "0";
			}

			favouriteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e(TAG, is_favourite + " Successfully marked favourite! of " + v.getContentDescription().toString());
					// split takes a regular expression, so the bar must be escaped.
					String[] rowData = v.getContentDescription().toString()
							.split("\\|");

					Log.e(TAG, rowData[0] + ":Row Data:"
							+ rowData[1]);

					// The current state is read from data by position, because the is_favourite
					// field may belong to another page built later.
					String is_favourite_btn = data.get(Integer.valueOf(rowData[1]))
							.get("fav");

					ContentValues contentValues = new ContentValues();

					// Only an exact "0" becomes a favourite; any other stored value is written
					// back as "0".
					if (is_favourite_btn.matches("0")) {

						contentValues.put("favourite", "1");
						((Button) v).setText(R.string.make_favourite);
						((Button) v).setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_bg_active));
						is_favourite = "1";
					} else {
						contentValues.put("favourite", "0");
						((Button) v).setText(R.string.favourite);
						((Button) v).setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.button_bg));
						is_favourite = "0";
					}
					// Stamped on every toggle; the favourites query orders by this value, newest
					// first.
					contentValues.put("fav_date", System.currentTimeMillis());
					((VideoPager) cnt).updateAdapter(contentValues, rowData[0]);
				}
			});

			playBtn = (ImageButton) Layout.findViewById(R.id.playIcon);

			// The video id rides in the content description so each click opens its own page's
			// video.
			playBtn.setContentDescription(item.get("video"));
			playBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e(TAG, "Got Click: "
							+ v.getContentDescription());
					Intent intent = YouTubeStandalonePlayer
							.createVideoIntent((Activity) cnt,
									DEVELOPER_KEY, v
											.getContentDescription().toString());
					if (intent != null) {
						// When no activity can play the intent, the YouTube service-missing dialog
						// is shown instead.
						if (((VideoPager) cnt).canResolveIntent(intent)) {
							startActivityForResult(intent,
									REQ_START_STANDALONE_PLAYER);
						} else {
							YouTubeInitializationResult.SERVICE_MISSING
									.getErrorDialog((Activity) cnt,
											REQ_RESOLVE_SERVICE_MISSING).show();
						}
					}
				}
			});

			// The download button is hidden on every page.
			downloadBtn.setVisibility(View.INVISIBLE);
			// Thumbnail address built from the video id in the hqdefault image path.
			url = "https://i.ytimg.com/vi/" + item.get("video") + "/hqdefault.jpg";
			
			ImageLoader.getInstance().displayImage(url, videoScreenshot, options1,
			
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}
					}, new ImageLoadingProgressListener() {

						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
						}
					});

			videoTitle.setText(item.get("title"));
			videoDesc.setText(item.get("desc"));
			videoURL.setText("https://www.youtube.com/watch?v="
					+ item.get("video"));
			// The page must be added to the container before being returned, as PagerAdapter
			// requires.
			view.addView(Layout, 0);
			
			return Layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem returned, which isViewFromObject matches
			// by identity.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page is built again from the reloaded data, so that an un-favourited video
			// leaves the favourites and each page keeps its own position.
			return POSITION_NONE;

		}

		/**
		 * Any saved pager state is ignored; pages are rebuilt from the database in onCreate.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

	}

	static class ViewHolder {
		VideoDetailAdapter imageView;
		ProgressBar progressBar;
	}

}
