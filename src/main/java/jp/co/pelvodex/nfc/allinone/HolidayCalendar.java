/*
 * Decides whether a day is a Japanese holiday and renders the weekday name, optionally coloured,
 * for display. isHoliday judges one day by fixed dates, equinox formulas, Monday rules and special
 * years. isHolidayFromTable rebuilds the whole month into holidayTable by passing days 1 onward
 * through resolveHoliday, which adds Sundays, days between two holidays and substitute days.
 * Substitute days rely on the static substituteFlag passed from one day to the next, so days must
 * be resolved in order, and every instance shares that flag. formatDate and formatWeekday turn the
 * result into a bracketed weekday name.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

@SuppressWarnings("JavaDoc")
public class HolidayCalendar {
    enum DayColor {NORMAL, BLUE, RED, ORANGE}

    private boolean[] holidayTable = new boolean[32];
    private final int[] daysPerMonth = {31, 30, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    private String[] weekNames;
    /**
     * Set by a holiday that falls on a Sunday and cleared by the next ordinary day, which becomes
     * the substitute. Because it is static, concurrent use of any instances shares it.
     */
    static boolean substituteFlag;  // 振替休日フラグ

    /**
     * Resetting the flag stops a pending substitute from leaking in from an earlier month. Days
     * are then resolved in ascending order, which the flag hand-off requires.
     */
    private void computeMonthTable(int year1, int month1) {
        substituteFlag = false;

        for (int j = 1; j <= daysPerMonth[month1 - 1]; j++) holidayTable[j] = resolveHoliday(year1, month1, j);
    }

    boolean isHoliday(int year, int month, int day) {
        double kyusu1 = -1;
        double kyusu2 = -1;

        if (month == 1 && day == 1) {  // 元旦
            return true;
        } else if (month == 2 && day == 11) {  // 建国記念の日
            return true;
        } else if (month == 2 && day == 23 && year >= 2020) {  // 天皇誕生日 (2020-)
            return true;
        } else if (month == 4 && day == 29) {  // 昭和の日
            return true;
        } else if (month == 5 && day == 3) {  // 憲法記念日
            return true;
        } else if (month == 5 && day == 4) {  // 国民の休日
            return true;
        } else if (month == 5 && day == 5) {  // こどもの日
            return true;
        } else if (month == 8 && day == 11 && (year >= 2016 && year != 2020)) {  // 山の日 (2016-)
            return true;
        } else if (month == 11 && day == 3) {  // 文化の日
            return true;
        } else if (month == 11 && day == 23) {  // 勤労感謝の日
            return true;
        } else if (month == 12 && day == 23 && year <= 2018) {  // 天皇誕生日
            return true;
        }

        // 以降春分・秋分の日とハッピーマンデー法による休日
        if (year >= 1851 && year <= 1899) {
            kyusu1 = 19.8277;  // 春分の日の係数
            kyusu2 = 22.2588;  // 秋分の日の係数
        } else if (year >= 1900 && year <= 1979) {
            kyusu1 = 20.8357;
            kyusu2 = 23.2588;
        } else if (year >= 1980 && year <= 2099) {
            kyusu1 = 20.8431;
            kyusu2 = 23.2488;
        } else if (year >= 2100 && year <= 2150) {
            kyusu1 = 21.851;
            kyusu2 = 24.2488;
        }
        // The fixed dates above apply to any year. The equinox, Monday and special-year rules need
        // coefficients, so years outside 1851 to 2150 stop here with false.
        if (kyusu1 <= 0 || kyusu2 <= 0) {
            return false;
        }

        int kyusu1b = year - 1980;
        double kyusu1c = kyusu1b * 0.242194;
        int kyusu1d = kyusu1b / 4;
        // For year 2000, kyusu1b is 20, kyusu1c is 4.84388 and kyusu1d is 5. That makes haruban
        // (int) 20.68698 = 20 and akiban (int) 23.09268 = 23.
        int haruban = (int) ((kyusu1 + kyusu1c) - kyusu1d);  // 今年度の春分の日
        int akiban = (int) ((kyusu2 + kyusu1c) - kyusu1d);   // 今年度の秋分の日
        int w = dayOfWeek(year, month, 1);
        // j places the day in a Sunday-first week grid: week1 is the row and dow1 the weekday,
        // with 1 meaning Monday. When the 1st falls on Tuesday or later, the first row has no
        // Monday, so week1 is lowered by one to count Mondays. Example: with the 1st on a Tuesday
        // (w 2), day 14 gives j 15, row 3 lowered to 2, and dow1 1, so it is the second Monday.
        int j = day - 1 + w;
        int week1 = (j / 7) + 1;
        if (w >= 2) week1--;
        int dow1 = j % 7;
        if (month == 3 && day == haruban) {  // 春分の日
            return true;
        } else if (month == 9 && day == akiban) {  // 秋分の日
            return true;
        } else if (month == 1 && (dow1 == 1 && week1 == 2)) {  // 成人の日 #2
            return true;
        } else if (month == 7 && (dow1 == 1 && week1 == 3 && year != 2020)) {  // 海の日 #3
            return true;
        } else if (month == 9 && (dow1 == 1 && week1 == 3)) {  // 敬老の日 #3
            return true;
        } else if (month == 10 && (dow1 == 1 && week1 == 2 && year != 2020)) {  // 体育の日 #2
            return true;
        }

        // 以上ハッピーマンデー法による休日

        // 2019年の特例
        if (year == 2019) {
            if (month == 5 && day == 1) {
                return true;
            } else if (month == 10 && day == 22) {
                return true;
            }
        }

        // 2020年の特例
        if (year == 2020) {
            if (month == 7 && day == 23) {
                return true;
            } else if (month == 7 && day == 24) {
                return true;
            } else if (month == 8 && day == 10) {
                return true;
            }
        }

        return false;
    }

    /**
     * Order matters here. The between-holidays test runs only while no substitute is pending, and
     * it judges the neighbours by isHoliday alone, so a plain Sunday neighbour does not count. A
     * holiday returns before the flag is consumed, so a run of holidays pushes the substitute to
     * the first ordinary day. Example: month 5 day 3 on a Sunday arms the flag, days 4 and 5
     * return as holidays with the flag still set, and day 6 becomes the substitute.
     */
    private boolean resolveHoliday(int year1, int month1, int day1) {
        int[] ptemp, ntemp;
        boolean isHolidayNotation = isHoliday(year1, month1, day1);

        // 祝日でなく、前日と翌日がともに祝日なら国民の休日
        if (!isHolidayNotation && !HolidayCalendar.substituteFlag) {
            ptemp = previousDate(year1, month1, day1);
            if (isHoliday(ptemp[0], ptemp[1], ptemp[2])) {
                ntemp = nextDate(year1, month1, day1);
                if (isHoliday(ntemp[0], ntemp[1], ntemp[2])) {
                    HolidayCalendar.substituteFlag = false;
                    return true;
                }
            }
        }

        // 日曜日
        if (dayOfWeek(year1, month1, day1) == 0) {
            if (isHolidayNotation) HolidayCalendar.substituteFlag = true;
            return true;
        }

        // 祝日
        if (isHolidayNotation) {
            return true;
        }

        // 日曜日の祝日による振替休日
        if (HolidayCalendar.substituteFlag) {
            HolidayCalendar.substituteFlag = false;
            return true;
        }

        return false;
    }

    /**
     * Past the month length in AppHelper's table, the date rolls to day 1 of the next month, and
     * month 13 wraps to January of the next year.
     */
    private int[] nextDate(int yy1, int mm1, int dd1) {
        int days1[] = {yy1, mm1, dd1 + 1};
        int[] daysPerMonth1;
        if (isLeapYear(days1[0])) {
            daysPerMonth1 = AppHelper.leapMonthDays;        // 閏年
        } else {
            daysPerMonth1 = AppHelper.monthDays;        // 平年
        }
        if (days1[2] > daysPerMonth1[mm1 - 1]) {
            days1[2] = 1;
            days1[1]++;
            if (days1[1] > 12) {
                days1[1] = 1;
                days1[0]++;
            }
        }

        return days1;
    }

    /**
     * Day 0 moves to the previous month and takes its length from AppHelper's table. Month 0 wraps
     * to December of the year before.
     */
    private int[] previousDate(int yy1, int mm1, int dd1) {
        int days[] = {yy1, mm1, dd1 - 1};
        int[] daysPerMonth1;
        if (isLeapYear(days[0])) {
            daysPerMonth1 = AppHelper.leapMonthDays;    // 閏年
        } else {
            daysPerMonth1 = AppHelper.monthDays;    // 平年
        }
        if (days[2] < 1) {
            days[1]--;
            if (days[1] < 1) {
                days[1] = 12;
                days[0]--;
            }
            days[2] = daysPerMonth1[days[1] - 1];
        }

        return days;
    }

    /**
     * 1年分の日数を返す
     *
     * @param year 西暦年
     * @return 日数
     */
    public int daysInYear(int year) {
        if (isLeapYear(year)) {
            return 366;    // 閏年
        } else {
            return 365;    // 平年
        }
    }

    /**
     * 日数から曜日表記を作成
     *
     * @param act アクティビティ
     * @param useColor 色表示もするならtrue
     * @param days 日数
     * @return 変換後文字列
     */
    public String formatDayOfYear(Activity act, boolean useColor, int days) {
        int[] int3 = MainActivity.nfcReader.toYmd(days);
        int yy1 = int3[0];
        int mm1 = int3[1];
        int dd1 = int3[2];

        return formatDate(act, useColor, yy1, mm1, dd1);
    }

    /**
     * 日付から曜日表記を作成
     *
     * @param act    アクティビティ
     * @param useColor 色表示もするならtrue
     * @param year   西暦年
     * @param month  月
     * @param day    日
     * @return 変換後文字列
     */
    public String formatDate(Activity act, boolean useColor, int year, int month, int day) {
        String str = new String();

        // Non-positive or out-of-range parts give an empty string. Otherwise the weekday is
        // wrapped in brackets, and judging the holiday rebuilds the whole month table.
        if (year <= 0 || month <= 0 || day <= 0) return str;
        if (month > 12) return str;
        if (day > 31) return str;

        int week1 = dayOfWeek(year, month, day);
        boolean holiday = isHolidayFromTable(year, month, day);
        str = "(" + formatWeekday(act, useColor, week1, holiday) + ")";

        return str;
    }

    public String formatWeekday(Activity act, boolean useColor, int week1, boolean holiday) {
        String str = "";
        DayColor dayColor = DayColor.NORMAL;    // 日付のフォント色

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(act);
        // When the setting_friday preference is missing it counts as false, so Friday gets no
        // orange colour by default.
        boolean settingFriday = pref.getBoolean("setting_friday", false);

        if (week1 < 0 || week1 > 6) return str;

        if (useColor) {
            if (week1 == 0) {
                dayColor = DayColor.RED;       // 日
            } else if (week1 == 6) {
                dayColor = DayColor.BLUE;      // 土
            } else if (week1 == 5 && settingFriday) {
                dayColor = DayColor.ORANGE;    // 金(設定時)
            }
            // A holiday overrides any weekday colour with red. The colour is applied only through
            // an opening font tag here and the closing tag added after the name, and NORMAL days
            // get neither tag.
            if (holiday) dayColor = DayColor.RED;
            if (dayColor == DayColor.RED) {
                str = "<font color=\"red\">";
            } else if (dayColor == DayColor.BLUE) {
                str = "<font color=\"blue\">";
            } else if (dayColor == DayColor.ORANGE) {
                str = "<font color=\"#ffac00\">";
            }
        }
        weekNames = act.getResources().getStringArray(R.array.weekname);
        str += weekNames[week1];
        if (useColor) {
            if (dayColor == DayColor.RED || dayColor == DayColor.BLUE || dayColor == DayColor.ORANGE) {
                str += "</font>";
            }
        }

        return str;
    }

    /**
     * 2月・3月の特定条件に該当するか調べる
     *
     * @param year   年
     * @param month  月
     * @param day    日
     * @return 該当すればtrue
     */
    public boolean isSpecialDay(int year, int month, int day) {
        int week1 = 0, include1 = 0, actualDay = 0;
        if (month == 2) {  // 2月
            // February: the row is (day - 1 + weekday of the 1st) / 7 + 1. With the 1st on a
            // Sunday, day 15 gives row 3 and returns true. When the 1st is a weekday, every
            // February day returns false.
            week1 = dayOfWeek(year, month, 1);
            actualDay = day - 1 + week1;
            include1 = (actualDay / 7) + 1;      // 何週目か
            if (include1 >= 3 && (week1 == 0 || week1 == 6)) {  // 第3週以降かつ月初が土日
                return true;
            }
        } else if (month == 3) {  // 3月
            // March: every day is true when the 1st is a Saturday or Sunday. Otherwise only days
            // that the month table marks as holidays are true.
            week1 = dayOfWeek(year, month, 1);
            if (week1 == 0 || week1 == 6) {  // 月初が土日
                return true;
            }
            if (isHolidayFromTable(year, month, day)) return true;
        }

        return false;
    }

    /**
     * 曜日を返す
     *
     * @param year1  年
     * @param month1 月
     * @param day1   日
     * @return 日:0〜土:6、年が0の場合は1
     */
    public int dayOfWeek(int year1, int month1, int day1)
    // 0:日 1:月 2:火 3:水 4:木 5:金 6:土
    {
        int dayOfWeek = 0;

        if (year1 == 0) return 1;  // 1:月曜

        // January and February count as months 13 and 14 of the year before. For example, the 1st
        // of month 1 in 2024 becomes year 2023, month 13, and (505 + 2023 - 20 + 5 + 35 + 1) % 7 =
        // 2549 % 7 = 1, a Monday.
        if (month1 == 1 || month1 == 2) {
            year1--;
            month1 += 12;
        }

        dayOfWeek = ((year1 / 4 + year1 - year1 / 100 + year1 / 400 + (13 * month1 + 8) / 5 + day1) % 7);

        return dayOfWeek;
    }

    /**
     * 閏年かどうか調べる
     *
     * @param year 年
     * @return 閏年ならtrue
     */
    public boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0 || year % 400 == 0);
    }

    /**
     * 休日（日曜・祝日・振替休日）かどうか調べる
     *
     * @param year   年
     * @param month1 月
     * @param day1   日
     * @return 休日ならtrue
     */
    public boolean isHolidayFromTable(int year, int month1, int day1) {
        if (year == 0) return false;
        if (month1 < 1 || month1 > 12 || day1 < 1 || day1 > 31) return false;

        // The whole month is rebuilt on every call, so a substitute day sees the flag set by the
        // days before it; the requested day is then read from the table.
        computeMonthTable(year, month1);
        if (holidayTable[day1]) return true;

        return false;
    }
}
