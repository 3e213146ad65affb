/*
 * TEST SHADOW (Robolectric): UsbManager.openDevice returns the USB reader stand-in
 * (stubs/.../PasoriStandIn) for its device; other devices as Robolectric's ShadowUsbManager does.
 * Use with @Config(shadows = ShadowPasoriUsbManager.class), then
 * shadowOf(usbManager).addOrUpdateUsbDevice(standIn.getDevice(), true).
 */
package jp.co.pelvodex.nfc.allinone.standin;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class ShadowPasoriUsbManager extends ShadowUsbManager {

    @Implementation
    @Override
    protected UsbDeviceConnection openDevice(UsbDevice device) {
        PasoriStandIn standIn = PasoriStandIn.forDevice(device);
        return standIn != null ? standIn : super.openDevice(device);
    }
}
