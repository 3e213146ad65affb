/*
 * Shows a list of gate entries passed in by intent and lets the user pick one. onCreate reads six
 * entries from extras into the static gateEntries array, unless the activity is being recreated
 * and the array already exists, so these static fields outlive a single instance. buildSelectRows
 * turns the entries into rows of in/out, time and station name. The adapter gets TextViewBinder6
 * and HistoryItemClickListener2 before the list is attached. On wide landscape screens the list is
 * padded toward the centre, and the up button closes the activity.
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

public class EnterSelectActivity extends AppCompatActivity {

    /**
     * Read from the intent together with the entries and, like them, kept static across
     * recreations.
     */
    static String datasExtra;
    static String cardName;
    static EnterSelectActivity.GateEntry[] gateEntries;

    /**
     * Treats null and the empty string alike; buildSelectRows relies on this to skip blank
     * entries.
     */
    public boolean isNullOrEmpty(String str) {
        return (str == null || str.length() == 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //画面選択するアクティビティのレイアウト
        setContentView(R.layout.activity_history_select);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation, with entries still in memory, the intent is not read again and the
        // earlier values stay.
        if (savedInstanceState != null && EnterSelectActivity.gateEntries != null) {
        } else {
            // Exactly six slots are made, and each gets an object, so later field reads never meet
            // a null entry.
            EnterSelectActivity.gateEntries = new EnterSelectActivity.GateEntry[6];
            for (int g = 0; g < EnterSelectActivity.gateEntries.length; g++) {
                EnterSelectActivity.gateEntries[g] = new EnterSelectActivity.GateEntry();
            }
            Intent intent = getIntent();
            for (int g = 0; g < EnterSelectActivity.gateEntries.length; g++) {
                // Each extra key is a base name plus the slot index, e.g. slot 3 reads
                // gate_sta_date3; an absent extra leaves the field null.
                EnterSelectActivity.gateEntries[g].date = intent.getStringExtra("gate_sta_date" + g);
                EnterSelectActivity.gateEntries[g].inout = intent.getStringExtra("gate_sta_inout" + g);

                EnterSelectActivity.gateEntries[g].entId1 = intent.getStringExtra("gate_ent_id1" + g);
                EnterSelectActivity.gateEntries[g].staId1 = intent.getStringExtra("gate_sta_id1" + g);
                EnterSelectActivity.gateEntries[g].entId2 = intent.getStringExtra("gate_ent_id2" + g);
                EnterSelectActivity.gateEntries[g].staId2 = intent.getStringExtra("gate_sta_id2" + g);

                EnterSelectActivity.gateEntries[g].time = intent.getStringExtra("gate_sta_time" + g);
                EnterSelectActivity.gateEntries[g].area = intent.getStringExtra("gate_sta_area" + g);
                EnterSelectActivity.gateEntries[g].idx = intent.getStringExtra("gate_sta_idx" + g);
                EnterSelectActivity.gateEntries[g].start = intent.getStringExtra("gate_sta_start" + g);
                EnterSelectActivity.gateEntries[g].end = intent.getStringExtra("gate_sta_end" + g);
                EnterSelectActivity.gateEntries[g].vehicle = intent.getStringExtra("gate_sta_vehicle" + g);
                EnterSelectActivity.gateEntries[g].rcomp1 = intent.getStringExtra("gate_sta_rcomp1" + g);

                EnterSelectActivity.gateEntries[g].rcomp2 = intent.getStringExtra("gate_sta_rcomp2" + g); 
                EnterSelectActivity.gateEntries[g].line = intent.getStringExtra("gate_sta_line" + g);
                EnterSelectActivity.gateEntries[g].keito = intent.getStringExtra("gate_sta_keito" + g);
                EnterSelectActivity.gateEntries[g].ekinum = intent.getStringExtra("gate_sta_ekinum" + g);
                EnterSelectActivity.gateEntries[g].addr = intent.getStringExtra("gate_sta_addr" + g);
                EnterSelectActivity.gateEntries[g].coord = intent.getStringExtra("gate_sta_coord" + g);
                EnterSelectActivity.gateEntries[g].name1 = intent.getStringExtra("gate_sta_name1" + g);
                EnterSelectActivity.gateEntries[g].kana1 = intent.getStringExtra("gate_sta_kana1" + g);
                EnterSelectActivity.gateEntries[g].roma1 = intent.getStringExtra("gate_sta_roma1" + g);
                EnterSelectActivity.gateEntries[g].name2 = intent.getStringExtra("gate_sta_name2" + g);
                EnterSelectActivity.gateEntries[g].kana2 = intent.getStringExtra("gate_sta_kana2" + g);
                EnterSelectActivity.gateEntries[g].roma2 = intent.getStringExtra("gate_sta_roma2" + g);
                EnterSelectActivity.gateEntries[g].name3 = intent.getStringExtra("gate_sta_name3" + g);
                EnterSelectActivity.gateEntries[g].kana3 = intent.getStringExtra("gate_sta_kana3" + g);
                EnterSelectActivity.gateEntries[g].roma3 = intent.getStringExtra("gate_sta_roma3" + g);
            }
            EnterSelectActivity.datasExtra = intent.getStringExtra("datas");
            EnterSelectActivity.cardName = intent.getStringExtra("cardname");
        }
        //リストの情報を構成するアダプタ
        SimpleAdapter adapter = new SimpleAdapter(this, buildSelectRows(),
                //選択肢表示レイアウト
                R.layout.item_history_select, new String[]{"inout", "time", "station"},
                //選択肢の各項目を表示するビュー
                new int[]{R.id.itemSelectInOut, R.id.itemSelectTime, R.id.itemmSelectStation});

        //ビューの表示する部分名
        ListView listView = (ListView) findViewById(R.id.listSelectView);

        //画面の大きさを取る
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Pixels divided by density gives dp, e.g. 1920 px at density 2.0 is 960 dp, which passes
        // the 720 dp test below.
        float width = metrics.widthPixels / metrics.density;    //dp単位の横幅
        Configuration configuration = getResources().getConfiguration();

        //横幅が720dp以上で横向きなら真ん中に寄せる
        if (width >= 720 && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Cut to an int after multiplying, e.g. 2.625 gives 262 px of padding on each side.
            float density = getResources().getDisplayMetrics().scaledDensity;
            LinearLayout mainl = (LinearLayout) findViewById(R.id.linearSelectList);
            mainl.setPadding((int) (100 * density), 0, (int) (100 * density), 0);

        }

        // The binder and click listener are set before the adapter is attached, so the first rows
        // already use them.
        adapter.setViewBinder(new TextViewBinder6(this));    //ビューのバインダーをセット
        listView.setOnItemClickListener(new HistoryItemClickListener2(this));    //リスト内の選択肢に対してのOnClickのイベントをセット
        listView.setAdapter(adapter);    //リストにアダプタをセットする
        listView.requestLayout();    //リストを表示する

        //アダプタの内容の変更を通知する
        adapter.notifyDataSetChanged();
    }

    //メニューアイテムを取り出す
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item is the up arrow enabled in onCreate and closes this screen; other
            // items go to the superclass.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //選択画面のリストを作る
    public List<Map<String, ?>> buildSelectRows() {
        List<Map<String, ?>> result = new ArrayList<Map<String, ?>>();
        for (int g = 0; g < EnterSelectActivity.gateEntries.length; g++) {
            // An entry with no name1, no rcomp1 and no line is skipped entirely.
            if (isNullOrEmpty(EnterSelectActivity.gateEntries[g].name1) && isNullOrEmpty(EnterSelectActivity.gateEntries[g].rcomp1) && isNullOrEmpty(EnterSelectActivity.gateEntries[g].line)) {
            } else {
                // Of the rest, only entries whose name1 is not null give a row, e.g. name1 null
                // with only line set gives none.
                if (EnterSelectActivity.gateEntries[g].name1 != null) {
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("inout", EnterSelectActivity.gateEntries[g].inout);
                    item.put("time", EnterSelectActivity.gateEntries[g].time);
                    String name = EnterSelectActivity.gateEntries[g].name1;
                    // An empty name becomes the no-name text, so every row shows a station label.
                    if (name.length() <= 0)
                        name = getString(R.string.text_noname);
                    item.put("station", name);
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Holder for one gate entry's values, all strings read from intent extras; any of them may be
     * null.
     */
    static class GateEntry {
        String inout;
        String entId1;
        String staId1;
        String entId2;
        String staId2;
        String time;
        String area;
        String idx;
        String start;
        String end;
        String vehicle;
        String rcomp1;
        String rcomp2;
        String line;
        String keito;
        String ekinum;
        String addr;
        String coord;
        String name1;
        String kana1;
        String roma1;
        String name2;
        String kana2;
        String roma2;
        String name3;
        String kana3;
        String roma3;
        String date;
    }
}
