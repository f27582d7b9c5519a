/*
 * Plugs simulated USB MIDI devices into the running app and checks three things: that the app
 * opens them, sets the key mapping, and passes notes both ways. Incoming notes must appear as held
 * engine notes, and a device that can receive must get a note from the app. The reader, writer and
 * audio threads run in real time, so results are polled with waitFor. Devices are either plugged
 * in before start or announced later through onNewIntent, with or without USB permission.
 */
package com.brivirex.RD4;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.brivirex.launcher.AppLauncher;
import com.brivirex.shadows.UsbMidiKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MidiTest {
	/** Waits in real time (the MIDI reader, writer and audio threads run on it) for the condition. */
	private static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// Polls up to 500 times at 10 ms, about five seconds, then returns one final check, so a
		// condition met during the last sleep still passes.
		for (int i = 0; i < 500 && !condition.call(); i++)
			Thread.sleep(10);
		return condition.call();
	}

	private static boolean noteHeld(RDApp app, int key) {
		byte[] notes = new byte[16];
		for (int track = 0; track < 4; track++) {
			// getCurrentNotes fills the array and returns how many entries are valid, so only
			// those are scanned, on each of the four tracks.
			int n = app.engine.getCurrentNotes(track, notes);
			for (int i = 0; i < n; i++)
				if (notes[i] == key)
					return true;
		}
		return false;
	}

	/** The engine's selected MIDI mapping: RDEngine has no getter for it. */
	private static int midiMapping(RDApp app) {
		// The engine is a Robolectric shadow here, and the mapping is read from the shadow's
		// field.
		return ReflectionHelpers.getField(Shadow.extract(app.engine), "midiMapping");
	}

	@Test
	public void keyboardAtStartPlaysIntoEngineThroughOpenSLThread() throws Exception {
		UsbMidiKeyboard keyboard = new UsbMidiKeyboard(0x0582, 0x0009).plugIn(true);
		final RDApp app = AppLauncher.start(AppLauncher.LANDSCAPE);
		assertTrue(app.midiDeviceOpen);
		assertFalse(app.launchKeyDetected);
		assertEquals(0, midiMapping(app));
		// A USB MIDI packet puts the cable number in the high nibble of its first byte and the
		// code index in the low nibble, 9 for note on. The next three bytes are the MIDI message.
		keyboard.send(0x09, 0x90, 0x3C, 0x64); // cable 0: note on C4
		assertTrue(waitFor(() -> noteHeld(app, 0x3C)));
		keyboard.send(0x08, 0x80, 0x3C, 0x00); // note off
		assertTrue(waitFor(() -> !noteHeld(app, 0x3C)));
	}

	@Test
	public void deviceWithOneDirectionOpensThatDirection() throws Exception {
		UsbMidiKeyboard inOnly = new UsbMidiKeyboard(0x0582, 0x0009, true, false).plugIn(true);
		final RDApp app = AppLauncher.start(AppLauncher.LANDSCAPE);
		assertTrue(app.midiDeviceOpen);
		// An input-only device opens for reading but gives the app no output.
		assertFalse(app.midiIo.canSendMidiOut());
		inOnly.send(0x09, 0x90, 0x3C, 0x64);
		assertTrue(waitFor(() -> noteHeld(app, 0x3C)));
		// unplugged; a LaunchKey that only listens is attached: the app sends it its note
		UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
		Shadows.shadowOf(usbManager).removeUsbDevice(inOnly.device);
		final UsbMidiKeyboard outOnly = new UsbMidiKeyboard(0x1235, 0x35, false, true).plugIn(true);
		// With the first device removed, the output-only device is announced through an attach
		// intent, as the system would deliver it.
		app.onNewIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, outOnly.device));
		assertTrue(app.midiDeviceOpen);
		// A note on for cable 1, which this output device must receive from the app.
		final byte[] noteOnPort1 = { 0x19, (byte) 0x90, 0x0C, 0x7F };
		assertTrue(waitFor(() -> Arrays.equals(noteOnPort1, outOnly.received())));
	}

	@Test
	public void noDeviceOpensNothing() {
		RDApp app = AppLauncher.start(AppLauncher.LANDSCAPE);
		// With no device listed, nothing opens and output stays off.
		assertTrue(app.midiIo.getDeviceList().isEmpty());
		assertFalse(app.midiDeviceOpen);
		assertFalse(app.midiIo.canSendMidiOut());
	}

	@Test
	public void launchKeyAttachedLaterGetsItsMappingAndPlaysThroughJavaThread() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("RD4Prefs", Context.MODE_PRIVATE).edit()
				.putBoolean("audioioOpenSL", false).commit();
		final RDApp app = AppLauncher.start(AppLauncher.PORTRAIT);
		assertFalse(app.midiDeviceOpen);
		final UsbMidiKeyboard launchKey = new UsbMidiKeyboard(0x1235, 0x35).plugIn(true);
		app.onNewIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, launchKey.device));
		assertTrue(app.midiDeviceOpen);
		assertTrue(app.launchKeyDetected);
		// A device with these ids is detected as a LaunchKey, which switches the mapping from 0 to
		// 2.
		assertEquals(2, midiMapping(app));
		final byte[] noteOnPort1 = { 0x19, (byte) 0x90, 0x0C, 0x7F };
		assertTrue(waitFor(() -> Arrays.equals(noteOnPort1, launchKey.received())));
		// Input from it arrives on cable 1, first byte 0x19.
		launchKey.send(0x19, 0x90, 0x30, 0x40); // cable 1: note on
		assertTrue(waitFor(() -> noteHeld(app, 0x30)));
	}

	@Test
	public void deviceWithoutPermissionOpensWhenGranted() throws Exception {
		UsbMidiKeyboard keyboard = new UsbMidiKeyboard(0x0582, 0x0009).plugIn(false);
		RDApp app = AppLauncher.start(AppLauncher.LANDSCAPE);
		// Without permission, the device is listed but not opened for output.
		assertEquals(1, app.midiIo.getDeviceList().size());
		assertFalse(app.midiIo.canSendMidiOut());
		// The user allows it: the system grants the permission and answers the app's request.
		UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
		Shadows.shadowOf(usbManager).addOrUpdateUsbDevice(keyboard.device, true);
		// The grant arrives as the app's own permission broadcast, carrying the device and the
		// granted flag, and the looper run then lets it be handled.
		app.sendBroadcast(new Intent("com.brivirex.midiio.USB_PERMISSION").setPackage(app.getPackageName())
				.putExtra(UsbManager.EXTRA_DEVICE, keyboard.device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
		AppLauncher.run(100);
		assertTrue(app.midiIo.canSendMidiOut());
	}
}
