/*
 * Shows the current card's point history as a list inside MainActivity. onCreateView takes the
 * card from MainActivity.cardReader and builds rows with buildPointItems. It binds them through a
 * SimpleAdapter with TextViewBinder10. HTML in each row shows inline icons, which HtmlImageGetter
 * resolves to drawable resources.
 */
package jp.co.pelvodex.nfc.allinone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PointFragment extends Fragment {
    /**
     * This is static and is set in onCreateView. buildPointItems and HtmlImageGetter read it, so
     * it must be assigned before either runs.
     */
    private static MainActivity mainActivity;
	private String packageName;
	private CardData card;
	private HolidayCalendar dateFormatter = new HolidayCalendar();
	/**
	 * Icon edge length in dp, converted to pixels by scaledDensity in HtmlImageGetter.
	 */
	private static int iconSize = 20; // dp

	ListView listView;
	View rootView;
	SimpleAdapter adapter;

	public PointFragment() {
		setHasOptionsMenu(true);
	}

	public CharSequence fromHtmlWithImages(String source, HtmlImageGetter imgGetter) {
		return Html.fromHtml(source, imgGetter, null);
	}

	/**
	 * Only NANACO, WAON and GIFU_UNIV cards produce rows; any other kind returns an empty list.
	 * Rows are numbered from 1 in entry order.
	 */
	public List<Map<String, ?>> buildPointItems() {

		List<Map<String, ?>> itemlist = new ArrayList<Map<String, ?>>();
		Map<String, CharSequence> item;

		NumberFormat decformat = NumberFormat.getNumberInstance();

		String text;
		int[] y;

		HtmlImageGetter mp = new HtmlImageGetter(mainActivity.getApplicationContext());
		int count = 1;

		// The NANACO and WAON branches differ only in the unit string: text_pt for NANACO and
		// text_p for WAON.
		if(card.getCardKind(card.index) == CardData.CardKind2.NANACO) {
			for(CardData.PointData.PointEntry data : CardData.cards[card.index].pointData.entries) {
				item = new HashMap<String, CharSequence>();
				// No.
				item.put("num", Html.fromHtml("No." + "<big>" + count + "</big>"));
				// ポイント
				text = " <img src=\"presentb\">"
						+ decformat.format(data.point)
						+ "<small>"
						+ getString(R.string.text_pt)
						+ "</small>"
						+ "<br>";
				// 日時
				text += " <img src=\"clock\"><small>";
				// A date of 0 means the entry has no date, so a fixed dashed placeholder is shown
				// instead of splitting it.
				if(data.date != 0) {
					y = MainActivity.nfcReader.splitDate(data.date);
					text += MainActivity.nfcReader.formatDate(y[0], y[1], y[2]) +
							dateFormatter.formatDate(mainActivity, true, y[0], y[1], y[2]) + "</small>";
				} else {
					text += "<tt>----/--/--</tt>";
				}
				item.put("station", fromHtmlWithImages(text, mp));
				itemlist.add(item);
				count++;
			}
		} else if(card.getCardKind(card.index) == CardData.CardKind2.WAON) {
			for(CardData.PointData.PointEntry data : CardData.cards[card.index].pointData.entries) {
				item = new HashMap<String, CharSequence>();
				// No.
				item.put("num", Html.fromHtml("No." + "<big>" + count + "</big>"));
				// ポイント
				text = " <img src=\"presentb\">"
						+ decformat.format(data.point)
						+ "<small>"
						+ getString(R.string.text_p)
						+ "</small>"
						+ "<br>";
				// 日時
				text += " <img src=\"clock\"><small>";
				if(data.date != 0) {
					y = MainActivity.nfcReader.splitDate(data.date);
					text += MainActivity.nfcReader.formatDate(y[0], y[1], y[2]) +
							dateFormatter.formatDate(mainActivity, true, y[0], y[1], y[2]) + "</small>";
				} else {
					text += "<tt>----/--/--</tt>";
				}
				item.put("station", fromHtmlWithImages(text, mp));
				itemlist.add(item);
				count++;
			}
		} else if(card.getCardKind(card.index) == CardData.CardKind2.GIFU_UNIV) {
			// GIFU_UNIV shows one row built from the first reward history entry. An empty
			// rewardHistory makes get(0) throw IndexOutOfBoundsException.
			item = new HashMap<String, CharSequence>();
			// No.
			y = MainActivity.nfcReader.splitDate(CardData.cards[card.index].rewardHistory.get(0).date);
			item.put("num", Html.fromHtml("No." + "<big>1</big>　" + MainActivity.nfcReader.formatDate(y[0], y[1], y[2]) +
					dateFormatter.formatDate(mainActivity, true, y[0], y[1], y[2])));
			// 区分
			text = " <small><small>";
			// The sign chooses the label and the absolute value is shown. For example, -300 shows
			// type_use followed by 300, while 0 counts as type_get.
			if(CardData.cards[card.index].rewardHistory.get(0).amount >= 0) {
				text += mainActivity.getString(R.string.type_get);
			} else {
				text += mainActivity.getString(R.string.type_use);
			}
			text += " </small></small>";
			text += decformat.format(Math.abs(CardData.cards[card.index].rewardHistory.get(0).amount));
			item.put("station", fromHtmlWithImages(text, mp));
			// 残高
			text = "<img src=\"presentb\">";
			text += decformat.format(CardData.cards[card.index].rewardHistory.get(0).balance);
			item.put("balance", fromHtmlWithImages(text, mp));
			itemlist.add(item);
		}

		return itemlist;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_point, null);

		// Screen width in dp. For example, 1920 px at density 2.0 gives 960 dp.
		float width = getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density;
		Configuration config = getResources().getConfiguration();

		listView = (ListView)rootView.findViewById(R.id.pointlistView);
		// On landscape screens at least 720 dp wide, the list gets side padding of 100 ×
		// scaledDensity px; for example, a scaledDensity of 2.0 gives 200 px on each side.
		if(width >= 720 && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// paddingをセット
			int w = (int)(getResources().getDisplayMetrics().scaledDensity * 100);
			listView.setPadding(w, 0, w, 0);
		}

		mainActivity = (MainActivity)MainActivity.instance;

		// Without a MainActivity instance the fragment kills its own process. The empty loop keeps
		// onCreateView from returning while the kill takes effect.
		if(mainActivity == null) {
	        android.os.Process.killProcess(android.os.Process.myPid());
	      	while(true) {}
		}

		packageName = mainActivity.getPackageName();

		card = MainActivity.cardReader;

		// Without a card reader it finishes the activity, then ends the process in the same way.
		if(card == null) {
			if(mainActivity != null) {
				mainActivity.finish();
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			while(true) {}
		}

		// Keys map by position to the four view ids. buildPointItems fills num and station, and
		// fills balance only for GIFU_UNIV.
		adapter = new SimpleAdapter(mainActivity, buildPointItems(), R.layout.item_point,
	        new String[] {"num", "balmsg", "station", "balance"},
		 	new int[] {R.id.pointDate, R.id.pointBalmsg, R.id.pointStation, R.id.poinBalance});

		adapter.setViewBinder(new TextViewBinder10(this));
		listView.setAdapter(adapter);
		listView.requestLayout();
		listView.setOnTouchListener(new PointListTouchListener(this));
		adapter.notifyDataSetChanged();

		// Only WAON cards show the extra explanation text, which is otherwise left in its layout
		// visibility.
		if(card.getCardKind(card.index) == CardData.CardKind2.WAON) {
			TextView phrase = (TextView)rootView.findViewById(R.id.textpointsetsumei);
			phrase.setText(Html.fromHtml(getString(R.string.info_waon_point)));
			phrase.setVisibility(View.VISIBLE);
		}

		return rootView;
	}

	/**
	 * Maps each img src name, such as "clock" or "presentb", to a drawable with the same name in
	 * this package. It uses the fragment's resources and the static mainActivity, so it works only
	 * while the fragment is attached.
	 */
	public class HtmlImageGetter implements Html.ImageGetter {
		Context context = null;

		public HtmlImageGetter(Context c) {
			context = c;
		}

		@SuppressWarnings("deprecation")
		@Override
		public Drawable getDrawable(String source) {
			int dpx = iconSize;
			int resId = getResources().getIdentifier(source, "drawable", packageName);
			Drawable drawable = ContextCompat.getDrawable(mainActivity, resId);
			// Icons are square; for example, 20 dp with scaledDensity 3.0 gives 60 × 60 px.
			drawable.setBounds(0, 0, (int)(dpx * getResources().getDisplayMetrics().scaledDensity), (int)(dpx * getResources().getDisplayMetrics().scaledDensity));
			return drawable;
		}
	}
}
