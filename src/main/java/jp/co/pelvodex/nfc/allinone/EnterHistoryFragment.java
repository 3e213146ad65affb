/*
 * Shows a card's gate (entry and exit) history as a list and lets a long press open station
 * details or a report screen. onCreateView takes the shared card and helper objects from
 * MainActivity. It then fills a SimpleAdapter either from buildStationItems or from a single
 * no-history row. buildStationItems records in the static stationIndexes and gateRows which list
 * positions are gate rows and which log record each came from. onCreateContextMenu reads that
 * mapping to set selectedIndex and rebuild menuEntries, and onContextItemSelected uses both, so
 * the list must be built before a menu opens and the menu before an item is chosen.
 */
package jp.co.pelvodex.nfc.allinone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnterHistoryFragment extends Fragment
{
    /**
     * Static copy of MainActivity.instance, set again on every onCreateView and shared by every
     * instance of this fragment.
     */
    private static MainActivity activity;
    /**
     * Card reader state; cardData.index selects the entry of the static CardData.cards array that
     * every method here reads.
     */
    private CardData cardData;
    /**
     * Helper taken from MainActivity.nfcReader that formats dates, times, names, station numbers,
     * histories and HTML text for the rows.
     */
    private AppHelper formatter;
    /**
     * Station entries of the record under the context menu, in the order their items 200 to 204
     * were numbered, so item ID minus 200 is the list index.
     */
    static ArrayList<CardData.BusStop> menuEntries;
    /**
     * Maps each gate row's list position to its index in log.records; filled by buildStationItems
     * and read by onCreateContextMenu.
     */
    static int [] stationIndexes = new int [6];
    /**
     * Number of gate rows at the start of the last built list.
     */
    static int gateRows = 0;
    /**
     * Log record index chosen by the last context menu, or -1 before any; the report item (ID 205)
     * does nothing while it is negative.
     */
    static int selectedIndex = -1;
    SimpleAdapter listAdapter;
    ListView listView;
    View rootView;
    /**
     * Supplies the extra text appended after each gate row's formatted date.
     */
    private HolidayCalendar fareCalculator = new HolidayCalendar ();

    public EnterHistoryFragment ()
    {
        super();
        setHasOptionsMenu ( true );
        // Creating the list here means onContextItemSelected never finds menuEntries null, even
        // before any context menu was built.
        resetMenuEntries ();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {

        rootView = inflater.inflate ( R.layout.fragment_enter, null );
        // The fragment cannot work without the shared activity state, so the process is terminated
        activity = MainActivity.instance;
        if ( activity == null )
        {
            Process.killProcess ( Process.myPid () );
            // The empty loop keeps this method from returning while the kill takes effect, so
            // nothing below runs with missing state.
            for ( ; ; ) ;
        }

        // Missing card data or helper is handled the same way, except that the activity is
        // finished first.
        cardData = MainActivity.cardReader;
        if ( cardData == null )
        {
            if ( activity != null )
                activity.finish ();
            Process.killProcess ( Process.myPid () );
            for ( ; ; ) ;
        }
        formatter = MainActivity.nfcReader;
        if ( formatter == null )
        {
            if ( activity != null )
                activity.finish ();
            Process.killProcess ( Process.myPid () );
            for ( ; ; ) ;
        }

        // The explanatory text is set only for card types other than NICEPASS, IC_E_CARD and
        // DESUCA.
        if ( CardData.cards [ cardData.index ].details.header.type != CardData.CardType.NICEPASS &&
             CardData.cards [ cardData.index ].details.header.type != CardData.CardType.IC_E_CARD &&
             CardData.cards [ cardData.index ].details.header.type != CardData.CardType.DESUCA )
        {
            String str = getString ( R.string.enter_setsumei );
            if ( str != null )
            {
                // The resource text holds escaped angle brackets; turning them back into real tags
                // lets Html.fromHtml render them as markup, so "&lt;b&gt;" becomes bold.
                str = str.replaceAll ( "&lt;", "<" ).replaceAll ( "&gt;", ">" );
                TextView desc = (TextView)rootView.findViewById ( R.id.textentersetsumei );
                desc.setText ( Html.fromHtml ( str ) );
            }
        }

        listView = (ListView)rootView.findViewById ( R.id.enterlistView );
        // A station list is shown for the three gate card types, or for any card whose first log
        // record has a nonzero gate code; every other case gets the single no-history row.
        if ( CardData.cards [ cardData.index ].details.header.type == CardData.CardType.NICEPASS ||
             CardData.cards [ cardData.index ].details.header.type == CardData.CardType.IC_E_CARD ||
             CardData.cards [ cardData.index ].details.header.type == CardData.CardType.DESUCA ||
            ( CardData.cards [ cardData.index ].log != null && CardData.cards [ cardData.index ].log.records [ 0 ].gateCode != 0 ) )
        {
            // Station rows and the context menu need a log; without one, even the gate card types
            // fall back to the no-history row.
            if ( CardData.cards [ cardData.index ].log != null )
            {
                listAdapter =
                        new SimpleAdapter ( activity, buildStationItems (),
                                R.layout.item_enter,
                                new String []{ "num", "stationtime", "stationname" },
                                new int []{ R.id.enterDate, R.id.enterStationTime, R.id.enterStationName });
                // Registered only on this path, so long presses on the no-history row never open a
                // menu.
                registerForContextMenu ( listView );
            }
            else
                listAdapter =
                        new SimpleAdapter ( activity, buildEmptyHistoryItems (),
                                R.layout.item_history0,
                                new String []{ "msg" },
                                new int []{ R.id.itemMsg });
        }
        else
        {
            listAdapter =
                    new SimpleAdapter ( activity, buildEmptyHistoryItems (),
                            R.layout.item_history0,
                            new String []{ "msg" },
                            new int []{ R.id.itemMsg });
        }

        listAdapter.setViewBinder ( new ViewTextBinder ( this ) );
        listView.setAdapter ( listAdapter );
        listView.invalidate ();
        listView.requestLayout ();
        listView.setOnTouchListener ( new ListTouchListener ( this ) );
        listAdapter.notifyDataSetChanged ();

        return rootView;
    }

    /**
     * Maps a record direction to its label: null gives an empty string, IN and LASTIN share one
     * label, and any direction not listed gets the combined in/out label.
     */
    public String getOperationLabel ( CardData.Direction direction )
    {
        if ( direction == null )
            return "";

        switch ( direction )
        {
            case MIDWAY:
                return getString ( R.string.text_op_mid );
            case IN:
            case LASTIN:
                return getString ( R.string.text_op_in );
            case OUT:
                return getString ( R.string.text_op_out );
            default:
                return getString ( R.string.text_op_io );
        }
    }

    @Override
    public boolean onContextItemSelected ( MenuItem item )
    {
        Intent intent;

        int code = item.getItemId ();
        switch ( code )
        {
            // IDs 200 to 204 are the station items from onCreateContextMenu; ID 202 gives index 2,
            // the third entry of menuEntries, whose detail dialog is opened. The size check
            // ignores IDs with no matching entry.
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            {
                int index = item.getItemId () - 200;
                if ( index < menuEntries.size () )
                {
                    CardData.BusStop busStop = menuEntries.get ( index );
                    new StationInfoDialog ( activity, cardData, busStop ).showInfoDialog ();
                }
            }
            return true;
            // ID 205 is the report item. It opens EnterSelectActivity only when a record was
            // chosen, the card has a log, and selectedIndex is below the number of rides.
            case 205:
            {
                if ( selectedIndex < 0 )
                    return true;

                if ( CardData.cards [ cardData.index ].log == null )
                    return true;

                if ( selectedIndex >= CardData.cards [ cardData.index ].rides.size () )
                    return true;
                intent = new Intent ( activity, EnterSelectActivity.class );

                String cardName;
                // A user-given card name wins; the header's name is used when it is null or empty.
                if ( !isEmpty ( cardData.cardName( cardData.index ) ) )
                    cardName = cardData.cardName( cardData.index );
                else
                    cardName = CardData.cards [ cardData.index ].details.header.name;
                intent.putExtra ( "cardname", cardName );
                // "entsize" carries the count of all log records, gate or not, as a decimal
                // string.
                intent.putExtra ( "entsize", String.format ( "%d", CardData.cards [ cardData.index ].log.records.length ) );
                // Suffix for the per-station extras; it grows only when a station is written, so
                // keys run gate_sta_name10, gate_sta_name11 and so on without gaps.
                int n = 0;

                // Every record of the log is exported, not only the selected one; records without
                // stations are skipped, and only records with a nonzero gate code write extras.
                for (int i = 0; i < CardData.cards [ cardData.index ].log.records.length; i++ )
                {
                    if ( CardData.cards [ cardData.index ].log.records [ i ].stations == null ||
                         CardData.cards [ cardData.index ].log.records [ i ].stations.size () == 0 )
                        continue;
                    int j = 0;
                    for ( CardData.BusStop station : CardData.cards [ cardData.index ].log.records [ i ].stations )
                    {
                        if ( CardData.cards [ cardData.index ].log.records [ i ].gateCode != 0 )
                        {
                            intent.putExtra ( "gate_sta_inout" + n,
                                    getOperationLabel ( CardData.cards [ cardData.index ].log.records [ i ].direction ) );
                            // An empty primary name is sent as the no-name text only for a
                            // record's first station; later empty-named stations are skipped
                            // without using a suffix.
                            if ( station.name1 != null && station.name1.length () == 0 )
                            {
                                if ( j != 0 )
                                    continue;
                                intent.putExtra ( "gate_sta_name1" + n, getString ( R.string.text_noname ) );
                            }
                            else
                            {
                                intent.putExtra ( "gate_sta_name1" + n, station.name1 );
                                intent.putExtra ( "gate_sta_kana1" + n, station.kanaName );
                                intent.putExtra ( "gate_sta_roma1" + n, station.romaName );
                                intent.putExtra ( "gate_sta_name2" + n, station.subName );
                                intent.putExtra ( "gate_sta_kana2" + n, station.kanaSubName );
                                intent.putExtra ( "gate_sta_roma2" + n, station.romaSubName );
                                intent.putExtra ( "gate_sta_name3" + n, station.suppleName );
                                intent.putExtra ( "gate_sta_kana3" + n, station.kanaSuppleName );
                                intent.putExtra ( "gate_sta_roma3" + n, station.romaSuppleName );
                            }
                            // Codes are sent as four-digit uppercase hex: gate code 255 becomes
                            // "00FF" and 0x1A2B becomes "1A2B".
                            intent.putExtra ( "gate_ent_id1" + n, String.format ( "%04X", CardData.cards [ cardData.index ].log.records [ i ].gateCode ) );
                            intent.putExtra ( "gate_sta_id1" + n, String.format ( "%04X", CardData.cards [ cardData.index ].log.records [ i ].stationCode ) );
                            intent.putExtra ( "gate_ent_id2" + n, station.entranceId );
                            intent.putExtra ( "gate_sta_id2" + n, station.stationId );
                            intent.putExtra ( "gate_sta_date" + n, Integer.toString ( CardData.cards [ cardData.index ].log.records [ i ].date ) );
                            intent.putExtra ( "gate_sta_time" + n, formatter.formatTime ( CardData.cards [ cardData.index ].log.records [ i ].time ) );
                            intent.putExtra ( "gate_sta_area" + n, station.area );
                            intent.putExtra ( "gate_sta_idx" + n, station.index );
                            intent.putExtra ( "gate_sta_start" + n, station.start );
                            intent.putExtra ( "gate_sta_end" + n, station.end );
                            intent.putExtra ( "gate_sta_vehicle" + n, station.vehicleCode );
                            intent.putExtra ( "gate_sta_rcomp1" + n, station.company1 );
                            intent.putExtra ( "gate_sta_rcomp2" + n, station.company2 );
                            intent.putExtra ( "gate_sta_line" + n, station.line );
                            intent.putExtra ( "gate_sta_keito" + n, station.lineType );
                            intent.putExtra ( "gate_sta_ekinum" + n, station.ekiNumber );
                            intent.putExtra ( "gate_sta_addr" + n, station.address );
                            intent.putExtra ( "gate_sta_coord" + n, station.coordinate );
                            n++;
                        }
                        j++;
                    }
                }

                // "datas" joins the formatted histories of the log, then of each trip, then of the
                // first ride, in that order, leaving out any that are null or empty.
                StringBuilder stringBuilder =
                    new StringBuilder ();
                if ( CardData.cards [ cardData.index ].log != null &&
                     CardData.cards [ cardData.index ].log.historyList != null &&
                     CardData.cards [ cardData.index ].log.historyList.size () > 0 )
                    stringBuilder.append ( formatter.formatHistory ( CardData.cards [ cardData.index ].log.historyList, false ) );
                if ( CardData.cards [ cardData.index ].trips.size () > 0 )
                    for ( CardData.GateBusInfo bus : CardData.cards [ cardData.index ].trips )
                        if ( bus.history != null )
                            stringBuilder.append ( formatter.formatHistory ( bus.history, false ) );
                if ( CardData.cards [ cardData.index ].rides.size () > 0 )
                    if ( CardData.cards [ cardData.index ].rides.get ( 0 ).rideHistory != null )
                        stringBuilder.append ( formatter.formatHistory ( CardData.cards [ cardData.index ].rides.get ( 0 ).rideHistory, false ) );
                intent.putExtra ( "datas", stringBuilder.toString () );
                startActivity ( intent );

                return true;
            }
        }

        // Any other item ID goes to the default handling.
        return super.onContextItemSelected ( item );
    }

    /**
     * Transport note of station j in record index, or "" when index is past the records or the
     * record has no stations. The card log must be non-null, and j must be a valid position in
     * that record's station list.
     */
    public String getStationNote ( int index, int j )
    {
        if ( index >= CardData.cards [ cardData.index ].log.records.length )
            return "";
        if ( CardData.cards [ cardData.index ].log.records [ index ].stations == null ||
             CardData.cards [ cardData.index ].log.records [ index ].stations.size () == 0 )
            return "";

        return getTransportNote ( CardData.cards [ cardData.index ].log.records [ index ].stations.get ( j ) );
    }

    /**
     * The transport kind of a station, as its row and its menu caption show it.
     */
    String getTransportNote ( CardData.BusStop station )
    {
        // The vehicle code is looked up and formatted with ActionKind.UNKNOWN, so the note depends
        // on the station's vehicle code alone.
        return cardData.formatTransport(
                cardData.findTransport( station.vehicleCode ),
                CardData.ActionKind.UNKNOWN, true );
    }

    /**
     * True for null or zero length; used for names, codes and formatted text alike.
     */
    public boolean isEmpty ( String s )
    {
        if ( s == null )
            return true;
        if ( s.length () == 0 )
            return true;
        return false;
    }

    /**
     * Builds rows in a fixed order: one per gate record, then one per fare slot that has a fare or
     * surcharge, then a last-status row unless the log action is INVALID, then a gate-status row
     * for the three gate card types. The card's log must be non-null.
     */
    public List < Map <String, ?> > buildStationItems ()
    {
        String datetime1;
        String stationname;
        StringBuilder builder;
        HashMap < String, Object > map;
        List < Map <String, ?> > resultItems = new ArrayList < Map <String, ?> > ();

        int gateCount = 0;
        SharedPreferences settings =
            PreferenceManager.getDefaultSharedPreferences ( activity );

        for ( int i = 0; i < CardData.cards [ cardData.index ].log.records.length; i++ )
        {
            if ( CardData.cards [ cardData.index ].log.records [ i ].gateCode != 0 )
            {
                // Gate rows come first, so their list positions are 0 to gateCount-1. Gate codes
                // in records 0, 2 and 3 give stationIndexes {0, 2, 3} and gateRows 3, so a long
                // press on position 1 maps to record 2.
                stationIndexes [ gateCount++ ] = i;

                map = new HashMap <String, Object> ();

                int [] mmdd = formatter.splitDate ( CardData.cards [ cardData.index ].log.records [ i ].date );
                // The operation label is shown large; for an IN record it gets a riding tag when
                // the log's action is GET_ON.
                datetime1 = "<big>" + getOperationLabel ( CardData.cards [ cardData.index ].log.records [ i ].direction );
                if ( CardData.cards [ cardData.index ].log.records [ i ].direction != null )
                switch ( CardData.cards [ cardData.index ].log.records [ i ].direction )
                {
                    case IN:
                        if ( CardData.cards [ cardData.index ].log.action == CardData.ActionKind.GET_ON )
                            datetime1 += "<small><font color=\"#ff7000\">&lt;" + getString ( R.string.text_riding ) + "&gt;</font></small>";
                        break;
                }
                datetime1 += "</big>";

                // Only a positive date is formatted; otherwise the "before" note appears when the
                // record's before flag is set, and nothing appears when it is not.
                if ( CardData.cards [ cardData.index ].log.records [ i ].date > 0 )
                {
                    datetime1 += "　" + formatter.formatDate ( mmdd [ 0 ], mmdd [ 1 ], mmdd [ 2 ] );
                    datetime1 += fareCalculator.formatDate ( activity, true, mmdd [ 0 ], mmdd [ 1 ], mmdd [ 2 ] );
                }
                else
                {
                    if ( CardData.cards [ cardData.index ].log.records [ i ].before )
                        datetime1 += "<small>" + getString ( R.string.text_before ) + "</small>";
                }

                map.put ( "num", Html.fromHtml ( datetime1 ) );

                // A negative time is shown as the placeholder "--:--".
                if ( CardData.cards [ cardData.index ].log.records [ i ].time < 0 )
                    datetime1 = "<small><small><small><small><tt><b>" + "--:--" + "</b></tt></small></small></small></small>";
                else
                    datetime1 = "<small><small><small><small><tt><b>" + formatter.formatTime ( CardData.cards [ cardData.index ].log.records [ i ].time ) + "</b></tt></small></small></small></small>";
                map.put ( "stationtime", Html.fromHtml ( datetime1 ) );

                // Set once a second named candidate is printed for the record, which adds the
                // duplicate-station warning below.
                boolean seen = false;
                if ( CardData.cards [ cardData.index ].log.records [ i ].stations != null &&
                        CardData.cards [ cardData.index ].log.records [ i ].stations.size () > 0 )
                {
                    int j = 0;
                    stationname = "";
                    for ( CardData.BusStop info : CardData.cards [ cardData.index ].log.records [ i ].stations )
                    {
                        // A candidate with a name shows transport note, name, station number and
                        // operator details; one with a null name contributes only the first
                        // candidate's company.
                        if ( info.name1 != null )
                        {
                            String stationName1;
                            if ( info.name1.length () == 0 )
                            {
                                // Empty-named candidates after the first are dropped; an
                                // empty-named first candidate shows the no-name text.
                                if ( j != 0 )
                                    continue;
                                stationName1 = getString ( R.string.text_noname );
                            }
                            else
                                stationName1 = formatter.formatName (
                                        false,
                                        info.name1, info.subName, "", info.suppleName,
                                        info.romaName, info.romaSubName, "", info.romaSuppleName );
                            // Candidates after the first are separated by an "or" line.
                            if ( j != 0 )
                            {
                                stationname += "<br><small><small><small><small>" + getString ( R.string.text_or ) + "</small></small></small></small><br>";
                                seen = true;
                            }

                            stationname += "<small><small>" + getTransportNote ( info ) + " </small></small>";
                            // A station index that parses to 90 or more puts a marker character
                            // before the name.
                            if ( !isEmpty ( info.index ) && formatter.toInt ( info.index ) >= 90 )
                                stationname += "\u2753";

                            stationname += stationName1;

                            // The station number appears in parentheses only when formatEkinum
                            // returns non-empty text.
                            String ekinum = formatter.formatEkinum ( info.ekiNumber );
                            if ( !isEmpty ( ekinum ) )
                            {
                                stationname += "<small><small><small><tt>";
                                stationname += "(" + ekinum + ")";
                                stationname += "</tt></small></small></small>";
                            }

                            stationname += " <small><small><small>";
                            // An empty company1 shows the no-name text, while a null company1
                            // shows nothing.
                            if ( !isEmpty ( info.company1 ) )
                                stationname += formatter.htmlText ( info.company1 );
                            else
                            if ( info.company1 != null )
                                stationname += getString ( R.string.text_noname );

                            if ( !isEmpty ( info.office ) )
                                stationname += " " + formatter.htmlText ( info.office );
                            if ( !isEmpty ( info.company2 ) )
                                stationname += " " + formatter.htmlText ( info.company2 );
                            if ( !isEmpty ( info.line ) )
                                stationname += " " + formatter.htmlText ( info.line );
                            if ( !isEmpty ( info.lineType ) )
                                stationname += " " + formatter.htmlText ( info.lineType );
                            stationname += "</small></small></small>";
                        }
                        else
                        {
                            if ( info.company1 != null )
                            {
                                if ( j == 0 )
                                {
                                    stationname += formatter.htmlText ( info.company1 );
                                    if ( isEmpty ( info.company1 ) )
                                        stationname += getString ( R.string.text_noname );
                                }
                            }
                        }
                        j++;
                    }
                }
                else
                {
                    // Records without stations end up showing the no-name text after an empty
                    // note.
                    stationname = "<small><small>" + getStationNote ( i, 0 ) + " </small></small>";
                    if ( CardData.cards [ cardData.index ].log.records [ i ].stations != null &&
                         CardData.cards [ cardData.index ].log.records [ i ].stations.size () > 0 )
                    {
                        stationname += CardData.cards [ cardData.index ].log.records [ i ].stations.get ( 0 ).company1;
                        if ( isEmpty ( CardData.cards [ cardData.index ].log.records [ i ].stations.get ( 0 ).company1 ) )
                            stationname += getString ( R.string.text_noname );
                    }
                    else
                        stationname += getString ( R.string.text_noname );
                }

                if ( seen )
                {
                    boolean duplicable = settings.getBoolean ( "setting_station_dup", false );
                    // The warning is hidden only when both formatter.isPremium() and the
                    // setting_station_dup preference are true.
                    if ( !formatter.isPremium () || !duplicable )
                        stationname += "<small><small><small><br><br><font color=\"#ff8000\"><b>⚠</b></font> " + getString ( R.string.text_dup_station ) + "</small></small></small>";
                }

                map.put ( "stationname", Html.fromHtml ( stationname ) );

                resultItems.add ( map );
            }
        }

        // Saved before the fare and status rows are added, so positions from gateRows on are rows
        // that onCreateContextMenu ignores.
        gateRows = gateCount;
        // Empty slots are skipped, but labels keep the slot number: slot 2 is labeled type_cost
        // followed by 3 even if slots 0 and 1 were skipped.
        for ( int i = 0; i < CardData.cards [ cardData.index ].log.fares.length; i++ )
        {
            if ( CardData.cards [ cardData.index ].log.fares [ i ].fare > 0 ||
                 CardData.cards [ cardData.index ].log.fares [ i ].surcharge > 0 )
            {
                map = new HashMap<String, Object>();
                datetime1 = "<big>" + getString ( R.string.type_cost ) + ( i + 1 ) + "</big>";
                map.put ( "num",Html.fromHtml( datetime1 ) );

                stationname = "<small><small>\uD83D\uDC5B </small></small>";
                // Fare 210 with surcharge 50 shows 210 yen followed by a smaller "(50 yen)".
                stationname += CardData.cards [ cardData.index ].log.fares [ i ].fare + "<small>" + getString ( R.string.text_yen );
                if ( CardData.cards [ cardData.index ].log.fares [ i ].surcharge > 0 )
                    stationname += "<small> (" + CardData.cards [ cardData.index ].log.fares [ i ].surcharge + getString ( R.string.text_yen ) + ")</small>";
                stationname += "</small>";
                map.put( "stationname", Html.fromHtml ( stationname ) );

                resultItems.add( map );
            }
        }

        if ( CardData.cards [ cardData.index ].log.action != CardData.ActionKind.INVALID )
        {
            map = new HashMap <String, Object> ();
            datetime1 = "<big>" + getString ( R.string.text_laststatus ) + "</big>";
            map.put ( "num", Html.fromHtml ( datetime1 ) );

            // Payment is fixed to CASH, and only field 1 of the text from formatFare is shown.
            CardData.PaymentMethod payment = CardData.PaymentMethod.CASH;
            stationname = "<small>";
            AppHelper.FieldSplitter splitter =
                    new AppHelper.FieldSplitter ( cardData.formatFare ( true, CardData.cards [ cardData.index ].details.header.type,
                            CardData.cards [ cardData.index ].log.action, payment) );
            stationname += splitter.get ( 1 );
            stationname += "</small>";
            map.put ( "stationname", Html.fromHtml ( stationname ) );

            resultItems.add ( map );
        }

        if ( CardData.cards [ cardData.index ].details.header.type == CardData.CardType.NICEPASS ||
             CardData.cards [ cardData.index ].details.header.type == CardData.CardType.IC_E_CARD ||
             CardData.cards [ cardData.index ].details.header.type == CardData.CardType.DESUCA )
        {
            map = new HashMap <String, Object> ();
            datetime1 = "<big>" + getString ( R.string.text_traingatestatus );
            datetime1 += "</big>";
            map.put ( "num", Html.fromHtml ( datetime1 ) );

            stationname = "<small>";
            // The entering flag picks either the highlighted entering text or the exit text.
            if ( CardData.cards [ cardData.index ].log.entering )
                stationname += "<font color=\"#ff7000\">" + getString ( R.string.text_entering ) + "</font>";
            else
                stationname += getString ( R.string.text_exit );
            stationname += "</small>";
            map.put ( "stationname", Html.fromHtml ( stationname ) );

            resultItems.add(map);
        }

        return resultItems;
    }

    /**
     * One row holding the no-history message under the "msg" key that the item_history0 adapter
     * binds.
     */
    public List <Map <String, ?>> buildEmptyHistoryItems ()
    {
        List <Map <String, ?>> items = new ArrayList <> ();

        Map <String, String> map = new HashMap <> ();
        map.put ( "msg", getString ( R.string.nohistoryinfo ) );

        items.add ( map );

        return items;
    }

    /**
     * A fresh list is assigned rather than the old one cleared.
     */
    public void resetMenuEntries ()
    {
        menuEntries = new ArrayList <CardData.BusStop> ();
    }

    @Override
    public void onCreateContextMenu ( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
    {
        super.onCreateContextMenu ( menu, v, menuInfo );

        int groupId = 0;

        // The cast holds because the menu is registered only on the ListView.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        int i = info.position;

        if ( CardData.cards [ cardData.index ].log == null )
            return;

        // Positions past the gate rows get no menu. The position is then mapped through
        // stationIndexes.
        if ( i >= gateRows )
            return;

        selectedIndex = stationIndexes [ i ];

        // Each station item's caption starts with the info mark and the transport note of the
        // record's first station.
        String caption = "<small><b><font color=\"#0080ff\">ⓘ</font></b> " + getStationNote ( selectedIndex, 0 ) + " </small>";
        int j = selectedIndex;

        boolean valid = false;
        if ( j < CardData.cards [ cardData.index ].log.records.length )
        {
            if ( CardData.cards [ cardData.index ].log.records [ j ].stations != null )
            {
                // Rebuilt for each menu so entry index k always matches item ID 200 + k of this
                // menu.
                resetMenuEntries ();

                int k = 0;
                for ( CardData.BusStop busStop : CardData.cards [ cardData.index ].log.records [ j ].stations )
                {
                    // Names are changed on the new BusStop built from the record's entry, not on
                    // the record's entry itself.
                    CardData.BusStop station = new CardData.BusStop ( busStop );
                    // A null name blanks the names, so no menu item is added, but the entry still
                    // takes slot k, keeping IDs and indexes aligned.
                    if ( busStop.name1 == null )
                    {
                        station.name1 = "";
                        station.subName = "";
                        station.romaName = "";
                    }
                    else
                    {
                        // An empty name on the first candidate becomes the no-name text; on later
                        // candidates it is skipped without taking a slot.
                        if ( busStop.name1.length () == 0 )
                        {
                            if ( k != 0 )
                                continue;
                            station.name1 = getString ( R.string.text_noname );
                            station.subName = "";
                            station.romaName = "";
                        }
                        // Becomes true once any candidate has a non-null name, which the report
                        // item needs.
                        valid = true;
                    }

                    // At most five items, IDs 200 to 204; candidates from the sixth on enter
                    // menuEntries but get no item, and 205 stays free for the report.
                    if ( !isEmpty ( station.name1 ) && k + 200 < 205 )
                    {
                        menu.add ( groupId, k + 200, 0,
                            Html.fromHtml ( caption +
                                    formatter.formatName ( station.name1, station.romaName ) ) );
                    }

                    // Added even when no item was shown, so menuEntries index keeps matching k.
                    menuEntries.add ( station );

                    k++;
                }
            }
        }

        // The report item is added only for reportable records that had at least one named
        // candidate.
        if ( CardData.cards [ cardData.index ].log.records [ j ].reportable )
        {
            if ( valid )
            {
                // On KitKat (API 19) and later the badge is plain; older versions color it red.
                String report =
                        ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
                                ? "<small>📛 </small>" :
                                "<small><font color=\"#ff0000\">📛</font> </small>";
                menu.add ( groupId, 205, 0,
                        Html.fromHtml ( report + getString ( R.string.text_report1 ) ) );
            }
        }
    }
}
