package jp.co.pelvodex.nfc.allinone;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens GateSendActivity for the tapped row; position indexes activity.entries directly, so
 * entries must follow the list's order.
 */
class StationClickListener implements AdapterView.OnItemClickListener {

    final GateSelectActivity activity;

    StationClickListener(GateSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, GateSendActivity.class);
        intent.putExtra("sta_id", activity.entries[position].id);
        intent.putExtra("sta_ent", activity.entries[position].entrance);
        intent.putExtra("sta_rcomp", activity.entries[position].company);
        intent.putExtra("sta_line", activity.entries[position].line);
        intent.putExtra("sta_name", activity.entries[position].name);
        intent.putExtra("date", activity.entries[position].date);
        intent.putExtra("sta_parea_ja", activity.entries[position].areaJa);
        intent.putExtra("sta_parea_en", activity.entries[position].areaEn);
        intent.putExtra("sta_gatename", activity.entries[position].gateName);
        intent.putExtra("sta_gatestat", activity.entries[position].gateStatus);
        intent.putExtra("sta_gatenum", activity.entries[position].gateNum);
        intent.putExtra("datas", activity.datas);
        intent.putExtra("cardname", activity.cardName);
        // Only an ioText equal to text_in sends text_op_in; any other value, empty included, sends
        // text_op_out.
        intent.putExtra("iodir", activity.entries[position].ioText.equals(activity.getString(R.string.text_in)) ? activity.getString(R.string.text_op_in) : activity.getString(R.string.text_op_out));
        activity.startActivity(intent);
    }
}
