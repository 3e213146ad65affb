package jp.co.pelvodex.nfc.allinone;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import java.util.ArrayList;

class HistoryMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    final ManacaInfoFragment fragment;
    final ArrayList items;

    HistoryMenuClickListener(ManacaInfoFragment manacaInfoFragment, ArrayList arrayList) {
        this.fragment = manacaInfoFragment;
        this.items = arrayList;
    }

    @Override // android.widget.PopupMenu.OnMenuItemClickListener
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Menu item ids must be valid positions in items, because getItemId() is used directly as
        // the list index.
        AppHelper.FieldSplitter fieldSplitter = new AppHelper.FieldSplitter((String) this.items.get(menuItem.getItemId()));
        CardData.Record.DayRecord dayRecord = CardData.cards[this.fragment.card_reader.index].record.days.get(this.fragment.nfc_reader.toInt(fieldSplitter.get(1).substring(1)));
        CardData.BusStop busStop2 = null;
        // The first character of the field selects the entry ("I"), exit ("O") or both ("M")
        if (fieldSplitter.get(1).substring(0, 1).equals("I")) {
            busStop2 = dayRecord.beforeGroups.get(0).stops.get(0);
        } else if (fieldSplitter.get(1).substring(0, 1).equals("O")) {
            busStop2 = dayRecord.afterGroups.get(0).stops.get(0);
        } else if (fieldSplitter.get(1).substring(0, 1).equals("M")) {
            CardData.Record.DayRecord.RecordGroup recordGroup2 = dayRecord.beforeGroups.get(0);
            CardData.Record.DayRecord.RecordGroup recordGroup3 = dayRecord.afterGroups.get(0);
            Intent intent = new Intent(ManacaInfoFragment.activity, HistorySelectActivity.class);
            intent.putExtra("date", Integer.toString(dayRecord.date));
            // The name from cardName(index) is sent unless isNullOrEmpty rejects it, in which case
            // the card header name is sent instead.
            intent.putExtra("cardname", !this.fragment.nfc_reader.isNullOrEmpty(this.fragment.card_reader.cardName(this.fragment.card_reader.index)) ? this.fragment.card_reader.cardName(this.fragment.card_reader.index) : CardData.cards[this.fragment.card_reader.index].details.header.name);
            intent.putExtra("cardsuica", "1");
            // Entry and exit extras share one layout, prefixed in_ and out_. Each is taken from
            // the first stop of the first group, and the group's time is passed through
            // formatTime.
            CardData.BusStop busStop3 = recordGroup2.stops.get(0);
            intent.putExtra("in_sta_id10", busStop3.id1);
            intent.putExtra("in_sta_ent2", busStop3.ent2);
            intent.putExtra("in_sta_id20", busStop3.id2);
            intent.putExtra("in_sta_time", this.fragment.nfc_reader.formatTime(recordGroup2.time));
            intent.putExtra("in_sta_area0", busStop3.area);
            intent.putExtra("in_sta_idx0", busStop3.index);
            intent.putExtra("in_sta_start0", busStop3.start);
            intent.putExtra("in_sta_end0", busStop3.end);
            intent.putExtra("in_sta_vehicle0", busStop3.vehicle);
            intent.putExtra("in_sta_rcomp01", busStop3.company1);
            intent.putExtra("in_sta_rcomp02", busStop3.company2);
            intent.putExtra("in_sta_line0", busStop3.line);
            intent.putExtra("in_sta_keito0", busStop3.keito);
            intent.putExtra("in_sta_ekinum0", busStop3.ekiNumber);
            intent.putExtra("in_sta_addr0", busStop3.address);
            intent.putExtra("in_sta_coord0", busStop3.coordinate);
            intent.putExtra("in_sta_name01", busStop3.name1);
            intent.putExtra("in_sta_kana01", busStop3.kanaName);
            intent.putExtra("in_sta_roma01", busStop3.romaName);
            intent.putExtra("in_sta_name02", busStop3.subName);
            intent.putExtra("in_sta_kana02", busStop3.kanaSubName);
            intent.putExtra("in_sta_roma02", busStop3.romaSubName);
            intent.putExtra("in_sta_name03", busStop3.suppleName);
            intent.putExtra("in_sta_kana03", busStop3.kanaSuppleName);
            intent.putExtra("in_sta_roma03", busStop3.romaSuppleName);
            CardData.BusStop busStop4 = recordGroup3.stops.get(0);
            intent.putExtra("out_sta_id10", busStop4.id1);
            intent.putExtra("out_sta_ent2", busStop4.ent2);
            intent.putExtra("out_sta_id20", busStop4.id2);
            intent.putExtra("out_sta_time", this.fragment.nfc_reader.formatTime(recordGroup3.time));
            intent.putExtra("out_sta_area0", busStop4.area);
            intent.putExtra("out_sta_idx0", busStop4.index);
            intent.putExtra("out_sta_start0", busStop4.start);
            intent.putExtra("out_sta_end0", busStop4.end);
            intent.putExtra("out_sta_vehicle0", busStop4.vehicle);
            intent.putExtra("out_sta_rcomp01", busStop4.company1);
            intent.putExtra("out_sta_rcomp02", busStop4.company2);
            intent.putExtra("out_sta_line0", busStop4.line);
            intent.putExtra("out_sta_keito0", busStop4.keito);
            intent.putExtra("out_sta_ekinum0", busStop4.ekiNumber);
            intent.putExtra("out_sta_addr0", busStop4.address);
            intent.putExtra("out_sta_coord0", busStop4.coordinate);
            intent.putExtra("out_sta_name01", busStop4.name1);
            intent.putExtra("out_sta_kana01", busStop4.kanaName);
            intent.putExtra("out_sta_roma01", busStop4.romaName);
            intent.putExtra("out_sta_name02", busStop4.subName);
            intent.putExtra("out_sta_kana02", busStop4.kanaSubName);
            intent.putExtra("out_sta_roma02", busStop4.romaSubName);
            intent.putExtra("out_sta_name03", busStop4.suppleName);
            intent.putExtra("out_sta_kana03", busStop4.kanaSuppleName);
            intent.putExtra("out_sta_roma03", busStop4.romaSuppleName);
            StringBuilder sb = new StringBuilder();
            // Each block becomes one line: the service code and block index as four hex digits
            // each, then every byte as two hex digits. With service code 0x1234, block 2 starts
            // "1234:0002 ". Lines are joined by newlines, with none at the end.
            for (int i = 0; i < CardData.cards[this.fragment.card_reader.index].record.blocks.length; i++) {
                if (i != 0) {
                    sb.append("\n");
                }
                sb.append(String.format("%04X:%04X ", CardData.cards[this.fragment.card_reader.index].record.serviceCode, i));
                for (int i2 = 0; i2 < CardData.cards[this.fragment.card_reader.index].record.blocks[i].length; i2++) {
                    sb.append(String.format("%02X", Integer.valueOf(CardData.cards[this.fragment.card_reader.index].record.blocks[i][i2])));
                    // No space follows the byte at position 15 or later, so a 16-byte block ends
                    // without a trailing space.
                    if (i2 < 15) {
                        sb.append(" ");
                    }
                }
                // The extra is rewritten on every pass with the longer text, so the last pass
                // leaves the whole dump. With no blocks, no "datas" extra is added.
                intent.putExtra("datas", sb.toString());
            }
            this.fragment.startActivity(intent);
        }
        if (busStop2 != null) {
            new StationInfoDialog(ManacaInfoFragment.activity, this.fragment.card_reader, busStop2).showInfoDialog();
        }
        return true;
    }
}
