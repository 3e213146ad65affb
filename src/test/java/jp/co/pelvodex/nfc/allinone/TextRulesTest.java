/*
 * Checks AppHelper's text helpers, HolidayCalendar and two CardData name lookups against fixed
 * inputs and expected outputs. Each test starts a main activity through SettingsTest.startAgreed,
 * and that activity supplies the resources and the context the weekday formatting needs. Several
 * tests commit a preference part-way through with SettingsTest.prefs(). The assertions after such
 * a commit pass only because the helpers read the setting at call time, so the order of steps
 * inside a test matters.
 */
package jp.co.pelvodex.nfc.allinone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The helper's text rules the screens rest on: splitters, dates and times, holidays, weekday names. */
@RunWith(RobolectricTestRunner.class)
public class TextRulesTest {
    /**
     * Gives the tests resources, the weekday name array, and the context that
     * HolidayCalendar.formatDate takes.
     */
    private MainActivity main;
    private AppHelper h;

    @Before
    public void start() {
        main = SettingsTest.startAgreed();
        // Read from the static field only after the activity has started, not when the field is
        // initialised.
        h = MainActivity.nfcReader;
    }

    @Test
    public void splittersGiveEmptyTokensPastTheEndAndKeepEmptyOnesInside() {
        // "a||c|" splits on '|' into "a", "", "c", "": the empty field inside and the trailing one
        // are both kept, so lastIndex is 3 and any index past it, such as 9, gives "".
        AppHelper.FieldSplitter f = new AppHelper.FieldSplitter("a||c|");
        assertEquals(3, f.lastIndex());
        assertEquals("", f.get(1));
        assertEquals("c", f.get(2));
        assertEquals("", f.get(9));
        // A null source gives "" for every index, while "" gives lastIndex -1, meaning no fields
        // at all.
        assertEquals("", new AppHelper.FieldSplitter(null).get(0));
        assertEquals(-1, new AppHelper.FieldSplitter("").lastIndex());

        // Splits on ';', so the comma stays inside field 0. get(1, true) returns field 1 with
        // everything after it ("North exit;B"), and get(1, false) returns field 1 alone.
        AppHelper.LabeledValue l = new AppHelper.LabeledValue("35.1,135.2;North exit;B");
        assertEquals("35.1,135.2", l.get(0));
        assertEquals("North exit;B", l.get(1, true));
        assertEquals("North exit", l.get(1, false));

        // Splits on ',' and trims the spaces around each coordinate.
        AppHelper.CoordinateParser c = new AppHelper.CoordinateParser(" 35.1 , 135.2 ");
        assertEquals("35.1", c.get(0));
        assertEquals("135.2", c.get(1));

        // The '#' separates the two name parts. The next line does the same for '/'.
        AppHelper.StationNameParts p = new AppHelper.StationNameParts("JR#Tokyo");
        assertEquals("JR", p.get(0));
        assertEquals("Tokyo", p.get(1));
        assertEquals("a", new AppHelper.SlashSplitter("12/a").get(1));

        // Only the first '=' splits, so the value keeps the '=' of its own query string.
        AppHelper.KeyValueParser kv = new AppHelper.KeyValueParser("url=https://x.example/?a=b");
        assertEquals("url", kv.get(0));
        assertEquals("https://x.example/?a=b", kv.get(1));
        // Input without '=' is all key, and the value is "". A null input gives "" as the key.
        assertEquals("flag", new AppHelper.KeyValueParser("flag").get(0));
        assertEquals("", new AppHelper.KeyValueParser("flag").get(1));
        assertEquals("", new AppHelper.KeyValueParser(null).get(0));
        assertEquals("5891", new AppHelper.CategorySplitter("5891;7671").get(0));
    }

    @Test
    public void namesAreEscapedOnceAndKanaStaysReadable() {
        // htmlText turns '<', '>' and '&' into entities and leaves the other characters as they
        // are.
        assertEquals("\u99c5&lt;1&gt; &amp;", h.htmlText("\u99c5<1> &"));
        // A name formatted once and again (as the station details do) still reads as the name.
        String once = h.formatName("\u30b5\u30f3\u30d7\u30eb\u99c5|\u5317\u53e3");
        // The part after '|' is wrapped in small tags. The station details format a name a second
        // time, and this output still reads as the name.
        assertEquals("\u30b5\u30f3\u30d7\u30eb\u99c5<small>\u5317\u53e3</small>", once);
        // With every optional part null, the nine-argument formatName returns just the name.
        assertEquals("\u30b5\u30f3\u30d7\u30eb\u99c5", h.formatName(false, "\u30b5\u30f3\u30d7\u30eb\u99c5", null, null, null,
                null, null, null, null));
        // toKana drops the space and the '!' of its input, as the expected output holds neither.
        assertEquals("\u3055\u3093\u3077\u308bAb", h.toKana("\u30b5\u30f3\u30d7\u30eb \uff21\uff42!"));
        // The fourth argument follows the name after a space, and the fifth is added in
        // parentheses inside small tags.
        assertEquals("A L<small>(S)</small>", h.formatName(false, "A", null, "L", "S", null, null, null, null));
        // Once setting_use_supplename is off, the same call leaves out the parenthesised part.
        SettingsTest.prefs().edit().putBoolean("setting_use_supplename", false).commit();
        assertEquals("A L", h.formatName(false, "A", null, "L", "S", null, null, null, null));
    }

    @Test
    public void datesAndTimesFollowTheYearSettingAndJapanTime() {
        // Year 0 leaves the year out, and day 0 leaves the day out (year and month only).
        assertEquals("04/10", h.formatDate(0, 4, 10));
        assertEquals("2024/04", h.formatDate(2024, 4, 0));
        assertEquals("2024/04/10", h.formatDate(2024, 4, 10));
        // setting_year "1" prints a two-digit year: 2005 becomes "05".
        SettingsTest.prefs().edit().putString("setting_year", "1").commit();
        assertEquals("05/01/02", h.formatDate(2005, 1, 2));
        SettingsTest.prefs().edit().putString("setting_year", "2").commit();
        // setting_year "2" prints an era letter and the year within the era. The change happens
        // between 1989-01-07 and 01-08, and day 0 again drops the day.
        assertEquals("S64/01/07", h.formatDate(1989, 1, 7));
        assertEquals("H1/01/08", h.formatDate(1989, 1, 8));
        assertEquals("R1/05", h.formatDate(2019, 5, 0));

        // A negative value prints the placeholder. 3725 seconds is 1 h 2 min 5 s, and seconds are
        // not shown, so the result is "01:02".
        assertEquals("--:--", h.formatTime(-1));
        assertEquals("01:02", h.formatTime(3725));
        // A six-digit yyyymm value gives day 0, and an eight-digit yyyymmdd value gives all three
        // parts.
        assertArrayEquals(new int[] {2024, 4, 0}, h.splitDate(202404));
        assertArrayEquals(new int[] {2024, 4, 10}, h.splitDate(20240410));
        // 2023-12-31 15:00 UTC is already New Year's Day in Japan.
        assertArrayEquals(new int[] {2024, 1, 1}, h.unixTimeToYmd(1704034800));
        // One second before the previous value is 2023-12-31 23:59:59 in Japan time, so the date
        // is still December 31.
        assertArrayEquals(new int[] {2023, 12, 31}, h.unixTimeToYmd(1704034799));
        // 2023 is not a leap year, so February 29 is rejected with -1. In 2024 the same date with
        // slashes parses, and toYmd turns it back into its parts.
        assertEquals(-1, h.parseDate("20230229"));
        assertArrayEquals(new int[] {2024, 2, 29}, h.toYmd(h.parseDate("2024/02/29")));
        // A seven-digit string whose month would be 13 is rejected.
        assertEquals(-1, h.parseDate("2024131"));
    }

    @Test
    public void holidaysCoverFixedMovingSubstituteAndInBetweenDays() {
        HolidayCalendar cal = new HolidayCalendar();
        // dayOfWeek counts from Sunday as 0. 2024-01-01 is a Monday (1), and 2024-02-29 is a
        // Thursday (4).
        assertEquals(1, cal.dayOfWeek(2024, 1, 1));
        assertEquals(4, cal.dayOfWeek(2024, 2, 29));
        // The second Monday of January 2024 is the 8th, so the 15th (the third Monday) is not a
        // holiday.
        assertTrue("Coming of Age, 2nd Monday", cal.isHolidayFromTable(2024, 1, 8));
        assertFalse(cal.isHolidayFromTable(2024, 1, 15));
        assertTrue("vernal equinox", cal.isHolidayFromTable(2024, 3, 20));
        // 2024-09-22 falls on a Sunday, so the Monday after it becomes a holiday and the Tuesday
        // does not.
        assertTrue("autumn equinox on Sunday", cal.isHolidayFromTable(2024, 9, 22));
        assertTrue("its substitute Monday", cal.isHolidayFromTable(2024, 9, 23));
        assertFalse(cal.isHolidayFromTable(2024, 9, 24));
        // In 2015, September 22 lies between two holidays and becomes one itself.
        assertTrue("between two holidays", cal.isHolidayFromTable(2015, 9, 22));
        // The substitute for a Sunday May 3 moves past May 4 and 5, which are holidays anyway, and
        // lands on the 6th only.
        assertTrue("May 3 on Sunday moves past May 4 and 5", cal.isHolidayFromTable(2020, 5, 6));
        assertFalse(cal.isHolidayFromTable(2020, 5, 7));
        assertTrue("New Year on Sunday", cal.isHolidayFromTable(2023, 1, 2));
        // The 2020 table has its own dates, so July 24 is a holiday and October 12 is not.
        assertTrue(cal.isHolidayFromTable(2020, 7, 24));
        assertFalse("no Sports Day in October 2020", cal.isHolidayFromTable(2020, 10, 12));
        assertFalse("no Emperor's Birthday in 2019", cal.isHolidayFromTable(2019, 12, 23));
        // In 2020 the 24th follows a holiday on Sunday the 23rd, and is its substitute.
        assertTrue(cal.isHolidayFromTable(2020, 2, 24));
        assertFalse(cal.isHolidayFromTable(2024, 4, 10));
        // An impossible month returns false instead of failing.
        assertFalse(cal.isHolidayFromTable(2024, 13, 1));
        // The table is rebuilt per call: a substitute of one query does not leak into the next.
        assertTrue(cal.isHolidayFromTable(2024, 9, 23));
        // After the substitute query, an ordinary day is still not a holiday.
        assertFalse(cal.isHolidayFromTable(2024, 4, 9));
    }

    @Test
    public void weekdayNamesAreColouredBySundaySaturdayHolidayAndTheFridaySetting() {
        HolidayCalendar cal = new HolidayCalendar();
        // The names are indexed the way dayOfWeek counts, Sunday at 0. The array must have seven
        // entries.
        String[] names = main.getResources().getStringArray(R.array.weekname);
        assertEquals(7, names.length);
        // 2024-01-01 is a holiday on a Monday and is coloured red. 2024-04-13, a Saturday, is
        // blue.
        assertTrue(cal.formatDate(main, true, 2024, 1, 1).contains("<font color=\"red\">" + names[1] + "</font>"));
        assertTrue(cal.formatDate(main, true, 2024, 4, 13).contains("<font color=\"blue\">" + names[6] + "</font>"));
        // Plain weekdays come only in parentheses, with no markup.
        assertEquals("(" + names[3] + ")", cal.formatDate(main, true, 2024, 4, 10));
        assertEquals("(" + names[5] + ")", cal.formatDate(main, true, 2024, 4, 12));
        // With setting_friday on, Friday 2024-04-12 gets the orange colour. When the second
        // argument is false, nothing is coloured.
        SettingsTest.prefs().edit().putBoolean("setting_friday", true).commit();
        assertTrue(cal.formatDate(main, true, 2024, 4, 12).contains("#ffac00"));
        assertEquals("(" + names[5] + ")", cal.formatDate(main, false, 2024, 4, 12));
        // Month 0, or a weekday index of 7, gives an empty string.
        assertEquals("", cal.formatDate(main, true, 2024, 0, 12));
        assertEquals("", cal.formatWeekday(main, true, 7, false));
    }

    @Test
    public void cardNamesFallBackToTheIssuerAndTheCardsOwnName() {
        // Slot 3 of the static cards array is edited in place, so the lookups by index 3 see these
        // values.
        CardData d = MainActivity.cardReader;
        CardData.Card c = CardData.cards[3];
        c.info.inputTexts = new String[] {"  My card  "};
        c.details.header.issuerName = null;
        c.details.header.name = "Sample";
        // cardName is the first input text, trimmed. With no input texts at all it is "".
        assertEquals("My card", d.cardName(3));
        // A null issuerName falls back to the header's name. Once issuerName is set, it is used
        // instead.
        assertEquals("Sample", d.getCardIssuerName(3));
        c.details.header.issuerName = "Issuer";
        assertEquals("Issuer", d.getCardIssuerName(3));
        c.info.inputTexts = new String[0];
        assertEquals("", d.cardName(3));
    }
}
