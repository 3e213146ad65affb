package jp.co.pelvodex.nfc.allinone;

import android.view.View;

class IssueLongClickListener implements View.OnLongClickListener {

    final ManacaInfoFragment handler;
    final CardData.BusStop item;

    IssueLongClickListener(ManacaInfoFragment handler, CardData.BusStop item) {
        this.handler = handler;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View v) {
        handler.showRideInfoMenu(item, v);
        return true;
    }
}
