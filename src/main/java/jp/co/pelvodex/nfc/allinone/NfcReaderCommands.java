/*
 * Builds framed commands, exchanges them with a reader through the PasoriReader passed in, and
 * drives card detection, authentication and data exchange on top of that. Each command goes
 * through sendFrame, which prefixes 0xd6 and a command byte, and then through sendRaw, which adds
 * a header, the length, checksums and a trailing zero before device.sendCommand. Replies are read
 * from device.recvBuffer after device.receive. init comes before other calls, and authenticate
 * reuses the five bytes a successful NFCA detect leaves in device.commandBuffer.
 */
package jp.co.pelvodex.nfc.allinone;

import java.util.Arrays;

public final class NfcReaderCommands {
    /**
     * Shared with the reader object: the methods here read its buffers and write its card type,
     * last response and status fields.
     */
    PasoriReader device;

    /**
     * This table goes out as is through loadInitFrame, without the sendFrame and sendRaw wrapping
     * the other tables get.
     */
    private static final byte[] initFrame = {0x00, 0x00, (byte) 0xff, 0x00,(byte) 0xff, 0x00};
    private static final byte[] selectCmd212F = new byte[]{0x01, 0x01, 0x0f, 0x01};
    private static final byte[] selectCmd424F = new byte[]{0x01, 0x02, 0x0f, 0x02};
    private static final byte[] selectCmd106A = new byte[]{0x02, 0x03, 0x0f, 0x03};
    private static final byte[] pollSequence106 = new byte[]{0x00, 0x06,
            0x01, 0x00, 0x02, 0x00, 0x03, 0x00, 0x04, 0x00, 0x05, 0x01, 0x06, 0x00,
            0x07, 0x07, 0x08, 0x00, 0x09, 0x00, 0x0a, 0x00, 0x0b, 0x00, 0x0c, 0x00,
            0x0e, 0x04, 0x0f, 0x00,0x10, 0x00,0x11, 0x00,0x12, 0x00,0x13, 0x06};
    private static final byte[] setupFrame1 = new byte[]{0x04, 0x01, 0x06, 0x01, 0x07, 0x08};
    private static final byte[] setupFrame2 = new byte[]{0x01, 0x01, 0x02, 0x01, 0x06, 0x00};
    private static final byte[] setupFrame3 = new byte[]{0x01, 0x00, 0x02, 0x00, 0x04, 0x00, 0x07, 0x07};
    private static final byte[] readFrame = new byte[]{0x01, 0x01, 0x02, 0x01, 0x04, 0x01, 0x07, 0x08, 0x08, 0x00};
    private static final byte[] ackFrame = new byte[]{0x08, 0x01};
    private static final byte[] readBlockFrame = new byte[]{0x01, 0x01, 0x02, 0x00, 0x04, 0x01, 0x06, 0x00, 0x07, 0x08};
    private static final byte[] delayFrame = new byte[]{0x00, 0x18};
    private static final byte[] frame30 = {0x1e, 0x00, 0x26};
    private static final byte[] authFrameA = {(byte) 0xf4, 0x01, (byte) 0x93, 0x20};
    private static final byte[] authFrameB = {(byte) 0xf4, 0x01, (byte) 0x93, 0x70};
    private static final byte[] pollFrame = {0x0a, 0x00, 0x50, 0x00};
    private static final byte[] idFrame = {0x64, 0x00, 0x52};
    private static final byte[] selectFrame = {0x64, 0x00, (byte) 0x93, 0x70};
    private static final byte[] sectorFrame = {(byte) 0xe8, 0x03, 0x06, 0x00, (byte) 0xff, (byte) 0xff, 0x02, 0x00};


    /**
     * Static, so every instance shares the last chosen speed and mode; currentMode starts as TYPE0
     * and changes only when readMode gets a reply it accepts.
     */
    private static BrtyType currentBrty = BrtyType.BRTY_212F;
    private static ModeType currentMode = ModeType.TYPE0;
    enum BrtyType{
        BRTY_212F,
        BRTY_424F,
        BRTY_106A
    }

    enum ModeType{
        TYPE0,
        TYPE1
    }

    NfcReaderCommands(PasoriReader device){
        this.device = device;
    }

    /**
     * The order matters: the init frame goes out first, readMode may update currentMode from the
     * reader, and selectMode then sends back whichever mode readMode left.
     */
    public void init() {
        loadInitFrame();
        readMode();
        selectMode(currentMode);
    }

    /**
     * A null payload is treated as empty, giving the two-byte body 0xd6 plus the command byte. For
     * example, selectBrty(BRTY_212F) passes four bytes, so the body is 0xd6, 0x00, 0x01, 0x01,
     * 0x0f, 0x01, and sendRaw wraps it into a 16-byte frame.
     */
    public void sendFrame(byte command, byte[] targetBytes){
        byte[] commandBytes;
        if(targetBytes == null) {
            targetBytes = new byte[0];
        }
        if(device.device == null || device.outEndpoint == null || device.connection == null) {
            return;
        }
        int targetLength = targetBytes.length;
        commandBytes = new byte[targetLength + 2];

        commandBytes[0] = (byte) 0xd6;
        commandBytes[1] = command;
        for(int i = 0; i < targetLength; i++) {
            commandBytes[i + 2] = targetBytes[i];
        }
        sendRaw(commandBytes);
    }

    public void selectBrty(BrtyType brty){
        byte[] command = null;
        switch (brty){
            case BRTY_212F:
                command = selectCmd212F;
                break;
            case BRTY_424F:
                command = selectCmd424F;
                break;
            case BRTY_106A:
                command = selectCmd106A;
                break;
            default:
                return;
        }
        sendFrame((byte) 0x00, command);
        device.receive();
    }



    /**
     * currentMode is updated only when receive returns 10; any other reply leaves the previous
     * mode in place.
     */
    public void readMode(){
        sendFrame((byte) 0x28, null);
        int ret = device.receive();
        if(ret == 10) {
            // readLong is big-endian over indexes 10 to 17, so the test against 2 checks bit 1 of
            // recvBuffer[17].
            long res = readLong(device.recvBuffer, 10);
            if(0 != (res & 2)) {
                currentMode = ModeType.TYPE1;
            } else {
                currentMode = ModeType.TYPE0;
            }
        }
    }



    public void selectMode(ModeType mode){
        byte[] command = new byte[1];
        if(mode == ModeType.TYPE0){
            command[0] = 0x00;
        }
        else{
            command[0] = 0x01;
        }
        sendFrame((byte) 0x2a, command);
        device.receive();
    }

    /**
     * Polling is stopped before the command goes out; the flag becomes the single payload byte 1
     * or 0.
     */
    public void setRfEnabled(boolean sw){
        device.stopPolling();
        byte[] command = new byte[1];
        if(sw) {
            command[0] = 1;
        } else {
            command[0] = 0;
        }
        sendFrame((byte) 0x06, command);
        device.receive();
    }

    protected void sendRaw(byte[] command) {
        if(command.length <= 0) {
            return;
        }
        if(device.device == null || device.outEndpoint == null || device.connection == null) {
            return;
        }
        // ヘッダ、データ長(LE)、データ長チェックサム、データ、データチェックサム、終端
        byte[] commandBytes = new byte[10 + command.length];
        commandBytes[0] = (byte) 0x00;
        commandBytes[1] = (byte) 0x00;
        commandBytes[2] = (byte) 0xff;
        commandBytes[3] = (byte) 0xff;
        commandBytes[4] = (byte) 0xff;
        // The length is stored low byte first, and byte 7 makes the two length bytes plus itself
        // sum to zero modulo 256. For a 6-byte body, bytes 5 and 6 are 0x06 and 0x00, and byte 7
        // is (256 - 6) % 256 = 250; for 258 bytes they are 0x02 and 0x01, and byte 7 is 253.
        int cmdLen = ((0xff00 & command.length) >> 8);
        int cmdLen2 = (0x00ff & command.length);
        commandBytes[5] = (byte) cmdLen2;
        commandBytes[6] = (byte) cmdLen;
        cmdLen = cmdLen2 + cmdLen;
        commandBytes[7] = (byte) ((0x0100 - (cmdLen % 0x0100)) % 0x0100);
        for(int i = 0; i < command.length; i++) {
            commandBytes[i + 8] = command[i];
        }
        // The reader object computes the data checksum over the body only, and one zero byte ends
        // the frame, so the total size is the body length plus 10.
        commandBytes[8 + command.length] = device.checksum(command, command.length);
        commandBytes[8 + command.length + 1] = (byte) 0x00;
        device.sendCommand(commandBytes, commandBytes.length);
    }


    /**
     * NFCA goes through detectTypeC and every other card type goes through detectTypeB.
     */
    protected boolean detect(PasoriReader.CardType state, int mode){
        if(state == PasoriReader.CardType.NFCA){
            return detectTypeC(state, mode);
        }
        return detectTypeB(state, mode);

    }

    private boolean detectTypeC(PasoriReader.CardType state, int mode){
        currentBrty = BrtyType.BRTY_106A;
        selectBrty(currentBrty);
        sendFrame((byte) 0x04, pollFrame);
        device.receive();
        sendFrame((byte) 0x02, pollSequence106);
        device.receive();
        sendFrame((byte) 0x04, frame30);
        device.receive();
        sendFrame((byte) 0x02, setupFrame1);
        device.receive();
        sendFrame((byte) 0x04, authFrameA);
        int ret = device.receive();
        // 応答がなければ検出中のカードを無効にする
        if(device.receivedLength <= 0 && device.currentCardType == state) {
            if (device.listener != null) {
                device.listener.onCardChanged(device.currentCardType, PasoriReader.CardType.INVALID);
            }
            device.currentCardType = PasoriReader.CardType.INVALID;
        } else if(ret <= 6) {
            if (device.currentCardType == state) {
                if (device.listener != null) {
                    device.listener.onCardChanged(device.currentCardType, PasoriReader.CardType.INVALID);
                }
                device.currentCardType = PasoriReader.CardType.INVALID;
            }
        }
        // Only a reply of exactly 12 counts as a card. Three bytes from index 16 become
        // lastResponse, and five bytes from index 15 are kept in commandBuffer, where authenticate
        // picks them up later.
        if (ret != 12)
            return false;
        byte[] newData = new byte[3];
        for(int i = 0; i < 3; i++) {
            newData[i] = device.recvBuffer[16 + i];
        }
        PasoriReader d = device;
        d.lastResponse = newData;
        for(int i = 0; i < 5; i++) {
            d.commandBuffer[i] = d.recvBuffer[15 + i];
        }
        // The follow-up command is authFrameB followed by those five bytes, nine bytes in all.
        byte[] recvData = new byte[authFrameB.length + 5];
        for(int i = 0; i < authFrameB.length; i++) {
            recvData[i] = authFrameB[i];
        }
        for(int i = 0; i < 5; i++) {
            recvData[authFrameB.length + i] = d.commandBuffer[i];
        }
        sendFrame((byte) 0x02, setupFrame2);
        d.receive();
        sendFrame((byte) 0x04, recvData);
        ret = d.receive();
        if (ret == 8) {
            d.lastStatus = (0xff & d.recvBuffer[15]);
        }
        sendFrame((byte) 0x04, pollFrame);
        d.receive();
        sendFrame((byte) 0x02, setupFrame3);
        d.receive();
        sendFrame((byte) 0x04, idFrame);
        ret = d.receive();
        if (ret == 9) {
            // Two bytes from index 15 are read low byte first; for example, 0x10, 0x02 gives 16 +
            // 2 * 256 = 528.
            d.lastResultLength = (0xff & d.recvBuffer[15]) + ((0xff & d.recvBuffer[16]) << 8);
        }
        // The listener hears only about an actual change of type, with the old and new values. It
        // is called before currentCardType is overwritten, so the old value is still available.
        if(device.listener != null) {
            if(device.currentCardType != state){
                device.listener.onCardChanged(device.currentCardType,state);
            }
        }
        d.currentCardType = state;
        return true;
    }

    private boolean detectTypeB(PasoriReader.CardType state, int mode) {
        currentBrty = BrtyType.BRTY_212F;
        selectBrty(currentBrty);
        sendFrame((byte) 0x02, delayFrame);
        device.receive();
        sendFrame((byte) 0x04, sectorFrame);
        int ret = device.receive();
        PasoriReader d = device;
        // 応答がなければ検出中のカードを無効にする
        if(d.receivedLength <= 0 && d.currentCardType == state) {
            if (d.listener != null) {
                d.listener.onCardChanged(device.currentCardType, PasoriReader.CardType.INVALID);
            }
            d.currentCardType = PasoriReader.CardType.INVALID;
        } else if(ret <= 6) {
            if (device.currentCardType == state) {
                if (device.listener != null) {
                    device.listener.onCardChanged(device.currentCardType, PasoriReader.CardType.INVALID);
                }
                device.currentCardType = PasoriReader.CardType.INVALID;
            }
        }
        // A card is accepted only when receive returns at least 25 and the four-byte little-endian
        // value at index 10 is zero. Eight bytes from index 17 then go to lastResponse, and eight
        // bytes from index 25 go to lastResponseCopy.
        if (ret < 25)
            return false;
        if (readIntLe(device.recvBuffer, 10) != 0L)
            return false;
        byte[] newData = new byte[8];
        for(int i = 0; i < 8; i++) {
            newData[i] = device.recvBuffer[17 + i];
        }
        d.lastResponse = newData;
        newData = new byte[8];
        for(int i = 0; i < 8; i++) {
            newData[i] = device.recvBuffer[25 + i];
        }
        d.lastResponseCopy = newData;
        if(device.listener != null) {
            if(device.currentCardType != state){
                device.listener.onCardChanged(device.currentCardType,state);
            }
        }
        d.currentCardType = state;
        return true;
    }

    /**
     * Needs the five bytes detectTypeC stored in commandBuffer, a key of at least six bytes and an
     * idm of at least four; shorter arrays throw ArrayIndexOutOfBoundsException.
     */
    public boolean authenticate(byte[] idm, int block, byte[] key, boolean keyA){
        sendFrame((byte) 0x02, readFrame);
        device.receive();
        byte[] buff = new byte[selectFrame.length + 5];
        for(int i = 0; i < selectFrame.length; i++) {
            buff[i] = selectFrame[i];
        }
        for(int i = 0; i < 5; i++) {
            buff[selectFrame.length+i] = device.commandBuffer[i];
        }
        sendFrame((byte) 0x04, buff);
        device.receive();
        sendFrame((byte) 0x02, ackFrame);
        device.receive();
        // The 14-byte body is 0x64 and 0x00, then 0x60 when keyA is set or 0x61 otherwise, the
        // block number cast to a byte, six key bytes and the first four idm bytes.
        buff = new byte[14];
        buff[0] = 0x64;
        buff[1] = 0x00;
        if(keyA){
            buff[2] = 0x60;
        }
        else{
            buff[2] = 0x61;
        }
        buff[3] = (byte) block;
        for(int i = 0; i < 6; i++) {
            buff[4 + i] = key[i];
        }
        for(int i = 0; i < 4; i++){
            buff[10 + i] = idm[i];
        }
        sendFrame((byte) 0x04, buff);
        int ret =  device.receive();
        // Success means receive returned exactly 7 and the four bytes at index 10, read low byte
        // first, are all zero.
        if((ret != 7) || (readIntLe(device.recvBuffer, 10) != 0L)){
            return false;
        }
        return true;
    }

    public byte[] readBlock(int blockNo){
        sendFrame((byte) 0x02, readBlockFrame);

        device.receive();
        byte[] buff2 = new byte[4];
        buff2[0] = (byte) 0xf4;
        buff2[1] = (byte) 0x01;
        buff2[2] = (byte) 0x30;
        buff2[3] = (byte) blockNo;
        sendFrame((byte) 0x04, buff2);
        int len = device.receive();
        // Data is returned only when receive gives 25: the bytes from index 15 up to four short of
        // receivedLength. Any other reply yields null.
        if(len == 25) {
            byte[] result = Arrays.copyOfRange(device.recvBuffer, 15, device.receivedLength - 4);
            return result;        
        }
        else {
            return null;
        }
    }

    public byte[] transceive(byte[] data){
        if(device.currentCardType == PasoriReader.CardType.NFCA){
            return transceiveTypeA(data);
        }
        return transceiveTypeB(data);
    }

    public void loadInitFrame(){
        device.sendCommand(initFrame, initFrame.length);
    }

    public byte[] transceiveTypeB(byte[] data){
        byte[] buff = new byte[data.length + 3];
        buff[0] = (byte) 0x10;
        buff[1] = 0x27;
        // The third byte is the data length plus one, cast to a byte; three data bytes give 4, and
        // 255 or more data bytes wrap around.
        buff[2] = (byte) (data.length + 1);
        for(int i = 0; i < data.length; i++) {
            buff[i + 3] = data[i];
        }
        sendFrame((byte) 0x04, buff);
        device.receive();
        byte[] result;
        // The reply runs from index 15 to two bytes before receivedLength; 15 or fewer received
        // bytes give null.
        if(device.receivedLength > 15) {
            result = Arrays.copyOfRange(device.recvBuffer, 15, device.receivedLength - 2);
        }
        else {
            result = null;
        }
        return result;
    }

    public byte[] transceiveTypeA(byte[] data){
        sendFrame((byte) 0x02, readBlockFrame);
        device.receive();
        byte[] buff = new byte[data.length + 2];
        buff[0] = (byte) 0xf4;
        buff[1] = (byte) 0x01;
        for(int i = 0; i < data.length; i++) {
            buff[i + 2] = data[i];
        }
        sendFrame((byte) 0x04, buff);
        device.receive();
        byte[] result;
        if(device.receivedLength > 15) {
            result = Arrays.copyOfRange(device.recvBuffer, 15, device.receivedLength - 2);
        }
        else {
            result = null;
        }
        return result;
    }

    /**
     * Reads four bytes little-endian, with data[offset] as the lowest byte, so 0x01, 0x00, 0x00,
     * 0x00 gives 1 and 0x00, 0x00, 0x00, 0x01 gives 16777216.
     */
    long readIntLe(byte[] data, int offset) {
        long result = 0;
        for(int i = 3; i >= 0; i--) {
            result <<= 8;
            result |= (0xFF & data[offset + i]);
        }
        return result;
    }

    /**
     * Reads eight bytes big-endian, the reverse of readIntLe: data[offset] ends up as the highest
     * byte and data[offset + 7] as the lowest.
     */
    long readLong(byte[] data, int offset) {
        long result = 0;
        for(int i = 0; i < 8; i++) {
            result <<= 8;
            result |= (0xFF & data[offset + i]);
        }
        return result;
    }

}
