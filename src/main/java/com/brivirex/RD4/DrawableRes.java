package com.brivirex.RD4;

/**
 * The app's drawable resources, taken from the aapt-made R.
 */
public final class DrawableRes {
	public static final int bassline_step_note = R.drawable.bassline_step_note;
	public static final int beat_step_half_on = R.drawable.beat_step_half_on;
	public static final int beat_step_half_on_active = R.drawable.beat_step_half_on_active;
	public static final int beat_step_off = R.drawable.beat_step_off;
	public static final int beat_step_off_active = R.drawable.beat_step_off_active;
	public static final int beat_step_on = R.drawable.beat_step_on;
	public static final int beat_step_on_active = R.drawable.beat_step_on_active;
	public static final int dialog_icon_alert = R.drawable.dialog_icon_alert;
	public static final int dialog_icon_info = R.drawable.dialog_icon_info;
	public static final int display_7segment = R.drawable.display_7segment;
	public static final int icon_analog = R.drawable.icon_analog;
	public static final int icon_bassline = R.drawable.icon_bassline;
	public static final int icon_beats = R.drawable.icon_beats;
	public static final int icon_epiano = R.drawable.icon_epiano;
	public static final int icon_synth = R.drawable.icon_synth;
	public static final int keys_black = R.drawable.keys_black;
	public static final int keys_black_down = R.drawable.keys_black_down;
	public static final int keys_icon_down1 = R.drawable.keys_icon_down1;
	public static final int keys_icon_down2 = R.drawable.keys_icon_down2;
	public static final int keys_icon_down3 = R.drawable.keys_icon_down3;
	public static final int keys_icon_up1 = R.drawable.keys_icon_up1;
	public static final int keys_icon_up2 = R.drawable.keys_icon_up2;
	public static final int keys_icon_up3 = R.drawable.keys_icon_up3;
	public static final int keys_white = R.drawable.keys_white;
	public static final int keys_white_down = R.drawable.keys_white_down;
	public static final int knob_analog = R.drawable.knob_analog;
	public static final int knob_bassline = R.drawable.knob_bassline;
	public static final int knob_small_gray = R.drawable.knob_small_gray;
	public static final int level_fx = R.drawable.level_fx;
	public static final int level_fx_vertical = R.drawable.level_fx_vertical;
	public static final int level_green = R.drawable.level_green;
	public static final int list_selection = R.drawable.list_selection;
	public static final int midi_icon_off = R.drawable.midi_icon_off;
	public static final int piano_roll_overlay_close = R.drawable.piano_roll_overlay_close;
	public static final int piano_roll_overlay_shift_end = R.drawable.piano_roll_overlay_shift_end;
	public static final int piano_roll_overlay_shift_start = R.drawable.piano_roll_overlay_shift_start;
	public static final int piano_roll_overlay_transpose = R.drawable.piano_roll_overlay_transpose;
	public static final int pitch_wheel_alpha = R.drawable.pitch_wheel_alpha;
	public static final int pitch_wheel_anim0 = R.drawable.pitch_wheel_anim0;
	public static final int pitch_wheel_anim1 = R.drawable.pitch_wheel_anim1;
	public static final int pitch_wheel_anim2 = R.drawable.pitch_wheel_anim2;
	public static final int pitch_wheel_anim3 = R.drawable.pitch_wheel_anim3;
	public static final int pitch_wheel_anim4 = R.drawable.pitch_wheel_anim4;
	public static final int pitch_wheel_anim5 = R.drawable.pitch_wheel_anim5;
	public static final int pitch_wheel_anim6 = R.drawable.pitch_wheel_anim6;
	public static final int pitch_wheel_anim7 = R.drawable.pitch_wheel_anim7;
	public static final int pitch_wheel_center = R.drawable.pitch_wheel_center;
	public static final int slider_thumb_mixer = R.drawable.slider_thumb_mixer;
	public static final int tab_mode_1_2 = R.drawable.tab_mode_1_2;
	public static final int tab_mode_1_3 = R.drawable.tab_mode_1_3;
	public static final int tab_mode_1_4 = R.drawable.tab_mode_1_4;
	public static final int tab_mode_1_5 = R.drawable.tab_mode_1_5;
	public static final int tab_mode_1_6 = R.drawable.tab_mode_1_6;
	public static final int tab_mode_1_7 = R.drawable.tab_mode_1_7;
	public static final int tab_mode_1_8 = R.drawable.tab_mode_1_8;
	public static final int tab_mode_random4 = R.drawable.tab_mode_random4;
	public static final int tab_mode_random8 = R.drawable.tab_mode_random8;
	public static final int tab_mode_single = R.drawable.tab_mode_single;
	public static final int xy_controller_thumb = R.drawable.xy_controller_thumb;
}
