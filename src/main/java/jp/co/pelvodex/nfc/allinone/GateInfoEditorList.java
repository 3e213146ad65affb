/*
 * Shows a list screen whose rows bind the "num" key of each item map to the editGateNum view
 * through ListTextBinder. createItems returns an empty list, so the list opens with no rows.
 */
package jp.co.pelvodex.nfc.allinone;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GateInfoEditorList extends AppCompatActivity {
	ListView listView;
	SimpleAdapter adapter;

	public List<Map<String, ?>> createItems() {
		return new ArrayList<Map<String, ?>>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gateinfoeditor_list);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listView = (ListView)findViewById(R.id.listGateInfo);

		final String[] from = new String []{
				"num",
		};
		final int[] to = new int[]{
				R.id.editGateNum,
		};

		adapter = new SimpleAdapter(this, createItems(), R.layout.item_gate, from, to);
		adapter.setViewBinder(new ListTextBinder(this));
		listView.setAdapter(adapter);
		listView.requestLayout();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns true without adding any menu items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

}
