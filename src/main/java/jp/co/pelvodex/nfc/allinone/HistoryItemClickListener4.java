/*
 * Handles a tap on a past-history row. It takes the record at the tapped position, reads its first
 * field as a 14-digit year-month-day-hour-minute-second stamp in Japan time, and converts it to
 * the device's time zone. From card[4], the date with its holiday text and the time, it builds a
 * caption. It then opens a menu to redisplay or delete the record, passing the record to
 * ConfirmDialogClickListener.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 過去の履歴のアイテムをクリックした時のリスナー。
 *
 */
class HistoryItemClickListener4 implements AdapterView.OnItemClickListener{

    /** このアダプタを呼び出した親 */
    final PastHistoryDialog parent;

    /** 過去の履歴ダイアログ */
    final AlertDialog historyDialog;

    /**
     * コンストラクタ。
     * @param parent 過去の履歴ダイアログの親
     * @param dialog 過去の履歴ダイアログ
     */
    HistoryItemClickListener4(
            final PastHistoryDialog parent, final AlertDialog dialog) {
        this.parent = parent;
        this.historyDialog = dialog;
    }

    /**
     * アイテムのクリック時に呼び出し。
     *
     * @param parent アイテムの親
     * @param view ボタン
     * @param position ポジション
     * @param id ID
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The position indexes parent.records directly, so the list rows must stay in the same
        // order as records.
        final String[] data = this.parent.records.get(position);
        final Activity activity = MainActivity.instance;

        //タイムフォーマット
        final String s = data[0];
        // Splits the stamp into groups of 4, 2, 2, 2, 2 and 2 digits, so "12345678901234" becomes
        // "1234 56 78 90 12 34". data[0] needs at least 14 characters; otherwise nothing is
        // replaced, split returns fewer than six parts, and dataSplit[5] throws.
        final String format = "(....)(..)(..)(..)(..)(..)";
        final String replece = "$1 $2 $3 $4 $5 $6";
        final String[] dataSplit = s.replaceAll(format, replece).split(" ");
        final HolidayCalendar holi = new HolidayCalendar();
        // 文字列から数値へ変換
        final int[] dateTimeArray = new int[6];
        dateTimeArray[0] = MainActivity.nfcReader.toInt(dataSplit[0]);
        dateTimeArray[1] = MainActivity.nfcReader.toInt(dataSplit[1]);
        dateTimeArray[2] = MainActivity.nfcReader.toInt(dataSplit[2]);
        dateTimeArray[3] = MainActivity.nfcReader.toInt(dataSplit[3]);
        dateTimeArray[4] = MainActivity.nfcReader.toInt(dataSplit[4]);
        dateTimeArray[5] = MainActivity.nfcReader.toInt(dataSplit[5]);

        final Calendar calTmp = Calendar.getInstance();
        calTmp.setTimeZone(TimeZone.getTimeZone("Japan"));
        // The stored month counts from 1 but Calendar months count from 0, so 1 is subtracted.
        calTmp.set(dateTimeArray[0], dateTimeArray[1] - 1, dateTimeArray[2], dateTimeArray[3], dateTimeArray[4], dateTimeArray[5]);
        // Computes the instant from the fields while the zone is still Japan. Without this, the
        // zone change below would reinterpret the same fields in the default zone and no
        // conversion would happen.
        calTmp.getTimeInMillis();
        calTmp.setTimeZone(TimeZone.getDefault());
        // The fields are read after the zone switch, so they give the same instant in local time.
        final int year = calTmp.get(Calendar.YEAR);
        final int month = calTmp.get(Calendar.MONTH) + 1;
        final int dayOfMonth = calTmp.get(Calendar.DAY_OF_MONTH);
        final int hourOfDay = calTmp.get(Calendar.HOUR_OF_DAY);
        final int minutes = calTmp.get(Calendar.MINUTE);
        final int seconds = calTmp.get(Calendar.SECOND);
        // The first caption line is card[4]. The second line is the formatted date, the holiday
        // text and the zero-padded time, for example 09:05:07.
        final String date = this.parent.card[4] + "\n" + MainActivity.nfcReader.formatDate(year, month, dayOfMonth)
                + holi.formatDate(activity, false, year, month, dayOfMonth) + " "
                + String.format("%02d:%02d:%02d", hourOfDay, minutes, seconds);

        // カード情報のキャプション
        final String cardCaption = date;

        // 再表示、削除のどちらかを選択させるメニュー
        final String[] items = {
            activity.getString(R.string.text_redisplay),
            activity.getString(R.string.text_delete),
        };

        // 確認ダイアログ
        new AlertDialog.Builder(this.parent.activity)
                .setCustomTitle(
                        MainActivity.nfcReader.createTitleView(
                                this.parent.activity, cardCaption))
                .setItems(items,
                        new ConfirmDialogClickListener(this, data))
                .show();
    }
}
