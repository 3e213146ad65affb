/*
 * Tidies the shop address when its field loses focus, writes the normalized value back to the
 * field, and then shows or hides the address error label.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class ShopAddrFocusListener implements View.OnFocusChangeListener {
    final SalesSendActivity activity;
    final EditText addressText;

    ShopAddrFocusListener(SalesSendActivity activity, EditText addressText) {
        this.activity = activity;
        this.addressText = addressText;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            SalesSendActivity ssa = activity;
            // normalizeAddress must run first, because both the field and the check below read
            // shopData.shopAddress, not the typed text.
            ssa.normalizeAddress();

            EditText editShopAddr = this.addressText;
            editShopAddr.setText(SalesSendActivity.shopData.shopAddress);

            // The error label is shown only for a non-empty address that fails validation
            TextView tv = (TextView) activity.findViewById(R.id.textShopAddrErr);
            if (!activity.isEmpty(SalesSendActivity.shopData.shopAddress)) {
                if (!SalesSendActivity.helper.isValidAddress(SalesSendActivity.shopData.shopAddress)) {
                    tv.setVisibility(View.VISIBLE);
                    // Returning here leaves the label visible. An address that activity.isEmpty
                    // reports empty, or a valid one, falls through and hides it.
                    return;
                }
            }
            tv.setVisibility(View.GONE);
        }
    }
}
