/*
 * Builds the commuter pass history screen for the card chosen by the reader data in MainActivity.
 * onCreateView needs MainActivity.instance and MainActivity.cardReader and ends the process if
 * either is missing. It then fills the header, splits it into two equal halves and loads the list.
 * buildHistoryRows turns each pass record into an HTML row, using formatTime, describePass and
 * HtmlImageGetter for times, routes and inline images, while buildEmptyRows gives a single message
 * row when the card has no records. The static activity field is shared with HtmlImageGetter, so
 * onCreateView must set it before any row is built.
 */
package jp.co.pelvodex.nfc.allinone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the commuter pass history of the card at commuterData.index, with a blank grey credit
 * area and a service point header.
 */
public class CommuterFragment extends Fragment
{
    /**
     * Set on every onCreateView from MainActivity.instance; being static, HtmlImageGetter and row
     * building read the latest value.
     */
    private static MainActivity activity;
    SimpleAdapter historyAdapter;
    View rootView;
    ListView listView;
    private CardData commuterData;
    /**
     * Supplies the extra text appended after each record date in buildHistoryRows.
     */
    private HolidayCalendar balanceFormatter = new HolidayCalendar();
    private String packageName;
    /**
     * Icon edge in scaled pixels; HtmlImageGetter multiplies it by scaledDensity.
     */
    private static int iconSize = 20;

    public CommuterFragment()
    {
        // Lets this fragment take part in the host activity's options menu.
        setHasOptionsMenu(true);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        this.rootView = inflater.inflate(R.layout.fragment_commuter, null);
        activity = MainActivity.instance;
        // Later steps call getPackageName and build adapters on this activity, so without it the
        // process is ended instead.
        if (activity == null)
        {
            Process.killProcess(Process.myPid());
            // wait until the process is killed
            while (true) {}
        }
        this.packageName = activity.getPackageName();
        this.commuterData = MainActivity.cardReader;
        // The reader data gives the card index and the service point values; with none, the
        // activity is finished and the process ended.
        if (this.commuterData == null)
        {
            if (CommuterFragment.activity != null)
                activity.finish();
            Process.killProcess(Process.myPid());
            // wait until the process is killed
            while (true) {}
        }
        TextView textCredit = (TextView) rootView.findViewById(R.id.textCredit);
        TextView textServicePoint = (TextView) rootView.findViewById(R.id.textServicePoint);
        ImageView headerLeftImg = (ImageView) rootView.findViewById(R.id.headerLeftImg);
        ImageView headerRightImg = (ImageView) rootView.findViewById(R.id.headerRightImg);
        textCredit.setText(" ");
        textCredit.setBackgroundColor(0xFFCCCCCC);
        headerLeftImg.setVisibility(View.INVISIBLE);
        String sp = this.commuterData.getServicePointText();
        int spc = this.commuterData.getServicePointColor();
        int spi = this.commuterData.getServicePointIcon();
        // Without service point text the right header shows a blank grey block and hides its icon,
        // matching the credit area on the left.
        if (isNullOrEmpty(sp))
        {
            textServicePoint.setText(" ");
            textServicePoint.setBackgroundColor(0xFFCCCCCC);
            headerRightImg.setVisibility(View.INVISIBLE);
        }
        else
        {
            textServicePoint.setText(sp);
            textServicePoint.setBackgroundColor(spc);
            headerRightImg.setImageResource(spi);
        }
        LinearLayout headerBar = (LinearLayout) rootView.findViewById(R.id.header);
        // Each half gets the header's inner width divided by two, e.g. width 720 with 16 px
        // padding on each side gives 688, so 344 per half.
        int headerWidth = headerBar.getWidth() - headerBar.getPaddingLeft() - headerBar.getPaddingRight();
        FrameLayout headerLeft = (FrameLayout) rootView.findViewById(R.id.headerLeft);
        FrameLayout headerRight = (FrameLayout) rootView.findViewById(R.id.headerRight);
        headerLeft.getLayoutParams().width = headerWidth / 2;
        headerRight.getLayoutParams().width = headerWidth / 2;
        headerLeft.requestLayout();
        textCredit.requestLayout();
        headerRight.requestLayout();
        textServicePoint.requestLayout();
        String set = getString(R.string.commute_setsumei);
        if (set != null)
        {
            // Angle brackets in the resource are stored escaped; turning them back lets
            // Html.fromHtml read them as tags instead of showing them as text.
            set = set.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
            TextView textcommutersetsumei = (TextView) rootView.findViewById(R.id.textcommutersetsumei);
            textcommutersetsumei.setText(Html.fromHtml(set));
        }
        this.listView = (ListView) rootView.findViewById(R.id.listView);
        // A card with records uses the five-field row layout built by buildHistoryRows; a card
        // without records uses the single message layout from buildEmptyRows.
        if (CardData.cards[this.commuterData.index].commuterPass.records.size() > 0)
        {
            this.historyAdapter = new SimpleAdapter(activity, this.buildHistoryRows(), R.layout.item_history1,
                    new String[]{"num", "balmsg", "station", "price", "balance"},
                    new int[]{R.id.itemDate, R.id.itemBalmsg, R.id.itemStation, R.id.itemPrice, R.id.itemBalance});
        } else
        {
            this.historyAdapter = new SimpleAdapter(activity, this.buildEmptyRows(), R.layout.item_history0,
                    new String[]{"msg"},
                    new int[]{R.id.itemMsg});
        }
        this.historyAdapter.setViewBinder(new CreditWidthBinder(this));
        this.listView.setAdapter(this.historyAdapter);
        this.listView.requestLayout();
        this.listView.setOnTouchListener(new HistoryTouchListener(this));
        this.historyAdapter.notifyDataSetChanged();
        return this.rootView;
    }

    public CharSequence toHtml(String source, HtmlImageGetter getter)
    {
        // The getter resolves img tags to drawables; no tag handler is given, so Html's default
        // handling applies to the other tags.
        return Html.fromHtml(source, getter, null);
    }

    public boolean isNullOrEmpty(String str)
    {
        return (str == null || str.length() == 0);
    }

    @SuppressLint("DefaultLocale")
    public String formatTime(int time)
    {
        // A negative time means there is nothing to show, so a placeholder is returned.
        if (time < 0)
            return "--:--";

        // The first two parts from timeParts are printed as two-digit fields, e.g. parts 7 and 5
        // give 07:05.
        int[] t = MainActivity.nfcReader.timeParts(time);
        return String.format("%02d:%02d", t[0], t[1]);
    }

    public List<Map<String, ?>> buildHistoryRows()
    {
        List<Map<String, ?>> result = new ArrayList<Map<String, ?>>();
        NumberFormat myf = NumberFormat.getNumberInstance();
        // One getter serves all rows; it resolves img src names such as osaifu to drawables in
        // this package.
        HtmlImageGetter htmlImageGetter = new HtmlImageGetter(activity.getApplicationContext());
        if (CardData.cards[this.commuterData.index].commuterPass.records.size() > 0)
        {
            for (CardData.HistoryRecord r : CardData.cards[this.commuterData.index].commuterPass.records)
            {
                Map<String, Object> item = new HashMap<String, Object>();
                int[] ymd = MainActivity.nfcReader.splitDate(r.date);
                // The number label is followed by the reader's formatted date and then the
                // HolidayCalendar text for the same day.
                String tempdate = "No.<big>1</big>　"+ MainActivity.nfcReader.formatDate(ymd[0], ymd[1], ymd[2])+ this.balanceFormatter.formatDate(activity, true, ymd[0], ymd[1], ymd[2]);
                item.put("num", Html.fromHtml(tempdate));
                AppHelper.FieldSplitter fs = new AppHelper.FieldSplitter(activity.getString(R.string.usetype_sales));
                // The usage resource is split into three fields; only the first and third are
                // unescaped, and all three are joined before HTML parsing.
                item.put("balmsg", this.toHtml(fs.get(0).replaceAll("&lt;", "<").replaceAll("&gt;", ">") +fs.get(1)+fs.get(2).replaceAll("&lt;", "<").replaceAll("&gt;", ">"), htmlImageGetter));
                // The time is set in bold monospace and shrunk by four nested small tags, ahead of
                // the route text.
                String tempgate = "<small><small><small><small><tt><b>" + formatTime(r.time) + "</b></tt></small></small></small></small> ";
                item.put("station", this.toHtml(tempgate + "<small><small>\ud83d\udc5b </small></small>" + describePass(r), htmlImageGetter));
                String tempbalance = "<small><small><small><small>" + getString(R.string.ruikei) + "</small></small></small></small>";
                // The running total uses the default locale's digit grouping, e.g. 12345 becomes
                // 12,345 in English locales, between an inline image and the yen label.
                item.put("balance", this.toHtml(tempbalance + "<img src=\"osaifu\">" + myf.format(r.total) + "<small>" + getString(R.string.text_yen) + "</small>", htmlImageGetter));
                result.add(item);
            }
        }
        return result;
    }

    /**
     * The route of a pass (the first station of each stop in route order, "Unknown" for a station
     * without a name) and the last day it is valid.
     */
    String describePass(CardData.HistoryRecord r)
    {
        StringBuilder route = new StringBuilder();
        for (CardData.HistoryRecord.RouteStop stop : r.stops)
        {
            if (stop.stations.isEmpty())
                continue;
            // Only the first station of a stop is named, and an empty or null name becomes the
            // no-name text; e.g. stops A, one with no stations, and B give A → B.
            String name = stop.stations.get(0).namePart1;
            route.append(route.length() > 0 ? " \u2192 " : "").append(isNullOrEmpty(name) ? getString(R.string.text_noname) : name);
        }
        // An end date of zero means no validity line is added.
        if (r.endDate == 0)
            return route.toString();
        int[] ymd = MainActivity.nfcReader.splitDate(r.endDate);
        return route + "<br><small><small>" + getString(R.string.text_date_after)
                + MainActivity.nfcReader.formatDate(ymd[0], ymd[1], ymd[2]) + "</small></small>";
    }

    public List<Map<String, ?>> buildEmptyRows()
    {
        List<Map<String, ?>> result = new ArrayList<Map<String, ?>>();
        Map<String, Object> item = new HashMap<String, Object>();
        // Single row under the msg key, the one field bound for item_history0.
        item.put("msg", getString(R.string.nohistoryinfo));
        result.add(item);
        return result;
    }

    public class HtmlImageGetter implements Html.ImageGetter
    {
        Context context = null;

        public HtmlImageGetter(Context context)
        {
            this.context = context;
        }

        @Override
        public Drawable getDrawable(String source)
        {
            // The source string is looked up as a drawable resource name in this app's package.
            int id = getResources().getIdentifier(source, "drawable", packageName);
            Drawable drawable = ContextCompat.getDrawable(CommuterFragment.activity, id);
            // Html needs bounds to size the image; a square of iconSize times scaledDensity is
            // used, e.g. 20 at 3.0 gives 60 by 60 pixels.
            drawable.setBounds(0, 0, (int) (iconSize * getResources().getDisplayMetrics().scaledDensity),
                    (int) (iconSize * getResources().getDisplayMetrics().scaledDensity));
            return drawable;
        }
    }
}
