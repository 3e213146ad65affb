/*
 * Shows the current card's history as a list inside a support fragment. onCreateView takes the
 * activity and card reader from MainActivity statics, chooses between a one-row placeholder list
 * and a list built from the history items, and attaches a view binder and touch listener.
 * buildFolderItems turns each timed history item into a name/info row of HTML-styled text.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.pelvodex.nfc.allinone.CardData.History.HistoryItem;

public class KazasuFolderFragment extends Fragment {

    /**
     * Static, so it is shared by every instance and refreshed on each onCreateView.
     */
    private static MainActivity mainActivity = null;
    private CardData cardData = null;

    View rootView;
    ListView listView;
    SimpleAdapter adapter;

    public KazasuFolderFragment() {
        // Reports that this fragment has options menu items.
        setHasOptionsMenu(true);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mainActivity = MainActivity.instance;
        cardData = MainActivity.cardReader;

        // Without both the activity and the card data nothing can be shown, so the activity is
        // finished and the process killed; the empty loop blocks until the kill takes effect.
        if ((mainActivity == null) ||
                (cardData == null)) {

            if (mainActivity != null) {
                mainActivity.finish();
            }

            Process.killProcess(Process.myPid());
            while (true);
        }

        // Inflated with no parent, so the root's layout parameters are not resolved against one;
        // the annotation silences the lint warning for this.
        rootView = inflater.inflate(R.layout.fragment_kazasu_folder, null);

        listView = (ListView)rootView.findViewById(R.id.kazasulistView);


        // cards is indexed by the reader's current index; a null history gives the single
        // placeholder row instead of folder rows.
        if (CardData.cards[cardData.index].history == null) {

            String from[] = {"msg"};
            int to[] = {R.id.itemMsg};

            adapter = new SimpleAdapter(mainActivity, buildEmptyItems(), R.layout.item_history0, from, to);
        } else {

            String from[] = {"name", "info"};
            int to[] = {R.id.kazasuName, R.id.kazasuInfo};

            adapter = new SimpleAdapter(mainActivity, buildFolderItems(), R.layout.item_kazasu_folder, from, to);
        }

        adapter.setViewBinder(new TextViewBinder5(this));
        listView.setAdapter(adapter);
        listView.requestLayout();
        listView.setOnTouchListener(new ListTouchListener(this));
        adapter.notifyDataSetChanged();

        return rootView;
    }

    /**
     * True for null or zero-length strings.
     */
    public boolean isEmpty(String s) {

        boolean empty = false;

        if (s == null) {

            empty = true;

        } else if (s.length() == 0) {

            empty = true;
        }

        return empty;
    }

    /**
     * Only valid when the current card's history is non-null. Items with time 0 are skipped.
     * Untitled items show the no-name text and an empty info line. Otherwise info is the subtitle
     * in doubly small text plus a line break, then detail, e.g. subtitle A and detail B give
     * <small><small>A</small></small><br>B. Values are Spanned objects, not Strings.
     */
    public List<Map<String, ?>> buildFolderItems() {

        List<Map<String, ?>> listItems = new ArrayList<Map<String, ?>>();

        for (HistoryItem historyItem : CardData.cards[cardData.index].history.items) {

            if (historyItem.time != 0) {

                Map<String, Object> item = new HashMap<String, Object>();
                String infoTxt = "";

                if (isEmpty(historyItem.title)) {

                    item.put("name", mainActivity.getString(R.string.text_noname));
                    item.put("info", "");

                } else {

                    if (!isEmpty(historyItem.subtitle)) {

                        infoTxt += "<small><small>" + historyItem.subtitle + "</small></small>" +"<br>";
                    }
                    infoTxt += historyItem.detail;

                    item.put("name", Html.fromHtml(historyItem.title));
                    item.put("info", Html.fromHtml(infoTxt));
                }
                listItems.add(item);
            }
        }
        return listItems;
    }

    /**
     * One row keyed msg, matching the from array used with item_history0.
     */
    public List<Map<String, ?>> buildEmptyItems() {

        List<Map<String, ?>> listItems = new ArrayList<Map<String, ?>>();
        Map<String, Object> item = new HashMap<String, Object>();

        item.put("msg", getString(R.string.nohistoryinfo));
        listItems.add(item);

        return listItems;
    }
}
