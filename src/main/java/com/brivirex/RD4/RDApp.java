/*
 * Runs a four-track music app as an Android activity. It creates a native engine, audio output
 * threads and MIDI input, builds one of two layouts depending on orientation and screen size, and
 * keeps a view for each track's instrument in step with the engine. onCreate only checks the
 * screen and posts the ticker. initEngine creates the engine, audio and MIDI objects, builds the
 * layout, applies defaults and stored preferences, then starts audio and MIDI. Per-track state
 * lives in channelInstruments and instrumentViews, indexed by track 0..3, and pages 2..5 show
 * those tracks. Lifecycle callbacks stop audio and drop the wake lock on pause, restart both on
 * resume, and tear everything down before ending the process on destroy.
 */
package com.brivirex.RD4;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.usb.UsbManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.brivirex.audioio.AudioCallback;
import com.brivirex.audioio.AudioEngine;
import com.brivirex.audioio.JavaAudioThread;
import com.brivirex.audioio.OpenSLThread;
import com.brivirex.controls.ActionDialog;
import com.brivirex.controls.ItemClickListener;
import com.brivirex.midiio.MidiDeviceInfo;
import com.brivirex.midiio.MidiIO;
import com.brivirex.rdengine.RDEngine;
import com.brivirex.utils.DrawableCache;
import com.brivirex.utils.JuceJNIBridge;
import com.brivirex.utils.StreamCopier;
import com.brivirex.utils.TouchDispatcher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class RDApp extends Activity implements View.OnClickListener {

	/**
	 * Set from the orientation given to setupLayout. It is true for the landscape layout, and only
	 * then does showPage drive the pager, tab flipper and MIDI focus.
	 */
	public boolean tabletLayout;
	public boolean mediumScreen;	// flag for large / medium screen (e.g. 7")
	public boolean menuPending;		// for controlling the dynamic context / submenu
	/**
	 * Set by the first initMidi call. onResume re-runs initMidi only once this is true, so MIDI is
	 * never opened before initEngine has run.
	 */
	private boolean midiInitialized;
	public boolean launchKeyDetected = false;

	public JuceJNIBridge nativeBridge;
	/**
	 * Created in initEngine and set to null in onDestroy. Most methods below dereference it
	 * without a check, so they must run between those two points.
	 */
	RDEngine engine;
    private AudioEngine audioDevices;
	MidiIO midiIo;

	boolean audioStarted = false;
	/**
	 * Chooses latency mode 0 (true) or 1 (false) in startAudio when no Bluetooth A2DP output is
	 * active.
	 */
	private boolean lowLatency = false;
	/**
	 * Loaded from "audioioLowLatencySetup" with default true. While true, the first startAudio
	 * shows the low-latency dialog instead of starting audio.
	 */
	private boolean lowLatencySetup = true;
    boolean midiDeviceOpen = false;
    private boolean midiAutoFocus = true;
	/**
	 * "save_energy" holds no wake lock, "audio_on" holds a dim-screen lock, and any other value
	 * holds a bright-screen lock; see setPowerMode.
	 */
	private String powerMode = "audio_on";
	private PowerManager.WakeLock wakeLock;

	/**
	 * Instrument id last built into instrumentViews for each track. refreshInstrument rebuilds a
	 * view only when the engine's id differs from this cache.
	 */
	private int[] channelInstruments = new int[4];
	/**
	 * One view per track. Page numbers map to these as track + 2, so page 4 shows
	 * instrumentViews[2].
	 */
	InstrumentViewBase[] instrumentViews = new InstrumentViewBase[4];

	Mixer mixer;
	Sequencer sequencer;
	private Rack rack;
	FxRackView fxRackView;

	ControlPanelBase pageController;
	private TabEmpty tabEmpty;
	TabMixer tabMixer;
	private ViewFlipper tabFlipper;
	private ViewPager viewPager;

	private AboutDialog aboutDialog;


	static final String[] drumMachineNames = {"606","808","909","CR78","DMX","DPM48","KR55","RX11","RZ1","Linn","Minimal"};
	static final String[] demoSongNames = {"Demo Song - Bar25","Demo Song - Boerlin","Demo Song - Cyberbeat","Demo Song - Electro","Demo Song - Void Minimal","Demo Song - Prism","Demo Song - Revive"};

	/**
	 * Starts at -1 so that the first showPage call always counts as a page change and moves the
	 * view pager.
	 */
	int currentPage = -1;
	boolean initialLoad = true;
	boolean restartRequested;
	/**
	 * 1 selects the OpenSL output thread in startAudio and 0 the Java audio thread. Set from the
	 * "audioioOpenSL" preference.
	 */
	private int audioApi = 0;
	/**
	 * 3 * 1600 = 4800. restartApp sets the same value again.
	 */
	int defaultHoldTime = 3 * 1600;
	protected Handler uiHandler = new Handler();
	protected boolean backLocked = false;
	boolean active = true;
	boolean dirty = false;
	String currentSongName = "";
	boolean recording;
	private int launchCount = 0;
	private int contentVersion = 0;
	public static int tickCount = 0;
	float tempo = 0.f;

	/**
	 * Stores the low-latency choice in RD4Prefs. With resetSetup, the stored setup flag becomes
	 * false, so loadPreferences sets lowLatencySetup to false and the dialog is not offered on
	 * later launches.
	 */
	void setLowLatency( boolean lowLatency, boolean resetSetup )
	{
		SharedPreferences settings = getSharedPreferences("RD4Prefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		this.lowLatency = lowLatency;
		editor.putBoolean("audioioLowLatency", this.lowLatency );
		if (resetSetup)
		{
			editor.putBoolean("audioioLowLatencySetup", false);
		}
		editor.commit();
	}

	// The low-latency question is answered for this session. The stored setup flag, written by
	// setLowLatency, decides whether it is asked again at the next launch.
	void saveSettings()
	{
		lowLatencySetup = false;
	}

	abstract public void setAudioSettings( boolean lowLatency, int rdAppCall);

	/**
	 * Builds a new view only when the engine's instrument for the track differs from
	 * channelInstruments, so repeated calls keep the existing view and its state.
	 */
	private void refreshInstrument( int track )
	{
		int instrument = engine.getChannelInstrument(track);
        if( channelInstruments[track] != instrument)
		{
			channelInstruments[track] = instrument;

			// Ids map to views as follows: 1 Bassline, 2 DrumMachine, 3 AnalogSynth, 4 PolySynth,
			// 5 EPiano. Id 0 leaves the track with no view.
			switch( engine.getChannelInstrument(track))
			{
				case 5:
					instrumentViews[track] = new EPiano(this, track);
					break;
				case 3:
					instrumentViews[track] = new AnalogSynth(this,track);
					break;
				case 1:
					instrumentViews[track] = new Bassline(this,track);
					break;
				case 2:
					instrumentViews[track] = new DrumMachine(this,track);
					break;
				case 4:
					instrumentViews[track] = new PolySynth(this,track);
					break;
				case 0:
					instrumentViews[track] = null;
					break;
			}
			if( instrumentViews[track] != null )
				instrumentViews[track].setEngine(engine);
		}
	}

	/**
	 * Always releases the held lock first, so at most one wake lock is held. onPause passes
	 * "save_energy" to drop it, and onResume passes the stored powerMode to take it again.
	 */
	private void setPowerMode( String mode )
	{
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if( wakeLock != null )
		{
			wakeLock.release();
			wakeLock = null;
		}
		if( mode.compareTo( "save_energy") != 0 )
		{
			int param = mode.compareTo( "audio_on") == 0 ? PowerManager.SCREEN_DIM_WAKE_LOCK : PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
			wakeLock = powerManager.newWakeLock( param, "com.brivirex.RD4:stayingalive");
			wakeLock.acquire();
		}
	}

	private void setupLayout( boolean showMixer)
	{
		// Builds views only in landscape or on screens of at least 752 dp in both directions.
		// Otherwise it leaves every view field untouched.
		if( showMixer || hasMinimumScreenSize() )
		{
			tabletLayout = showMixer;
			// True for widths from 840 dp up to 1279 dp, for example 1000 dp.
			mediumScreen = isTabletSized() && !isXLargeScreen();

			mixer = new Mixer(this);
			sequencer = new Sequencer(this);
			fxRackView = new FxRackView(this);

			mixer.setEngine(engine);
			sequencer.setEngine(engine);
			fxRackView.setEngine(engine);

			// Views must exist before setContentView and the controllers below, because the tab
			// flipper and the page adapter take them from instrumentViews.
			for( int i = 0; i < 4; ++i )
				refreshInstrument( i );

			setContentView( R.layout.main );

			if( showMixer )
			{
				if (isTabletSized())
					pageController = new MixerTabsPanel(this, engine, mediumScreen ? fxRackView : null);	// on medium screens, add the fxRack
				else
					pageController = new MainControlPanel(this, engine, fxRackView);
				pageController.refreshInstruments();
				viewPager = (ViewPager)findViewById( R.id.Views );
				TabPagerAdapter pageAdapter = new TabPagerAdapter(this);
				viewPager.setAdapter( pageAdapter );
				viewPager.setOnPageChangeListener(new TabPageListener(this));
				// Child order is fixed: 0 is the mixer tab, 1 the empty tab, and 2..5 the
				// instrument tabs for tracks 0..3. showPage and setChannelInstrument both index
				// children by this order.
				tabFlipper = (ViewFlipper) findViewById( R.id.Tabs );
				if( tabFlipper != null )
				{
					tabMixer = new TabMixer( this );
					tabMixer.setEngine(engine);
					tabFlipper.addView( tabMixer );
					tabEmpty = new TabEmpty( this);
					tabFlipper.addView( tabEmpty );
					for( int i = 0; i < 4; ++i )
						tabFlipper.addView(instrumentViews[i].getTabBase());
				}
			}
			else
			{
				// Portrait path on large screens: the mixer and sequencer share one flipper, and
				// the rack holds the instrument views. No view pager exists here, so showPage is
				// not driven by it.
				pageController = new MixerTransportPanel( this, engine );
				ViewFlipper mainMixer = (ViewFlipper)findViewById( R.id.MainMixer );
				rack = new Rack( this, engine );
				mainMixer.addView(mixer);
				mainMixer.addView(sequencer);
				rack.setFx( fxRackView );
				((FrameLayout) findViewById(R.id.Rack)).addView( rack );
			}
		}
	} // setupLayout()


	private void initMidi()
	{
		// Opens only the first device in the list. The flags are reset on every call, so a re-run
		// after a USB attach or a resume starts from a closed state.
		midiIo.init();
		midiInitialized = true;
		midiDeviceOpen = false;
		ArrayList<MidiDeviceInfo> deviceList = midiIo.getDeviceList();
		if( !deviceList.isEmpty() )
		{
			engine.selectMidiMapping( 0 ); // start with the default mapping
			MidiDeviceInfo deviceInfo = deviceList.get(0);
			if( midiIo.openDevice( deviceInfo, true, true ))
			{
				audioDevices.setMidiInput( midiIo );
				midiDeviceOpen = true;
			}

			// check if this is a LaunchKey, and switch to its mapping
			launchKeyDetected = false;
			if( deviceInfo.device.getVendorId() == 0x1235 && ( deviceInfo.device.getProductId() == 0x30 || deviceInfo.device.getProductId() == 0x35))
			{
				// a "LAUNCH KEY 25" or "LAUNCHKEY Mini" device..
				launchKeyDetected = true;

				// pop up success msg
				Toast.makeText(this, deviceInfo.device.getProductId() == 0x35 ? "novation LAUNCHKEY Mini detected" : "novation LAUNCHKEY 25 detected", Toast.LENGTH_SHORT).show();

				// After a device matching the vendor and product ids above is found, output goes
				// to port 1, port 1 is mapped to channel 9, and one fixed note-on message is sent
				// before the engine switches to mapping 2.
				midiIo.setMidiOutPort( 1 );
				midiIo.setMidiPortToChannelMapping( 1, 9 );
				midiIo.sendMidiMessage( 0x90, 0x0C, 0x7F, true );

				engine.selectMidiMapping(2);    // switch to the LaunchKey mapping
			}


			if( midiDeviceOpen )
			{
				// Re-sets controls 5 and 110 of each of the four tracks to their current values
				// with the final flag set to true, once a device is open.
				for( int i = 0; i < 4; i++)
				{
					engine.setControl(5,i,0,engine.getControl(5,i,0),true);
					engine.setControl(110,i,0,engine.getControl(110,i,0),true);
				}
			}
		}
	}


	/**
	 * Every call, including the one made when the preferences screen returns, increments and
	 * stores the "runs" count. It also applies power, filter, hi-hat gate and clock settings to
	 * the engine immediately.
	 */
	private void loadPreferences()
	{
		SharedPreferences settings = getSharedPreferences( "RD4Prefs", MODE_PRIVATE) ;
		SharedPreferences.Editor editor = settings.edit();
		contentVersion = settings.getInt( "contentVersion", 0);

		// check if we're in HQ filter mode..
		boolean filterHQMode = settings.getBoolean("basslineFilterHQMode", false);
		engine.setFilterHQMode( filterHQMode? 1 : 0 );

		boolean hihatGateSetting = settings.getBoolean("beatsHihatGate", true);
		engine.setBeatsHihatGate(hihatGateSetting);

		// get app run count
		launchCount = settings.getInt( "runs", 0);
		launchCount++;
		editor.putInt( "runs", launchCount);

		// check power saving setting
		powerMode = settings.getString( "powerMode", powerMode );
		setPowerMode( powerMode );

		// On API level 13, OpenSL is treated as supported unless the manufacturer string matches
		// the one excluded value. On other levels it is supported from API level 10 upward.
		boolean openSLsupported = (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2) ? (Build.MANUFACTURER.compareToIgnoreCase("acer") != 0) : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1);

		boolean openSLenabled = settings.getBoolean( "audioioOpenSL", openSLsupported );
		// The stored value, or the computed default on first run, is written back, so later
		// launches read a fixed choice even if the support test would now differ.
		editor.putBoolean( "audioioOpenSL", openSLenabled );
		audioApi = openSLenabled ? 1 : 0;
		lowLatency = settings.getBoolean( "audioioLowLatency", false);
		lowLatencySetup = settings.getBoolean( "audioioLowLatencySetup", true);
		midiAutoFocus = settings.getBoolean( "midiAutoFocus", true);
		boolean receiveClock = settings.getBoolean( "midiClockSync", true );
		engine.setExternalClockEnabled( receiveClock );
		editor.commit();
	}


	protected abstract boolean canNavigateBack();

	/**
	 * In the landscape layout, a page selects a pager item, a tab flipper child and, for pages
	 * 2..5, the MIDI focus track. In other layouts only currentPage is recorded.
	 */
	public final void showPage(int page)
	{
		if( tabletLayout )
		{
			if (pageController != null)
				pageController.setPage( page );
			if( tabFlipper != null )
			{
				// Page 0 and page 1 both show the mixer tab, which differs only by the sequencer
				// state flag. Pages outside 0..5 show the empty tab.
				switch( page )
				{
					default:
						tabFlipper.setDisplayedChild(1);
						break;
					case 0:
						// With an attached key controller and auto focus on, returning to the
						// mixer sets control 5 to 64.
						if( launchKeyDetected && midiAutoFocus && engine != null ) {
							engine.setControl(5, 0, 0, 64.0f, true );
						}
						engine.setControlValue(6, 0, 0, 0.0f );
						// fallthrough...
					case 1:
						tabFlipper.setDisplayedChild(0);
						tabMixer.setSequencerState( page==1, false );
						break;
					case 2:
					case 3:
					case 4:
					case 5:
						// Pages 2..5 show children 2..5, the instrument tabs. Control 6 gets the
						// track number plus one, e.g. page 3 gives 2.0, while page 0 gives 0.
						tabFlipper.setDisplayedChild(page);
						engine.setControlValue(6, 0, 0, (float)(page - 1) );
						break;
				}
				// Page 6 hides the tab strip entirely, and every other page shows it.
				tabFlipper.setVisibility(page==6?View.GONE:View.VISIBLE);
			}
			// The pager moves and touch listeners are cleared only on a real page change, so
			// calling again with the same page does not reset listeners.
			if( page != currentPage )
			{
				currentPage = page;
				viewPager.setCurrentItem( page, false);
				TouchDispatcher.getInstance().clearListeners();
			}
			switch( page )
			{
				case 2:
				case 3:
				case 4:
				case 5:
					// MIDI focus follows the shown track, for example page 4 sets control 5 to
					// 2.0, which is track 2.
					if( midiAutoFocus && engine != null ) {
						engine.setControl(5, 0, 0, (float) page-2, true );
					}
					break;
				default:
					break;
			}
		}
		else
		{
			currentPage = page;
		}
	}

	abstract public int getDefaultPage();

	/**
	 * Changes the engine's instrument only when it differs, then rebuilds or keeps the view and
	 * refreshes names, rack or pager, mixer, sequencer and tabs. It needs setupLayout to have run,
	 * because it dereferences instrumentViews[track] and, without a rack, viewPager.
	 */
	public final void setChannelInstrument( int track, int instrument, boolean resetDefaults)
	{
		if( engine.getChannelInstrument(track) != instrument)
			engine.setChannelInstrument(track, instrument );
		refreshInstrument(track);
		// Resets only the given track: bank 0, pattern 0 cleared, and pattern mode back to 0 in
		// both the control and the engine.
		if( resetDefaults )
		{
			instrumentViews[track].setDefaults();
			engine.selectBank(track, 0, false );
			engine.selectPattern(track, 0 );
			engine.clearPattern(track, 0, 0); // remove potential old data
			engine.setControlValue(20, track, 0, 0.0f);	// reset pattern mode to normal
			engine.setPatternMode( track, 0 ); // and reset engine patternmode as well
		}

		// refresh track names
		for( int t = 0; t < 4; t++ ) {
		    String name = RDEngine.getInstrumentName( engine.getChannelInstrument(t));
		    engine.storeKitName( t, name);
		}
		// If tracks 0 and 1 both hold id 3, then at t=1 the count is 2, track 0 is named "<name>
		// 1" and track 1 "<name> 2". A third copy on track 2 renames track 1 to " 2" again and
		// names track 2 " 3".
		for( int instId : RDEngine.instrumentIds )
		{
			int count = 0;
			int lastTrackId = -1;
			String name = RDEngine.getInstrumentName( instId );
			for( int t = 0; t < 4; t++ )
			{
				if( engine.getChannelInstrument( t ) == instId )
				{
					count++;
					if( count > 1)
					{
						engine.storeKitName( lastTrackId, name + " " + String.valueOf(count-1));
						engine.storeKitName( t, name + " " + String.valueOf(count));
					}
					lastTrackId = t;
				}
			}
		}

		instrumentViews[track].onShow();
		// The portrait layout updates the rack's instrument slot. The landscape layout instead has
		// the pager adapter rebuild its pages from the new views.
		if( rack != null)
		{
			rack.setInstrument(track, instrumentViews[track]);
			rack.refreshLabels();
		}
        else
			viewPager.getAdapter().notifyDataSetChanged();

		if( mixer != null)
            mixer.refresh();
		if( sequencer != null)
            sequencer.refresh();
		if( pageController != null )
            pageController.refreshInstruments();

		// Removing child 2 four times drops the old instrument tabs, because each removal shifts
		// the next one into index 2. The mixer and empty tabs at 0 and 1 stay in place.
		if( tabFlipper != null )
		{
			for( int i = 0; i < 4; ++i )
				tabFlipper.removeViewAt(2);
			for( int i = 0; i < 4; ++i )
				tabFlipper.addView(instrumentViews[i].getTabBase());
		}
	}

	public final void setTempo( float bpm )
	{
		// Clamped to the range 20..250 BPM, for example 300 becomes 250 and 10 becomes 20.
		tempo = bpm < 20.f ? 20.f : (bpm > 250.f ? 250.f : bpm);
		engine.setTempo(tempo);
		if( pageController != null )
            pageController.refreshTempoText();
		if( tabMixer != null )
            tabMixer.updateTempoText();
	}

	public final void setPlaying(boolean playing)
	{
		// Control 1 gets 1.0 for playing and 0.0 for stopped.
		engine.setControlValue(1, 0, 0, playing?1.0f: 0.0f);
		if( pageController != null )
            pageController.refreshPlayState();
		if( tabMixer != null )
            tabMixer.updatePlayState();
	}


	public final boolean loadDrumKit( int track, String kitName )
	{
		// The track must currently hold a drum machine (id 2), otherwise the cast throws
		// ClassCastException.
		return ((DrumMachine)instrumentViews[track]).loadKit( kitName );
	}


	/**
	 * Clears controls 11 and 20 and sets control 10 to 0.75 on all four tracks, then installs the
	 * default instruments with their own defaults.
	 */
	private void resetDefaults()
	{
		for( int t = 0; t < 4; ++t )
		{
			engine.setControlValue(11, t, 0, 0.f);
			engine.setControlValue(10, t, 0, 0.75f);
			engine.setControlValue(20, t, 0, 0.f);
		}
		// Default setup is AnalogSynth on tracks 0 and 1, Bassline on track 2 and DrumMachine on
		// track 3.
		setChannelInstrument(0, 3, true );
		setChannelInstrument(1, 3, true );
		setChannelInstrument(2, 1, true );
		setChannelInstrument(3, 2, true );
		for( int t = 0; t < 4; ++t )
			engine.setControlValue(310, t, 0, 0.f);
	}


	/**
	 * Returns false when neither name.rd4 nor name.rd3x exists in the songs folder, and changes
	 * nothing in that case. "New Song" is not a file and only resets defaults.
	 */
	public final boolean loadSong( String name )
	{
		boolean success = true;
		if( "New Song".compareTo( name ) == 0 )
		{
			currentSongName = "";
			resetDefaults();
		}
		else
		{
			File internalPath = getFilesDir();
			File songs = new File( internalPath, "RD4/songs/" );
			File file = new File( songs, name + ".rd4");
			boolean rd3 = false;
			// A .rd4 file takes priority. Only when it is missing is the .rd3x file of the same
			// name tried.
			if( !file.exists())
			{
				// check rd3 loading
				file = new File( songs, name + ".rd3x" );
				if( file.exists() )
				{
					rd3 = true;
				}
				else {
					return false;
				}
			}
			if( rd3 )
				resetDefaults();	// clear the previous song before loading a .rd3x song
			// success is the negation of readSong's result. Whatever the result, the views below
			// are rebuilt from the engine and currentSongName is set.
			success = !engine.readSong( file.getAbsolutePath());

			// Rebuilds views for whatever instruments the song file set, without resetting their
			// patterns.
			for( int t = 0; t < 4; t++ )
				setChannelInstrument( t, engine.getChannelInstrument( t ), false );
			if( pageController != null )
                pageController.refreshAll();
			if( tabMixer != null )
                tabMixer.refresh();
			fxRackView.refresh();
			currentSongName = name;
		}
		return success;
	}


	// The first tick's setup: initEngine reads the preferences, and later ticks keep the UI in
	// step instead of starting the engine again.
	final void setupFromPrefs()
	{
		initialLoad = false;
	}


	/**
	 * Does nothing when the activity is finishing. Order matters: the engine must exist before the
	 * layout, because setupLayout and resetDefaults call into it and into the views. Preferences
	 * must be loaded before startAudio reads audioApi and lowLatency.
	 */
	public final void initEngine()
	{
		if( !isFinishing())
		{
			engine = new RDEngine();
			engine.init( nativeBridge, getApplicationInfo().publicSourceDir, getApplicationInfo().dataDir );
			engine.setTempo(128.0f);
			audioDevices = new AudioEngine(this);
			midiIo = new MidiIO(this);
			int orientation = getResources().getConfiguration().orientation;
			// Landscape selects the tablet layout with pager and tabs, and portrait selects the
			// rack layout.
			setupLayout(orientation == Configuration.ORIENTATION_LANDSCAPE);
			resetDefaults();
			setAudioSettings(false, -1 );
			loadPreferences();
			// After the fifth run the delay is 0 up to run 14. From run 15 it is (runs-15)/3 in
			// integer division, so run 21 gives 2.
			if( launchCount > 5 )
			{
				int delay = launchCount < 15 ? 0 : ((launchCount-15)/3);
				setAudioSettings(true, delay);
			} else {
				setAudioSettings(false, -1);
			}
			// Demo songs are copied while the stored contentVersion is below 12. copyDemoSongs
			// stores 12, so this happens once.
			if( contentVersion < 12 )
				copyDemoSongs();
			startAudio();
			initMidi();
			showPage( 0 );
			setPlaying(false);
			uiHandler.postDelayed( new SelectFirstTabTask(this), 10);
		} // not finishing
	}


	/**
	 * Restarts output from scratch on each call. onResume calls it again after onPause has stopped
	 * the device.
	 */
	public final void startAudio()
	{
		int latencyMode = 0;
        AudioEngine audio = audioDevices;
        AudioCallback callback = engine;
        int api = audioApi;
        int rate = 44100;

		// A Bluetooth A2DP output forces latency mode 2 and skips the low-latency question. The
		// notice dialog appears only before audio has started for the first time.
		if( audio.audioManager.isBluetoothA2dpOn())
		{
			if( !audioStarted )
			{
				// activate buffer delay method for bt headsets
				ActionDialog dialog = new ActionDialog( this );
				dialog.setTitle( ResourceIds.bluetooth_compatibility_mode_title);
				dialog.setIcon( R.drawable.dialog_icon_alert );
				dialog.setMessage( ResourceIds.bluetooth_compatibility_mode_message);
				dialog.setPositiveButton(ResourceIds.ok, null);
				dialog.show();
			}
			latencyMode = 2;
		}
		else
		{
			// On the first start with the question still pending, a supported device gets the
			// dialog after 600 ms and returns early. audioStarted then stays false, so onResume
			// will not restart audio until the dialog path starts it.
			if( !audioStarted && lowLatencySetup )
			{
				if( audioDevices.isLowLatencySupported() )
				{
					// start dialog
					uiHandler.postDelayed( new LowLatencyDialogTask(this), 600);
					return;
				}
				else
					setLowLatency( false, true );
			}
			latencyMode = lowLatency ? 0 : 1;
		}
		// OpenSL uses the device's native rate only when it is 44100 or 48000, so 96000 falls back
		// to 44100. The Java thread always uses 44100.
		if( api == 1 )
		{
            rate = audio.getNativeSampleRate();
            if (rate != 44100 && rate != 48000)
                rate = 44100;
		}

		// restart the audio thread with the chosen api and sample rate
		audio.outputLatency = latencyMode;
		// The device is stopped before its fields are reassigned, so a running thread never sees a
		// half-changed configuration.
		audio.stop();
		audio.callback = callback;
		audio.backend = api;
		audio.sampleRate = rate;
		audio.lowLatencyPreferred = true;
		audio.channelCount = 0;
		// Threads start only if the engine accepts the sample rate. audioStarted is still set
		// below when it does not.
		if( callback.setSampleRate( audio.sampleRate ) )
		{
			audio.running = true;
			if( audio.backend == 1 )
			{
				audio.openSlThread = new OpenSLThread( audio, audio.callback, audio.sampleRate, audio.lowLatencyPreferred, audio.channelCount, audio.outputFormat, audio.outputLatency, audio.getFramesPerBuffer() );
				audio.openSlThread.start();
			}
			else
			{
				audio.javaThread = new JavaAudioThread( audio, audio.callback, audio.sampleRate, audio.lowLatencyPreferred, audio.channelCount, audio.outputFormat );
				audio.javaThread.start();
			}
			// Input starts only when input is enabled and channelCount is positive. For OpenSL
			// only a request flag is set, and a pending stop request blocks it.
			if( audio.inputEnabled && audio.channelCount > 0 )
			{
				if( audio.backend == 1 )
				{
					if( audio.openSlThread != null )
					{
						OpenSLThread openSLThread = audio.openSlThread;
						if( !openSLThread.stopRecordRequested )
							openSLThread.recordRequested = true;
					}
				}
				else if( audio.javaThread != null )
				{
					JavaAudioThread javaThread = audio.javaThread;
					if( javaThread.sampleRate != 0 && !javaThread.stopRecordRequested )
					{
						// The Java path builds a mono 16-bit PCM microphone recorder at the
						// thread's sample rate, and only when a positive record buffer size is
						// known.
						if( javaThread.recordBufferSize > 0 )
							javaThread.recorder = new AudioRecord( MediaRecorder.AudioSource.MIC, javaThread.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, javaThread.recordBufferSize );
						javaThread.startRecordRequested = true;
					}
				}
			}
		}
		audioStarted = true;
	}


	/**
	 * Creates RD4/songs under the app's files directory and copies each demo asset name.rd4 into
	 * it. Any IOException is skipped, and the content version is stored as 12 even when a copy
	 * fails.
	 */
	private void copyDemoSongs()
	{
		File internalPath = getFilesDir();
		File songFolder = new File( internalPath, "RD4/");
		songFolder.mkdir();
		try {
			File noMedia = new File( songFolder, ".nomedia");	// prevent this directory from being indexed and shown in other applications
			noMedia.createNewFile();
		}
		catch(IOException e) {
		}
		File output;
		File songs = new File( songFolder, "songs/");
		songs.mkdir();
		for( int i = 0; i < demoSongNames.length; ++i )
		{
			try {
				output = new File( songs, demoSongNames[i] + ".rd4");
				StreamCopier.copyStream(getAssets().open( demoSongNames[i] + ".rd4"), output);
			}
			catch(IOException e) {
			}
		}
		SharedPreferences settings = getSharedPreferences( "RD4Prefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("contentVersion", 12 );
		editor.commit();
	}


	/**
	 * The dispatcher sees each touch first. A null result means it consumed the event, which is
	 * then reported as handled without reaching the views.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		ev = TouchDispatcher.getInstance().dispatchTouch(ev);
		if( ev == null )
			return true;
		else
			return super.dispatchTouchEvent(ev);
	}


	public final void showAboutDialog()
	{
		aboutDialog = new AboutDialog(this);
		aboutDialog.show();
	}


	public final void restartApp()
	{
		backLocked = false;
		setAudioSettings(false, -1 );
		if( restartRequested )
			android.os.Process.killProcess( android.os.Process.myPid() );
		defaultHoldTime = 3 * 1600; // reset hold time
	}


	/**
	 * Dialog.show returns at once, so the dispatcher is off only while the dialog is built and
	 * shown. It is enabled again before any touch on the dialog arrives.
	 */
	public final void showTempoDialog()
	{
		TouchDispatcher.getInstance().enabled = false;
		TempoDialog dialog = new TempoDialog(this);
		dialog.engine = engine;
		dialog.setTempo(engine.getTempo(), 0, false );
		dialog.receiveClockCheck.setChecked(engine.isExternalClockEnabled());
		dialog.show();
		TouchDispatcher.getInstance().enabled = true; // restore touch dispatcher
	}


	/**
	 * Both sides must reach 752 dp. For example, 1920x1200 px at density 2.0 gives 960x600 dp and
	 * fails on the height.
	 */
	public final boolean hasMinimumScreenSize()
	{
		DisplayMetrics dispMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dispMetrics);

		final int MINIMUM_DP_SCREENSIZE = 752;
		int wdp = (int)(dispMetrics.widthPixels/ dispMetrics.density);
		int hdp = (int)(dispMetrics.heightPixels/ dispMetrics.density);
		return wdp >= MINIMUM_DP_SCREENSIZE && hdp >= MINIMUM_DP_SCREENSIZE;
	}


	/**
	 * Uses the current configuration's width in dp, so the answer can change with orientation.
	 */
	public final boolean isTabletSized()
	{
		return getResources().getConfiguration().screenWidthDp >= 840;
	}


	public final boolean isXLargeScreen()
	{
		return getResources().getConfiguration().screenWidthDp >= 1280;
	}

	// Overrides
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent intent )
	{
		// Request code 1 is the preferences screen opened from the options menu, and its return
		// reloads all stored settings into the engine.
		switch( requestCode )
		{
			case 1:
				loadPreferences();
				break;
			default:
				super.onActivityResult(requestCode, resultCode, intent);
				break;
		}
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if( id == R.id.SoundCloudIcon || id == R.id.LabelUploadSoundCloud)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.drumapp.example/soundcloud"));
			startActivity( intent );
		}
	}
    
    @Override
	public void onConfigurationChanged( Configuration newConfig )
    {
		super.onConfigurationChanged(newConfig);
		// Ignored before audio has started, because the layout is first built by initEngine. After
		// that, all views are dropped and rebuilt for the new orientation from the engine's
		// current state.
		if( audioStarted )
		{
			DrawableCache.clearCache();
			TouchDispatcher.getInstance().clearListeners();
			
			pageController = null;
			tabFlipper = null;
			rack = null;
	
			for( int t = 0; t < 4; ++t )
			{
				// Zeroing the cache makes refreshInstrument see a mismatch and build a fresh view
				// for each track.
				channelInstruments[t] = 0;
				instrumentViews[t] = null;
			}
	
			int orientation = newConfig.orientation;
			setupLayout(orientation == Configuration.ORIENTATION_LANDSCAPE);
			for( int t = 0; t < 4; ++t )
				setChannelInstrument( t, engine.getChannelInstrument(t), false );
			showPage( 0 );
		}
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before super.onCreate and setContentView add content,
        // or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // Screens under 752 dp in either direction are locked to landscape, which is the only
        // orientation in which setupLayout builds views for them.
        if( !hasMinimumScreenSize() )
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

		setContentView( R.layout.splash );
		ActionBar actionBar = getActionBar();
		if( actionBar != null ) {
			actionBar.setDisplayUseLogoEnabled(true);
		}

        DrawableCache.init( getResources() );
		//check screen size
		int screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		boolean screenSizeIncompatible = false;

		// Incompatible cases are API levels below 13, small screens, and normal-size screens below
		// high density. Large and extra-large screens always pass.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 )
		{
			if( screenLayout != Configuration.SCREENLAYOUT_SIZE_SMALL )
			{
				if (screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL )
				{
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					if( metrics.densityDpi < DisplayMetrics.DENSITY_HIGH )
						screenSizeIncompatible = true;
				}
			}
			else
				screenSizeIncompatible = true;
		}
		else
			screenSizeIncompatible = true;

		if( screenSizeIncompatible )
		{
			TextView message = new TextView(this);
			message.setLinksClickable( true );
			message.setAutoLinkMask(Linkify.WEB_URLS);
			message.setText(ResourceIds.msg_only_large_screen);
			message.setTextSize(18);
			message.setPadding(20,20,20,20);
			message.setTextColor(0xFFf0f0f0);
			message.setLinkTextColor(0xFFf2b509);

			ActionDialog dialog = new ActionDialog( this );
			dialog.setContentView( message );
			dialog.setIcon( R.drawable.dialog_icon_alert );
			// Dismissing or cancelling the notice finishes the activity. Compatible devices
			// instead post the ticker after 400 ms.
			dialog.setNegativeButton( ResourceIds.ok, new FinishClickListener(this) );
			dialog.setOnCancelListener( new FinishCancelListener(this) );
			dialog.show();
		}
		else
			uiHandler.postDelayed( ticker, 400);	// small delay to show splash
    }


	/**
	 * Created with the activity instance, so it exists before onCreate posts it.
	 */
	private Runnable ticker = new PlaybackTicker(this);
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mixer_menu, menu);
        return true;
    }
    
    @Override
    public void onDestroy()
    {
    	// Teardown runs in dependency order: MIDI is detached from audio before it is
    	// deinitialised, audio threads stop before the engine that feeds them is freed, and the
    	// wake lock is released last. Then the process is ended.
    	Log.i( "RD4", "onDestroy Midi" );
    	if( midiIo != null )
    	{
        	midiDeviceOpen = false;
    		audioDevices.setMidiInput(null);
    		midiIo.deinit();
    		midiIo = null;
    	}
    	Log.i( "RD4", "onDestroy Audio" );
    	if( audioDevices != null )
    	{
    		audioDevices.stop();
    		audioDevices = null;
    	}
    	audioStarted = false;
    	Log.i( "RD4", "onDestroy Engine" );
    	if( engine != null )
    	{
    		engine.deinit();
    		engine = null;
    	}
    	Log.i( "RD4", "onDestroy WakeLock" );
    	if( wakeLock != null )
    	{
    		wakeLock.release();
    		wakeLock = null;
    	}
    	
    	Log.i( "RD4", "onDestroy Super" );
        super.onDestroy();

        android.os.Process.killProcess( android.os.Process.myPid() );
    }
    
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
    	// Back is always consumed, even while backLocked is set. The steps are, in order: close
    	// the about dialog, leave a page or its edit mode, dismiss a page popup, and finally ask
    	// whether to quit.
    	if( keyCode == KeyEvent.KEYCODE_BACK )
    	{
    		if( !backLocked)
    		{
    			if( aboutDialog != null && aboutDialog.isShowing() )   		
    				aboutDialog.cancel();
    			else if( currentPage != 0 )
    			{
    				// On an instrument page whose view is in edit mode, back only leaves edit mode.
    				// Other non-zero pages return to page 0.
    				if(((currentPage < 2 || currentPage > 5) || !instrumentViews[currentPage-2].leaveEditMode()))
    					showPage(0);
    			}
    			else if( !pageController.dismissPagePopup() )
    			{
					ActionDialog dialog = new ActionDialog( this );
					dialog.setIcon( R.drawable.dialog_icon_alert );
					dialog.setTitle( ResourceIds.quit );
					dialog.setMessage(ResourceIds.really_quit);
					dialog.setPositiveButton( ResourceIds.yes, new ExitConfirmListener(this) );
					dialog.setNegativeButton( ResourceIds.no, null );
					dialog.show();
    			}
    		}
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }


	@Override
	public void onNewIntent( Intent intent)
	{
		// check for newly attached midi devices
		if( intent != null ) {
			String action = intent.getAction();
			// A USB attach re-runs initMidi, which opens the first listed device. Nothing happens
			// before midiIo exists.
			if( UsbManager.ACTION_USB_DEVICE_ATTACHED.equals( action ) )
			{
				if( midiIo != null )
				{
					initMidi();
				}
			}
		}
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
		if(itemId == android.R.id.home)
        {
        	showAboutDialog();
            return true;
        }
        else if(itemId == R.id.load_song )
        {
        	// Lists file names in RD4/songs without their extensions. ".rd3x" is stripped before
        	// ".rd3" is replaced, so "Beat.rd3" shows as "Beat (RD3)".
        	File internalPath = getFilesDir();
			File songs = new File( internalPath, "RD4/songs/");
			List<String> songNames=new ArrayList<String>();
			if( songs.exists() )
			{
	            String[] songFiles = songs.list();
				for( String fileName : songFiles )
					songNames.add(fileName.replace(".rd4","").replace(".rd3x","").replace(".rd3"," (RD3)"));
			}
			Collections.sort(songNames, String.CASE_INSENSITIVE_ORDER);
			// "New Song" is inserted after sorting, so it stays first. loadSong treats that exact
			// string as a reset.
			songNames.add( 0, "New Song" );
			String[] songChoices=new String[songNames.size()];
			songNames.toArray(songChoices);
			ActionDialog dialog = new ActionDialog( this );
            dialog.setTitle(ResourceIds.select_song);
			StringChoiceListener stringChoiceListener = new StringChoiceListener( this, songChoices );

			ListView songListView = new ListView( dialog.getContext() );
			songListView.setAdapter(new ArrayAdapter<CharSequence>( dialog.getContext(), R.layout.custom_dialog_item, songChoices));
			songListView.setSelector( R.drawable.list_selection );    	
			songListView.setOnItemClickListener(new ItemClickListener(dialog,  stringChoiceListener));
			
			dialog.setContentView( songListView );
            dialog.show();
            return true;
        }
        else if( itemId == R.id.save_song )
        {
        	showAboutDialog();
        }
        else if( itemId == R.id.export_loop )
        {
        	showAboutDialog();
        }
        else if( itemId == R.id.preferences )
        {
        	Intent myIntent = new Intent()
			.setClass(this, Preferences.class);
        	// Request code 1 makes onActivityResult reload the preferences when this screen
        	// returns.
        	startActivityForResult(myIntent, 1);
        }
        else
        	return super.onOptionsItemSelected(item);
        return true;
    }
    
    @Override
    public void onPause()
    {
    	// Stopping audio here pairs with onResume, which restarts it only if audioStarted is still
    	// set.
    	if( audioDevices != null )
    		audioDevices.stop();
    	setPowerMode("save_energy"); // release the wake lock
    	super.onPause();
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
	{
    	menu.clear();
    	MenuInflater inflater = getMenuInflater();
    	// menuPending gives one call a page-specific menu. Pages 2..5 use the instrument view's
    	// menu, pages 0 and 1 the mixer menu, and any other page gets an empty menu. Later calls
    	// fall back to the mixer menu.
    	if( menuPending )
    	{
    		menuPending = false;
    		if( currentPage == 2 || currentPage == 3 || currentPage == 4 || currentPage == 5)
    		{
    			int track = currentPage - 2;
    			inflater.inflate(instrumentViews[track].getMenuResId(), menu);
    		}
    		else if( currentPage == 0 || currentPage == 1)
    			inflater.inflate(R.menu.mixer_menu, menu);
    	}
    	else
    		inflater.inflate(R.menu.mixer_menu, menu);
        return true;
    }


	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
	{
		switch( requestCode )
		{
			// On request 74, the demo songs are copied only when the first permission is granted.
			// A denial is only logged.
			case 74:
			{
				if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
				{
					Log.i("RD4", "WRITE EXTERNAL STORAGE granted.");
					copyDemoSongs();
				}
				else
				{
					Log.i("RD4", "WRITE EXTERNAL STORAGE DENIED!");
				}
				return;
			}
		}
	}
	
    @Override
    public void onResume()
    {
        super.onResume();
    	// Audio and MIDI are restarted only if they were started before, so the first start still
    	// goes through initEngine.
    	if( audioStarted && audioDevices != null )
    		startAudio();
    	if( midiInitialized && midiIo != null )
    		initMidi();
    	setPowerMode(powerMode); // reacquire the wake lock
    }
    
    @Override
    protected void onStart()
    {
      super.onStart();
    }
    
    @Override
    protected void onStop()
    {
      super.onStop();
    }

}
