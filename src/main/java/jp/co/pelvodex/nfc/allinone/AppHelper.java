package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's central helper: text and number formatting, the splitters for stored text, the
 * licence state kept in the default SharedPreferences, file saving, dialogs, and the hooks
 * that redraw MainActivity's screen. MainActivity creates the one instance (nfcReader).
 */
class AppHelper {

    /** The main screen; Context for toasts, dialogs and intents. */
    static MainActivity activity;
    /** UI-thread handler. */
    static Handler handler;
    /** The coordinate field a location lookup fills (null: open the nearby-shop list instead). */
    static EditText coordinateEdit;
    /** Days per month, common and leap years. */
    static final int[] monthDays = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    static final int[] leapMonthDays = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    final SharedPreferences prefs;

    AppHelper(MainActivity mainActivity) {
        activity = mainActivity;
        handler = new Handler(Looper.getMainLooper());
        prefs = PreferenceManager.getDefaultSharedPreferences(mainActivity);
    }

    // =====================================================================================
    // Splitters for stored text (one class per role)
    // =====================================================================================

    /** Splits text at a delimiter; a missing token is "" (never null). */
    static class Tokens {
        String[] items;

        Tokens(String text, String delimiter) {
            if (text == null || text.isEmpty()) {
                items = new String[0];
            } else {
                items = text.split(java.util.regex.Pattern.quote(delimiter), -1);
            }
        }

        /** Token i, or "" past the end. */
        String get(int i) {
            return i >= 0 && i < items.length ? items[i] : "";
        }

        /** Index of the last token (number of tokens - 1). */
        int lastIndex() {
            return items.length - 1;
        }
    }

    /** The fields of a stored value joined with "|" (name|roman name, value|label ...). */
    static class FieldSplitter extends Tokens {
        FieldSplitter(String text) {
            super(text, "|");
        }
    }

    /** The items of one field, joined with ";": item 0 the value, item 1 an optional label. */
    static class LabeledValue extends Tokens {
        LabeledValue(String text) {
            super(text, ";");
        }

        /** Item i; with toEnd, item i together with all items after it. */
        String get(int i, boolean toEnd) {
            if (!toEnd || i >= items.length - 1) {
                return get(i);
            }
            StringBuilder sb = new StringBuilder(get(i));
            for (int k = i + 1; k < items.length; k++) {
                sb.append(';').append(items[k]);
            }
            return sb.toString();
        }
    }

    /** A coordinate "lat,lon": 0 latitude, 1 longitude (trimmed). */
    static class CoordinateParser extends Tokens {
        CoordinateParser(String text) {
            super(text, ",");
            for (int i = 0; i < items.length; i++) {
                items[i] = items[i].trim();
            }
        }
    }

    /** A list of codes joined with ";" (industry codes, shop categories). */
    static class CategorySplitter extends Tokens {
        CategorySplitter(String text) {
            super(text, ";");
        }
    }

    /** A name after its leading "#": 0 the small prefix, 1 the name itself ("prefix#name"). */
    static class StationNameParts extends Tokens {
        StationNameParts(String text) {
            super(text, "#");
        }
    }

    /** "key=value": 0 the key, 1 the value (which may itself hold "="). */
    static class KeyValueParser extends Tokens {
        KeyValueParser(String text) {
            super(null, "=");
            if (text != null) {
                int eq = text.indexOf('=');
                items = eq < 0 ? new String[] {text} : new String[] {text.substring(0, eq), text.substring(eq + 1)};
            }
        }
    }

    /** Text joined with "/" ("12/3", "12/?"). */
    static class SlashSplitter extends Tokens {
        SlashSplitter(String text) {
            super(text, "/");
        }
    }

    /** Licence plans (TrainType): the three purchasable ones first in the switch maps. */
    enum TrainType {
        LIMITED_EXPRESS, EXPRESS_TRAIN, LOCAL_TRAIN, OPEN_WAGON, LOCAL_EXPRESS, RAPID_EXPRESS, SUPER_EXPRESS
    }

    /**
     * The store page of the map app (mappkg_name), offered when no app opens a map: over the main
     * screen MarketOpenListener opens it, over another screen MarketLinkClickListener.
     */
    class RateDialogs {
        void show(Activity host) {
            new AlertDialog.Builder(host)
                    .setCustomTitle(createTitleView(host, host.getString(R.string.text_googlemap)))
                    .setMessage(R.string.msg_no_map_app)
                    .setPositiveButton(R.string.text_ok, host == activity
                            ? new MarketOpenListener(this) : new MarketLinkClickListener(AppHelper.this, host))
                    .setNegativeButton(R.string.text_cancel, null)
                    .show();
        }
    }

    /**
     * Base64 (RFC 4648, no line breaks) for the type labels of the mbox export and import. encode
     * gives the "=?UTF-8?B?...?=" form the import recognises; decode takes the bare Base64 inside it.
     */
    class Base64Codec {
        String encode(byte[] data) {
            return "=?UTF-8?B?" + android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP) + "?=";
        }

        byte[] decode(String text) {
            try {
                return android.util.Base64.decode(text == null ? "" : text.trim(), android.util.Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                return new byte[0];
            }
        }
    }

    // =====================================================================================
    // Text
    // =====================================================================================

    /** True for null or "". */
    boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** True when an address looks complete: it has a prefecture, city or district and a number. */
    boolean isValidAddress(String address) {
        if (address == null) {
            return false;
        }
        String a = Normalizer.normalize(address, Normalizer.Form.NFKC).trim();
        return a.matches("^(.{2,3}[\u90fd\u9053\u5e9c\u770c])?.+[\u5e02\u533a\u753a\u6751\u90e1].*[0-9\u4e00-\u9fff].*$");
    }

    /** Escapes text for Html.fromHtml ("" for null): only &lt; &gt; &amp; and quotes, so kana and kanji stay as they are. */
    String htmlText(String text) {
        if (text == null) {
            return "";
        }
        return android.text.TextUtils.htmlEncode(text);
    }

    /** A stored name made ready for display: its first "|" field, trimmed ("" for null). */
    String cleanText(String text) {
        if (text == null) {
            return "";
        }
        return new FieldSplitter(text).get(0).trim();
    }

    /** A name with its "|"-joined sub name appended in small type; null gives "". */
    String formatName(String name) {
        if (name == null) {
            return "";
        }
        FieldSplitter f = new FieldSplitter(name);
        String main = htmlText(f.get(0));
        if (!isNullOrEmpty(f.get(1))) {
            main += "<small>" + htmlText(f.get(1)) + "</small>";
        }
        return main;
    }

    /** A name and its roman reading; the reading is added in small type when the setting asks. */
    String formatName(String name, String roman) {
        String text = formatName(name);
        if (!isNullOrEmpty(roman) && prefs.getBoolean("setting_easy_to_read_romaji", false)) {
            text += " <small>" + htmlText(toEasyRomaji(roman)) + "</small>";
        }
        return text;
    }

    /**
     * A place name from its parts: name, sub name, line, supplementary name (Japanese), then the
     * same four in roman letters. Sub and supplementary names follow the display settings. With
     * withRoman the roman parts are added on a line of their own.
     */
    String formatName(boolean withRoman, String name, String subName, String line, String supple,
                      String roman, String romanSub, String romanLine, String romanSupple) {
        String text = joinNameParts(name, subName, line, supple);
        if (withRoman) {
            String r = joinNameParts(roman, romanSub, romanLine, romanSupple);
            if (!isNullOrEmpty(r)) {
                text += "<br><small>" + toEasyRomaji(r) + "</small>";
            }
        }
        return text;
    }

    private String joinNameParts(String name, String subName, String line, String supple) {
        String text = isNullOrEmpty(name) ? "" : htmlText(new FieldSplitter(name).get(0));
        if (!isNullOrEmpty(subName) && prefs.getBoolean("setting_use_subname", true)) {
            text += "<small>" + htmlText(subName) + "</small>";
        }
        if (!isNullOrEmpty(line)) {
            text += " " + htmlText(line);
        }
        if (!isNullOrEmpty(supple) && prefs.getBoolean("setting_use_supplename", true)) {
            text += "<small>(" + htmlText(supple) + ")</small>";
        }
        return text;
    }

    /** Long vowels written with macrons become double letters when the setting asks (ō -> ou). */
    String toEasyRomaji(String roman) {
        if (roman == null) {
            return "";
        }
        if (!prefs.getBoolean("setting_easy_to_read_romaji", false)) {
            return roman;
        }
        return roman.replace("\u0101", "aa").replace("\u012b", "ii").replace("\u016b", "uu")
                .replace("\u0113", "ee").replace("\u014d", "ou")
                .replace("\u0100", "Aa").replace("\u012a", "Ii").replace("\u016a", "Uu")
                .replace("\u0112", "Ee").replace("\u014c", "Ou");
    }

    /** A name joined with its reading after "|", as the send forms store them. */
    String mergeStationNames(String name, String roman) {
        if (isNullOrEmpty(roman)) {
            return name == null ? "" : name;
        }
        return (name == null ? "" : name) + "|" + roman;
    }

    /** A reading made ready for display: "|" fields joined by a space, in small type for html. */
    String formatReading(String reading) {
        if (reading == null) {
            return "";
        }
        FieldSplitter f = new FieldSplitter(reading);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= f.lastIndex(); i++) {
            if (f.get(i).isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(f.get(i));
        }
        return sb.toString();
    }

    /** Full-width letters, digits and spaces to half-width (NFKC); null gives "". */
    String normalizeText(String text) {
        if (text == null) {
            return "";
        }
        return Normalizer.normalize(text, Normalizer.Form.NFKC);
    }

    /** Katakana to hiragana after NFKC, without spaces, "!" and "・" (kana search key). */
    String toKana(String text) {
        if (text == null) {
            return "";
        }
        String t = Normalizer.normalize(text, Normalizer.Form.NFKC).replaceAll("[\\s!\u30fb]", "");
        StringBuilder sb = new StringBuilder(t.length());
        for (char c : t.toCharArray()) {
            sb.append(c >= '\u30a1' && c <= '\u30f6' ? (char) (c - 0x60) : c);
        }
        return sb.toString();
    }

    /** "[detail]" shown in small type after its brackets are removed. */
    String formatBracketed(String text) {
        if (text == null) {
            return "";
        }
        String t = text;
        if (t.startsWith("[")) {
            t = t.substring(1);
        }
        if (t.endsWith("]")) {
            t = t.substring(0, t.length() - 1);
        }
        return "<small>(" + htmlText(t) + ")</small>";
    }

    /** A name and its suffix ("Line" + " for X"), either may be empty. */
    String joinNames(String name, String suffix) {
        return (name == null ? "" : name) + (isNullOrEmpty(suffix) ? "" : suffix);
    }

    /** The two halves of a category key "icon|name": [icon, name]; always two entries. */
    String[] splitCategory(String category) {
        FieldSplitter f = new FieldSplitter(category);
        return new String[] {f.get(0), f.get(1)};
    }

    /**
     * Icons of the industry codes (JSIC) that the nearby-shop menu filters by, the most specific
     * prefix first. The project's own choice of icons; codes not listed get none.
     */
    static final String[][] CATEGORY_ICONS = {
            {"5891", "\uD83C\uDFEA"}, {"5611", "\uD83C\uDFEC"}, {"5699", "\uD83D\uDED2"}, {"603", "\uD83D\uDC8A"},
            {"5863", "\uD83C\uDF5E"}, {"5864", "\uD83C\uDF5E"}, {"586", "\uD83C\uDF6C"}, {"5741", "\uD83D\uDC5F"},
            {"57", "\uD83D\uDC55"}, {"6072", "\uD83E\uDDF8"}, {"606", "\uD83D\uDCDA"}, {"6051", "\u26FD"},
            {"7671", "\u2615"}, {"7641", "\uD83C\uDF63"}, {"7631", "\uD83C\uDF5C"}, {"7624", "\uD83C\uDF5C"},
            {"7625", "\uD83C\uDF56"}, {"7691", "\uD83C\uDF54"}, {"7651", "\uD83C\uDF7A"}, {"7661", "\uD83C\uDF78"},
            {"7623", "\uD83E\uDD5F"}, {"76", "\uD83C\uDF7D"}, {"8011", "\uD83C\uDFAC"}, {"8065", "\uD83C\uDFAE"},
            {"8095", "\uD83C\uDFA4"}, {"8045", "\uD83C\uDFB3"}, {"80", "\uD83C\uDFA1"}, {"941", "\u26E9"},
            {"942", "\uD83D\uDED5"}, {"943", "\u26EA"}, {"4711", "\uD83D\uDD11"}, {"6931", "\uD83C\uDD7F"},
            {"7511", "\uD83C\uDFE8"}, {"6121", "\uD83E\uDD64"}, {"6619", "\uD83D\uDCB4"}, {"6221", "\uD83C\uDFE7"},
            {"6311", "\uD83C\uDFE7"}, {"781", "\uD83D\uDC54"}};

    /** The icon of a shop's first category ("" when its code has none). */
    String categoryIcon(String categories) {
        String code = new CategorySplitter(categories).get(0);
        for (String[] icon : CATEGORY_ICONS) {
            if (!code.isEmpty() && code.startsWith(icon[0])) {
                return icon[1];
            }
        }
        return "";
    }

    /** "icon|name" key of a stop's category for the nearby-shop menus. */
    String categoryName(String lineType, String category) {
        if (isNullOrEmpty(category)) {
            return "";
        }
        return (lineType == null ? "" : lineType) + "|" + category;
    }

    /** A title and its sub title: "title sub", either may be empty. */
    String mergeText(String text, String sub) {
        String t = text == null ? "" : text;
        if (isNullOrEmpty(sub)) {
            return t;
        }
        return t.isEmpty() ? sub : t + " " + sub;
    }

    /**
     * An office/company name "name|kind" split into [kind, name] ("" as the kind without "|"):
     * the callers show part 0 before the whole name.
     */
    String[] splitName(String name) {
        String[] parts = splitCategory(name);
        return new String[] {parts[1], parts[0]};
    }

    /** The station number as shown after a name: "(number)"; "" when blank or hidden (setting_ekinum 0). */
    String formatEkinum(String ekinum) {
        String n = stopNumber(ekinum);
        return n.isEmpty() ? "" : "(" + n + ")";
    }

    /** A station or stop number for display; "" when blank or hidden (setting_ekinum "0"). */
    String stopNumber(String number) {
        if (isNullOrEmpty(number) || "0".equals(prefs.getString("setting_ekinum", "1"))) {
            return "";
        }
        return htmlText(cleanText(number));
    }

    /** The number part of a station number "ab12" for a reference ("" when it has no digits or setting_ekinum hides it). */
    String toAdRef(String ekinum) {
        if (ekinum == null || "0".equals(prefs.getString("setting_ekinum", "1"))) {
            return "";
        }
        return ekinum.replaceAll("[^0-9A-Za-z\\-]", "");
    }

    // =====================================================================================
    // Numbers and codes
    // =====================================================================================

    /** Decimal text to int: full-width digits allowed, spaces ignored; 0 when not a number. */
    int toInt(String text) {
        return parseInt(text, 10);
    }

    /** Text in the given radix to int; 0 when not a number. */
    int parseInt(String text, int radix) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(Normalizer.normalize(text, Normalizer.Form.NFKC).trim(), radix);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A decimal number written as BCD digits (1234 -> 0x1234), as the card and code tables hold them. */
    long toBcd(long value) {
        long v = Math.abs(value);
        long result = 0;
        int shift = 0;
        while (v > 0 && shift < 64) {
            result |= (v % 10) << shift;
            v /= 10;
            shift += 4;
        }
        return result;
    }

    /** The IDm text's leading hex digits as an int (-1 when not hex). */
    int toCode(String idm) {
        if (idm == null) {
            return -1;
        }
        String t = idm.replaceAll("[^0-9A-Fa-f]", "");
        if (t.isEmpty()) {
            return -1;
        }
        try {
            return (int) Long.parseLong(t.length() > 4 ? t.substring(0, 4) : t, 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // =====================================================================================
    // Dates and times. Packed dates are YYYYMMDD ints; day numbers count days since
    // 1970-01-01 (Japan time); times are seconds of the day; licence times are unix seconds.
    // =====================================================================================

    private static final TimeZone JAPAN = TimeZone.getTimeZone("Asia/Tokyo");

    /** YYYYMMDD to {year, month, day}; a YYYYMM value gives {year, month, 0}. */
    int[] splitDate(int packed) {
        if (packed > 0 && packed < 1000000) {
            return new int[] {packed / 100, packed % 100, 0};
        }
        return new int[] {packed / 10000, (packed / 100) % 100, packed % 100};
    }

    /** Seconds of the day to {hour, minute, second}. */
    int[] timeParts(int seconds) {
        return new int[] {seconds / 3600, (seconds / 60) % 60, seconds % 60};
    }

    /** A day number to {year, month, day}. */
    int[] toYmd(int dayNumber) {
        Calendar c = Calendar.getInstance(JAPAN);
        c.clear();
        c.setTimeInMillis((long) dayNumber * 86400000L - JAPAN.getRawOffset());
        return new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    /** Unix seconds to {year, month, day} in Japan time. */
    int[] unixTimeToYmd(int unixTime) {
        return toYmd((int) toDayCount(unixTime));
    }

    /** Unix seconds to its day number (Japan time). */
    long toDayCount(int unixTime) {
        return Math.floorDiv((long) unixTime * 1000L + JAPAN.getOffset((long) unixTime * 1000L), 86400000L);
    }

    /** Today's day number (Japan time). */
    long getToday() {
        long now = System.currentTimeMillis();
        return Math.floorDiv(now + JAPAN.getOffset(now), 86400000L);
    }

    /** The day number of "YYYYMMDD" (or "YYYY/MM/DD"), -1 when it is no date. */
    int parseDate(String text) {
        if (text == null) {
            return -1;
        }
        String t = Normalizer.normalize(text, Normalizer.Form.NFKC).replaceAll("[^0-9]", "");
        if (t.length() != 8) {
            return -1;
        }
        int v = toInt(t);
        int y = v / 10000, m = (v / 100) % 100, d = v % 100;
        if (m < 1 || m > 12 || d < 1 || d > daysInMonth(y, m)) {
            return -1;
        }
        return dayNumber(y, m, d);
    }

    private static int daysInMonth(int y, int m) {
        return (new HolidayCalendar().isLeapYear(y) ? leapMonthDays : monthDays)[m - 1];
    }

    private static int dayNumber(int y, int m, int d) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(y, m - 1, d);
        return (int) Math.floorDiv(c.getTimeInMillis(), 86400000L);
    }

    /** Today as YYYYMMDD (Japan time); with tomorrow, the next day. */
    int getDate(boolean tomorrow) {
        int[] ymd = toYmd((int) getToday() + (tomorrow ? 1 : 0));
        return ymd[0] * 10000 + ymd[1] * 100 + ymd[2];
    }

    /**
     * "yyyy/mm/dd" with the year as setting_year asks (0 "2019", 1 "19", 2 era "R1"); "mm/dd"
     * when the year is 0, "yyyy/mm" when the day is 0.
     */
    String formatDate(int year, int month, int day) {
        if (year <= 0) {
            return String.format(Locale.JAPAN, "%02d/%02d", month, day);
        }
        String y = formatYear(year, month, day <= 0 ? 1 : day);
        if (day <= 0) {
            return String.format(Locale.JAPAN, "%s/%02d", y, month);
        }
        return String.format(Locale.JAPAN, "%s/%02d/%02d", y, month, day);
    }

    private String formatYear(int year, int month, int day) {
        String mode = prefs.getString("setting_year", "0");
        if ("1".equals(mode)) {
            return String.format(Locale.JAPAN, "%02d", year % 100);
        }
        if ("2".equals(mode)) {
            int ymd = year * 10000 + month * 100 + day;
            if (ymd >= 20190501) {
                return "R" + (year - 2018);
            }
            if (ymd >= 19890108) {
                return "H" + (year - 1988);
            }
            if (ymd >= 19261225) {
                return "S" + (year - 1925);
            }
        }
        return String.format(Locale.JAPAN, "%04d", year);
    }

    /** The date in html, red on Sundays and holidays, blue on Saturdays. */
    String colorDate(int year, int month, int day) {
        String text = formatDate(year, month, day);
        if (year <= 0 || month < 1 || month > 12 || day < 1) {
            return text;
        }
        HolidayCalendar cal = new HolidayCalendar();
        int dow = cal.dayOfWeek(year, month, day);
        if (dow == 0 || cal.isHolidayFromTable(year, month, day)) {
            return "<font color=\"red\">" + text + "</font>";
        }
        if (dow == 6) {
            return "<font color=\"blue\">" + text + "</font>";
        }
        return text;
    }

    /** "yyyy/mm" of an expiry. */
    String formatYearMonth(int year, int month) {
        return String.format(Locale.JAPAN, "%04d/%02d", year, month);
    }

    /** The date of a day number ("" for 0 or less). */
    String formatDayNumber(int dayNumber) {
        if (dayNumber <= 0) {
            return "";
        }
        int[] ymd = toYmd(dayNumber);
        return formatDate(ymd[0], ymd[1], ymd[2]);
    }

    /** "hh:mm" of seconds of the day; "--:--" for none (negative). */
    String formatTime(int seconds) {
        if (seconds < 0) {
            return "--:--";
        }
        int[] t = timeParts(seconds);
        return String.format(Locale.JAPAN, "%02d:%02d", t[0], t[1]);
    }

    // =====================================================================================
    // Titles
    // =====================================================================================

    /** The custom title of a dialog: the text (html allowed) in large type with padding. */
    View createTitleView(Context context, CharSequence title) {
        TextView view = new TextView(context);
        CharSequence text = title;
        if (title instanceof String) {
            text = Html.fromHtml((String) title);
        }
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        view.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (context.getResources().getDisplayMetrics().density * 16);
        view.setPadding(pad, pad, pad, pad / 2);
        return view;
    }

    /** A title or menu label on one line (line breaks become spaces), trimmed. */
    String formatTitle(String title) {
        if (title == null) {
            return "";
        }
        return title.replaceAll("\\s*[\\r\\n]+\\s*", " ").trim();
    }

    /** A menu label with the premium mark when the user has no licence. */
    String decorateMenuLabel(String label) {
        String text = label == null ? "" : label;
        return isPremium() ? text : text + "\uD83D\uDCB0";
    }

    // =====================================================================================
    // Card slots (CardData.cards)
    // =====================================================================================

    private static <E extends Enum<E>> E byName(Class<E> type, Enum<?> value) {
        if (value == null) {
            return null;
        }
        for (E e : type.getEnumConstants()) {
            if (e.name().equals(value.name())) {
                return e;
            }
        }
        return null;
    }

    private static CardData.Card slot(int index) {
        return CardData.cards[index >= 0 && index < CardData.cards.length ? index : 0];
    }

    /** The payment brand of a slot (null when it is none of the brands). */
    CardData.Brand brandOf(int index) {
        return byName(CardData.Brand.class, slot(index).details.header.kind2);
    }

    /** The issuer group of a slot (null when it is in no group). */
    CardData.IssuerGroup issuerGroupOf(int index) {
        return byName(CardData.IssuerGroup.class, slot(index).details.header.issuer);
    }

    /** The card type of a slot. */
    CardData.CardType cardTypeOf(int index) {
        return slot(index).details.header.type;
    }

    /** The issuer of a slot. */
    CardData.CardIssuer issuerOf(int index) {
        return slot(index).details.header.issuer;
    }

    /** The card name of a slot as sent with a report ("" when unknown). */
    String getUsingCard(int index) {
        String name = slot(index).details.header.name;
        return name == null ? "" : name;
    }

    /** Cards whose history a web page completes with a number and PIN (CoGCa). */
    boolean matchesFirstGroup(int index) {
        return issuerOf(index) == CardData.CardIssuer.COGCA;
    }

    /** Cards whose balance and history the gift-card site gives (HINATAS, Ponta). */
    boolean matchesSecondGroup(int index) {
        CardData.CardIssuer issuer = issuerOf(index);
        return issuer == CardData.CardIssuer.HINATAS || issuer == CardData.CardIssuer.ALBIS_PONTA;
    }

    // =====================================================================================
    // Kinds of history entries (ActionKind / NameMode)
    // =====================================================================================

    private static boolean nameIn(Enum<?> e, String... names) {
        if (e == null) {
            return false;
        }
        for (String n : names) {
            if (e.name().equals(n)) {
                return true;
            }
        }
        return false;
    }

    /** A purchase at a shop (a sales entry): reported as a shop, not as stations. */
    boolean isFareAction(Enum<?> mode) {
        return mode != null && CardData.isFareKind(mode);
    }

    /** A charge (money put on the card). */
    boolean isChargeType(Enum<?> mode) {
        return mode != null && (mode.name().startsWith("CHARGE") || nameIn(mode, "VIEW_ALTTE_CHARGE", "CREDIT_FACILITY"));
    }

    /** A point operation. */
    boolean isPointType(Enum<?> mode) {
        return mode != null && mode.name().contains("POINT");
    }

    /** A card issue, reissue or transfer (the card is "presented"). */
    boolean isPresentType(Enum<?> mode) {
        return nameIn(mode, "NEWGET_NRM", "NEWGET_DAY", "REISSUE", "REISSUE_HANDICAP", "TRANS_NEW_CARD",
                "TRANS_FROM_OLD_CARD", "REGISTRATION", "RENEWAL_COMMUTER_PASS");
    }

    /** A refund of the card's face value. */
    boolean isFaceType(Enum<?> mode) {
        return nameIn(mode, "REFUND", "REFUND_SALES");
    }

    /** A ticket bought with the card. */
    boolean isTicketType(Enum<?> mode) {
        return nameIn(mode, "TICKET", "TICKET_SALES", "PAY_1DAYTICKET", "PAY_1DAYPASS");
    }

    /** Entries that only mark something (cancel, out of range). */
    boolean isFlagType(Enum<?> mode) {
        return nameIn(mode, "CANCEL", "SALES_CANCEL", "OUT_OF_RANGE", "OTHER");
    }

    /** A window payment or a fee. */
    boolean isCostType(Enum<?> mode) {
        return nameIn(mode, "MADOGUCHI", "PAY_MANUAL", "PAY_MANUAL_KINGAKU", "PAY_MANUAL_SEIRIKEN", "PAY_MULTIPLE");
    }

    /** A bus of any kind. */
    boolean isBusType(Enum<?> transport) {
        return transport != null && transport.name().startsWith("BUS");
    }

    // =====================================================================================
    // Licence state (default SharedPreferences). Nothing is granted by default: every check
    // needs a stored purchase, a confirmed pass, a verified free period or a spent coin.
    // =====================================================================================

    private static final String LICENCE = "licence_";

    /** The plan of an order type ("1" local, "3" express, "5" limited express). */
    static TrainType planOf(String orderType) {
        if ("1".equals(orderType)) {
            return TrainType.LOCAL_TRAIN;
        }
        if ("3".equals(orderType)) {
            return TrainType.EXPRESS_TRAIN;
        }
        if ("5".equals(orderType)) {
            return TrainType.LIMITED_EXPRESS;
        }
        return null;
    }

    /** Rank of a plan: limited express 3, express 2, local 1, others 0. */
    private static int rank(TrainType plan) {
        if (plan == null) {
            return 0;
        }
        switch (plan) {
            case LIMITED_EXPRESS:
                return 3;
            case EXPRESS_TRAIN:
                return 2;
            case LOCAL_TRAIN:
                return 1;
            default:
                return 0;
        }
    }

    private static int nowSeconds() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /** Records a store purchase of a plan (a one-month subscription from the purchase time). */
    void addPurchase(TrainType plan, String productId, String orderId, String token, long purchaseTime) {
        String k = LICENCE + plan.name();
        if (orderId != null && orderId.equals(prefs.getString(k + "_order", null))) {
            return;
        }
        int start = (int) (purchaseTime / 1000L);
        int expire = Math.max(prefs.getInt(k + "_sub_expire", 0), start) + 31 * 86400;
        prefs.edit()
                .putString(k + "_product", productId)
                .putString(k + "_order", orderId)
                .putString(k + "_token", token)
                .putInt(k + "_sub_expire", expire)
                .putInt(k + "_sub_count", prefs.getInt(k + "_sub_count", 0) + 1)
                .commit();
    }

    /** Subscription expiry of a plan, unix seconds (0 none). */
    int getSubscriptionExpire(TrainType plan) {
        return prefs.getInt(LICENCE + plan.name() + "_sub_expire", 0);
    }

    /** How often the subscription of a plan was renewed. */
    int getUpdateCount(TrainType plan) {
        return Math.max(0, prefs.getInt(LICENCE + plan.name() + "_sub_count", 0) - 1);
    }

    boolean hasSubscription(TrainType plan) {
        return getSubscriptionExpire(plan) > nowSeconds();
    }

    /** Supporter pass (confirmed by the licence server) expiry, unix seconds (0 none). */
    int getSupporterExpire(TrainType plan) {
        return prefs.getInt(LICENCE + plan.name() + "_pass_end", 0);
    }

    boolean hasSupporterPass(TrainType plan) {
        String k = LICENCE + plan.name();
        int now = nowSeconds();
        return prefs.getInt(k + "_pass_start", Integer.MAX_VALUE) <= now && now < prefs.getInt(k + "_pass_end", 0);
    }

    /** Next monthly renewal of the supporter pass (unix seconds), at most its expiry. */
    int getSupporterRenewal(TrainType plan) {
        String k = LICENCE + plan.name();
        int start = prefs.getInt(k + "_pass_start", 0);
        int end = prefs.getInt(k + "_pass_end", 0);
        if (start <= 0 || end <= 0) {
            return 0;
        }
        Calendar c = Calendar.getInstance(JAPAN);
        c.setTimeInMillis(start * 1000L);
        long now = System.currentTimeMillis();
        while (c.getTimeInMillis() <= now && c.getTimeInMillis() / 1000L < end) {
            c.add(Calendar.MONTH, 1);
        }
        return (int) Math.min(end, c.getTimeInMillis() / 1000L);
    }

    /** Days from today to the supporter pass renewal. */
    long getDaysToSupporterRenewal(TrainType plan) {
        return Math.max(0, toDayCount(getSupporterRenewal(plan)) - getToday());
    }

    /** A plan is held through a running subscription or supporter pass. */
    boolean hasLicense(TrainType plan) {
        return hasSubscription(plan) || hasSupporterPass(plan);
    }

    /** 0 when a licence record (purchase or pass) exists for the plan, -1 otherwise. */
    int findLicense(TrainType plan) {
        String k = LICENCE + plan.name();
        return prefs.contains(k + "_order") || prefs.contains(k + "_pass_end") ? 0 : -1;
    }

    /** The highest plan held, or null. */
    TrainType getHistoryKey() {
        TrainType best = null;
        for (TrainType t : new TrainType[] {TrainType.LOCAL_TRAIN, TrainType.EXPRESS_TRAIN, TrainType.LIMITED_EXPRESS}) {
            if (hasLicense(t)) {
                best = t;
            }
        }
        return best;
    }

    /** Level reached: the best plan held; a free period or a spent coin counts as limited express. */
    private int level() {
        if (isFreePeriod() || hasCoinPass()) {
            return rank(TrainType.LIMITED_EXPRESS);
        }
        return rank(getHistoryKey());
    }

    /** The features of this plan level are open. */
    boolean isEnabled(TrainType plan) {
        return level() >= Math.max(1, rank(plan));
    }

    /** The transit-card shop-name notice is turned off: setting_traincard_sales is on (agreed in the settings). */
    boolean isSuppressed() {
        return prefs.getBoolean("setting_traincard_sales", false);
    }

    /** The app's name that heads a report's software field; "" when setting_noappname (paid) hides it. */
    String reportAppName() {
        return isPremium() && prefs.getBoolean("setting_noappname", false) ? "" : activity.getString(R.string.app_name);
    }

    /** Any premium level (plan, free period or coin). */
    boolean isPremium() {
        return level() > 0;
    }

    /** Purchases are impossible while the billing service is not connected. */
    boolean isPurchaseLocked() {
        return MainActivity.adHelper2 == null;
    }

    /** The local (100 yen) plan and coins exist only on Android 9 (Pie) and later. */
    boolean isPieMode() {
        return android.os.Build.VERSION.SDK_INT >= 28;
    }

    // ---- licence server (auth.cgi)

    void saveAuthRequest(int orderType, String mail, String orderNumber, String password) {
        String k = LICENCE + "auth_" + orderType;
        prefs.edit().putString(k + "_mail", mail).putString(k + "_order", orderNumber)
                .putString(k + "_password", password).commit();
    }

    /** The server confirmed a pass for the order type from start to end (unix seconds). */
    void saveAuthResult(int orderType, String mail, String orderNumber, int start, int end) {
        TrainType plan = planOf(Integer.toString(orderType));
        if (plan == null || end <= start) {
            return;
        }
        String a = LICENCE + "auth_" + orderType;
        String k = LICENCE + plan.name();
        prefs.edit().putString(a + "_mail", mail).putString(a + "_order", orderNumber)
                .putInt(k + "_pass_start", start).putInt(k + "_pass_end", end).commit();
    }

    /** The server refused the order type: its pass is removed. */
    void invalidateAuth(int orderType) {
        TrainType plan = planOf(Integer.toString(orderType));
        SharedPreferences.Editor e = prefs.edit().remove(LICENCE + "auth_" + orderType + "_password");
        if (plan != null) {
            e.remove(LICENCE + plan.name() + "_pass_start").remove(LICENCE + plan.name() + "_pass_end");
        }
        e.commit();
    }

    String getMailAddress(String orderType) {
        return prefs.getString(LICENCE + "auth_" + orderType + "_mail", "");
    }

    String getOrderNumber(String orderType) {
        return prefs.getString(LICENCE + "auth_" + orderType + "_order", "");
    }

    String getPassword(String orderType) {
        return prefs.getString(LICENCE + "auth_" + orderType + "_password", "");
    }

    /** Opens the survey that can give free days. */
    void openOrderPage(Activity from) {
        from.startActivity(new Intent(from, QuestionnaireActivity.class));
    }

    // ---- free period from the survey (enquete.cgi)

    private static final int FREE_DAYS = 30;
    private long salt;

    /** The random salt sent with the survey; the reply's hash must be made from it. */
    void setSalt(long value) {
        salt = value;
    }

    /** The reply's hash for a salt and activation date: SHA-256 hex of "salt:date". */
    static String activationHash(long salt, int activateDate) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] d = md.digest((salt + ":" + activateDate).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            return null;
        }
    }

    void saveSendState(int sendId, String keyA, String keyB, String keyC) {
        prefs.edit().putInt(LICENCE + "send_id", sendId).putString(LICENCE + "send_a", keyA)
                .putString(LICENCE + "send_b", keyB).putString(LICENCE + "send_c", keyC).commit();
    }

    /** Starts the free period at activateDate (YYYYMMDD) when the hash matches this send's salt. */
    void saveActivation(int activateDate, String hash) {
        int day = parseDate(Integer.toString(activateDate));
        String expected = salt == 0 ? null : activationHash(salt, activateDate);
        salt = 0;
        if (day < 0 || expected == null || !expected.equalsIgnoreCase(hash)) {
            return;
        }
        prefs.edit().putInt(LICENCE + "free_start", day).putString(LICENCE + "free_hash", hash).commit();
        handler.post(new PremiumFreeDay10Toast(this));
    }

    /** The survey server refused this send: the free period it gave ends. */
    void invalidateSend(int sendId) {
        if (prefs.getInt(LICENCE + "send_id", Integer.MIN_VALUE) == sendId) {
            prefs.edit().remove(LICENCE + "free_start").remove(LICENCE + "free_hash").commit();
        }
    }

    /** Ends a survey send that gave nothing: its salt is dropped and the send is logged. */
    void dispatchLogLines() {
        salt = 0;
        android.util.Log.i("AppHelper", "survey send " + prefs.getInt(LICENCE + "send_id", 0) + " gave no free days");
    }

    boolean isFreePeriod() {
        int start = prefs.getInt(LICENCE + "free_start", -1);
        long today = getToday();
        return start >= 0 && start <= today && today < start + FREE_DAYS;
    }

    /** End of the free period, unix seconds (0 none); endOfDay: the last second of its last day. */
    int getFreeExpireTime(boolean endOfDay) {
        int start = prefs.getInt(LICENCE + "free_start", -1);
        if (start < 0) {
            return 0;
        }
        long dayStart = (long) (start + FREE_DAYS - 1) * 86400L - JAPAN.getRawOffset() / 1000L;
        return (int) (endOfDay ? dayStart + 86399 : dayStart);
    }

    /** The survey for free days is offered once, to users without a licence. */
    boolean isFreeMenuAvailable() {
        return !prefs.contains(LICENCE + "free_start") && getHistoryKey() == null;
    }

    // ---- coins: one coin opens the premium features for one reading

    private static final int COIN_LIMIT = 10;

    int getCoinCount() {
        return prefs.getInt(LICENCE + "coins", 0);
    }

    int getCoinLimit() {
        return COIN_LIMIT;
    }

    /** Coins one use costs. */
    int getCoinAmount() {
        return 1;
    }

    /** 0 when a coin can be spent now; 1 no coins; 2 a spent coin is still running. */
    int getCoinStatus() {
        if (prefs.getBoolean(LICENCE + "coin_pending", false)) {
            return 2;
        }
        return getCoinCount() >= getCoinAmount() ? 0 : 1;
    }

    /** The reading on screen was made with a spent coin. */
    private boolean hasCoinPass() {
        return prefs.getBoolean(LICENCE + "coin_current", false);
    }

    /** Spends a coin for the next reading (when one is there) and clears the screen for it. */
    void reset() {
        if (getCoinStatus() == 0) {
            prefs.edit().putInt(LICENCE + "coins", getCoinCount() - getCoinAmount())
                    .putBoolean(LICENCE + "coin_pending", true).commit();
        }
        MainActivity.logBuffer.setLength(0);
        CardData.cards[MainActivity.cardReader.index].loaded = false;
        refresh();
    }

    // ---- limits

    /** Cards the history database keeps. */
    int getMaxCardCount() {
        return new int[] {3, 10, 30, 100}[level()];
    }

    /** Readings kept per card. */
    int getMaxHistoryCount() {
        return new int[] {10, 30, 100, 300}[level()];
    }

    // =====================================================================================
    // Hooks of the main screen (they run on the UI thread)
    // =====================================================================================

    private static void onUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    /** The whole main screen again: menu, tabs and pages of the current card. */
    void refresh() {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity main = MainActivity.instance;
                if (main == null) {
                    return;
                }
                main.invalidateOptionsMenu();
                main.refreshAll();
            }
        });
    }

    /** The pages of the current card again, after an edit of its data. */
    void refreshView() {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.instance != null) {
                    MainActivity.instance.refreshAll();
                }
            }
        });
    }

    /** The history pages of the current card again, and the tabs shown. */
    void refreshHistory() {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity main = MainActivity.instance;
                if (main == null) {
                    return;
                }
                main.setupTabs(false);
                main.showTabs(true);
            }
        });
    }

    /** The tabs of the current card rebuilt (the card's data changed its set of pages). */
    void update() {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity main = MainActivity.instance;
                if (main == null) {
                    return;
                }
                main.rebuildCardTabs();
                main.showTabs(true);
            }
        });
    }

    /** The current reading read again from its log, then shown. */
    void reload() {
        applyLog();
        refresh();
    }

    /** Reads the card in the field again. */
    void runTask() {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.instance != null) {
                    MainActivity.instance.startReading(false, false);
                }
            }
        });
    }

    /** Puts MainActivity.logBuffer into the current card slot. */
    void applyLog() {
        applyLog(MainActivity.logBuffer.toString());
    }

    /** Puts a reading log into the current card slot. */
    void applyLog(String log) {
        CardData card = MainActivity.cardReader;
        if (card == null) {
            return;
        }
        // A spent coin covers the next reading only.
        boolean coin = prefs.getBoolean(LICENCE + "coin_pending", false);
        prefs.edit().putBoolean(LICENCE + "coin_pending", false).putBoolean(LICENCE + "coin_current", coin).commit();
        if (log != null) {
            card.readLog(log);
        }
    }

    /** Shows a saved reading (history entry id, caption title) as the current card. */
    void openEntry(String log, String title, String id) {
        MainActivity.logBuffer.setLength(0);
        MainActivity.logBuffer.append(log == null ? "" : log);
        applyLog();
        CardData.cards[MainActivity.cardReader.index].saved = true;
        MainActivity main = MainActivity.instance;
        if (main != null) {
            main.showCardInfo(false);
            main.refreshAll();
            if (!isNullOrEmpty(title) && main.getSupportActionBar() != null) {
                main.getSupportActionBar().setTitle(title);
            }
        }
    }

    /** Group 1 (CoGCa): the web history is fetched with the card number and PIN. */
    void startFirstGroupRead() {
        showPointCardInfo();
    }

    /** Group 1 without a web read: the reading is stored as it is. */
    void finishFirstGroupRead() {
        if (MainActivity.instance != null) {
            MainActivity.instance.saveBalanceRecord();
        }
    }

    /** Group 2 (HINATAS, Ponta): the balance site is asked with the card number and PIN. */
    void startSecondGroupRead() {
        showHinatasInfo();
    }

    void finishSecondGroupRead() {
        finishFirstGroupRead();
    }

    /** Asks number and PIN of the current point card and fetches its web history (CoGCa site, or the gift-card site for the others). */
    void showPointCardInfo() {
        CardData.CardIssuer issuer = issuerOf(MainActivity.cardReader.index);
        if (issuer == CardData.CardIssuer.COGCA) {
            askCardNumber("cogca_number", false);
        } else {
            askCardNumber("litta_number", true);
        }
    }

    /** Asks number and PIN of a HINATAS card and fetches its balance and history. */
    void showHinatasInfo() {
        askCardNumber("litta_number", true);
    }

    private void askCardNumber(final String numberKey, final boolean giftSite) {
        final MainActivity main = MainActivity.instance;
        if (main == null || MainActivity.busy2) {
            return;
        }
        LinearLayout layout = new LinearLayout(main);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (main.getResources().getDisplayMetrics().density * 16);
        layout.setPadding(pad, 0, pad, 0);
        final EditText number = new EditText(main);
        number.setHint(getUsingCard(MainActivity.cardReader.index));
        number.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
        number.setText(prefs.getString("pointcard_" + numberKey, ""));
        number.setOnFocusChangeListener(new HideKeyboardFocusListener(this));
        final EditText pin = new EditText(main);
        pin.setHint(R.string.text_pin);
        pin.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pin.setOnFocusChangeListener(new HideKeyboardFocusListener(this));
        layout.addView(number);
        layout.addView(pin);
        new AlertDialog.Builder(main)
                .setCustomTitle(createTitleView(main, main.getString(R.string.info_reading_network)))
                .setView(layout)
                .setPositiveButton(R.string.text_ok, new PointCardQueryListener(this, numberKey, giftSite, number, pin))
                .setNegativeButton(R.string.text_cancel, null)
                .show();
    }

    /** Runs the web query of a point card (called by PointCardQueryListener). */
    void queryPointCard(String numberKey, boolean giftSite, String number, String pin) {
        prefs.edit().putString("pointcard_" + numberKey, number).commit();
        if (giftSite) {
            new CardBalanceTask(MainActivity.instance).execute(numberKey + "=" + number, "pin_code=" + pin);
        } else {
            new CogcaHistoryTask(MainActivity.instance).execute(numberKey + "=" + number, "pin_code=" + pin);
        }
    }

    /** After a location lookup (ResultCallback): the current card's pages again. */
    void postCardView() {
        refreshView();
    }

    /** Opens a map (geo: intent) in the map app; without one, offers the map app's store page. */
    void openMap(Activity host, Intent map) {
        if (map.resolveActivity(host.getPackageManager()) != null) {
            host.startActivity(map);
        } else {
            new RateDialogs().show(host);
        }
    }

    /** Opens the nearby-shop list around "lat,lon". */
    void openNearbyShop(String coordinates) {
        Intent intent = new Intent(activity, NearbyShopActivity.class);
        intent.putExtra("position", coordinates);
        activity.startActivity(intent);
    }

    // =====================================================================================
    // Dialogs
    // =====================================================================================

    /** Shows a message to the user (the current screen's toast). */
    void showMessage(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /** Edits the text of a form field in a dialog; the field gets the text back on OK. */
    void showInputDialog(Activity host, EditText field, String hint) {
        EditText input = createInput(host, field, hint);
        showInputDialog(host, field, input, new FieldCopyListener(input, field));
    }

    /** A name with characters a report cannot carry ("|", ";", "#") is refused with a note. */
    void showNameWarning(Activity host, final EditText field, String hint) {
        final EditText input = createInput(host, field, hint);
        showInputDialog(host, field, input, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = input.getText() == null ? "" : input.getText().toString();
                if (text.matches(".*[|;#].*")) {
                    field.setError("| ; #");
                } else {
                    field.setError(null);
                    new FieldCopyListener(input, field).onClick(dialog, which);
                }
            }
        });
    }

    /** The dialog's text box, holding the field's text. */
    private EditText createInput(Activity host, EditText field, String hint) {
        EditText input = new EditText(host);
        input.setText(field.getText());
        if (hint != null) {
            input.setHint(hint);
        }
        input.setOnFocusChangeListener(new KeyboardHideFocusListener(this));
        return input;
    }

    /** Shows the text box under the field's hint; OK runs the given listener. */
    private void showInputDialog(Activity host, EditText field, EditText input, DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(host)
                .setCustomTitle(createTitleView(host, field.getHint() == null ? "" : field.getHint().toString()))
                .setView(input)
                .setPositiveButton(R.string.text_ok, ok)
                .setNegativeButton(R.string.text_cancel, null)
                .show();
    }

    /**
     * Fills a coordinate field with the device's position (ResultCallback); without a
     * position known (no provider, no permission, no fix) the user types "lat,lon" instead.
     */
    void pickLocation(Activity host, EditText field, String current) {
        coordinateEdit = field;
        if (!new ResultCallback(this).a(host)) {
            showInputDialog(host, field, isNullOrEmpty(current) ? "xx.xxxxxx, xxx.xxxxxx" : current);
        }
    }

    /** Edits the name the user gives the current card (inputTexts[0]); saved after a short wait. */
    void showNoteDialog() {
        EditText input = new EditText(activity);
        String[] texts = CardData.cards[MainActivity.cardReader.index].info.inputTexts;
        input.setText(texts[0] == null ? "" : texts[0]);
        new AlertDialog.Builder(activity)
                .setCustomTitle(createTitleView(activity, activity.getString(R.string.msg_setcarcname)))
                .setView(input)
                // A card that has a name already is renamed through the dialog's second form.
                .setPositiveButton(R.string.text_ok, isNullOrEmpty(texts[0])
                        ? new WaitingClickListener(this, input) : new WaitDialogClickListener(this, input))
                .setNegativeButton(R.string.text_cancel, null)
                .show();
    }

    /** The survey prompt for free days, once a day until answered or the user has a licence. */
    void showFreeDayPrompt() {
        if (!isFreeMenuAvailable() || prefs.getInt("premium_freeday__skipdate", 0) >= getDate(false)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setCustomTitle(createTitleView(activity, activity.getString(R.string.premium_menu_free)))
                .setMessage(R.string.msg_premium_freeday_ask)
                .setPositiveButton(R.string.text_ok, new QuestionnaireClickListener(this, activity))
                .setNegativeButton(R.string.text_cancel, new PremiumFreeDay20Listener(this))
                .show();
    }

    // =====================================================================================
    // Saving a reading to a file
    // =====================================================================================

    private byte[] pendingData;

    /** The data the save dialog writes: the current reading's log unless other data is pending. */
    void prepareSave() {
        if (pendingData == null) {
            pendingData = MainActivity.logBuffer.toString().getBytes(StandardCharsets.UTF_8);
        }
    }

    /** The folder files are saved in (external storage/allinone). */
    static File saveDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "allinone");
    }

    /** Asks the file name (default name given) and saves the pending data or the current reading. */
    void saveToSDCard(String defaultName) {
        prepareSave();
        if (android.os.Build.VERSION.SDK_INT >= 23 && activity.checkSelfPermission(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(activity)
                    .setCustomTitle(createTitleView(activity, activity.getString(R.string.msg_filewrite1)))
                    .setMessage(R.string.msg_filewrite2)
                    .setPositiveButton(R.string.text_ok, new StoragePermissionClickListener(this))
                    .show();
            return;
        }
        File dir = saveDirectory();
        dir.mkdirs();
        showFileNameDialog(dir, defaultName);
    }

    private void showFileNameDialog(File dir, String defaultName) {
        EditText name = new EditText(activity);
        name.setSingleLine(true);
        name.setText(defaultName == null ? "" : new File(defaultName).getName());
        name.setOnFocusChangeListener(new KeyboardHideFocusListener(this));
        new AlertDialog.Builder(activity)
                .setCustomTitle(createTitleView(activity, activity.getString(R.string.msg_select_outfile)))
                .setMessage(dir.getPath())
                .setView(name)
                .setPositiveButton(R.string.text_ok, new FileSaveClickListener(this, dir, name))
                .setNeutralButton(R.string.text_folder, new SaveFolderClickListener(this, name))
                .setNegativeButton(R.string.text_cancel, new SaveCancelListener(this))
                .setOnCancelListener(new SaveCancelListener(this))
                .show();
    }

    /** The name typed before the folder pick, asked again in the picked folder. */
    private String folderPickName = "";

    /** The save dialog's folder pick (FileBrowserDialog): a folder asks the name there, a file is replaced. */
    void pickSaveFolder(String name) {
        folderPickName = name;
        FileBrowserDialog browser = new FileBrowserDialog(activity);
        browser.setShowSelectButton(true);
        browser.setOnFileSelectedListener(new SaveFileCallback(this, pendingData));
        // The pick carries the data on: a cancelled pick leaves none pending.
        clearPendingSave();
        browser.browse(saveDirectory().getPath(), activity.getString(R.string.msg_select_outdir));
    }

    /** A cancelled save: the next save takes the reading shown then. */
    void clearPendingSave() {
        pendingData = null;
    }

    /** Writes the pending data to path (an existing file is replaced). */
    void saveToFile(String path) {
        prepareSave();
        byte[] data = pendingData;
        pendingData = null;
        writeFile(new File(path), data);
    }

    /** Saves data to the picked file, or asks a name when a folder was picked. */
    void saveToFile2(File file, byte[] data) {
        pendingData = data;
        if (file.isDirectory()) {
            showFileNameDialog(file, folderPickName);
        } else {
            saveToFile(file.getPath());
        }
    }

    private void writeFile(File file, byte[] data) {
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data == null ? new byte[0] : data);
            } finally {
                out.close();
            }
            Toast.makeText(activity, file.getPath(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(activity, activity.getString(R.string.msg_systemerror) + "\n" + file.getPath(), Toast.LENGTH_LONG).show();
        }
    }

    // =====================================================================================
    // Other display helpers
    // =====================================================================================

    /** A gate status in small type ("[status]"). */
    String formatGateStatus(String status) {
        if (isNullOrEmpty(status)) {
            return "";
        }
        return "<small>[" + htmlText(status) + "]</small>";
    }

    /** The name of a gate area ("" when it has none); withCode adds the area code in brackets. */
    String formatArea(String area, String areaName, boolean withCode) {
        String name = cleanText(areaName);
        if (withCode && !isNullOrEmpty(area)) {
            name += (name.isEmpty() ? "" : " ") + "(" + area + ")";
        }
        return htmlText(name);
    }

    /** Raw records as text, one a line: byte arrays in hex, others as they print; numbered on request. */
    String formatHistory(List<?> items, boolean numbered) {
        StringBuilder sb = new StringBuilder();
        if (items == null) {
            return "";
        }
        int n = 0;
        for (Object item : items) {
            if (numbered) {
                sb.append(String.format(Locale.JAPAN, "%02d:", n));
            }
            if (item instanceof byte[]) {
                for (byte b : (byte[]) item) {
                    sb.append(String.format("%02X", b & 0xff));
                }
            } else {
                sb.append(item);
            }
            sb.append('\n');
            n++;
        }
        return sb.toString();
    }

    /** The operator a code stands for, as its four-digit code ("" for 0). */
    String getOperatorName(int code) {
        return code == 0 ? "" : String.format("%04X", code);
    }

    /** The kind of an operator code: its high byte (31 = bus operators). */
    int getCategory(int operatorCode) {
        return (operatorCode >> 8) & 0xFF;
    }

    /** Operator codes that stand for no operator (0 and all ones). */
    boolean isExcluded(int operatorCode) {
        return operatorCode == 0 || (operatorCode & 0xFFFF) == 0xFFFF;
    }

    /** The android.nfc.tech classes of a tag as bits: 1 IsoDep, 2 MifareClassic, 4 MifareUltralight, 8 Ndef,
     * 0x10 NdefFormatable, 0x20 NfcA, 0x40 NfcB, 0x80 NfcBarcode, 0x100 NfcF, 0x200 NfcV. */
    int techMask(android.nfc.Tag tag) {
        if (tag == null) {
            return 0;
        }
        String[] names = {"IsoDep", "MifareClassic", "MifareUltralight", "Ndef", "NdefFormatable", "NfcA", "NfcB",
                "NfcBarcode", "NfcF", "NfcV"};
        int mask = 0;
        for (String tech : tag.getTechList()) {
            for (int i = 0; i < names.length; i++) {
                if (tech.equals("android.nfc.tech." + names[i])) {
                    mask |= 1 << i;
                }
            }
        }
        return mask;
    }

    // ---- the history database (CardHistory)

    /** The card and reading the history database handled last. */
    String lastCardId = "";
    String lastHistoryId = "";

    void setCardId(String id) {
        lastCardId = id == null ? "" : id;
    }

    void setHistoryId(String id) {
        lastHistoryId = id == null ? "" : id;
    }

    /** "<address>" to address; a lone "<" or ">" (the import passes "address>") goes too. */
    String unwrapAddress(String text) {
        if (text == null) {
            return "";
        }
        String t = text.trim();
        int open = t.lastIndexOf('<');
        if (open >= 0) {
            t = t.substring(open + 1);
        }
        int close = t.indexOf('>');
        if (close >= 0) {
            t = t.substring(0, close);
        }
        return t;
    }

    /** A card-type label decoded from its IDN form: no brackets, no trailing dot. */
    String decodeLabel(String label) {
        String t = unwrapAddress(label);
        while (t.endsWith(".")) {
            t = t.substring(0, t.length() - 1);
        }
        return t;
    }

    /** The balance line of a slot for its history entry (the card name when it has no balance). */
    String balanceText(int index) {
        CardData.Card card = slot(index);
        String name = card.details.header.name == null ? "" : card.details.header.name;
        if (!card.header.kind) {
            return name;
        }
        return name + " " + card.header.balance.primary + activity.getString(R.string.text_yen);
    }
}
