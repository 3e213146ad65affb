/*
 * Builds reader commands as byte arrays and passes them through sendFrame, which adds framing and
 * checksums and hands them to the PasoriReader given at construction. pollCard sends a poll, reads
 * the reply and keeps the outcome in static PasoriReader fields (the current card type and two
 * 8-byte copies), so every sender shares them. When a listener is set, it is told of each type
 * change pollCard makes before that static field is updated.
 */
package jp.co.pelvodex.nfc.allinone;

public final class CardCommandSender {
    /**
     * Fixed bytes that pollCard copies in front of the 16-bit code and the two trailing bytes.
     */
    private static final byte[] header = {-44, 74, 1, 1, 0};
    PasoriReader reader;

    CardCommandSender(PasoriReader pasoriReader) {
        this.reader = pasoriReader;
    }

    // Polls for a FeliCa target with the given system code and records its IDm/PMm
    private boolean pollCard(PasoriReader.CardType cardType, int i) {
        int length = header.length;
        byte[] bArr = new byte[length + 4];
        for (int i3 = 0; i3 < length; i3++) {
            bArr[i3] = header[i3];
        }
        // The int argument goes in big-endian and only its low 16 bits are used: 0x1234 yields
        // 0x12 then 0x34, followed by the fixed 1 and 0.
        bArr[length + 0] = (byte) (i >> 8);
        bArr[length + 1] = (byte) (i & 255);
        bArr[length + 2] = 1;
        bArr[length + 3] = 0;
        sendFrame(bArr);
        this.reader.receive();
        PasoriReader pasoriReader = this.reader;
        // An empty reply clears the state only when the lost card is the requested type. An empty
        // reply for another type falls through to the length check below and returns false without
        // touching the state.
        if (pasoriReader.receivedLength <= 0) {
            PasoriReader.CardType cardType2 = PasoriReader.currentCardType;
            if (cardType2 == cardType) {
                PasoriReader.ReaderListener readerListener = pasoriReader.listener;
                if (readerListener != null) {
                    readerListener.onCardChanged(cardType2, PasoriReader.CardType.INVALID);
                }
                PasoriReader.currentCardType = PasoriReader.CardType.INVALID;
                return false;
            }
        }
        // Replies of 14 to 21 bytes count as a found card but leave the 8-byte copies from the
        // previous poll in place.
        if (this.reader.receivedLength <= 13) {
            return false;
        }
        if (this.reader.receivedLength >= 22) {
            PasoriReader.lastResponse = new byte[8];
            for (int i5 = 0; i5 < 8; i5++) {
                PasoriReader.lastResponse[i5] = this.reader.recvBuffer[i5 + 11];
            }
            PasoriReader.lastResponseCopy = new byte[8];
            for (int i7 = 0; i7 < 8; i7++) {
                PasoriReader.lastResponseCopy[i7] = this.reader.recvBuffer[i7 + 19];
            }
        }
        PasoriReader.ReaderListener readerListener2 = this.reader.listener;
        if (readerListener2 != null) {
            PasoriReader.CardType cardType3 = PasoriReader.currentCardType;
            if (cardType3 != cardType) {
                readerListener2.onCardChanged(cardType3, cardType);
            }
        }
        PasoriReader.currentCardType = cardType;
        return true;
    }

    private boolean checkNfca(PasoriReader.CardType cardType, int i) {
        return false;
    }

    public void reset() {
    }

    public void sendApdu(byte b, byte b2, byte[] bArr) {
        if (bArr == null) {
            bArr = new byte[0];
        }
        // With no device, out endpoint or connection, nothing is sent and no error is raised.
        if (this.reader.device == null || this.reader.outEndpoint == null || this.reader.connection == null) {
            return;
        }
        byte[] bArr2 = new byte[bArr.length + 3];
        bArr2[0] = -44;
        bArr2[1] = b;
        bArr2[2] = b2;
        for (int i = 0; i < bArr.length; i++) {
            bArr2[i + 3] = bArr[i];
        }
        sendFrame(bArr2);
    }

    public void setRfEnabled(boolean z) {
        // Polling is stopped first. The flag then goes out as sendApdu(50, 1, {flag}), giving
        // command bytes {-44, 50, 1, flag}, and receive() reads the reply right after.
        this.reader.stopPolling();
        byte[] bArr = new byte[1];
        if (z) {
            bArr[0] = 1;
        } else {
            bArr[0] = 0;
        }
        sendApdu((byte) 50, (byte) 1, bArr);
        this.reader.receive();
    }

    // Wraps the command in a frame with preamble, length, length checksum, data checksum and postamble
    protected void sendFrame(byte[] bArr) {
        // An empty command is dropped here; sendApdu and sendPayload always pass at least three
        // bytes.
        if (bArr.length <= 0 || this.reader.device == null || this.reader.outEndpoint == null || this.reader.connection == null) {
            return;
        }
        // Seven bytes are added around the command: three leading bytes, the length and the length
        // check, then after the data a checksum and a trailing zero. A 5-byte command therefore
        // becomes 12 bytes.
        byte[] bArr2 = new byte[(bArr.length + 7)];
        bArr2[0] = 0;
        bArr2[1] = 0;
        bArr2[2] = -1;
        bArr2[3] = (byte) bArr.length;
        // (len ^ -1) + 1 equals -len, so the length and check byte add to zero in a byte: length 5
        // gives check byte -5 (0xFB). The length is cast to one byte, so only its low 8 bits are
        // kept.
        bArr2[4] = (byte) ((bArr.length ^ -1) + 1);
        for (int i = 0; i < bArr.length; i++) {
            bArr2[i + 5] = bArr[i];
        }
        bArr2[bArr.length + 5] = this.reader.checksum(bArr, bArr.length);
        bArr2[bArr.length + 5 + 1] = 0;
        this.reader.sendCommand(bArr2, bArr2.length);
    }

    protected boolean changeState(PasoriReader.CardType cardType, int i) {
        // NFCA goes to checkNfca, which returns false, so changeState reports false for NFCA.
        // Every other type is polled with i as the code.
        return cardType == PasoriReader.CardType.NFCA ? checkNfca(cardType, i) : pollCard(cardType, i);
    }

    public boolean verifyResponse(byte[] bArr, int i, byte[] bArr2, boolean z) {
        return false;
    }

    public byte[] readBlock(int i, int i2) {
        return null;
    }

    public void sendPayload(byte[] bArr) {
        if (bArr == null) {
            bArr = new byte[0];
        }
        if (this.reader.device == null || this.reader.outEndpoint == null || this.reader.connection == null) {
            return;
        }
        byte[] bArr2 = new byte[(bArr.length + 3)];
        bArr2[0] = -44;
        // The third byte is the payload length plus one: a 4-byte payload gives 5, making 7
        // command bytes and a 14-byte frame.
        bArr2[1] = 66;
        bArr2[2] = (byte) (bArr.length + 1);
        for (int i = 0; i < bArr.length; i++) {
            bArr2[i + 3] = bArr[i];
        }
        sendFrame(bArr2);
    }
}
