/*
 * Handles USB attach and detach broadcasts for MainActivity. On attach it rescans readers, and if
 * the number of external readers went up it announces the connection, selects the last reader and
 * sets usbReaderAttached. On detach it announces the removal and rescans.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.support.design.widget.Snackbar;

class UsbAttachReceiver extends BroadcastReceiver {

    final MainActivity activity;

    UsbAttachReceiver(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            synchronized (this) {
                // prev is the raw list size before the rescan, counting the internal reader too.
                int prev = MainActivity.targets != null ? MainActivity.targets.size() : 0;

                activity.scanReaders();

                int sz = MainActivity.targets != null ? MainActivity.targets.size() : 0;

                // sz counts external readers: every entry when there are several, 1 for a lone
                // non-internal entry, else 0. For example, [INTERNAL] becoming [INTERNAL, USB]
                // gives prev 1 and sz 2, so selectSource(1) picks the new last entry.
                if (MainActivity.targets != null) {
                    if (MainActivity.targets.size() > 1) {
                        sz = MainActivity.targets.size();
                    }
                    else if (MainActivity.targets.size() > 0 && MainActivity.targets.get(0).type != MainActivity.ReaderType.INTERNAL) {
                        sz = 1;
                    } else {
                        sz = 0;
                    }
                }

                if (sz > prev) {
                    Snackbar sbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.text_nfcsensor_usbconnect), Snackbar.LENGTH_LONG);
                    sbar.setAction("Action", null);
                    sbar.show();

                    activity.selectSource(sz - 1);
                    MainActivity.usbReaderAttached = true;
                }
            }
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            synchronized (this) {
                try {
                    Snackbar sbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.text_nfcsensor_usbclose), Snackbar.LENGTH_LONG);
                    sbar.setAction("Action", null);
                    sbar.show();
                } catch (IllegalArgumentException e) {}

                activity.scanReaders();
            }
        }
    }
}
