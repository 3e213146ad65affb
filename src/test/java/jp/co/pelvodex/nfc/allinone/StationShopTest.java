/*
 * Robolectric tests of three things: the station details dialog reached by long-pressing a history
 * row, NearbyShopActivity's distance-sorted shop list, and the bundled SQLite helpers that copy
 * their databases from the assets. Station details come from a held sample card through
 * HistoryFixtures.longPress and onContextItemSelected. The map button's popup menu leads either to
 * the shop list, for licensed users only, or to the map app's store page when no map app is
 * present. dialogText and rows turn a dialog or a list into plain strings for the assertions to
 * search. The last two tests call the helpers directly to check that stale copies are replaced and
 * that lookups by code fall back for unknown codes.
 */
package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.PopupMenu;

import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkIsoDep;
import jp.co.pelvodex.nfc.allinone.standin.ShadowFrameworkTagTechnology;

/** Station details from a history row, and the nearby-shop list over the bundled sample databases. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFrameworkTagTechnology.class, ShadowFrameworkIsoDep.class})
public class StationShopTest {
    private MainActivity main;

    @Before
    public void start() {
        // progressDialog is static, so it is cleared before each test; the paid-user test expects
        // it to be null once the shop list is built.
        MainActivity.progressDialog = null;
        main = SettingsTest.startAgreed();
    }

    static String dialogText(AlertDialog d) {
        StringBuilder sb = new StringBuilder();
        // Walks the whole decor view, so text from the title, the message and any custom views is
        // caught.
        collect(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            // Each TextView's text ends with a newline, and Buttons are TextViews, so button
            // labels such as the map button's are included.
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** A long press on the first history row of the held card: its station's details. */
    private AlertDialog stationDetails() {
        HistoryFragment2 history = CardPagesTest.page(main, CardData.TabType.TAB_HISTORY, HistoryFragment2.class);
        ListView list = (ListView) history.getView().findViewById(R.id.listView);
        // The context menu of row 0; its first item is the station whose details are opened.
        RoboMenu items = HistoryFixtures.longPress(history, list, 0);
        assertTrue("station rows in the menu", items.size() > 0);
        MenuItem first = items.getItem(0);
        // The item is rebuilt from its id alone, and the call must report that it handled the
        // selection.
        assertTrue(history.onContextItemSelected(new RoboMenuItem(first.getItemId())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void longPressOnAHistoryRowOpensTheStationDetails() throws Exception {
        ReadCardTest.hold(main, "transit.txt");
        String text = dialogText(stationDetails());
        // The held card's newest station appears by name in the dialog.
        assertTrue(text, text.contains("\u30b5\u30f3\u30d7\u30eb\u99c5B"));
        // Its reading, from the station's kana column.
        assertTrue(text, text.contains("\u30b5\u30f3\u30d7\u30eb\u30a8\u30ad\u30d3\u30fc"));
        // The station's coordinate from station.db gives the map button.
        assertTrue(text, text.contains(SettingsTest.str(R.string.text_viewmap)));
    }

    private static View findById(View v, int id, Class<?> type) {
        // Depth-first search that returns the first view matching both id and class, or null; the
        // map button is looked up with id 0.
        if (v.getId() == id && type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findById(((ViewGroup) v).getChildAt(i), id, type);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The map button of the first history row's station details: its popup menu. */
    private PopupMenu openShopMenu() {
        AlertDialog d = stationDetails();
        Button map = (Button) findById(d.getWindow().getDecorView(), 0, Button.class);
        assertNotNull("map button", map);
        assertTrue(map.isEnabled());
        map.performClick();
        // The popup the map button showed, as Robolectric recorded it.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static List<String> rows(NearbyShopActivity shops) {
        ListView list = (ListView) shops.findViewById(R.id.listSelectView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            // A row with a msg key is a message row such as the no-shop text; other rows print as
            // the distance, a space and the name.
            out.add(row.containsKey("msg") ? String.valueOf(row.get("msg"))
                    : row.get("distance") + " " + row.get("name"));
        }
        return out;
    }

    private static NearbyShopActivity shopsAround(String position) {
        // position is a comma-joined coordinate string, the same form the details pass to the shop
        // list.
        return Robolectric.buildActivity(NearbyShopActivity.class,
                new Intent().putExtra("position", position)).setup().get();
    }

    @Test
    public void mapButtonOfTheDetailsListsNearbyShopsForPaidUsersOnlyAndEachRowOpensItsShop() throws Exception {
        ReadCardTest.hold(main, "transit.txt");
        SettingsTest.prefs().edit().putString("setting_distanceshop", "5000").commit();   // station B is 2.8 km away
        // With a 5000 m radius, the shops around station B lie inside the search.
        PopupMenu unpaid = openShopMenu();
        // Item 101 is the shop search and item 100 the map; unpaid, the search item is disabled
        // and its title ends with the premium marker.
        MenuItem search = unpaid.getMenu().findItem(101);
        assertFalse(search.isEnabled());
        assertTrue(search.getTitle().toString().endsWith("\uD83D\uDCB0"));
        // With no map app installed, picking the map item leads to the store-page offer checked
        // next.
        shadowOf(unpaid).getOnMenuItemClickListener().onMenuItemClick(unpaid.getMenu().findItem(100));
        storePageOfTheMapApp();

        // A new details dialog is opened after the grant so the menu is built again for a paid
        // user.
        HistoryFixtures.grantLicence(AppHelper.TrainType.LIMITED_EXPRESS);
        PopupMenu paid = openShopMenu();
        assertTrue(paid.getMenu().findItem(101).isEnabled());
        shadowOf(paid).getOnMenuItemClickListener().onMenuItemClick(paid.getMenu().findItem(101));
        Intent started = null;
        // The search finishes off the main thread, so the looper is polled up to 100 times, 20 ms
        // apart (about 2 s), for the started activity.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("nearby shops started", started);
        assertEquals(NearbyShopActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("35.020000,135.020000", started.getStringExtra("position"));
        NearbyShopActivity shops = Robolectric.buildActivity(NearbyShopActivity.class, started).setup().get();
        assertEquals(null, MainActivity.progressDialog);
        List<String> rows = rows(shops);
        assertEquals(rows.toString(), 3, rows.size());
        // Sorted by distance: the cafe at 35.0002 comes first; each row shows its category's icon.
        String[] icons = {"\u2615", "\uD83C\uDFEA", "\uD83C\uDFEA"};
        String[] names = {"\u30b5\u30f3\u30d7\u30eb\u55ab\u8336", "\u30b5\u30f3\u30d7\u30eb\u5546\u5e97", "\u30b5\u30f3\u30d7\u30eb\u5546\u5e97"};
        ListView list = (ListView) shops.findViewById(R.id.listSelectView);
        // For each row: tap it, pick item 1 of its popup and check the details dialog names the
        // same shop; the reset keeps an older dialog from being mistaken for this one.
        for (int i = 0; i < 3; i++) {
            assertTrue(rows.get(i), rows.get(i).contains(icons[i] + " ") && rows.get(i).contains(names[i]));
            ShadowAlertDialog.reset();
            HistoryFixtures.tapRow(list, i);
            PopupMenu shop = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(shop).getOnMenuItemClickListener().onMenuItemClick(shop.getMenu().findItem(1));
            AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull("details of row " + i, details);
            assertTrue(dialogText(details), dialogText(details).contains(names[i]));
        }
        HistoryFixtures.tapRow(list, 0);
        PopupMenu shop = ShadowPopupMenu.getLatestPopupMenu();
        // Item 0 of a shop's popup is the map, which again falls through to the store-page offer.
        shadowOf(shop).getOnMenuItemClickListener().onMenuItemClick(shop.getMenu().findItem(0));
        storePageOfTheMapApp();
    }

    /** No map app is installed: the map offers the map app's store page, which OK opens. */
    private void storePageOfTheMapApp() {
        AlertDialog offer = HistoryFixtures.latestDialog();
        assertEquals(SettingsTest.str(R.string.msg_no_map_app), shadowOf(offer).getMessage().toString());
        HistoryFixtures.press(offer, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.google.android.apps.maps", store.getDataString());
    }

    @Test
    public void distanceSettingAndIndustryMenuNarrowTheShopList() {
        String stationA = "35.010000,135.010000"; // about 1.4 km from the shops
        // With a 1000 m radius no shop is near enough, so the list holds only the message row.
        SettingsTest.prefs().edit().putString("setting_distanceshop", "1000").commit();
        List<String> far = rows(shopsAround(stationA));
        assertEquals(far.toString(), 1, far.size());
        assertEquals(SettingsTest.str(R.string.nonearbyshop), far.get(0));
        SettingsTest.prefs().edit().putString("setting_distanceshop", "2000").commit();
        // At 2000 m all three shops fall inside the radius.
        assertEquals(3, rows(shopsAround(stationA)).size());

        NearbyShopActivity shops = shopsAround("35.000000,135.000000");
        // The options menu filters the list: action_kouri_cvs leaves two rows, action_rest_chn
        // leaves only the message row, and action_all brings back all three.
        shops.onOptionsItemSelected(new RoboMenuItem(R.id.action_kouri_cvs));
        List<String> cvs = rows(shops);
        assertEquals(cvs.toString(), 2, cvs.size());
        assertFalse(cvs.toString().contains("\u55ab\u8336"));
        shops.onOptionsItemSelected(new RoboMenuItem(R.id.action_rest_chn));
        assertEquals(SettingsTest.str(R.string.nonearbyshop), rows(shops).get(0));
        shops.onOptionsItemSelected(new RoboMenuItem(R.id.action_all));
        assertEquals(3, rows(shops).size());
    }

    /** One bundled database: its helper, files/ name, table and version resource. */
    private static final Object[][] DATABASES = {
            {BusDatabaseHelper.class, "busnum", R.integer.DB_cyberne_busnum_version},
            {BusStopDatabase.class, "busstop", R.integer.DB_cyberne_busstop_version},
            {GateDatabaseHelper.class, "gate", R.integer.db_gate_version},
            {IcaDatabaseHelper.class, "ica", R.integer.db_ica_busstop_version},
            {IndustryDatabaseHelper.class, "industry", R.integer.db_industry_version},
            {MatchingStationDatabase.class, "matching_station", R.integer.db_industry_version},
            {NicepassDbHelper.class, "nicepass", R.integer.db_nicepass_busstop_version},
            {OriginalEmoneyDbHelper.class, "original_emoney", R.integer.db_original_emoney_version},
            {RapicaDbHelper.class, "rapica", R.integer.db_rapica_busstop_version},
            {SalesDatabaseHelper.class, "cyberne_sales", R.integer.db_cyberne_sales_version},
            {SalesShopDbHelper.class, "sales_shop_name", R.integer.db_sales_shop_name_version},
            {StationDatabaseHelper.class, "station", R.integer.db_cyberne_train_version},
            {TicketVendorDbHelper.class, "ticket_vendor", R.integer.db_cyberne_ticket_vendor},
            {WaonDatabase.class, "waon", R.integer.db_waon_version},
    };

    @Test
    public void staleOrLegacyCopiesOfTheBundledDatabasesAreReplacedFromTheAssets() throws Exception {
        // For each database, a copy whose schema version is one behind and an empty legacy file
        // under databases/ are put in place before the helper runs.
        for (Object[] db : DATABASES) {
            String name = (String) db[1];
            int version = main.getResources().getInteger((Integer) db[2]);
            File copy = main.getFileStreamPath(name);
            copy.getParentFile().mkdirs();
            SQLiteDatabase stale = SQLiteDatabase.openOrCreateDatabase(copy, null);
            stale.execSQL("CREATE TABLE old (x)");
            // version - 1 marks the copy as stale, so the helper must replace it.
            stale.setVersion(version - 1);
            stale.close();
            // The legacy path is the same file name under databases/ instead of files/.
            File legacy = new File(copy.getPath().replace("/files/", "/databases/"));
            legacy.getParentFile().mkdirs();
            // createNewFile returns false when the file already exists, so either result is
            // accepted.
            assertTrue(legacy.createNewFile() || legacy.exists());

            // Each helper is built with an Activity and the version read from its resource.
            Object helper = ((Class<?>) db[0]).getConstructor(android.app.Activity.class, int.class)
                    .newInstance(main, version);
            Method prepare;
            // The helpers name their preparing method in one of two ways, so the second name is
            // tried when the first is absent.
            try {
                prepare = helper.getClass().getMethod("prepareDatabase");
            } catch (NoSuchMethodException e) {
                prepare = helper.getClass().getMethod("ensureDatabase");
            }
            prepare.invoke(helper);
            // The second call runs on an already fresh copy and must leave it as the assertions
            // below expect.
            prepare.invoke(helper);

            // The legacy file is gone, and the files/ copy now carries the current version and
            // rows from the assets.
            assertFalse(name + " legacy copy", legacy.exists());
            SQLiteDatabase fresh = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            assertEquals(name + " version", version, fresh.getVersion());
            // matching_station keeps its rows in a table named doitsu; every other database uses
            // its own name.
            String table = name.equals("matching_station") ? "doitsu" : name;
            android.database.Cursor c = fresh.rawQuery("SELECT count(*) FROM " + table, null);
            c.moveToFirst();
            assertTrue(name + " rows from the assets", c.getInt(0) > 0);
            c.close();
            fresh.close();
        }
    }

    @Test
    public void lookupsByCodeFindTheSampleRowsAndFallBackForUnknownCodes() {
        StationDatabaseHelper stations = new StationDatabaseHelper(main,
                main.getResources().getInteger(R.integer.db_cyberne_train_version));
        // Area 0, code 0x0101, on 20240410 finds the sample station with its number and
        // coordinate.
        CardData.BusStop a = stations.queryStations(0, 0x0101, 20240410, false).get(0);
        assertEquals("\u30b5\u30f3\u30d7\u30eb\u99c5A", a.name);
        assertEquals("SP01", a.ekiNumber);
        assertEquals("35.010000,135.010000", a.coordinate);
        // Another area falls back to the code alone; an unknown code gives a placeholder with its id.
        assertEquals("\u30b5\u30f3\u30d7\u30eb\u99c5B", stations.queryStations(5, 0x0102, 20240410, false).get(0).name);
        CardData.BusStop none = stations.queryStations(0, 0x0999, 20240410, false).get(0);
        // An unknown code gives a row whose id is the area, a dash and four hex digits (area 0
        // with 0x0999 gives "0-0999") and whose name is null.
        assertEquals("0-0999", none.id);
        assertEquals(null, none.name);
        // Outside the rows' dates nothing matches.
        assertEquals(null, stations.queryStations(0, 0x0201, 19990101, false).get(0).name);

        IndustryDatabaseHelper industry = new IndustryDatabaseHelper(main,
                main.getResources().getInteger(R.integer.db_industry_version));
        // lookupByCode returns a string array; indexes 3 and 1 hold the two names checked and
        // index 4 a one-letter code, and an unknown code gives "" at index 3.
        String[] cvs = industry.lookupByCode("5891");
        assertEquals("\u30b3\u30f3\u30d3\u30cb\u30a8\u30f3\u30b9\u30b9\u30c8\u30a2", cvs[3]);
        assertEquals("\u98f2\u98df\u6599\u54c1\u5c0f\u58f2\u696d", cvs[1]);
        assertEquals("I", cvs[4]);
        assertEquals("", industry.lookupByCode("9999")[3]);

        CyberneSalesEnterprise enterprise = new CyberneSalesEnterprise(main,
                main.getResources().getInteger(R.integer.db_cyberne_sales_enterprise_version));
        // findCard matches on both code and date: the same code on an earlier date, or an unknown
        // code, gives an empty string.
        assertEquals("\u30b5\u30f3\u30d7\u30eb\u4e8b\u696d\u8005", enterprise.findCard("02", 20240101));
        assertEquals("", enterprise.findCard("02", 19991231));
        assertEquals("", enterprise.findCard("99", 0));
    }
}
