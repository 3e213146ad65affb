/*
 * Opens the history dialog for a tapped past-card row. The row's second field keys the stored
 * history lookup, and the first field is passed to the dialog together with the found records and
 * the whole row.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.AdapterView;

class PastSelectItemClickListener implements AdapterView.OnItemClickListener {
    final PastSelectActivity activity;

    PastSelectItemClickListener(PastSelectActivity activity) {
        super();

        // 親Activityを設定
        this.activity = activity;
    }

    /**
     * index is used directly on displayedRows, so the list's rows must be in the same order as
     * that list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // 選択項目の文字列から項目データを取得
        String[] rowData = PastSelectActivity.displayedRows.get(index);

        // カードデータを取得
        PastSelectActivity.archivedRecords = PastSelectActivity.dataStore.getHistoryList(rowData[1]);

        // 利用履歴一覧ダイアログを開く
        PastHistoryDialog dialog = new PastHistoryDialog(PastSelectActivity.currentActivity, rowData[0], PastSelectActivity.archivedRecords, rowData);
        // The found card is stored in the static PastSelectActivity.archivedRecords before the dialog opens.
        dialog.showHistoryList();
    }
}
