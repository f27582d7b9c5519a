/*
 * Builds the settings screen in code rather than from XML. It creates a root screen with four
 * categories (bassline, beats, audio, MIDI) and attaches checkbox and list preferences to them.
 * Their values are stored in the shared preferences file named RD4Prefs. The home action closes
 * the activity.
 */
package com.brivirex.RD4;

import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.ViewGroup;

@SuppressWarnings("deprecation")
public class Preferences extends PreferenceActivity {

    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any preference is attached, so that every key below reads and writes the
        // RD4Prefs file rather than the default shared preferences.
        getPreferenceManager().setSharedPreferencesName("RD4Prefs");
        
        PreferenceScreen root = this.getPreferenceManager().createPreferenceScreen(this);
        root.setTitle("RD4 Settings");
        // The padding goes on the list's parent container, not on the list itself.
        ViewGroup root_LL = (ViewGroup) this.getListView().getParent();
		root_LL.setPadding(5, 5, 5, 0);
        
        // ############ Bassline Section ############
        
        PreferenceCategory bassline = new PreferenceCategory(this);
        bassline.setTitle(ResourceIds.settings_bassline);
        root.addPreference(bassline);

		// No default value is set, so this checkbox reads as unchecked until the user changes it.
		// The beats and MIDI checkboxes default to true.
		CheckBoxPreference filter_quality = new CheckBoxPreference(this);
		filter_quality.setKey("basslineFilterHQMode");
		filter_quality.setTitle(ResourceIds.setting_filter_hq_mode);
		filter_quality.setSummary(ResourceIds.setting_filter_hq_mode_desc);
		bassline.addPreference(filter_quality);
		
		
		// ############ Beats Section ############
		
		PreferenceCategory beat = new PreferenceCategory(this);
		beat.setTitle(ResourceIds.settings_beats);
		root.addPreference(beat);
		
		CheckBoxPreference hhgate = new CheckBoxPreference(this);
		hhgate.setKey("beatsHihatGate");
		hhgate.setTitle(ResourceIds.setting_beats_hihat_gate);
		hhgate.setSummary(ResourceIds.setting_beats_hihat_gate_desc);
		hhgate.setDefaultValue(true);
		beat.addPreference(hhgate);
		
		// ############ Audio Section ############
        
        PreferenceCategory audio = new PreferenceCategory(this);
        audio.setTitle(ResourceIds.settings_audio);
        root.addPreference(audio);
        
        // These strings are the stored values. They pair by position with the entries given below,
        // so the default "audio_on" matches the second displayed entry.
        String[] power_mode_keys = new String[] { "save_energy", "audio_on", "screen_on" };
        ListPreference power_mode = new ListPreference(this);
        power_mode.setKey("powerMode");
        power_mode.setTitle(ResourceIds.setting_power_mode);
        power_mode.setSummary(ResourceIds.setting_power_mode_desc);
        power_mode.setEntries(new CharSequence[] { getString(ResourceIds.power_mode_save_energy), getString(ResourceIds.power_mode_audio_on), getString(ResourceIds.power_mode_screen_on) });
        power_mode.setDefaultValue(power_mode_keys[1]);
        power_mode.setEntryValues(power_mode_keys);
        audio.addPreference(power_mode);
        
        CheckBoxPreference audio_opensl = new CheckBoxPreference(this);
        audio_opensl.setKey("audioioOpenSL");
        audio_opensl.setTitle(ResourceIds.setting_open_sl);
        audio_opensl.setSummary(ResourceIds.setting_open_sl_desc);
        // OpenSL ES is offered only from Gingerbread (API 9) on. On older systems the checkbox is
        // shown greyed out.
        audio_opensl.setEnabled(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD);
        audio.addPreference(audio_opensl);
        
        CheckBoxPreference audio_lowlatency = new CheckBoxPreference(this);
        audio_lowlatency.setKey("audioioLowLatency");
        audio_lowlatency.setTitle(ResourceIds.setting_low_latency_audio);
        audio_lowlatency.setSummary(ResourceIds.setting_low_latency_audio_desc);
        // Low latency is enabled only from Jelly Bean MR1 (API 17) on.
        audio_lowlatency.setEnabled(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
        audio.addPreference(audio_lowlatency);
        
        // ############ MIDI Section ############
        
        PreferenceCategory midi = new PreferenceCategory(this);
        midi.setTitle(ResourceIds.settings_midi);
        root.addPreference(midi);
        
        CheckBoxPreference midi_connectusb = new CheckBoxPreference(this);
        midi_connectusb.setKey("midiAllocateDevice");
        midi_connectusb.setTitle(ResourceIds.setting_midi_allocate_device);
        midi_connectusb.setSummary(ResourceIds.setting_midi_allocate_device_desc);
        midi_connectusb.setDefaultValue(true);
        midi.addPreference(midi_connectusb);
        
        CheckBoxPreference midi_autofocus = new CheckBoxPreference(this);
        midi_autofocus.setKey("midiAutoFocus");
        midi_autofocus.setTitle(ResourceIds.setting_midi_focus);
        midi_autofocus.setSummary(ResourceIds.setting_midi_focus_desc);
        midi_autofocus.setDefaultValue(true);
        midi.addPreference(midi_autofocus);
        
        CheckBoxPreference midi_clocksync = new CheckBoxPreference(this);
        midi_clocksync.setKey("midiClockSync");
        midi_clocksync.setTitle(ResourceIds.setting_midi_clock_receive);
        midi_clocksync.setSummary(ResourceIds.setting_midi_clock_receive_desc);
        midi_clocksync.setDefaultValue(true);
        midi.addPreference(midi_clocksync);
        
        setPreferenceScreen(root);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// The home action closes the screen. Whatever the item, the method returns false.
    	switch (item.getItemId()) {
    	case android.R.id.home:
    		finish();
    		break;
    	}
    	return false;
    }
}
