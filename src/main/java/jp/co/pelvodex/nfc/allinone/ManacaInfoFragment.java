/*
 * Builds the detail screen for one card by taking the activity, card data and helper from
 * MainActivity's static fields, then filling a fixed layout with up to three day-history rows, the
 * last charge, the balance record and the issue record. Each row's text is assembled as HTML
 * strings by describeRide, describeMachines, describeFares and describeRideInfo and rendered with
 * Html.fromHtml, with ResourceImageGetter turning img tags into drawable resources. A section is
 * hidden when its split date has a year that is not positive or when it has no stop to show.
 * buildMenuItems encodes popup entries as display text plus a pipe, a letter and the day index,
 * and showRideMenu shows the first field of each entry while passing the full strings to its click
 * listener. When the helper reports no premium access, the scrolling content is hidden and a
 * header message is shown in its place.
 */
package jp.co.pelvodex.nfc.allinone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.pelvodex.nfc.allinone.CardData.ActionKind;
import jp.co.pelvodex.nfc.allinone.CardData.BusInfo;
import jp.co.pelvodex.nfc.allinone.CardData.BusStop;
import jp.co.pelvodex.nfc.allinone.CardData.FareRecord;
import jp.co.pelvodex.nfc.allinone.CardData.Record.DayRecord;

/**
 * Holds no card data of its own: every section reads CardData.cards at card_reader.index, so that
 * index must point at the card to show before the view is created.
 */
public class ManacaInfoFragment extends Fragment {

    CardData card_reader;
    AppHelper nfc_reader;
    View rootView;
    /**
     * Static, so every instance shares it; it is reassigned in each onCreateView and is also what
     * ResourceImageGetter and buildMenuItems use as their Context.
     */
    static MainActivity activity;
    /**
     * Registers for the options menu at construction so the host activity asks this fragment for
     * menu items.
     */
    public ManacaInfoFragment(){
        setHasOptionsMenu(true);
    }

    /**
     * Resolves the src attribute of an img tag as a drawable resource name in this app's package
     * and returns it as a square icon.
     */
    public class ResourceImageGetter implements Html.ImageGetter {
        Context context = null;

        public ResourceImageGetter(Context c) {
            context = c;
        }

        @Override
        public Drawable getDrawable(String source) {
            int id;
            // packageName is only assigned in onCreateView, so HTML with images must not be
            // rendered before that point.
            id = getResources().getIdentifier(source, "drawable", packageName);

            Drawable drawable = ContextCompat.getDrawable(activity,id);
            // Side length is iconSize times scaledDensity, truncated; for example 20 at
            // scaledDensity 2.0 gives a 40 px square, and 1.5 gives 30 px.
            drawable.setBounds(0, 0, (int) (iconSize * getResources().getDisplayMetrics().scaledDensity), (int) (iconSize * getResources().getDisplayMetrics().scaledDensity));
            return drawable;
        }
    }

    private String packageName;
    /**
     * Icon edge length in scaled pixels used by ResourceImageGetter.
     */
    private final int iconSize=20;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

        // All three values come from MainActivity statics; if any is missing the screen cannot be
        // built, so the activity is closed and the process ended before any view is inflated.
        activity=MainActivity.instance;
        card_reader = MainActivity.cardReader;
        nfc_reader = MainActivity.nfcReader;

        if(activity==null || card_reader==null || nfc_reader==null){
            if(activity!=null) activity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            while(true){}
        }
        
        packageName = activity.getPackageName();

        // Inflated without a parent, which is what the SuppressLint annotation on this method
        // covers.
        rootView = inflater.inflate(R.layout.fragment_manacainfo,null);

        //ImageGetter initialize
        ResourceImageGetter imageGetter = new ResourceImageGetter(activity.getApplicationContext());


        //横長表示対応
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Screen width converted to dp; for example 1920 px at density 2.0 is 960 dp, which passes
        // the 720 dp tablet check when the device is also in landscape.
        float dp = metrics.widthPixels / metrics.density;
        Configuration config = getResources().getConfiguration();
        if (dp >= 720 && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The cast applies to the product, so scaledDensity 1.5 gives a 150 px padding; 3.0
            // gives 300 px.
            float density = getResources().getDisplayMetrics().scaledDensity;
            // 横画面，タブレット
            LinearLayout layout_side = (LinearLayout) rootView.findViewById(R.id.manacaLinearLayout);
            layout_side.setPadding((int)(density*100),0,(int)(density*100),0);
            LinearLayout layout_top = (LinearLayout) rootView.findViewById(R.id.header);
            layout_top.setPadding((int)(density*100),0,(int)(density*100),0);
        }

        ((ScrollView)rootView.findViewById(R.id.manacascrollView)).setOnTouchListener(new ScrollTouchListener(this));

        //利用履歴を表示
        int using_num=0;
        // The label lets the default case leave the whole loop once three rows have been filled,
        // rather than only leaving the switch.
        outside:
        for(DayRecord dr : CardData.cards[card_reader.index].record.days) {
            TextView tv_date=null;
            TextView tv_station=null;
            // using_num selects which of the three row view pairs to fill, 0 through 2.
            switch(using_num){
                case 0:
                tv_date=(TextView) rootView.findViewById(R.id.manacaUsing1Date);
                tv_station=(TextView) rootView.findViewById(R.id.manacaUsing1Station);
                break;
                case 1:
                tv_date=(TextView)rootView.findViewById(R.id.manacaUsing2Date);
                tv_station=(TextView)rootView.findViewById(R.id.manacaUsing2Station);
                break;
                case 2:
                tv_date=(TextView)rootView.findViewById(R.id.manacaUsing3Date);
                tv_station=(TextView)rootView.findViewById(R.id.manacaUsing3Station);
                break;

                default:
                break outside;
            }

            DayRecord dayrecord=dr;

            //前後半件を逆順にするか
            final SharedPreferences setting_pref= PreferenceManager.getDefaultSharedPreferences(activity);
            // Decides which half comes first when a day's before and after halves differ; false
            // puts the before half on top.
            final boolean before_after = setting_pref.getBoolean("setting_before_after",false);

            //履歴を表示
            int[] cal = nfc_reader.splitDate(dayrecord.date);
            String date = nfc_reader.formatDate(cal[0],cal[1],cal[2]);
            if(cal[0]>0){
                HolidayCalendar hc = new HolidayCalendar();
                date += hc.formatDate(activity,true,cal[0],cal[1],cal[2]);
                tv_date.setText(Html.fromHtml(date));
            }

            // Starting from empty groups lets the stop checks below treat a day with no groups the
            // same as a group with no stops.
            DayRecord.RecordGroup before = new DayRecord.RecordGroup();
            DayRecord.RecordGroup after = new DayRecord.RecordGroup();

            if(dayrecord.beforeGroups.size()>0){
                before=dayrecord.beforeGroups.get(0);
            }
            if(dayrecord.afterGroups.size()>0){
                after=dayrecord.afterGroups.get(0);
            }

            String station=null;

            // Both halves have a stop, so they are either merged or shown as two lines.
            if(before.stops!=null && before.stops.size()>0 && after.stops!=null && after.stops.size()>0){
                BusStop before_station=before.stops.get(0);
                BusStop after_station=after.stops.get(0);

                // Same time, same line name (two null names also match) and same stop name means
                // one boarding, so it is shown once; otherwise both lines are joined with a br in
                // the order chosen by the preference.
                if(before.time==after.time && (before_station.lineName==null ? after_station.lineName==null : before_station.lineName.equals(after_station.lineName)) && before_station.stopName.equals(after_station.stopName)){
                    station=describeRide(before.time,before_station);
                }else if(before_after==false){
                    station=describeRide(before.time,before_station)+"<br>";
                    station+=describeRide(after.time,after_station);
                }else{
                    station=describeRide(after.time,after_station)+"<br>";
                    station+=describeRide(before.time,before_station);
                }

            }else if(before.stops!=null && before.stops.size()>0){
                BusStop before_station=before.stops.get(0);
                station=describeRide(before.time,before_station);

            }else if(after.stops!=null && after.stops.size()>0){
                BusStop after_station=after.stops.get(0);
                station=describeRide(after.time,after_station);

            }

            // Only a day that produced text advances the row counter.
            if(station!=null){
                tv_station.setText(Html.fromHtml(station));
                using_num++;
            }
        }

        // Hides rows from the bottom up; for example using_num 1 hides rows 2 and 3, and 0 also
        // hides row 1 and the caption.
        if(using_num<=2) ((LinearLayout) rootView.findViewById(R.id.manacaUsing3)).setVisibility(LinearLayout.GONE);
        if(using_num<=1) ((LinearLayout) rootView.findViewById(R.id.manacaUsing2)).setVisibility(LinearLayout.GONE);
        if(using_num<=0){
            ((LinearLayout) rootView.findViewById(R.id.manacaUsing1)).setVisibility(LinearLayout.GONE);
            //空の場合は(5)利用履歴を非表示に
            ((TextView) rootView.findViewById(R.id.manacaUsingCaption)).setVisibility(TextView.GONE);
        }

        //利用履歴ロングクリック
        ((LinearLayout) rootView.findViewById(R.id.manacaUsing1)).setOnLongClickListener(new FirstHistoryLongClickListener(this));
        ((LinearLayout) rootView.findViewById(R.id.manacaUsing2)).setOnLongClickListener(new SecondHistoryLongClickListener(this));
        ((LinearLayout) rootView.findViewById(R.id.manacaUsing3)).setOnLongClickListener(new ThirdHistoryLongClickListener(this));

        //(6)チャージ乗車情報をセット
        {
            // Last-charge section, shown only when its date has a positive year and it has at
            // least one stop.
            int[] cal = nfc_reader.splitDate(CardData.cards[card_reader.index].record.lastCharge.date);
            String date = nfc_reader.formatDate(cal[0],cal[1],cal[2]);
            if(cal[0]>0){
                HolidayCalendar hc = new HolidayCalendar();
                date += hc.formatDate(activity,true,cal[0],cal[1],cal[2]);
                ((TextView) rootView.findViewById(R.id.manacaLstChrgDate)).setText(Html.fromHtml(date));
                if(CardData.cards[card_reader.index].record.lastCharge.stops.size()>0){
                    final BusStop station= CardData.cards[card_reader.index].record.lastCharge.stops.get(0);
                    // Passes -1 as the time argument, since the charge row shows a place rather
                    // than a ride time.
                    String station_text=describeRide(-1,station);
                    ((TextView) rootView.findViewById(R.id.manacaLstChrgStation)).setText(Html.fromHtml(station_text));

                    // Fare records take priority; only the bus-info branch renders with
                    // imageGetter, so only it can show drawable icons.
                    if(CardData.cards[card_reader.index].record.lastCharge.fareRecords!=null && CardData.cards[card_reader.index].record.lastCharge.fareRecords.size()>0){
                        String machine_text=describeFares(CardData.cards[card_reader.index].record.lastCharge.fareRecords);
                        ((TextView) rootView.findViewById(R.id.manacaLstChrgMachine)).setText(Html.fromHtml(machine_text));
                    }else{
                        String fare_text= describeMachines(CardData.cards[card_reader.index].record.lastCharge.busInfos);
                        ((TextView) rootView.findViewById(R.id.manacaLstChrgMachine)).setText(Html.fromHtml(fare_text, imageGetter, null));
                    }
                    //ロングクリック
                    ((LinearLayout) rootView.findViewById(R.id.manacaLstChrg)).setOnLongClickListener(new ChargeLongClickListener(this, station));
                }else{
                    //非表示に設定
                    ((LinearLayout) rootView.findViewById(R.id.manacaLstChrg)).setVisibility(LinearLayout.GONE);
                }
            }else{
                //非表示に設定
                ((LinearLayout) rootView.findViewById(R.id.manacaLstChrg)).setVisibility(LinearLayout.GONE);
            }
        }

        //(7)カード残高をセット
        {
            // Balance record line: the number in big text, then the date, then a weekday or
            // holiday suffix when the year is positive.
            int[] cal = nfc_reader.splitDate(CardData.cards[card_reader.index].record.balanceInfo.date);
            String text = "No.<big>" + CardData.cards[card_reader.index].record.balanceInfo.number + "</big>　" + nfc_reader.formatDate(cal[0],cal[1],cal[2]);
            if(cal[0]>0){
                HolidayCalendar hc = new HolidayCalendar();
                text += hc.formatDate(activity,true,cal[0],cal[1],cal[2]);
                ((TextView) rootView.findViewById(R.id.manacaZandakaDate)).setText(Html.fromHtml(text));

                // The time line is only set inside the same positive-year check as the date.
                text = "<small><small><small><small><tt><b>" + nfc_reader.formatTime(CardData.cards[card_reader.index].record.balanceInfo.time) + "</b></tt></small></small></small></small>";
                ((TextView) rootView.findViewById(R.id.manacaZandakaStation)).setText(Html.fromHtml(text));
            }
        }

        // The img tag is resolved by ResourceImageGetter, so the balance shows the icon followed
        // by the summary balance as a plain integer.
        String text = "<img src=\"presentb\">" + Integer.toString(CardData.cards[card_reader.index].summary.balance);
        ((TextView) rootView.findViewById(R.id.manacaZandakaBalance)).setText(Html.fromHtml(text, imageGetter, null));

        //(8)カード発行事項をセット
        {
            // Issue section, hidden under the same two conditions as the last-charge section.
            int[] cal = nfc_reader.splitDate(CardData.cards[card_reader.index].issue.date);
            String date=nfc_reader.formatDate(cal[0],cal[1],cal[2]);
            if(cal[0]>0){
                HolidayCalendar hc = new HolidayCalendar();
                date += hc.formatDate(activity,true,cal[0],cal[1],cal[2]);

                ((TextView) rootView.findViewById(R.id.manacaHakkoDate)).setText(Html.fromHtml(date));

                if(CardData.cards[card_reader.index].issue.stops!=null && CardData.cards[card_reader.index].issue.stops.size()>0){
                    final BusStop station=CardData.cards[card_reader.index].issue.stops.get(0);
                    String station_text=describeRide(-1, station);
                    String machine_text;

                    if(CardData.cards[card_reader.index].issue.fareRecords!=null && CardData.cards[card_reader.index].issue.fareRecords.size()>0){
                        machine_text=describeFares(CardData.cards[card_reader.index].issue.fareRecords);
                    }else {
                        // Without fare records, the station line is rebuilt from a stop made from
                        // the first bus info, replacing the text built from the issue's first
                        // stop; the long-click listener still gets that first stop.
                        if(CardData.cards[card_reader.index].issue.busInfos.size()>0){
                            BusStop stop=new BusStop(CardData.cards[card_reader.index].issue.busInfos.get(0));
                            station_text=describeRide(-1, stop);
                        }
                        machine_text =describeMachines(CardData.cards[card_reader.index].issue.busInfos);
                    }
                    ((TextView) rootView.findViewById(R.id.manacaHakkoStation)).setText(Html.fromHtml(station_text));
                    ((TextView) rootView.findViewById(R.id.manacaHakkoMachine)).setText(Html.fromHtml(machine_text, imageGetter, null));
                    //ロングクリック
                    ((LinearLayout) rootView.findViewById(R.id.manacaHakko)).setOnLongClickListener(new IssueLongClickListener(this, station));
                }else{
                    //非表示に設定
                    ((LinearLayout) rootView.findViewById(R.id.manacaHakko)).setVisibility(LinearLayout.GONE);
                }
            }else{
                //非表示に設定
                ((LinearLayout) rootView.findViewById(R.id.manacaHakko)).setVisibility(LinearLayout.GONE);
            }
        }

        // Without premium access the card details are hidden and a tappable header message is
        // shown; with it the header area is hidden instead.
        if(nfc_reader.isPremium()==false){
            ((ScrollView) rootView.findViewById(R.id.manacascrollView)).setVisibility(ScrollView.GONE);

            TextView tv=(TextView)rootView.findViewById(R.id.textheader);

            text = getString(R.string.info_premium_service_manaca);
            // The string resource uses placeholder characters that are turned into a line break
            // and opening and closing double big tags before rendering.
            text = text.replaceAll("⏎", "<br>");
            text = text.replaceAll("＜", "<big><big>");
            text = text.replaceAll("＞", "</big></big>");
            tv.setText(Html.fromHtml(text));

            tv.setOnClickListener(new HeaderClickListener(this));
        }else{
            //(0)ヘッダースペースを非表示にする
            ((LinearLayout) rootView.findViewById(R.id.header)).setVisibility(LinearLayout.GONE);
        }


        return rootView;
    }

    /**
     * Builds one HTML ride line: the time from i, a question mark for a flagged status, the
     * transport label, then either the stop name with its details and line info, or, when there is
     * no stop name, just line, direction and destination. It changes item as it goes, through
     * fillStation and by writing the no-name text into stopName, so the BusStop held in the card
     * data is altered.
     */
    public String describeRide(int i,BusStop item){
        String text;
        String comma=getString(R.string.text_space);

        if(nfc_reader.isNullOrEmpty(item.stopName)==false){
            text = "<small><small><small><small><tt><b>" + nfc_reader.formatTime(i) + "</b></tt></small></small></small></small> ";
            // Status codes of 90 or more mark the record as doubtful; for example "95" adds the
            // question mark and "12" does not.
            if(nfc_reader.isNullOrEmpty(item.statusCode)==false && nfc_reader.toInt(item.statusCode)>=90) text+="❓";
            text += "<small><small>"+card_reader.formatTransport(card_reader.findTransport(item.actionCode), ActionKind.UNKNOWN,true)+"</small></small> ";

            // Called after the stop-name check, so only stops that already have a name get
            // completed here.
            card_reader.fillStation(item);

            if(nfc_reader.isNullOrEmpty(item.stopName)) item.stopName=getString(R.string.text_noname);
            text +=nfc_reader.formatName(false, item.stopName, item.stopReading, "", item.stopArea, item.poleNumber, item.platformNumber, "", item.stopNote);
            text += " "+"<small><small><small>";

            if(item.flags.hailAndRide) text+="&lt;"+getString(R.string.text_hail_and_ride)+"&gt;";
            if(item.flags.temporary) text+="&lt;"+getString(R.string.text_rinji)+"&gt;";

            // A non-empty stop number is added in monospace parentheses before the line name.
            String fare=nfc_reader.stopNumber(item.stopCode);
            if(nfc_reader.isNullOrEmpty(fare)==false){
                text +="<tt>";
                text +="("+fare+") ";
                text +="</tt>";
            }
            String name;
            // A null line name adds nothing, while an empty one gets the no-name text appended.
            if(item.lineName!=null){
                name=nfc_reader.formatName(item.lineName);
                if(nfc_reader.isNullOrEmpty(item.lineName)) name+=getString(R.string.text_noname);
                text+=name;
            }

            if(item.lineNote!=null){
                if(nfc_reader.isNullOrEmpty(item.lineNote)==false) text+=comma;
                text+=nfc_reader.formatName(item.lineNote);
            }

            // A direction adds a separator first, then either its formatted name or the no-name
            // text when formatting leaves it empty.
            if(nfc_reader.isNullOrEmpty(item.directionName)==false && item.directionName!=null){
                text+=comma;
                name=nfc_reader.formatName(item.directionName);
                if(nfc_reader.isNullOrEmpty(name)) text+=getString(R.string.text_noname);
                if(nfc_reader.isNullOrEmpty(name)==false) text+=name;
            }

            if(nfc_reader.isNullOrEmpty(item.destinationName)==false)
                text+=comma+nfc_reader.formatName(item.destinationName);

            text +="</small></small></small>";
        }else{
            text = "<small><small><small><small><tt><b>" + nfc_reader.formatTime(i) + "</b></tt></small></small></small></small> ";
            // With no stop name and no line name the line is only the time.
            if(item.lineName==null) return text;
            text +="<small><small>"+card_reader.formatTransport(card_reader.findTransport(item.actionCode), ActionKind.UNKNOWN,true)+"</small></small> ";
            String name;

            name=nfc_reader.formatName(item.lineName);
            if(nfc_reader.isNullOrEmpty(item.lineName)) name+=getString(R.string.text_noname);
            text+=name;

            text +=" <small><small><small>";

            if(nfc_reader.isNullOrEmpty(item.directionName)==false) text+=" "+nfc_reader.formatName(item.directionName);

            if(nfc_reader.isNullOrEmpty(item.destinationName)==false) text+=" "+nfc_reader.formatName(item.destinationName);

            text +="</small></small></small>";
        }

        return text;
    }

    /**
     * Builds one line per bus info: a blank monospace indent the width of the time column, a flag
     * for doubtful status, the code, the name and any bracketed detail; a null list returns an
     * empty string.
     */
    public String describeMachines(ArrayList<BusInfo> list){
        String text="";
        String name;
        if(list==null) return text;

        for(BusInfo b:list){
            text+="<small><small><small><small><tt><b>　　　 </b></tt> </small></small></small></small>";
            if(nfc_reader.isNullOrEmpty(b.statusCode)==false && nfc_reader.toInt(b.statusCode)>=90) text+="❓";;
            text+="<small><small>";
            text+=b.code+" ";

            // A null name adds nothing, an empty one shows the no-name text, and middle dots are
            // drawn one size smaller.
            if(b.name==null) name = "";
            else if(nfc_reader.isNullOrEmpty(b.name)) name=getString(R.string.text_noname);
            else name=b.name.replaceAll("・","<small>・</small>");
            text+=name+" ";
            // Only a detail starting with an opening square bracket is added; detail must not be
            // null here.
            if(b.detail.length()>0 && b.detail.substring(0,1).equals("[")) text+=nfc_reader.formatBracketed(b.detail);
            text+="</small></small>";
        }
        // Each entry adds markup, so text is empty here only for an empty list, which then gets a
        // placeholder with the unconfirmed text twice.
        if(nfc_reader.isNullOrEmpty(text)){
            text +="<small><small><small><small><tt><b>　　　 </b></tt></small></small></small></small> ";
            text +="<small><small>";
            text +=getString(R.string.text_unconfirmed)+" ";
            text +=getString(R.string.text_unconfirmed);
            text +="</small></small>";
        }

        return text;
    }

    /**
     * Builds the label for a popup entry: a blue circled-i icon, the transport label and the
     * formatted stop name. It returns an empty string for a null item or a stop without a name,
     * and the callers skip empty results.
     */
    public String describeRideInfo(BusStop item){
        String text = "";
        if(item==null) return text;
        if(nfc_reader.isNullOrEmpty(item.stopName)==false) {
            text += "<small><b><font color=\"#0080ff\">\u24D8</font></b> " + card_reader.formatTransport(card_reader.findTransport(item.actionCode), ActionKind.UNKNOWN, true) + "</small> ";
            if (nfc_reader.isNullOrEmpty(item.stopName)) item.stopName = getString(R.string.text_noname);

            text += nfc_reader.formatName(false, item.stopName, item.stopReading, "", item.stopArea, item.poleNumber, item.platformNumber, "", item.stopNote);
        }
        return text;
    }

    public ArrayList<String> buildMenuItems(final DayRecord dr, final int index) {

        //前後半件を逆順にするか
        final SharedPreferences setting_pref= PreferenceManager.getDefaultSharedPreferences(activity);
        final boolean before_after = setting_pref.getBoolean("setting_before_after",false);

        ArrayList<String> lis = new ArrayList<String>();

        DayRecord.RecordGroup before = new DayRecord.RecordGroup();
        DayRecord.RecordGroup after = new DayRecord.RecordGroup();

        if(dr.beforeGroups.size()>0){
            before=dr.beforeGroups.get(0);
        }
        if(dr.afterGroups.size()>0){
            after=dr.afterGroups.get(0);
        }

        BusStop before_station=(before.stops!=null && before.stops.size()>0)?before.stops.get(0):null;
        BusStop after_station=(after.stops!=null && after.stops.size()>0)?after.stops.get(0):null;

        String text;

        // Uses the same merge test as the history rows, but strips the no-name text first, so a
        // stop name that describeRide filled with it still matches an empty name.
        if(before_station!=null && after_station!=null && before.time==after.time &&
                (before_station.lineName==null ? after_station.lineName==null : before_station.lineName.equals(after_station.lineName)) &&
                before_station.stopName.replace(getString(R.string.text_noname),"").equals(after_station.stopName.replace(getString(R.string.text_noname),""))){
            //前後半件同じ
            text=describeRideInfo(before_station);
            if(text.isEmpty()==false) lis.add(text+"|I"+index);

        }else if(before_after==false){
            text=describeRideInfo(before_station);
            if(text.isEmpty()==false) lis.add(text+"|I"+index);

            text=describeRideInfo(after_station);
            if(text.isEmpty()==false) lis.add(text+"|O"+index);

        }else{
            text=describeRideInfo(after_station);
            if(text.isEmpty()==false) lis.add(text+"|O"+index);

            text=describeRideInfo(before_station);
            if(text.isEmpty()==false) lis.add(text+"|I"+index);
        }

        //履歴問題報告
        // The report carries both halves of the day, so a day with only one of them gets none.
        if(before_station!=null && after_station!=null){
            // On API 19 and above the badge character is shown as is; below that it is wrapped in
            // a red font tag.
            String item=((Build.VERSION.SDK_INT>=19)?"<small>\uD83D\uDCDB </small>"
                    :"<small><font color=\"#ff0000\">\uD83D\uDCDB</font> </small>")
                    +getString(R.string.text_report1)+"|M"+index;
            lis.add(item);
        }

        return lis;
    }


    /**
     * i is both the position in record.days and the index encoded in the entries; menu item ids
     * and order are list positions, so the listener can map a clicked position back to its entry
     * in lis.
     */
    public void showRideMenu(int i ,View parent){
        ArrayList<String> lis=buildMenuItems(CardData.cards[card_reader.index].record.days.get(i),i);

        // No popup is shown when a day produced no entries at all.
        if(lis.size()>0){
            PopupMenu popup = new PopupMenu(activity, parent);
            Menu _menu = popup.getMenu();
            int count = 0;
            for(String item : lis) {
                _menu.add(0, count, count++, Html.fromHtml(new AppHelper.FieldSplitter(item).get(0)));
            }
            popup.setOnMenuItemClickListener(new HistoryMenuClickListener(this,lis));
            popup.show();
        }
    }

    /**
     * Shows a single-entry popup with the stop's info label, and does nothing when the item is
     * null or the label is empty.
     */
    public void showRideInfoMenu(BusStop item,View parent){
        if(item==null) return;

        ArrayList<CharSequence> lis=new ArrayList<CharSequence>();
        CharSequence text = Html.fromHtml(describeRideInfo(item));
        if(text.length()>0)
            lis.add(text);

        if(lis.size()>0){
            PopupMenu popup = new PopupMenu(getActivity(), parent);
            Menu _menu = popup.getMenu();
            int count = 0;
            for(CharSequence item1 : lis) {
                _menu.add(0, count, count++, item1);
            }
            popup.setOnMenuItemClickListener(new HistoryItemClickListener3(this,item));
            popup.show();
        }
    }

    /**
     * Builds the fare lines for a non-null list, one per record, each with the time-column indent,
     * a flag for doubtful status, the joined name, the type name and an optional note in
     * parentheses.
     */
    public String describeFares(ArrayList<FareRecord> lis){
        String text="";
        String name;
        int count=0;
        for(FareRecord fr : lis){
            // count adds the "or" separator line only between entries; for example three records
            // give two separators.
            if(count!=0)
                text+="<br><small><small><small><small><tt><b>　　　 </b></tt> "+getString(R.string.text_or)+"</small></small></small></small>";
            text+="<small><small><small><small><tt><b>　　　 </b></tt></small></small></small></small> ";
            if(nfc_reader.isNullOrEmpty(fr.statusCode)==false && nfc_reader.toInt(fr.statusCode)>=90) text+="❓";
            text+="<small><small>";

            if(fr.name!=null){
                // A null name adds nothing; a name that joins to an empty string shows the no-name
                // text.
                name=nfc_reader.joinNames(fr.name, fr.nameSuffix);

                if(nfc_reader.isNullOrEmpty(name)) text+=getString(R.string.text_noname);
                else text+=name;
            }
            text+=" ";
            // Same null-versus-empty rule for the type name.
            if(fr.typeName!=null){
                if(nfc_reader.isNullOrEmpty(fr.typeName)) text+=getString(R.string.text_noname);
                else text+=nfc_reader.formatName(fr.typeName);
            }
            if(nfc_reader.isNullOrEmpty(fr.note)==false){
                text+=" ("+fr.note+")";
            }

                text+="</small></small>";
            count++;
        }

        // Text is empty only for an empty list, which gets a placeholder with the unconfirmed text
        // three times, one more than describeMachines uses.
        if(nfc_reader.isNullOrEmpty(text)){
            text+="<small><small><small><small><tt><b>　　　 </b></tt></small></small></small></small> ";
            text += "<small><small>";
            text += getString(R.string.text_unconfirmed)+" ";
            text += getString(R.string.text_unconfirmed)+" ";
            text += getString(R.string.text_unconfirmed);
            text += "</small></small>";
        }

        return text;
    }

}
