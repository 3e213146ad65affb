/*
 * Holds a selected flag and a position, linked to the CardData passed in.
 */
package jp.co.pelvodex.nfc.allinone;

class PanelState {
    boolean selected;
    int position;

    final CardData owner;

    PanelState(CardData owner) {
        this.owner = owner;
    }
}
