/*
 * STAND-IN (not part of the app): the phone's NFC controller with one card in its field. It
 * implements the framework's hidden android.nfc.INfcTag, so that a Tag built on it
 * (new Tag(id, techList, techExtras, handle, cookie, standIn)) makes NfcF/NfcA/MifareClassic/
 * MifareUltralight/IsoDep.get(tag).connect()/transceive(...) run through the framework's own
 * code (BasicTagTechnology -> INfcTag.connect/transceive -> TransceiveResult). The card answers
 * from a CardImage (format: see CardImage.java).
 *
 * Use:  Tag tag = CardStandIn.tagFrom(new File("src/test/resources/cards/transit.txt"));
 *       intent.putExtra(NfcAdapter.EXTRA_TAG, tag);   // ACTION_TECH_DISCOVERED intent
 * The card stays in the field until takeAway(); its Tag is then out of date, as the NFC service
 * reports it once a card has left.
 * Under Robolectric, its default shadows replace BasicTagTechnology.connect/close/isConnected
 * and IsoDep.transceive; the test shadows in src/test/java (ShadowFrameworkTagTechnology,
 * ShadowFrameworkIsoDep) restore the framework code so that these calls reach this class.
 */
package jp.co.pelvodex.nfc.allinone.standin;

import android.nfc.ErrorCodes;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcF;
import android.nfc.tech.TagTechnology;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class CardStandIn implements INfcTag {

    private static final AtomicLong COOKIES = new AtomicLong(1);
    private static final int HANDLE = 1;

    private final CardImage card;
    private final long cookie = COOKIES.getAndIncrement();
    private final int[] techs;
    private final Bundle[] extras;
    private int connectedTech = -1;
    private int timeout = 0;
    private Binder binder;
    private boolean inField = true;

    public CardStandIn(CardImage card) {
        this.card = card;
        List<Integer> t = new ArrayList<>();
        List<Bundle> e = new ArrayList<>();
        if (card.felica) {
            Bundle f = new Bundle();
            f.putByteArray(NfcF.EXTRA_SC, card.firstSystemCode());
            f.putByteArray(NfcF.EXTRA_PMM, card.pmm.clone());
            t.add(TagTechnology.NFC_F);
            e.add(f);
        } else {
            Bundle a = new Bundle();
            a.putShort(NfcA.EXTRA_SAK, (short) card.sak);
            a.putByteArray(NfcA.EXTRA_ATQA, card.atqa.clone());
            t.add(TagTechnology.NFC_A);
            e.add(a);
            if (card.ats != null) {
                Bundle i = new Bundle();
                i.putByteArray(IsoDep.EXTRA_HIST_BYTES, card.historicalBytes());
                t.add(TagTechnology.ISO_DEP);
                e.add(i);
            }
            if (!card.blocks.isEmpty()) {
                t.add(TagTechnology.MIFARE_CLASSIC);
                e.add(new Bundle());
            }
            if (!card.pages.isEmpty()) {
                Bundle u = new Bundle();
                u.putBoolean(MifareUltralight.EXTRA_IS_UL_C, false);
                t.add(TagTechnology.MIFARE_ULTRALIGHT);
                e.add(u);
                byte[] cc = card.pages.get(3);
                if (cc != null && (cc[0] & 0xFF) == 0xE1) {
                    // An NFC Forum Type 2 tag (capability container E1 in page 3): the NFC service
                    // would also offer Ndef. Its message is read from the pages, so none is given.
                    Bundle n = new Bundle();
                    n.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, (cc[2] & 0xFF) * 8);
                    n.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_ONLY);
                    n.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
                    t.add(TagTechnology.NDEF);
                    e.add(n);
                }
            }
        }
        techs = new int[t.size()];
        for (int i = 0; i < techs.length; i++) {
            techs[i] = t.get(i);
        }
        extras = e.toArray(new Bundle[0]);
    }

    /** The Tag of a card image file, as the NFC service hands it to an app. */
    public static Tag tagFrom(File cardImage) throws IOException {
        return new CardStandIn(CardImage.load(cardImage)).tag();
    }

    /** The card leaves the field. */
    public void takeAway() {
        inField = false;
    }

    public Tag tag() {
        byte[] id = card.felica ? card.idm.clone() : card.uid.clone();
        return new Tag(id, techs.clone(), extras.clone(), HANDLE, cookie, this);
    }

    private boolean hasTech(int tech) {
        for (int t : techs) {
            if (t == tech) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized int connect(int nativeHandle, int technology) {
        if (nativeHandle != HANDLE) {
            return ErrorCodes.ERROR_DISCONNECT;
        }
        if (!hasTech(technology)) {
            return ErrorCodes.ERROR_NOT_SUPPORTED;
        }
        connectedTech = technology;
        return ErrorCodes.SUCCESS;
    }

    @Override
    public synchronized int reconnect(int nativeHandle) {
        card.reset();
        return ErrorCodes.SUCCESS;
    }

    @Override
    public int[] getTechList(int nativeHandle) {
        return techs.clone();
    }

    @Override
    public boolean isNdef(int nativeHandle) {
        return false;
    }

    @Override
    public boolean isPresent(int nativeHandle) {
        return true;
    }

    @Override
    public synchronized TransceiveResult transceive(int nativeHandle, byte[] data, boolean raw) {
        byte[] answer;
        if (card.felica) {
            answer = card.felica(data);
        } else if (connectedTech == TagTechnology.ISO_DEP) {
            answer = card.apdu(data);
        } else {
            answer = card.nfcA(data);
        }
        if (answer == null) {
            return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
        }
        return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, answer);
    }

    @Override
    public NdefMessage ndefRead(int nativeHandle) {
        return null;
    }

    @Override
    public int ndefWrite(int nativeHandle, NdefMessage msg) {
        return ErrorCodes.ERROR_IO;
    }

    @Override
    public int ndefMakeReadOnly(int nativeHandle) {
        return ErrorCodes.ERROR_IO;
    }

    @Override
    public boolean ndefIsWritable(int nativeHandle) {
        return false;
    }

    @Override
    public int formatNdef(int nativeHandle, byte[] key) {
        return ErrorCodes.ERROR_IO;
    }

    @Override
    public Tag rediscover(int nativeHandle) {
        return tag();
    }

    @Override
    public int setTimeout(int technology, int timeout) {
        this.timeout = timeout;
        return ErrorCodes.SUCCESS;
    }

    @Override
    public int getTimeout(int technology) {
        return timeout;
    }

    @Override
    public void resetTimeouts() {
        timeout = 0;
    }

    @Override
    public boolean canMakeReadOnly(int ndefType) {
        return false;
    }

    @Override
    public int getMaxTransceiveLength(int technology) {
        return technology == TagTechnology.ISO_DEP ? 261 : technology == TagTechnology.NFC_F ? 255 : 253;
    }

    @Override
    public boolean getExtendedLengthApdusSupported() {
        return false;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return inField && cookie == this.cookie;
    }

    /**
     * A local binder carrying this stand-in, so that a Tag written to a Parcel and read back in
     * this process finds it again (Tag.CREATOR -> INfcTag.Stub.asInterface -> queryLocalInterface).
     */
    @Override
    public synchronized IBinder asBinder() {
        if (binder == null) {
            binder = new Binder();
            binder.attachInterface(this, INfcTag.Stub.DESCRIPTOR);
        }
        return binder;
    }
}
