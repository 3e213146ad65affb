/*
 * Builds the screen that lists one card's usage history, and the long-press menus that open
 * station details or send a record to another activity. onCreateView checks the shared
 * MainActivity objects, fills the balance and title header, and builds a SimpleAdapter from
 * buildRecords. buildRecords renders each record's boarding and alighting sides through
 * buildItemHtml and formats the amount and balance columns. onCreateContextMenu loads the pressed
 * record's stations into the static historyItems slots through addItem and stores the row in
 * selectedPosition. onContextItemSelected reads both of these, so it depends on the menu having
 * been built first. While building rows the code also sets and clears the lock flags in
 * MainActivity.lockState.
 */
package jp.co.pelvodex.nfc.allinone;

import static jp.co.pelvodex.nfc.allinone.CardData.cards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.pelvodex.nfc.allinone.CardData.BlockRequest;
import jp.co.pelvodex.nfc.allinone.CardData.Brand;
import jp.co.pelvodex.nfc.allinone.CardData.BusStop;
import jp.co.pelvodex.nfc.allinone.CardData.BusStop.TerminalGroup.TerminalEntry;
import jp.co.pelvodex.nfc.allinone.CardData.CardKind;
import jp.co.pelvodex.nfc.allinone.CardData.CardType;
import jp.co.pelvodex.nfc.allinone.CardData.IssuerGroup;
import jp.co.pelvodex.nfc.allinone.CardData.ActionKind;
import jp.co.pelvodex.nfc.allinone.CardData.TransportType;
import jp.co.pelvodex.nfc.allinone.AppHelper.FieldSplitter;
import jp.co.pelvodex.nfc.allinone.AppHelper.StationNameParts;

/**
 * 利用履歴の詳細を表示するFragment
 */
public class HistoryFragment2 extends Fragment {
    /**
     * Taken from MainActivity.instance in onCreateView and shared by every instance; intents,
     * dialogs, preferences and HistoryImageGetter all use it as their Context.
     */
    private static MainActivity activityRef;
    //レイアウトView
    View rootView;
    /**
     * Package name that HistoryImageGetter passes to getIdentifier, so an img src in the HTML
     * resolves to a drawable resource of this app.
     */
    private String packageName;
    /**
     * Row index into the current card's records list, set by onCreateContextMenu and read by the
     * report items (ids 10 to 12) in onContextItemSelected. The value -1 means no row has been
     * chosen, and that handler then consumes the event without doing anything.
     */
    static int selectedPosition = -1;
    /**
     * Built in onCreateView from buildRecords or buildEmptyRecords, and then also given a
     * CreditLayoutBinder.
     */
    SimpleAdapter adapter;
    ListView listView;

    // 利用履歴集計情報
    static ArrayList<BusStop> historyItems;

    // 履歴データ表示域
    private CardData cardData;
    /**
     * Helper taken from MainActivity.nfcReader; it decides card type, brand, premium state, time
     * and date parts and name formatting in nearly every method here.
     */
    private AppHelper cardHelper;
    /**
     * Used only to append the weekday in parentheses after each record's date in buildRecords.
     */
    private HolidayCalendar formatter = new HolidayCalendar();
    /**
     * Icon height in pixels, 20 times scaledDensity truncated to an int; for example 2.625 gives
     * 52. HistoryImageGetter works out the same value again on its own.
     */
    private static int iconSize;

    /**
     * コンストラクタ
     */
    public HistoryFragment2() {
        // Registered here, so the fragment takes part in the options menu from creation on.
        setHasOptionsMenu(true);
        // Creates the static historyItems list before any menu event can reach
        // onContextItemSelected, which reads it without a null check.
        initItems();
    }

    /**
     * レイアウトのインフレート
     *
     * @param inflater インフレータ
     * @param container 親ビュー
     * @param arg3 保存された状態
     * @return ルートビュー
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arg3) {
        //レイアウトView
        rootView = inflater.inflate(R.layout.fragment_history, null);

        // When the one-line design setting is on, the row layouts switch to their "b" variants and
        // the balance alt text is left out of the header.
        boolean setDesign1line = false;
        boolean setImageAlt;

        // タブレット対応
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screen width in dp. For example, 1080 px at density 2.625 is about 411 dp, which is
        // below the 720 dp wide-screen threshold.
        float dpWidth = metrics.widthPixels / metrics.density;

        final Configuration cfg = getResources().getConfiguration();
        // The header row is padded together with the list, so both keep the same side margins on
        // wide landscape screens.
        LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.history_header);

        listView = (ListView)rootView.findViewById(R.id.listView);

        // The wide-screen padding applies only from 720 dp and only in landscape. For example,
        // 1600 px at density 2.0 is 800 dp. The padding is 100 times scaledDensity, cut to an int
        // after multiplying, so 2.625 gives 262 px.
        if (dpWidth >= 720.0F) {
            if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                float dp = getResources().getDisplayMetrics().scaledDensity;
                int pad = (int)(100 * dp);
                layout.setPadding(pad, 0, pad, 0);
                listView.setPadding(pad, 0, pad, 0);
            }
        }

        // Both values are filled in later from the header's measured width, after the padding is
        // known.
        int width = 0;
        int dw = 0;

        // The fragment cannot work without the activity singleton. If it is missing, the process
        // kills itself, and the empty loop keeps this method from going on to use the null
        // reference while the kill takes effect.
        activityRef = MainActivity.instance;
        if (activityRef == null) {
            // 不完全な状態の場合はプロセスを終了する
            Process.killProcess(Process.myPid());
            while (true);
        }
        // Stored for HistoryImageGetter, which resolves drawable names against this package.
        packageName = activityRef.getPackageName();
        // Same guard as for the activity: with no card data the activity is finished first, and
        // then the process is killed.
        cardData = MainActivity.cardReader;
        if (cardData == null) {
            if (activityRef != null) activityRef.finish();
            // 不完全な状態の場合はプロセスを終了する
            Process.killProcess(Process.myPid());
            while (true);
        }
        // Third required singleton; the same finish-then-kill sequence applies when it is null.
        cardHelper = MainActivity.nfcReader;
        if (cardHelper == null) {
            if (activityRef != null) activityRef.finish();
            // 不完全な状態の場合はプロセスを終了する
            Process.killProcess(Process.myPid());
            while (true);
        }

        // ----------------------------
        // 共用設定
        // ----------------------------
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(activityRef);
        // Read once here and used both for the header alt text and to pick between the normal and
        // "b" row layouts.
        setDesign1line = setting.getBoolean("setting_design_1line", false);

        TextView cashView;
        TextView balanceLabel;
        TextView titleView;
        TextView titleLabel;

        // Icon height in pixels, about 20 sp; for example a scaledDensity of 3.0 gives 60.
        iconSize = (int)(getResources().getDisplayMetrics().scaledDensity * 20.0F);

        // ----------------------------
        // ヘッダー表示
        // ----------------------------

        NumberFormat nf = NumberFormat.getNumberInstance();
        // The two header text views and their image labels are found here; which ones get text or
        // are hidden depends on the card's header flags below.
        cashView = (TextView)rootView.findViewById(R.id.textCredit);
        titleView = (TextView)rootView.findViewById(R.id.textServicePoint);
        balanceLabel = (TextView)rootView.findViewById(R.id.headerLeftImg);
        titleLabel = (TextView)rootView.findViewById(R.id.headerRightImg);

        // 常に最新分を表示
        cardData.refresh();

        // Defaults to true, so alt labels appear next to header icons unless the user turns them
        // off.
        setImageAlt = setting.getBoolean("setting_image_alt", true);

        String cashDisp = "";
        String title = "";
        String balanceAlt = "";

        String titleImgDisp = "";
        String titleAlt = "";
        String titleImagePath = "";

        // Only cards whose header kind flag is set show a balance. All others get a gray blank
        // cell and a hidden label.
        if (cards[cardData.index].header.kind) {
            // 残額表示
            if (!setDesign1line && setImageAlt) {
                // The label text is added only when alt text is enabled and the compact design is
                // off; otherwise only the wallet image is shown.
                balanceAlt = cardData.getLabel();
            }
            cashDisp = balanceAlt;
            // The src is a drawable name, not a URL: HistoryImageGetter turns it into a resource
            // and scales it to icon height.
            cashDisp += "<img src=\"osaifu\">";

            balanceLabel.setText(Html.fromHtml(
                    cashDisp
                    , new HistoryImageGetter(activityRef.getApplicationContext())
                    , null));

            // The shown balance is the sum of the three balance parts, grouped for the locale plus
            // a trailing space; for example 1000 + 200 + 34 becomes "1,234 ".
            cashDisp = nf.format(cards[cardData.index].header.balance.primary
                    + cards[cardData.index].header.balance.secondary
                    + cards[cardData.index].header.balance.tertiary) + " ";
            cashView.setText(cashDisp);
        } else {
            // 非表示の場合
            cashView.setText(" ");
            // With no balance to show, the cell is blanked and grayed, and its label is made
            // invisible but still takes up space.
            cashView.setBackgroundColor(Color.LTGRAY);
            balanceLabel.setVisibility(View.INVISIBLE);
        }

        // The title text, background color, icon path and alt text all come from the card data
        // refreshed just above.
        title = cardData.getTitle();
        int titleColor = cardData.getTitleColor();

        titleImagePath = cardData.getIconPath();
        titleAlt = cardData.getIconAlt();

        // When the title is empty the whole right header goes gray and its image label is hidden,
        // much like the balance side.
        if (!cardHelper.isNullOrEmpty(title)) {
            // The alt text is cleared when alt text is disabled or missing, so the label then
            // holds only the image, or nothing at all when there is also no icon path.
            if (!setImageAlt || cardHelper.isNullOrEmpty(titleAlt)) {
                titleAlt = "";
            }

            titleImgDisp = titleAlt;

            if (!cardHelper.isNullOrEmpty(titleImagePath)) {
                // The icon path goes into an img tag; it is used only when non-empty, so
                // Html.fromHtml never asks the image getter for an empty name.
                titleImgDisp += "<img src=\"" + titleImagePath + "\">";
            }

            titleView.setText(title);
            // The title cell takes the card's own color, while an empty title falls back to light
            // gray below.
            titleView.setBackgroundColor(titleColor);

            titleLabel.setText(Html.fromHtml(
                    titleImgDisp
                    , new HistoryImageGetter(activityRef.getApplicationContext())
                    , null));
        } else {
            //空の場合
            titleView.setText(" ");
            titleView.setBackgroundColor(Color.LTGRAY);
            titleLabel.setVisibility(View.INVISIBLE);
        }

        //ヘッダー部分の幅を調整する
        dw = layout.getWidth() - layout.getPaddingLeft() - layout.getPaddingRight();
        // The two header frames share the measured inner width of the header row.
        FrameLayout headerLeftFrame = (FrameLayout)rootView.findViewById(R.id.headerLeft);
        FrameLayout headerRightFrame = (FrameLayout)rootView.findViewById(R.id.headerRight);

        // Integer halving: an inner width of 1001 px gives 500 px per frame, and the odd pixel is
        // dropped.
        width = dw / 2;
        headerLeftFrame.getLayoutParams().width = width;
        headerRightFrame.getLayoutParams().width = width;

        // Layout parameters were changed directly, so each affected view asks for a new layout
        // pass to apply them.
        headerLeftFrame.requestLayout();
        cashView.requestLayout();
        headerRightFrame.requestLayout();
        titleView.requestLayout();

        // ----------------------------
        // データ表示
        // ----------------------------
        if (cards[cardData.index].records.size() == 0) {
            // A card with no records gets a single message row from buildEmptyRecords. No context
            // menu is registered in this branch, so long presses do nothing.
            adapter = new SimpleAdapter(activityRef
                    , buildEmptyRecords(true)
                    , R.layout.item_history0
                    , new String[] {"msg"}
                    , new int[] {R.id.itemMsg});
        } else {
            // Cards with split records use a six-column row that adds the per-day balance
            // (balday). buildRecords(true) fills that key and picks the point-based price format.
            if (cardData.hasSplitRecords()) {
                int resourceId = R.layout.item_history2;
                if(setDesign1line){
                    resourceId = R.layout.item_history2b;
                }
                // The "from" keys and the "to" view ids are matched by position, so adding a
                // column means editing both arrays in the same order.
                adapter = new SimpleAdapter(
                        activityRef
                        , buildRecords(true)
                        , resourceId
                        , new String[] {"num", "balmsg", "station", "price", "balance", "balday"}
                        , new int[] {R.id.itemDate, R.id.itemBalmsg, R.id.itemStation, R.id.itemPrice, R.id.itemBalance, R.id.itemBalHima}
                );
            } else {
                // Other cards use a five-column row. buildRecords(false) builds no balday and uses
                // the charge-and-type price format.
                int resourceId = R.layout.item_history1;
                if(setDesign1line){
                    resourceId = R.layout.item_history1b;
                }
                adapter = new SimpleAdapter(
                    activityRef
                    , buildRecords(false)
                    , resourceId
                    , new String[] {"num", "balmsg", "station", "price", "balance"}
                    , new int[] {R.id.itemDate, R.id.itemBalmsg, R.id.itemStation, R.id.itemPrice, R.id.itemBalance}
                );
            }
            // The menu is registered only when records exist, so onCreateContextMenu never sees
            // the empty-message row.
            registerForContextMenu(listView);
        }
        // The binder is given the header layout along with the fragment; it is set on both
        // branches, including the empty message.
        adapter.setViewBinder(new CreditLayoutBinder(this,layout));

        // アダプタを登録
        listView.setAdapter(adapter);

        listView.requestLayout();

        // The touch listener is given the fragment itself, so it can reach fragment state.
        listView.setOnTouchListener(new HistoryTouchListener(this));

        // Tells the list to redraw even though the adapter has just been attached.
        adapter.notifyDataSetChanged();

        return rootView;
    }

    /**
     * HTML文字列を装飾された文字に変換
     *
     * @param source HTML文字列
     * @param imageGetter イメージ取得
     * @return 装飾された文字列
     */
    @SuppressWarnings("deprecation")
    public CharSequence fromHtml(String source, HistoryImageGetter imageGetter) {
        // Plain wrapper around the deprecated three-argument Html.fromHtml with no tag handler;
        // buildRecords uses it for the number and balance message cells.
        CharSequence spanned = null;

        spanned = Html.fromHtml(source, imageGetter, null);
        return spanned;
    }

    /**
     * Returns the transport label placed before a station name, always ending in one space. A
     * non-empty category (after toKana) is used first; if it is empty, the vehicle string is
     * looked up as a transport type, and when that gives UNKNOWN the record's own transport and
     * action kind are formatted instead.
     */
    public String describeStation(BlockRequest bq, String vehicle, String category) {
        String name = category;

        // The category is converted before the emptiness test, so a category that toKana turns
        // into an empty string falls through to the vehicle lookup.
        name = cardHelper.toKana(name);
        if (!cardHelper.isNullOrEmpty(name)) {
            name += " ";
        } else {
            TransportType transport = cardData.findTransport(vehicle);

            if (transport != TransportType.UNKNOWN) {
                // A vehicle that maps to a known transport is formatted with ActionKind.UNKNOWN,
                // so the record's own action kind does not change this label.
                name = cardData.formatTransport(transport, ActionKind.UNKNOWN , true) + " ";
            } else {
                //乗物種別で判断する
                name = cardData.formatTransport(bq.transport, bq.nameMode , true) + " ";
            }
        }

        return name;
    }

    /**
     *  乗車・降車情報解析補助
     *
     * @param bq 履歴レコード
     * @param start 乗車時 true
     * @return 乗物の表示名
     */
    public String describeStationSide(BlockRequest bq, boolean start) {
        // Only train records look at a station's vehicle. Boarding uses the first boarding entry
        // and alighting the first alighting entry, each passed with an empty category. An empty
        // list, or any other transport, gives the record-level label.
        if (bq.transport == TransportType.TRAIN) {
            //乗継ぎは最初だけチェックする
            if (start) {
                //乗車の時のみ
                if (bq.boarding.items.size() > 0) {
                    return describeStation(bq, bq.boarding.items.get(0).vehicle, "");
                }
            } else if (bq.records.items.size() > 0) {
                // 降車の時のみ
                return describeStation(bq, bq.records.items.get(0).vehicle, "");
            }
        }
        // Same format as the last fallback in describeStation: record transport, record action
        // kind, and a trailing space.
        return cardData.formatTransport(bq.transport, bq.nameMode, true) + " ";
    }

    /**
     * 利用履歴データを追加する
     *
     * @param position
     * @param item
     */
    public void addItem(int position, BusStop item
    		, boolean present
    		, boolean nameHidden) {
    	// Works on a new BusStop built from the item. Only that new object is changed and added,
    	// so the record's own BusStop keeps its fields. The position argument is not read.
    	BusStop item2 = new BusStop(item);

        if (!present) {
            // A side that is not present starts with an empty name. This only lasts when the
            // source name is null, because a non-null source name is written over it just below.
            item2.shop1 = "";
        }

        // NULLの場合は何もしない
        if (item.shop1 != null) {
        	// 商業施設名を設定する
        	if (!nameHidden) {
        		// A non-null name decides the result as follows: hidden gives "", empty gives the
        		// no-name string, anything else is copied. For example, present false with "ABC"
        		// and not hidden still ends up as "ABC".
        		item2.shop1 = item.shop1.length() == 0
        				? getString(R.string.text_noname)
        				: item.shop1;
        	} else {
        		item2.shop1 = "";
        	}
        }
        // Appended at the end, so the slot index is the call order; onCreateContextMenu relies on
        // this to keep boarding in slots 0 and 1 and alighting from slot 2.
        historyItems.add(item2);
    }

    /**
     * コンテキストメニューの選択
     *
     * @param item メニュー項目
     * @return 処理した場合 true
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Ids 0 to 9 are the station info items, and each id is the historyItems slot it was built
        // from. Ids 10 to 12 are report items that all work on the record at selectedPosition.
        switch (item.getItemId()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9: {
                // The menu id is used directly as the slot index. A slot past the end of the list
                // is ignored, but the event is still consumed.
                int i = item.getItemId();
                if (i < historyItems.size()) {
                    BusStop b = historyItems.get(i);
                    // Opens the detail dialog for that single slot, with the card data for
                    // context.
                    new StationInfoDialog(activityRef, cardData, b).showInfoDialog();
                }
                return true;
            }
            case 10:
            case 11:
            case 12: {
                // All three guards return true, so a stale or out-of-range selection is consumed
                // silently instead of reaching the superclass.
                if (selectedPosition < 0) return true;
                if (selectedPosition >= cards[cardData.index].records.size()) {
                    return true;
                }
                if (cards[cardData.index].records.size() == 0) return true;

                Intent i2;

                // The record the menu was built for; it is read again later as selected for the
                // raw dump.
                BlockRequest bq = cards[cardData.index].records.get(selectedPosition);

                // Fare-type records (sales) go to one of the two sales screens. All other records
                // go to one of the two history screens, chosen by issuer.
                if (cardHelper.isFareAction(bq.nameMode)) {
                    // The WAON brand sends one station with unsuffixed keys, taken from slot 2,
                    // the first alighting slot that onCreateContextMenu fills.
                    if (cardHelper.brandOf(cardData.index) == Brand.WAON) {
                        BusStop b = historyItems.get(2);
                        i2 = new Intent(activityRef, SalesSendActivity.class);
                        i2.putExtra("date", Integer.toString(bq.date));
                        // Times go through formatTime, so an unrecorded (negative) time is sent as
                        // "--:--".
                        i2.putExtra("time", formatTime(bq.records.time));
                        // Price is the fare alone in decimal here; the non-WAON branch sends fare
                        // plus points instead.
                        i2.putExtra("price", String.format("%d", bq.fare));
                        i2.putExtra("cmd", "");
                        i2.putExtra("id", bq.transactionId);
                        i2.putExtra("usingcard", cardHelper.getUsingCard(cardData.index));
                        i2.putExtra("cardname", b.info.cardName);
                        i2.putExtra("issuer", b.info.issuer);
                        i2.putExtra("acquirer", b.info.acquirer);
                        i2.putExtra("idx", b.index);
                        i2.putExtra("start", b.start);
                        i2.putExtra("end", b.end);
                        i2.putExtra("readercode", b.info.readerCode);
                        // Items 11 and 12 write a fixed category code into the stored slot before
                        // it is sent, so the change stays on the BusStop in historyItems
                        // afterwards. Item 10 leaves the category unchanged.
                        switch (item.getItemId()) {
                            case 11:
                                b.info.category = "4311";
                                break;
                            case 12:
                                b.info.category = "4321";
                                break;
                            default:
                                break;
                        }
                        i2.putExtra("category", b.info.category);
                        i2.putExtra("shop1", b.shop1);
                        i2.putExtra("shop1r", b.romaName);
                        i2.putExtra("shop1k", b.kanaName);
                        i2.putExtra("shop2", b.rcomp1);
                        i2.putExtra("shop2r", b.shop2r);
                        i2.putExtra("shop2k", b.shop2k);
                        i2.putExtra("shop3", b.line);
                        i2.putExtra("shop3r", b.shop3r);
                        i2.putExtra("shop4", b.keito);
                        i2.putExtra("shop4r", b.shop4r);
                        i2.putExtra("jihankibrand", b.info.jihankiBrand);
                        i2.putExtra("kanri_shop0", b.info.manageShops.shop0);
                        i2.putExtra("kanri_shop1", b.info.manageShops.shop1);
                        i2.putExtra("kanri_shop2", b.info.manageShops.shop2);
                        i2.putExtra("kanri_shop3", b.info.manageShops.shop3);
                        i2.putExtra("kanri_shop4", b.info.manageShops.shop4);

                        // Control entries are numbered from 1 with the field digit after the
                        // number; for example the third field of the second entry is sent as
                        // "kanri_ctrl22".
                        int k = 1;
                        for (TerminalEntry controls : b.info.controls) {
                            i2.putExtra("kanri_ctrl" + k + "0", controls.ctrl0);
                            i2.putExtra("kanri_ctrl" + k + "1", controls.ctrl1);
                            i2.putExtra("kanri_ctrl" + k + "2", controls.ctrl2);
                            i2.putExtra("kanri_ctrl" + k + "3", controls.ctrl3);
                            i2.putExtra("kanri_ctrl" + k + "4", controls.ctrl4);
                            k++;
                        }

                        i2.putExtra("term_flag", b.info.devices.terminal.flag);
                        i2.putExtra("machinenum", b.info.devices.terminal.machineNum);
                        i2.putExtra("term_maker", b.info.devices.terminal.maker);
                        i2.putExtra("term_model_name", b.info.devices.terminal.modelName);
                        i2.putExtra("term_product_no", b.info.devices.terminal.productNo);
                        i2.putExtra("term_extinfo", b.info.devices.terminal.extInfo);
                        i2.putExtra("term_softmaker", b.info.devices.terminal.softMaker);
                        i2.putExtra("term_softname", b.info.devices.terminal.softName);
                        i2.putExtra("icrw_maker", b.info.devices.icrw.maker);
                        i2.putExtra("icrw_model_name", b.info.devices.icrw.modelName);
                        i2.putExtra("icrw_product_no", b.info.devices.icrw.productNo);
                        i2.putExtra("icrw_extinfo", b.info.devices.icrw.extInfo);
                        i2.putExtra("icrw_softmaker", b.info.devices.icrw.softMaker);
                        i2.putExtra("icrw_softname", b.info.devices.icrw.softName);

                        // In this branch the first id is always sent as an empty string, while the
                        // other two come from the slot.
                        i2.putExtra("sprwid1", "");
                        i2.putExtra("sprwid2", b.info.devices.sprwid.id2);
                        i2.putExtra("sprwid3", b.info.devices.sprwid.id3);

                        i2.putExtra("address", b.address);
                        i2.putExtra("telephone", b.telephone);
                        i2.putExtra("coordinate", b.coordinate);
                    } else {
                        String cardName;
                        // Every slot in historyItems is sent, each key ending in the slot number
                        // j, so the receiving screen can choose among the stations.
                        i2 = new Intent(activityRef, SalesSelectActivity.class);
                        i2.putExtra("date", Integer.toString(bq.date));

                        // Hex with fixed width and upper case; for example command 26 gives "1A"
                        // and item id 255 gives "00FF".
                        i2.putExtra("cmd", String.format("%02X", bq.commandCode));
                        i2.putExtra("id", String.format("%04X", bq.records.itemId));
                        i2.putExtra("time", formatTime(bq.records.time));
                        // Unlike the WAON branch, the price sent here includes points: fare 500
                        // with points 20 sends "520".
                        i2.putExtra("price", String.format("%d", bq.fare + bq.points));

                        // The slot number is the last part of each key; for example slot 1's card
                        // name is "cardname1", and the first control entry's field 2 for slot 3 is
                        // "kanri_ctrl1" + "2" + "3", which is "kanri_ctrl123".
                        int j = 0;
                        for (BusStop b : historyItems) {
                            i2.putExtra("cardname" + j, b.info.cardName);
                            i2.putExtra("issuer" + j, b.info.issuer);
                            i2.putExtra("acquirer" + j, b.info.acquirer);
                            i2.putExtra("idx" + j, b.index);
                            i2.putExtra("start" + j, b.start);
                            i2.putExtra("end" + j, b.end);
                            i2.putExtra("readercode" + j, b.info.readerCode);
                            // As in the WAON branch, items 11 and 12 overwrite the category on
                            // every slot being sent.
                            switch (item.getItemId()) {
                                case 11:
                                    b.info.category = "4311";
                                    break;
                                case 12:
                                    b.info.category = "4321";
                                    break;
                                default:
                                    break;
                            }
                            i2.putExtra("category" + j, b.info.category);
                            i2.putExtra("shop_name1" + j, b.shop1);
                            i2.putExtra("shop_name1r" + j, b.romaName);
                            i2.putExtra("shop_name1k" + j, b.kanaName);

                            i2.putExtra("shop_name2" + j, b.rcomp1);
                            i2.putExtra("shop_name2r" + j, b.shop2r);
                            i2.putExtra("shop_name2k" + j, b.shop2k);
                            i2.putExtra("shop_name3" + j, b.line);
                            i2.putExtra("shop_name3r" + j, b.shop3r);
                            i2.putExtra("shop_name4" + j, b.keito);
                            i2.putExtra("shop_name4r" + j, b.shop4r);

                            i2.putExtra("jihankibrand" + j, b.info.jihankiBrand);
                            i2.putExtra("kanri_shop0" + j, b.info.manageShops.shop0);
                            i2.putExtra("kanri_shop1" + j, b.info.manageShops.shop1);
                            i2.putExtra("kanri_shop2" + j, b.info.manageShops.shop2);
                            i2.putExtra("kanri_shop3" + j, b.info.manageShops.shop3);
                            i2.putExtra("kanri_shop4" + j, b.info.manageShops.shop4);

                            int k = 1;
                            for (TerminalEntry controls : b.info.controls) {
                                i2.putExtra("kanri_ctrl" + k + "0" + j, controls.ctrl0);
                                i2.putExtra("kanri_ctrl" + k + "1" + j, controls.ctrl1);
                                i2.putExtra("kanri_ctrl" + k + "2" + j, controls.ctrl2);
                                i2.putExtra("kanri_ctrl" + k + "3" + j, controls.ctrl3);
                                i2.putExtra("kanri_ctrl" + k + "4" + j, controls.ctrl4);

                                k++;
                            }

                            i2.putExtra("term_flag" + j, b.info.devices.terminal.flag);
                            i2.putExtra("machinenum" + j, b.info.devices.terminal.machineNum);
                            i2.putExtra("term_maker" + j, b.info.devices.terminal.maker);
                            i2.putExtra("term_model_name" + j, b.info.devices.terminal.modelName);
                            i2.putExtra("term_product_no" + j, b.info.devices.terminal.productNo);
                            i2.putExtra("term_extinfo" + j, b.info.devices.terminal.extInfo);
                            i2.putExtra("term_softmaker" + j, b.info.devices.terminal.softMaker);
                            i2.putExtra("term_softname" + j, b.info.devices.terminal.softName);
                            i2.putExtra("icrw_maker" + j, b.info.devices.icrw.maker);
                            i2.putExtra("icrw_model_name" + j, b.info.devices.icrw.modelName);
                            i2.putExtra("icrw_product_no" + j, b.info.devices.icrw.productNo);
                            i2.putExtra("icrw_extinfo" + j, b.info.devices.icrw.extInfo);
                            i2.putExtra("icrw_softmaker" + j, b.info.devices.icrw.softMaker);
                            i2.putExtra("icrw_softname" + j, b.info.devices.icrw.softName);

                            i2.putExtra("sprwid1" + j, b.info.devices.sprwid.id1);
                            i2.putExtra("sprwid2" + j, b.info.devices.sprwid.id2);
                            i2.putExtra("sprwid3" + j, b.info.devices.sprwid.id3);

                            i2.putExtra("address" + j, b.address);
                            i2.putExtra("telephone" + j, b.telephone);
                            i2.putExtra("coordinate" + j, b.coordinate);
                            j++;
                        }

                        // The card's own name is preferred; the issuer name from the card header
                        // is used only when that name is empty.
                        if (!cardHelper.isNullOrEmpty(cardData.cardName(cardData.index))) {
                            cardName = cardData.cardName(cardData.index);
                        } else {
                            cardName = cards[cardData.index].details.header.issuerName;
                        }
                        i2.putExtra("usingcard", cardName);
                    }
                } else {
                    // Non-sales records of these three issuers go to HistorySendActivity with one
                    // station per side; every other issuer goes to HistorySelectActivity with up
                    // to two per side.
                    if (!cardData.getCardIssuerName(cardData.index).equals(getString(R.string.card_rapica))
                            && !cardData.getCardIssuerName(cardData.index).equals(getString(R.string.card_iwasaki))
                            && !cardData.getCardIssuerName(cardData.index).equals(getString(R.string.card_ica))) {
                        i2 = new Intent(activityRef, HistorySelectActivity.class);

                        // Dates are sent as the decimal form of the record's int date field,
                        // exactly as stored.
                        String tmp = Integer.toString(bq.date);

                        // 共通情報送出
                        i2.putExtra("date", tmp);

                        String cardName;
                        if (!cardHelper.isNullOrEmpty(cardData.cardName(cardData.index))) {
                            cardName = cardData.cardName(cardData.index);
                        } else {
                            cardName = cards[cardData.index].details.header.issuerName;
                        }
                        i2.putExtra("cardname", cardName);
                        // The flag is "1" for the SUICA card type and an empty string for all
                        // others, never a boolean.
                        if (cardData.cardType(cardData.index) == CardType.SUICA) {
                            i2.putExtra("cardsuica", "1");
                        } else {
                            i2.putExtra("cardsuica", "");
                        }

                        // 「入場」と「出場」に分けて、駅名を詰め替える
                        if (historyItems.size() > 0) {
                            // Slots 0 and 1 are the boarding side (in_sta_ keys) and slots 2 and 3
                            // the alighting side (out_sta_ keys). Each is guarded by the list
                            // size, so missing slots simply send no keys.
                            BusStop b = historyItems.get(0);
                            // The same record-level entry code goes into both the in and out keys;
                            // only the times differ, boarding time here and alighting time below.
                            i2.putExtra("in_sta_ent1", String.format("%04X", bq.entryCode));
                            i2.putExtra("in_sta_id10", b.stationId1);
                            i2.putExtra("in_sta_ent2", b.ent2);
                            i2.putExtra("in_sta_id20", b.id2);
                            // Key digits: the digit after a field name is the slot within its
                            // side, and name keys add a second digit 1 to 3 for the main, sub and
                            // supplementary name, so slot 1's sub name is in_sta_name12.
                            i2.putExtra("in_sta_time", formatTime(bq.boarding.time));
                            i2.putExtra("in_sta_area0", b.area);
                            i2.putExtra("in_sta_idx0", b.index);
                            i2.putExtra("in_sta_start0", b.start);
                            i2.putExtra("in_sta_end0", b.end);
                            i2.putExtra("in_sta_vehicle0", b.vehicle);
                            i2.putExtra("in_sta_rcomp01", b.rcomp1);
                            i2.putExtra("in_sta_eigyosyo0", b.office);
                            i2.putExtra("in_sta_rcomp02", b.rcomp2);
                            i2.putExtra("in_sta_line0", b.line);
                            i2.putExtra("in_sta_keito0", b.keito);
                            i2.putExtra("in_sta_ekinum0", b.ekiNumber);
                            i2.putExtra("in_sta_addr0", b.address);
                            i2.putExtra("in_sta_coord0", b.coordinate);
                            i2.putExtra("in_sta_name01", b.shop1);
                            i2.putExtra("in_sta_kana01", b.kanaName);
                            i2.putExtra("in_sta_roma01", b.romaName);
                            i2.putExtra("in_sta_name02", b.subName);
                            i2.putExtra("in_sta_kana02", b.kanaSubName);
                            i2.putExtra("in_sta_roma02", b.romaSubName);
                            i2.putExtra("in_sta_name03", b.suppleName);
                            i2.putExtra("in_sta_kana03", b.kanaSuppleName);
                            i2.putExtra("in_sta_roma03", b.romaSuppleName);
                        }
                        // The second boarding slot sends no entry codes or time, only station
                        // data, since those are record-level values already sent with slot 0.
                        if (historyItems.size() > 1) {
                            BusStop b = historyItems.get(1);
                            i2.putExtra("in_sta_id11", b.stationId1);
                            i2.putExtra("in_sta_id21", b.id2);
                            i2.putExtra("in_sta_area1", b.area);
                            i2.putExtra("in_sta_idx1", b.index);
                            i2.putExtra("in_sta_start1", b.start);
                            i2.putExtra("in_sta_end1", b.end);
                            i2.putExtra("in_sta_vehicle1", b.vehicle);
                            i2.putExtra("in_sta_rcomp11", b.rcomp1);
                            i2.putExtra("in_sta_eigyosyo1", b.office);
                            i2.putExtra("in_sta_rcomp12", b.rcomp2);
                            i2.putExtra("in_sta_line1", b.line);
                            i2.putExtra("in_sta_keito1", b.keito);
                            i2.putExtra("in_sta_ekinum1", b.ekiNumber);
                            i2.putExtra("in_sta_addr1", b.address);
                            i2.putExtra("in_sta_coord1", b.coordinate);
                            i2.putExtra("in_sta_name11", b.shop1);
                            i2.putExtra("in_sta_kana11", b.kanaName);
                            i2.putExtra("in_sta_roma11", b.romaName);
                            i2.putExtra("in_sta_name12", b.subName);
                            i2.putExtra("in_sta_kana12", b.kanaSubName);
                            i2.putExtra("in_sta_roma12", b.romaSubName);
                            i2.putExtra("in_sta_name13", b.suppleName);
                            i2.putExtra("in_sta_kana13", b.kanaSuppleName);
                            i2.putExtra("in_sta_roma13", b.romaSuppleName);
                        }
                        if (historyItems.size() > 2) {
                            BusStop b = historyItems.get(2);
                            // Same layout as the boarding block, with the alighting time from the
                            // record's records side.
                            i2.putExtra("out_sta_ent1", String.format("%04X", bq.entryCode));
                            i2.putExtra("out_sta_id10", b.stationId1);
                            i2.putExtra("out_sta_ent2", b.ent2);
                            i2.putExtra("out_sta_id20", b.id2);
                            i2.putExtra("out_sta_time", formatTime(bq.records.time));
                            i2.putExtra("out_sta_area0", b.area);
                            i2.putExtra("out_sta_idx0", b.index);
                            i2.putExtra("out_sta_start0", b.start);
                            i2.putExtra("out_sta_end0", b.end);
                            i2.putExtra("out_sta_vehicle0", b.vehicle);
                            i2.putExtra("out_sta_rcomp01", b.rcomp1);
                            i2.putExtra("out_sta_eigyosyo0", b.office);
                            i2.putExtra("out_sta_rcomp02", b.rcomp2);
                            i2.putExtra("out_sta_line0", b.line);
                            i2.putExtra("out_sta_keito0", b.keito);
                            i2.putExtra("out_sta_ekinum0", b.ekiNumber);
                            i2.putExtra("out_sta_addr0", b.address);
                            i2.putExtra("out_sta_coord0", b.coordinate);
                            i2.putExtra("out_sta_name01", b.shop1);
                            i2.putExtra("out_sta_kana01", b.kanaName);
                            i2.putExtra("out_sta_roma01", b.romaName);
                            i2.putExtra("out_sta_name02", b.subName);
                            i2.putExtra("out_sta_kana02", b.kanaSubName);
                            i2.putExtra("out_sta_roma02", b.romaSubName);
                            i2.putExtra("out_sta_name03", b.suppleName);
                            i2.putExtra("out_sta_kana03", b.kanaSuppleName);
                            i2.putExtra("out_sta_roma03", b.romaSuppleName);
                        }
                        if (historyItems.size() > 3) {
                            BusStop b = historyItems.get(3);
                            i2.putExtra("out_sta_id11", b.stationId1);
                            i2.putExtra("out_sta_id21", b.id2);
                            i2.putExtra("out_sta_area1", b.area);
                            i2.putExtra("out_sta_idx1", b.index);
                            i2.putExtra("out_sta_start1", b.start);
                            i2.putExtra("out_sta_end1", b.end);
                            i2.putExtra("out_sta_vehicle1", b.vehicle);
                            i2.putExtra("out_sta_rcomp11", b.rcomp1);
                            i2.putExtra("out_sta_eigyosyo1", b.office);
                            i2.putExtra("out_sta_rcomp12", b.rcomp2);
                            i2.putExtra("out_sta_line1", b.line);
                            i2.putExtra("out_sta_keito1", b.keito);
                            i2.putExtra("out_sta_ekinum1", b.ekiNumber);
                            i2.putExtra("out_sta_addr1", b.address);
                            i2.putExtra("out_sta_coord1", b.coordinate);
                            i2.putExtra("out_sta_name11", b.shop1);
                            i2.putExtra("out_sta_kana11", b.kanaName);
                            i2.putExtra("out_sta_roma11", b.romaName);
                            i2.putExtra("out_sta_name12", b.subName);
                            i2.putExtra("out_sta_kana12", b.kanaSubName);
                            i2.putExtra("out_sta_roma12", b.romaSubName);
                            i2.putExtra("out_sta_name13", b.suppleName);
                            i2.putExtra("out_sta_kana13", b.kanaSuppleName);
                            i2.putExtra("out_sta_roma13", b.romaSuppleName);
                        }
                    } else {
                        // Only slots 0 and 2 are sent, the first station of each side, under
                        // sta_f_ and sta_t_ keys.
                        i2 = new Intent(activityRef, HistorySendActivity.class);

                        String tmp = Integer.toString(bq.date);

                        // 共通情報送出
                        i2.putExtra("cardname", cardData.getCardIssuerName(cardData.index));
                        i2.putExtra("date", tmp);

                        int inOut;

                        // Direction label chosen by action kind: both normal and handheld payments
                        // give in/out, GET_ON gives in, GET_OFF gives out. Any other kind gives
                        // in/out for the first issuer checked in the condition above and otherwise
                        // falls through into the GET_OFF case and gives out.
                        switch(bq.nameMode)
                        {
                        case PAY_NRM:
                        case PAY_HANDY:
                        	inOut = R.string.text_op_io;
                        	break;
                        case GET_ON:
                        	inOut = R.string.text_op_in;
                        	break;
                        default:
                        	//ラピカは乗降扱い、それ以外は降車扱い
                        	if (cardData.getCardIssuerName(cardData.index).equals(getString(R.string.card_rapica))) {
                        		inOut = R.string.text_op_io;
                        		break;
                        	}
                        case GET_OFF:
                        	inOut = R.string.text_op_out;
                        	break;
                        }

                        // The label goes out as its resolved string, not as the resource id.
                        i2.putExtra("iodir", getString(inOut));

                        // 乗車側の駅名を詰め替える
                        if (historyItems.size() > 0) {
                            // Optional company, line, route and vehicle keys are added only when
                            // non-empty. Both sides write the same key names, so a value from the
                            // alighting slot replaces one from the boarding slot.
                            BusStop b = historyItems.get(0);
                            i2.putExtra("sta_f_ent1", String.format("%04X", bq.entryCode));
                            i2.putExtra("sta_f_id1", b.stationId1);
                            i2.putExtra("sta_f_ent2", b.ent2);
                            i2.putExtra("sta_f_id2", b.id2);
                            i2.putExtra("f_time", formatTime(bq.boarding.time));
                            i2.putExtra("f_area", b.area);
                            i2.putExtra("f_index", b.index);
                            i2.putExtra("f_start", b.start);
                            i2.putExtra("f_end", b.end);
                            i2.putExtra("sta_f_ekinum", b.ekiNumber);
                            i2.putExtra("sta_f_name1", b.shop1);
                            i2.putExtra("sta_f_name1k", b.kanaName);
                            i2.putExtra("sta_f_name1r", b.romaName);
                            i2.putExtra("sta_f_name2", b.subName);
                            i2.putExtra("sta_f_name2k", b.kanaSubName);
                            i2.putExtra("sta_f_name2r", b.romaSubName);
                            i2.putExtra("sta_f_name3", b.suppleName);
                            i2.putExtra("sta_f_name3k", b.kanaSuppleName);
                            i2.putExtra("sta_f_name3r", b.romaSuppleName);
                            i2.putExtra("sta_f_addr", b.address);
                            i2.putExtra("sta_f_coord", b.coordinate);

                            if (!cardHelper.isNullOrEmpty(b.rcomp1)) {
                                i2.putExtra("sta_rcomp1", b.rcomp1);
                            }

                            if (!cardHelper.isNullOrEmpty(b.rcomp2)) {
                                i2.putExtra("sta_rcomp2", b.rcomp2);
                            }

                            if (!cardHelper.isNullOrEmpty(b.line)) {
                                i2.putExtra("sta_line", b.line);
                            }

                            if (!cardHelper.isNullOrEmpty(b.keito)) {
                                i2.putExtra("sta_keito", b.keito);
                            }

                            if (!cardHelper.isNullOrEmpty(b.vehicle)) {
                                i2.putExtra("vehicle", b.vehicle);
                            }

                        }
                        // 降車側の駅名を詰め替える
                        if (historyItems.size() > 2) {
                            // The alighting block uses the record's records-side time and the same
                            // entry code as the boarding block.
                            BusStop b = historyItems.get(2);
                            i2.putExtra("sta_t_ent1", String.format("%04X", bq.entryCode));
                            i2.putExtra("sta_t_id1", b.stationId1);
                            i2.putExtra("sta_t_ent2", b.ent2);
                            i2.putExtra("sta_t_id2", b.id2);
                            i2.putExtra("t_time", formatTime(bq.records.time));
                            i2.putExtra("t_area", b.area);
                            i2.putExtra("t_index", b.index);
                            i2.putExtra("t_start", b.start);
                            i2.putExtra("t_end", b.end);
                            i2.putExtra("sta_t_ekinum", b.ekiNumber);
                            i2.putExtra("sta_t_name1", b.shop1);
                            i2.putExtra("sta_t_name1k", b.kanaName);
                            i2.putExtra("sta_t_name1r", b.romaName);
                            i2.putExtra("sta_t_name2", b.subName);
                            i2.putExtra("sta_t_name2k", b.kanaSubName);
                            i2.putExtra("sta_t_name2r", b.romaSubName);
                            i2.putExtra("sta_t_name3", b.suppleName);
                            i2.putExtra("sta_t_name3k", b.kanaSuppleName);
                            i2.putExtra("sta_t_name3r", b.romaSuppleName);
                            i2.putExtra("sta_t_addr", b.address);
                            i2.putExtra("sta_t_coord", b.coordinate);

                            if (!cardHelper.isNullOrEmpty(b.rcomp1)) {
                                i2.putExtra("sta_rcomp1", b.rcomp1);
                            }

                            if (!cardHelper.isNullOrEmpty(b.rcomp2)) {
                                i2.putExtra("sta_rcomp2", b.rcomp2);
                            }

                            if (!cardHelper.isNullOrEmpty(b.line)) {
                                i2.putExtra("sta_line", b.line);
                            }

                            if (!cardHelper.isNullOrEmpty(b.keito)) {
                                i2.putExtra("sta_keito", b.keito);
                            }

                            if (!cardHelper.isNullOrEmpty(b.vehicle)) {
                                i2.putExtra("vehicle", b.vehicle);
                            }
                        }
                    }
                }

                // 生データのダンプを添付する
                StringBuilder sallitem = new StringBuilder();
                // Every target activity also gets a hex dump of the raw record. Each line is
                // "HHHH:LLLL " followed by 16 bytes in two-digit hex, separated by spaces; for
                // example high 15 and low 3 start the line with "000F:0003 ".
                BlockRequest selected = cards[cardData.index].records.get(selectedPosition);
                // The WAON brand always dumps two lines, the second using the second low address
                // and data array; other brands dump one line.
                if (cardHelper.brandOf(cardData.index) == Brand.WAON) {
                    // 2ブロック並べて送付
                    sallitem.append(String.format("%04X:%04X ", selected.blockHigh, selected.blockLow));
                    for (int j = 0; j < 16; j++) {
                        sallitem.append(String.format("%02X", selected.blockData[j]));
                        if (j < 15) sallitem.append(" ");
                    }
                    sallitem.append("\n");
                    sallitem.append(String.format("%04X:%04X ", selected.blockHigh, selected.blockLow2));
                    for (int j = 0; j < 16; j++) {
                        sallitem.append(String.format("%02X", selected.blockData2[j]));
                        if (j < 15) sallitem.append(" ");
                    }
                } else {
                    sallitem.append(String.format("%04X:%04X ", selected.blockHigh, selected.blockLow));
                    for (int j = 0; j < 16; j++) {
                        sallitem.append(String.format("%02X", selected.blockData[j]));
                        if (j < 15) sallitem.append(" ");
                    }
                }

                // Records flagged with a second block get one more line built from the second low
                // address and second data array.
                if (bq.hasSecondBlock) {
                    sallitem.append("\n");
                    sallitem.append(String.format("%04X:%04X ", bq.blockHigh, bq.blockLow2));
                    for (int j = 0; j < 16; j++) {
                        sallitem.append(String.format("%02X", bq.blockData2[j]));
                        if (j < 15) sallitem.append(" ");
                    }
                }
                // The whole dump travels as one newline-separated string under the "datas" key.
                i2.putExtra("datas", sallitem.toString());

                // Every report path reaches this point with i2 assigned, because each branch above
                // creates an Intent.
                startActivity(i2);

                return true;
            }

            default:
                // Ids outside 0 to 12 are passed on to the default handling.
                return super.onContextItemSelected(item);
        }
    }

    /**
     * 乗車または降車区間の表示用HTMLを組み立てる
     *
     * @param before 乗車側か否か
     * @param bq 履歴レコード
     * @param nameHidden 駅名を表示しないか否か
     * @param reliable 記録が確かか否か
     * @param commuterPass 定期利用か否か
     * @param inItems 区間の駅情報
     * @param date 時刻
     * @param transport 乗物種別
     * @return [0] 表示HTML, [1] 推測警告の有無 ("1" で警告)
     */
    public String[] buildItemHtml(
            boolean before
            , BlockRequest bq
            , boolean nameHidden
            , boolean reliable
            , boolean commuterPass
            , ArrayList<BusStop> inItems
            , int date
            , TransportType transport) {

        // Preferences are read again on each call because several warnings below depend on user
        // switches.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activityRef);
        // Element 0 is the HTML for one side of a record. Element 1 stays "0" unless a station
        // with a high estimation index is rendered, and callers test only its first character.
        String info[] = {"","0"};
        // Stays false unless the card rules below turn it on, and then no station lines are
        // rendered.
        boolean showStations = false;

    	// Three cases. A hidden alighting side with a recorded time gives the time and transport
    	// only. A visible side with no stations gives the time, the transport and three no-name
    	// placeholders. A visible side with stations gives the full rendering. Any other case,
    	// such as a hidden boarding side, returns an empty text.
    	if (nameHidden && !before && (bq.records.time >= 0)) {
            info[0] =
            	"<small>"
                + "<small>"
                + "<small>"
            	+ "<small>"
            	+ "<tt>"
                + "<b>"
                + formatTime(date) + "</b></tt>"
                + "</small>"
                + "</small>"
                + "</small>"
                + "</small>"
                + " <small><small>" + describeStationSide(bq, before) + "</small></small>";
    	}
    	else if (!nameHidden && (inItems.size() == 0)) {
            // The time prefix is shrunk four levels and set bold in monospace, and every other
            // line below indents with the same nesting so the columns line up.
            info[0] =
                	"<small>"
                  + "<small>"
                  + "<small>"
              	  + "<small>"
              	  + "<tt>"
                  + "<b>"
                  + formatTime(date) + "</b></tt>"
                  + "</small>"
                  + "</small>"
                  + "</small>"
                  + "</small>"
                  + " <small><small>"
                  + describeStationSide(bq, before) + "</small></small>";
    		// Three no-name strings stand in for the station, sub name and supplementary name that
    		// this side lacks.
    		info[0] += getString(R.string.text_noname);
    		info[0] += " <small><small><small><small>";
    		info[0] += getString(R.string.text_space);
    		info[0] += getString(R.string.text_noname);
    		info[0] += getString(R.string.text_space);
    		info[0] += getString(R.string.text_noname);
    		info[0] += "</small>";
    		info[0] += "</small>";
    		info[0] += "</small>";
    		info[0] += "</small>";
    	} else if (!nameHidden && (inItems.size() > 0)) {
            boolean showWarnings;
            boolean locked;

            // Rules for sales records: PASPY and the COGCA and HINATAS groups always show stations
            // and warnings. Other non-WAON cards show both only for premium users, except four
            // train card types, which are locked for non-premium users. WAON is locked unless
            // premium and never shows warnings. Non-sales records always show stations without
            // these warnings.
            if (cardHelper.isFareAction(bq.nameMode)) {
                if (cardHelper.cardTypeOf(cardData.index) == CardType.PASPY
                        || cardHelper.issuerGroupOf(cardData.index) == IssuerGroup.COGCA
                        || cardHelper.issuerGroupOf(cardData.index) == IssuerGroup.HINATAS) {
                    showStations = true;
                    locked = false;
                    showWarnings = true;
                } else if (cardHelper.brandOf(cardData.index) != Brand.WAON) {
                    // Warnings and stations share the premium flag here, so a non-premium card of
                    // an unlisted type shows no station text but is not marked locked.
                    showWarnings = cardHelper.isPremium();
                    if ((cardHelper.cardTypeOf(cardData.index) != CardType.SUICA
                            && cardHelper.cardTypeOf(cardData.index) != CardType.SAPICA
                            && cardHelper.cardTypeOf(cardData.index) != CardType.LULUCA
                            && cardHelper.cardTypeOf(cardData.index) != CardType.IRUCA)
                            || cardHelper.isPremium()) {
                        showStations = showWarnings;
                        locked = false;
                    } else {
                        // Sets the shared flag that other screens can read, and the text below is
                        // replaced with the time and a lock marker.
                        MainActivity.lockState.historyLocked = true;
                        showStations = false;
                        locked = true;
                    }
                } else {
                    if (!cardHelper.isPremium()) {
                        MainActivity.lockState.historyLocked = true;
                        locked = true;
                    } else {
                        showStations = true;
                        locked = false;
                    }
                    // WAON sales never produce the duplicate-shop warnings, whatever the premium
                    // state.
                    showWarnings = false;
                }
            } else {
                showStations = true;
                locked = false;
                showWarnings = false;
            }

            // checkTransfer becomes true once a second station is rendered on this side;
            // errorCheck becomes true when any rendered station has a high estimation index.
            boolean checkTransfer = false;
            boolean errorCheck = false;

            if (showStations) {
                // Each station is rendered in one of two ways. A named station gets full detail.
                // An unnamed one with a non-null company field gets a shorter company line. Any
                // other station is skipped.
                for (int j1 = 0; j1 < inItems.size(); j1++) {
                	BusStop b = inItems.get(j1);

                    if (!cardHelper.isNullOrEmpty(b.shop1)) {
                        // The first station replaces the text with the time-and-transport prefix;
                        // later ones are appended under an "or" line with full-width indent,
                        // because they are alternative readings of the same tap.
                        if (j1 == 0) {
                            info[0] =
                                "<small>"
                                + "<small>"
                                + "<small>"
                                + "<small>"
                                + "<tt>"
                                + "<b>"
                                + formatTime(date) + "</b></tt>"
                                + "</small>"
                                + "</small>"
                                + "</small>"
                                + "</small>"
                                + " <small><small>"
                                + describeStation(bq, b.vehicle, b.info.category)
                                + "</small></small>";
                        } else {
                            info[0] += "<br>";
                            info[0] +=
                            		"<small><small><small><small><tt><b>\u3000\u3000\u3000 </b></tt> "
                            		+ getString(R.string.text_or)
                            		+ "</small></small></small></small><br>";
                            info[0] +=
                                "<small><small><small><small><tt><b>\u3000\u3000\u3000 </b></tt></small></small></small></small>"
                                + " <small><small>"
                                + describeStation(bq, b.vehicle, b.info.category)
                                + "</small></small>";
                            // Seeing a second candidate station is what later triggers the
                            // duplicate-card and duplicate-shop warnings.
                            checkTransfer = true;
                        }

                        // A card name tied to the station, when present, is shown small in orange
                        // right after the transport label.
                        String brandName = b.info.cardName;

                        if (!cardHelper.isNullOrEmpty(brandName)) {
                            info[0] +=
                            		"<small>"
                            		+ "<small>"
                            		+ "<small>"
                            		+ "<font color=\"#ff8000\">"
                            		+ brandName
                            		+ "</font>"
                            		+ "</small>"
                            		+ "</small>"
                            		+ "</small>";
                        }

                        // 推測の度合いが高い場合
                        if (!cardHelper.isNullOrEmpty(b.index) && (cardHelper.toInt(b.index) >= 80)) {
                        	// An index of 80 or more marks the station as a guess: for example
                        	// "85" adds the marker and sets the flag, while "79" does not.
                        	info[0] += "\u2753";
                            errorCheck = true;
                        }

                        // The merged and normalized name is used only in the free-ride test that
                        // follows: it must be longer than one character and the free-ride flag
                        // must be set.
                        String name = cardHelper.normalizeText(
                                cardData.formatStationName(cardHelper.mergeStationNames(b.shop1, b.romaName)));

                        // フリー乗車情報を表示
                        if (name != null && name.length() > 1 && b.flags.freeRide) {
                            info[0] += "<img src=\"freerideoff\">";
                        }

                        // カードの種類によって、情報を出し分ける
                        if (!cardHelper.isFareAction(bq.nameMode)) {
                            // Non-sales records show main, sub and supplementary names with their
                            // roman forms, and pass an empty third name.
                            info[0] += cardHelper.formatName(true, b.shop1
                            		, b.subName
                            		, ""
                            		, b.suppleName
                                , b.romaName, b.romaSubName, "", b.romaSuppleName);
                        } else {
                            // Sales records put the company, line and route fields in the three
                            // name positions, with their matching roman fields.
                            info[0] += cardHelper.formatName(true, b.shop1
                            		, b.rcomp1
                            		, b.line
                            		, b.keito
                                    , b.romaName, b.shop2r, b.shop3r, b.shop4r);
                        }

                        // Only non-sales records get an explicit no-name marker when the main name
                        // is empty; sales records are left blank.
                        if (cardHelper.isNullOrEmpty(b.shop1)
                        	&& !cardHelper.isFareAction(bq.nameMode)) {
                        	info[0] += getString(R.string.text_noname);
                        }

                        // This opens two small tags; they stay open through the markers, pass
                        // label, id and company text and are closed near the end of this station.
                        info[0] += " <small><small>";

                        // Hail-and-ride and temporary stops get bracketed markers, escaped as
                        // entities so they show as text.
                        if (b.flags.hailAndRide) {
                            info[0] += "<small>&lt;" + getString(R.string.text_hail_and_ride) + "&gt;</small>";
                        }
                        if (b.flags.temporary) {
                            info[0] += "<small>&lt;" + getString(R.string.text_rinji) + "&gt;</small>";
                        }
                        // 定期情報を表示
                        if (commuterPass) {
                        	// The pass marker names the entry or exit according to which side is
                        	// being rendered.
                        	info[0] += "<small>";
                            info[0] += "<font color=\"#ff7000\">";
                            info[0] += "&lt;" + getString(R.string.text_commuterpass);
                            info[0] += before ? getString(R.string.text_enter) : getString(R.string.text_exit);
                            info[0] += "&gt;"
                            + "</font>"
                            + "</small>";
                        }

                        info[0] +=  " ";
                        // A station number that toAdRef turns into a non-empty value is shown in
                        // parentheses in monospace.
                        String realId = cardHelper.toAdRef(b.ekiNumber);
                        if (!cardHelper.isNullOrEmpty(realId)) {
                        	info[0] += "<small>";
                            info[0] += "<tt>";
                            info[0] += "(" + realId + ") ";
                            info[0] += "</tt>";
                            info[0] += "</small>";
                        }

                        // Non-sales records add where the card was used. With a second company
                        // field present the order is first company, office, then the second
                        // company. Without it the order is first company then office, or the
                        // office alone.
                        if (!cardHelper.isFareAction(bq.nameMode)) {
                            // 利用箇所
                            String iline = cardHelper.cleanText(b.rcomp1);
                            String ioffice = cardHelper.cleanText(b.office);
                            String irec = cardHelper.cleanText(b.rcomp2);
                            String[] type1;

                            if (!cardHelper.isNullOrEmpty(irec)) {
                                // 利用会社名
                                if (!cardHelper.isNullOrEmpty(iline)) {
                                    info[0] += "<small><small>";

                                    // splitName gives a prefix in element 0 that is shown small in
                                    // front of the full company text.
                                    type1 = cardHelper.splitName(iline);

                                    if (cardHelper.isNullOrEmpty(iline)) {
                                        info[0] += getString(R.string.text_noname);
                                    } else {
                                        if (!cardHelper.isNullOrEmpty(type1[0])) {
                                            info[0] += "<small>" + type1[0] + "</small>";
                                        }
                                        info[0] += iline;
                                    }

                                    info[0] += "</small></small>" + " ";
                                }

                                // 利用営業所
                                if (!cardHelper.isNullOrEmpty(ioffice)) {
                                    info[0] += "<small>" + ioffice + "</small>" + " ";
                                }

                                // The second company field follows the first company and office
                                // without any small tags.
                                info[0] += irec;
                            } else if (!cardHelper.isNullOrEmpty(iline)) {
                                type1 = cardHelper.splitName(iline);

                                // 利用会社名
                                if (cardHelper.isNullOrEmpty(iline)) {
                                    info[0] += getString(R.string.text_noname);
                                } else {
                                    if (!cardHelper.isNullOrEmpty(type1[0])) {
                                        info[0] += "<small>" + type1[0] + "</small>";
                                    }
                                    info[0] += iline;
                                }

                                if (!cardHelper.isNullOrEmpty(ioffice)) {
                                    info[0] += " <small>" + ioffice + "</small>";
                                }
                            } else if (!cardHelper.isNullOrEmpty(ioffice)) {
                                info[0] += "<small>" + ioffice + "</small>" + " ";
                            }

                            // 路線
                            if (!cardHelper.isNullOrEmpty(b.line) && (b.line != null)) {
                                // The line name follows a spacer. A value starting with "#" is
                                // split by StationNameParts: part 0 is shown small and part 1
                                // becomes the main text.
                                info[0] += "<small>" + getString(R.string.text_space);
                                name = cardHelper.cleanText(b.line);

                                if (cardHelper.isNullOrEmpty(name)
                                        && !cardHelper.isFareAction(bq.nameMode)) {
                                    info[0] += getString(R.string.text_noname);
                                } else if (!cardHelper.isNullOrEmpty(name)
                                        && name.substring(0, 1).equals("#")) {
                                    // "#" 付きの場合は区切られた2項目を表示する
                                    StationNameParts t = new StationNameParts(
                                    		name.substring(1));

                                    info[0] += "<small>" + t.get(0) + "</small>";
                                    // The second part replaces the name, so only it goes through
                                    // the non-empty check that follows.
                                    name = t.get(1);
                                }
                                if (!cardHelper.isNullOrEmpty(name)) {
                                    info[0] += name;
                                }
                                info[0] += "</small>";
                            }

                            // 系統
                            if (!cardHelper.isNullOrEmpty(b.keito)) {
                            	// The route is cleaned and added small after a spacer only when
                            	// the record has one.
                            	info[0] += "<small>" + getString(R.string.text_space)
                            	        + cardHelper.cleanText(b.keito)
                            	        + "</small>";
                            }
                        }
                        // Bus transports also show the managing shop names, shop2 first and then
                        // shop1.
                        if (cardHelper.isBusType(transport)) {
                        	if (!cardHelper.isNullOrEmpty(b.info.manageShops.shop2)) {
                        		info[0] += getString(R.string.text_space) + b.info.manageShops.shop2;
                            }
                            if (!cardHelper.isNullOrEmpty(b.info.manageShops.shop1)) {
                                String kanriShop1 = b.info.manageShops.shop1.replaceAll("\u30fb", "<small>\u30fb</small>");
                                info[0] += getString(R.string.text_space) + kanriShop1;
                            }
                        }
                        // Closes the two small tags opened after the station name.
                        info[0] += "</small>"
                        + "</small>";
                    } else if (b.rcomp1 != null) {
                        // The unnamed-station path builds the same time or "or" prefix as the
                        // named path, and counts toward checkTransfer in the same way.
                        if (j1 == 0) {
                            info[0] =
                                "<small>"
                                + "<small>"
                                + "<small>"
                                + "<small>"
                                + "<tt>"
                                + "<b>"
                                + formatTime(date) + "</b></tt>"
                                + "</small>"
                                + "</small>"
                                + "</small>"
                                + "</small>"
                                + " <small><small>"
                                + describeStation(bq, b.vehicle, b.info.category)
                                + "</small></small>";
                        } else {
                            info[0] += "<br>";
                            info[0] +=
                            		"<small><small><small><small><tt><b>\u3000\u3000\u3000 </b></tt> "
                            		+ getString(R.string.text_or)
                            		+ "</small></small></small></small><br>";
                            info[0] +=
                                "<small><small><small><small><tt><b>\u3000\u3000\u3000 </b></tt></small></small></small></small>"
                                + " <small><small>"
                                + describeStation(bq, b.vehicle, b.info.category)
                                + "</small></small>";
                            checkTransfer = true;
                        }
                        // For non-sales records the second company, when present, follows the
                        // first one in small text; otherwise the first company or a no-name marker
                        // stands alone.
                        if (!cardHelper.isFareAction(bq.nameMode)) {
                            String company = cardHelper.cleanText(b.rcomp1);
                            String company2 = cardHelper.cleanText(b.rcomp2);
                            if (!cardHelper.isNullOrEmpty(company2)) {
                                info[0] += "<small><small><small>";
                                if (cardHelper.isNullOrEmpty(company)) {
                                    info[0] += getString(R.string.text_noname);
                                } else {
                                    info[0] += company;
                                }
                                info[0] += "</small></small></small> ";
                                info[0] += company2;
                            } else if (cardHelper.isNullOrEmpty(company)) {
                                info[0] += getString(R.string.text_noname);
                            } else {
                                info[0] += company;
                            }
                        }
                        // Line and route are shown four levels smaller, each preceded by a space
                        // only when present.
                        info[0] += " <small><small><small><small>";
                        if (!cardHelper.isNullOrEmpty(b.line)) {
                            info[0] += " " + cardHelper.cleanText(b.line);
                        }
                        if (!cardHelper.isNullOrEmpty(b.keito)) {
                            info[0] += " " + cardHelper.cleanText(b.keito);
                        }
                        info[0] += "</small>";
                        if (cardHelper.isBusType(transport)) {
                        	if (!cardHelper.isNullOrEmpty(b.info.manageShops.shop2)) {
                        		info[0] += getString(R.string.text_space) + b.info.manageShops.shop2;
                            }
                            if (!cardHelper.isNullOrEmpty(b.info.manageShops.shop1)) {
                                String kanriShop1 = b.info.manageShops.shop1.replaceAll("\u30fb", "<small>\u30fb</small>");
                                info[0] += getString(R.string.text_space) + kanriShop1;
                            }
                        }
                        // Closes the three small tags still open after the inner tag closed above.
                        info[0] += "</small></small></small>";
                    }
                }
            }

            // HANICA cards with more than one candidate station get a duplicate-card note unless
            // the user has turned it off. When the note is added, the duplicate-shop and bus
            // warnings below are skipped.
            boolean dupCard;
            if (cards[cardData.index].details.header.type == CardType.HANICA
                    && checkTransfer
                    && !preferences.getBoolean("setting_dup_card", false)) {
                info[0] += "<br>";
                info[0] +=
                    "<small><small><small><small><tt><b>\u3000\u3000\u3000 </b></tt> </small>"
                    + "<font color=\"#ff8000\"><b>\u26a0</b></font> "
                    + getString(R.string.text_dup_card)
                    + "</small></small></small>";
                dupCard = true;
            } else {
                dupCard = false;
            }

            // A locked side discards everything built so far, including the duplicate-card note,
            // and shows only the time and a lock marker.
            if (locked) {
                info[0] =
                    "<small><small><small><small><tt><b>"
                    + formatTime(date)
                    + "</b></tt></small></small></small></small> <small><small>\ud83d\udcb0</small></small>";
            } else if (showWarnings) {
                // With warnings on and a transfer that is not already covered by the
                // duplicate-card note: sales records warn of duplicate shops unless the user is
                // premium and has setting_sales_dup on, and bus records warn of duplicate stops.
                if (checkTransfer && !dupCard) {
                    if (cardHelper.isFareAction(bq.nameMode)) {
                        boolean salesDup = preferences.getBoolean("setting_sales_dup", false);
                        if (!cardHelper.isPremium() || !salesDup) {
                            info[0] += "<br><br>";
                            info[0] +=
                                "<small><small><small><small><tt><b>\u3000\u3000\u3000 </b></tt> </small>"
                                + "<font color=\"#ff8000\"><b>\u26a0</b></font> "
                                + getString(R.string.text_dup_shop)
                                + "</small></small></small>";
                        }
                    } else if (cardHelper.isBusType(transport)) {
                        info[0] += "<br>";
                        info[0] +=
                            "<small><small><small><small><tt><b>\u3000\u3000\u3000 </b></tt> </small>"
                            + "<font color=\"#ff8000\"><b>\u26a0</b></font> "
                            + getString(R.string.text_dup_bus)
                            + "</small></small></small>";
                    }
                }
                // SUICA-type cards other than the PITAPA sub-kind get a second shop warning for a
                // sales record with exactly one station and no transfer, skipped when the name is
                // empty or equals the one-character "\0" string.
                if (cardData.cardType(cardData.index) == CardType.SUICA) {
                    if (cardData.cardSubKind(cardData.index) != CardKind.PITAPA
                            && !checkTransfer
                            && !dupCard
                            && cardHelper.isFareAction(bq.nameMode)
                            && inItems.size() == 1) {
                        BusStop b = inItems.get(0);
                        if (!cardHelper.isNullOrEmpty(b.shop1) && !b.shop1.equals("\0")) {
                            boolean salesDup = preferences.getBoolean("setting_sales_dup", false);
                            if (!cardHelper.isPremium() || !salesDup) {
                                info[0] += "<br>";
                                info[0] +=
                                    "<small><small><small><small><tt><b>\u3000\u3000\u3000 </b></tt> </small>"
                                    + "<font color=\"#ff8000\"><b>\u26a0</b></font> "
                                    + getString(R.string.text_dup_shop2)
                                    + "</small></small></small>";
                            }
                        }
                    }
                }
            }

            // 記録が不確かな場合の警告
            if (!reliable && !preferences.getBoolean("setting_bus_tekitou", false)) {
                // The unreliable-record note is added even to locked text, unless the user turned
                // it off with setting_bus_tekitou.
                info[0] +=
                        "<br>"
                        + "<small><small><small><small><tt><b>\u3000\u3000\u3000 </b></tt> </small>"
                        + "<font color=\"#ff8000\"><b>\u26a0</b></font> "
                        + getString(R.string.text_out_bus_tekitou)
                        + "</small></small></small>";
            }

            // Only this path sets the flag, so the first two cases always return "0".
            if (errorCheck) {
                info[1] = "1";	//警告フラグON
            }
        }
        return info;
    }

    /**
     * 選択中の駅情報を初期化する
     */
    public void initItems() {
        // Replaces the static list instead of clearing it, so each context menu starts from empty
        // slots that all instances share.
        historyItems = new ArrayList<BusStop>();
    }

    /**
     * 時刻を "HH:MM" 形式にする (負の値は未記録)
     */
    @SuppressLint("DefaultLocale")
    public String formatTime(int time) {
        // A negative time means not recorded and gives "--:--". Otherwise timeParts supplies hour
        // and minute, for example {9, 5} gives "09:05".
        if (time < 0) {
            return "--:--";
        }
        int[] parts = cardHelper.timeParts(time);
        return String.format("%02d:%02d", parts[0], parts[1]);
    }

    /**
     * Returns a one-row list for the "msg" column: the no-history text when nomsg is true and the
     * system error text otherwise.
     */
    public List<Map<String, ?>> buildEmptyRecords(boolean nomsg) {
        List<Map<String, ?>> items = new ArrayList<Map<String, ?>>();

        Map<String, Object> item0 = new HashMap<String, Object>();

        item0.put("msg", getString(nomsg ? R.string.nohistoryinfo : R.string.msg_systemerror));

        items.add(item0);

        return items;
    }

    /**
     *  コンテキストメニューの処理
     *
     * @param menu メニュー項目
     * @param v ListView
     * @param menuInfo 選択位置の情報
     */
    @Override
    public void onCreateContextMenu(
            ContextMenu menu
            , View v
            , ContextMenu.ContextMenuInfo menuInfo) {
        // The base menu is set up first, then station and report items are added for the pressed
        // row.
        super.onCreateContextMenu(menu, v, menuInfo);

        // Every item goes into group 0 with order 0, so the menu lists them in the order they are
        // added.
        int group0 = 0;

        // The cast relies on the menu being registered on the ListView in onCreateView, which
        // provides adapter position info.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Starts true, and only sales records can turn it off below.
        boolean showStations = true;

        // 履歴以外の行
        if (info.position >= cards[cardData.index].info.recordCount) {
            // Rows at or beyond recordCount are not history rows; the non-premium notice appended
            // by buildRecords is the only such row, and it opens the AgreementNotice dialog
            // instead of a menu.
            new AgreementNotice(activityRef).showDialog(true, true);
            return;
        }

        // Guards the records list as well, since recordCount can also stop short of the list when
        // a zero date ends the rows.
        if (info.position >= cards[cardData.index].records.size()) return;

        // Kept in a static field so the later selection callback knows which record the report
        // items refer to.
        selectedPosition = info.position;

        // Rebuilt for each press, so slot ids always match the menu currently shown.
        initItems();
        BlockRequest bq = cards[cardData.index].records.get(selectedPosition);

        boolean canReport;

        // Boarding slots are filled only for a non-sales record whose boarding side has a non-zero
        // time and a station, is present and is not hidden. Slot 1 gets the second boarding
        // station when it has a name, otherwise a placeholder with a null name. Either way there
        // are exactly two boarding slots, so alighting entries start at slot 2.
        if (bq.boarding.time != 0
            && bq.boarding.items.size() > 0
            && !cardHelper.isFareAction(bq.nameMode)
            && bq.boarding.present
            && !bq.boarding.nameHidden) {
            addItem(selectedPosition, bq.boarding.items.get(0), bq.boarding.present, false);
            // Reporting is allowed when the boarding side has a direction; the alighting loop can
            // still turn it on later.
            canReport = !bq.boarding.noDirection;

            // 乗継ぎ⇒商業施設名が存在するか否かを判断
            if (bq.boarding.present && (bq.boarding.items.size() > 1)
                    && !cardHelper.isNullOrEmpty(bq.boarding.items.get(1).shop1)) {
                addItem(selectedPosition, bq.boarding.items.get(1), bq.boarding.present, false);
                if (!bq.boarding.noDirection) {
                    canReport = true;
                }
            } else {
                BusStop b = new BusStop();
                b.shop1 = null;
                historyItems.add(b);
            }
        } else {
            // No usable boarding side gives two placeholder slots, and no report item comes from
            // the boarding side.
            BusStop b = new BusStop();
            b.shop1 = null;
            historyItems.add(b);
            BusStop b2 = new BusStop();
            b2.shop1 = null;
            historyItems.add(b2);
            canReport = false;
        }

        int counter = 0;

        // The first alighting station is always added, whatever its name; later ones only when the
        // side is present and the station has a name.
        for (BusStop b : bq.records.items) {
            if ((bq.records.present && !cardHelper.isNullOrEmpty(b.shop1)) || (counter == 0)) {
            	addItem(selectedPosition,
            			b,
            			bq.records.present,
                        bq.records.nameHidden);
            	// An alighting station enables reporting only when it is named, has a direction
            	// and is not hidden.
            	if (!cardHelper.isNullOrEmpty(b.shop1)
            	        && !bq.records.noDirection && !bq.records.nameHidden) {
            	    canReport = true;
                }
            }
            counter++;
        }

        // A menu is built only when slot 0 or slot 2 has a name; for example a record with no
        // usable stations opens an empty menu.
        if ((historyItems.size() > 0 && !cardHelper.isNullOrEmpty(historyItems.get(0).shop1))
            || (historyItems.size() > 2 && !cardHelper.isNullOrEmpty(historyItems.get(2).shop1))) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activityRef);
            // The same setting controls the boarding/alighting order in the list rows built by
            // buildRecords.
            boolean priorPast = preferences.getBoolean("setting_before_after", false);

            // For sales records, station items need premium. The listed train types, WAON and the
            // two issuer groups show a sales-limit dialog and get no items unless isSuppressed
            // returns true. The EDY and NANACO brands get no station or report items at all.
            if (cardHelper.isFareAction(bq.nameMode)) {
                showStations = cardHelper.isPremium();
                if ((cardData.cardType(cardData.index) == CardType.SUICA
                        || cardData.cardType(cardData.index) == CardType.SAPICA
                        || cardData.cardType(cardData.index) == CardType.LULUCA
                        || cardData.cardType(cardData.index) == CardType.IRUCA
                        || cardHelper.brandOf(cardData.index) == Brand.WAON
                        || cardHelper.issuerGroupOf(cardData.index) == IssuerGroup.COGCA
                        || cardHelper.issuerGroupOf(cardData.index) == IssuerGroup.HINATAS)
                        && !cardHelper.isSuppressed()) {
                    new TrainCardSalesDialog(activityRef).showSalesLimitDialog();
                    canReport = false;
                    showStations = false;
                }
                if (cardHelper.brandOf(cardData.index) == Brand.EDY
                        || cardHelper.brandOf(cardData.index) == Brand.NANACO
                        || cardHelper.brandOf(cardData.index) == Brand.NANACO_QUICPAY) {
                    canReport = false;
                    showStations = false;
                }
            }

            if (showStations) {
                // With setting_before_after the alighting slots are listed first, then the two
                // boarding slots. The default order lists every slot in index order. Ids 10 and
                // up belong to the reports, so only the first ten slots are listed.
                if (priorPast) {
                    // 降車側を先に表示する
                    for (int i = 2; i < historyItems.size() && i < 10; i++) {
                        // The alighting slots come first here, from slot 2 up to the ninth slot at
                        // most; ids stay equal to the slot index even though the order changes.
                        BusStop b = historyItems.get(i);
                        // The merged main and roman name decides whether a slot gets an item;
                        // placeholders with null names are left out.
                        String shopName = cardHelper.mergeStationNames(b.shop1, b.romaName);
                        // Each item starts with a blue marker and the slot's transport label,
                        // followed by the formatted name.
                        String label = "<small><b><font color=\"#0080ff\">\u24d8</font></b> "
                                + describeStation(bq, b.vehicle, b.info.category)
                                + " </small>";
                        if (!cardHelper.isNullOrEmpty(shopName)) {
                            String text;
                            if (!cardHelper.isFareAction(bq.nameMode)) {
                                text = cardHelper.formatName(false, b.shop1, b.subName, "", b.suppleName
                                        , b.romaName, b.romaSubName, "", b.romaSuppleName);
                            } else {
                                text = cardHelper.formatName(false, b.shop1, b.rcomp1, b.line, b.keito
                                        , b.romaName, b.shop2r, b.shop3r, b.shop4r);
                            }
                            // The item id equals the slot index, which is how
                            // onContextItemSelected finds the slot again.
                            menu.add(group0, i, 0
                                , Html.fromHtml(label + cardData.formatStationName(text)));
                        } else if (!cardHelper.isNullOrEmpty(shopName)) {
                            String text = getString(R.string.text_noname);
                            menu.add(group0, i, 0
                                , Html.fromHtml(label + cardData.formatStationName(text)));
                        }
                    }

                    // Slots 0 and 1 always exist, because two boarding slots are added above in
                    // every case.
                    for (int i = 0; i < 2; i++) {
                        BusStop b = historyItems.get(i);
                        String shopName = cardHelper.mergeStationNames(b.shop1, b.romaName);
                        String label = "<small><b><font color=\"#0080ff\">\u24d8</font></b> "
                                + describeStation(bq, b.vehicle, b.info.category)
                                + " </small>";
                        if (!cardHelper.isNullOrEmpty(shopName)) {
                            String text;
                            if (!cardHelper.isFareAction(bq.nameMode)) {
                                text = cardHelper.formatName(false, b.shop1, b.subName, "", b.suppleName
                                        , b.romaName, b.romaSubName, "", b.romaSuppleName);
                            } else {
                                text = cardHelper.formatName(false, b.shop1, b.rcomp1, b.line, b.keito
                                        , b.romaName, b.shop2r, b.shop3r, b.shop4r);
                            }
                            menu.add(group0, i, 0
                                , Html.fromHtml(label + cardData.formatStationName(text)));
                        } else if (!cardHelper.isNullOrEmpty(shopName)) {
                            String text = getString(R.string.text_noname);
                            menu.add(group0, i, 0
                                , Html.fromHtml(label + cardData.formatStationName(text)));
                        }
                    }
                } else {
                    // The default order lists slots 0 to 9 in index order; ids from 10 up are
                    // reserved for reports.
                    for (int i = 0; i < historyItems.size() && i < 10; i++) {
                        BusStop b = historyItems.get(i);
                        String shopName = cardHelper.mergeStationNames(b.shop1, b.romaName);
                        String label = "<small><b><font color=\"#0080ff\">\u24d8</font></b> "
                                + describeStation(bq, b.vehicle, b.info.category)
                                + " </small>";
                        if (!cardHelper.isNullOrEmpty(shopName)) {
                            String text;
                            if (!cardHelper.isFareAction(bq.nameMode)) {
                                text = cardHelper.formatName(false, b.shop1, b.subName, "", b.suppleName
                                        , b.romaName, b.romaSubName, "", b.romaSuppleName);
                            } else {
                                text = cardHelper.formatName(false, b.shop1, b.rcomp1, b.line, b.keito
                                        , b.romaName, b.shop2r, b.shop3r, b.shop4r);
                            }
                            menu.add(group0, i, 0
                                    , Html.fromHtml(label + cardData.formatStationName(text)));
                        } else if (!cardHelper.isNullOrEmpty(shopName)) {
                            String text = getString(R.string.text_noname);

                            if (i < 2) {
                                menu.add(group0, i, 0
                                    , Html.fromHtml(label + cardData.formatStationName(text)));
                            }
                        }
                    }
                }
            }

            // Report items are added only when canReport is still true after the station checks
            // and the sales rules.
            if (canReport) {
                // Non-sales records get one report item, id 10. Before KitKat the leading symbol
                // is wrapped in red font; from KitKat on it is left plain.
                if (!cardHelper.isFareAction(bq.nameMode)) {
                    menu.add(group0, 10, 0
                            , (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                                ? Html.fromHtml("<small>\ud83d\udcdb </small>"
                                        + getString(R.string.text_report1))
                                : Html.fromHtml("<small><font color=\"#ff0000\">\ud83d\udcdb</font> </small>"
                                    + getString(R.string.text_report1)));
                } else {
                    // Sales records get id 10 only for the listed card types and the WAON brand,
                    // and WAON also gets ids 11 and 12, which set a different category when sent.
                    if ((cardData.cardType(cardData.index) == CardType.SUICA)
                    		|| (cardData.cardType(cardData.index) == CardType.SAPICA)
                    		|| (cardData.cardType(cardData.index) == CardType.LULUCA)
                    		|| (cardData.cardType(cardData.index) == CardType.PASPY)
                    		|| (cardData.cardType(cardData.index) == CardType.IRUCA)
                            || (cardHelper.brandOf(cardData.index) == Brand.WAON)) {
                        menu.add(group0, 10, 0
                            , (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                                    ? Html.fromHtml("<small>\ud83d\udcdb </small>"
                                            + getString(R.string.text_report2a))
                                    : Html.fromHtml("<small><font color=\"#ff0000\">\ud83d\udcdb</font> </small>"
                                    + getString(R.string.text_report2a)));
                    }

                    if (cardHelper.brandOf(cardData.index) == Brand.WAON) {
                        menu.add(group0, 11, 0
                            , Html.fromHtml("<small>\ud83d\ude8c </small>" + getString(R.string.text_report2b)));

                        menu.add(group0, 12, 0
                            , Html.fromHtml("<small>\ud83d\ude95 </small>" + getString(R.string.text_report2c)));
                    }
                }
            }
        }
    }

    /**
     * Resolves each img src in the HTML to a drawable of this package by name and scales it to
     * about 20 sp in height, keeping its aspect ratio. It uses the fragment's resources and the
     * shared activity, so the context passed to it is not used for loading.
     */
    public class HistoryImageGetter implements Html.ImageGetter {
    	Context context = null;

    	public HistoryImageGetter(Context context) {
            this.context = context;
        }

    	@Override
    	public Drawable getDrawable(String source) {

    		// The source must name an existing drawable. An unknown name gives id 0, and
    		// ContextCompat.getDrawable then fails with Resources.NotFoundException.
    		int id = getResources().getIdentifier(source, "drawable", packageName);

            Drawable d = ContextCompat.getDrawable(activityRef, id);

            int originWidth = d.getIntrinsicWidth();
            int originHeight = d.getIntrinsicHeight();

            // Same formula as iconSize in onCreateView, recomputed on each call so it does not
            // depend on that static field.
            int newHeight = (int)(getResources().getDisplayMetrics().scaledDensity * 20.0F);

            // The width scales by the same factor as the height: a 48x32 drawable at scaledDensity
            // 2.0 becomes 40 px high, the factor is 1.25, and the width becomes 60 px.
            Double d0 = (double)newHeight / originHeight;
            Double d1 = originWidth * d0;
            int newwidth = d1.intValue();

            d.setBounds(0, 0, newwidth, newHeight);
            return d;
    	}
    }

    /************************************************************
     * データ・ソースの設定
     ************************************************************/

    public List<Map<String, ?>> buildRecords(boolean forDisplay) {
        // Each map is one list row, keyed by the column names that onCreateView binds: num,
        // balmsg, station, price, balance and, for split records, balday.
        List<Map<String, ?>> items = new ArrayList<Map<String, ?>>();

        NumberFormat nf = NumberFormat.getNumberInstance();

        // One image getter serves every Html.fromHtml call in the loop.
        HistoryImageGetter imageGetter = new HistoryImageGetter(activityRef.getApplicationContext());

        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(activityRef);
        // priorPast puts the alighting side first, recordList numbers rows by the card's sequence
        // number, and suppress2 lets premium users hide the estimation warning.
        boolean priorPast = setting.getBoolean("setting_before_after", false);
        boolean recordList = setting.getBoolean("setting_use_seqno", false);

        // 推測解析警告の出力を禁止にする
        boolean suppress2 = setting.getBoolean("setting_estimation", false);

        // An empty records list returns no rows at all, not even the non-premium notice.
        if (cards[cardData.index].records.size() == 0) return items;

        // 既定値に戻す
        int selected = cardData.index;
        // The row count and the history lock are reset before the loop; buildItemHtml may set the
        // lock again, and the count grows by one for each row added.
        cards[selected].info.recordCount = 0;
        MainActivity.lockState.historyLocked = false;
        int counter = 0;
        for (BlockRequest bq : cards[selected].records) {
            // The first record with a zero date ends the list, and no record after it is shown or
            // counted.
            if (bq.date == 0) break;

            Map<String, Object> item0 = new HashMap<String, Object>();

            // splitDate returns three parts. The first part also decides whether a weekday is
            // added, which happens only when it is positive.
            int[] dateParts = cardHelper.splitDate(bq.date);

            String currentDate;
            // Numbering uses the card's sequence number when the setting is on and the number is
            // not negative; otherwise it uses the row position from 1, so the third row reads
            // "No.<big>3</big>".
            if (recordList && bq.seqNo >= 0) {
                currentDate = "No.<big>" + bq.seqNo;
            } else {
                currentDate = "No.<big>" + (counter + 1);
            }
            currentDate = currentDate
                    + "</big>"
                    + "\u3000"
                    + cardHelper.formatDate(dateParts[0], dateParts[1], dateParts[2]);

            if (dateParts[0] > 0) {
                currentDate +=
                 "(" + formatter.formatWeekday(
                		 activityRef
                         , true
                         , bq.yearCode
                         , bq.dayCode) + ")";
            }

            // The date cell goes through fromHtml so the big tag and the weekday text render.
            item0.put("num", fromHtml(currentDate, imageGetter));

            // FieldSplitter divides the balance info into three parts. Parts 0 and 2 have their
            // escaped angle brackets restored so their markup renders, and part 1 is used as it
            // is.
            FieldSplitter dl = new FieldSplitter(cardData.getBalanceInfo(cardData.index, bq));

            String chargeMsg =
                    dl.get(0).replaceAll("&lt;", "<").replaceAll("&gt;", ">")
                    + dl.get(1)
                    + dl.get(2).replaceAll("&lt;", "<").replaceAll("&gt;", ">");

            item0.put("balmsg", fromHtml(chargeMsg, imageGetter));

            // The plain formatted fare is stored under price_normal alongside the HTML price cell.
            item0.put("price_normal", nf.format(bq.fare));

            // 表示用に駅データを複製する
            ArrayList<BusStop> m0 = new ArrayList<BusStop>();
            // Stations are rebuilt into new BusStop objects so that escaping the names below
            // changes only these objects, not the ones in the card's record lists.
            ArrayList<BusStop> mn = new ArrayList<BusStop>();
            for (BusStop b: bq.boarding.items) {
                m0.add(new BusStop(b));
            }
            for (BusStop b: bq.records.items) {
                mn.add(new BusStop(b));
            }

            // Angle brackets in names are escaped so Html.fromHtml shows them as text; for example
            // "A<B>" becomes "A&lt;B&gt;".
            for (BusStop b: m0) {
                if (!cardHelper.isNullOrEmpty(b.shop1)) {
                    b.shop1 = b.shop1.replaceAll("<", "&lt;");
                    b.shop1 = b.shop1.replaceAll(">", "&gt;");
                }
            }
            for (BusStop b: mn) {
                if (!cardHelper.isNullOrEmpty(b.shop1)) {
                    b.shop1 = b.shop1.replaceAll("<", "&lt;");
                    b.shop1 = b.shop1.replaceAll(">", "&gt;");
                }
            }

            String currentInfo = "";
            // Set when either side reports an estimated station, and turned into one warning for
            // the whole row.
            boolean err = false;

            // By default boarding comes before alighting; with setting_before_after the order is
            // reversed. A line break is added only when both sides are present.
            if (!priorPast) {
            	if (bq.boarding.present) {
                    String[] retText = buildItemHtml(
                        true
                        , bq
                        , bq.boarding.nameHidden
                        , bq.boarding.reliable
                        , bq.boarding.commuterPass
                        , m0
                        , bq.boarding.time
                        , bq.transport);

                    currentInfo += retText[0];
                    // The flag comes from the first character of element 1 of the returned array,
                    // "1" meaning at least one estimated station.
                    err = retText[1].substring(0, 1).equals("1");
                }

                if (bq.records.present) {
                	if (bq.boarding.present) currentInfo += "<br>";

                    String[] retText = buildItemHtml(
                        false
                        , bq
                        , bq.records.nameHidden
                        , bq.records.reliable
                        , bq.records.commuterPass
                        , mn
                        , bq.records.time
                        , bq.transport);

                    currentInfo += retText[0];
                    if (retText[1].substring(0, 1).equals("1")) err = true;
                }
            } else {
            	if (bq.records.present) {
                    String[] retText = buildItemHtml(
                        false
                        , bq
                        , bq.records.nameHidden
                        , bq.records.reliable
                        , bq.records.commuterPass
                        , mn
                        , bq.records.time
                        , bq.transport);

                    currentInfo += retText[0];
                    err = retText[1].substring(0, 1).equals("1");
                }
            	if (bq.boarding.present) {
                	if (bq.records.present) currentInfo += "<br>";

                    String[] infoText = buildItemHtml(
                        true
                        , bq
                        , bq.boarding.nameHidden
                        , bq.boarding.reliable
                        , bq.boarding.commuterPass
                        , m0
                        , bq.boarding.time
                        , bq.transport);

                    currentInfo += infoText[0];
                    if (infoText[1].substring(0, 1).equals("1")) err = true;
            	}
            }

            // The estimation warning is shown to everyone except premium users who turned on
            // setting_estimation.
            if (err && (!cardHelper.isPremium() || !suppress2)) {
                currentInfo += "<br>"
                    + "<small><small><small><small><tt><b>\u3000\u3000\u3000 </b></tt> </small>"
                    + "<font color=\"#ff8000\"><b>\u26a0</b></font> "
                    + getString(R.string.text_estimation)
                    + "</small></small></small>";
            }

            // Records flagged with a date problem get a warning unless setting_date_leap is on.
            if (bq.leap && !setting.getBoolean("setting_date_leap", false)) {
                currentInfo += "<br>"
                    + "<small><small><small><small><tt><b>\u3000\u3000\u3000 </b></tt> </small>"
                    + "<font color=\"#ff8000\"><b>\u26a0</b></font> "
                    + getString(R.string.text_date_leap)
                    + "</small></small></small>";
            }
            // A commuter pass on either side adds the range notice; it is always shown, with no
            // setting to turn it off.
            if (bq.boarding.commuterPass || bq.records.commuterPass) {
                currentInfo += "<br>"
                    + "<small>"
                    + "<small>"
                    + "<small>"
                    + "<font color=\"#ff8000\"><b>"
                    + "\u26a0</b></font> "
                    + getString(R.string.text_range_teiki)
                    + "</small>"
                    + "</small>"
                    + "</small>";
            }

            // The station cell holds all of the text built above, with img tags resolved by the
            // shared image getter.
            item0.put("station", Html.fromHtml(currentInfo, imageGetter, null));

            // 金額表示
            currentInfo = "";
            // Split-record cards (forDisplay true) show the combined points and fare with an icon.
            // Other cards show refund, charge and type labels followed by the fare.
            if (forDisplay) {
                // Nothing is shown in the price cell unless the record carries a point flag, apart
                // from a discharge line.
                if (bq.pointFlag) {
                    // Set only for PAY_POINT records with a fare; it switches the unit from yen to
                    // points and drops the yen prefix.
                    boolean isPoint = false;

                    // Charge records show the wallet icon only when there are no points and the
                    // kind is not a point type; otherwise they show the card's point icon.
                    if (cardHelper.isChargeType(bq.nameMode)) {
                        if ((bq.points == 0L) && !cardHelper.isPointType(bq.nameMode)) {
                            currentInfo += "<img src=\"osaifu\">";
                        } else {
                        	currentInfo += cardData.getPointIcon();
                        }
                    } else {
                        if (!forDisplay) {
                            boolean showAlt = setting.getBoolean("setting_image_alt", true);
                            currentInfo += "<small><small>";
                            if (showAlt) {
                                currentInfo +=
                                    getString(R.string.zangaku)
                                    + getString(R.string.text_space);
                            }
                            currentInfo += "</small></small>";
                        }

                        // Points and fare each add their own icon when non-zero, and when both are
                        // zero the wallet icon is used.
                        if (bq.points != 0L) {
                            currentInfo += cardData.getPointIcon();
                        }

                        if (bq.fare != 0L) {
                            if (bq.nameMode == ActionKind.PAY_POINT) {
                                currentInfo += "<img src=\"presentb\">";
                                isPoint = true;
                            } else if (bq.nameMode != ActionKind.PAY_UNKNOWN) {
                                currentInfo += "<img src=\"osaifu\">";
                            }
                        }

                        if ((bq.points == 0L) && (bq.fare == 0L)) {
                            currentInfo += "<img src=\"osaifu\">";
                        }
                    }

                    if (!isPoint) currentInfo += "<small>" + getString(R.string.text_yenbefore) + "</small>";

                    // A negative total is shown as a plus sign and its absolute value; for example
                    // points 0 and fare -500 read "+500".
                    if (bq.points + bq.fare < 0L) {
                        currentInfo += "+";
                    }

                    currentInfo += nf.format(Math.abs(bq.points + bq.fare));

                    // PAY_POINT rows end with the points unit, all others with the yen suffix.
                    currentInfo +=
                        isPoint
                        ?  "<small>" +   getString(R.string.text_pt)  + "</small>"
                        :  "<small>" +  getString(R.string.text_yenafter) + "</small>";
                }

                // A discharge amount goes on its own line, with a line break before it only when
                // the point amount above was written.
                if (bq.discharge > 0L) {
                    if (bq.pointFlag) {
                        currentInfo += "<br>";
                    }
                    currentInfo += cardData.formatAmount(bq.discharge);
                    currentInfo += nf.format(bq.discharge);
                }
            } else {
                // Refunds come first in blue, then a charge line; auto-pay charge kinds always get
                // the charge line, even with a zero charge, which then reads as an invalid price.
                if (bq.refund > 0L) {
                    currentInfo = currentInfo + "<font color=\"#4050FF\"><b><small>";
                    currentInfo += getString(R.string.type_kangen) + " </small>";
                    currentInfo += nf.format(Math.abs(bq.refund)) + "<small>";
                    currentInfo = currentInfo + getString(R.string.text_yen) + "</small></b></font><br>";
                }

                if ((bq.charge > 0L)
                		|| (bq.nameMode == ActionKind.CHARGE_AUTO_PAY)
                		|| (bq.nameMode == ActionKind.CHARGE_AUTO_PAY_MANUAL)) {
                    currentInfo = currentInfo + "<font color=\"#4050FF\"><b><small>";
                    currentInfo = currentInfo + "\ud83d\udcb3";
                    currentInfo = currentInfo + getString(R.string.type_charge)  + " </small>";
                    if (bq.charge != 0L) {
                        currentInfo += nf.format(Math.abs(bq.charge));
                        currentInfo += "<small>";
                        currentInfo += getString(R.string.text_yen);
                        currentInfo += "</small>";
                    } else {
                        currentInfo += getString(R.string.invalid_price);
                    }
                    currentInfo += "</b></font><br>";
                }

                // Type label order: present kinds show the present image; charge kinds show the
                // face or cost label in a gold color when a charge was made, and a blue charge
                // label otherwise; other kinds that are not fare, ticket, flag, cost, unknown or
                // invalid show the face label; everything else shows the cost label.
                if (cardHelper.isPresentType(bq.nameMode)) {
                    currentInfo += " <img src=\"presentb\">";
                } else if (cardHelper.isChargeType(bq.nameMode)) {

                    if ((bq.charge > 0L)
                    		|| (bq.nameMode == ActionKind.CHARGE_AUTO_PAY)
                    		|| (bq.nameMode == ActionKind.CHARGE_AUTO_PAY_MANUAL)) {
                        // The font tag opened here and in the blue branch is closed only after the
                        // amount below, so the amount shares the label's color.
                        currentInfo = currentInfo + "<font color=\"#E09800\"><b><small>";
                        currentInfo = currentInfo + "\ud83d\udcb8";

                        if (cardHelper.isFaceType(bq.nameMode)) {
                            currentInfo = currentInfo + getString(R.string.type_face);
                        } else {
                            currentInfo = currentInfo + getString(R.string.type_cost);
                        }
                    }
                    else {
                        currentInfo = currentInfo + "<font color=\"#4050FF\"><b><small>";
                        currentInfo += getString(R.string.type_charge);
                    }
                    currentInfo = currentInfo + " </small>";
                } else if (!cardHelper.isFareAction(bq.nameMode)
                		&& !cardHelper.isTicketType(bq.nameMode)
                        && !cardHelper.isFlagType(bq.nameMode)
                        && !cardHelper.isCostType(bq.nameMode)
                        && (bq.nameMode != ActionKind.UNKNOWN)
                        && (bq.nameMode != ActionKind.UNKNOWN_SALES)
                		&& (bq.nameMode != ActionKind.INVALID)) {
                    currentInfo = currentInfo + "<small><small>";
                    currentInfo = currentInfo + getString(R.string.type_face);
                    currentInfo = currentInfo + " </small></small>";
                } else {
                    currentInfo = currentInfo + "<small><small>";
                    currentInfo = currentInfo + getString(R.string.type_cost);
                    currentInfo = currentInfo + " </small></small>";
                }

                // With a point flag the absolute fare follows the label, with the unit "P" for
                // present kinds and the yen suffix otherwise. Without a point flag the
                // invalid-price text is shown.
                if (bq.pointFlag) {
                    currentInfo += "<small>"+getString(R.string.text_yenbefore)+"</small>";

                    currentInfo += nf.format(Math.abs(bq.fare));

                    currentInfo += "<small>"
                		  + (cardHelper.isPresentType(bq.nameMode)
                				  ? "P"
                				  : getString(R.string.text_yenafter))
                		   + "</small>";

                    if (cardHelper.isChargeType(bq.nameMode)) {
                        currentInfo = currentInfo + "</b></font>";
                    }

                    // PiTaPa の後払い
                    if (bq.fare == 0L) {
                        // A PITAPA card with a zero fare on a train, road, bus or mixed bus
                        // transport gets the postpay image after the amount.
                        if ((cardData.cardSubKind(cardData.index) == CardKind.PITAPA)
                        		&& ((bq.transport == TransportType.TRAIN)
                        				|| (bq.transport == TransportType.ROMEN)
                        				|| (bq.transport == TransportType.BUS_ROMEN)
                        				|| (bq.transport == TransportType.BUS_TRAIN)
                        				|| (bq.transport == TransportType.BUS))) {
                            currentInfo = currentInfo + " <img src=\"postpay\">";
                        }
                    }
                } else {
                    // Closes the charge label's font tag here as well, since no amount follows it
                    // on this path.
                    if (cardHelper.isChargeType(bq.nameMode)) {
                        currentInfo = currentInfo + "</b></font>";
                    }

                    currentInfo = currentInfo +  getString(R.string.invalid_price);
                }
            }

            // 調整額
            if (bq.adjust > 0L) {
                // A positive adjustment adds its own line with the absolute amount in yen, in
                // either display mode.
                currentInfo = currentInfo + "<br>";
                currentInfo = currentInfo + "<small>\ud83d\udcb8";
                currentInfo = currentInfo + getString(R.string.type_adj);
                currentInfo = currentInfo + " </small>";
                currentInfo = currentInfo + nf.format(Math.abs(bq.adjust));
                currentInfo = currentInfo + "<small>";
                currentInfo = currentInfo + getString(R.string.text_yen);
                currentInfo = currentInfo + "</small>";
            }

            // The price cell is rendered now so the same string can be reset and reused for the
            // balance.
            item0.put("price", Html.fromHtml(currentInfo, imageGetter, null));

            currentInfo = "";

            // The balance is shown only when the record's balance flag is set. The word label is
            // added only in the non-split mode when alt text is on, and it uses a different word
            // for the QUICPAY brands.
            if (bq.balanceFlag) {
                //残高表示処理
        	    if (!forDisplay) {
       	            boolean showMnyAfter = setting.getBoolean("setting_image_alt", true);

       	            if (showMnyAfter) {
       	                currentInfo = currentInfo
       	                	+"<small><small><small><small>";
       	            }

       	            currentInfo +=
       	                (cardHelper.brandOf(cardData.index) != Brand.QUICPAY) &&
       	                (cardHelper.brandOf(cardData.index) != Brand.NANACO_QUICPAY)
       	                ? getString(R.string.zangaku)
       	                : getString(R.string.zangwaku);

       	            currentInfo += "</small></small></small></small>";
        	    }
        	    // Every balance starts with the wallet image, then the yen prefix, the grouped
        	    // amount and the yen suffix.
        	    currentInfo += "<img src=\"osaifu\">";
                currentInfo +=
                	"<small>"
                    + getString(R.string.text_yenbefore)
                    + "</small>";
                currentInfo += nf.format(bq.balance)
                	+ "<small>"
                    + getString(R.string.text_yenafter)
                    + "</small>";
            }

            item0.put("balance", Html.fromHtml(currentInfo, imageGetter, null));

            // Cleared for each row and set again only when this row's per-day balance comes from a
            // restricted card type.
            MainActivity.lockState.balanceLocked = false;

            // 日ごとの残高
            if (forDisplay) {
                // The per-day balance depends on the card type: SUICA shows it only for the MANACA
                // extra kind, the group of four types shows non-negative values, AYUCA shows
                // tenths, E_MONEY shows none, and other types show it when the record has a
                // balance flag.
                String balday = "";
                long balance;
            	switch (cardData.cardType(cardData.index)) {
            	case SUICA:
                    // The extra kind from the card header decides whether a SUICA-type card gets a
                    // per-day balance.
                    switch (cards[cardData.index].details.header.extraKind) {
                    case MANACA:
    	                balance = cardData.getBalanceValue(bq);
    	                if (balance >= 0L) {
    	                	balday = cardData.formatAmount(balance) + nf.format(balance);
    	                	MainActivity.lockState.balanceLocked = true;
    	                }
                    	break;
                    default:
                    	break;
                    }
                    break;
                case SAPICA:
                case RYUTO:
                case SETAMARU:
                case EMICA:
                    // A negative value leaves this cell empty and does not set the lock.
                    balance = cardData.getBalanceValue(bq);
                    if (balance >= 0L) {
                        balday = cardData.formatAmount(balance) + nf.format(balance);
                        MainActivity.lockState.balanceLocked = true;
                    }
                    break;
            	case AYUCA:
            	    // 10分の1単位で表示する
                    balance = cardData.getBalanceValue(bq);
                    // Balances of this type are stored in tenths and shown with one decimal. A value of
                    // 12345 renders as "1234.5".
                    balday = cardData.formatAmount(balance) + balance / 10L + "." + balance % 10L;
                    // AYUCA always sets the lock, with no check for negative values as in the
                    // other cases.
                    MainActivity.lockState.balanceLocked = true;
                    break;
            	case E_MONEY:
            		break;
            	default:
                    // Unlike the cases above, this one gives a yen suffix and passes zero to
                    // formatAmount, and it never sets the lock.
                    if (bq.balanceFlag) {
                        balday = cardData.formatAmount(0L)
                                + nf.format(cardData.getBalanceValue(bq))
                                + "<small>"
                                + getString(R.string.text_yen)
                                + "</small>";
                	}
                	break;
            	}

            	// A locked value is shown only to premium users; everyone else sees a lock marker
            	// in its place.
            	if (MainActivity.lockState.balanceLocked) {
            	    if (cardHelper.isPremium()) {
            	        MainActivity.lockState.balanceLocked = false;
                    } else {
            	        balday = "<small>\ud83d\udcb0</small>";
                    }
                }
                item0.put("balday", Html.fromHtml(balday, imageGetter, null));
            }

            // The count now matches the number of history rows, which onCreateContextMenu uses to
            // tell history rows from the notice row.
            items.add(item0);
            cards[cardData.index].info.recordCount++;
            counter++;
        }

        // Non-premium users get an extra notice row after the history showing the card's maximum
        // record count. It sits at index recordCount, so a long press on it opens the agreement
        // dialog.
        if (!cardHelper.isPremium()) {
            Map<String, Object> item0 = new HashMap<String, Object>();

            item0.put("num", "");
            item0.put("balmsg", "");
            item0.put("price", "");
            item0.put("balance", "");
            // Only the station cell has content; the other cells are empty strings and no balday
            // key is set.
            item0.put("station",
            		Html.fromHtml(
            		"<small><small><small>"
                        + getString(R.string.info_maxincard1)
                        + cards[cardData.index].info.maxCount
                        + getString(R.string.info_maxincard2)
                        + "<br>"
                        + getString(R.string.info_maxincard3)
                        + "</small></small></small>"));

            items.add(item0);
        }

        // Rows are in card record order up to the first zero date, followed by the notice row when
        // there is one.
        return items;
    }
}
