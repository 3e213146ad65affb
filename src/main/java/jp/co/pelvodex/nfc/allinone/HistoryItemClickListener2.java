/*
 * Handles taps on a history row. It copies the fields of the EnterSelectActivity.gateEntries
 * element at the tapped position into an Intent and starts HistorySendActivity with it.
 * Direction-independent fields always go under fixed keys. Station, time and range fields go under
 * keys prefixed by entry or exit, depending on the row's inout text. The shared static datasExtra
 * and cardName are attached to every intent as well.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class HistoryItemClickListener2 implements AdapterView.OnItemClickListener {
	final EnterSelectActivity activity;

	HistoryItemClickListener2(EnterSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes gateEntries directly, so the list's rows must stay in the same order as
		// that array.
		Intent intent = new Intent(activity, HistorySendActivity.class);
		// These extras are sent for every row, whichever branch runs below. inout is sent under
		// the key "iodir".
		intent.putExtra("date", EnterSelectActivity.gateEntries[position].date);
		intent.putExtra("iodir", EnterSelectActivity.gateEntries[position].inout);
		intent.putExtra("sta_rcomp1", EnterSelectActivity.gateEntries[position].rcomp1);
		intent.putExtra("sta_rcomp2", EnterSelectActivity.gateEntries[position].rcomp2);
		intent.putExtra("sta_line", EnterSelectActivity.gateEntries[position].line);
		intent.putExtra("sta_keito", EnterSelectActivity.gateEntries[position].keito);
		intent.putExtra("vehicle", EnterSelectActivity.gateEntries[position].vehicle);
		// If inout equals text_op_io or text_op_in, the station fields go under the
		// f-prefixed keys, otherwise under the t-prefixed keys. Both branches send the same fields
		// and differ only in prefix, so only one set is present in the intent. The k and r key
		// suffixes carry the Kana and Romaji names.
		if (EnterSelectActivity.gateEntries[position].inout.equals(activity.getString(R.string.text_op_io)) || EnterSelectActivity.gateEntries[position].inout.equals(activity.getString(R.string.text_op_in))) {
			// A row whose inout is text_op_io fills only the f-prefixed keys, so a receiver that
			// reads t-prefixed keys finds nothing for it.
			intent.putExtra("sta_f_ent1", EnterSelectActivity.gateEntries[position].entId1);
			intent.putExtra("sta_f_id1", EnterSelectActivity.gateEntries[position].staId1);
			intent.putExtra("sta_f_ent2", EnterSelectActivity.gateEntries[position].entId2);
			intent.putExtra("sta_f_id2", EnterSelectActivity.gateEntries[position].staId2);
			intent.putExtra("f_time", EnterSelectActivity.gateEntries[position].time);
			intent.putExtra("f_area", EnterSelectActivity.gateEntries[position].area);
			intent.putExtra("f_index", EnterSelectActivity.gateEntries[position].idx);
			intent.putExtra("f_start", EnterSelectActivity.gateEntries[position].start);
			intent.putExtra("f_end", EnterSelectActivity.gateEntries[position].end);
			intent.putExtra("sta_f_ekinum", EnterSelectActivity.gateEntries[position].ekinum);
			intent.putExtra("sta_f_name1", EnterSelectActivity.gateEntries[position].name1);
			intent.putExtra("sta_f_name1k", EnterSelectActivity.gateEntries[position].kana1);
			intent.putExtra("sta_f_name1r", EnterSelectActivity.gateEntries[position].roma1);
			intent.putExtra("sta_f_name2", EnterSelectActivity.gateEntries[position].name2);
			intent.putExtra("sta_f_name2k", EnterSelectActivity.gateEntries[position].kana2);
			intent.putExtra("sta_f_name2r", EnterSelectActivity.gateEntries[position].roma2);
			intent.putExtra("sta_f_name3", EnterSelectActivity.gateEntries[position].name3);
			intent.putExtra("sta_f_name3k", EnterSelectActivity.gateEntries[position].kana3);
			intent.putExtra("sta_f_name3r", EnterSelectActivity.gateEntries[position].roma3);
			intent.putExtra("sta_f_addr", EnterSelectActivity.gateEntries[position].addr);
			intent.putExtra("sta_f_coord", EnterSelectActivity.gateEntries[position].coord);
		}
		else {
			intent.putExtra("sta_t_ent1", EnterSelectActivity.gateEntries[position].entId1);
			intent.putExtra("sta_t_id1", EnterSelectActivity.gateEntries[position].staId1);
			intent.putExtra("sta_t_ent2", EnterSelectActivity.gateEntries[position].entId2);
			intent.putExtra("sta_t_id2", EnterSelectActivity.gateEntries[position].staId2);
			intent.putExtra("t_time", EnterSelectActivity.gateEntries[position].time);
			intent.putExtra("t_area", EnterSelectActivity.gateEntries[position].area);
			intent.putExtra("t_index", EnterSelectActivity.gateEntries[position].idx);
			intent.putExtra("t_start", EnterSelectActivity.gateEntries[position].start);
			intent.putExtra("t_end", EnterSelectActivity.gateEntries[position].end);
			intent.putExtra("sta_t_ekinum", EnterSelectActivity.gateEntries[position].ekinum);
			intent.putExtra("sta_t_name1", EnterSelectActivity.gateEntries[position].name1);
			intent.putExtra("sta_t_name1k", EnterSelectActivity.gateEntries[position].kana1);
			intent.putExtra("sta_t_name1r", EnterSelectActivity.gateEntries[position].roma1);
			intent.putExtra("sta_t_name2", EnterSelectActivity.gateEntries[position].name2);
			intent.putExtra("sta_t_name2k", EnterSelectActivity.gateEntries[position].kana2);
			intent.putExtra("sta_t_name2r", EnterSelectActivity.gateEntries[position].roma2);
			intent.putExtra("sta_t_name3", EnterSelectActivity.gateEntries[position].name3);
			intent.putExtra("sta_t_name3k", EnterSelectActivity.gateEntries[position].kana3);
			intent.putExtra("sta_t_name3r", EnterSelectActivity.gateEntries[position].roma3);
			intent.putExtra("sta_t_addr", EnterSelectActivity.gateEntries[position].addr);
			intent.putExtra("sta_t_coord", EnterSelectActivity.gateEntries[position].coord);
		}
		// Added after the branch, so both directions carry the card data and card name.
		intent.putExtra("datas", EnterSelectActivity.datasExtra);
		intent.putExtra("cardname", EnterSelectActivity.cardName);
		activity.startActivity(intent);
	}
}
