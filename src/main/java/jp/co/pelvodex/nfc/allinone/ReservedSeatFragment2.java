/*
 * Shows the current card's reserved-seat record as a list. onCreateView takes the activity and
 * card data from MainActivity and ends the process if either is missing. It shows a no-seat
 * message when the reservation is absent or blocks[0][0] and blocks[0][1] are both 0. Otherwise it
 * opens the station database and fills a SimpleAdapter from buildSeatRows: one header row with
 * date, fares and ticket number, then one row per leg with stations, times, train and seat, each
 * an HTML-rendered CharSequence under the key "station".
 */
package jp.co.pelvodex.nfc.allinone;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReservedSeatFragment2 extends Fragment {
    /**
     * Static, so this reference is shared by every instance and replaced on each onCreateView
     * call.
     */
    private static MainActivity activity = null;
    View rootView = null;
    private CardData state = null;
    ListView seatList = null;

    SimpleAdapter adapter = null;
    /**
     * Created only when a reservation is shown, so on the no-seat path it stays null.
     */
    private StationDatabaseHelper seatDb = null;

    private HolidayCalendar holder = new HolidayCalendar();

    public ReservedSeatFragment2() {
        setHasOptionsMenu(true);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
            ) {
        ReservedSeatFragment2.activity = MainActivity.instance;
        this.state = MainActivity.cardReader;
        // Without the shared state the app cannot continue, so it is terminated
        if (ReservedSeatFragment2.activity == null || this.state == null) {
            if (ReservedSeatFragment2.activity != null) {
                ReservedSeatFragment2.activity.finish();
            }
            Process.killProcess(Process.myPid());
            while (true) ;
        }

        this.rootView = inflater.inflate(R.layout.fragment_reservedseat, null);
        this.seatList = (ListView) rootView.findViewById(R.id.seatlistView);

        // This check must come before buildSeatRows, which dereferences the reservation without
        // any null test.
        if (
                CardData.cards[this.state.index].reservation == null ||
                        (
                                CardData.cards[this.state.index].reservation.blocks[0][0] == 0 &&
                                        CardData.cards[this.state.index].reservation.blocks[0][1] == 0
                                )
                ) {
            this.seatList.setVisibility(View.GONE);
            ((TextView)this.rootView.findViewById(R.id.textnoseat)).setVisibility(View.VISIBLE);
            return this.rootView;
        }
        // The database version comes from an integer resource and is handed to the helper's
        // constructor.
        int stationVersion = activity.getResources().getInteger(R.integer.db_cyberne_train_version);
        this.seatDb = new StationDatabaseHelper(activity, stationVersion);

        // Only the "station" key is bound, to the seatInfo view of each item_reserved row, and
        // TextViewBinder7 does the binding.
        this.adapter = new SimpleAdapter(
                activity,
                buildSeatRows(),
                R.layout.item_reserved,
                new String[] {"station"},
                new int[] {R.id.seatInfo});

        this.adapter.setViewBinder(new TextViewBinder7(this));
        this.seatList.setAdapter(this.adapter);
        this.seatList.requestLayout();
        this.seatList.setOnTouchListener(new SeatListTouchListener(this));

        this.adapter.notifyDataSetChanged();

        return this.rootView;
    }
    /**
     * Builds the rows and, as a side effect, writes each looked-up station name back into the
     * card's reservation segments. Needs activity, state and seatDb set by onCreateView and a
     * non-null reservation.
     */
    public List<Map<String, ?>> buildSeatRows() {
        // Uses the default locale's number format, so a fare of 14720 appears as 14,720 in a
        // locale that groups thousands.
        NumberFormat dformat = NumberFormat.getNumberInstance();
        List<Map<String, ?>> rows = new ArrayList<>();
        // The three parts from splitDate go, unchanged and in order, to both date formatters
        // below.
        int[] date = activity.nfcReader.splitDate(CardData.cards[this.state.index].reservation.date);
        String line = activity.nfcReader.formatDate(date[0], date[1], date[2]);
        line += this.holder.formatDate(activity, true, date[0], date[1], date[2]);
        line += "<br>";
        line += "&yen;";
        line += dformat.format(CardData.cards[this.state.index].reservation.fare);
        line += " <small><small>(";
        line += getString(R.string.type_face);
        line += "&yen;";
        line += dformat.format(CardData.cards[this.state.index].reservation.baseFare);
        line += getString(R.string.text_space);
        line += getString(R.string.type_tokkyu);
        line += "&yen;";
        line += dformat.format(CardData.cards[this.state.index].reservation.expressFee);
        line += ")</small></small>";
        line += "<br>";
        line += " <small><small><small>";
        line += getString(R.string.text_tokkyuken_no);
        line += " </small>";
        line += CardData.cards[this.state.index].reservation.ticketNo;
        line += "</small></small>";
        Map<String, Object> map = new HashMap<>();
        map.put("station", Html.fromHtml(line));
        rows.add(map);

        // At most three legs are listed, and the loop stops at the first leg whose departure code
        // is 0.
        for(int i=0; i<3; i++) {
            map = new HashMap<>();
            // get(0) takes the first match; an empty result throws IndexOutOfBoundsException.
            ArrayList<CardData.BusStop> stations = this.seatDb
                    .queryStations(0, CardData.cards[this.state.index].reservation.segments[i].fromCode, CardData.cards[this.state.index].reservation.date, true);
            // Written back into the segment, so later readers of CardData see the looked-up name
            // too.
            CardData.cards[this.state.index].reservation.segments[i].fromName = stations.get(0).name;
            // Kept in its own variable because the padding below is measured from the displayed
            // departure name, including the no-name fallback.
            String name = this.state.isEmpty(CardData.cards[this.state.index].reservation.segments[i].fromName)?
                    getString(R.string.text_noname):CardData.cards[this.state.index].reservation.segments[i].fromName;
            line = name;
            line += "　▷　";
            stations = this.seatDb
                    .queryStations(0, CardData.cards[this.state.index].reservation.segments[i].toCode, CardData.cards[this.state.index].reservation.date, true);
            CardData.cards[this.state.index].reservation.segments[i].toName = stations.get(0).name;
            line += this.state.isEmpty(CardData.cards[this.state.index].reservation.segments[i].toName)?
                    getString(R.string.text_noname):CardData.cards[this.state.index].reservation.segments[i].toName;
            line += "<br>";

            // Times appear only for legs that have a train name; a leg without one gets the
            // unreserved-seat text further down.
            if (! this.state.isEmpty(CardData.cards[this.state.index].reservation.segments[i].trainName)) {
                // padding that lines the arrival time up with the departure station name
                int fillSize = 0;
                try {
                    // 6 + bytes - 5 - 1 equals the byte length of the cleaned name in Windows-31J;
                    // if that charset is unsupported, fillSize stays 0 and no padding is added.
                    fillSize = 6 + activity.nfcReader
                            .cleanText(name).getBytes("Windows-31J").length - 5 - 1;
                }
                catch (UnsupportedEncodingException e) {}
                line += "<small>";
                line += activity.nfcReader.formatTime(CardData.cards[this.state.index].reservation.segments[i].departTime);
                line += "<small><small>";
                line += getString(R.string.text_hatsu);
                line += getString(R.string.text_space);
                line += "</small></small></small>";
                // One text_space is added per two bytes. A 6-byte name adds three and leaves
                // fillSize at 0. A 5-byte name also adds three but leaves -1, so the single space
                // below covers the odd byte.
                for (; fillSize > 0; fillSize -= 2) {
                    line += getString(R.string.text_space);
                }
                if (fillSize != 0) {
                    line += " ";
                }
                line += "<small>";
                line += activity.nfcReader.formatTime(CardData.cards[this.state.index].reservation.segments[i].arriveTime);
                line += "<small><small>";
                line += getString(R.string.text_chaku);
                line += "</small></small></small>";
                line += "<br>";
            }
            line += "<small><small><small><small><small><small> <br>";
            line += "</small></small></small></small></small></small>";
            // Because the break comes before rows.add, the text built for a zero-code leg is
            // discarded. The database has already been queried for code 0 above, so that lookup
            // must still return at least one row.
            int carNo = CardData.cards[this.state.index].reservation.segments[i].fromCode;
            if (carNo == 0) {
                break;
            }
            // An empty train name adds nothing here and takes the unreserved branch below.
            line += CardData.cards[this.state.index].reservation.segments[i].trainName;

            if (this.state.isEmpty(CardData.cards[this.state.index].reservation.segments[i].trainName)) {
                line += getString(R.string.unreserved_seat);
            }
            else {
                line += " <br>";
                line += CardData.cards[this.state.index].reservation.segments[i].carNumber + "<small><small>号車</small></small> ";
                line += CardData.cards[this.state.index].reservation.segments[i].seatRow + "<small><small>番</small></small> ";
                // seatColumn counts from 1, so 1 gives 'A' and 4 gives 'D'.
                line += (char)((CardData.cards[this.state.index].reservation.segments[i].seatColumn)+('A'-1));
                line += "<small><small>席</small></small>";
                line += " <br>";
                line += " <small><small><small>";
                line += getString(R.string.text_yoyaku_code);
                line += " </small>";
                line += CardData.cards[this.state.index].reservation.segments[i].reserveCode;
                line += "</small></small>";
            }
            // Each leg becomes its own row after the header, so three complete legs give four
            // rows.
            map.put("station", Html.fromHtml(line));
            rows.add(map);
        }
        return rows;
    }
}
