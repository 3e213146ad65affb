/*
 * Shows a list of up to four station rows for one rail trip: one or two entry-side records and one
 * or two exit-side records. onCreate copies these from the launching intent's extras into a static
 * array, and buildItems turns the filled part of that array into adapter rows showing direction,
 * time and station name. Because the array and the copied strings are static, they outlive a
 * recreated activity, so onCreate rebuilds them only on a fresh launch or when the array is gone.
 * The view binder and both click listeners get this activity. On wide landscape screens the list
 * gets side padding.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistorySelectActivity extends AppCompatActivity {

    /**
     * The records are packed from slot 0 with no gaps, in the order entry, second entry, exit,
     * second exit, and each is written only when its name extra is non-empty. buildItems relies on
     * this packing when it stops at the first slot whose stationName is null. Being static, the
     * array is shared by every instance and survives recreation.
     */
    static StationRecord[] stations;

    /**
     * Static copies of the "datas" and "cardname" extras, set in the same rebuild branch as
     * stations so they stay in step with the array.
     */
    static String datas;
    static String cardName;
    /**
     * Copied from the "cardsuica" extra. onCreate calls length() on it, so the launching intent
     * must carry that extra.
     */
    private static String cardSuica;

    /**
     * One displayed row, holding strings copied directly from the extras. Any field can be null
     * when its extra is missing, and a slot that is never filled keeps every field null.
     */
    static class StationRecord {
        String inOut;
        String date;
        String time;
        String stationId1;
        String entry1;
        String stationId2;
        String entry2;
        String area;
        String sectionIndex;
        String startPoint;
        String endPoint;
        String vehicle;
        String company1;
        String company2;
        String office;
        String line;
        String lineGroup;
        String stationNumber;
        String address;
        String coordinates;
        String stationName;
        String kana;
        String romaji;
        String stationName2;
        String kana2;
        String romaji2;
        String stationName3;
        String kana3;
        String romaji3;
    }

    /**
     * Only null or a zero-length string counts as blank, so a string of spaces such as " " returns
     * false and is treated as present.
     */
    public boolean isBlank(String s) {
        if(s == null || s.length() == 0) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_select);

        ActionBar sab = getSupportActionBar();
        sab.setDisplayHomeAsUpEnabled(true);

        // Rebuild on a first launch, or when savedInstanceState exists but the static array is
        // null, as after the process restarts and static fields reset.
        if(savedInstanceState == null || stations == null) {
            // Four slots cover the most the extras can describe: two entry-side records and two
            // exit-side records.
            stations = new StationRecord[4];

            for (int i = 0; i < stations.length; i++) {
                stations[i] = new StationRecord();
            }

            // index is the next free slot, and each record that is present advances it, which
            // keeps the records packed.
            int index = 0;
            Intent intent = getIntent();

            // entry station
            String inName = intent.getStringExtra("in_sta_name01");
            // First entry record, read from the extras with the "0" and "01" suffixes. Its inOut
            // is the localized "in" label.
            if(!isBlank(inName)) {
                stations[index].date = intent.getStringExtra("date");
                stations[index].inOut = getString(R.string.text_in);
                stations[index].entry1 = intent.getStringExtra("in_sta_ent1");
                stations[index].stationId1 = intent.getStringExtra("in_sta_id10");
                stations[index].entry2 = intent.getStringExtra("in_sta_ent2");
                stations[index].stationId2 = intent.getStringExtra("in_sta_id20");
                stations[index].time = intent.getStringExtra("in_sta_time");
                stations[index].area = intent.getStringExtra("in_sta_area0");
                stations[index].sectionIndex = intent.getStringExtra("in_sta_idx0");
                stations[index].startPoint = intent.getStringExtra("in_sta_start0");
                stations[index].endPoint = intent.getStringExtra("in_sta_end0");
                stations[index].vehicle = intent.getStringExtra("in_sta_vehicle0");
                stations[index].company1 = intent.getStringExtra("in_sta_rcomp01");
                stations[index].company2 = intent.getStringExtra("in_sta_rcomp02");
                stations[index].office = intent.getStringExtra("in_sta_eigyosyo0");
                stations[index].line = intent.getStringExtra("in_sta_line0");
                stations[index].lineGroup = intent.getStringExtra("in_sta_keito0");
                stations[index].stationNumber = intent.getStringExtra("in_sta_ekinum0");
                stations[index].address = intent.getStringExtra("in_sta_addr0");
                stations[index].coordinates = intent.getStringExtra("in_sta_coord0");
                stations[index].stationName = inName;
                stations[index].kana = intent.getStringExtra("in_sta_kana01");
                stations[index].romaji = intent.getStringExtra("in_sta_roma01");
                stations[index].stationName2 = intent.getStringExtra("in_sta_name02");
                stations[index].kana2 = intent.getStringExtra("in_sta_kana02");
                stations[index].romaji2 = intent.getStringExtra("in_sta_roma02");
                stations[index].stationName3 = intent.getStringExtra("in_sta_name03");
                stations[index].kana3 = intent.getStringExtra("in_sta_kana03");
                stations[index].romaji3 = intent.getStringExtra("in_sta_roma03");

                index += 1;
            }

            inName = intent.getStringExtra("in_sta_name11");
            // The second entry record reads slot index - 1 for inOut, entry1 (put into both entry1
            // and entry2) and time, so it depends on the first entry record having been stored
            // just before it.
            if(!isBlank(inName)) {
                stations[index].date = intent.getStringExtra("date");
                stations[index].inOut = stations[index - 1].inOut;
                stations[index].entry1 = stations[index - 1].entry1;
                stations[index].stationId1 = intent.getStringExtra("in_sta_id11");
                stations[index].entry2 = stations[index - 1].entry1;
                stations[index].stationId2 = intent.getStringExtra("in_sta_id21");
                stations[index].time = stations[index - 1].time;
                stations[index].area = intent.getStringExtra("in_sta_area1");
                stations[index].sectionIndex = intent.getStringExtra("in_sta_idx1");
                stations[index].startPoint = intent.getStringExtra("in_sta_start1");
                stations[index].endPoint = intent.getStringExtra("in_sta_end1");
                stations[index].vehicle = intent.getStringExtra("in_sta_vehicle1");
                stations[index].company1 = intent.getStringExtra("in_sta_rcomp11");
                stations[index].company2 = intent.getStringExtra("in_sta_rcomp12");
                stations[index].office = intent.getStringExtra("in_sta_eigyosyo1");
                stations[index].line = intent.getStringExtra("in_sta_line1");
                stations[index].lineGroup = intent.getStringExtra("in_sta_keito1");
                stations[index].stationNumber = intent.getStringExtra("in_sta_ekinum1");
                stations[index].address = intent.getStringExtra("in_sta_addr1");
                stations[index].coordinates = intent.getStringExtra("in_sta_coord1");
                stations[index].stationName = inName;
                stations[index].kana = intent.getStringExtra("in_sta_kana11");
                stations[index].romaji = intent.getStringExtra("in_sta_roma11");
                stations[index].stationName2 = intent.getStringExtra("in_sta_name12");
                stations[index].kana2 = intent.getStringExtra("in_sta_kana12");
                stations[index].romaji2 = intent.getStringExtra("in_sta_roma12");
                stations[index].stationName3 = intent.getStringExtra("in_sta_name13");
                stations[index].kana3 = intent.getStringExtra("in_sta_kana13");
                stations[index].romaji3 = intent.getStringExtra("in_sta_roma13");

                index += 1;
            }

            // exit station
            String outName = intent.getStringExtra("out_sta_name01");
            // The exit record sets its own "out" label, entry values and time. It lands in slot 0,
            // 1 or 2 depending on how many entry records were stored; with both entry records
            // present it takes slot 2.
            if(!isBlank(outName)) {
                stations[index].date = intent.getStringExtra("date");
                stations[index].inOut = getString(R.string.text_out);
                stations[index].entry1 = intent.getStringExtra("out_sta_ent1");
                stations[index].stationId1 = intent.getStringExtra("out_sta_id10");
                stations[index].entry2 = intent.getStringExtra("out_sta_ent2");
                stations[index].stationId2 = intent.getStringExtra("out_sta_id20");
                stations[index].time = intent.getStringExtra("out_sta_time");
                stations[index].area = intent.getStringExtra("out_sta_area0");
                stations[index].sectionIndex = intent.getStringExtra("out_sta_idx0");
                stations[index].startPoint = intent.getStringExtra("out_sta_start0");
                stations[index].endPoint = intent.getStringExtra("out_sta_end0");
                stations[index].vehicle = intent.getStringExtra("out_sta_vehicle0");
                stations[index].company1 = intent.getStringExtra("out_sta_rcomp01");
                stations[index].company2 = intent.getStringExtra("out_sta_rcomp02");
                stations[index].office = intent.getStringExtra("out_sta_eigyosyo0");
                stations[index].line = intent.getStringExtra("out_sta_line0");
                stations[index].lineGroup = intent.getStringExtra("out_sta_keito0");
                stations[index].stationNumber = intent.getStringExtra("out_sta_ekinum0");
                stations[index].address = intent.getStringExtra("out_sta_addr0");
                stations[index].coordinates = intent.getStringExtra("out_sta_coord0");
                stations[index].stationName = outName;
                stations[index].kana = intent.getStringExtra("out_sta_kana01");
                stations[index].romaji = intent.getStringExtra("out_sta_roma01");
                stations[index].stationName2 = intent.getStringExtra("out_sta_name02");
                stations[index].kana2 = intent.getStringExtra("out_sta_kana02");
                stations[index].romaji2 = intent.getStringExtra("out_sta_roma02");
                stations[index].stationName3 = intent.getStringExtra("out_sta_name03");
                stations[index].kana3 = intent.getStringExtra("out_sta_kana03");
                stations[index].romaji3 = intent.getStringExtra("out_sta_roma03");

                index += 1;
            }

            outName = intent.getStringExtra("out_sta_name11");
            // inOut, entry1 and time are copied from whichever record sits in the slot just before
            // this one. index is not advanced afterwards because no record follows; with all four
            // records present this one fills slot 3.
            if(!isBlank(outName)) {
                stations[index].date = intent.getStringExtra("date");
                stations[index].inOut = stations[index - 1].inOut;
                stations[index].entry1 = stations[index - 1].entry1;
                stations[index].stationId1 = intent.getStringExtra("out_sta_id11");
                stations[index].entry2  = stations[index - 1].entry1;
                stations[index].stationId2 = intent.getStringExtra("out_sta_id21");
                stations[index].time = stations[index - 1].time;
                stations[index].area = intent.getStringExtra("out_sta_area1");
                stations[index].sectionIndex = intent.getStringExtra("out_sta_idx1");
                stations[index].startPoint = intent.getStringExtra("out_sta_start1");
                stations[index].endPoint = intent.getStringExtra("out_sta_end1");
                stations[index].vehicle = intent.getStringExtra("out_sta_vehicle1");
                stations[index].company1 = intent.getStringExtra("out_sta_rcomp11");
                stations[index].company2 = intent.getStringExtra("out_sta_rcomp12");
                stations[index].office = intent.getStringExtra("out_sta_eigyosyo1");
                stations[index].line = intent.getStringExtra("out_sta_line1");
                stations[index].lineGroup = intent.getStringExtra("out_sta_keito1");
                stations[index].stationNumber = intent.getStringExtra("out_sta_ekinum1");
                stations[index].address = intent.getStringExtra("out_sta_addr1");
                stations[index].coordinates = intent.getStringExtra("out_sta_coord1");
                stations[index].stationName = outName;
                stations[index].kana = intent.getStringExtra("out_sta_kana11");
                stations[index].romaji = intent.getStringExtra("out_sta_roma11");
                stations[index].stationName2 = intent.getStringExtra("out_sta_name12");
                stations[index].kana2 = intent.getStringExtra("out_sta_kana12");
                stations[index].romaji2 = intent.getStringExtra("out_sta_roma12");
                stations[index].stationName3 = intent.getStringExtra("out_sta_name13");
                stations[index].kana3 = intent.getStringExtra("out_sta_kana13");
                stations[index].romaji3 = intent.getStringExtra("out_sta_roma13");
            }

            // These extras are read only inside the rebuild branch, so a recreated activity keeps
            // the values from the launch that built the array.
            datas = intent.getStringExtra("datas");
            cardName = intent.getStringExtra("cardname");
            cardSuica = intent.getStringExtra("cardsuica");
        }

        //Array -> Adapter
        SimpleAdapter adapter =
                new SimpleAdapter(
                        this,
                        buildItems(),
                        R.layout.item_history_select,
                        new String[]{"inout", "time", "station"},
                        new int[]{R.id.itemSelectInOut, R.id.itemSelectTime, R.id.itemmSelectStation});

        ListView lView = (ListView) findViewById(R.id.listSelectView);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Width in density-independent pixels: 1440 px at density 2.0 gives 720, the smallest
        // width that qualifies for padding.
        float w = dm.widthPixels / dm.density;

        Configuration config = getResources().getConfiguration();
        // Padding needs both a width of at least 720 dp and landscape orientation, so a wide
        // screen held in portrait keeps full-width rows.
        if(w >= 720 && config.orientation == Configuration.ORIENTATION_LANDSCAPE){
            // scaledDensity is scaled before the cast to an int. At 2.0 the padding is 200 px
            // per side, and at 1.5 it is 150 px.
            float dpi = getResources().getDisplayMetrics().scaledDensity;
            LinearLayout ll= (LinearLayout)findViewById(R.id.linearSelectList);
            ll.setPadding((int)(dpi * 100), 0, (int)(dpi * 100), 0);

        }

        // The binder is attached before setAdapter, so the first rows shown already go through it.
        adapter.setViewBinder(new HistoryViewBinder(this));

        lView.setOnItemClickListener(new HistoryItemClickListener(this));

        lView.setAdapter(adapter);

        lView.requestLayout();
        adapter.notifyDataSetChanged();

        // Only a non-empty cardsuica value makes the message visible and clickable. An empty
        // string leaves the view as the layout defines it.
        if(cardSuica.length() > 0){
            TextView tv = (TextView)findViewById(R.id.textSelectMsg);
            tv.setVisibility(View.VISIBLE);
            tv.setOnClickListener(new HistoryHelpClickListener(this));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate arrives as android.R.id.home and closes this screen.
        // Any other item goes to the superclass.
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Each record with a name becomes a map whose keys "inout", "time" and "station" match the
     * adapter's from array. The loop stops at the first null stationName because records are
     * packed. For a trip with one entry and one exit, slots 0 and 1 are filled and slot 2 is null,
     * which gives two rows.
     */
    public List<Map<String, ?>> buildItems() {
        List<Map<String, ?>> list2 = new ArrayList<Map<String, ?>>();

        for(int index = 0; index < stations.length; index++){
            if(stations[index].stationName != null){
                // A record whose name is empty is skipped without stopping the loop. onCreate
                // never stores such a name, because isBlank filters it out first.
                if(stations[index].stationName.length() > 0) {
                    Map<String, Object>  map =
                            new HashMap<String, Object>();

                    map.put("inout", stations[index].inOut);
                    map.put("time", stations[index].time);
                    map.put("station", stations[index].stationName);
                    list2.add(map);
                }
            }
            else {
                break;
            }
        }

        return list2;
    }
}
