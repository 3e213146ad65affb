/*
 * Shows the seat reservation of the current card as a list. onCreateView takes the static
 * MainActivity instance and its cardReader. It then either shows the no-seat text or opens the
 * station database and fills a SimpleAdapter from buildSeatRows. The rows are Html-built text, so
 * the adapter gets a custom ViewBinder. Building the rows also writes the looked-up station names
 * back into the shared static CardData.cards entry.
 */
package jp.co.pelvodex.nfc.allinone;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the reservation for the card at reservation.index: one date row, then up to three
 * legs. If the reservation is missing or its first block pair is zero, a "no seat" text is shown instead.
 */
public class ReservedSeatFragment extends Fragment {
    /**
     * This field is static, so it is shared by every instance. It is reassigned on each
     * onCreateView.
     */
    static MainActivity mainActivity;
    /**
     * This is the reader from MainActivity.cardReader. The reservation data itself is read through
     * CardData.cards[reservation.index].
     */
    CardData reservation;
    View rootView;
    ListView seatListView;

    /**
     * This is only created on the path where there is a reservation. buildSeatRows depends on it.
     */
    private StationDatabaseHelper seatLoader;
    SimpleAdapter adapter;
    private HolidayCalendar stationFormatter = new HolidayCalendar();

    public ReservedSeatFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        mainActivity = MainActivity.instance;
        reservation = MainActivity.cardReader;

        // If either static is missing, the activity is finished and the process killed. The loop
        // after that keeps this method from returning a view.
        if(mainActivity == null || reservation == null) {
            if (mainActivity != null) mainActivity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            while (true) {}
        }

        rootView = paramLayoutInflater.inflate(R.layout.fragment_reservedseat, null);
        seatListView = (ListView)rootView.findViewById(R.id.seatlistView);

        // The || short-circuits, so blocks is only read once reservation is known to be non-null.
        if(CardData.cards[reservation.index].reservation == null || (CardData.cards[reservation.index].reservation.blocks[0][0] == 0 && CardData.cards[reservation.index].reservation.blocks[0][1] == 0)){
            seatListView.setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.textnoseat)).setVisibility(View.VISIBLE);
        }else{
            // seatLoader must be built before buildSeatRows runs on the next line, because every
            // leg lookup uses it.
            int v = mainActivity.getResources().getInteger((R.integer.db_cyberne_train_version));
            seatLoader = new StationDatabaseHelper(mainActivity, v);
            // Each row map has one key, "station", and that key is bound to R.id.seatInfo in
            // item_reserved.
            adapter = new SimpleAdapter(mainActivity, buildSeatRows(), R.layout.item_reserved, new String[] { "station" }, new int[] {R.id.seatInfo});
            adapter.setViewBinder(new TextViewBinder(this));
            seatListView.setAdapter(adapter);
            seatListView.requestLayout();
            seatListView.setOnTouchListener(new SeatListTouchListener(this));
            adapter.notifyDataSetChanged();
            seatListView.setOnItemLongClickListener(new TrainSeatLongClickListener(this));
        }
        return(rootView);
    }

    public CharSequence toHtmlText(String input){
        // The result is a Spanned rather than a String. SimpleAdapter's default text binding would
        // call toString and drop the markup, which is why a ViewBinder is set.
        return Html.fromHtml(input); // html text
    }

    /**
     * Row 0 is the date built from reservation.date. Each later row is one leg. This also overwrites
     * segments[i].fromName and toName in the shared CardData with the lookup results.
     */
    public List<Map<String, ?>> buildSeatRows()
    {
        List<Map<String, ?>> result = new ArrayList<Map<String, ?>>();

        Map<String, Object> map = new HashMap<String, Object>();

        // splitDate gives year, month and day in ymd[0..2]. The app's own date text is followed by
        // the HolidayCalendar text for the same day.
        int[] ymd = MainActivity.nfcReader.splitDate(CardData.cards[reservation.index].reservation.date);
        String seatName =  MainActivity.nfcReader.formatDate(ymd[0], ymd[1], ymd[2]) + stationFormatter.formatDate(mainActivity, true, ymd[0], ymd[1], ymd[2]);
        map.put("station", toHtmlText(seatName));

        result.add(map);
        // There are at most three legs. A leg whose fromCode is 0 ends the list, and that leg is
        // not added, so the result holds between one and four rows.
        for (int i = 0; i < 3; ++i) {
            map = new HashMap<String, Object>();
            seatName = "";

            // Only element 0 of the lookup is used, so queryStations must return at least one
            // element. get(0) on an empty list would throw.
            ArrayList<CardData.BusStop> stations = seatLoader.queryStations(0, CardData.cards[reservation.index].reservation.segments[i].fromCode, 0, true);
            // The name is written into the shared CardData before the fromCode check below. A
            // terminating leg therefore still gets its names written.
            CardData.cards[reservation.index].reservation.segments[i].fromName = stations.get(0).name;

            // An empty name is shown as the text_noname string.
            if(reservation.isEmpty(CardData.cards[reservation.index].reservation.segments[i].fromName))
                seatName += getString(R.string.text_noname);
            else
                seatName += CardData.cards[reservation.index].reservation.segments[i].fromName;

            seatName += "　▷　";

            stations = seatLoader.queryStations(0, CardData.cards[reservation.index].reservation.segments[i].toCode, 0, true);
            CardData.cards[reservation.index].reservation.segments[i].toName = stations.get(0).name;
            if(reservation.isEmpty(CardData.cards[reservation.index].reservation.segments[i].toName))
                seatName += getString(R.string.text_noname);
            else
                seatName += CardData.cards[reservation.index].reservation.segments[i].toName;
            // The break and the six nested small tags make a short spacer line between the
            // stations and the train details.
            seatName += "<br>";

            seatName += "<small><small><small><small><small><small> <br></small></small></small></small></small></small>";

            // This check comes after both lookups and the name writes. Moving it first would leave
            // those fields of the last leg unset.
            if(CardData.cards[reservation.index].reservation.segments[i].fromCode == 0) {
                break;
            }else{
                // An empty train name or a train number of 0 shows the unreserved-seat text
                // instead of car and seat.
                if(reservation.isEmpty(CardData.cards[reservation.index].reservation.segments[i].trainName) || CardData.cards[reservation.index].reservation.segments[i].trainNo == 0){
                    seatName += (mainActivity.getString(R.string.unreserved_seat));
                }else{
                    // Example: trainNo 5, carNumber 3, seatRow 7 and seatColumn 1 render as the
                    // train name, then "5号", then on a new line "3号車 7番 A席".
                    seatName += "<small>";
                    seatName += (CardData.cards[reservation.index].reservation.segments[i].trainName);
                    seatName += " </small>";
                    seatName += (CardData.cards[reservation.index].reservation.segments[i].trainNo);
                    seatName += "<small><small>号</small></small><br>";
                    seatName += (CardData.cards[reservation.index].reservation.segments[i].carNumber);
                    seatName += "<small><small>号車</small></small> ";
                    seatName += (CardData.cards[reservation.index].reservation.segments[i].seatRow);
                    seatName += "<small><small>番</small></small> ";
                    // Seat letter: seatColumn 1 gives 'A', 2 gives 'B'.
                    seatName += (char)(CardData.cards[reservation.index].reservation.segments[i].seatColumn + 64);
                    seatName += "<small><small>席</small></small>";
                }
            }
            // The row is stored as Html-parsed text, not the raw string.
            map.put("station", toHtmlText(seatName));
            result.add(map);
        }
        return result;
    }
}
