/*
 * Works through MidiIO's pendingDevice field: each answer is matched against it, the field is
 * cleared, and startDevice runs only when permission was granted, passing the allowOutput flag
 * given at construction.
 */
package com.brivirex.midiio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * Receives the answer to MidiIO's USB permission request and starts the pending device once
 * access is granted.
 */
final class UsbPermissionReceiver extends BroadcastReceiver {
	private final MidiIO midiIO;
	private final boolean allowOutput;

	UsbPermissionReceiver(MidiIO midiIO, boolean allowOutput) {
		this.midiIO = midiIO;
		this.allowOutput = allowOutput;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		MidiDeviceInfo pending = midiIO.pendingDevice;
		UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		// An answer without a device still counts for the pending one; an answer for another
		// device is ignored and leaves the pending one waiting.
		if (pending != null && (device == null || device.equals(pending.device))) {
			// Cleared whether permission was granted or not, so a refusal also ends the wait.
			midiIO.pendingDevice = null;
			if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
				midiIO.startDevice(pending, allowOutput);
		}
	}
}
