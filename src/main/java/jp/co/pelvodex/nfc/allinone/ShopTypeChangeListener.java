/*
 * Reconfigures the SalesSendActivity form each time a shop-type radio button is checked.
 * onCheckedChanged makes two separate checks. The first sets captions, pre-filled text, the
 * auto-vendor section and the category spinner for four of the types. The second hides most of the
 * form for bus_taxi, or shows those sections again for any other id and calls setupToggleButtons.
 * Every call ends with updateShopTypeViews. The spinner, its adapters and shopData are static
 * fields of SalesSendActivity that must already be set when a type with spinner handling is
 * chosen.
 */
package jp.co.pelvodex.nfc.allinone;

import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

class ShopTypeChangeListener implements RadioGroup.OnCheckedChangeListener {
    final SalesSendActivity activity;

    ShopTypeChangeListener(SalesSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Views are looked up on every call instead of being cached, so the listener always works
        // on the activity's current layout.
        TextView messageView0 = activity.findViewById(R.id.textManageShopNo);
        TextView messageView1 = activity.findViewById(R.id.textManageShopNo1);
        TextView messageView2 = activity.findViewById(R.id.textManageShopNo2);
        TextView messageView3 = activity.findViewById(R.id.textManageShopNo3);

        TextView messageView3Extra = activity.findViewById(R.id.textManageCtrl1Caption3);

        EditText editText0 = activity.findViewById(R.id.editManageShopNo);
        EditText editText1 = activity.findViewById(R.id.editManageShopNo1);
        EditText editText2 = activity.findViewById(R.id.editManageShopNo2);

        EditText editText22 = activity.findViewById(R.id.editManageCtrl122);
        EditText editText23 = activity.findViewById(R.id.editManageCtrl123);
        EditText editText24 = activity.findViewById(R.id.editManageCtrl124);

        // bus_taxi matches none of these four branches, so its captions come from the second check
        // while messageView3Extra and the six edit texts keep their previous contents.
        if(checkedId == R.id.radiogroupManageShopType_super) {
            messageView0.setText(activity.getString(R.string.send_msg1100));
            messageView1.setText(activity.getString(R.string.send_msg1101));
            messageView2.setText(activity.getString(R.string.send_msg1102));
            messageView3.setText(activity.getString(R.string.send_msg1103));

            // Clearing every field on a type switch keeps text pre-filled for another type from
            // carrying over.
            messageView3Extra.setText("");
            editText22.setText("");
            editText23.setText("");
            editText24.setText("");

            editText0.setText("");
            editText1.setText("");
            editText2.setText("");
            LinearLayout layoutAutoVendor = activity.findViewById(R.id.linearAutoVendor);
            layoutAutoVendor.setVisibility(View.GONE);
        } else if(checkedId == R.id.radiogroupManageShopType_aeonbank) {
            messageView0.setText(activity.getString(R.string.send_msg1110));
            messageView1.setText(activity.getString(R.string.send_msg1111));
            messageView2.setText(activity.getString(R.string.send_msg1103));
            messageView3.setText(activity.getString(R.string.send_msg1103));

            messageView3Extra.setText(Html.fromHtml(activity.getString(R.string.send_msg2003)));
            editText22.setText("/" + activity.getString(R.string.send_msg2201));
            editText23.setText("/" + activity.getString(R.string.send_msg2202));
            editText24.setText("/" + activity.getString(R.string.send_msg2203));

            // Pre-filled values are a '/' followed by a string resource; the third shop-number
            // field is left empty for this type.
            editText0.setText("/" + activity.getString(R.string.send_msg1112));
            editText1.setText("/" + activity.getString(R.string.send_msg1111));
            editText2.setText("");
            LinearLayout layoutAutoVendor = activity.findViewById(R.id.linearAutoVendor);
            layoutAutoVendor.setVisibility(View.GONE);

            // termRegiFlags is forced to "M" and the spinner is moved to that entry of
            // categoryIdxAdapter. A negative position is replaced by 0, and an index the spinner
            // rejects with IndexOutOfBoundsException also falls back to 0.
            SalesSendActivity.shopData.termRegiFlags = "M";
            int spinnerIdx = SalesSendActivity.categoryIdxAdapter.getPosition(SalesSendActivity.shopData.termRegiFlags);
            if (spinnerIdx < 0) {
                spinnerIdx = 0;
            }
            try {
                SalesSendActivity.categorySpinner.setSelection(spinnerIdx);
            } catch(IndexOutOfBoundsException e) {
                SalesSendActivity.categorySpinner.setSelection(0);
            }
        } else if(checkedId == R.id.radiogroupManageShopType_sevenbank) {
            messageView0.setText(activity.getString(R.string.send_msg1113));
            messageView1.setText(activity.getString(R.string.send_msg1103));
            messageView2.setText(activity.getString(R.string.send_msg1103));
            messageView3.setText(activity.getString(R.string.send_msg1103));

            messageView3Extra.setText(Html.fromHtml(activity.getString(R.string.send_msg2003)));
            editText22.setText("");
            editText23.setText("");
            editText24.setText("");

            editText0.setText("/" + activity.getString(R.string.send_msg1113));
            editText1.setText("");
            editText2.setText("");
            LinearLayout layoutAutoVendor = activity.findViewById(R.id.linearAutoVendor);
            layoutAutoVendor.setVisibility(View.GONE);

            // Same flag and spinner handling as the previous branch, with only the first
            // shop-number field pre-filled.
            SalesSendActivity.shopData.termRegiFlags = "M";
            int spinnerIdx = SalesSendActivity.categoryIdxAdapter.getPosition(SalesSendActivity.shopData.termRegiFlags);
            if (spinnerIdx < 0) {
                spinnerIdx = 0;
            }
            try {
                SalesSendActivity.categorySpinner.setSelection(spinnerIdx);
            } catch(IndexOutOfBoundsException e) {
                SalesSendActivity.categorySpinner.setSelection(0);
            }
        } else if(checkedId == R.id.radiogroupManageShopType_vending_machine) {
            messageView0.setText(activity.getString(R.string.send_msg2101));
            messageView1.setText(activity.getString(R.string.send_msg2102));
            messageView2.setText(activity.getString(R.string.send_msg2103));
            messageView3.setText(activity.getString(R.string.send_msg2104));

            messageView3Extra.setText(activity.getString(R.string.send_msg2002));
            editText22.setText("");
            editText23.setText("");
            editText24.setText("");

            editText0.setText("");
            editText1.setText("");
            editText2.setText("");
            LinearLayout layoutAutoVendor = activity.findViewById(R.id.linearAutoVendor);
            // Only this type shows linearAutoVendor; every other branch that touches it, in either
            // check, hides it.
            layoutAutoVendor.setVisibility(View.VISIBLE);

            // The category is chosen by matching its display text in categoryAdapter rather than
            // by a flag value, and termRegiFlags is left unchanged.
            int positionMemo = SalesSendActivity.categoryAdapter.getPosition("自動販売機");
            SalesSendActivity.categorySpinner.setSelection(positionMemo);
        }

        // A separate if rather than part of the chain above, so it runs after that chain for every
        // selection.
        if(checkedId == R.id.radiogroupManageShopType_bus_taxi) {
            messageView0.setText(activity.getString(R.string.send_msg0431));
            messageView1.setText(activity.getString(R.string.send_msg0432));
            messageView2.setText(activity.getString(R.string.send_msg1103));
            messageView3.setText(activity.getString(R.string.send_msg1103));

            TextView shopCaption2 = activity.findViewById(R.id.textManageShopCaption2);
            shopCaption2.setText(activity.getString(R.string.send_msg0401));

            TextView shopKanriBango = activity.findViewById(R.id.textManageShopKanri);
            shopKanriBango.setText(activity.getString(R.string.send_msg1103));

            LinearLayout linear;
            linear = activity.findViewById(R.id.layouShopName3Msg);
            linear.setVisibility(View.GONE);
            linear = activity.findViewById(R.id.layouShopName3Button);
            linear.setVisibility(View.GONE);
            linear = activity.findViewById(R.id.layouShopName3Main);
            linear.setVisibility(View.GONE);
            linear = activity.findViewById(R.id.layouShopName3RomaButton);
            linear.setVisibility(View.GONE);
            linear = activity.findViewById(R.id.layouShopName3Info);
            linear.setVisibility(View.GONE);

            linear = activity.findViewById(R.id.layouShopName4);
            linear.setVisibility(View.GONE);
            linear = activity.findViewById(R.id.layouShopName4Button);
            linear.setVisibility(View.GONE);
            linear = activity.findViewById(R.id.layouShopName4Info);
            linear.setVisibility(View.GONE);

            // The else branch below does not show linearTermInfo, linearAutoVendor or the Ctrl12,
            // Ctrl22 and Ctrl32 rows again. After leaving bus_taxi they stay hidden unless
            // setupToggleButtons, updateShopTypeViews or the vending-machine branch shows them.
            linear = activity.findViewById(R.id.linearTermInfo);
            linear.setVisibility(View.GONE);
            linear = activity.findViewById(R.id.linearAutoVendor);
            linear.setVisibility(View.GONE);
            linear = activity.findViewById(R.id.linearManageCtrl0);
            linear.setVisibility(View.GONE);
            linear = activity.findViewById(R.id.linearManageCtrl10);
            linear.setVisibility(View.GONE);
            linear = activity.findViewById(R.id.linearManageCtrl11);
            linear.setVisibility(View.GONE);
            linear = activity.findViewById(R.id.linearManageCtrl12);
            linear.setVisibility(View.GONE);
            linear = activity.findViewById(R.id.linearManageCtrl20);
            linear.setVisibility(View.GONE);
            linear = activity.findViewById(R.id.linearManageCtrl21);
            linear.setVisibility(View.GONE);
            linear = activity.findViewById(R.id.linearManageCtrl22);
            linear.setVisibility(View.GONE);
            linear = activity.findViewById(R.id.linearManageCtrl30);
            linear.setVisibility(View.GONE);
            linear = activity.findViewById(R.id.linearManageCtrl31);
            linear.setVisibility(View.GONE);
            linear = activity.findViewById(R.id.linearManageCtrl32);
            linear.setVisibility(View.GONE);

        } else {
            // Every id other than bus_taxi restores the default captions and shows the shop-name
            // and main control sections again.
            TextView shopCaption2 = activity.findViewById(R.id.textManageShopCaption2);
            shopCaption2.setText(activity.getString(R.string.send_msg1001));

            TextView shopKanriBango = activity.findViewById(R.id.textManageShopKanri);
            shopKanriBango.setText(activity.getString(R.string.send_msg2110));

            LinearLayout linear;
            linear = activity.findViewById(R.id.layouShopName3Msg);
            linear.setVisibility(View.VISIBLE);
            linear = activity.findViewById(R.id.layouShopName3Button);
            linear.setVisibility(View.VISIBLE);
            linear = activity.findViewById(R.id.layouShopName3Main);
            linear.setVisibility(View.VISIBLE);
            linear = activity.findViewById(R.id.layouShopName3RomaButton);
            linear.setVisibility(View.VISIBLE);
            linear = activity.findViewById(R.id.layouShopName3Info);
            linear.setVisibility(View.VISIBLE);

            linear = activity.findViewById(R.id.layouShopName4);
            linear.setVisibility(View.VISIBLE);
            linear = activity.findViewById(R.id.layouShopName4Button);
            linear.setVisibility(View.VISIBLE);
            linear = activity.findViewById(R.id.layouShopName4Info);
            linear.setVisibility(View.VISIBLE);

            linear = activity.findViewById(R.id.linearManageCtrl0);
            linear.setVisibility(View.VISIBLE);
            linear = activity.findViewById(R.id.linearManageCtrl10);
            linear.setVisibility(View.VISIBLE);
            linear = activity.findViewById(R.id.linearManageCtrl11);
            linear.setVisibility(View.VISIBLE);
            linear = activity.findViewById(R.id.linearManageCtrl20);
            linear.setVisibility(View.VISIBLE);
            linear = activity.findViewById(R.id.linearManageCtrl21);
            linear.setVisibility(View.VISIBLE);
            linear = activity.findViewById(R.id.linearManageCtrl30);
            linear.setVisibility(View.VISIBLE);
            linear = activity.findViewById(R.id.linearManageCtrl31);
            linear.setVisibility(View.VISIBLE);

            // setupToggleButtons runs only on this path, after the sections it sits in have been
            // made visible.
            activity.setupToggleButtons();
        }

        // Runs after both checks for every selection, including bus_taxi.
        activity.updateShopTypeViews();
    }
}
