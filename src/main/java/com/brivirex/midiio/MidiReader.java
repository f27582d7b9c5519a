/*
 * Background thread that reads USB MIDI event packets from an input endpoint and appends them to a
 * ring buffer that MidiIO.readMessages drains. Each non-empty 4-byte packet becomes an 8-byte
 * record. The record holds a big-endian millisecond time since the thread started, the packet
 * header, and the three MIDI bytes. The channel can be remapped by cable number along the way.
 */
package com.brivirex.midiio;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.os.Build;

public final class MidiReader extends Thread {
	byte[] buffer = new byte[8192];
	private UsbDeviceConnection connection;
	private UsbEndpoint endpoint;
	int readHead;
	volatile boolean running;
	private byte[] channelMap;
	private byte[] packet = new byte[64];
	int writeHead;

	public MidiReader(UsbDeviceConnection connection, UsbEndpoint endpoint, byte[] channelMap) {
		this.connection = connection;
		this.endpoint = endpoint;
		this.channelMap = channelMap;
	}

	@Override
	public final void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

		int timeout;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			timeout = 20;
		} else {
			timeout = 1000;
		}

		long startNanos = System.nanoTime();
		byte readb;

		// running is checked once per transfer, so stopping can take up to one timeout.
		while (running) {
			int readSize = connection.bulkTransfer(endpoint, packet, packet.length, timeout);

			if (readSize > 0) {
				int delta = (int) ((System.nanoTime() - startNanos) / 1000000);
				for (int q = 0; q < readSize; q += 4) {
					readb = packet[q];

					// A zero header marks an unused 4-byte slot and is skipped.
					int header = readb & 0xff;
					if (header != 0) {
						int cn = (readb & 0xf0) >> 4;
						readb = packet[q + 1];

						// Remap the channel of note off, note on and control change messages
						if (channelMap[cn] != -1) {
							switch (header & 0x0f) {
								case 0x08:
								case 0x09:
								case 0x0b:
									// Keeps the status nibble and replaces the channel: cable 2
									// mapped to 5 turns 0x90 into 0x95.
									readb = (byte) ((readb & 0xf0) | channelMap[cn]);
							}
						}

						// 8192 bytes hold exactly 1024 records, so writeHead wraps to 0 without
						// splitting a record.
						buffer[writeHead] = (byte) ((delta >> 24) & 0xff);
						buffer[writeHead + 1] = (byte) ((delta >> 16) & 0xff);
						buffer[writeHead + 2] = (byte) ((delta >> 8) & 0xff);
						buffer[writeHead + 3] = (byte) ((delta) & 0xff);
						buffer[writeHead + 4] = (byte) header;
						buffer[writeHead + 5] = readb;
						buffer[writeHead + 6] = packet[q + 2];
						buffer[writeHead + 7] = packet[q + 3];

						writeHead += 8;
						if (writeHead >= buffer.length) {
							writeHead = 0;
						}
					}
				}
			}
		}
	}
}
