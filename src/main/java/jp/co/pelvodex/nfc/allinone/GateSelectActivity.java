/*
 * Shows up to four stations taken from the intent that started this screen, as a tappable list.
 * onCreate reads the indexed extras into a fixed array of entries and packs the filled ones to the
 * front. It then has buildGateList turn each entry into an in/out, time and station row for a
 * SimpleAdapter. Rows are drawn through StationViewBinder, and taps go to StationClickListener.
 * The home-up button closes the screen.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GateSelectActivity extends AppCompatActivity {
    /**
     * One slot's values. Most fields come from extras suffixed with the slot's source index.
     * inOut, staId, enterprise, time and date come from unsuffixed extras, so every filled slot
     * holds the same values for them.
     */
    class GateEntry {
        String staId;
        String enterprise;
        String time;
        String rcomp;
        String line;
        String station;
        String date;
        String pareaJa;
        String pareaEn;
        String gateName;
        String gateStatus;
        String gateNumber;
        String inOut;
    }
    GateEntry[] entries;
    String cardName;
    String datas;

    /**
     * Treats null and "" alike, so a missing extra and a blank name are both skipped by onCreate.
     */
    public boolean isNullOrEmpty(String str)
    {
        return str == null || str.length() == 0;
    }

    public List<Map<String, ?>> buildGateList(){
        List<Map<String, ?>> data = new ArrayList<>();

        for (int i = 0; i < entries.length; i++) {
            // onCreate packs filled slots first and leaves the rest with a null station, so the list
            // stops at the first such slot.
            if (entries[i].station == null)
                break;

            // An empty name skips the slot rather than ending the list; onCreate never stores one,
            // because isNullOrEmpty filters blank names out first.
            if (entries[i].station.length() > 0) {
                Map<String, String> item = new HashMap<>();
                item.put("inout", entries[i].inOut);
                item.put("time", entries[i].time);
                item.put("station", entries[i].station);
                data.add(item);
            }
        }
        return data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gate_select);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Four slots means only extras with suffixes 0 through 3 are ever read.
        entries = new GateEntry[4];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new GateEntry();
        }

        Intent intent = getIntent();

        // j advances only for a filled station, so empty slots are left at the end
        for (int i = 0, j = 0; i < entries.length; i++) {
            // With names present only at suffixes 1 and 3, they land in entries[0] and entries[1].
            // entries[2] and entries[3] keep a null station, which ends buildGateList.
            String stationName = intent.getStringExtra("in_sta_name" + i);
            if (isNullOrEmpty(stationName))
                continue;

            entries[j].inOut = intent.getStringExtra("iodir");
            entries[j].staId = intent.getStringExtra("sta_id");
            entries[j].enterprise = intent.getStringExtra("sta_ent");
            entries[j].time = intent.getStringExtra("sta_time");
            entries[j].rcomp = intent.getStringExtra("in_sta_rcomp" + i);
            entries[j].line = intent.getStringExtra("in_sta_line" + i);
            entries[j].station = stationName;
            entries[j].date = intent.getStringExtra("date");
            entries[j].pareaJa = intent.getStringExtra("in_sta_pareaja" + i);
            entries[j].pareaEn = intent.getStringExtra("in_sta_pareaen" + i);
            entries[j].gateName = intent.getStringExtra("in_sta_gatename" + i);
            entries[j].gateStatus = intent.getStringExtra("in_sta_gatestat" + i);
            entries[j].gateNumber = intent.getStringExtra("in_sta_gatenum" + i);
            j++;
        }

        datas = intent.getStringExtra("datas");
        cardName = intent.getStringExtra("cardname");

        // The from-keys pair by position with the view ids, so they must match the map keys that
        // buildGateList writes.
        SimpleAdapter adapter = new SimpleAdapter(this,
                buildGateList(),
                R.layout.item_gate_select,
                new String[] { "inout", "time", "station" },
                new int[] { R.id.itemSelectInOut, R.id.itemSelectTime, R.id.itemmSelectStation });
        ListView listView = (ListView) findViewById(R.id.listSelectView);
        adapter.setViewBinder(new StationViewBinder(this));

        listView.setOnItemClickListener(new StationClickListener(this));

        listView.setAdapter(adapter);
        listView.requestLayout();
        adapter.notifyDataSetChanged();

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes this activity, returning to whatever is below it in the back stack.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
