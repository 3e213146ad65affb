/*
 * Applies the user's pick from a card-type list dialog to the shared card record that the hosting
 * fragment shows. The click index selects a display name from string resources and an issuer
 * constant, written into the static CardData.cards entry at host.cardData.index. Choices 2, 3 and
 * 7 may also fill in every history-display setting and hand drawing to the fragment's formatter.
 * Otherwise, when the activity is present, the listener refreshes all views.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.DialogInterface;

class CardTypeClickListener implements DialogInterface.OnClickListener {

    /**
     * Fragment whose activity, card index and formatter are read on each click.
     */
    final CardInfoFragment host;

    CardTypeClickListener(CardInfoFragment host) {
        this.host = host;
    }
    /**
     * which is the position of the tapped item, counted from 0. Values outside 0 to 10 change only
     * the fields written before the switch.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity parent = (MainActivity) host.getActivity();
        // getActivity() can give null when the fragment is detached, and then nothing is changed,
        // not even the card record.
        if(parent != null) {
            // Stays true unless a branch hands display to the formatter, so refreshAll and the
            // formatter's own display never both run for one click.
            boolean redraw = true;
            // These three writes happen for every index: the pick is marked as user-made, the card
            // type is fixed and the currency starts invalid. Only cases 2, 3 and 7 may later set
            // the currency to yen.
            CardData.cards[host.cardData.index].userSelected = true;
            CardData.cards[host.cardData.index].details.header.type = CardData.CardType.FELICA_LITE;
            CardData.cards[host.cardData.index].details.header.currency = CardData.Currency.INVALID;
            // Cases 0, 1, 4, 5, 6, 8, 9 and 10 only set a name from resources and an issuer, then
            // fall through to the refresh.
            switch (which) {
                case 0:
                    CardData.cards[host.cardData.index].details.header.name = parent.getString(R.string.card_cocacola_point);
                    CardData.cards[host.cardData.index].details.header.issuer = CardData.CardIssuer.COCACOLA_POINT;
                    break;
                case 1:
                    CardData.cards[host.cardData.index].details.header.name = parent.getString(R.string.card_cocolo);
                    CardData.cards[host.cardData.index].details.header.issuer = CardData.CardIssuer.COCOLO;
                    break;
                case 2:
                    String Cardname0 = parent.getString(R.string.card_cogca);
                    CardData.cards[host.cardData.index].details.header.name = Cardname0;
                    CardData.cards[host.cardData.index].details.header.issuer = CardData.CardIssuer.COGCA;
                    // The extra settings apply only when the formatter reports the EXPRESS_TRAIN
                    // option enabled and the static MainActivity.busy2 flag is clear. If either
                    // check fails, only the name and issuer change and the normal refresh runs.
                    if (host.formatter.isEnabled(AppHelper.TrainType.EXPRESS_TRAIN)) {
                        if (!MainActivity.busy2) {
                            CardData.cards[host.cardData.index].details.header.currency = CardData.Currency.CURRENCY_JPY;
                            // Format 5 matches case 7.
                            CardData.cards[host.cardData.index].details.historyFormat = 5;
                            CardData.cards[host.cardData.index].details.extraType = CardData.ExtraType.NONE;
                            CardData.cards[host.cardData.index].details.dateMode = CardData.DateMode.YMD;
                            CardData.cards[host.cardData.index].details.timeMode = CardData.TimeMode.HMonly;
                            CardData.cards[host.cardData.index].details.category = CardData.Category.OTHER;
                            CardData.cards[host.cardData.index].details.granularity = CardData.Granularity.MIN_01;
                            CardData.cards[host.cardData.index].details.priceUnit = CardData.PriceUnit.YEN_01;
                            CardData.cards[host.cardData.index].details.amountUnit = CardData.PriceUnit.NONE;
                            // Called only after every setting above is written, so the record is
                            // complete when the formatter draws it. Clearing redraw then skips
                            // refreshAll.
                            host.formatter.showPointCardInfo();
                            redraw = false;
                        }
                    }
                    break;
                case 3:
                    String Cardname3 = parent.getString(R.string.card_hinatas);
                    CardData.cards[host.cardData.index].details.header.name = Cardname3;
                    CardData.cards[host.cardData.index].details.header.issuer = CardData.CardIssuer.HINATAS;
                    if (host.formatter.isEnabled(AppHelper.TrainType.EXPRESS_TRAIN)) {
                        if (!MainActivity.busy2) {
                            CardData.cards[host.cardData.index].details.header.currency = CardData.Currency.CURRENCY_JPY;
                            // History format 0 is this block's one setting that differs from cases
                            // 2 and 7, which set 5.
                            CardData.cards[host.cardData.index].details.historyFormat = 0;
                            CardData.cards[host.cardData.index].details.extraType = CardData.ExtraType.NONE;
                            CardData.cards[host.cardData.index].details.dateMode = CardData.DateMode.YMD;
                            CardData.cards[host.cardData.index].details.timeMode = CardData.TimeMode.HMonly;
                            CardData.cards[host.cardData.index].details.category = CardData.Category.OTHER;
                            CardData.cards[host.cardData.index].details.granularity = CardData.Granularity.MIN_01;
                            CardData.cards[host.cardData.index].details.priceUnit = CardData.PriceUnit.YEN_01;
                            CardData.cards[host.cardData.index].details.amountUnit = CardData.PriceUnit.NONE;
                            // This case calls its own display method, where cases 2 and 7 call
                            // showPointCardInfo.
                            host.formatter.showHinatasInfo();
                            redraw = false;
                        }
                    }
                    break;
                case 4:
                    CardData.cards[host.cardData.index].details.header.name = parent.getString(R.string.card_myhottomotto);
                    CardData.cards[host.cardData.index].details.header.issuer = CardData.CardIssuer.MYHOTTOMOTTO;
                    break;
                case 5:
                    CardData.cards[host.cardData.index].details.header.name = parent.getString(R.string.card_easypay);
                    CardData.cards[host.cardData.index].details.header.issuer = CardData.CardIssuer.EASYPAY;
                    break;
                case 6:
                    CardData.cards[host.cardData.index].details.header.name = parent.getString(R.string.card_times_club_card);
                    CardData.cards[host.cardData.index].details.header.issuer = CardData.CardIssuer.TIMES_CLUB_CARD;
                    break;
                case 7:
                    String Cardname7 = parent.getString(R.string.card_albis_ponta);
                    CardData.cards[host.cardData.index].details.header.name = Cardname7;
                    CardData.cards[host.cardData.index].details.header.issuer = CardData.CardIssuer.ALBIS_PONTA;
                    if (host.formatter.isEnabled(AppHelper.TrainType.EXPRESS_TRAIN)) {
                        if (!MainActivity.busy2) {
                            CardData.cards[host.cardData.index].details.header.currency = CardData.Currency.CURRENCY_JPY;
                            CardData.cards[host.cardData.index].details.historyFormat = 5;
                            CardData.cards[host.cardData.index].details.extraType = CardData.ExtraType.NONE;
                            CardData.cards[host.cardData.index].details.dateMode = CardData.DateMode.YMD;
                            CardData.cards[host.cardData.index].details.timeMode = CardData.TimeMode.HMonly;
                            CardData.cards[host.cardData.index].details.category = CardData.Category.OTHER;
                            CardData.cards[host.cardData.index].details.granularity = CardData.Granularity.MIN_01;
                            CardData.cards[host.cardData.index].details.priceUnit = CardData.PriceUnit.YEN_01;
                            CardData.cards[host.cardData.index].details.amountUnit = CardData.PriceUnit.NONE;
                            host.formatter.showPointCardInfo();
                            redraw = false;
                        }
                    }
                    break;
                case 8:
                    CardData.cards[host.cardData.index].details.header.name = parent.getString(R.string.card_aeon_members_card);
                    CardData.cards[host.cardData.index].details.header.issuer = CardData.CardIssuer.AEON_MEMBERS_CARD;
                    break;
                case 9:
                    CardData.cards[host.cardData.index].details.header.name = parent.getString(R.string.card_cocacola_icecold_cocacola);
                    CardData.cards[host.cardData.index].details.header.issuer = CardData.CardIssuer.COCACOLA_ICECOLD_COCACOLA;
                    break;
                case 10:
                    CardData.cards[host.cardData.index].details.header.name = parent.getString(R.string.card_cocacola_icecold_sprite);
                    CardData.cards[host.cardData.index].details.header.issuer = CardData.CardIssuer.COCACOLA_ICECOLD_SPRITE;
                    break;
            }
            // Runs unless a branch handed display to the formatter. For example, choice 4 always
            // ends here.
            if (redraw) {
                parent.refreshAll();
            }
        }
    }
}
