/*
 * Drives a USB NFC reader. detectModel picks the model from the device IDs and builds the matching
 * command helper; findEndpoints and open find one bulk IN and one bulk OUT endpoint and claim the
 * interface. exchange, readBlock, transferFrame and setRfField delegate to s956Reader or
 * port100Reader. One static polling thread polls for NFC-A and then FeliCa as the app settings
 * allow, and it is stopped before direct frame transfers. Card type and last-response data are
 * static, so every instance shares them.
 */
package jp.co.pelvodex.nfc.allinone;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Arrays;

public final class PasoriReader {

	// PaSoRi
	private final int timeout = 200;

	protected MainActivity.ReaderType readerModel;
	/**
	 * Static, so at most one polling thread runs across instances; startPolling and stopPolling
	 * test and clear it.
	 */
	private static PollingThread pollThread;
	private static boolean pollingReady;
	protected UsbEndpoint inEndpoint;
	protected UsbEndpoint outEndpoint;
	protected UsbManager usbManager;
	protected UsbDevice device;
	protected UsbInterface usbInterface;
	protected UsbDeviceConnection connection;
	protected int receivedLength = 0x00;
	protected byte[] recvBuffer = new byte[ 0x100 ];
	protected byte[] frameBuffer = new byte[ 0x100 ];
	protected byte[] commandBuffer = new byte[ 5 ];

	// Card Data
	protected static CardType currentCardType;
	
	protected static byte[] lastResponse;
	protected static byte[] lastResponseCopy;
	protected static int lastResultLength;
	protected static int lastStatus;
	
	protected ReaderListener listener;
	CardCommandSender s956Reader;
	NfcReaderCommands port100Reader;
	
	public interface ReaderListener {
		void onCardChanged( CardType from, CardType to );
	}

	/**
	 * 
	 * Polling Thread
	 *
	 */
	class PollingThread extends Thread {
		
		/**
		 * volatile so that cancel() called from another thread is seen by the loop on its next
		 * pass.
		 */
		volatile boolean running = true;
		boolean ready = true;
		public void cancel() {
			this.running = false;
		}
		public void run() {
            // ポーリングし続ける
			while ( running ) {
				if ( ready ) {
                    boolean found = false;
					// ポーリング開始
					if (MainActivity.instance.settings.nfcAEnabled) {
						found = pollCard(CardType.NFCA, 0xffff);
					}
					boolean queryFelica = !found && MainActivity.instance.settings.felicaEnabled;
					if (queryFelica) {
						pollCard(CardType.FELICA, 0xffff);
					}
					pollingReady = true;
				}
				try {
					// An interrupt from stopPolling cuts this sleep short, and the cleared running
					// flag then ends the loop.
					Thread.sleep( 500 );
				} catch (InterruptedException e) {
				}
			}

		}
	}

	PasoriReader( UsbManager usbManager ) {
		this.usbManager = usbManager;
		currentCardType = CardType.INVALID;
	}

	/**
	 * Any model other than the two known ones returns false, so polling finds nothing until
	 * detectModel has matched.
	 */
	private boolean pollCard(CardType cardType, int pollInterval) {
        if (readerModel == MainActivity.ReaderType.PASORI_S956) {
            return s956Reader.changeState(cardType, pollInterval);
        }
        if (readerModel == MainActivity.ReaderType.PASORI_PORT100) {
			return port100Reader.detect(cardType, pollInterval);
		}
        return false;
	}

	/**
	 * Clearing usbManager makes later open calls return false.
	 */
	public void reset() {
		stopPolling();
		currentCardType = CardType.INVALID;
		if (connection != null) {
			connection.releaseInterface( usbInterface );
			connection.close();
		}
		usbManager = null;
		device = null;
		connection = null;
	}

	public void setListener( ReaderListener listener ) {
		this.listener = listener;
	}

	/**
	 * Transfer errors are swallowed and receive still runs, so the caller gets whatever the IN
	 * endpoint returns.
	 */
	protected void sendCommand( byte[] command, int len ) {
		try {
			connection.bulkTransfer( outEndpoint, command, len, timeout );
		}
		catch ( Exception e ) {
		}
		receive();
	}

	public boolean findEndpoints( UsbDevice device ) {
		// All interfaces are searched, and a second bulk endpoint in the same direction rejects
		// the device. usbInterface is left at the last interface walked, and that is the interface
		// open claims.
		outEndpoint = inEndpoint = null;
		if ( device == null ) {
			return false;
		}
		for ( int iface = 0; iface < device.getInterfaceCount(); iface++ ) {
			usbInterface = device.getInterface( iface );
			for ( int i = 0; i < usbInterface.getEndpointCount(); i++ ) {
				UsbEndpoint endpoint = usbInterface.getEndpoint( i );
				if ( endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK ) {
					continue;
				}
				if ( endpoint.getDirection() == UsbConstants.USB_DIR_IN ) {
					if ( inEndpoint != null ) {
						return false;
					}
					inEndpoint = endpoint;
				} else {
					if ( outEndpoint != null ) {
						return false;
					}
					outEndpoint = endpoint;
				}
			}
		}
		if ( outEndpoint == null || inEndpoint == null ) {
			return false;
		}
		return true;
	}

	public boolean exchange( byte[] req, int len, byte[] res, boolean followAll ) {
		
		if ( readerModel == MainActivity.ReaderType.PASORI_S956 ) {
			return s956Reader.verifyResponse(req, len, res, followAll);
		}
		return port100Reader.authenticate( req, len, res, followAll );
	}

	public byte[] readBlock( int bl, int block_cluster ) {
		
		if ( readerModel == MainActivity.ReaderType.PASORI_S956 ) {
			return s956Reader.readBlock(bl, block_cluster);
		}
		return port100Reader.readBlock(bl);
	}

	public byte[] transferFrame( byte[] frame, int offset, int size ) {
				
		// Polling stops so the poll thread does not use the connection during this exchange; it is
		// not restarted here.
		stopPolling();
		
		if ( readerModel == MainActivity.ReaderType.PASORI_S956 ) {
			s956Reader.sendPayload(frame);
			receive();
			// The first 8 bytes are dropped as header. For example, with receivedLength 20 and
			// size 256 the copy is bytes 8..19, 12 bytes.
			if ( receivedLength > 8 ) {
				return Arrays.copyOfRange(recvBuffer, 8, Math.min(size, receivedLength));
			}
			return null;
		}
		if ( readerModel == MainActivity.ReaderType.PASORI_PORT100 ) {
			return port100Reader.transceive(frame);
		}
		return null;
	} 

	/**
	 * Two's-complement checksum over the first size bytes, so that sum plus checksum is 0 mod 256.
	 * For 0x01, 0x02 the sum is 3 and the result 0x100 - 3 = 0xFD; a signed byte 0xFF adds -1, and
	 * the & 0xff mask folds that back to the right low byte.
	 */
	byte checksum( byte[] data, int size ) {
		int sum = 0;
		for ( int i = 0; i < size; i++ ) {
			sum += data[ i ];
		}
		return (byte) ( 0xff + 1 - ( sum & 0xff ) );
	}

	public int getLastStatus() {
		return lastStatus;
	}

	public MainActivity.ReaderType detectModel( UsbDevice device ) {
		// Reset first so unmatched IDs return INVALID; a helper is created only for a matched ID.
		readerModel = MainActivity.ReaderType.INVALID;
		if ( device.getVendorId() == 0x054c ) {
			switch ( device.getProductId() ) {
			case 0x02e1:
				readerModel = MainActivity.ReaderType.PASORI_S956;
				s956Reader = new CardCommandSender( this );
				break;
			case 0x06c1:
				readerModel = MainActivity.ReaderType.PASORI_PORT100;
				port100Reader = new NfcReaderCommands( this );
				break;
			case 0x06c3:
				readerModel = MainActivity.ReaderType.PASORI_PORT100;
				port100Reader = new NfcReaderCommands( this );
				break;
			}
		}
		return readerModel;
	}

	public void setRfField( boolean on ) {
		
		if ( readerModel == MainActivity.ReaderType.PASORI_S956 ) {
			s956Reader.setRfEnabled( on );
		}
		else {
			port100Reader.setRfEnabled(on);
		}
	}

	public UsbDevice getDevice() {
		return device;
	}

	public boolean open( UsbDevice device ) {
		boolean correct = findEndpoints(device);
		if (correct) {
			if (usbManager != null) {
				UsbDeviceConnection tmpConnection = usbManager.openDevice( device );
				correct = false;
				// The connection is kept only if the interface is claimed; otherwise the temporary
				// connection is closed and false returned.
				if (tmpConnection != null && tmpConnection.claimInterface( usbInterface, true ) ) {
					this.device = device;
					connection = tmpConnection;
					correct = true;
				} else if (tmpConnection != null) {
					tmpConnection.close();
				}
			} else {
				this.device = null;
				connection = null;
				correct = false;
			}
		}
		return correct;
	}

	public byte[] getLastResponse() {
		return lastResponse;
	}

	public byte[] getLastResponseCopy() {
		return lastResponseCopy;
	}
	
	public int getLastResultLength() {
		return lastResultLength;
	}

	public byte[] getCommandBuffer() {
		return commandBuffer;
	}

	/**
	 * Re-initializes the current model's helper, turns the RF field off and on again, and restarts
	 * polling.
	 */
	public void disconnect() {
		stopPolling();
		if (readerModel == MainActivity.ReaderType.PASORI_S956) {
			s956Reader.reset();
		} else if (readerModel == MainActivity.ReaderType.PASORI_PORT100) {
			port100Reader.init();
		}
		setRfField(false);
		setRfField(true);
		startPolling();
	}

	protected int receive() {
		synchronized (this) {
			receivedLength = 0;
			int responseLength = 0;
			if ( device == null || inEndpoint == null || connection == null ) {
				return responseLength;
			}
			receivedLength = connection.bulkTransfer( inEndpoint, recvBuffer, 255, timeout );
			if ( receivedLength > 8 ) {
				// Payload length is read from byte 5 (low) and byte 6 (high), then capped at
				// receivedLength - 10. For example, bytes 0x12, 0x00 give 18, and with 20 bytes
				// received it is cut to 10.
				responseLength = (int) ( ( ( recvBuffer[6] & 0xff ) << 8 ) + ( recvBuffer[5] & 0xff ) );
			}
			if ( responseLength > receivedLength - 10 ) {
				responseLength = receivedLength - 10;
			}
			return responseLength;
		}
	}

	public void startPolling() {
		if (pollThread == null) {
			pollThread = new PollingThread();
			pollThread.start();
		}
	}

	public void stopPolling() {
		if (pollThread != null) {
			PollingThread t = pollThread;
			// The static field is cleared before cancelling so a later startPolling creates a
			// fresh thread.
			pollThread = null;
			t.cancel();
			t.interrupt();
			// A thread joining itself would wait forever, so a stop called from inside the poll
			// thread skips the join.
			if (t != Thread.currentThread()) {
				try {
					t.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * 
	 * Card Type
	 *
	 */
	public enum CardType {
		NFCA, FELICA, INVALID
	};

}
