/*
 * Plain record that MidiIO fills in. The midiIO field ties each entry to the MidiIO that listed
 * it; the other fields are public.
 */
package com.brivirex.midiio;

import android.hardware.usb.UsbDevice;

/**
 * A USB device's MIDI streaming interface as MidiIO lists it. An endpoint index of -1 means the
 * interface has no endpoint in that direction.
 */
public class MidiDeviceInfo {
	final MidiIO midiIO;
	public UsbDevice device;
	public String name;
	public int interfaceIndex;
	public int inputEndpointIndex = -1;
	public int outputEndpointIndex = -1;

	MidiDeviceInfo(MidiIO midiIO) {
		this.midiIO = midiIO;
	}
}
