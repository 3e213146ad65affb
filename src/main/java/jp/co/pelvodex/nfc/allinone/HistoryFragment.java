/*
 * Shows the purchase history of the current card as a list. onCreateView reads the shared
 * MainActivity instance and card data, then counts the history entries with a positive date. It
 * binds either one row per such entry from buildHistoryRows or a single no-history row from
 * buildEmptyRows. Each history row is a map of styled text keyed to the item layout's views, and
 * DrawableImageGetter resolves the drawables named in img tags inside that text. The package name
 * must be set before the rows are built, since the image getter looks drawables up by it.
 */
package jp.co.pelvodex.nfc.allinone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.DisplayMetrics;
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

public class HistoryFragment extends Fragment {
    /**
     * Icon edge in scaled pixels; with a scaledDensity of 2.0 each inline image is bounded to 40
     * by 40 px.
     */
    private static int iconSize = 20;

    private String packageName;

    private CardData ticketData;

    /**
     * Static, so it is shared by every instance and set anew on each onCreateView.
     */
    private static MainActivity mainActivity;

    View rootView;

    SimpleAdapter adapter;

    ListView listView;

    /**
     * Its formatDate result is appended after the weekday text in each row's date cell.
     */
    private HolidayCalendar formatter = new HolidayCalendar();

    public class DrawableImageGetter implements Html.ImageGetter {
        Context context = null;

        public DrawableImageGetter(Context context) {
            this.context = context;
        }

        public Drawable getDrawable(String source) {
            // Looks up the drawable named in the img tag's src, so "osaifu" resolves to the
            // drawable of that name in this package.
            int id = getResources().getIdentifier(source, "drawable", HistoryFragment.this.packageName);
            Drawable d_draw = ContextCompat.getDrawable(HistoryFragment.mainActivity, id);
            // Bounds are needed for the image to draw inside the text; both sides use the same
            // scaled size.
            d_draw.setBounds(0, 0,
                    (int) (iconSize * getResources().getDisplayMetrics().scaledDensity),
                    (int) (iconSize * getResources().getDisplayMetrics().scaledDensity));

            return d_draw;
        }
    }

    public CharSequence toHtml(String src, DrawableImageGetter imageGetter) {
        CharSequence html = Html.fromHtml(src, imageGetter, null);

        return html;
    }

    @SuppressLint("DefaultLocale")
    public String formatTime(int param) {
        int[] result;

        // Negative times render as "--:--". Otherwise the first two values of timeParts print
        // zero-padded, so 9 and 5 give "09:05".
        if (param < 0) {
            return "--:--";
        }

        result = MainActivity.nfcReader.timeParts(param);

        return String.format("%02d:%02d", result[0], result[1]);
    }

    public List<Map<String, ?>> buildHistoryRows() {
        List<Map<String, ?>> rows = new ArrayList<>();

        NumberFormat nf = NumberFormat.getNumberInstance();

        Map<String, Object> map_master;

        String str_html1;
        String str_html2;
        String str_html3;
        String str_html4;
        String str_template;

        int elem_count = 0;

        DrawableImageGetter imageGetter = new DrawableImageGetter(mainActivity.getApplicationContext());

        // Entries with a non-positive date are skipped and elem_count counts only the entries
        // kept, so the k-th dated entry is paired with the k-th info item.
        if (CardData.cards[ticketData.index].histories.size() > 0) {
            for (CardData.HistoryEntry2 elem_1 : CardData.cards[ticketData.index].histories) {
                int[] result;
                String weekday;
                String holiday;
                String str_yen;
                String str_money;

                if (elem_1.date <= 0) {
                    continue;
                }

                map_master = new HashMap<>();

                result = MainActivity.nfcReader.splitDate(elem_1.date);

                // When there are fewer info items than dated entries, the remaining rows show
                // text_unknown as their name.
                if (CardData.cards[ticketData.index].info.items.size() > elem_count) {
                    str_html1 = CardData.cards[ticketData.index].info.items.get(elem_count).name;
                    // & is escaped first so that the &lt; and &gt; added next are not escaped a
                    // second time.
                    str_html1 = str_html1.replaceAll("&", "&amp;");
                    str_html1 = str_html1.replaceAll("<", "&lt;");
                    str_html1 = str_html1.replaceAll(">", "&gt;");
                    str_html1 = "<big>" + str_html1 + "</big>";
                } else {
                    str_html1 = "<big>" + mainActivity.getString(R.string.text_unknown) + "</big>";
                }

                elem_count++;

                str_html1 += "<br>";

                weekday = MainActivity.nfcReader.formatDate(result[0], result[1], result[2]);
                holiday = this.formatter.formatDate(mainActivity, true, result[0], result[1], result[2]);

                // Row keys must match the from array given to SimpleAdapter in onCreateView, or
                // the value is not shown.
                map_master.put("num", Html.fromHtml(str_html1 + weekday + holiday));

                AppHelper.FieldSplitter splt = new AppHelper.FieldSplitter(
                        mainActivity.getString(R.string.usetype_sales));

                // usetype_sales is split into three fields. The first and third have &lt; and &gt;
                // turned back into tags, and the second is used as it is.
                str_html1 = splt.get(0);
                str_html1 = str_html1.replaceAll("&lt;", "<");
                str_html1 = str_html1.replaceAll("&gt;", ">");

                str_html3 = splt.get(1);

                str_html2 = splt.get(2);
                str_html2 = str_html2.replaceAll("&lt;", "<");
                str_html2 = str_html2.replaceAll("&gt;", ">");

                map_master.put("balmsg", toHtml(str_html1 + str_html3 + str_html2, imageGetter));

                str_html1 = "<small><small><small><small><tt><b>";
                // Time cell: the formatted time in small bold monospace, followed by a purse
                // emoji.
                str_html1 += formatTime(elem_1.time.value) + "</b></tt></small></small></small></small>";
                str_html1 += " ";
                str_html1 += "<small><small>\ud83d\udc5b </small></small>";
                map_master.put("station", toHtml(str_html1, imageGetter));

                str_html1 = "<small>" + getString(R.string.type_cost) + " </small>";
                str_yen = getString(R.string.text_yen);
                // The cost shows the absolute amount, so a stored amount of -1200 is shown as
                // 1,200 in a locale with comma grouping.
                str_money = nf.format(Math.abs(elem_1.amount));
                str_money = str_html1 + str_money + str_yen;
                map_master.put("price", Html.fromHtml(str_money));

                str_html1 = "<small><small><small><small>" + getString(R.string.ruikei) + "</small></small></small></small>";
                str_html4 = "<small>" + getString(R.string.text_yen) + "</small>";
                // The img tag is resolved by imageGetter to the osaifu drawable, placed between
                // the label and the total.
                str_template = "<img src=\"osaifu\">";
                // total is formatted as it is, without Math.abs, unlike the cost above.
                str_money = nf.format(elem_1.total);
                str_money = str_html1 + str_template + str_money + str_html4;
                map_master.put("balance", toHtml(str_money, imageGetter));

                rows.add(map_master);
            }
        }

        return rows;
    }

    /**
     * Single row keyed "msg" for the item_history0 layout, used when no entry has a positive date.
     */
    public List<Map<String, ?>> buildEmptyRows() {
        List<Map<String, ?>> rows = new ArrayList<>();
        Map<String, Object> map_master = new HashMap<>();

        map_master.put("msg", getString(R.string.nohistoryinfo));

        rows.add(map_master);

        return rows;
    }

    public HistoryFragment() {
        // Lets this fragment add items to the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both values come from MainActivity statics and are read again on every view creation.
        mainActivity = MainActivity.instance;
        ticketData = MainActivity.cardReader;

        Activity actLocal;
        int loopCount = 0;

        actLocal = mainActivity;
        // Without the activity or card data nothing can be shown, so the activity is finished when
        // present and the process is ended.
        if (actLocal == null || ticketData == null) {
            if (mainActivity != null) {
                mainActivity.finish();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            while (true) {
            }
        }

        // Must be set before the adapter is built, since buildHistoryRows resolves images through
        // getDrawable, which looks drawables up by this name.
        this.packageName = mainActivity.getPackageName();

        this.rootView = inflater.inflate(R.layout.fragment_histlist, null);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screen width in dp: 1920 px at density 2.0 gives 960 dp, which passes the 720 dp check
        // below.
        float dp = ((float) dm.widthPixels) / dm.density;

        Configuration config = getResources().getConfiguration();

        this.listView = (ListView) this.rootView.findViewById(R.id.listView);

        // Landscape screens of 720 dp or more get side padding of 100 × scaledDensity.
        // The product is cut to whole pixels, so 2.6 gives 260 px.
        if (dp >= 720 && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
            this.listView.setPadding((int) (scaledDensity * 100), 0, (int) (scaledDensity * 100), 0);
        }

        // This count must use the same date > 0 rule as buildHistoryRows; a card whose entries all
        // have non-positive dates gets the empty layout.
        if (CardData.cards[ticketData.index].histories.size() > 0) {
            for (CardData.HistoryEntry2 elem_4 : CardData.cards[ticketData.index].histories) {
                if (elem_4.date > 0) {
                    loopCount++;
                }
            }
        }

        if (loopCount > 0) {
            // Each key maps to the view id at the same position, so "num" fills itemDate and
            // "balance" fills itemBalance.
            this.adapter = new SimpleAdapter(
                    mainActivity,
                    buildHistoryRows(),
                    R.layout.item_history1,
                    new String[]{"num", "balmsg", "station", "price", "balance"},
                    new int[]{
                            R.id.itemDate,
                            R.id.itemBalmsg,
                            R.id.itemStation,
                            R.id.itemPrice,
                            R.id.itemBalance});
        } else {
            this.adapter = new SimpleAdapter(
                    mainActivity,
                    buildEmptyRows(),
                    R.layout.item_history0,
                    new String[]{"msg"},
                    new int[]{R.id.itemMsg});
        }

        // The binder is set before the adapter is attached to the list.
        this.adapter.setViewBinder(new TextViewBinder4(this));

        this.listView.setAdapter(this.adapter);
        this.listView.requestLayout();

        this.listView.setOnTouchListener(new HistoryListTouchListener(this));

        this.adapter.notifyDataSetChanged();

        return this.rootView;
    }
}
