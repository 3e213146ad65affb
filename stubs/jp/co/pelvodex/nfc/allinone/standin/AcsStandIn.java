/*
 * STAND-IN (not part of the app): an ACS ACR122U USB NFC reader (vendor 0x072F, product 0x2200,
 * one smart-card slot) with an optional card in its field. The ACS reader library's stand-in
 * (stubs/com/acs/smartcard/Reader.java) reaches it for the UsbDevice it opens, and it answers
 * what the reader answers, as its public API documentation describes:
 *   - the card's ATR in the PC/SC part 3 form for contactless cards
 *     (3B 8F 80 01 80 4F 0C A0 00 00 03 06 SS NN NN 00 00 00 00 TCK; SS NN NN = 11 00 3B for a
 *     FeliCa 212 kbps card, 03 00 01 for an NFC-A card, given as MIFARE Classic 1K);
 *   - the pseudo-APDU Direct Transmit (FF 00 00 00 Lc, then a command of the reader's PN532
 *     controller) carrying InCommunicateThru (D4 42, then a FeliCa frame with its LEN byte, or an
 *     NFC-A frame): D5 43, status 00, the card's answer, SW 90 00; status 01 when the card does
 *     not answer. Any other APDU gets 63 00 (operation failed).
 * The card answers from a CardImage, as for PasoriStandIn. Placing or removing a card tells the
 * library stand-in that has the reader open (its slot observer).
 *
 * Use (Robolectric):
 *   AcsStandIn reader = new AcsStandIn(null);
 *   shadowOf(usbManager).addOrUpdateUsbDevice(reader.getDevice(), true);
 *   reader.setCard(CardImage.load(file));   // the card is placed on the reader; null takes it off
 */
package jp.co.pelvodex.nfc.allinone.standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AcsStandIn {

    public static final int VENDOR_ACS = 0x072F;
    public static final int ACR122U = 0x2200;

    private static final Map<String, AcsStandIn> BY_NAME = new ConcurrentHashMap<>();
    private static final byte[] FAILED = {0x63, 0x00};

    private final UsbDevice device;
    private volatile CardImage card;
    private volatile Runnable slotObserver;

    public AcsStandIn(CardImage card) {
        device = PasoriStandIn.createDevice(VENDOR_ACS, ACR122U, UsbConstants.USB_CLASS_CSCID, "ACS", "ACR122U");
        this.card = card;
        BY_NAME.put(device.getDeviceName(), this);
    }

    /** The stand-in serving a device made by this class, else null. */
    public static AcsStandIn forDevice(UsbDevice device) {
        return device == null ? null : BY_NAME.get(device.getDeviceName());
    }

    public UsbDevice getDevice() {
        return device;
    }

    /** Places a card on the reader, or takes it off (null), and tells the slot observer. */
    public void setCard(CardImage card) {
        this.card = card;
        if (card != null) {
            card.reset();
        }
        Runnable observer = slotObserver;
        if (observer != null) {
            observer.run();
        }
    }

    /** Run whenever a card is placed or taken off; null: none. */
    public void setSlotObserver(Runnable observer) {
        slotObserver = observer;
    }

    public boolean hasCard() {
        return card != null;
    }

    /** The ATR of the card in the field; null when there is none. */
    public byte[] atr() {
        CardImage c = card;
        if (c == null) {
            return null;
        }
        byte[] atr = {0x3B, (byte) 0x8F, (byte) 0x80, 0x01, (byte) 0x80, 0x4F, 0x0C, (byte) 0xA0, 0x00, 0x00,
                0x03, 0x06, 0x03, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00};
        if (c.felica) {
            atr[12] = 0x11;
            atr[14] = 0x3B;
        }
        for (int i = 1; i < atr.length - 1; i++) {
            atr[atr.length - 1] ^= atr[i];
        }
        return atr;
    }

    /** The reader's answer to an APDU. */
    public byte[] transmit(byte[] apdu) {
        CardImage c = card;
        boolean thru = apdu.length >= 7 && apdu[0] == (byte) 0xFF && apdu[1] == 0 && apdu[2] == 0 && apdu[3] == 0
                && (apdu[4] & 0xFF) == apdu.length - 5 && apdu[5] == (byte) 0xD4 && apdu[6] == 0x42;
        if (!thru || c == null) {
            return FAILED.clone();
        }
        byte[] frame = Arrays.copyOfRange(apdu, 7, apdu.length);
        byte[] answer = c.felica ? c.felica(frame) : c.nfcA(frame);
        int n = answer == null ? 0 : answer.length;
        byte[] res = new byte[n + 5];
        res[0] = (byte) 0xD5;
        res[1] = 0x43;
        res[2] = (byte) (answer == null ? 0x01 : 0x00);
        if (answer != null) {
            System.arraycopy(answer, 0, res, 3, n);
        }
        res[n + 3] = (byte) 0x90;
        return res;
    }
}
