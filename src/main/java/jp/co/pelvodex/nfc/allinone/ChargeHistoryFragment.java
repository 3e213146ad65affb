/*
 * Shows the selected card's charge history as a list. onCreateView reads shared objects from
 * static fields of MainActivity and sets the shared MainActivity.flags.restricted flag from
 * isPremium(). It then binds either a one-row message or the rows that buildChargeItems produces.
 * buildChargeItems walks the card's chargeHistory and builds the date, place and amount texts as
 * HTML. For the place text it calls describeRoute, which picks a lookup by card type, and each
 * describe method builds a compact date integer from the record and searches the bus-stop or
 * station data with it. While the flag is set, every row after the first shows a placeholder
 * instead of its place and amount.
 */
package jp.co.pelvodex.nfc.allinone;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * チャージ履歴を表示するフラグメント
 */
public class ChargeHistoryFragment extends android.support.v4.app.Fragment {

  /**
   * Static, so every instance of this fragment shares whichever activity the latest onCreateView
   * stored; the describe methods use it as the Context for loaders, databases and resources.
   */
  private static MainActivity mainActivity;
  private AppHelper stationHelper;
  /**
   * Used only in buildChargeItems, where its formatDate output is appended after the AppHelper
   * date in each row's "num" text.
   */
  private HolidayCalendar stationFormatter = new HolidayCalendar();
  private CardData ticketState;
  View rootView;
  SimpleAdapter adapter;
  ListView listView;

  // コンストラクト
  public ChargeHistoryFragment() {
    // Lets this fragment take part in the host's options menu.
    setHasOptionsMenu(true);
  }

  // ファラグメントの作成ハンドラ
  @SuppressLint("InflateParams")
  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

    // Inflated with no parent, so the root's layout_* attributes are not resolved against the
    // container; the @SuppressLint above covers that lint warning.
    rootView = inflater.inflate(R.layout.fragment_charge, null);
    // All three come from static fields of MainActivity, so they must be set before this fragment
    // is created; the check below handles any that are still null.
    mainActivity = MainActivity.instance;
    ticketState = MainActivity.cardReader;
    stationHelper = MainActivity.nfcReader;

    // 状態がおかしいときはアプリを強制終了
    if (mainActivity == null || ticketState == null || stationHelper == null) {
      if (mainActivity != null) {
        mainActivity.finish();
      }
      // The process is killed outright, and the empty loop after it keeps the method from ever
      // returning a view while the kill takes effect.
      android.os.Process.killProcess(android.os.Process.myPid());
      for (;;) {
      }
    }

    // isUnlocked() が偽の場合は2件目以降の内容を伏せる
    MainActivity.flags.restricted = false;
    // The flag is cleared first, so each onCreateView recomputes it rather than keeping the value
    // from an earlier view; buildChargeItems reads it for every row.
    if (!stationHelper.isPremium()) {
      MainActivity.flags.restricted = true;
    }

    // 履歴が無い場合はメッセージを表示
    CardData.Card[] cars = CardData.cards;
    int ci = ticketState.index;
    // A zero date in the first record means the card has no charges, the same end marker
    // buildChargeItems stops at.
    if (cars[ci].chargeHistory == null || cars[ci].chargeHistory[0].date == 0) {
      adapter = new SimpleAdapter(
        mainActivity,
        buildEmptyHistory(),
        R.layout.item_history0,
        new String[] {
          "msg"
        },
        new int[] {
          R.id.itemMsg
        });
          // When only the message row is shown, the flag is cleared again whatever isPremium()
          // returned.
          MainActivity.flags.restricted = false;
    } else {
      // The keys map to the views in order: "num" to chargeDate, "station" to chargeStation and
      // "price" to chargePrice; each value is an HTML Spanned built by buildChargeItems.
      adapter = new SimpleAdapter(
        mainActivity,
        buildChargeItems(),
        R.layout.item_charge,
        new String[] {
          "num",
          "station",
          "price"
        },
        new int[] {
          R.id.chargeDate,
          R.id.chargeStation,
          R.id.chargePrice
        });
    }

    // リストにアダプタを設定
    adapter.setViewBinder(new TextViewBinder11(this));
    listView = (ListView) rootView.findViewById(R.id.chargelistView);
    listView.setAdapter(adapter);
    listView.requestLayout();
    // The touch listener receives the fragment itself, so it can reach this fragment's state.
    listView.setOnTouchListener(new ChargeTouchListener(this));
    adapter.notifyDataSetChanged();

    return rootView;
  }

  // カード種別に応じた駅・停留所情報を構築
  public String describeRoute(int ci, int ri) {
    // Chooses the place text by card type; IWASAKI_ICCARD shares the RAPICA lookup, and any other
    // type gives an empty string, which leaves the station cell blank.
    switch (ticketState.cardType(ci)) {
      // Transit cards of the common layout keep the charge's station in the same fields.
      case SUICA:
      case LULUCA:
        return describeLuluca(ci, ri);
      case TSUKICA:
        return describeTsukica(ci, ri);
      case ITAPPY:
        return describeItappy(ci, ri);
      case RAPICA:
        return describeRapica(ci, ri);
      case IWASAKI_ICCARD:
        return describeRapica(ci, ri);
      default:
        return "";
    }
  }

  /**
   * Builds text only for charges with a nonzero bus id; otherwise it returns "" even when rail_id
   * is set. The date becomes one integer, e.g. parts {2015, 3, 7} give 2015*10000 + 3*100 + 7 =
   * 20150307.
   */
  public String describeLuluca(int ci, int ri) {

    String result = "";
    int[] dayndex = stationHelper.splitDate(CardData.cards[ci].chargeHistory[ri].date);
    int dayint = dayndex[0] * 10000 + dayndex[1] * 100 + dayndex[2];

    int bus_id = (int) CardData.cards[ci].chargeHistory[ri].busId;
    int rail_id = CardData.cards[ci].chargeHistory[ri].railId;

    if (bus_id != 0) {

      ArrayList<CardData.BusStop> stations = new BusStopLoader(mainActivity).findBusStops(bus_id, dayint);

      if (stations.size() > 0 && stations.get(0).name != null && stations.get(0).name.length() > 0) {
        CardData.BusStop station = stations.get(0);
        // Every describe method starts its line with the same tiny monospaced "--:--" prefix, as
        // does the placeholder for restricted rows.
        result = "<small><small><small><small><tt><b>--:--</b></tt></small></small></small></small> ";
        result += "<small><small>🚌 </small></small>";
        result += stationHelper.formatName(false, station.name, station.kana, "", station.subName, station.nameEn, station.subNameEn, "", station.location);
        // A second candidate is placed under an "or" line, indented with full-width spaces; any
        // third or later match is not shown.
        if (stations.size() > 1 && !isBlank(stations.get(1).name)) {
          station = stations.get(1);
          result += "<br>";
          result += "<small><small><small><small><tt><b>　　　 </b></tt> " + getString(R.string.text_or) + "</small></small></small></small>";
          result += "<br>";
          result += "<small><small><small><small><tt><b>　　　 </b></tt></small></small></small></small> <small><small>🚌 </small></small>";
          result += stationHelper.formatName(false, station.name, station.kana, "", station.subName, station.nameEn, station.subNameEn, "", station.location);
        }
      } else {

        // With no bus stop name, the rail station database is queried with both ids and the same
        // date integer; its version number comes from resources.
        int database_version = mainActivity.getResources().getInteger(R.integer.db_cyberne_train_version);
        StationDatabaseHelper helper = new StationDatabaseHelper(mainActivity, database_version);
        ArrayList<CardData.BusStop> slist = helper.queryStations(rail_id, bus_id, dayint, true);

        if (slist.size() > 0 && slist.get(0).name != null && slist.get(0).name.length() > 0) {
          CardData.BusStop station = slist.get(0);
          result = "<small><small><small><small><tt><b>--:--</b></tt></small></small></small></small> ";
          result += "<small><small>🚃 </small></small>";
          result += stationHelper.formatName(false, station.name, station.kana, "", station.subName, station.nameEn, station.subNameEn, "", station.location);
          if (slist.size() > 1 && !isBlank(slist.get(1).name)) {
            station = slist.get(1);
            result += "<br>";
            result += "<small><small><small><small><tt><b>　　　 </b></tt> " + getString(R.string.text_or) + "</small></small></small></small>";
            result += "<br>";
            result += "<small><small><small><small><tt><b>　　　 </b></tt></small></small></small></small> <small><small>🚃 </small></small>";
            result += stationHelper.formatName(false, station.name, station.kana, "", station.subName, station.nameEn, station.subNameEn, "", station.location);
          }

        } else {
          // Neither lookup gave a name, so the prefix is followed by the no-name text.
          result += "<small><small><small><small><tt><b>--:--</b></tt></small></small></small></small> ";
          result += getString(R.string.text_noname);
        }
      }

    }
    return result;
  }

  /**
   * Always returns the prefix and bus icon. A stop number of 90 or more adds a ❓ marker, an empty
   * name adds the no-name text, and a null name or an empty result list adds nothing more.
   */
  public String describeTsukica(int ci, int ri) {
    String result;
    BusDataLoader2 busloader = new BusDataLoader2(mainActivity);
    int[] dayndex = stationHelper.splitDate(CardData.cards[ci].chargeHistory[ri].date);
    int dataint = dayndex[0] * 10000 + dayndex[1] * 100 + dayndex[2];
    ArrayList<CardData.BusStop> stations = busloader.getBusStopList((int) CardData.cards[ci].chargeHistory[ri].busId, 0, dataint);

    result = "<small><small><small><small><tt><b>--:--</b></tt></small></small></small></small> ";
    result += "<small><small>🚌 </small></small>";
    if (stations.size() > 0) {
      CardData.BusStop station = stations.get(0);
      if (!isBlank(station.number) && stationHelper.toInt(station.number) >= 90) {
        result += "❓";
      }
      if (station.name != null) {
        if (isBlank(station.name)) {
          result += getString(R.string.text_noname);
        } else {
          result += station.name;
        }
      }
    }
    return result;
  }

  /**
   * Same pattern as describeTsukica, but the icon follows the record's transportType: 🚌 for BUS
   * and 🚃 for any other value.
   */
  public String describeItappy(int ci, int ri) {
    String result;
    BusDataLoader bus = new BusDataLoader(mainActivity);
    int[] dlv = stationHelper.splitDate(CardData.cards[ci].chargeHistory[ri].date);
    int dayint = dlv[0] * 10000 + dlv[1] * 100 + dlv[2];
    ArrayList<CardData.BusStop> stations = bus.loadBusStops((int) CardData.cards[ci].chargeHistory[ri].busId, 0, dayint);
    if (CardData.cards[ci].chargeHistory[ri].transportType == CardData.TransportType.BUS) {
      result = "<small><small><small><small><tt><b>--:--</b></tt></small></small></small></small> ";
      result += "<small><small>🚌 </small></small>";
    } else {
      result = "<small><small><small><small><tt><b>--:--</b></tt></small></small></small></small> ";
      result += "<small><small>🚃 </small></small>";
    }
    if (stations.size() > 0) {
      CardData.BusStop station = stations.get(0);
      if (station.name != null) {
        if (isBlank(station.name)) {
          result += getString(R.string.text_noname);
        } else {
          result += station.name;
        }
      }
    }
    return result;
  }

  /**
   * Searches only when the bus id is nonzero, passing the record's operator code and stop code;
   * with no search or no match, the result is just the prefix.
   */
  public String describeRapica(int ci, int ri) {
    int database_version = mainActivity.getResources().getInteger(R.integer.db_rapica_busstop_version);
    RapicaDbHelper helper = new RapicaDbHelper(mainActivity, database_version);

    int[] dlv = stationHelper.splitDate(CardData.cards[ci].chargeHistory[ri].date);
    int dayint = dlv[0] * 10000 + dlv[1] * 100 + dlv[2];

    ArrayList<CardData.BusStop> stations = null;

    long bus_id = CardData.cards[ci].chargeHistory[ri].busId;
    if (bus_id != 0) {
      stations = helper.searchRecords(CardData.cards[ci].chargeHistory[ri].operatorCode, 0L, bus_id, CardData.cards[ci].chargeHistory[ri].stopCode, dayint);
    }

    String result = "<small><small><small><small><tt><b>--:--</b></tt></small></small></small></small> ";

    if (stations != null && stations.size() > 0) {
      CardData.BusStop station = stations.get(0);
      // The icon is derived from the stop's own vehicle code, not from the record. The names are
      // read under the fields searchRecords fills: the stop, its operator and its line.
      result += "<small><small>" + ticketState.formatTransport(ticketState.findTransport(station.pay_type), CardData.ActionKind.UNKNOWN, true) + " </small></small>";

      // With no stop name, the line name is shown, or failing that the no-name text; with a stop
      // name, its romanised form goes with it, followed by the line name and line code in small
      // text when those are present.
      if (isBlank(station.station_name)) {
        if (!isBlank(station.line_name)) {
          result += stationHelper.formatName(station.line_name);
        } else {
          result += getString(R.string.text_noname);
        }
      } else {
        result += stationHelper.formatName(station.station_name, station.station_roma);
        if (!isBlank(station.line_name)) {
          result += "<small><small>" + getString(R.string.text_space) + stationHelper.formatName(station.line_name) + "</small>";
        }
        if (!isBlank(station.line_code)) {
          result += "<small><small>" + getString(R.string.text_space) + stationHelper.formatName(station.line_code) + "</small>";
        }
      }
    }
    return result;
  }

  // チャージ履歴の日付・駅情報・金額を組み合わせた表示項目を生成
  public List<Map<String, ?>> buildChargeItems() {

    List<Map<String, ?>> charges = new ArrayList<Map<String, ?>>();
    NumberFormat format = NumberFormat.getNumberInstance();

    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mainActivity);
    // The "setting_use_seqno" preference (default false) decides whether rows are numbered by the
    // card's own sequence numbers.
    boolean use_seqno = pref.getBoolean("setting_use_seqno", false);

    // レコードの処理
    for (int ri = 0; ri < CardData.cards[ticketState.index].chargeHistory.length && CardData.cards[ticketState.index].chargeHistory[ri].date != 0; ++ri) {

      // 1件分の表示項目
      Map<String, Object> setting = new HashMap<String, Object>();

      // 日付文字列の生成
      int[] dlv = stationHelper.splitDate(CardData.cards[ticketState.index].chargeHistory[ri].date);
      // With the setting on and seqNo 12 this gives "No.<big>12"; with seqNo -1, or the setting
      // off, the position is used instead, e.g. ri 0 gives "No.<big>1". The <big> tag is closed on
      // the next line.
      String disp = (use_seqno) ?
        ((CardData.cards[ticketState.index].chargeHistory[ri].seqNo >= 0) ?
          "No.<big>" + CardData.cards[ticketState.index].chargeHistory[ri].seqNo : "No.<big>" + (ri + 1))
        : "No.<big>" + (ri + 1);
      setting.put("num", Html.fromHtml(disp + "</big>　" + stationHelper.formatDate(dlv[0], dlv[1], dlv[2]) + stationFormatter.formatDate(mainActivity, true, dlv[0], dlv[1], dlv[2])));

      // 駅またはバス情報文字列を生成
      String result = (MainActivity.flags.restricted && ri > 0) ? "<small><small><small><small><tt><b>--:--</b></tt></small></small></small></small> " + "<small><small>💰</small></small>" : describeRoute(ticketState.index, ri);
      setting.put("station", Html.fromHtml(result));

      // 金額表示の整形
      String cost = "<small>" + getString(R.string.type_cost) + " </small>";
      if (MainActivity.flags.restricted && ri > 0) {
        cost += "<small>💰</small>";
      } else {
        // Shows the absolute value of amount plus premium; e.g. amount 1000 and premium 100 give
        // "1,100" in a comma-grouping locale, followed by "(1,000 + premium 100)" because the
        // premium is above 0.
        cost += format.format(Math.abs(CardData.cards[ticketState.index].chargeHistory[ri].amount + CardData.cards[ticketState.index].chargeHistory[ri].premium)) + getString(R.string.text_yen);
        if (CardData.cards[ticketState.index].chargeHistory[ri].premium > 0) {
          cost += "<small> (";
          cost += format.format(Math.abs(CardData.cards[ticketState.index].chargeHistory[ri].amount));
          cost += getString(R.string.text_yen);
          cost += " + ";
          cost += getString(R.string.text_premium) + format.format(CardData.cards[ticketState.index].chargeHistory[ri].premium) + getString(R.string.text_yen) + ")</small>";
        }
      }
      setting.put("price", Html.fromHtml(cost));
      charges.add(setting);
    }
    return charges;
  }

  // 文字列の有無判定
  public boolean isBlank(String text) {
    return (text == null || text.length() == 0) ? true : false;
  }

  // 履歴なしメッセージリストを作成
  public List<Map<String, ?>> buildEmptyHistory() {

    List<Map<String, ?>> charges = new ArrayList<Map<String, ?>>();
    Map<String, Object> setting = new HashMap<String, Object>();
    String msg = getString(R.string.nohistoryinfo);

    // 固定メッセージ生成
    setting.put("msg", msg);
    charges.add(setting);

    return charges;
  }
}
