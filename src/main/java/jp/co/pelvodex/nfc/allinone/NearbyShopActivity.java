/*
 * Lists shops near a position passed in the launching intent, grouped and filtered by business
 * category. loadShops takes the shared helper from MainActivity.nfcReader, queries three shop
 * databases within a distance read from preferences, and feeds each result set to addShops, which
 * merges rows with the same name and first two address lines into one group. The groups are
 * sorted, copied into filteredShops by filterShops, and turned into list rows by refreshList
 * through buildShopRows or buildEmptyRows. Choosing an options-menu entry maps it to category-code
 * prefixes, then refilters and redraws the same shops list without querying again.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearbyShopActivity extends AppCompatActivity {
    /**
     * Set in onCreate and used as the adapter context in refreshList; because it is static, it
     * refers to the most recently created instance.
     */
    public static Activity activity;
    /**
     * Shared helper taken from MainActivity.nfcReader in loadShops; onCreateOptionsMenu ends the
     * process if it is still null.
     */
    static AppHelper shopData = null;
    // 近隣店舗リスト
    static public ArrayList<CardData.ShopGroup> shops;
    /**
     * Subset of shops in the same order, rebuilt by filterShops; refreshList only ever displays
     * this list. loadShops replaces both lists with new instances each time it runs.
     */
    static public ArrayList<CardData.ShopGroup> filteredShops;

    /**
     * Maps a card name to a one-character category code in two steps: the name picks an internal
     * number, and that number picks the code. For example, "WAON" gives 3 and returns "8", while
     * "IruCa" gives 2 and returns "1"; any other name, including one with different letter case,
     * leaves 0 and returns "0".
     */
    public String toCategoryCode(String code) {
        int c = 0;
        switch (code) {
            case "PASPY":
                c = 1;
                break;
            case "IruCa":
                c = 2;
                break;
            case "WAON":
                c = 3;
                break;
            case "CoGCa":
                c = 4;
                break;
            case "litta":
                c = 5;
                break;
        }
        switch (c) {
            case 1:
            case 2:
                return "1";
            case 3:
                return "8";
            case 4:
            case 5:
                return "9";
        }
        return "0";
    }

    /**
     * Builds an HTML line for one stop. It starts with a marker chosen from shopData.toInt of the
     * index: a negative value gives the cross mark, 0 and above the info mark, and 90 and above
     * also adds a question mark. Then come the card name and category label in small text, the
     * trade name, and contact or remark text depending on typeCode. The result is raw HTML for the
     * caller to render.
     */
    public String describeShop(CardData.BusStop bst) {
        String msg = "";

        int ret = shopData.toInt(bst.index);
        if (ret < 0) {
            msg += "✖️ ";
        } else {
            msg += "ℹ️ ";
            if (ret >= 90) msg += "❓";
        }
        msg += "<small>" + bst.info.cardName;
        // 業種
        if (!isBlank(bst.shopDetail.sales.partner.typeCode)) {
            // Only the first character of typeCode is used for the category lookup; its position
            // in the index array selects the label at the same position in the label array.
            String code = bst.shopDetail.sales.partner.typeCode.substring(0, 1);
            // コード配列チェック
            ArrayAdapter ind = ArrayAdapter.createFromResource(MainActivity.instance, R.array.sales_categorytype_idx, R.layout.activity_sales_spinnter_item);
            ArrayAdapter ary = ArrayAdapter.createFromResource(MainActivity.instance, R.array.sales_categorytype, R.layout.activity_sales_send_spinnter_item);
            int position = ind.getPosition(code);
            // A position of 0 is skipped as well as -1 (not found), so the first entry of the
            // index array never yields a label.
            if (position > 0) {
                // 業種表示
                try {
                    msg += " (" + ary.getItem(position) + ") ";
                } catch (IndexOutOfBoundsException e) {
                }
            }
        }
        msg += "</small>";
        if (!isBlank(bst.shopDetail.sales.partner.tradeName)) {
            // FieldSplitter gives the main name at 0 and a secondary part at 1; the secondary part
            // is shown in parentheses only when it is not blank.
            AppHelper.FieldSplitter opp = new AppHelper.FieldSplitter(bst.shopDetail.sales.partner.tradeName);
            msg += opp.get(0);
            if (!isBlank(opp.get(1))) {
                msg += "<small>(" + opp.get(1) + ")</small>";
            }
        }
        String fc = "";
        // Unlike the category lookup, this switch compares the whole typeCode, so a longer code
        // such as "S1" matches no case and adds nothing.
        if (!isBlank(bst.shopDetail.sales.partner.typeCode)) {
            String stm = "";
            switch (bst.shopDetail.sales.partner.typeCode) {
                case "-":
                case "S":
                case "s":
                    // For these codes, telephone and address are appended in that order. Each is
                    // shown as an optional small label from LabeledValue index 1 followed by the
                    // value at index 0; a blank field is skipped entirely.
                    fc = bst.telephone;
                    if (!isBlank(fc)) {
                        msg += " ";
                        AppHelper.LabeledValue opp = new AppHelper.LabeledValue(fc);
                        if (!isBlank(opp.get(1))) {
                            stm = opp.get(1);
                            msg += "<small>" + stm + ":</small>";
                        }
                        msg += opp.get(0);
                    }
                    fc = bst.address;
                    if (!isBlank(fc)) {
                        msg += " ";
                        AppHelper.LabeledValue opp = new AppHelper.LabeledValue(fc);
                        if (!isBlank(opp.get(1))) {
                            stm = opp.get(1);
                            msg += "<small>" + stm + ":</small>";
                        }
                        msg += opp.get(0);
                    }
                    break;
                case "A":
                    // Code "A" shows only the remark, with no telephone or address.
                    if (!isBlank(bst.shopDetail.remark)) {
                        msg += " <small>" + bst.shopDetail.remark + "</small>";
                    }
                    break;
            }
        }
        return msg;
    }

    /**
     * Merges query results into shops. A result joins the first existing group whose title, line1
     * and line2 equal its cleaned shop1 to shop3 texts; otherwise it starts a new group. line3 is
     * not compared, so two results differing only in shop4 share a group and keep the first one's
     * line3. shops must already exist, as loadShops ensures before calling this.
     */
    public void addShops(ArrayList<CardData.NearbyResult> ers) {
        String nm = "", ln1 = "", ln2 = "", ln3 = "";

        for (CardData.NearbyResult er : ers) {
            // Each display line is the main and sub text merged and then cleaned, so the
            // comparison below works on the cleaned form.
            nm = shopData.cleanText(shopData.mergeText(er.shop.shop1, er.shop.shop1Sub));
            ln1 = shopData.cleanText(shopData.mergeText(er.shop.shop2, er.shop.shop2Sub));
            ln2 = shopData.cleanText(shopData.mergeText(er.shop.shop3, er.shop.shop3Sub));
            ln3 = shopData.cleanText(shopData.mergeText(er.shop.shop4, er.shop.shop4Sub));

            boolean found = false;

            for (CardData.ShopGroup sg : shops) {
                if (!nm.equals(sg.title)
                        || !ln1.equals(sg.line1)
                        || !ln2.equals(sg.line2)
                ) continue;

                // Card names are kept once per group, but every matching stop is appended, so
                // stops can outnumber names.
                if (sg.names.indexOf(er.shop.info.cardName) < 0)
                    sg.names.add(er.shop.info.cardName);
                sg.stops.add(er.shop);
                found = true;
                break;
            }

            if (!found) {
                // Distance, categories, extra data and location come only from the first result of
                // the group. Later merged results never update them, so the order in which
                // databases are queried decides which values a group keeps.
                CardData.ShopGroup sg = new CardData.ShopGroup();
                sg.distance = er.distance;
                sg.title = nm;
                sg.line1 = ln1;
                sg.line2 = ln2;
                sg.line3 = ln3;
                sg.categories = er.shop.info.category;
                sg.extra = er.shop.extra;
                sg.location = er.shop.coordinate;
                sg.names.add(er.shop.info.cardName);
                shopData.toInt(er.shop.index);
                sg.stops.add(er.shop);
                shops.add(sg);
            }
        }

    }

    /**
     * Treats only null and the zero-length string as blank; a string of spaces counts as filled.
     */
    public boolean isBlank(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Rebuilds filteredShops from shops in their current order. An empty argument copies every
     * group. Otherwise the argument is split with CategorySplitter, and a group passes when any of
     * its own split categories starts with any requested piece. For example, a requested piece
     * "76" admits a group with the category piece "7611", while "7611" does not admit "76". msg
     * must not be null.
     */
    public void filterShops(String msg) {
        filteredShops.clear();
        if (msg.isEmpty()) {
            for (CardData.ShopGroup sg : shops)
                filteredShops.add(sg);
            return;
        }
        AppHelper.CategorySplitter co = new AppHelper.CategorySplitter(msg);

        AppHelper.CategorySplitter li = null;
        boolean thit = false;

        for (CardData.ShopGroup sg : shops) {
            li = new AppHelper.CategorySplitter(sg.categories);

            thit = false;

            // lastIndex is inclusive, hence the <= bounds; the inner break and the check below
            // stop scanning at the first match.
            for (int i = 0; i <= li.lastIndex(); i++) {
                for (int j = 0; j <= co.lastIndex(); j++) {
                    if (li.get(i).startsWith(co.get(j))) {
                        thit = true;
                        break;
                    }
                }
                if (thit) break;
            }
            if (thit) filteredShops.add(sg);
        }
    }

    /**
     * Turns each group in filteredShops into a SimpleAdapter row holding a "distance" string and a
     * "name" Spanned. The distance is formatted to one decimal with an m suffix, so 1234.56
     * becomes "1234.6m".
     */
    public List<Map<String, ?>> buildShopRows() {
        List<Map<String, ?>> shoplist = new ArrayList<Map<String, ?>>();
        Map<String, Object> sdata = null;
        String msg = "";

        for (CardData.ShopGroup sg : filteredShops) {
            sdata = new HashMap<String, Object>();
            sdata.put("distance", String.format("%.1fm", sg.distance));
            String cat = shopData.categoryIcon(sg.categories);
            // When categoryIcon yields nothing, a fallback shop character is used, with a
            // different one chosen for API level 24 (N) and later.
            if (shopData.isNullOrEmpty(cat)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) cat = "\uD83D\uDED2";
                else cat = "\uD83C\uDFEC";
            }
            msg = "<small><small>" + cat + " </small></small>";
            // title, line1 and line2 are each split into a main part at 0 and a secondary part at
            // 1. formatName receives the main parts first and the secondary parts after, with an
            // empty string in the third slot of each half; line3 is not shown.
            AppHelper.FieldSplitter pl = new AppHelper.FieldSplitter(sg.title);
            AppHelper.FieldSplitter p2 = new AppHelper.FieldSplitter(sg.line1);
            AppHelper.FieldSplitter p3 = new AppHelper.FieldSplitter(sg.line2);
            msg += shopData.formatName(true, pl.get(0), p2.get(0), "", p3.get(0),
                    pl.get(1), p2.get(1), "", p3.get(1));
            msg += "<br>";
            msg += "<small><small>";
            for (String sn : sg.names) {
                // The literal "?????" card name is replaced by the card_kotsukei string for
                // display; other names are printed as stored, each preceded by a space.
                if (sn.equals("?????")) sn = getString(R.string.card_kotsukei);
                msg += " " + sn;
            }
            msg += "</small></small>";
            sdata.put("name", Html.fromHtml(msg));
            shoplist.add(sdata);
        }
        return shoplist;
    }

    /**
     * Single-row list holding the no-nearby-shop message under "msg", used by refreshList when
     * filteredShops is empty.
     */
    public List<Map<String, ?>> buildEmptyRows() {
        List<Map<String, ?>> shoplist = new ArrayList<Map<String, ?>>();
        Map<String, Object> sdata = null;

        sdata = new HashMap<String, Object>();
        sdata.put("msg", getString(R.string.nonearbyshop));
        shoplist.add(sdata);
        return shoplist;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past_select);
        // Stored before loadShops runs so that refreshList can use it as the adapter context.
        activity = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // 横幅720dp以上の横向き表示ではリストビューの左右に余白を付けて見た目を調整
        DisplayMetrics dpMetrics = this.getResources().getDisplayMetrics();
        // Pixel width divided by density gives the width in dp. For example, 1920 px at density
        // 2.0 is 960 dp, which qualifies for padding in landscape.
        float dpWidth = dpMetrics.widthPixels / dpMetrics.density;
        Configuration conf = this.getResources().getConfiguration();
        ListView listView = (ListView) findViewById(R.id.listSelectView);
        if (dpWidth >= 720 && conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // scaledDensity is multiplied before the cast to int. For example, 2.625 gives 262 px
            // of padding.
            int pdw = (int) (this.getResources().getDisplayMetrics().scaledDensity * 100);
            listView.setPadding(pdw, 0, pdw, 0);
        }

        // Loading runs inside onCreate: the three database queries, grouping, sorting and list
        // display all finish before onCreate returns.
        loadShops();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflates the search menu and rewrites every item title, including one level of submenu
        // titles, through shopData.formatTitle.
        int rid = R.menu.srch_shop;

        getMenuInflater().inflate(rid, menu);
        // Without the helper there is nothing to format titles with, so the process is killed; the
        // sleep loop keeps this method from returning while the process ends.
        if (shopData == null) {
            android.os.Process.killProcess(android.os.Process.myPid());
            while (true) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
        }

        // メニューを変換
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem itm = menu.getItem(i);
            // Null top-level items are skipped, while a null submenu item below stops the loop for
            // that submenu.
            if (null == itm) continue;
            rid = itm.getItemId();
            String msg = itm.getTitle().toString();

            itm.setTitle(shopData.formatTitle(msg));

            if (null != itm.getSubMenu()) {
                for (int s = 0; s < itm.getSubMenu().size(); s++) {
                    final MenuItem itm2 = itm.getSubMenu().getItem(s);
                    if (null == itm2) break;
                    rid = itm2.getItemId();
                    msg = itm2.getTitle().toString();

                    itm2.setTitle(shopData.formatTitle(msg));
                }
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up button only closes this screen and does not pass the event on.
        if (id == android.R.id.home) {
            // アクションバーの戻るボタン
            NearbyShopActivity.this.finish();

            return true;
        }

        // genre holds category-code prefixes for filterShops, where pieces such as "5863;5864" are
        // split by CategorySplitter. An empty string shows all shops, and an id with no case
        // leaves genre null, so the list stays as it is.
        String genre = null;
        switch (item.getItemId()) {
            case R.id.action_svc_clean:
                genre = "781";
                break;
            case R.id.action_all:
                genre = "";
                break;
            case R.id.action_kouri_all:
                genre = "56;57;58;59;60;61";
                break;
            case R.id.action_kouri_cvs:
                genre = "5891";
                break;
            case R.id.action_kouri_depart:
                genre = "5611";
                break;
            case R.id.action_kouri_super:
                genre = "5699";
                break;
            case R.id.action_kouri_drug:
                genre = "603";
                break;
            case R.id.action_kouri_bread:
                genre = "5863;5864";
                break;
            case R.id.action_kouri_snack:
                genre = "5861;5862";
                break;
            case R.id.action_kouri_cloth:
                genre = "5711;5721;573;579";
                break;
            case R.id.action_kouri_shoe:
                genre = "5741";
                break;
            case R.id.action_kouri_omocha:
                genre = "6072";
                break;
            case R.id.action_kouri_book:
                genre = "606";
                break;
            case R.id.action_kouri_gas:
                genre = "6051";
                break;
            case R.id.action_auto_vend:
                genre = "6121";
                break;
            case R.id.action_auto_charge:
                genre = "6619";
                break;
            case R.id.action_auto_bank:
                genre = "6221;6311";
                break;
            case R.id.action_leisure_all:
                genre = "80";
                break;
            case R.id.action_leisure_movie:
                genre = "8011";
                break;
            case R.id.action_leisure_game:
                genre = "8065";
                break;
            case R.id.action_leisure_kara:
                genre = "8095";
                break;
            case R.id.action_leisure_bowl:
                genre = "8045";
                break;
            case R.id.action_kanko_jinja:
                genre = "941";
                break;
            case R.id.action_kanko_tera:
                genre = "942";
                break;
            case R.id.action_kanko_church:
                genre = "943";
                break;
            case R.id.action_kanko_locker:
                genre = "4711";
                break;
            case R.id.action_kanko_parking:
                genre = "6931";
                break;
            case R.id.action_kanko_hotel:
                genre = "7511";
                break;
            case R.id.action_rest_all:
                genre = "76";
                break;
            case R.id.action_rest_rest:
                genre = "7611";
                break;
            case R.id.action_rest_tea:
                genre = "7671";
                break;
            case R.id.action_rest_sushi:
                genre = "7641";
                break;
            case R.id.action_rest_soba:
                genre = "7631";
                break;
            case R.id.action_rest_sake:
                genre = "7651";
                break;
            case R.id.action_rest_ramen:
                genre = "7624";
                break;
            case R.id.action_rest_niku:
                genre = "7625";
                break;
            case R.id.action_rest_hbs:
                genre = "7691";
                break;
            case R.id.action_rest_r18:
                genre = "7661";
                break;
            case R.id.action_rest_chn:
                genre = "7623";
                break;
        }

        // Refiltering reuses shops from the last loadShops without querying the databases again.
        if (genre != null) {
            filterShops(genre);
            refreshList();
        }

        // Any item other than the up button is also passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs MainActivity.nfcReader and MainActivity.instance. Without the helper it finishes the
     * main screen and kills the process, spinning until that happens.
     */
    public void loadShops() {
        shopData = MainActivity.nfcReader;
        if (shopData == null) {
            if (MainActivity.instance != null)
                MainActivity.instance.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            while (true) {
            }
        } else {
            new CardHistory(MainActivity.instance, shopData.getHistoryKey());
        }

        Resources rsc = MainActivity.instance.getResources();
        // Today (YYYYMMDD): the shop rows are valid from start to end.
        int zk = shopData.getDate(false);

        // パラメータ取得
        String latln = getIntent().getStringExtra("position");

        // Fresh lists for each load, so any earlier groups are dropped.
        shops = new ArrayList<CardData.ShopGroup>();
        filteredShops = new ArrayList<CardData.ShopGroup>();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The search radius comes from the setting_distanceshop preference, stored as a string
        // with default "1500" and converted through shopData.toInt. The same value goes to all
        // three queries along with the date zk and the position string.
        float th = shopData.toInt(sp.getString("setting_distanceshop", "1500")) * 1f;
        int dbv = 0;
        ArrayList<CardData.NearbyResult> arl;

        // cyberneサービス
        dbv = rsc.getInteger(R.integer.db_cyberne_sales_version);
        // Each database is opened with the version number held in its own integer resource, then
        // searched with the same position, date and radius.
        SalesDatabaseHelper db = new SalesDatabaseHelper(MainActivity.instance, dbv);
        arl = db.findByLocation(latln, zk, th);
        // Results are merged in this order, so a group found in several databases keeps the
        // distance and categories of the first query that returned it.
        addShops(arl);

        // WAONサービス
        dbv = rsc.getInteger(R.integer.db_waon_version);
        WaonDatabase wdb = new WaonDatabase(MainActivity.instance, dbv);
        arl = wdb.findShopsNear(latln, zk, th);
        addShops(arl);

        // 特殊マネーサービス
        dbv = rsc.getInteger(R.integer.db_original_emoney_version);
        OriginalEmoneyDbHelper odb = new OriginalEmoneyDbHelper(MainActivity.instance, dbv);
        arl = odb.findNearby(latln, zk, th);
        addShops(arl);

        DistanceComparator dstc = new DistanceComparator(this);
        // Sorting happens after all three merges, so the order of groups from different databases
        // is set by the comparator rather than by query order.
        Collections.sort(shops, dstc);

        // An empty filter copies every sorted group into filteredShops, so the first display shows
        // all shops.
        filterShops("");

        refreshList();
    }

    /**
     * Rebuilds the adapter from filteredShops on every call. It uses the shop row layout when
     * there is at least one group and a single message row otherwise. The view binder and item
     * click listener are attached again on every call.
     */
    public void refreshList() {
        SimpleAdapter adapter = null;

        if (filteredShops.size() > 0) {
            adapter = new SimpleAdapter(activity,
                    buildShopRows(),
                    R.layout.item_nearby_shop,
                    new String[]{"distance", "name"},
                    new int[]{R.id.nearbyDistance, R.id.nearbyName}
            );
        } else {
            adapter = new SimpleAdapter(activity,
                    buildEmptyRows(),
                    R.layout.item_history0,
                    new String[]{"msg"},
                    new int[]{R.id.itemMsg}
            );
        }
        adapter.setViewBinder(new TextViewBinder9(this));
        final ListView listView = (ListView) findViewById(R.id.listSelectView);
        listView.setOnItemClickListener(new NearbyShopItemClickListener(this));
        listView.setAdapter(adapter);
        listView.requestLayout();
        adapter.notifyDataSetChanged();

        // プログレスダイアログを閉じる
        if (MainActivity.progressDialog != null) {
            // dismiss can throw IllegalArgumentException when the dialog's window is no longer
            // attached, and that is ignored. The reference is cleared in both cases, so later
            // refreshes skip this step.
            try {
                MainActivity.progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
            }
            MainActivity.progressDialog = null;
        }
    }

}
