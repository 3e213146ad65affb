/*
 * Spinner listener on the gate/bus send screen. It sets romaBusy from the position, refreshes the
 * send button, stores the chosen vehicle in shared static state, and shows the car-body layout
 * only for "B".
 */
package jp.co.pelvodex.nfc.allinone;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

class BusTypeSelectedListener implements AdapterView.OnItemSelectedListener {
    final GateBusSendActivity activity;
    final ArrayAdapter adapter;

    BusTypeSelectedListener(GateBusSendActivity activity, ArrayAdapter arrayAdapter) {
        this.activity = activity;
        this.adapter = arrayAdapter;
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Only position 0 sets romaBusy, and updateSendButton runs after the flag changes so it
        // reads the new value.
        if (position == 0) {
            GateBusSendActivity.sendState.romaBusy = true;
        } else {
            GateBusSendActivity.sendState.romaBusy = false;
        }
        this.activity.updateSendButton();
        try {
            // A position beyond the adapter's items falls back to the first item.
            GateBusSendActivity.car.vehicle = (String) this.adapter.getItem(position);
        } catch (IndexOutOfBoundsException e) {
            GateBusSendActivity.car.vehicle = (String) this.adapter.getItem(0);
        }
        // Only the exact value "B" shows the car-body layout; any other value hides it with GONE,
        // which also frees its space.
        if (GateBusSendActivity.car.vehicle.equals("B")) {
            ((LinearLayout) this.activity.findViewById(R.id.layoutBusCarBody)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) this.activity.findViewById(R.id.layoutBusCarBody)).setVisibility(View.GONE);
        }
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
