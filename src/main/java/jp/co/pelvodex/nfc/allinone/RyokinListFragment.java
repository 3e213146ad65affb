/*
 * Shows the current card's stored ticket as a one-row list: date, boarding station, optional seat
 * station, destination and fare. onCreateView reads the card from MainActivity's static state. If
 * the ticket is absent or its first two raw values are zero, it shows a no-ticket label; otherwise
 * it opens StationDatabaseHelper and feeds buildRows into a SimpleAdapter. buildRows depends on
 * stationDb, route and activity, which onCreateView sets first.
 */
package jp.co.pelvodex.nfc.allinone;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

public class RyokinListFragment extends android.support.v4.app.Fragment {
	
	View view;
	ListView listView;
	/**
	 * Static, so it holds whatever MainActivity.instance the most recent onCreateView of any
	 * instance assigned.
	 */
	private static MainActivity activity;
	private CardData route;
	private StationDatabaseHelper stationDb;
	private HolidayCalendar holidayChecker = new HolidayCalendar();
	
	SimpleAdapter adapter;
	
	public RyokinListFragment() {
		setHasOptionsMenu(true);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		activity = MainActivity.instance;
		route = MainActivity.cardReader;
		
		// Without the activity or card there is nothing to show, so the process is killed and the
		// loop spins until it ends.
		if(activity == null || route == null) {
			if(activity != null) activity.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			while(true) {
				// プロセスの終了を待つ
			}
		}
	
		view = inflater.inflate(R.layout.fragment_ryokin, null);
		listView = (ListView) view.findViewById(R.id.ryokinlistView);
		
		if(	CardData.cards[route.index].ticket == null ||
			(CardData.cards[route.index].ticket.raw[0] == 0 && CardData.cards[route.index].ticket.raw[1] == 0)) {
			listView.setVisibility(View.GONE);
			TextView tv = (TextView) view.findViewById(R.id.textnoryokin);
			tv.setVisibility(View.VISIBLE);
		} else {
			// This resource version decides whether the station file is recopied from assets,
			// through StationDatabaseHelper.isCurrent.
			int version = activity.getResources().getInteger(R.integer.db_cyberne_train_version);
			stationDb = new StationDatabaseHelper(activity, version);

			// Keys pair by position with the view ids. buildRows sets no "name", so ryokinName
			// receives null, which the binder below leaves untouched.
			adapter =
			new SimpleAdapter(
					activity,
					buildRows(),
					R.layout.item_ryokinken,
					new String[] { "name", "date", "station", "price" },				// 属性の名前（List<Map<String, ?>>の最後の数字の数だけ用意する）
					new int[] { R.id.ryokinName, R.id.ryokinDate, R.id.ryokinInfo, R.id.ryokinPrice });		// 表示項目を設定するリソース
			// Values are Spanned objects from toHtmlText, and setting them directly keeps their
			// styling.
			adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				
				public boolean setViewValue(View view, Object data,	String textRepresentation) {
					TextView textView = (TextView) view;
					CharSequence text = null;
					if (data instanceof CharSequence) {
						text = (CharSequence) data;
					} else if (data instanceof String) {
						text = (String) data;
					} else {
						return true;
					}
					textView.setText(text);
					return true;
				}
			});
			listView.setAdapter(adapter);
			listView.requestLayout();
			listView.setOnTouchListener(new View.OnTouchListener() {

				// Returning false leaves every touch to the list's normal handling.
				public boolean onTouch(View view, MotionEvent mevent) {
					return false;
				}
			});
			adapter.notifyDataSetChanged();			// 更新を通知
		}

		return view;
	}
	
	/**
	 * True only for null or empty text; whitespace counts as text.
	 */
	public boolean isBlank(String text) {
		return text == null || text.length() == 0;
	}
	
	/**
	 * Builds exactly one row. Each station line shows the time, an icon, the name, then small
	 * enterprise and line names. queryStations always returns at least one element, so get(0)
	 * exists, and debug=true keeps the lookup to area 0.
	 */
	public List<Map<String, ?>> buildRows () {

		List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
		Map<String, Object> item;
		
		NumberFormat fm = NumberFormat.getNumberInstance();
		String str, strx, strxxx;
		int part1 = 0;
		
		item = new HashMap<String, Object>();
		
		int[] mdy = MainActivity.nfcReader.splitDate(CardData.cards[route.index].ticket.date);
		
		strx = MainActivity.nfcReader.formatDate(mdy[0], mdy[1], mdy[2]) + holidayChecker.formatDate(activity, true, mdy[0], mdy[1], mdy[2]);
		
		item.put("date", toHtmlText(strx));
		
		str = "<small><small><small><small><tt><b>" + MainActivity.nfcReader.formatTime(CardData.cards[this.route.index].ticket.time) + "</b></tt></small></small></small></small> ";
		str += "<small><small>" + "🚃 " + "</small></small>";
		ArrayList<CardData.BusStop> data;
		data = stationDb.queryStations(0, CardData.cards[route.index].ticket.fromStation, 0, true);
		str += data.get(0).name;
		str += " <small><small><small><small>";
		// A blank formatted enterprise name is replaced by text_noname; a null enterprise adds
		// nothing.
		if(data.get(0).enterprise != null) {
			strx = MainActivity.nfcReader.formatName(data.get(0).enterprise);
			str += strx;
			if(isBlank(strx)) str += getString(R.string.text_noname);
		}
		if(!isBlank(data.get(0).line)) {
			str += " " + MainActivity.nfcReader.formatName(data.get(0).line);
		}
		str += "</small></small></small></small>";
		
		str += "<br>";
		// A seat line appears only when seatStation is nonzero.
		if(CardData.cards[this.route.index].ticket.seatStation != 0) {
			str += "<small><small><small><small><tt><b>" + MainActivity.nfcReader.formatTime(CardData.cards[this.route.index].ticket.seatTime) + "</b></tt></small></small></small></small> ";
			str += "<small><small>" + "💺 " + "</small></small>";
			data = stationDb.queryStations(0, CardData.cards[route.index].ticket.seatStation, 0, true);
			str += data.get(0).name;
			str += " <small><small><small><small>";
			if(data.get(0).enterprise != null) {
				strx = MainActivity.nfcReader.formatName(data.get(0).enterprise);
				str += strx;
				if(isBlank(strx)) str += getString(R.string.text_noname);
			}
			if(!isBlank(data.get(0).line)) {
				str += " " + MainActivity.nfcReader.formatName(data.get(0).line);
			}
			str += "</small></small></small></small>";
			str += "<br>";
		}

		// The destination has no recorded time and is shown as --:--.
		str += "<small><small><small><small><tt><b>--:--</b></tt></small></small></small></small> ";
		str += "<small><small>" + "🚃 " + "</small></small>";
		data = stationDb.queryStations(0, CardData.cards[route.index].ticket.toStation, 0, true);
		str += data.get(0).name;
		str += " <small><small><small><small>";
		if(data.get(0).enterprise != null) {
			strx = MainActivity.nfcReader.formatName(data.get(0).enterprise);
			str += strx;
			if(isBlank(strx)) str += getString(R.string.text_noname);
		}
		if(!isBlank(data.get(0).line)) {
			str += " " + MainActivity.nfcReader.formatName(data.get(0).line);
		}
		str += "</small></small></small></small>";
		
		item.put("station", toHtmlText(str));

		// The fare is shown without sign: -250 becomes 250. NumberFormat adds the locale's
		// grouping, so 1200 shows as 1,200 in an English locale.
		part1 = (CardData.cards[route.index].ticket.price);
		if(part1 < 0) part1 *= -1;
		strxxx = "<small>" + getString(R.string.type_ryokin)  + " </small>";
		strxxx += fm.format(part1);
		strxxx += "<small>" + getString(R.string.text_yen) + "</small>";
		item.put("price", toHtmlText(strxxx));
		rows.add(item);
		return rows;
	}
	
	public CharSequence toHtmlText(String pHtmlText) {
		return Html.fromHtml(pHtmlText);
	}
}
