package com.brivirex.RD4;

/**
 * The app's layout resources, taken from the aapt-made R.
 */
public final class Layout {
	public static final int about = R.layout.about;
	public static final int analog_synth_env = R.layout.analog_synth_env;
	public static final int analog_synth_filter = R.layout.analog_synth_filter;
	public static final int analog_synth_pitch = R.layout.analog_synth_pitch;
	public static final int bassline = R.layout.bassline;
	public static final int beats = R.layout.beats;
	public static final int custom_dialog = R.layout.custom_dialog;
	public static final int custom_dialog_amount = R.layout.custom_dialog_amount;
	public static final int custom_dialog_item = R.layout.custom_dialog_item;
	public static final int custom_dialog_message = R.layout.custom_dialog_message;
	public static final int demo_ad = R.layout.demo_ad;
	public static final int edit_tempo = R.layout.edit_tempo;
	public static final int epiano = R.layout.epiano;
	public static final int fx = R.layout.fx;
	public static final int fx_delay = R.layout.fx_delay;
	public static final int fx_distortion = R.layout.fx_distortion;
	public static final int fx_filter = R.layout.fx_filter;
	public static final int fx_phaser = R.layout.fx_phaser;
	public static final int fx_rack = R.layout.fx_rack;
	public static final int fx_reverb = R.layout.fx_reverb;
	public static final int main = R.layout.main;
	public static final int midi_focus_dialog = R.layout.midi_focus_dialog;
	public static final int mixer = R.layout.mixer;
	public static final int mixer_channel = R.layout.mixer_channel;
	public static final int poly_synth = R.layout.poly_synth;
	public static final int poly_synth_osc = R.layout.poly_synth_osc;
	public static final int popup_bank_select = R.layout.popup_bank_select;
	public static final int popup_fx_assign = R.layout.popup_fx_assign;
	public static final int popup_fx_select = R.layout.popup_fx_select;
	public static final int popup_instrument_select = R.layout.popup_instrument_select;
	public static final int popup_page_select = R.layout.popup_page_select;
	public static final int popup_pattern_mode_select = R.layout.popup_pattern_mode_select;
	public static final int popup_pattern_select = R.layout.popup_pattern_select;
	public static final int rack = R.layout.rack;
	public static final int sequencer = R.layout.sequencer;
	public static final int sequencer_channel = R.layout.sequencer_channel;
	public static final int splash = R.layout.splash;
	public static final int tab_beats = R.layout.tab_beats;
	public static final int tab_empty = R.layout.tab_empty;
	public static final int tab_instrument = R.layout.tab_instrument;
	public static final int tab_mixer = R.layout.tab_mixer;
	public static final int tab_synth = R.layout.tab_synth;
}
