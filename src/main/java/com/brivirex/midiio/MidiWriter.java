/*
 * Background thread that drains a ring of queued 4-byte USB MIDI packets to an output endpoint in
 * chunks of up to 64 bytes. It then waits on lock until MidiIO notifies it of new data or of
 * shutdown.
 */
package com.brivirex.midiio;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

public final class MidiWriter extends Thread {
	byte[] buffer = new byte[4096];
	private UsbDeviceConnection connection;
	private UsbEndpoint endpoint;
	private int readHead;
	boolean running;
	private byte[] packet = new byte[64];
	Object lock = new Object();
	int writeHead;

	public MidiWriter(UsbDeviceConnection connection, UsbEndpoint endpoint) {

		this.connection = connection;
		this.endpoint = endpoint;
	}

	@Override
	public final void run() {
		int transferred;

		while (running) {

			synchronized (lock) {
				transferred = 0;

				int bufferSize = buffer.length;
				final int packetSize = packet.length;

				// When the write head has wrapped, bytes up to the end of the buffer go first,
				// then the rest from 0.
				if (readHead > writeHead) {
					while (readHead < bufferSize && transferred < packetSize) {
						packet[transferred++] = buffer[readHead++];
					}
					if (readHead == bufferSize) {
						readHead = 0;
					}
				}
				while (readHead < writeHead && transferred < packetSize) {
					packet[transferred++] = buffer[readHead++];
				}
				if (transferred > 0) {
					connection.bulkTransfer(endpoint, packet, transferred, 100);
				}

				try {
					// It sleeps only when everything queued has been sent; otherwise it loops to
					// send the next chunk.
					if (readHead == writeHead) {
						lock.wait();
					}
				} catch (InterruptedException e) {}
			}
		}
	}
}
