/*
 * Popup-menu handler that ignores which item was picked and opens a StationInfoDialog for the bus
 * stop captured at construction, using the fragment's card reader; returning true marks the click
 * as handled.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.MenuItem;
import android.widget.PopupMenu;

class HistoryItemClickListener3 implements PopupMenu.OnMenuItemClickListener {
    final ManacaInfoFragment fragment;
    final CardData.BusStop busStop;

    HistoryItemClickListener3(ManacaInfoFragment manacaInfoFragment, CardData.BusStop busStop) {
        this.fragment = manacaInfoFragment;
        this.busStop = busStop;
    }

    @Override // android.widget.PopupMenu.OnMenuItemClickListener
    public boolean onMenuItemClick(MenuItem menuItem) {
        new StationInfoDialog(ManacaInfoFragment.activity, this.fragment.card_reader, this.busStop).showInfoDialog();
        return true;
    }
}
