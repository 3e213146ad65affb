/*
 * On a long press of a seat row, opens ExicSendActivity with the chosen segment's stations, train,
 * car and seat, the card name, and a hex dump of the reservation's first block and the first
 * history block.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

// 座席一覧(長押し)イベントリスナ
class TrainSeatLongClickListener implements AdapterView.OnItemLongClickListener {

    final ReservedSeatFragment owner;

    TrainSeatLongClickListener(ReservedSeatFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v,
                                   int position, long id) {

        // 送信アクティビティを起動する
        Intent intent = new Intent(ReservedSeatFragment.mainActivity,
                ExicSendActivity.class);
        // EXTRAにオプション情報を追加
        intent.putExtra("sta_from", CardData.cards[owner.reservation.index].reservation.segments[position - 1].fromName);
        intent.putExtra("sta_to", CardData.cards[owner.reservation.index].reservation.segments[position - 1].toName);
        intent.putExtra("train_name", CardData.cards[owner.reservation.index].reservation.segments[position - 1].trainName);
        intent.putExtra("train_no", Integer.toString(CardData.cards[owner.reservation.index].reservation.segments[position - 1].trainNo));
        intent.putExtra("train_carno", Integer.toString(CardData.cards[owner.reservation.index].reservation.segments[position - 1].carNumber));
        intent.putExtra("train_seatline", Integer.toString(CardData.cards[owner.reservation.index].reservation.segments[position - 1].seatRow));
        // Seat column 1 gives "A" and 3 gives "C".
        intent.putExtra("train_seatpos", String.valueOf((char) ('A' - 1 + CardData.cards[owner.reservation.index].reservation.segments[position - 1].seatColumn)));
        intent.putExtra("cardname", CardData.cards[owner.reservation.index].details.header.name);

        // データを追加
        StringBuilder datas = new StringBuilder();
        // Each dump line starts with a four-digit hex code and ":0000 ", followed by 16 bytes as
        // two-digit hex separated by single spaces.
        datas.append("1F0B:0000 ");
        for (int aa = 0; aa < 16; aa++) {
            // Masking each nibble with 0x0F keeps digits in 0 to 15 even for negative bytes: a
            // byte of -1 (0xFF) gives "F" then "F".
            datas.append(Character.toUpperCase(Character.forDigit((CardData.cards[owner.reservation.index].reservation.blocks[0][aa] >> 4) & 0x0F, 16)));
            datas.append(Character.toUpperCase(Character.forDigit(CardData.cards[owner.reservation.index].reservation.blocks[0][aa] & 0x0F, 16)));
            // No space is added after the 16th byte, so the line ends right at its final digit.
            if (aa < 15) {
                datas.append(" ");
            }
        }
        datas.append("\n");

        // ルートの先頭を表示する
        CardData.BlockRecord block = null;
        // With no history blocks, the dump holds only the reservation line.
        if (CardData.cards[owner.reservation.index].historyBlocks.size() > 0) {
            block = CardData.cards[owner.reservation.index].historyBlocks.get(0);
            // The service code is padded to four hex digits, so 0x90F is written as "090F".
            datas.append(String.format("%04X:0000 ", block.serviceCode));
            for (int aa = 0; aa < 16; aa++) {
                datas.append(String.format("%02X", block.data[aa]));
                if (aa < 15) {
                    datas.append(" ");
                }
            }
            datas.append("\n");
        }
        intent.putExtra("datas", datas.toString());

        // アクティビティを起動する
        owner.startActivity(intent);

        // Returning true consumes the long press so no ordinary click follows.
        return true;
    }

}
