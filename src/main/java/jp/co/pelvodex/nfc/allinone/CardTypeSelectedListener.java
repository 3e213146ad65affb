/*
 * Handles a pick in the card-type spinner on the sales-send screen. It stores the chosen card name
 * in SalesSendActivity's static shopData and sets its static buttonFlags, calling updateSendButton
 * after each flag change. When sprwidTraffic has a code, it shows an error message if the card
 * found for that code and date differs from the chosen name. For manaca or PASMO it binds the
 * matching issuer adapter, restores the stored issuer and writes the selected issuer back to
 * shopData. For any other name it hides and disables the issuer spinner.
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

class CardTypeSelectedListener implements AdapterView.OnItemSelectedListener {
    final SalesSendActivity activity;
    final int arrayResId;
    /**
     * Each card has three adapters: one bound to the issuer spinner, one searched for the stored
     * issuer's position, and one whose item at the selected position becomes the stored issuer.
     */
    final ArrayAdapter manacaAdapter;
    final ArrayAdapter manacaValues;
    final ArrayAdapter pasmoAdapter;
    final ArrayAdapter pasmoValues;
	final ArrayAdapter manacaItems;
	final ArrayAdapter pasmoItems;

    CardTypeSelectedListener(SalesSendActivity activity, int arrayResId, ArrayAdapter manacaAdapter,
                             ArrayAdapter manacaValues, ArrayAdapter pasmoAdapter, ArrayAdapter pasmoValues,
                             ArrayAdapter manacaItems, ArrayAdapter pasmoItems) {
        this.activity = activity;
        this.arrayResId = arrayResId;
        this.manacaAdapter = manacaAdapter;
        this.manacaValues = manacaValues;
        this.pasmoAdapter = pasmoAdapter;
        this.pasmoValues = pasmoValues;
        this.manacaItems = manacaItems;
        this.pasmoItems = pasmoItems;
    }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 sets disabledPosition0, which updateSendButton then reads.
		if (position == 0) {
			SalesSendActivity.buttonFlags.disabledPosition0 = true;
		} else {
			SalesSendActivity.buttonFlags.disabledPosition0 = false;
		}
		this.activity.updateSendButton();
        // Names come from the string array at the same index as the spinner position, so the array
        // must list entries in spinner order; position 2 takes the third string.
        String[] modeValues = this.activity.getResources().getStringArray(this.arrayResId);
		SalesSendActivity.shopData.cardName = modeValues[position];
		if (SalesSendActivity.shopData.cardName.equals("-")) {
			SalesSendActivity.shopData.cardName = "?????";
		}

        // Needs at least two characters because the lookup key is substring(0, 2), which would
        // throw on a shorter string.
        if (SalesSendActivity.shopData.sprwidTraffic.length() >= 2) {
            // データ不整合があればエラー
            final int enterpriseVersion =
                    MainActivity.instance.getResources().getInteger(R.integer.db_cyberne_sales_enterprise_version);
            CyberneSalesEnterprise cyberne = new CyberneSalesEnterprise(MainActivity.instance,
                    enterpriseVersion);
            int intDate = SalesSendActivity.helper.toInt(SalesSendActivity.shopData.date);
            String tmpName = cyberne.findCard(SalesSendActivity.shopData.sprwidTraffic.substring(0, 2),
                    intDate);
            // An empty lookup result means the card is unknown for that date, so no message is
            // shown; only a non-empty, different name triggers it.
            if (!this.activity.isEmpty(tmpName) && !tmpName.equals(SalesSendActivity.shopData.cardName)) {
                final String errorMsg = this.activity.getString(R.string.text_termiderrr);
                SalesSendActivity.helper.showMessage(errorMsg);
            }
        }
		Spinner cardIssuer = (Spinner) this.activity.findViewById(R.id.spinnerCardIssuer);
		if (SalesSendActivity.shopData.cardName.equals("manaca")
				|| SalesSendActivity.shopData.cardName.equals("PASMO")) {
            ArrayAdapter adapter;
            ArrayAdapter values;
            switch (SalesSendActivity.shopData.cardName) {
                case "manaca":
                    adapter = this.manacaAdapter;
                    values = this.manacaValues;
                    break;
                case "PASMO":
                    adapter = this.pasmoAdapter;
                    values = this.pasmoValues;
                    break;
                default:
                    adapter = this.pasmoAdapter;
                    values = this.pasmoValues;
                    break;
            }
            adapter.setDropDownViewResource(R.layout.activity_sales_spinnter_dropdown);
			cardIssuer.setAdapter(adapter);   //  紐付け
			// getPosition gives -1 when the stored issuer is not in the list, for example when
			// none was chosen yet, so the first entry is used instead.
			int spinnerPos = values.getPosition(SalesSendActivity.shopData.issuer);
			if (spinnerPos < 0) {
				spinnerPos = 0;
			}

			// If the position is past the end of the new adapter, the first entry is selected.
			try {
				cardIssuer.setSelection(spinnerPos);
			} catch (IndexOutOfBoundsException e) {
				cardIssuer.setSelection(0);
			}

			cardIssuer.setEnabled(true);
			cardIssuer.setVisibility(Spinner.VISIBLE);
			// The issuer is read back from the selection set above.
			int selected = cardIssuer.getSelectedItemPosition();
			if (selected == 0) {
				SalesSendActivity.buttonFlags.disabledOpe0 = true;
			} else {
				SalesSendActivity.buttonFlags.disabledOpe0 = false;
			}
			this.activity.updateSendButton();
            // The stored issuer is replaced each time a card is chosen. If the items adapter has
            // no entry at the selected position, item 0 is used.
            try {
                switch (SalesSendActivity.shopData.cardName) {
                    case "manaca":
                        SalesSendActivity.shopData.issuer = (String) this.manacaItems.getItem(selected);
                        break;
                    case "PASMO":
                        SalesSendActivity.shopData.issuer = (String) this.pasmoItems.getItem(selected);
                        break;
                    default:
                        SalesSendActivity.shopData.issuer = (String) this.pasmoItems.getItem(selected);
                        break;
                }
            } catch (IndexOutOfBoundsException e) {
                switch (SalesSendActivity.shopData.cardName) {
                    case "manaca":
                        SalesSendActivity.shopData.issuer = (String) this.manacaItems.getItem(0);
                        break;
                    case "PASMO":
                        SalesSendActivity.shopData.issuer = (String) this.pasmoItems.getItem(0);
                        break;
                    default:
                        SalesSendActivity.shopData.issuer = (String) this.pasmoItems.getItem(0);
                        break;
                }
            }
			// A new issuer listener is attached after the selection and issuer are set, once for
			// each manaca or PASMO pick.
			cardIssuer.setOnItemSelectedListener(new TransitCardSelectListener(this));
		} else {
			// The issuer spinner is not used for other cards, so its flag is cleared so it does
			// not affect the send button.
			SalesSendActivity.buttonFlags.disabledOpe0 = false;
			this.activity.updateSendButton();
			cardIssuer.setEnabled(false);
			cardIssuer.setVisibility(Spinner.INVISIBLE);

		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// 何もしない
	}
}
