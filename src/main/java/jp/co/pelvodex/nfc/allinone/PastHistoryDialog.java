/*
 * Shows one saved card's past history as a list dialog and drives the follow-up dialogs for
 * renaming and deleting it. buildRows turns each record, a String array whose element 0 is a
 * 14-character timestamp read as Japan time and element 2 a message, into a row of HTML-formatted
 * date, time and message. The history dialog routes all three of its buttons back to this object's
 * onClick, which opens the delete-all confirmation or the name editor. Those later dialogs are
 * built on the static PastSelectActivity.currentActivity, not on the activity passed in, so that
 * activity must be set while they are shown.
 */
package jp.co.pelvodex.nfc.allinone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;

////////////////////////////////////////////////
// リスナークラス
public final class PastHistoryDialog implements DialogInterface.OnClickListener {
	Activity  activity = null;
	ArrayList<String[]> records;
	/**
	 * Card fields: element 4 is the card name, used as the list title and the editor's starting
	 * text, and element 1 follows the IDm label in the editor title.
	 */
	String []  card = null;
	String     title= null;
	////////////////////////////////////////////////
	// コンストラクタ
	public PastHistoryDialog(Activity act, String caption, ArrayList<String[]> recs, String [] card) {
		activity=act;
		records =recs;
		this.card =card;
		title   =caption;
	}

	////////////////////////////////////////////////
	// 履歴一覧のデータ作成
	public List<Map<String, ?>> buildRows() {
		List<Map<String, ?>> rowList = new ArrayList<>();
		// With no records the list dialog still opens, only empty.
		if (records == null)
			return rowList;
		ListIterator<String[]> it = records.listIterator();
		if (it == null)
			return rowList;
		while(it.hasNext()){
			String[] rec = it.next();
			// 内部ＩＤ日時文字列を取得
			String ctime = rec[0];
			// Cuts "YYYYMMDDhhmmss" into "YYYY MM DD hh mm ss" and splits on spaces; a string
			// without that shape is left whole, so cd[1] and later throw
			// ArrayIndexOutOfBoundsException.
			String cd[] = ctime.replaceAll("(....)(..)(..)(..)(..)(..)", "$1 $2 $3 $4 $5 $6").split(" ");
			// 年月日時分秒のバイナリ化(全角数字時対応)
			HolidayCalendar hcal1 = new HolidayCalendar();
			int i0 = MainActivity.nfcReader.toInt(cd[0]);
			int i1 = MainActivity.nfcReader.toInt(cd[1]);
			int i2 = MainActivity.nfcReader.toInt(cd[2]);
			int i3 = MainActivity.nfcReader.toInt(cd[3]);
			int i4 = MainActivity.nfcReader.toInt(cd[4]);
			int i5 = MainActivity.nfcReader.toInt(cd[5]);
			// 日本時間に補正
			Calendar cal = Calendar.getInstance();
			// The stored fields are read as Japan time and converted below to the device's zone.
			cal.setTimeZone(TimeZone.getTimeZone("Japan"));
			// Calendar months are zero-based, hence i1 - 1.
			cal.set(i0, i1-1, i2, i3, i4, i5);
			// Forces the instant to be computed while the zone is still Japan; without it the
			// fields would be reinterpreted in the default zone and no conversion would happen.
			// For example, 09:00 Japan time becomes 00:00 the same day on a UTC device.
			cal.getTimeInMillis();
			cal.setTimeZone(TimeZone.getDefault());
			// 年月日時分秒を取り出し
			int i0b = cal.get(Calendar.YEAR);
			int i1b = cal.get(Calendar.MONTH) + 1;
			int i2b = cal.get(Calendar.DATE);
			int i3b = cal.get(Calendar.HOUR_OF_DAY);
			int i4b = cal.get(Calendar.MINUTE);
			int i5b = cal.get(Calendar.SECOND);
			// 送信済みマーカー
			String marker = "";
			// The marker is prepended only to the record whose timestamp string equals
			// MainActivity.lastCardInfo.
			if(rec[0].equals(MainActivity.lastCardInfo)) {
				marker += "\uD83D\uDCE4";   // + marker
			}
			// 日付文字列
			String datestr = MainActivity.nfcReader.formatDate(i0b, i1b, i2b);
			// The HolidayCalendar text is appended directly after the nfcReader date string, with
			// no separator added here.
			datestr += hcal1.formatDate(MainActivity.instance, true, i0b, i1b, i2b);
			// 時分秒
			String timestr = String.format("<tt>%02d:%02d:%02d </tt>", i3b, i4b, i5b);
			// タイプ名
			String type = rec[2];
			// 行データ生成
			Map<String, Object> map = new HashMap<>();
			// The keys "date", "time" and "msg" must match the from-array in showHistoryList, or
			// the cells stay empty.
			map.put("date",					// 日(yyyy/mm/dd)
					Html.fromHtml(marker + datestr));
			map.put("time",					// 時(hh:mm:ss)
					Html.fromHtml(timestr));
			map.put("msg",					// メッセージ
					Html.fromHtml(type));
			rowList.add(map);
		}
		return rowList;
	}

	////////////////////////////////////////////////
	// カード削除
	public void confirmDelete(final String idm1, final String idm2)
	{
		// Built on the static PastSelectActivity.currentActivity rather than the constructor's activity,
		// so that instance must be set and showing.
		new AlertDialog.Builder(PastSelectActivity.currentActivity)
				.setCustomTitle( MainActivity.nfcReader.createTitleView(PastSelectActivity.currentActivity, PastSelectActivity.currentActivity.getString(R.string.info_delete_title)))
				.setIcon(R.drawable.ic_warning_black_48dp)
				.setMessage(PastSelectActivity.currentActivity.getString(R.string.info_delete_msg2))
				.setPositiveButton(PastSelectActivity.currentActivity.getString(R.string.text_ok), new ReceiptClickListener(this,idm1,idm2))
				.setNegativeButton(PastSelectActivity.currentActivity.getString(R.string.text_cancel), new EmptyClickListener2(this))
				.show();
	}

	////////////////////////////////////////////////
	// カード名編集ダイアログ
	public void editCardName() {
		// テキスト入力ダイアログ
		final EditText editView = new EditText(PastSelectActivity.currentActivity);
		// Single-line plain text input.
		editView.setInputType(InputType.TYPE_CLASS_TEXT);
		editView.setText(card[4]);
		// The current name is selected so typing replaces it, while SaveTextClickListener later
		// reads editView.
		editView.selectAll();
		AlertDialog.Builder alert_edit = new AlertDialog.Builder(PastSelectActivity.currentActivity);
		alert_edit.setCustomTitle( MainActivity.nfcReader.createTitleView(PastSelectActivity.currentActivity, PastSelectActivity.currentActivity.getString(R.string.text_idm) +" "+ card[1]));
		alert_edit.setMessage( PastSelectActivity.currentActivity.getString(R.string.msg_setcarcname));
		alert_edit.setView(editView);
		// ok
		alert_edit.setPositiveButton(PastSelectActivity.currentActivity.getString(R.string.text_ok),new SaveTextClickListener(this,editView));
		// キャンセル
		alert_edit.setNegativeButton(PastSelectActivity.currentActivity.getString(R.string.text_cancel),new NoOpClickListener(this));
		// ダイアログ生成、表示
		AlertDialog d = alert_edit.create();
		// The focus listener is attached after create and show so it can be given the dialog
		// instance d.
		d.show();
		editView.setOnFocusChangeListener(new SoftInputFocusListener(this, d));
	}

	// ----------------------------------------------------------
	// カード削除ダイアログ
	//
	public void confirmDeleteAll()
	{
		// OK goes to PastSelectClickListener and Cancel to EmptyClickListener; the deletion itself
		// happens in those listeners.
		new AlertDialog.Builder(PastSelectActivity.currentActivity)
				.setCustomTitle( MainActivity.nfcReader.createTitleView(PastSelectActivity.currentActivity,
						PastSelectActivity.currentActivity.getString(R.string.info_delete_title)))
				.setIcon(R.drawable.ic_warning_black_48dp)
				.setMessage(PastSelectActivity.currentActivity.getString(R.string.info_delete_msg1))
				.setPositiveButton(PastSelectActivity.currentActivity.getString(R.string.text_ok), new PastSelectClickListener(this))
				.setNegativeButton(PastSelectActivity.currentActivity.getString(R.string.text_cancel),new EmptyClickListener(this))
				.show();
	}

	///////////////////////////////////////////////////////////
	// 履歴メニューの表示
	///////////////////////////////////////////////////////////
	public void showHistoryList()
	{
		// リスト表示
		final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		// The dialog title is the card name in card[4].
		alert.setCustomTitle(MainActivity.nfcReader.createTitleView(activity, card[4]));
		ListView listView = new ListView(activity);
		// simple adapter
		SimpleAdapter simpleAdapter = new SimpleAdapter(
				activity,
				buildRows(),
				R.layout.item_past_history,
				new String[]{"date", "time", "msg"},
				new int[]{R.id.itemDate, R.id.itemTime, R.id.itemMsg});

		listView.setAdapter(simpleAdapter);

		alert.setView(listView);
		// This object handles all three buttons through onClick; AlertDialog dismisses itself
		// after each button press.
		alert.setNeutralButton(R.string.text_carddelete, this );
		alert.setPositiveButton(R.string.text_name, this );
		alert.setNegativeButton(R.string.text_cancel,this );
		// ダイアログ生成、表示
		AlertDialog d = alert.create();
		// The item click listener is added only after d exists, because HistoryItemClickListener4
		// is given that dialog.
		d.show();
		// ダイアログのセットを終えてから
		listView.setOnItemClickListener(new HistoryItemClickListener4(this,d));
	}

	////////////////////////////////////////////////
	// ダイアログのボタン押下時
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Negative and any other button value do nothing beyond the dialog's own dismissal.
		switch(which) {
			case DialogInterface.BUTTON_NEUTRAL:	// カード削除
				confirmDeleteAll();
				break;
			case DialogInterface.BUTTON_POSITIVE:	// カード名
				editCardName();
				break;
			case DialogInterface.BUTTON_NEGATIVE:	// キャンセル
				break;
		}
	}
}
