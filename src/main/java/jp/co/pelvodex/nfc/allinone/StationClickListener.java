/*
 * List click listener that opens GateSendActivity for the tapped station. The clicked position
 * indexes activity.entries, so it must be a valid index. That entry's station, line, gate, area
 * and date fields, together with the activity's datas and cardName, are copied into the intent as
 * extras under fixed keys. The receiving activity reads them back under the same keys.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class StationClickListener implements AdapterView.OnItemClickListener {

    final GateSelectActivity activity;

    StationClickListener(GateSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, GateSendActivity.class);
        intent.putExtra("sta_id", activity.entries[position].staId);
        intent.putExtra("sta_ent", activity.entries[position].enterprise);
        intent.putExtra("sta_rcomp", activity.entries[position].rcomp);
        intent.putExtra("sta_line", activity.entries[position].line);
        intent.putExtra("sta_name", activity.entries[position].station);
        intent.putExtra("date", activity.entries[position].date);
        intent.putExtra("sta_parea_ja", activity.entries[position].pareaJa);
        intent.putExtra("sta_parea_en", activity.entries[position].pareaEn);
        intent.putExtra("sta_gatename", activity.entries[position].gateName);
        intent.putExtra("sta_gatestat", activity.entries[position].gateStatus);
        intent.putExtra("sta_gatenum", activity.entries[position].gateNumber);
        intent.putExtra("datas", activity.datas);
        intent.putExtra("cardname", activity.cardName);
        // Only an inOut equal to text_in sends text_op_in; any other value, empty included, sends
        // text_op_out.
        intent.putExtra("iodir", activity.entries[position].inOut.equals(activity.getString(R.string.text_in)) ? activity.getString(R.string.text_op_in) : activity.getString(R.string.text_op_out));
        // The selection activity is not finished here, so it stays on the back stack under the new
        // screen.
        activity.startActivity(intent);
    }
}
