/*
 * Opens HistorySendActivity for a tapped history row by copying that row's fields from the static
 * HistorySelectActivity.stations array into Intent extras. Each launch carries only one
 * direction's key set, either f_ or t_, next to the shared keys. The branch is picked by the row's
 * inOut text, and it also fixes the iodir value. The whole datas object and the card name are
 * added after the branch, and then the activity starts. The static arrays are read without checks,
 * so they must be filled before any row can be tapped.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

// 利用履歴インテント
class HistoryItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Keeps the hosting list activity. It is the Intent's context and also resolves the localized
     * in/out strings used to pick the branch.
     */
    HistoryItemClickListener(HistorySelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Explicit Intent to the detail screen; every extra below is attached before startActivity
        // at the end.
        Intent intent = new Intent(this.activity, HistorySendActivity.class);

        // Row data is read from the static stations array using the list position directly, so row
        // order must match array order. Keys without an f_ or t_ prefix are sent for both
        // directions. The prefix is chosen by comparing inOut with the localized text_in string.
        intent.putExtra("date", HistorySelectActivity.stations[position].date);

        // 会社/系統を送信
        intent.putExtra("sta_rcomp1", HistorySelectActivity.stations[position].company1);
        intent.putExtra("sta_rcomp2", HistorySelectActivity.stations[position].company2);
        intent.putExtra("sta_eigyosyo", HistorySelectActivity.stations[position].office);
        intent.putExtra("sta_line", HistorySelectActivity.stations[position].line);
        intent.putExtra("sta_keito", HistorySelectActivity.stations[position].lineGroup);

        // 車両番号を送信
        intent.putExtra("vehicle", HistorySelectActivity.stations[position].vehicle);

        // 入/出のどちらかで処理
        if (HistorySelectActivity.stations[position].inOut.equals(this.activity.getString(R.string.text_in))) {
            // 入場駅/事業者1を送信
            intent.putExtra("sta_f_ent1", HistorySelectActivity.stations[position].entry1);
            // Entry and station id pairs 1 and 2 come from the same row fields as in the t_
            // branch; only the key prefix differs.
            intent.putExtra("sta_f_id1", HistorySelectActivity.stations[position].stationId1);

            // 入場駅/事業者2を送信
            intent.putExtra("sta_f_ent2", HistorySelectActivity.stations[position].entry2);
            intent.putExtra("sta_f_id2", HistorySelectActivity.stations[position].stationId2);

            // 時刻を送信
            intent.putExtra("f_time", HistorySelectActivity.stations[position].time);

            // 地域/駅順/前/後を送信
            intent.putExtra("f_area", HistorySelectActivity.stations[position].area);
            // Section index and start/end points are forwarded unchanged, so the receiver must
            // read f_index, f_start and f_end for an entry record.
            intent.putExtra("f_index", HistorySelectActivity.stations[position].sectionIndex);
            intent.putExtra("f_start", HistorySelectActivity.stations[position].startPoint);
            intent.putExtra("f_end", HistorySelectActivity.stations[position].endPoint);

            // IN/OUT状態を送信
            intent.putExtra("iodir", this.activity.getString(R.string.text_op_in));

            // 駅番号
            intent.putExtra("sta_f_ekinum", HistorySelectActivity.stations[position].stationNumber);

            // 駅名1
            intent.putExtra("sta_f_name1", HistorySelectActivity.stations[position].stationName);
            // Name 1 travels as a triple of plain name, kana (k suffix) and romaji (r suffix);
            // names 2 and 3 repeat the same pattern.
            intent.putExtra("sta_f_name1k", HistorySelectActivity.stations[position].kana);
            intent.putExtra("sta_f_name1r", HistorySelectActivity.stations[position].romaji);

            // 駅名2
            intent.putExtra("sta_f_name2", HistorySelectActivity.stations[position].stationName2);
            intent.putExtra("sta_f_name2k", HistorySelectActivity.stations[position].kana2);
            intent.putExtra("sta_f_name2r", HistorySelectActivity.stations[position].romaji2);

            // 駅名3
            intent.putExtra("sta_f_name3", HistorySelectActivity.stations[position].stationName3);
            intent.putExtra("sta_f_name3k", HistorySelectActivity.stations[position].kana3);
            intent.putExtra("sta_f_name3r", HistorySelectActivity.stations[position].romaji3);

            // 住所/座標
            intent.putExtra("sta_f_addr", HistorySelectActivity.stations[position].address);
            // Address and coordinates close the entry-direction key set.
            intent.putExtra("sta_f_coord", HistorySelectActivity.stations[position].coordinates);
        } else {
            // 出場駅/事業者1を送信
            intent.putExtra("sta_t_ent1", HistorySelectActivity.stations[position].entry1);
            // Every row whose inOut differs from text_in lands here, so iodir is set to
            // text_op_out for any value other than the entry label.
            intent.putExtra("sta_t_id1", HistorySelectActivity.stations[position].stationId1);

            // 出場駅/事業者2を送信
            intent.putExtra("sta_t_ent2", HistorySelectActivity.stations[position].entry2);
            intent.putExtra("sta_t_id2", HistorySelectActivity.stations[position].stationId2);

            // 時刻を送信
            intent.putExtra("t_time", HistorySelectActivity.stations[position].time);

            // 地域/駅順/前/後を送信
            intent.putExtra("t_area", HistorySelectActivity.stations[position].area);
            // Same area, index and start/end fields as the entry branch, stored under the t_ keys.
            intent.putExtra("t_index", HistorySelectActivity.stations[position].sectionIndex);
            intent.putExtra("t_start", HistorySelectActivity.stations[position].startPoint);
            intent.putExtra("t_end", HistorySelectActivity.stations[position].endPoint);

            // IN/OUT状態を送信
            intent.putExtra("iodir", this.activity.getString(R.string.text_op_out));

            // 駅番号
            intent.putExtra("sta_t_ekinum", HistorySelectActivity.stations[position].stationNumber);

            // 駅名1
            intent.putExtra("sta_t_name1", HistorySelectActivity.stations[position].stationName);
            // Kana and romaji readings follow the name under the same t_name1 prefix with k and r
            // suffixes.
            intent.putExtra("sta_t_name1k", HistorySelectActivity.stations[position].kana);
            intent.putExtra("sta_t_name1r", HistorySelectActivity.stations[position].romaji);

            // 駅名2
            intent.putExtra("sta_t_name2", HistorySelectActivity.stations[position].stationName2);
            intent.putExtra("sta_t_name2k", HistorySelectActivity.stations[position].kana2);
            intent.putExtra("sta_t_name2r", HistorySelectActivity.stations[position].romaji2);

            // 駅名3
            intent.putExtra("sta_t_name3", HistorySelectActivity.stations[position].stationName3);
            intent.putExtra("sta_t_name3k", HistorySelectActivity.stations[position].kana3);
            intent.putExtra("sta_t_name3r", HistorySelectActivity.stations[position].romaji3);

            // 住所/座標
            intent.putExtra("sta_t_addr", HistorySelectActivity.stations[position].address);
            // Mirrors the entry branch's address and coordinate keys with the t_ prefix.
            intent.putExtra("sta_t_coord", HistorySelectActivity.stations[position].coordinates);
        }

        // Set after the branch, so the full card data goes with both directions, not only the
        // tapped row's fields.
        intent.putExtra("datas", HistorySelectActivity.datas);
        // カードの種別も送信
        intent.putExtra("cardname", HistorySelectActivity.cardName);

        // 詳細画面を開始する
        this.activity.startActivity(intent);
    }

    /**
     * Host activity, set once in the constructor; final, so the listener always works with the
     * screen it was created for.
     */
    final HistorySelectActivity activity;

}
