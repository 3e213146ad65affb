/*
 * STAND-IN (not part of the app): a contactless card held in memory, read from a card image
 * text file. It answers the card's own commands (FeliCa, NFC-A/MIFARE, ISO-DEP APDUs). The phone
 * NFC stand-in (CardStandIn) and the USB reader stand-in (PasoriStandIn) both serve one CardImage.
 *
 * Card image format (UTF-8 text, one statement per line):
 *   - '#' starts a comment (to the end of the line); blank lines are ignored.
 *   - Hex values may contain spaces, ':' or '-' between bytes.
 *   - The first statement names the card kind: "felica" or "nfca".
 *
 * FeliCa:
 *   felica
 *   idm  01 2E 3F 4A 5B 6C 7D 8E     IDm of system 0 (8 bytes). System n answers with IDm whose
 *                                    first byte has n in its upper nibble, as real cards do.
 *   pmm  01 20 22 04 27 67 77 FF     PMm (8 bytes)
 *   system 0003                      starts a system (system code, 4 hex digits, big-endian)
 *   service 008B                     starts a service of that system (service code as usually
 *                                    written, 4 hex digits; the low 6 bits are its attribute:
 *                                    an odd attribute can be read without a key, 0x09/0x0D are
 *                                    also writable without a key)
 *   <32 hex digits>                  next block of the service (numbered 0, 1, 2 ...)
 *   block 80: <32 hex digits>        a block with an explicit number (hex), e.g. FeliCa Lite's
 *                                    ID block; later plain lines continue from number + 1
 *   Services of a system without a block line answer "block out of range" for every block.
 *
 * NFC-A (MIFARE Classic / Ultralight / ISO-DEP):
 *   nfca
 *   uid  04 A1 B2 C3 D4 E5 F6        4 or 7 bytes
 *   atqa 44 00                       as sent by the card (low byte first)
 *   sak  00
 *   ats  05 78 80 70 02              optional; makes the card ISO-DEP (historical bytes follow T0/TA/TB/TC)
 *   block 00: <32 hex digits>        MIFARE Classic block (16 bytes)
 *   page 04: <8 hex digits>          MIFARE Ultralight page (4 bytes); when page 03 starts with
 *                                    E1 (an NFC Forum Type 2 capability container) the card is
 *                                    also offered as Ndef, its TLVs in the pages from 04 on
 *   key 01 A: FF FF FF FF FF FF      key A or B of a sector; a sector without keys takes any key
 *   version 00 04 04 01 01 00 0B 03  optional GET_VERSION (0x60) answer
 *   apdu 00A4040007A0000000031010 : 6F10...9000   ISO-DEP command and its answer
 *   An APDU not listed answers 6A 82.
 *
 * FeliCa commands answered (frames include the leading LEN byte): Polling 0x00 (system code
 * with FF wildcards, request code 1 = system code, 2 = communication performance), Request
 * Service 0x02, Request Response 0x04, Read Without Encryption 0x06 (several services and
 * blocks, 2- and 3-byte block list elements), Write Without Encryption 0x08, Search Service Code
 * 0x0A, Request System Code 0x0C. Errors use status flag 2: A1 (number of services), A2 (number
 * of blocks), A3 (service index), A5 (access not allowed), A6 (unknown service), A8 (block out
 * of range). An IDm of no system gets no answer (null).
 */
package jp.co.pelvodex.nfc.allinone.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class CardImage {

    /** One FeliCa system: its code and services (code -> block number -> 16 bytes). */
    public static final class FelicaSystem {
        public final int code;
        public final Map<Integer, TreeMap<Integer, byte[]>> services = new LinkedHashMap<>();

        FelicaSystem(int code) {
            this.code = code;
        }
    }

    public final boolean felica;
    // FeliCa
    public byte[] idm;
    public byte[] pmm;
    public final List<FelicaSystem> systems = new ArrayList<>();
    // NFC-A
    public byte[] uid;
    public byte[] atqa = {0x04, 0x00};
    public int sak;
    public byte[] ats;
    public byte[] version;
    public final TreeMap<Integer, byte[]> blocks = new TreeMap<>();
    public final TreeMap<Integer, byte[]> pages = new TreeMap<>();
    /** Sector * 2 + (0 for key A, 1 for key B) -> key. */
    public final Map<Integer, byte[]> keys = new LinkedHashMap<>();
    public final Map<String, byte[]> apdus = new LinkedHashMap<>();

    private int authenticatedSector = -1;

    private CardImage(boolean felica) {
        this.felica = felica;
    }

    public static CardImage load(File file) throws IOException {
        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return parse(r, file.getName());
        }
    }

    public static CardImage parse(String text) throws IOException {
        return parse(new StringReader(text), "card image");
    }

    public static CardImage parse(Reader reader, String name) throws IOException {
        BufferedReader in = new BufferedReader(reader);
        CardImage card = null;
        FelicaSystem system = null;
        TreeMap<Integer, byte[]> service = null;
        int next = 0;
        String line;
        int no = 0;
        while ((line = in.readLine()) != null) {
            no++;
            int hash = line.indexOf('#');
            if (hash >= 0) {
                line = line.substring(0, hash);
            }
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            String where = name + ":" + no + ": ";
            String[] kv = line.split("\\s+", 2);
            String key = kv[0].toLowerCase();
            String rest = kv.length > 1 ? kv[1] : "";
            if (card == null) {
                if (key.equals("felica") || key.equals("nfca")) {
                    card = new CardImage(key.equals("felica"));
                    continue;
                }
                throw new IOException(where + "the first statement must be 'felica' or 'nfca'");
            }
            try {
                if (card.felica) {
                    switch (key) {
                        case "idm":
                            card.idm = hex(rest, 8);
                            break;
                        case "pmm":
                            card.pmm = hex(rest, 8);
                            break;
                        case "system":
                            system = new FelicaSystem(Integer.parseInt(rest.trim(), 16));
                            card.systems.add(system);
                            service = null;
                            break;
                        case "service":
                            if (system == null) {
                                throw new IOException(where + "service before system");
                            }
                            service = new TreeMap<>();
                            system.services.put(Integer.parseInt(rest.trim(), 16), service);
                            next = 0;
                            break;
                        case "block": {
                            if (service == null) {
                                throw new IOException(where + "block before service");
                            }
                            String[] nb = rest.split(":", 2);
                            next = Integer.parseInt(nb[0].trim(), 16);
                            service.put(next++, hex(nb[1], 16));
                            break;
                        }
                        default:
                            if (service == null) {
                                throw new IOException(where + "unknown statement or block before service");
                            }
                            service.put(next++, hex(line, 16));
                    }
                } else {
                    switch (key) {
                        case "uid":
                            card.uid = hex(rest, -1);
                            break;
                        case "atqa":
                            card.atqa = hex(rest, 2);
                            break;
                        case "sak":
                            card.sak = Integer.parseInt(rest.trim(), 16);
                            break;
                        case "ats":
                            card.ats = hex(rest, -1);
                            break;
                        case "version":
                            card.version = hex(rest, -1);
                            break;
                        case "block": {
                            String[] nb = rest.split(":", 2);
                            card.blocks.put(Integer.parseInt(nb[0].trim(), 16), hex(nb[1], 16));
                            break;
                        }
                        case "page": {
                            String[] nb = rest.split(":", 2);
                            card.pages.put(Integer.parseInt(nb[0].trim(), 16), hex(nb[1], 4));
                            break;
                        }
                        case "key": {
                            // key <sector hex> <A|B>: <6 bytes>
                            String[] nb = rest.split(":", 2);
                            String[] sk = nb[0].trim().split("\\s+");
                            int sector = Integer.parseInt(sk[0], 16);
                            int ab = sk[1].equalsIgnoreCase("B") ? 1 : 0;
                            card.keys.put(sector * 2 + ab, hex(nb[1], 6));
                            break;
                        }
                        case "apdu": {
                            String[] ca = rest.split(":", 2);
                            card.apdus.put(toHex(hex(ca[0], -1)), hex(ca[1], -1));
                            break;
                        }
                        default:
                            throw new IOException(where + "unknown statement " + key);
                    }
                }
            } catch (RuntimeException e) {
                throw new IOException(where + e.getMessage(), e);
            }
        }
        if (card == null) {
            throw new IOException(name + ": empty card image");
        }
        if (card.felica && (card.idm == null || card.pmm == null || card.systems.isEmpty())) {
            throw new IOException(name + ": a FeliCa image needs idm, pmm and at least one system");
        }
        if (!card.felica && (card.uid == null || (card.uid.length != 4 && card.uid.length != 7))) {
            throw new IOException(name + ": an NFC-A image needs a uid of 4 or 7 bytes");
        }
        return card;
    }

    static byte[] hex(String s, int expected) {
        String h = s.replaceAll("[\\s:\\-]", "");
        if (h.length() % 2 != 0 || !h.matches("[0-9A-Fa-f]*")) {
            throw new IllegalArgumentException("bad hex: " + s.trim());
        }
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(h.substring(i * 2, i * 2 + 2), 16);
        }
        if (expected >= 0 && b.length != expected) {
            throw new IllegalArgumentException("expected " + expected + " bytes: " + s.trim());
        }
        return b;
    }

    static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ FeliCa

    /** System code of system 0, big-endian (the NfcF tech extra). */
    public byte[] firstSystemCode() {
        int c = systems.get(0).code;
        return new byte[] {(byte) (c >> 8), (byte) c};
    }

    /** IDm with which system n answers. */
    public byte[] idmOf(int n) {
        byte[] id = idm.clone();
        id[0] = (byte) ((id[0] & 0x0F) | (n << 4));
        return id;
    }

    private int systemOf(byte[] frame, int offset) {
        if (frame.length < offset + 8) {
            return -1;
        }
        for (int n = 0; n < systems.size(); n++) {
            if (Arrays.equals(idmOf(n), Arrays.copyOfRange(frame, offset, offset + 8))) {
                return n;
            }
        }
        return -1;
    }

    /**
     * Answers one FeliCa frame (LEN, command, parameters); the answer has its LEN byte too. Null
     * when the card does not answer (unknown command, other IDm, no system for the polling code).
     */
    public synchronized byte[] felica(byte[] frame) {
        if (!felica || frame == null || frame.length < 2) {
            return null;
        }
        int len = Math.min(frame[0] & 0xFF, frame.length);
        byte[] f = Arrays.copyOf(frame, Math.max(len, 2));
        int cmd = f[1] & 0xFF;
        if (cmd == 0x00) {
            return poll(f);
        }
        int n = systemOf(f, 2);
        if (n < 0) {
            return null;
        }
        FelicaSystem sys = systems.get(n);
        byte[] id = idmOf(n);
        Out out = new Out(cmd + 1, id);
        try {
            switch (cmd) {
                case 0x02: { // Request Service
                    int count = f[10] & 0xFF;
                    out.b(count);
                    for (int i = 0; i < count; i++) {
                        int code = le(f, 11 + i * 2);
                        // the root area 0000 always exists
                        boolean known = sys.services.containsKey(code) || code == 0x0000;
                        out.b(known ? 0 : 0xFF).b(known ? 0 : 0xFF);
                    }
                    return out.done();
                }
                case 0x04: // Request Response
                    return out.b(0).done();
                case 0x06: // Read Without Encryption
                case 0x08: // Write Without Encryption
                    return readWrite(sys, f, out, cmd == 0x08);
                case 0x0A: { // Search Service Code
                    int index = le(f, 10);
                    List<Integer> codes = new ArrayList<>(sys.services.keySet());
                    codes.sort(null);
                    if (index == 0) {
                        return out.b(0x00).b(0x00).b(0xFE).b(0xFF).done(); // area 0000..FFFE
                    }
                    if (index - 1 < codes.size()) {
                        int c = codes.get(index - 1);
                        return out.b(c).b(c >> 8).done();
                    }
                    return out.b(0xFF).b(0xFF).done();
                }
                case 0x0C: { // Request System Code
                    out.b(systems.size());
                    for (FelicaSystem s : systems) {
                        out.b(s.code >> 8).b(s.code);
                    }
                    return out.done();
                }
                default:
                    return null;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return null; // a short frame gets no answer
        }
    }

    private byte[] poll(byte[] f) {
        if (f.length < 6) {
            return null;
        }
        int sc = ((f[2] & 0xFF) << 8) | (f[3] & 0xFF);
        int rc = f[4] & 0xFF;
        for (int n = 0; n < systems.size(); n++) {
            int code = systems.get(n).code;
            boolean hi = (sc >> 8) == 0xFF || (sc >> 8) == (code >> 8);
            boolean lo = (sc & 0xFF) == 0xFF || (sc & 0xFF) == (code & 0xFF);
            if (hi && lo) {
                Out out = new Out(0x01, idmOf(n));
                for (byte b : pmm) {
                    out.b(b);
                }
                if (rc == 1) {
                    out.b(code >> 8).b(code);
                } else if (rc == 2) {
                    out.b(0x00).b(0x83);
                }
                return out.done();
            }
        }
        return null;
    }

    private byte[] readWrite(FelicaSystem sys, byte[] f, Out out, boolean write) {
        int m = f[10] & 0xFF;
        if (m < 1 || m > 16) {
            return out.b(0xFF).b(0xA1).done();
        }
        int[] svc = new int[m];
        for (int i = 0; i < m; i++) {
            svc[i] = le(f, 11 + i * 2);
        }
        int p = 11 + m * 2;
        int count = f[p++] & 0xFF;
        if (count < 1 || count > 15) {
            return out.b(0xFF).b(0xA2).done();
        }
        byte[][] data = new byte[count][];
        int[][] where = new int[count][];
        for (int i = 0; i < count; i++) {
            int e = f[p] & 0xFF;
            int index = e & 0x0F;
            int block;
            if ((e & 0x80) != 0) {
                block = f[p + 1] & 0xFF;
                p += 2;
            } else {
                block = le(f, p + 1);
                p += 3;
            }
            int flag = i < 8 ? 1 << i : 0xFF;
            if (index >= m) {
                return out.b(flag).b(0xA3).done();
            }
            TreeMap<Integer, byte[]> blocks = sys.services.get(svc[index]);
            if (blocks == null) {
                return out.b(flag).b(0xA6).done();
            }
            int attr = svc[index] & 0x3F;
            boolean noKey = (attr & 1) != 0;
            boolean writable = attr == 0x09 || attr == 0x0D;
            if (!noKey || (write && !writable)) {
                return out.b(flag).b(0xA5).done();
            }
            if (!blocks.containsKey(block)) {
                return out.b(flag).b(0xA8).done();
            }
            where[i] = new int[] {svc[index], block};
        }
        if (write) {
            for (int i = 0; i < count; i++) {
                if (p + i * 16 + 16 > f.length) {
                    return out.b(0xFF).b(0xA2).done();
                }
                data[i] = Arrays.copyOfRange(f, p + i * 16, p + i * 16 + 16);
            }
            for (int i = 0; i < count; i++) {
                sys.services.get(where[i][0]).put(where[i][1], data[i]);
            }
            return out.b(0).b(0).done();
        }
        out.b(0).b(0).b(count);
        for (int i = 0; i < count; i++) {
            for (byte b : sys.services.get(where[i][0]).get(where[i][1])) {
                out.b(b);
            }
        }
        return out.done();
    }

    private static int le(byte[] f, int i) {
        return (f[i] & 0xFF) | ((f[i + 1] & 0xFF) << 8);
    }

    /** Builds an answer frame: LEN, response code, IDm, parameters. */
    private static final class Out {
        private final byte[] buf = new byte[256];
        private int n = 1;

        Out(int code, byte[] id) {
            b(code);
            for (byte x : id) {
                b(x);
            }
        }

        Out b(int v) {
            buf[n++] = (byte) v;
            return this;
        }

        byte[] done() {
            buf[0] = (byte) n;
            return Arrays.copyOf(buf, n);
        }
    }

    // ------------------------------------------------------------------ NFC-A

    /** Resets the per-session state (the card left and re-entered the field). */
    public synchronized void reset() {
        authenticatedSector = -1;
    }

    private static int sectorOf(int block) {
        return block < 128 ? block / 4 : 32 + (block - 128) / 16;
    }

    /** Checks a MIFARE Classic key for the sector of the block; remembers the sector when right. */
    public synchronized boolean authenticate(int block, boolean keyA, byte[] key) {
        int sector = sectorOf(block);
        byte[] want = keys.get(sector * 2 + (keyA ? 0 : 1));
        boolean anyKey = !keys.containsKey(sector * 2) && !keys.containsKey(sector * 2 + 1);
        if (anyKey || (want != null && Arrays.equals(want, key))) {
            authenticatedSector = sector;
            return true;
        }
        authenticatedSector = -1;
        return false;
    }

    /** READ (0x30): 16 bytes from the block (Classic) or the 4 pages from the page (Ultralight). */
    public synchronized byte[] read(int number) {
        if (!blocks.isEmpty()) {
            byte[] b = blocks.get(number);
            if (b == null || sectorOf(number) != authenticatedSector) {
                return null;
            }
            return b.clone();
        }
        if (pages.isEmpty() || !pages.containsKey(number)) {
            return null;
        }
        int last = pages.lastKey() + 1;
        byte[] r = new byte[16];
        for (int i = 0; i < 4; i++) {
            byte[] pg = pages.get((number + i) % last);
            if (pg != null) {
                System.arraycopy(pg, 0, r, i * 4, 4);
            }
        }
        return r;
    }

    /**
     * Answers an NFC-A command after selection, as Android's NfcA/MifareClassic/MifareUltralight
     * send it: READ 30, AUTH 60/61 (cmd, block, uid[4], key[6]), GET_VERSION 60. Null = no answer.
     */
    public byte[] nfcA(byte[] cmd) {
        if (felica || cmd == null || cmd.length == 0) {
            return null;
        }
        int c = cmd[0] & 0xFF;
        if (c == 0x30 && cmd.length >= 2) {
            return read(cmd[1] & 0xFF);
        }
        if ((c == 0x60 || c == 0x61) && cmd.length == 12) {
            return authenticate(cmd[1] & 0xFF, c == 0x60, Arrays.copyOfRange(cmd, 6, 12)) ? new byte[0] : null;
        }
        if (c == 0x60 && cmd.length == 1) {
            return version == null ? null : version.clone();
        }
        return null;
    }

    /** Answers an ISO-DEP APDU from the table; 6A 82 when not listed. Null when not ISO-DEP. */
    public byte[] apdu(byte[] command) {
        if (ats == null || command == null) {
            return null;
        }
        byte[] r = apdus.get(toHex(command));
        return r != null ? r.clone() : new byte[] {0x6A, (byte) 0x82};
    }

    /** Historical bytes of the ATS (after TL, T0 and the interface bytes T0 announces). */
    public byte[] historicalBytes() {
        if (ats == null || ats.length < 2) {
            return new byte[0];
        }
        int t0 = ats[1] & 0xFF;
        int p = 2 + Integer.bitCount(t0 & 0x70);
        return p <= ats.length ? Arrays.copyOfRange(ats, p, ats.length) : new byte[0];
    }
}
