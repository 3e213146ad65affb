/*
 * Handles a tap on the sales selection list by building an Intent for SalesSendActivity and
 * starting it. The tapped position picks the item. It is either a stored entry from
 * SalesSelectActivity.salesList or one of three new items placed after the list. The Intent then
 * carries two groups of extras. The first group is read from static fields of SalesSelectActivity,
 * so it is the same whichever row is tapped. The second is every field of the chosen item, each
 * under its own key string.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the activity only as the context for the Intent and as the screen that starts the next
 * one.
 */
class SalesItemClickListener implements AdapterView.OnItemClickListener {

    final SalesSelectActivity activity;

    SalesItemClickListener(SalesSelectActivity activity) { this.activity = activity; }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // the three entries after the list are fixed choices without card data
        SalesSelectActivity.SalesSelectItem selected = null;
        // salesList entries are cast on reading, so anything in the list that is not a
        // SalesSelectItem throws ClassCastException here. With 3 entries in the list, positions 0
        // to 2 pick those entries and 3 gives a blank item. Position 4 gives an item with category
        // 4311 and 5 one with 4321.
        if(position < SalesSelectActivity.salesList.size()) selected = (SalesSelectActivity.SalesSelectItem) SalesSelectActivity.salesList.get(position);
        else if(position == SalesSelectActivity.salesList.size()) selected = new SalesSelectActivity.SalesSelectItem();
        else if(position == SalesSelectActivity.salesList.size() + 1) {
            // The fixed choices are new items. Every field except category keeps its initial value.
            selected = new SalesSelectActivity.SalesSelectItem();
            selected.category = "4311";
        }
        else if(position == SalesSelectActivity.salesList.size() + 2) {
            selected = new SalesSelectActivity.SalesSelectItem();
            selected.category = "4321";
        }
        // A position past size + 2 leaves selected null, and the tap then starts nothing.
        if(selected != null) {
            Intent intent = new Intent(activity, SalesSendActivity.class);
            // These seven extras are read from SalesSelectActivity's static fields at tap time, so
            // they carry whatever those fields hold at that moment, whichever row was tapped.
            intent.putExtra("datas", SalesSelectActivity.datas);
            intent.putExtra("date", SalesSelectActivity.date);
            intent.putExtra("time", SalesSelectActivity.time);
            intent.putExtra("price", SalesSelectActivity.price);
            intent.putExtra("cmd", SalesSelectActivity.command);
            intent.putExtra("id", SalesSelectActivity.itemId);
            intent.putExtra("usingcard", SalesSelectActivity.usingCard);
            // From here on every extra comes from the chosen item. For the fixed choices these are
            // the item's initial field values, and only category differs between the last two.
            intent.putExtra("cardname", selected.cardName);
            intent.putExtra("issuer", selected.issuer);
            intent.putExtra("acquirer", selected.acquirer);
            intent.putExtra("idx", selected.cardIndex);
            intent.putExtra("start", selected.startDate);
            intent.putExtra("end", selected.endDate);
            intent.putExtra("readercode", selected.readerCode);
            intent.putExtra("category", selected.category);
            intent.putExtra("shop1", selected.shopName);
            intent.putExtra("shop1r", selected.shopNameReading);
            intent.putExtra("shop1k", selected.shopNameKana);
            intent.putExtra("shop2", selected.shopName2);
            intent.putExtra("shop2r", selected.shopName2Reading);
            intent.putExtra("shop2k", selected.shopName2Kana);
            intent.putExtra("shop3", selected.shopName3);
            intent.putExtra("shop3r", selected.shopName3Reading);
            intent.putExtra("shop4", selected.shopName4);
            intent.putExtra("shop4r", selected.shopName4Reading);
            intent.putExtra("jihankibrand", selected.jihankiBrand);
            intent.putExtra("kanri_shop0", selected.kanriShop0);
            intent.putExtra("kanri_shop1", selected.kanriShop1);
            intent.putExtra("kanri_shop2", selected.kanriShop2);
            intent.putExtra("kanri_shop3", selected.kanriShop3);
            intent.putExtra("kanri_shop4", selected.kanriShop4);
            intent.putExtra("kanri_ctrl10", selected.kanriCtrl10);
            intent.putExtra("kanri_ctrl11", selected.kanriCtrl11);
            intent.putExtra("kanri_ctrl12", selected.kanriCtrl12);
            intent.putExtra("kanri_ctrl13", selected.kanriCtrl13);
            intent.putExtra("kanri_ctrl14", selected.kanriCtrl14);
            intent.putExtra("kanri_ctrl20", selected.kanriCtrl20);
            intent.putExtra("kanri_ctrl21", selected.kanriCtrl21);
            intent.putExtra("kanri_ctrl22", selected.kanriCtrl22);
            intent.putExtra("kanri_ctrl23", selected.kanriCtrl23);
            intent.putExtra("kanri_ctrl24", selected.kanriCtrl24);
            intent.putExtra("kanri_ctrl30", selected.kanriCtrl30);
            intent.putExtra("kanri_ctrl31", selected.kanriCtrl31);
            intent.putExtra("kanri_ctrl32", selected.kanriCtrl32);
            intent.putExtra("kanri_ctrl33", selected.kanriCtrl33);
            intent.putExtra("kanri_ctrl34", selected.kanriCtrl34);
            intent.putExtra("term_flag", selected.termFlag);
            intent.putExtra("machinenum", selected.machineNumber);
            intent.putExtra("term_maker", selected.termMaker);
            intent.putExtra("term_model_name", selected.termModelName);
            intent.putExtra("term_product_no", selected.termProductNo);
            intent.putExtra("term_extinfo", selected.termExtInfo);
            intent.putExtra("term_softmaker", selected.termSoftMaker);
            intent.putExtra("term_softname", selected.termSoftName);
            intent.putExtra("icrw_maker", selected.icrwMaker);
            intent.putExtra("icrw_model_name", selected.icrwModelName);
            intent.putExtra("icrw_product_no", selected.icrwProductNo);
            intent.putExtra("icrw_extinfo", selected.icrwExtInfo);
            intent.putExtra("icrw_softmaker", selected.icrwSoftMaker);
            intent.putExtra("icrw_softname", selected.icrwSoftName);
            intent.putExtra("sprwid1", selected.sprwid1);
            intent.putExtra("sprwid2", selected.sprwid2);
            intent.putExtra("sprwid3", selected.sprwid3);
            intent.putExtra("address", selected.address);
            intent.putExtra("telephone", selected.telephone);
            intent.putExtra("coordinate", selected.coordinate);
            // Extras are looked up by name, so the key strings are the only link to the receiving
            // screen. Any reader of this Intent must use exactly the same keys.
            activity.startActivity(intent);
        }
    }
}
