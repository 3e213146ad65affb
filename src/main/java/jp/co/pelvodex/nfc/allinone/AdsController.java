/*
 * Rotates a shuffled set of ad groups through a TextView. Each group holds one or more named
 * drawable ads, each with a display duration, and one click-through URL. The group list,
 * iterators, current ad, timers and activity are static, so every instance shares one playback
 * state. initAds builds the groups, setViews supplies the views and the ad area size, nextAd
 * advances to the next ad, and showAd renders it as an HTML image that AdsImageGetter loads and
 * scales. startAds and startDisplayTimer schedule periodic tasks that are handed this controller;
 * shouldShowAds checks premium status and a preference.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;
import java.util.Timer;

public final class AdsController {
	/**
	 * Static, so each instance and the nested image getter use the activity most recently passed
	 * to a constructor.
	 */
	static private Activity activity;
	private static Timer adTimer = null;
	private static Timer displayTimer = null;
	/**
	 * Static playback state: the shuffled groups, the position among them, and the group and ad
	 * last chosen by nextAd.
	 */
	private static ArrayList<AdGroup> adGroups = null;
	private static Iterator<AdGroup> groupIterator = null;
	private static AdGroup currentGroup = null;
	private static AdItem currentAd = null;
	/**
	 * Set by nextAd from the chosen ad; initAds only uses the values 5000 and 1000.
	 */
	static int currentDuration = 0;
	private String packageName = "";

	private Random random = new Random();

	Handler handler = new Handler();
	public int adWidth;
	public int adHeight;
	TextView adView = null;
	CoordinatorLayout adLayout = null;

	/**
	 * Rebuilds the static ad list and cancels any ad timer still running; setViews must follow,
	 * because initAds zeroes the ad size and clears the views.
	 */
	AdsController(Activity _activity) {
		activity = _activity;
		packageName = activity.getPackageName();
		initAds();
	}
	
	/**
	 * Returns the default display's size in pixels as reported by Display.getSize.
	 */
	public static Point getDisplaySize(Activity activity) {
		Display disp = activity.getWindowManager().getDefaultDisplay();
		Point p = new Point();
		disp.getSize(p);
		return p;
	}
	
	public void setViews(TextView _adView, CoordinatorLayout _adLayout) {
		adView = _adView;
		adLayout = _adLayout;
		// The size is computed only while unset. initAds leaves both fields at 0, so the first
		// call computes them and later calls keep them. For a 1080x1920 display this gives 1080
		// wide and 180 high.
		if ((adWidth <= 0) || (adHeight <= 0)) {
			Point p = getDisplaySize(activity);
			adWidth = Math.min(p.x, p.y);
			adHeight = adWidth / 6;
		}
	}
	
	/**
	 * Non-premium users always see ads; premium users see them only when "setting_alwaysads_disp"
	 * is true, which defaults to false.
	 */
	public boolean shouldShowAds() {
		boolean showAds = true;
		if (MainActivity.nfcReader.isPremium()) {
			showAds = false;
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
			if (pref.getBoolean("setting_alwaysads_disp", false)) {
				showAds = true;
			}
		}
		return showAds;
	}

	/**
	 * currentAd and currentGroup stay null until nextAd has run once, so call nextAd before these
	 * getters.
	 */
	public String getCurrentAdName() {
		return currentAd.adName;
	}

	public String getCurrentUrl() {
		return currentGroup.url;
	}

	/**
	 * Builds eight groups: six with a single ad, one with five 1000 ms frames (ads3_1 to ads3_5)
	 * and one with two ads (ads5_1, ads5_2).
	 */
	public void initAds() {
		adGroups = new ArrayList<AdGroup>();

		AdGroup adGroup = new AdGroup();
		AdItem ad = new AdItem();
		ad.adName = "ads1";
		ad.duration = 5000;
		adGroup.ads.add(ad);
		adGroup.url = activity.getString(R.string.url_ads1);
		adGroups.add(adGroup);

		adGroup = new AdGroup();
		ad = new AdItem();
		ad.adName = "ads2";
		ad.duration = 5000;
		adGroup.ads.add(ad);
		adGroup.url = activity.getString(R.string.premium_man_url);
		adGroups.add(adGroup);

		adGroup = new AdGroup();
		ad = new AdItem();
		ad.adName = "ads_jikutale";
		ad.duration = 5000;
		adGroup.ads.add(ad);
		adGroup.url = "http://partner-one.example/?nagoya";
		adGroups.add(adGroup);

		adGroup = new AdGroup();
		ad = new AdItem();
		ad.adName = "ads_sailor_senka";
		ad.duration = 5000;
		adGroup.ads.add(ad);
		adGroup.url = "https://partner-two.example/";
		adGroups.add(adGroup);

		adGroup = new AdGroup();
		AdItem ad1 = new AdItem();
		ad1.adName = "ads3_1";
		ad1.duration = 1000;
		adGroup.ads.add(ad1);
		ad1 = new AdItem();
		ad1.adName = "ads3_2";
		ad1.duration = 1000;
		adGroup.ads.add(ad1);
		ad1 = new AdItem();
		ad1.adName = "ads3_3";
		ad1.duration = 1000;
		adGroup.ads.add(ad1);
		ad1 = new AdItem();
		ad1.adName = "ads3_4";
		ad1.duration = 1000;
		adGroup.ads.add(ad1);
		ad1 = new AdItem();
		ad1.adName = "ads3_5";
		ad1.duration = 1000;
		adGroup.ads.add(ad1);
		adGroup.url = activity.getString(R.string.url_ads1);
		adGroups.add(adGroup);

		adGroup = new AdGroup();
		ad = new AdItem();
		ad.adName = "ads4";
		ad.duration = 5000;
		adGroup.ads.add(ad);
		adGroup.url = activity.getString(R.string.url_ads_pasori);
		adGroups.add(adGroup);

		adGroup = new AdGroup();
		ad1 = new AdItem();
		ad1.adName = "ads5_1";
		ad1.duration = 5000;
		adGroup.ads.add(ad1);
		ad1 = new AdItem();
		ad1.adName = "ads5_2";
		ad1.duration = 5000;
		adGroup.ads.add(ad1);
		adGroup.url = activity.getString(R.string.premium_man_url);
		adGroups.add(adGroup);

		adGroup = new AdGroup();
		ad = new AdItem();
		ad.adName = "amazon1";
		ad.duration = 5000;
		adGroup.ads.add(ad);
		adGroup.url = "https://www.amazon.co.jp/gp/product/B00948CGAG/ref=as_li_tl?ie=UTF8&amp;camp=247&amp;creative=1211&amp;creativeASIN=B00948CGAG&amp;linkCode=as2&amp;tag=exampleshop-22&amp;linkId=LINK_ID_PLACEHOLDER";
		adGroups.add(adGroup);

		// Shuffling gives a random group order on each init; nextAd reshuffles again after every
		// full pass.
		Collections.shuffle(adGroups);
		adWidth = 0;
		adHeight = 0;
		adView = null;
		adLayout = null;
		Log.i("AdsCtrl", "ads num:" + adGroups.size());
		
		// adTimer is static, so this also cancels a timer started by an earlier instance.
		stopAds();
	}

	class AdItem {
		String adName = "";
		int duration = 0;

		AdItem() {
			reset();
		}

		public void reset() {
			adName = "";
			duration = 0;
		}

	}

	/**
	 * adIterator stays null until nextAd makes this group current and creates an iterator over
	 * ads.
	 */
	class AdGroup {
		ArrayList<AdItem> ads = null;
		String url = "";
		Iterator<AdItem> adIterator = null;

		AdGroup() {
			reset();
		}

		public void reset() {
			ads = new ArrayList<AdItem>();
			url = "";
			adIterator = null;
		}

	}

	public class AdsImageGetter implements Html.ImageGetter {

		Context context = null;

		public AdsImageGetter(Context _context) {
			this.context = _context;
		}

		/**
		 * Loads the named drawable resource and scales it to fit the ad area.
		 */
		@Override
		public Drawable getDrawable(String source) {
			// source is an ad name from showAd and is looked up as a drawable resource in the
			// app's own package.
			int resId = activity.getResources().getIdentifier(source, "drawable", packageName);
			Drawable drawable = ContextCompat.getDrawable(activity, resId);
			int w = drawable.getIntrinsicWidth();
			int h = drawable.getIntrinsicHeight();
			int width = adWidth;
			int height = adHeight;
			// Once the textADS view has been laid out, its real height is used as the target
			// instead of the computed adHeight.
			int textHight = ((TextView)activity.findViewById(R.id.textADS)).getHeight();
			if (textHight > 0) {
				height = textHight;
			}
			// The width is capped first, then the image is scaled to the target height, keeping
			// the aspect ratio, and capped to the width again if that made it too wide. For a
			// 1080x180 area, 1200x200 becomes 1080x180 and 300x90 becomes 600x180.
			if (w > width) {
				h = (int)(((double) h) * (((double) width)/((double) w)));
				w = width;
			}
			if (h != height) {
				w = (int)(((double) w) * (((double) height)/((double) h)));
				h = height;
			}
			if (w > width) {
				h = (int)(((double) h) * (((double) width)/((double) w)));
				w = width;
			}
			drawable.setBounds(0, 0, w, h);
			return drawable;
		}
	}

	/**
	 * Cancels any earlier display timer and hides the ad view before scheduling a new one, so only
	 * one update task runs.
	 */
	public void startDisplayTimer() {
		if (displayTimer != null) {
			displayTimer.cancel();
		}
		if (adView != null) {
			adView.setVisibility(TextView.GONE);
			adView.invalidate();
		}
		displayTimer = new Timer(false);
		// PostUpdateTask first runs after 5 s and then every 5 s on the timer's non-daemon thread.
		displayTimer.schedule(new PostUpdateTask(this), 5000, 5000);
	}

	public void nextAd() {
		// First call: starts at the first group of the current shuffled order.
		if (groupIterator == null) {
			groupIterator = adGroups.iterator();
			currentGroup = groupIterator.next();
			currentGroup.adIterator = currentGroup.ads.iterator();
		}
		// A group's ads play in order before the next group starts. ads3 yields ads3_1 to ads3_5
		// over five calls, and the sixth call moves on. This relies on every group holding at
		// least one ad, which initAds guarantees.
		if (!currentGroup.adIterator.hasNext()) {
			// After the last group, the list is reshuffled and playback starts over from its first
			// group.
			if (!groupIterator.hasNext()) {
				Collections.shuffle(adGroups);
				groupIterator = adGroups.iterator();
			}
			currentGroup = groupIterator.next();
			currentGroup.adIterator = currentGroup.ads.iterator();
		}

		currentAd = currentGroup.adIterator.next();
		currentDuration = currentAd.duration;
	}

	public void showAd() {
		if (adView != null) {
			// The img tag makes Html.fromHtml pass the ad name to AdsImageGetter; nothing happens
			// until setViews has supplied a view.
			Spanned span = Html.fromHtml("<img src=\"" + getCurrentAdName() + "\">", new AdsImageGetter(activity.getApplicationContext()), null);
			adView.setText(span);
		}
	}

	public void startAds() {
		// Only one ad timer runs at a time; the first countdown task fires after 5 s and then
		// every 500 ms.
		if (adTimer == null) {
			adTimer = new Timer(false);
			adTimer.schedule(new PostCountdownTask(this), 5000, 500);
			Log.v("AdsCtrl", "start Ads");
		}
	}

	public void stopAds() {
		if (adTimer != null) {
			adTimer.cancel();
		}
		// A cancelled Timer cannot be rescheduled, so it is dropped so that startAds can create a
		// fresh one.
		adTimer = null;
		Log.v("AdsCtrl", "stop Ads");
	}
}
