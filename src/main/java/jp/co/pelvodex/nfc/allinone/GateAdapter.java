package jp.co.pelvodex.nfc.allinone;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

class GateAdapter extends SimpleAdapter {
    final GateBusOwner owner;
    GateAdapter(GateBusOwner owner, Context context, List<? extends Map<String, ?>> data,
                    int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.owner = owner;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean existsExtInfo;
        View row = super.getView(position, convertView, parent);
        // Rows past the card's gateBusInfos keep the default view. The check avoids an
        // out-of-range get.
        if (position < CardData.cards[owner.cardData.index].trips.size()) {
            existsExtInfo = false;
            for (CardData.GateBusInfo.GateExtInfo ext :
                    CardData.cards[owner.cardData.index].trips.get(position).sections) {
                // A single extension with any details is enough to show the panel.
                if (ext.details.size() > 0) {
                    existsExtInfo = true;
                }
            }
            LinearLayout gateExtInfo = (LinearLayout)row.findViewById(R.id.gateExtInfo);
            // Visibility is set both ways because a recycled convertView may carry the previous
            // row's state.
            gateExtInfo.setVisibility(
                    (existsExtInfo) ? View.VISIBLE : View.GONE
            );
        }
        return row;
    }
}
