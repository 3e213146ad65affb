/*
 * STAND-IN (not part of the app) for the ACS USB smart-card reader library's reader class
 * com.acs.smartcard.Reader, written from the app's calls and the library's public API
 * documentation, with the members that the app calls.
 * There is no USB traffic: open(device) finds the reader stand-in of that device
 * (stubs/jp/co/pelvodex/nfc/allinone/standin/AcsStandIn.java, one slot, number 0), whose card
 * answers power() with its ATR and transmit() with the reader's answer to an APDU. A card placed
 * on or taken off the reader is reported to the listener, as is the slot's first state when the
 * reader is opened. The library's ReaderException family (which the app names nowhere) is
 * stood in by its superclass Exception.
 */
package com.acs.smartcard;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.Arrays;

import jp.co.pelvodex.nfc.allinone.standin.AcsStandIn;

public class Reader {

	public static final int CARD_UNKNOWN = 0;
	public static final int CARD_ABSENT = 1;
	public static final int CARD_PRESENT = 2;
	public static final int CARD_POWERED = 4;
	public static final int CARD_SPECIFIC = 6;

	public static final int CARD_WARM_RESET = 2;

	public static final int PROTOCOL_T0 = 1;
	public static final int PROTOCOL_T1 = 2;

	private final UsbManager manager;
	private AcsStandIn reader;
	private OnStateChangeListener listener;
	private int state = CARD_UNKNOWN;

	public Reader(UsbManager manager) {
		this.manager = manager;
	}

	/** The reader's state-change listener: the card state of a slot went from one state to another. */
	public interface OnStateChangeListener {
		void onStateChange(int slotNum, int prevState, int currState);
	}

	/** True for an ACS reader (vendor 0x072F). */
	public boolean isSupported(UsbDevice device) {
		return device != null && device.getVendorId() == AcsStandIn.VENDOR_ACS;
	}

	public void setOnStateChangeListener(OnStateChangeListener listener) {
		this.listener = listener;
	}

	/** Opens the reader on an attached device; IllegalArgumentException when it is not one. */
	public void open(UsbDevice device) {
		AcsStandIn found = isSupported(device) && manager.getDeviceList().containsKey(device.getDeviceName())
				? AcsStandIn.forDevice(device) : null;
		if (found == null) {
			throw new IllegalArgumentException("The device is not supported.");
		}
		close();
		synchronized (this) {
			reader = found;
		}
		found.setSlotObserver(this::slotChanged);
		slotChanged();
	}

	public synchronized void close() {
		if (reader != null) {
			reader.setSlotObserver(null);
			reader = null;
		}
		state = CARD_UNKNOWN;
	}

	public synchronized boolean isOpened() {
		return reader != null;
	}

	public synchronized UsbDevice getDevice() {
		return reader == null ? null : reader.getDevice();
	}

	/** Powers the card in the slot (CARD_WARM_RESET) and returns its ATR. */
	public synchronized byte[] power(int slotNum, int action) throws Exception {
		byte[] atr = slot(slotNum).atr();
		if (atr == null) {
			throw new Exception("The card is not present.");
		}
		state = CARD_POWERED;
		return atr;
	}

	/** Sets the protocol of a powered card; contactless cards talk T=1. Returns the protocol set. */
	public synchronized int setProtocol(int slotNum, int preferredProtocols) throws Exception {
		slot(slotNum);
		if (state != CARD_POWERED || (preferredProtocols & PROTOCOL_T1) == 0) {
			throw new Exception("The protocol cannot be set.");
		}
		state = CARD_SPECIFIC;
		return PROTOCOL_T1;
	}

	/** Sends an APDU to the card (with its protocol set) and returns the length of its answer. */
	public synchronized int transmit(int slotNum, byte[] sendBuffer, int sendBufferLength, byte[] recvBuffer,
			int recvBufferLength) throws Exception {
		AcsStandIn r = slot(slotNum);
		if (state != CARD_SPECIFIC) {
			throw new Exception("The card is not ready.");
		}
		byte[] res = r.transmit(Arrays.copyOf(sendBuffer, sendBufferLength));
		if (res.length > recvBufferLength) {
			throw new Exception("The buffer is too small.");
		}
		System.arraycopy(res, 0, recvBuffer, 0, res.length);
		return res.length;
	}

	private AcsStandIn slot(int slotNum) {
		if (reader == null) {
			throw new IllegalStateException("The reader is not opened.");
		}
		if (slotNum != 0) {
			throw new IllegalArgumentException("The slot number is invalid.");
		}
		return reader;
	}

	/** The card came or went: the listener hears the slot's old and new state. */
	private void slotChanged() {
		int prev;
		int curr;
		OnStateChangeListener l;
		synchronized (this) {
			if (reader == null) {
				return;
			}
			prev = state;
			curr = reader.hasCard() ? CARD_PRESENT : CARD_ABSENT;
			state = curr;
			l = listener;
		}
		if (l != null && curr != prev) {
			l.onStateChange(0, prev, curr);
		}
	}
}
