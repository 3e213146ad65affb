/*
 * Builds the history list for the card currently being read. onCreateView inflates the layout and
 * widens the side padding on wide landscape screens. It takes the activity and card from
 * MainActivity's statics and ends the process if either is missing. It then picks a history
 * adapter or a one-message adapter, depending on whether any entry is not EMPTY. buildHistoryItems
 * turns each entry into two HTML-rendered cells, using formatAmount, getAmountPrefix and
 * getYenSuffix for currency-specific text and ClockImageGetter for the inline clock image. Every
 * helper reads CardData.cards[card.index], so card must be set in onCreateView before any of them
 * runs.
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the history of the card held in CardData.cards[card.index], with amounts in that card's
 * currency.
 */
public class BalanceFragment extends Fragment {
	/**
	 * Static, so it is shared by all instances; onCreateView sets it, and buildHistoryItems and
	 * ClockImageGetter read it.
	 */
	private static MainActivity mainActivity = null;
	private CardData card = null;
	private String packageName = null;

	private HolidayCalendar timeFormatter = new HolidayCalendar();

	View rootView = null;
	ListView listView = null;
	SimpleAdapter adapter = null;

	/**
	 * Edge length of the inline clock icon; at scaledDensity 2.0, 20 becomes a 40 px square in
	 * getDrawable.
	 */
	private static int iconSizeDp = 20;

	public BalanceFragment() { 
		setHasOptionsMenu(true); 
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/* create view(s) */
		rootView = inflater.inflate(R.layout.fragment_zandaka, null);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Width in dp; for example 1440 px at density 2.0 gives 720 dp, which just meets the
		// threshold below.
		float widthDp  = metrics.widthPixels / metrics.density;

		Configuration conf = getResources().getConfiguration();

		listView = (ListView) rootView.findViewById(R.id.zandakalistView);

		if (widthDp >= 720 && conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			DisplayMetrics dm = getResources().getDisplayMetrics();

			// Horizontal padding of 100 scaled units per side, e.g. 300 px at scaledDensity 3.0.
			int pad = (int) (dm.scaledDensity * 100);

			listView.setPadding(pad, 0, pad, 0);
		}

		/* get main activity */
		mainActivity = MainActivity.instance;
		// Without an activity the fragment cannot go on, so the process is killed; the empty loop
		// keeps this method from returning while that takes effect.
		if (mainActivity == null) {
			android.os.Process.killProcess(android.os.Process.myPid());
			while (true) { }
		}

		packageName = mainActivity.getPackageName();
		card = MainActivity.cardReader;

		// Every amount and history lookup indexes CardData.cards by card.index, so a missing card
		// finishes the activity and kills the process.
		if (card == null) {
			if (mainActivity != null) {
				mainActivity.finish();
			}

			android.os.Process.killProcess(android.os.Process.myPid());
			while (true) { }
		}

		/* check for non-empty history entries */
		boolean distinctFlag = false;
		// The flag is set if at least one entry is not EMPTY; no entries, or only EMPTY ones, lead
		// to the single-message list.
		if (CardData.cards[card.index].historyData.entries.size() > 0) {
			for (CardData.HistoryData.HistoryEntry e2 : CardData.cards[card.index].historyData.entries) {
				if (e2.type != CardData.TicketType.EMPTY) {
					distinctFlag = true;
				}
			}
		}

		if (distinctFlag) {
			adapter = new SimpleAdapter(mainActivity,
					buildHistoryItems(), R.layout.item_zandaka,
					new String[] {"num", "balmsg", "station", "balance"},
					new int[] {R.id.zandakaDate, R.id.zandakaBalmsg, R.id.zandakaStation, R.id.poinBalance});
		} else {
			adapter = new SimpleAdapter(mainActivity,
					buildEmptyItems(), R.layout.item_history0,
					new String[] {"msg"},
					new int[] {R.id.itemMsg});
		}

		// The same binder is attached whichever of the two adapters was chosen.
		adapter.setViewBinder(new HistoryCellBinder(this));

		listView.setAdapter(adapter);
		listView.requestLayout();
		listView.setOnTouchListener(new ListTouchListener2(this));

		adapter.notifyDataSetChanged();

		return rootView;
	}

	/**
	 * JPY formats the whole amount with locale grouping. HKD treats the amount as tenths, so -1234
	 * gives 123 and 4, then "123.4", wrapped in red with the minus text. Any other currency gives
	 * an empty string.
	 */
	public String formatAmount(long amount) {
		String result = "";
		NumberFormat f = NumberFormat.getNumberInstance();
		long intamount;

		switch (CardData.cards[card.index].details.header.currency) {
		case CURRENCY_JPY:
			result = f.format(amount);
			break;
		case CURRENCY_HKD:
			// Taking the absolute value of both parts stops the sign from appearing twice, because
			// a negative amount gets its minus from the markup below.
			intamount = Math.abs(amount / 10);
			result = f.format(intamount);

			long decamount;

			decamount = Math.abs(amount % 10);
			result += "." + f.format(decamount);

			if (amount < 0) {
				result = "<font color=\"#ff0000\">" + getString(R.string.text_minus) + result + "</font>";
			}
			break;
		}

		return result;
	}

	/**
	 * Gives the yen-before text for JPY or a superscript dollar sign for HKD, wrapped in small;
	 * any other currency gives an empty string with no wrapper.
	 */
	public String getAmountPrefix() {
		String result = "";

		switch (CardData.cards[card.index].details.header.currency) {
		case CURRENCY_JPY:
			result = getString(R.string.text_yenbefore);
			break;
		case CURRENCY_HKD:
			result = "<sup>" + getString(R.string.text_doller) + "</sup> ";
			break;
		}

		if (!result.isEmpty()) {
			result = "<small>" + result + "</small>";
		}

		return result;
	}

	/**
	 * Only JPY has a suffix, so HKD amounts end with the number itself.
	 */
	public String getYenSuffix() {
		String result = "";

		switch (CardData.cards[card.index].details.header.currency) {
		case CURRENCY_JPY:
			result = getString(R.string.text_yenafter);
			break;
		}

		if (!result.isEmpty()) {
			result = "<small>" + result + "</small>";
		}

		return result;
	}

	public List<Map<String, ?>> buildHistoryItems() {
		List<Map<String, ?>> items = new ArrayList<Map<String, ?>>();
		Map<String, Object> item;

		String str;
		String rstr;

		// Starts at -1 so the first entry gets 0 and is shown extra large without a number; later
		// entries are labelled "No.1", "No.2" and so on.
		int count = -1;

		Html.ImageGetter imgGetter = new ClockImageGetter(mainActivity.getApplicationContext());

		for (CardData.HistoryData.HistoryEntry e : CardData.cards[card.index].historyData.entries) {
			count++;

			item = new HashMap<String, Object>();

			if (count > 0) {
				str = "No.<big>" + count + getString(R.string.text_space);
			} else {
				str = "<big><big>";
			}

			switch (e.type) {
			case REFUND:
				str += getString(R.string.type_refund);
				break;
			case INVALID:
				rstr = getString(R.string.type_unknown);
				// The resource holds escaped angle brackets; turning them back lets fromHtml
				// render them as tags.
				if (rstr != null) {
					/* unescape html tags */
					rstr = rstr.replaceAll("&lt;", "<");
					rstr = rstr.replaceAll("&gt;", ">");
					str += rstr;
				}
				break;
			case CHOKOECO:
				str += getString(R.string.type_chokoeco);
				break;
			case DAYTIME:
				str += getString(R.string.type_tokuyou);
				break;
			case NORMAL:
				str += getString(R.string.type_normal);
				break;
			case SPECIAL:
				str += getString(R.string.type_special);
				break;
			case TOTAL:
				str += getString(R.string.type_total);
				break;
			case UNUSED:
				str += getString(R.string.type_unused);
				break;
			case HIMAWARI:
				str += getString(R.string.type_himawari);
				break;
			case HIRUWARI:
				str += getString(R.string.type_hiruwari);
				break;
			// An EMPTY entry adds no row, but count has already advanced, so the numbers shown
			// keep the entries' positions.
			case EMPTY:
				continue;
			default:
				break;
			}

			// Entry 0 opened two big tags, so it needs this extra close before the shared one
			// below.
			if (count == 0) {
				str += "</big>";
			}

			str += "</big>";
			item.put("num", Html.fromHtml(str));

			str = "";

			// A name line is added only when nfcReader reports the name as neither null nor empty.
			if (!MainActivity.nfcReader.isNullOrEmpty(e.name)) {
				str = e.name + "<br>";
			}

			str += "<small><small>\uD83D\uDC5B ";
			str += "</small></small>";
			str += getAmountPrefix();
			str += formatAmount(e.balance);
			str += getYenSuffix();
			str += "<br>";

			// The cost line appears only when a bonus or rebate is shown, so that those amounts
			// can be read against it.
			if (e.hasBonus || e.hasRebate) {
				str += "<small>" + getString(R.string.text_space);
				str += "<small><small>" + getString(R.string.type_cost);
				str += "</small></small> " + getAmountPrefix();
				str += formatAmount(e.cost) + getYenSuffix();
				str += "</small>";
			}

			if (e.hasBonus) {
				str += "<br><small>" + getString(R.string.text_space);
				str += "<small><small>" + getString(R.string.type_bonus);
				str += "</small></small> " + getAmountPrefix();
				str += formatAmount(e.bonus) + getYenSuffix();
				str += "</small>";
			}

			if (e.hasRebate) {
				str += "<br><small>" + getString(R.string.text_space);
				str += "<small><small>" + getString(R.string.type_kangen);
				str += "</small></small> " + getAmountPrefix();
				str += formatAmount(e.rebate) + getYenSuffix();
				str += "</small>";
			}

			// A time is shown only when it is positive. Three date values from splitDate are passed on.
			if (e.time > 0) {
				// The "clock" source is looked up as a drawable by ClockImageGetter when fromHtml
				// runs below.
				str += " <img src=\"clock\"><small>";

				int values[] = MainActivity.nfcReader.splitDate(e.time);

				str += MainActivity.nfcReader.formatDate(values[0], values[1], values[2]);

				// The HolidayCalendar text is appended right after nfcReader's own date text,
				// using the same three values.
				str += timeFormatter.formatDate(mainActivity, true, values[0], values[1], values[2]);
				str += "</small>";
			}

			// Only this cell is given the image getter, because only it can contain the clock img
			// tag.
			item.put("station", Html.fromHtml(str, imgGetter, null));
			items.add(item);
		}

		return items;
	}

	/**
	 * One row under "msg", matching the single key bound by the empty-history adapter.
	 */
	public List<Map<String, ?>> buildEmptyItems() {
		List<Map<String, ?>> items = new ArrayList<Map<String, ?>>();
		Map<String, Object> item;

		item = new HashMap<String, Object>();
		item.put("msg", getString(R.string.nozandakainfo));
		items.add(item);
		return items;
	}

	/**
	 * Resolves each img source as a drawable resource name in this package and sizes it as an
	 * iconSizeDp square.
	 */
	public class ClockImageGetter implements Html.ImageGetter {
		Context context = null;

		public ClockImageGetter(Context context_) {
			context = context_;
		}

		@Override
		public Drawable getDrawable(String source) {
			// getIdentifier returns 0 when no drawable has that name.
			int id = getResources().getIdentifier(source, "drawable", packageName);
			Drawable d = ContextCompat.getDrawable(mainActivity, id);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			d.setBounds(0, 0, (int)(iconSizeDp * dm.scaledDensity), (int)(iconSizeDp * dm.scaledDensity));
			return d;
		}
	}
}
