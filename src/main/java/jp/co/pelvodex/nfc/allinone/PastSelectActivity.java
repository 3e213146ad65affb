/*
 * Screen that lists stored card history records and offers import and export from its menu.
 * onCreate pads the list on wide landscape screens and calls refreshList. refreshList builds a
 * CardHistory from MainActivity's reader key, loads its records and binds them through
 * buildListItems to a SimpleAdapter with its own view binder and click listener. The records, the
 * displayed copies and the store are public static fields, so other classes can reach them, and
 * each refresh replaces them.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class PastSelectActivity extends AppCompatActivity {

	// グローバル変数
	public static Activity currentActivity;
	/**
	 * Rows from CardHistory.getCardList(). Column 0 is matched against names and tickets, columns
	 * 1, 2 and 4 are displayed, and column 4 is the one setRecordMessage overwrites. Null until
	 * the first refresh.
	 */
	public static ArrayList<String[]> records = null;
	/**
	 * Row i here backs list position i. It is rebuilt on every buildListItems call, with column 3
	 * left null.
	 */
	public static ArrayList<String[]> displayedRows;
	public static ArrayList<String[]> archivedRecords;

	public static CardHistory dataStore;

	/**
	 * Overwrites column 4 of every record whose column 0 equals ticket, so duplicate tickets all
	 * receive the message. Only the in-memory records change; the list shows the new text after
	 * the next buildListItems, and refreshList reloads records from the store.
	 */
	public void setRecordMessage(String ticket, String message){
		if(records != null){
			ListIterator<String[]> itr = records.listIterator();

			while(itr.hasNext()){
				String[] tmp = itr.next();

				if(tmp[0].equals(ticket)){
					tmp[4] = message;
					itr.set(tmp);
				}
			}
		}
	}
	
	public List<Map<String, ?>> buildListItems(){

		List<Map<String, ?>> ret = new ArrayList<Map<String, ?>>();

		// Reset before the null checks, so a missing record list leaves it empty rather than
		// stale.
		displayedRows = new ArrayList<String[]>();
		
		// Caps the rows shown: a count of 5 with 8 records stops after the fifth, and a count of
		// zero or less yields an empty list.
		int nfcSendCount = MainActivity.nfcReader.getMaxHistoryCount();

		if(records == null){
			return ret;
		}

		ListIterator<String[]> itr = records.listIterator();
		if(itr == null){
			return ret;
		}
		
		while( itr.hasNext() && nfcSendCount > 0){
			
			String[] row = itr.next();
			
			// A null row ends the list instead of being skipped, so rows after it are not shown.
			if(row == null){
				break;
			}
			
			Map<String,Object> item = new HashMap<String,Object>();

			// 4番目の要素は表示に使わないため空のまま
			String[] displayedRow = {row[0], row[1], row[2], null, row[4]};

			displayedRows.add(displayedRow);

			String text = "";

			// Rows whose column 0 matches MainActivity.historyCardName get an outbox icon prefix.
			if(row[0].equals(MainActivity.historyCardName)){
				text += "<big>📤</big>";
			}

            // Built as HTML: the message in bold, triple-big type, then column 2 and column 1 on
            // separate lines. Html.fromHtml turns this into styled text under the msg key.
            text += "<b><big><big><big>" + displayedRow[4];
            text += "</big></big></big></b><br>";
			text += displayedRow[2] + "<br>";
			text += displayedRow[1];

			item.put("msg", Html.fromHtml(text));
			
			ret.add(item);

			nfcSendCount--;
		}

		return ret;
	}

	public void refreshList(){

		// Without a reader there is no history key, so the app finishes MainActivity and kills its
		// own process. The empty loop keeps execution from reaching the code below before the
		// process ends.
		if(MainActivity.nfcReader == null){
			if(MainActivity.instance != null){
				MainActivity.instance.finish();
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			while(true){}
		}

		// Kept in a static field so the menu's import and export act on the store from the latest
		// refresh.
		dataStore = new CardHistory(
				MainActivity.instance,
				MainActivity.nfcReader.getHistoryKey()
		);
		
		records = dataStore.getCardList();

		ListView listView = (ListView)findViewById(R.id.listSelectView);
		SimpleAdapter adapter = new SimpleAdapter(
				PastSelectActivity.currentActivity,
				buildListItems(),
				R.layout.item_past_select,
				new String[]{"msg"},
				new int[]{R.id.itemMsg}
		);

		// The adapter maps the msg key to itemMsg. Binding and item clicks are handled by classes
		// that are handed this activity.
		adapter.setViewBinder(new PastSelectViewBinder(this));

		listView.setOnItemClickListener(new PastSelectItemClickListener(this));

		listView.setAdapter(adapter);
		listView.requestLayout();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_past_select);

		// Set before refreshList, which uses it as the adapter context; the import and export
		// menus also use it.
		currentActivity = this;

		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// レイアウト調整
		DisplayMetrics disp = getResources().getDisplayMetrics();
		// Width in density-independent units: 1080 px at density 3.0 gives 360.
		float dpi = disp.widthPixels / disp.density;

		Configuration config = getResources().getConfiguration();

		ListView listView = (ListView)findViewById(R.id.listSelectView);

		// Side padding is added only when the screen is at least 720 units wide and in landscape.
		if(dpi >= 720 && config.orientation == Configuration.ORIENTATION_LANDSCAPE){
			float scalef = getResources().getDisplayMetrics().scaledDensity;
			// The cast applies after the multiply, so a scaledDensity of 2.625 gives 262 px.
			int margin = (int)(scalef * 100);
			listView.setPadding(margin, 0, margin, 0);
		}

		// 内容の更新
		this.refreshList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.past_select, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			
			return true;
		case R.id.action_data_import:

			dataStore.showImportChooser(currentActivity);

			return true;
		case R.id.action_data_expor:

			dataStore.showExportChooser(currentActivity);

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
