/*
 * Finds USB MIDI streaming interfaces, opens one, and moves MIDI data through two worker threads.
 * init scans attached devices into a list of MidiDeviceInfo. openDevice either starts the device
 * at once or asks for USB permission through a broadcast. Once started, a MidiReader fills a ring
 * buffer that readMessages drains, and a MidiWriter sends what sendMidiMessage queues, woken
 * through its lock. The channel map array is shared with the reader, so remapping takes effect on
 * a running device, and closeDevice stops both threads before closing the connection.
 */
package com.brivirex.midiio;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class MidiIO {

	public static final String LOG_TAG = "MidiIO";
	/**
	 * One entry per USB MIDI cable number 0 to 15; -1 leaves that cable's channels untouched.
	 */
	private byte[] channelMap = new byte[16];
	private Context context;
	private ArrayList<MidiDeviceInfo> devices;
	private UsbDeviceConnection connection;
	private UsbEndpoint inputEndpoint;
	private UsbEndpoint outputEndpoint;
	private MidiReader inputThread;
	private MidiWriter outputThread;
	private UsbManager usbManager;
	private BroadcastReceiver permissionReceiver;
	private PendingIntent permissionIntent;
	private boolean initialized = false;
	MidiDeviceInfo pendingDevice;
	/**
	 * Cable number placed in the high nibble of every outgoing packet header; init resets it to 0.
	 */
	private int outputPort;

	public MidiIO(Context context) {
		this.context = context;
		this.devices = new ArrayList<MidiDeviceInfo>();

		usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);

		// Start with all ports mapped to -1, this means no channel remapping.
		for (int q = 0; q < 16; q++) {
			channelMap[q] = -1;
		}
	}

	protected final boolean startDevice(MidiDeviceInfo deviceInfo, boolean allowOutput) {
		boolean result = false;

		// Without permission nothing is opened and the method returns false.
		if (usbManager.hasPermission(deviceInfo.device)) {
			connection = usbManager.openDevice(deviceInfo.device);

			if (connection != null) {
				UsbInterface usbInterface = deviceInfo.device.getInterface(deviceInfo.interfaceIndex);

				// Passing true forces a kernel driver off the interface if one holds it; if
				// claiming still fails, the connection is closed and false is returned.
				if (connection.claimInterface(usbInterface, true)) {

					// A direction the interface lacks (index -1) gets no endpoint and no thread.
					if (deviceInfo.inputEndpointIndex != -1) {
						inputEndpoint = usbInterface.getEndpoint(deviceInfo.inputEndpointIndex);

						inputThread = new MidiReader(connection, inputEndpoint, channelMap);
						inputThread.running = true;
						inputThread.start();
					}

					// Output is set up only when the caller allows it and the interface has an
					// output endpoint; otherwise outputEndpoint is cleared, which makes
					// canSendMidiOut return false.
					if (allowOutput && deviceInfo.outputEndpointIndex != -1) {
						outputEndpoint = usbInterface.getEndpoint(deviceInfo.outputEndpointIndex);

						outputThread = new MidiWriter(connection, outputEndpoint);
						outputThread.running = true;
						outputThread.start();
					} else {
						outputEndpoint = null;
					}

					// True means the interface was claimed, even if neither thread was started.
					result = true;
				} else {
					connection.close();
					connection = null;
				}
			}
		}
		return result;
	}

	public boolean canSendMidiOut() {
		return outputEndpoint != null;
	}

	/**
	 * Clears the running flag and joins each thread before closing the connection, so no transfer
	 * is still using it; an interrupt while joining is ignored and the thread is dropped anyway.
	 */
	public void closeDevice() {
		if (inputThread != null) {
			inputThread.running = false;
			try {
				inputThread.join();
			} catch (InterruptedException e) {}
			inputThread = null;
		}
		inputEndpoint = null;

		if (outputThread != null) {
			outputThread.running = false;

			// Wake the writer so it can see that it has to stop
			synchronized (outputThread.lock) {
				outputThread.lock.notify();
			}

			try {
				outputThread.join();
			} catch (InterruptedException e) {}
			outputThread = null;
		}
		outputEndpoint = null;

		if (connection != null) {
			connection.close();
			connection = null;
		}

		// Also unregisters the permission receiver, so a permission request still pending is no
		// longer received here.
		if (permissionReceiver != null) {
			context.unregisterReceiver(permissionReceiver);
			permissionReceiver = null;
		}
	}

	/**
	 * Marks the list as not initialized, closes any open device and empties the device list; init
	 * calls this first, so a rescan always starts from an empty list.
	 */
	public void deinit() {
		initialized = false;

		closeDevice();
		devices.clear();
	}

	public void flushMidiOutMessages() {

		// Wakes the writer so it sends whatever is queued; does nothing when no output thread is
		// running.
		if (outputThread != null) {
			synchronized (outputThread.lock) {
				outputThread.lock.notify();
			}
		}
	}

	/**
	 * Returns the live list, which the next init or deinit clears.
	 */
	public ArrayList<MidiDeviceInfo> getDeviceList() {
		return devices;
	}

	public boolean init() {
		deinit();
		outputPort = 0;

		// Every attached device and interface is logged, but only interfaces of audio class with
		// subclass 3 become entries.
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		for (String name : deviceList.keySet()) {
			Log.i(LOG_TAG, name);
			UsbDevice device = deviceList.get(name);

			Log.i(LOG_TAG, "- Device Name: " + device.getDeviceName());
			Log.i(LOG_TAG, "- Device Class: " + String.valueOf(device.getDeviceClass()));
			Log.i(LOG_TAG, "- Device Sub Class: " + String.valueOf(device.getDeviceSubclass()));
			Log.i(LOG_TAG, "- Device Vendor Id: " + String.valueOf(device.getVendorId()));
			Log.i(LOG_TAG, "- Device Product Id: " + String.valueOf(device.getProductId()));
			int interfaceCount = device.getInterfaceCount();
			Log.i(LOG_TAG, "- Device Interface Count: " + String.valueOf(interfaceCount));
			for (int i = 0; i < interfaceCount; i++) {
				UsbInterface intf = device.getInterface(i);

				int intfClass = intf.getInterfaceClass();
				Log.i(LOG_TAG, "-- Interface Class: " + String.valueOf(intfClass));
				int intfSubClass = intf.getInterfaceSubclass();
				Log.i(LOG_TAG, "-- Interface Sub Class: " + String.valueOf(intfSubClass));

				int endpointCount = intf.getEndpointCount();
				Log.i(LOG_TAG, "-- Interface Endpoints: " + String.valueOf(endpointCount));

				if (intfClass == UsbConstants.USB_CLASS_AUDIO && intfSubClass == 3) // MIDISTREAMING
				{
					MidiDeviceInfo dev = new MidiDeviceInfo(this);
					dev.device = device;
					dev.name = device.getDeviceName();
					dev.interfaceIndex = i;

					Log.i(LOG_TAG, "-- Interface Midi Stream Found !!");

					for (int e = 0; e < endpointCount; e++) {
						UsbEndpoint ep = intf.getEndpoint(e);

						Log.i(LOG_TAG, "--- Endpoint Direction: " + String.valueOf(ep.getDirection()));
						Log.i(LOG_TAG, "--- Endpoint Type: " + String.valueOf(ep.getType()));

						// Only bulk and interrupt endpoints count; if an interface has several in
						// one direction, the last one found wins.
						if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK || ep.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
							if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
								dev.inputEndpointIndex = e;
							} else {
								dev.outputEndpointIndex = e;
							}
						}
					}

					// An interface is listed only if at least one endpoint index differs from -1.
					if (dev.inputEndpointIndex != -1 || dev.outputEndpointIndex != -1) {
						devices.add(dev);
					}
				}
			}
		}

		// init always returns true, even when no MIDI interface was found.
		initialized = true;

		return true;
	}

	public boolean isDeviceAccessable(MidiDeviceInfo item) {
		return usbManager.hasPermission(item.device);
	}

	public boolean isInited() {
		return initialized;
	}

	public boolean openDevice(MidiDeviceInfo deviceInfo, boolean allowOutput, boolean permissionRequest) {
		boolean result = false;

		if (!usbManager.hasPermission(deviceInfo.device)) {
			if (permissionRequest) {
				// Asking again for the device already awaiting permission returns true without a
				// second request.
				if (pendingDevice != null && pendingDevice.device.equals(deviceInfo.device)) // Already requesting the same device permission
				{
					result = true;
				} else {
					pendingDevice = deviceInfo;

					// The receiver and pending intent are created once and reused; the receiver
					// keeps the allowOutput value of the call that created it.
					if (permissionReceiver == null) {

						permissionReceiver = new UsbPermissionReceiver(this, allowOutput);
						permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.brivirex.midiio.USB_PERMISSION"), 0);

						IntentFilter filter = new IntentFilter("com.brivirex.midiio.USB_PERMISSION");
						context.registerReceiver(permissionReceiver, filter);
					}

					usbManager.requestPermission(deviceInfo.device, permissionIntent);
					// True here means a permission request is pending, not that the device is
					// open.
					result = true;
				}
			}
		} else {

			result = startDevice(deviceInfo, allowOutput);
		}

		return result;
	}

	/**
	 * Copies queued 8-byte records from the reader's ring buffer into buffer and returns the byte
	 * count. Example: readHead 8176, writeHead 16 and a 64-byte buffer copy 16 bytes up to the
	 * end, wrap readHead to 0, then copy 16 more, returning 32.
	 */
	public int readMessages(byte[] buffer) {
		int result = 0;

		if (inputThread != null) {
			MidiReader reader = inputThread;
			int readSize = buffer.length;

			// Read up to the end of the ring buffer first if the write head has wrapped
			if (reader.readHead > reader.writeHead) {
				while (reader.readHead < reader.buffer.length && result < readSize) {
					buffer[result] = reader.buffer[reader.readHead];
					result++;
					reader.readHead++;
				}
				if (reader.readHead == reader.buffer.length) {
					reader.readHead = 0;
				}
			}
			while (reader.readHead < reader.writeHead && result < readSize) {
				buffer[result] = reader.buffer[reader.readHead];
				result++;
				reader.readHead++;
			}
		}

		return result;
	}

	/**
	 * Queues one 4-byte USB MIDI event packet, and with flush false the writer is not notified.
	 * Example: port 1 and note-on command 0x90 give a header byte of 0x10 | 0x09 = 0x19.
	 */
	public boolean sendMidiMessage(int command, int data1, int data2, boolean flush) {
		boolean result = false;

		if (outputThread != null) {
			MidiWriter writer = outputThread;
			synchronized (writer.lock) {
				// USB MIDI event packet: cable number and code index, then the three MIDI bytes
				writer.buffer[writer.writeHead + 0] = (byte) (outputPort << 4 | command >> 4);
				writer.buffer[writer.writeHead + 1] = (byte) command;
				writer.buffer[writer.writeHead + 2] = (byte) data1;
				writer.buffer[writer.writeHead + 3] = (byte) data2;
				writer.writeHead += 4;
				// The 4096-byte buffer holds exactly 1024 packets, so writeHead lands on 0 when it
				// wraps.
				if (writer.writeHead >= writer.buffer.length) {
					writer.writeHead = 0;
				}
				if (flush) {
					writer.lock.notify();
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * Sends bytes straight to the output endpoint on the calling thread with a 100 ms timeout,
	 * bypassing the writer's queue; it returns bulkTransfer's byte count or a negative value on
	 * failure, and 0 when no output is open.
	 */
	public int sendRawMessage(byte[] data, int length) {
		int result = 0;

		if (outputEndpoint != null) {
			result = connection.bulkTransfer(outputEndpoint, data, length, 100);
		}

		return result;
	}

	public void setMidiOutPort(int value) {
		outputPort = value;
	}

	public void setMidiPortToChannelMapping(int midiPort, int globalChannel) {
		// The array is the one the reader holds, so the change applies to incoming messages at
		// once; the reader writes this value into the low nibble of the status byte.
		channelMap[midiPort] = (byte) globalChannel;
	}
}
