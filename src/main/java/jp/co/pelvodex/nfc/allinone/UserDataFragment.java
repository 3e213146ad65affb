/*
 * Builds the card holder screen from static MainActivity state. onCreateView inflates a layout,
 * then fills or hides the name, ID number, phone, birthday, validity and commuter pass rows of the
 * card at cardReader.index in CardData.cards. Hiding a row also hides the spacer of the row after
 * it, so no gap is left. Dates and routes are built as HTML strings through nfcReader helpers and
 * HolidayCalendar, then shown through Html.fromHtml. If the static activity or card reader is
 * gone, the process is killed rather than showing partial data.
 */
package jp.co.pelvodex.nfc.allinone;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Iterator;

public class UserDataFragment extends Fragment {

    /**
     * Static copy of MainActivity.instance, refreshed on every onCreateView; it supplies strings
     * and the context for date formatting.
     */
    private static MainActivity mainActivity = null;

    /**
     * Card being shown; its index selects the CardData.cards entry that every row below reads.
     */
    private CardData userDataHolder = null;

    /**
     * Marks the fragment as adding items to the host's options menu.
     */
    public UserDataFragment() {
        this.setHasOptionsMenu(true);
    }

    /*
     * 表示処理
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 各クラスの静的変数を強制クリアされた場合の復帰処理(データのみ)を考慮
        mainActivity = MainActivity.instance;
        userDataHolder = MainActivity.cardReader;

        // 復帰できなければプロセスを終了する
        if (mainActivity == null || userDataHolder == null) {
            // finish is tried only when the activity still exists; the process is killed in both
            // cases.
            if (mainActivity != null) {
                mainActivity.finish();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            // nop --- プロセスが終了するまで処理が戻らない可能性に対応
            while (true) {
            }
        }

        // レイアウトを読み込む
        // @formatter:off
        userDataView = inflater.inflate(R.layout.fragment_userdata, null);
        // @formatter:on

        // スクロール制御
        ((ScrollView) userDataView.findViewById(R.id.userscrollView)).setOnTouchListener(new ScrollTouchListener(this));

        // 氏名
        if (CardData.cards[userDataHolder.index].userInfo == null || CardData.cards[userDataHolder.index].userInfo.name.trim().isEmpty()) {
            // 非表示
            ((TextView) userDataView.findViewById(R.id.hdruserName)).setVisibility(View.GONE);
            ((TextView) userDataView.findViewById(R.id.textuserName)).setVisibility(View.GONE);
            ((TextView) userDataView.findViewById(R.id.spacergakusekiNo)).setVisibility(View.GONE);
        } else {
            ((TextView) userDataView.findViewById(R.id.textuserName)).setText(CardData.cards[userDataHolder.index].userInfo.name);
        }

        // 学籍番号
        if (CardData.cards[userDataHolder.index].userInfo == null || CardData.cards[userDataHolder.index].userInfo.numbers[0].isEmpty()) {
            // The alternate number at index 2, with its own label numberLabels[2], is used only
            // when index 0 is empty; index 1 is ignored in that case.
            if (CardData.cards[userDataHolder.index].userInfo == null || CardData.cards[userDataHolder.index].userInfo.numbers[2].isEmpty()) {
                // 非表示
                ((TextView) userDataView.findViewById(R.id.hdrgakusekiNo)).setVisibility(View.GONE);
                ((TextView) userDataView.findViewById(R.id.textgakusekiNo)).setVisibility(View.GONE);
                ((TextView) userDataView.findViewById(R.id.spaceruserPhone)).setVisibility(View.GONE);
            } else {
                ((TextView) userDataView.findViewById(R.id.hdrgakusekiNo)).setText(CardData.cards[userDataHolder.index].userInfo.numberLabels[2]);
                ((TextView) userDataView.findViewById(R.id.textgakusekiNo)).setText(CardData.cards[userDataHolder.index].userInfo.numbers[2]);
            }
        } else {
            ((TextView) userDataView.findViewById(R.id.hdrgakusekiNo)).setText(CardData.cards[userDataHolder.index].userInfo.numberLabels[0]);
            // Primary number; a non-empty numbers[1] is added on its own line, so "A1" and "B2"
            // display as "A1\nB2".
            String temp = CardData.cards[userDataHolder.index].userInfo.numbers[0];
            // 第二学籍番号
            if (!CardData.cards[userDataHolder.index].userInfo.numbers[1].isEmpty()) {
                temp += "\n" + CardData.cards[userDataHolder.index].userInfo.numbers[1];
            }

            ((TextView) userDataView.findViewById(R.id.textgakusekiNo)).setText(temp);
        }

        // 電話番号
        if (CardData.cards[userDataHolder.index].userInfo == null || !CardData.cards[userDataHolder.index].userInfo.hasPhone) {
            // 非表示
            ((TextView) userDataView.findViewById(R.id.hdruserPhone)).setVisibility(View.GONE);
            ((TextView) userDataView.findViewById(R.id.textuserPhone)).setVisibility(View.GONE);
            ((TextView) userDataView.findViewById(R.id.spaceruserBirthday)).setVisibility(View.GONE);
        } else {
            ((TextView) userDataView.findViewById(R.id.textuserPhone)).setText(CardData.cards[userDataHolder.index].userInfo.phone);
        }

        // 生年月日
        if (CardData.cards[userDataHolder.index].userInfo == null || CardData.cards[userDataHolder.index].userInfo.birthday <= 0) {
            // 非表示
            ((TextView) userDataView.findViewById(R.id.hdruserBirthday)).setVisibility(View.GONE);
            ((TextView) userDataView.findViewById(R.id.textuserBirthday)).setVisibility(View.GONE);
            ((TextView) userDataView.findViewById(R.id.spaceruserValid)).setVisibility(View.GONE);
        } else {
            // The initial value is replaced by splitDate, which must return at least year, month
            // and day.
            int[] temp = { 0, 0, 0 };
            // Made before splitDate but used only when the split year is 100 or more.
            HolidayCalendar calendar = new HolidayCalendar();
            // 年月日取得
            temp = MainActivity.nfcReader.splitDate(CardData.cards[userDataHolder.index].userInfo.birthday);
            // 色付けした日付作成
            String date = MainActivity.nfcReader.colorDate(temp[0], temp[1], temp[2]);
            // Small years get only the colored date: a split year of 99 skips formatDate, while
            // 1990 appends it.
            if (temp[0] >= 100) {
                // 文字列生成
                date += calendar.formatDate(mainActivity, true, temp[0], temp[1], temp[2]);
            }
            // 文字列生成
            Spanned s = Html.fromHtml(date);
            ((TextView) userDataView.findViewById(R.id.textuserBirthday)).setText(s);
        }

        // 有効期間
        if (CardData.cards[userDataHolder.index].userInfo == null || CardData.cards[userDataHolder.index].userInfo.validFrom <= 0 && CardData.cards[userDataHolder.index].userInfo.validTo <= 0) {
            // 非表示
            ((TextView) userDataView.findViewById(R.id.hdruserValid)).setVisibility(View.GONE);
            ((TextView) userDataView.findViewById(R.id.textuserValid)).setVisibility(View.GONE);
            ((TextView) userDataView.findViewById(R.id.spacerCommuterPass)).setVisibility(View.GONE);
        } else {
            // The row is shown when at least one bound is positive. The missing side prints
            // text_none, so validFrom 0 with a set validTo gives a "none" start and a dated end.
            int[] temp = { 0, 0, 0 };
            HolidayCalendar calendar = new HolidayCalendar();

            // 開始日/終了日の書式構築
            String date = mainActivity.getString(R.string.text_date_before);
            if (CardData.cards[userDataHolder.index].userInfo.validFrom > 0) {
                // 開始日の年月日取得
                temp = MainActivity.nfcReader.splitDate(CardData.cards[userDataHolder.index].userInfo.validFrom);
                // 開始日を色付けした日付作成
                date += MainActivity.nfcReader.colorDate(temp[0], temp[1], temp[2]);
                // 文字列生成
                date += calendar.formatDate(mainActivity, true, temp[0], temp[1], temp[2]);
            } else {
                date += mainActivity.getString(R.string.text_none);
            }
            // Puts the end date on its own line once fromHtml renders the string.
            date += "<br>";
            date += mainActivity.getString(R.string.text_date_after);
            if (CardData.cards[userDataHolder.index].userInfo.validTo > 0) {
                // 終了日の年月日取得
                temp = MainActivity.nfcReader.splitDate(CardData.cards[userDataHolder.index].userInfo.validTo);
                // 終了日を色付け
                date += MainActivity.nfcReader.colorDate(temp[0], temp[1], temp[2]);
                // 文字列生成
                date += calendar.formatDate(mainActivity, true, temp[0], temp[1], temp[2]);
            } else {
                date += mainActivity.getString(R.string.text_none);
            }

            // HTML変換
            Spanned s = Html.fromHtml(date);

            ((TextView) userDataView.findViewById(R.id.textuserValid)).setText(s);
        }

        // 定期
        String commuterPass = "";
        // The pass section is built only when userInfo exists and the pass has records; otherwise
        // commuterPass stays empty and the pass rows are hidden at the end.
        if (CardData.cards[userDataHolder.index].userInfo != null && CardData.cards[userDataHolder.index].commuterPass.records.size() > 0) {
            // prevRole lasts across records and starts at INVALID, so the first stop with a real
            // role gets a header. A role repeated across a record boundary gets no new header.
            CardData.StopRole prevRole = CardData.StopRole.INVALID;
            Iterator<CardData.HistoryRecord> iterator = CardData.cards[userDataHolder.index].commuterPass.records.iterator();
            while (iterator.hasNext()) {
                // Two line breaks separate consecutive records; none come before the first.
                if (!commuterPass.isEmpty()) {
                    commuterPass += "<br><br>";
                }
                CardData.HistoryRecord historyRecord = iterator.next();
                // 経路の表示処理
                if (historyRecord.stops.size() > 0) {
                    // 駅件数で繰り返し
                    Iterator<CardData.HistoryRecord.RouteStop> pair = historyRecord.stops.iterator();
                    while (pair.hasNext()) {
                        // ヘッダの表示処理
                        CardData.HistoryRecord.RouteStop p = pair.next();
                        // A header is written only when the role changes: stops FROM, FROM, VIA,
                        // TO produce three headers (origin, via, end).
                        if (prevRole != p.role) {
                            commuterPass += "<small><small>";

                            // Any other role still gets the small tags and line break, but no
                            // label text.
                            switch (p.role) {
                                case FROM:
                                    commuterPass += mainActivity.getString(R.string.text_kiten);
                                    break;
                                case TO:
                                    commuterPass += mainActivity.getString(R.string.text_shuten);
                                    break;
                                case VIA:
                                    commuterPass += mainActivity.getString(R.string.text_via);
                                    break;
                            }
                            commuterPass += "</small></small><br>";

                            prevRole = p.role;
                        }

                        // 駅名の表示処理
                        CardData.BusStop festa = null;
                        String text = null;

                        // A stop with no station list is skipped after its header, so a header can
                        // appear with no name under it.
                        if (p.stations == null) {
                            continue;
                        }

                        // Only the first station of each stop is displayed.
                        festa = p.stations.get(0);

                        // 駅名
                        if (festa.namePart1 == null || festa.namePart1.equals("\0")) {
                            // A null first name part, or one equal to a lone NUL character, means
                            // there is no station name. The entry is then shown by company, line
                            // and route, and nothing is shown when companyName is null.
                            if (festa.companyName != null) {
                                commuterPass += MainActivity.nfcReader.formatName(festa.companyName);
                                // text_noname follows the formatted company name when
                                // isNullOrEmpty judges the name empty.
                                if (MainActivity.nfcReader.isNullOrEmpty(festa.companyName)) {
                                    commuterPass += getString(R.string.text_noname);
                                }
                                // 会社/系統
                                commuterPass += " <small>";
                                if (!MainActivity.nfcReader.isNullOrEmpty(festa.companyName2)) {
                                    commuterPass += " " + MainActivity.nfcReader.formatName(festa.companyName2);
                                }
                                // In this branch routeName appears only together with a non-empty
                                // lineName.
                                if (!MainActivity.nfcReader.isNullOrEmpty(festa.lineName)) {
                                    commuterPass += MainActivity.nfcReader.formatName(festa.lineName);
                                    if (!MainActivity.nfcReader.isNullOrEmpty(festa.routeName)) {
                                        commuterPass += " " + MainActivity.nfcReader.formatName(festa.routeName);
                                    }
                                }
                                // 装飾終了
                                commuterPass += "</small><br>";
                            }
                        } else {
                            // Named entries: the name parts in big text, then the reading in
                            // parentheses, then operator details in smaller text.
                            commuterPass += "<big>";
                            if (!MainActivity.nfcReader.isNullOrEmpty(festa.namePart1)) {
                                // formatName gets the six name parts, with empty strings in the
                                // third and seventh argument positions after the flag.
                                text = MainActivity.nfcReader.formatName(false, festa.namePart1, festa.namePart2, "", festa.namePart3, festa.namePart4, festa.namePart5, "", festa.namePart6);
                                commuterPass += text;
                            } else if (festa.companyName != null) {
                                commuterPass += getString(R.string.text_noname);
                            }
                            commuterPass += "</big>";
                            // フリガナ
                            text = MainActivity.nfcReader.formatReading(festa.reading);
                            if (!MainActivity.nfcReader.isNullOrEmpty(text)) {
                                commuterPass += "<small><tt>";
                                commuterPass += "(" + text + ")";
                                commuterPass += "</tt></small>";
                            }
                            // 会社/系統
                            commuterPass += " <small><small>";
                            // operatorInfo takes priority; the entry's own company, line and route
                            // fields are used only when operatorInfo's company, line and route are
                            // all empty.
                            if (MainActivity.nfcReader.isNullOrEmpty(festa.operatorInfo.companyName) && MainActivity.nfcReader.isNullOrEmpty(festa.operatorInfo.lineName) && MainActivity.nfcReader.isNullOrEmpty(festa.operatorInfo.routeName)) {
                                if (!MainActivity.nfcReader.isNullOrEmpty(festa.companyName)) {
                                    commuterPass += MainActivity.nfcReader.formatName(festa.companyName) + " ";
                                } else if (festa.companyName != null) {
                                    commuterPass += getString(R.string.text_noname) + " ";
                                }
                                if (!MainActivity.nfcReader.isNullOrEmpty(festa.companyName2)) {
                                    commuterPass += MainActivity.nfcReader.formatName(festa.companyName2) + " ";
                                }
                                if (!MainActivity.nfcReader.isNullOrEmpty(festa.lineName)) {
                                    commuterPass += MainActivity.nfcReader.formatName(festa.lineName) + " ";
                                }
                                if (!MainActivity.nfcReader.isNullOrEmpty(festa.routeName)) {
                                    commuterPass += MainActivity.nfcReader.formatName(festa.routeName);
                                }
                            } else {
                                // operatorInfo values are appended as they are, without
                                // formatName, unlike the fallback branch above.
                                if (!MainActivity.nfcReader.isNullOrEmpty(festa.operatorInfo.companyName)) {
                                    commuterPass += festa.operatorInfo.companyName + " ";
                                } else if (festa.operatorInfo.companyName != null) {
                                    commuterPass += getString(R.string.text_noname) + " ";
                                }
                                if (!MainActivity.nfcReader.isNullOrEmpty(festa.operatorInfo.companyName2)) {
                                    commuterPass += festa.operatorInfo.companyName2 + " ";
                                }
                                if (!MainActivity.nfcReader.isNullOrEmpty(festa.operatorInfo.lineName)) {
                                    commuterPass += festa.operatorInfo.lineName + " ";
                                }
                                if (!MainActivity.nfcReader.isNullOrEmpty(festa.operatorInfo.routeName)) {
                                    commuterPass += festa.operatorInfo.routeName;
                                }
                            }
                            // 装飾終了
                            commuterPass += "</small></small><br>";
                        }
                    }
                    // ループ終了
                }

                // 有効期間
                if (historyRecord.startDate > 0 && historyRecord.endDate > 0) {
                    // Dates need both startDate and endDate to be positive; the separating break
                    // is added only if text comes before it.
                    if (!commuterPass.isEmpty()) {
                        commuterPass += "<br>";
                    }
                    int[] temp = { 0, 0, 0 };
                    HolidayCalendar calendar = new HolidayCalendar();
                    // 年月日取得
                    temp = MainActivity.nfcReader.splitDate(historyRecord.startDate);

                    // A non-empty record label goes on its own line above the dates.
                    if (!historyRecord.label.isEmpty()) {
                        commuterPass += historyRecord.label + "<br>";
                    }
                    // 色付けした日付作成
                    commuterPass += mainActivity.getString(R.string.text_date_before);
                    commuterPass += MainActivity.nfcReader.colorDate(temp[0], temp[1], temp[2]);
                    // 文字列生成
                    commuterPass += calendar.formatDate(mainActivity, true, temp[0], temp[1], temp[2]);
                    commuterPass += "<br>";

                    // 年月日取得
                    temp = MainActivity.nfcReader.splitDate(historyRecord.endDate);
                    // 色付けした日付作成
                    commuterPass += mainActivity.getString(R.string.text_date_after);
                    commuterPass += MainActivity.nfcReader.colorDate(temp[0], temp[1], temp[2]);
                    // 文字列生成
                    commuterPass += calendar.formatDate(mainActivity, true, temp[0], temp[1], temp[2]);
                }
            }
        }

        // If text is still empty after all records, both the pass header and the pass body are
        // hidden.
        if (!commuterPass.isEmpty()) {
            // 文字列生成
            Spanned s2 = Html.fromHtml(commuterPass);
            ((TextView) userDataView.findViewById(R.id.textCommuterPass)).setText(s2);
        } else {
            // 非表示
            ((TextView) userDataView.findViewById(R.id.hdruCommuterPass)).setVisibility(View.GONE);
            ((TextView) userDataView.findViewById(R.id.textCommuterPass)).setVisibility(View.GONE);
        }

        return userDataView;
    }

    /**
     * Root of the inflated layout, set in onCreateView; every findViewById lookup above goes
     * through it.
     */
    View userDataView;

}
