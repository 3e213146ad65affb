/*
 * STAND-IN (not part of the app): a Sony PaSoRi USB reader (RC-S956, product 0x02E1, or
 * PORT-100, product 0x06C1/0x06C3) with an optional card in its field, as the UsbDeviceConnection
 * that UsbManager.openDevice returns. bulkTransfer OUT takes the reader's command frames
 * (RC-S956: 00 00 FF LEN LCS D4 cmd ... DCS 00; PORT-100: 00 00 FF FF FF LENL LENH LCS D6 cmd
 * ... DCS 00); each frame gets an ACK (00 00 FF 00 FF 00) and a response frame (D5/D7, cmd + 1),
 * which the next bulkTransfer IN calls return one by one (-1 when nothing is waiting, as on a
 * timeout). An ACK frame from the host cancels what is waiting. The card answers from a
 * CardImage (CardImage.java), FeliCa through InListPassiveTarget/InCommunicateThru (RC-S956) or
 * InCommRF at 212F (PORT-100), NFC-A (REQA/WUPA, anticollision, select, MIFARE auth/read) through
 * InCommRF at 106A (PORT-100). An RF exchange the card does not answer gets a status-only reply.
 *
 * Use (Robolectric, with the test shadow ShadowPasoriUsbManager in src/test/java):
 *   PasoriStandIn reader = new PasoriStandIn(PasoriStandIn.PORT100, CardImage.load(file));
 *   shadowOf(usbManager).addOrUpdateUsbDevice(reader.getDevice(), true);
 *   // usbManager.openDevice(reader.getDevice()) now returns reader
 *   reader.setCard(null);   // the card leaves the reader
 */
package jp.co.pelvodex.nfc.allinone.standin;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.os.IBinder;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PasoriStandIn extends UsbDeviceConnection {

    public static final int VENDOR_SONY = 0x054C;
    public static final int RCS956 = 0x02E1;
    public static final int PORT100 = 0x06C1;

    private static final Map<String, PasoriStandIn> BY_NAME = new ConcurrentHashMap<>();
    private static int deviceNumber = 1;

    private static final byte[] ACK = {0x00, 0x00, (byte) 0xFF, 0x00, (byte) 0xFF, 0x00};
    /** Marks a command that is acknowledged but gets no response frame. */
    private static final byte[] NO_ANSWER = new byte[0];

    private final UsbDevice usbDevice;
    private final int productId;
    private final ArrayDeque<byte[]> pending = new ArrayDeque<>();
    private volatile CardImage card;
    private boolean rfOn = true;
    // RC-S956: the target polled last (FeliCa / NFC-A), 0 = none
    private int target;
    // PORT-100: 1 = 212F, 2 = 424F, 3 = 106A; CRC check of received data (InSetProtocol 0x02)
    private int commType = 1;
    private boolean checkCrc = true;

    public PasoriStandIn(int productId, CardImage card) {
        this(createDevice(productId), card);
    }

    private PasoriStandIn(UsbDevice device, CardImage card) {
        super(device);
        this.usbDevice = device;
        this.productId = device.getProductId();
        this.card = card;
        BY_NAME.put(device.getDeviceName(), this);
    }

    /** The stand-in serving a device made by createDevice, else null. */
    public static PasoriStandIn forDevice(UsbDevice device) {
        return device == null ? null : BY_NAME.get(device.getDeviceName());
    }

    /** A Sony reader device: one vendor-specific interface with a bulk IN and a bulk OUT endpoint. */
    public static UsbDevice createDevice(int productId) {
        return createDevice(VENDOR_SONY, productId, UsbConstants.USB_CLASS_VENDOR_SPEC, "Sony",
                productId == RCS956 ? "RC-S956" : "RC-S380");
    }

    /** A USB reader device (also the ACS reader stand-in's): one interface of the given class. */
    static synchronized UsbDevice createDevice(int vendorId, int productId, int interfaceClass,
            String maker, String product) {
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface iface = new UsbInterface(0, 0, product, interfaceClass, 0, 0);
        iface.setEndpoints(new Parcelable[] {out, in});
        UsbConfiguration config = new UsbConfiguration(1, product, 0x80, 100);
        config.setInterfaces(new Parcelable[] {iface});
        String name = String.format("/dev/bus/usb/001/%03d", deviceNumber++);
        final String serial = "STANDIN" + deviceNumber;
        return new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, maker, product, "1.00",
                new UsbConfiguration[] {config}, serial,
                false, false, false, false, false).build(new SerialReader(serial));
    }

    /** Answers UsbDevice.getSerialNumber(). */
    private static final class SerialReader implements IUsbSerialReader {
        private final String serial;

        SerialReader(String serial) {
            this.serial = serial;
        }

        @Override
        public String getSerial(String packageName) {
            return serial;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public UsbDevice getDevice() {
        return usbDevice;
    }

    /** Puts a card into the field, or takes it out (null). */
    public void setCard(CardImage card) {
        this.card = card;
        if (card != null) {
            card.reset();
        }
    }

    @Override
    public boolean claimInterface(UsbInterface intf, boolean force) {
        return true;
    }

    @Override
    public boolean releaseInterface(UsbInterface intf) {
        return true;
    }

    @Override
    public synchronized int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (endpoint == null || buffer == null) {
            return -1;
        }
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            byte[] next = pending.poll();
            if (next == null) {
                return -1;
            }
            int n = Math.min(next.length, length);
            System.arraycopy(next, 0, buffer, 0, n);
            return n;
        }
        byte[] frame = Arrays.copyOf(buffer, length);
        if (frame.length >= 6 && Arrays.equals(Arrays.copyOf(frame, 6), ACK)) {
            pending.clear();
            return length;
        }
        byte[] payload = unwrap(frame);
        if (payload != null) {
            byte[] reply = productId == RCS956 ? s956(payload) : port100(payload);
            if (reply != null) {
                pending.add(ACK.clone());
                if (reply != NO_ANSWER) {
                    pending.add(wrap(reply));
                }
            }
        }
        return length;
    }

    /** The payload (TFI, command, data) of a normal or extended frame; null when malformed. */
    private static byte[] unwrap(byte[] f) {
        if (f.length < 7 || f[0] != 0 || f[1] != 0 || f[2] != (byte) 0xFF) {
            return null;
        }
        int len;
        int start;
        if (f[3] == (byte) 0xFF && f[4] == (byte) 0xFF && f.length >= 10) {
            len = (f[5] & 0xFF) | ((f[6] & 0xFF) << 8);
            start = 8;
        } else {
            len = f[3] & 0xFF;
            start = 5;
        }
        if (start + len > f.length) {
            return null;
        }
        return Arrays.copyOfRange(f, start, start + len);
    }

    /** Wraps a payload as the reader does: normal frames for RC-S956, extended for PORT-100. */
    private byte[] wrap(byte[] p) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0);
        o.write(0);
        o.write(0xFF);
        if (productId == RCS956) {
            o.write(p.length);
            o.write(-p.length & 0xFF);
        } else {
            o.write(0xFF);
            o.write(0xFF);
            o.write(p.length & 0xFF);
            o.write(p.length >> 8);
            o.write(-((p.length & 0xFF) + (p.length >> 8)) & 0xFF);
        }
        int sum = 0;
        for (byte b : p) {
            o.write(b);
            sum += b;
        }
        o.write(-sum & 0xFF);
        o.write(0);
        return o.toByteArray();
    }

    private static byte[] concat(byte[] head, byte[] tail) {
        byte[] r = Arrays.copyOf(head, head.length + (tail == null ? 0 : tail.length));
        if (tail != null) {
            System.arraycopy(tail, 0, r, head.length, tail.length);
        }
        return r;
    }

    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            b[i] = (byte) v[i];
        }
        return b;
    }

    // ------------------------------------------------------------------ RC-S956

    private byte[] s956(byte[] p) {
        if (p.length < 2 || p[0] != (byte) 0xD4) {
            return null;
        }
        int cmd = p[1] & 0xFF;
        byte[] d = Arrays.copyOfRange(p, 2, p.length);
        byte[] head = bytes(0xD5, cmd + 1);
        CardImage c = rfOn ? card : null;
        switch (cmd) {
            case 0x02: // GetFirmwareVersion
                return concat(head, bytes(0x33, 0x01, 0x30, 0x07));
            case 0x32: // RFConfiguration: item 1 = RF field on/off
                if (d.length >= 2 && d[0] == 0x01) {
                    rfOn = (d[1] & 0x01) != 0;
                    if (!rfOn) {
                        target = 0;
                    }
                }
                return head;
            case 0x4A: { // InListPassiveTarget: MaxTg, BrTy, initiator data
                target = 0;
                // No card: the reader keeps polling and sends no answer within the host's timeout
                // (CardCommandSender reports a removed card only on no reply).
                if (c == null || d.length < 2) {
                    return NO_ANSWER;
                }
                int brty = d[1] & 0xFF;
                if ((brty == 1 || brty == 2) && c.felica && d.length >= 7) {
                    byte[] res = c.felica(concat(bytes(6), Arrays.copyOfRange(d, 2, 7)));
                    if (res == null) {
                        return NO_ANSWER;
                    }
                    target = 1;
                    return concat(concat(head, bytes(1, 1)), res);
                }
                if (brty == 0 && !c.felica) {
                    target = 2;
                    c.reset();
                    byte[] t = concat(bytes(1, 1, c.atqa[1], c.atqa[0], c.sak, c.uid.length), c.uid);
                    if (c.ats != null) {
                        t = concat(t, c.ats);
                    }
                    return concat(head, t);
                }
                return NO_ANSWER;
            }
            case 0x42: { // InCommunicateThru: FeliCa frame (with its LEN byte) to the target
                byte[] res = null;
                if (c != null && target == 1) {
                    res = c.felica(d);
                } else if (c != null && target == 2) {
                    res = c.nfcA(d);
                }
                return res == null ? concat(head, bytes(0x01)) : concat(concat(head, bytes(0x00)), res);
            }
            case 0x40: { // InDataExchange: Tg, data
                byte[] data = d.length > 0 ? Arrays.copyOfRange(d, 1, d.length) : new byte[0];
                byte[] res = null;
                if (c != null && target == 1) {
                    res = c.felica(data);
                } else if (c != null && target == 2) {
                    res = c.ats != null ? c.apdu(data) : c.nfcA(data);
                }
                return res == null ? concat(head, bytes(0x01)) : concat(concat(head, bytes(0x00)), res);
            }
            case 0x44: // InDeselect
            case 0x52: // InRelease
                target = 0;
                return concat(head, bytes(0));
            case 0x06: { // ReadRegister: 2 bytes per address
                return concat(head, new byte[d.length / 2]);
            }
            default: // SetParameters, SAMConfiguration, WriteRegister, ...
                return head;
        }
    }

    // ------------------------------------------------------------------ PORT-100

    private byte[] port100(byte[] p) {
        if (p.length < 2 || p[0] != (byte) 0xD6) {
            return null;
        }
        int cmd = p[1] & 0xFF;
        byte[] d = Arrays.copyOfRange(p, 2, p.length);
        byte[] head = bytes(0xD7, cmd + 1);
        switch (cmd) {
            case 0x00: // InSetRF: send set, send comm type, receive set, receive comm type
                if (d.length >= 2) {
                    commType = d[1] & 0xFF;
                }
                return concat(head, bytes(0));
            case 0x02: // InSetProtocol: (item, value) pairs; item 2 = check CRC
                for (int i = 0; i + 1 < d.length; i += 2) {
                    if (d[i] == 0x02) {
                        checkCrc = d[i + 1] != 0;
                    }
                }
                return concat(head, bytes(0));
            case 0x04: // InCommRF: timeout (2 bytes), data
                return concatOrError(head, d.length >= 2 ? commRf(Arrays.copyOfRange(d, 2, d.length)) : null);
            case 0x06: // SwitchRF
                rfOn = d.length > 0 && d[0] != 0;
                return concat(head, bytes(0));
            case 0x20: // GetFirmwareVersion
                return concat(head, bytes(0x11, 0x01));
            case 0x22: // GetPDDataVersion
                return concat(head, bytes(0x00, 0x01));
            case 0x28: // GetCommandType: bitmap of the supported command types
                return concat(head, bytes(0, 0, 0, 0, 0, 0, 0, 0x03));
            default: // SetCommandType, InSetProtocol ... : status 0
                return concat(head, bytes(0));
        }
    }

    /** Success: status 00000000, one byte, then the card's answer; else a status-only reply. */
    private static byte[] concatOrError(byte[] head, byte[] answer) {
        if (answer == null) {
            return concat(head, bytes(0x80, 0x00, 0x00, 0x00)); // receive timeout
        }
        return concat(concat(head, bytes(0, 0, 0, 0, 0)), answer);
    }

    private byte[] commRf(byte[] data) {
        CardImage c = rfOn ? card : null;
        if (c == null || data.length == 0) {
            return null;
        }
        if (commType != 3) {
            return c.felica ? c.felica(data) : null;
        }
        if (c.felica) {
            return null;
        }
        int op = data[0] & 0xFF;
        byte[] uid = c.uid;
        switch (op) {
            case 0x26: // REQA
            case 0x52: // WUPA
                c.reset();
                return data.length == 1 ? c.atqa.clone() : null;
            case 0x50: // HLTA: no answer
                return null;
            case 0x93: // cascade level 1
            case 0x95: { // cascade level 2
                byte[] part;
                if (op == 0x93) {
                    part = uid.length == 4 ? uid.clone() : bytes(0x88, uid[0], uid[1], uid[2]);
                } else {
                    if (uid.length == 4) {
                        return null;
                    }
                    part = Arrays.copyOfRange(uid, 3, 7);
                }
                if (data.length == 2 && data[1] == 0x20) { // anticollision: part + BCC
                    return concat(part, bytes(part[0] ^ part[1] ^ part[2] ^ part[3]));
                }
                if (data.length >= 7 && data[1] == 0x70) { // select: SAK
                    int sak = (op == 0x93 && uid.length == 7) ? 0x04 : c.sak;
                    return withCrc(bytes(sak));
                }
                return null;
            }
            case 0x60:
            case 0x61:
                if (data.length == 12) { // as NfcReaderCommands.authenticate sends it: cmd, block, key[6], uid[4]
                    boolean ok = c.authenticate(data[1] & 0xFF, op == 0x60, Arrays.copyOfRange(data, 2, 8));
                    return ok ? new byte[0] : null;
                }
                return withCrc(c.nfcA(data));
            default:
                return withCrc(c.ats != null && op != 0x30 ? c.apdu(data) : c.nfcA(data));
        }
    }

    /** Appends CRC_A when the reader passes it on (CRC check off). */
    private byte[] withCrc(byte[] data) {
        if (data == null || checkCrc) {
            return data;
        }
        int crc = 0x6363;
        for (byte b : data) {
            int ch = (b ^ crc) & 0xFF;
            ch = (ch ^ (ch << 4)) & 0xFF;
            crc = ((crc >> 8) ^ (ch << 8) ^ (ch << 3) ^ (ch >> 4)) & 0xFFFF;
        }
        return concat(data, bytes(crc & 0xFF, crc >> 8));
    }
}
