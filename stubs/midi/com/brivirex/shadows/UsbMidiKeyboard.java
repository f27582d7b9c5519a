/*
 * Builds a USB device with one MIDI interface and registers it by device name for
 * ShadowUsbDeviceConnection. Bytes pass through buffers in both directions: send appends to a
 * queue and wakes waiting readers, transferIn drains that queue in order, and transferOut keeps
 * what the app writes for received().
 */
package com.brivirex.shadows;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a USB MIDI keyboard plugged into the phone: a UsbDevice with one USB MIDI
 * streaming interface (audio class 1, subclass 3) holding a bulk IN and a bulk OUT endpoint, listed
 * by Robolectric's UsbManager. The bytes given to send() reach the app through bulk transfers on
 * the IN endpoint (USB-MIDI 4-byte event packets); the bytes the app writes to the OUT endpoint are
 * kept for received(). Transfers reach it through ShadowUsbDeviceConnection.
 */
public final class UsbMidiKeyboard {
	private static final Map<String, UsbMidiKeyboard> byName = new ConcurrentHashMap<>();
	private static int count;

	public final UsbDevice device;
	private byte[] toApp = new byte[0];
	private final ByteArrayOutputStream fromApp = new ByteArrayOutputStream();

	public UsbMidiKeyboard(int vendorId, int productId) {
		this(vendorId, productId, true, true);
	}

	/** A keyboard whose MIDI interface holds only the endpoints asked for: IN (to the app), OUT (from it). */
	public UsbMidiKeyboard(int vendorId, int productId, boolean in, boolean out) {
		UsbInterface midi = new UsbInterface(0, 0, "MIDI", 1, 3, 0);
		UsbEndpoint toApp = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		UsbEndpoint fromApp = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		midi.setEndpoints(in && out ? new UsbEndpoint[] { toApp, fromApp } : new UsbEndpoint[] { in ? toApp : fromApp });
		UsbConfiguration configuration = new UsbConfiguration(1, "MIDI", 0x80, 50);
		configuration.setInterfaces(new UsbInterface[] { midi });
		String name = "/dev/bus/usb/001/" + (++count + 1);
		device = new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, "Keyboard maker", "USB MIDI keyboard",
				"1.00", new UsbConfiguration[] { configuration }, "1", false, false, true, false, false)
				.build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "1";
					}
				});
		byName.put(name, this);
	}

	static UsbMidiKeyboard of(UsbDevice device) {
		return byName.get(device.getDeviceName());
	}

	/** Plugs the keyboard in: UsbManager lists it, with or without the app's permission to open it. */
	public UsbMidiKeyboard plugIn(boolean hasPermission) {
		UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		Shadows.shadowOf(usbManager).addOrUpdateUsbDevice(device, hasPermission);
		return this;
	}

	/** Queues bytes (USB-MIDI event packets) for the app's next reads of the IN endpoint. */
	public synchronized void send(int... bytes) {
		byte[] queued = new byte[toApp.length + bytes.length];
		System.arraycopy(toApp, 0, queued, 0, toApp.length);
		for (int i = 0; i < bytes.length; i++)
			queued[toApp.length + i] = (byte) bytes[i];
		toApp = queued;
		notifyAll();
	}

	/** The bytes the app has written to the OUT endpoint so far. */
	public synchronized byte[] received() {
		return fromApp.toByteArray();
	}

	/** An IN transfer: waits up to timeout ms (0: without end) for queued bytes; -1 when none came. */
	synchronized int transferIn(byte[] buffer, int offset, int length, int timeout) {
		long end = System.currentTimeMillis() + timeout;
		while (toApp.length == 0) {
			long wait = timeout == 0 ? 0 : end - System.currentTimeMillis();
			if (timeout != 0 && wait <= 0)
				return -1;
			try {
				wait(wait);
			} catch (InterruptedException e) {
				return -1;
			}
		}
		int n = Math.min(length, toApp.length);
		System.arraycopy(toApp, 0, buffer, offset, n);
		byte[] rest = new byte[toApp.length - n];
		System.arraycopy(toApp, n, rest, 0, rest.length);
		toApp = rest;
		return n;
	}

	/** An OUT transfer: keeps the bytes. */
	synchronized int transferOut(byte[] buffer, int offset, int length) {
		fromApp.write(buffer, offset, length);
		return length;
	}
}
