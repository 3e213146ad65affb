/*
 * Shows a list of station entries passed in the launching Intent's extras so the user can pick
 * one. onCreate copies the numbered "sta_" extras into StationInfo objects, and the "car_" extras
 * into one CarInfo. These, with the entry, direction, date, time and card values, go into static
 * fields shared by every instance of the activity. buildStationList turns each station into a row
 * map for a SimpleAdapter that fills the ListView, and taps on rows go to
 * GateBusSelectItemClickListener. On wide landscape screens the list also gets side padding.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GateBusSelectActivity extends AppCompatActivity {

    /**
     * These fields are static, so they are shared by all instances and keep their values when the
     * activity is recreated while the process lives; onCreate reads them back from the Intent only
     * when they are not already set.
     */
    static String staEnt;
    static String staId;
    static String staIoDir;
    static ArrayList<StationInfo> stations;
    static CarInfo carInfo;
    static String date;
    static String time;
    static String dataStr;
    static String cardName;

    /**
     * Treats null and a zero-length string alike, so a missing extra and an empty one both count
     * as an empty slot.
     */
    public boolean isEmpty(String check) {
        return ((check == null) || (check.length() == 0));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int i = 0;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gate_select);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = null;
        // A fresh start always reloads from the Intent; a restored instance reloads only if the
        // static list or car data is null, and otherwise shows the stored stations.
        if (savedInstanceState == null || stations == null || carInfo == null) {
            intent = getIntent();
            stations = new ArrayList<>();
            stations.clear();
            carInfo = new CarInfo();
            // The entry, id and direction extras are read before the loop because they have no
            // numeric suffix.
            staEnt = intent.getStringExtra("sta_ent");
            staId = intent.getStringExtra("sta_id");
            staIoDir = intent.getStringExtra("sta_iodir");
            // Empty slots at index 0 and 1 are skipped; the first empty slot from index 2 on ends the list
            while (true) {
                // The slot number is appended to the key as text, so slot 0 looks up "sta_name10"
                // and slot 12 looks up "sta_name112".
                if (isEmpty(intent.getStringExtra("sta_name1" + i))) {
                    if (i >= 2) {
                        // The car, date, time, data and card extras are read only once, when the
                        // station list ends, so they are set only on the path that reaches the
                        // break.
                        carInfo.entrance = intent.getStringExtra("car_ent");
                        carInfo.id = intent.getStringExtra("car_id");
                        carInfo.index = intent.getStringExtra("car_index");
                        carInfo.start = intent.getStringExtra("car_start");
                        carInfo.end = intent.getStringExtra("car_end");
                        carInfo.lastCheck = intent.getStringExtra("car_lastchk");
                        carInfo.vehicle = intent.getStringExtra("car_vehicle");
                        carInfo.enterprise1 = intent.getStringExtra("car_enterprise1");
                        carInfo.enterprise2 = intent.getStringExtra("car_enterprise2");
                        carInfo.office = intent.getStringExtra("car_eigyosyo");
                        carInfo.line = intent.getStringExtra("car_line");
                        carInfo.keito = intent.getStringExtra("car_keito");
                        carInfo.code = intent.getStringExtra("car_code");
                        carInfo.number = intent.getStringExtra("car_number");
                        carInfo.model = intent.getStringExtra("car_model");
                        date = intent.getStringExtra("date");
                        time = intent.getStringExtra("time");
                        dataStr = intent.getStringExtra("datastr");
                        cardName = intent.getStringExtra("cardname");
                        break;
                    }
                } else {
                    // Every field of a station comes from the same numeric suffix i, so slot 3
                    // reads "sta_index3", "sta_start3" and so on.
                    StationInfo temp = new StationInfo();

                    String string = intent.getStringExtra("sta_index" + i);
                    temp.index = string;
                    String string2 = intent.getStringExtra("sta_start" + i);
                    temp.start = string2;
                    String string3 = intent.getStringExtra("sta_end" + i);
                    temp.end = string3;
                    String string4 = intent.getStringExtra("sta_vehicle" + i);
                    temp.vehicle = string4;
                    String string5 = intent.getStringExtra("sta_enterprise1" + i);
                    temp.enterprise1 = string5;
                    String string6 = intent.getStringExtra("sta_enterprise2" + i);
                    temp.enterprise2 = string6;
                    String string7 = intent.getStringExtra("sta_eigyosyo" + i);
                    temp.office = string7;
                    String string8 = intent.getStringExtra("sta_line" + i);
                    temp.line = string8;
                    String string9 = intent.getStringExtra("sta_keito" + i);
                    temp.keito = string9;
                    String string10 = intent.getStringExtra("sta_ekinum" + i);
                    temp.ekiNum = string10;
                    String string11 = intent.getStringExtra("sta_name1" + i);
                    temp.name1 = string11;
                    String string12 = intent.getStringExtra("sta_name1k" + i);
                    temp.name1Kana = string12;
                    String string13 = intent.getStringExtra("sta_name1r" + i);
                    temp.name1Romaji = string13;
                    String string14 = intent.getStringExtra("sta_name2" + i);
                    temp.name2 = string14;
                    String string15 = intent.getStringExtra("sta_name2k" + i);
                    temp.name2Kana = string15;
                    String string16 = intent.getStringExtra("sta_name2r" + i);
                    temp.name2Romaji = string16;
                    String string17 = intent.getStringExtra("sta_name3" + i);
                    temp.name3 = string17;
                    String string18 = intent.getStringExtra("sta_name3k" + i);
                    temp.name3Kana = string18;
                    String string19 = intent.getStringExtra("sta_name3r" + i);
                    temp.name3Romaji = string19;
                    String string20 = intent.getStringExtra("sta_addr" + i);
                    temp.address = string20;
                    String string21 = intent.getStringExtra("sta_coord" + i);
                    temp.coordinates = string21;
                    // Stations are added in slot order, and skipped slots leave no gap, so list
                    // position and slot number can differ.
                    stations.add(temp);
                }
                i++;
            }
        }

        // The three keys name the map entries built in buildStationList, and each key is bound to
        // the view id at the same position in the second array.
        SimpleAdapter stationListAdapter = new SimpleAdapter(this, buildStationList(),
                R.layout.item_gate_select, new String[] { "inout", "time", "station" }, new int[] { R.id.itemSelectInOut, R.id.itemSelectTime, R.id.itemmSelectStation });
        ListView SelectList = (ListView) this.findViewById(R.id.listSelectView);

        DisplayMetrics dpmetrics = getResources().getDisplayMetrics();
        // Gives the screen width in dp; for example, 1920 px at density 2.0 is 960 dp, which
        // passes the 720 check in landscape, while 1280 px at density 2.0 is 640 dp and does not.
        float dpi = dpmetrics.widthPixels / dpmetrics.density;
        Configuration config = getResources().getConfiguration();
        if (dpi >= 720 && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The loop counter is reused here for the side padding, 100 times the scaled density cut
            // to an int. A value of 2.0 gives 200 px of side padding, and 1.5 gives 150 px.
            i = (int) (GateBusSelectActivity.this.getResources().getDisplayMetrics().scaledDensity * 100);
            LinearLayout listParent = (LinearLayout) findViewById(R.id.linearGateSelectList);
            listParent.setPadding(i, 0, i, 0);
        }

        // The binder and listener both get this activity, and they are attached before setAdapter
        // so the first rows drawn already use them.
        stationListAdapter.setViewBinder(new StringViewBinder(this));
        SelectList.setOnItemClickListener(new GateBusSelectItemClickListener(this));
        SelectList.setAdapter(stationListAdapter);
        SelectList.requestLayout();
        stationListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar, enabled in onCreate, closes this screen; returning true
        // marks the event as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return (true);
        }
        else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one row map per station, taken in list order, from the static stations list, so
     * onCreate must have filled it before this runs.
     */
    public List<Map<String, ?>> buildStationList() {
        List<Map<String, ?>> itemList = new ArrayList<>();

        for (StationInfo station : stations) {
            if (station.name1.length() <= 0) {
                continue;
            }
            Map<String, Object> item = new HashMap<>();
            // Every row shows the same direction and time, because both come from the single
            // Intent values, not from the station.
            item.put("inout", staIoDir);
            item.put("time", time);
            // A name made of a single NUL character is shown as the localized no-name text instead
            // of the raw value.
            item.put("station", station.name1.equals("\0") ? this.getString(R.string.text_noname) : station.name1);
            itemList.add(item);
        }

        return itemList;
    }

    /**
     * Holds the vehicle data from the "car_" extras; each field's comment names the extra it is
     * read from.
     */
    static class CarInfo {
        String entrance; //car_ent
        String id; //car_id
        String index; //car_index
        String start; //car_start
        String end; //car_end
        String lastCheck; //car_lastchk
        String vehicle; //car_vehicle
        String enterprise1; //car_enterprise1
        String enterprise2; //car_enterprise2
        String office; //car_eigyosyo
        String line; //car_line
        String keito; //car_keito
        String code; //car_code
        String number; //car_number
        String model; //car_model
    }

    /**
     * Holds one station slot; each field is read from a "sta_" extra with the slot number appended
     * to the key.
     */
    static class StationInfo {
        String index;
        String start;
        String end;
        String vehicle;
        String enterprise1;
        String enterprise2;
        String office;
        String line;
        String keito;
        String ekiNum;
        /**
         * Read from "sta_name1" plus the slot; onCreate adds a station only when this value is
         * neither null nor empty.
         */
        String name1;
        String name1Kana;
        String name1Romaji;
        String name2;
        String name2Kana;
        String name2Romaji;
        String name3;
        String name3Kana;
        String name3Romaji;
        String address;
        String coordinates;
    }

}
