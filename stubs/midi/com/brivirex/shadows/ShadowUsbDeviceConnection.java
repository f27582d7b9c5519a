/*
 * Sends each bulk transfer on a connection to the UsbMidiKeyboard registered under its device
 * name, IN transfers to transferIn and OUT transfers to transferOut; every call fails once the
 * connection is closed or the device is unknown.
 */
package com.brivirex.shadows;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the USB host driver behind UsbDeviceConnection: the connection that UsbManager
 * opens to a UsbMidiKeyboard carries its bulk transfers to the keyboard, IN transfers from it and
 * OUT transfers to it. Replaces Robolectric's own shadow, which pipes every transfer one way.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowUsbDeviceConnection {
	@RealObject
	private UsbDeviceConnection realConnection;
	private volatile boolean closed;

	private UsbMidiKeyboard keyboard() {
		UsbDevice device = ReflectionHelpers.getField(realConnection, "mDevice");
		return closed || device == null ? null : UsbMidiKeyboard.of(device);
	}

	@Implementation
	protected boolean claimInterface(UsbInterface intf, boolean force) {
		return keyboard() != null;
	}

	@Implementation
	protected boolean releaseInterface(UsbInterface intf) {
		return keyboard() != null;
	}

	@Implementation
	protected void close() {
		closed = true;
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		return bulkTransfer(endpoint, buffer, 0, length, timeout);
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
		UsbMidiKeyboard keyboard = keyboard();
		if (keyboard == null)
			return -1;
		if (endpoint.getDirection() == UsbConstants.USB_DIR_IN)
			return keyboard.transferIn(buffer, offset, length, timeout);
		return keyboard.transferOut(buffer, offset, length);
	}
}
