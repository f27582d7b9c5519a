/*
 * Declares 161 public static final int constants whose values rise strictly with the character
 * order of their names, from 2131427328 for accent to 2131427500 for yes. Each is a compile-time
 * constant, so Java copies the value into every class that reads it, and a changed value reaches
 * those classes only after they are recompiled. Being constant expressions, they can also serve as
 * switch case labels. The class holds no methods and no other state.
 */
package com.brivirex.RD4;

/**
 * Resource IDs.
 */
public final class ResourceIds {
  /**
   * Lowest value held here; each constant below is larger than the one before it, so a new one
   * keeps that order only if its value falls between its alphabetical neighbours.
   */
  public static final int accent = 2131427328;

  public static final int analog = 2131427329;

  public static final int app_name = 2131427330;

  public static final int attack = 2131427331;

  public static final int bank = 2131427332;

  public static final int bass = 2131427333;

  public static final int bassline = 2131427334;

  public static final int beat_pattern = 2131427335;

  public static final int beats = 2131427336;

  public static final int beats_level = 2131427337;

  /**
   * Its _message partner sits exactly one higher because the longer name sorts directly after it;
   * shift_sequence, transpose_pattern and version_expired pair with their _message names the same
   * way.
   */
  public static final int beta_version_expired = 2131427338;

  public static final int beta_version_expired_message = 2131427339;

  /**
   * Here _message comes before _title, since "message" sorts ahead of "title", so the title holds
   * the higher value (2131427341 against 2131427340); low_latency_setup follows the same order.
   */
  public static final int bluetooth_compatibility_mode_message = 2131427340;

  public static final int bluetooth_compatibility_mode_title = 2131427341;

  public static final int boost_bass = 2131427342;

  public static final int boost_treble = 2131427343;

  public static final int cancel = 2131427344;

  public static final int clear = 2131427345;

  /**
   * clear is 2131427345 and continue_demo is 2131427347, so 2131427346 belongs to no constant in
   * this class, one of 12 such values inside the 173-number span from accent to yes.
   */
  public static final int continue_demo = 2131427347;

  public static final int continue_demo_in = 2131427348;

  public static final int copy_pattern = 2131427349;

  public static final int cut_pattern = 2131427350;

  public static final int cuttoff = 2131427351;

  public static final int decay = 2131427352;

  public static final int delay = 2131427353;

  public static final int delete_recording = 2131427354;

  /**
   * depth is four above delete_recording, leaving 2131427355 through 2131427357 held by no
   * constant here.
   */
  public static final int depth = 2131427358;

  public static final int distortion = 2131427359;

  public static final int down = 2131427360;

  public static final int drive = 2131427361;

  public static final int edit = 2131427362;

  public static final int edit_tempo = 2131427363;

  public static final int empty = 2131427364;

  public static final int enter_recording_title = 2131427365;

  public static final int enter_song_title = 2131427366;

  public static final int enter_title = 2131427367;

  public static final int envmod = 2131427368;

  public static final int epiano = 2131427369;

  public static final int export_loop = 2131427370;

  public static final int export_song = 2131427371;

  public static final int exporting = 2131427372;

  public static final int file_title = 2131427373;

  public static final int filter = 2131427374;

  public static final int follow = 2131427375;

  /**
   * fx skips 2131427376, which no constant in this class holds.
   */
  public static final int fx = 2131427377;

  public static final int get_full_version = 2131427378;

  public static final int glide = 2131427379;

  public static final int length = 2131427380;

  public static final int level = 2131427381;

  public static final int load_song = 2131427382;

  public static final int loading = 2131427383;

  public static final int low_latency_setup_message = 2131427384;

  public static final int low_latency_setup_title = 2131427385;

  /**
   * The five midi_ constants run consecutively from 2131427386 to 2131427390 in sorted order, so
   * midi_foucs_message falls between midi_focus and midi_launchkey.
   */
  public static final int midi_focus = 2131427386;

  public static final int midi_foucs_message = 2131427387;

  public static final int midi_launchkey = 2131427388;

  public static final int midi_more_info = 2131427389;

  public static final int midi_receive_clock = 2131427390;

  public static final int mix = 2131427391;

  public static final int mixer = 2131427392;

  public static final int mode = 2131427393;

  public static final int more_info = 2131427394;

  public static final int msg_export_not_random = 2131427395;

  public static final int msg_only_large_screen = 2131427396;

  public static final int msg_sd_card_not_accesible = 2131427397;

  public static final int mute = 2131427398;

  public static final int no = 2131427399;

  public static final int offset = 2131427400;

  public static final int ok = 2131427401;

  public static final int on = 2131427402;

  public static final int osc1 = 2131427403;

  public static final int osc2 = 2131427404;

  public static final int overwrite = 2131427405;

  public static final int overwrite_song = 2131427406;

  public static final int paste_pattern = 2131427407;

  public static final int pattern = 2131427408;

  public static final int phaser = 2131427409;

  public static final int pitch = 2131427410;

  public static final int position = 2131427411;

  /**
   * The three power_mode_ constants take consecutive values, 2131427412 to 2131427414, ordered
   * audio_on, save_energy, screen_on.
   */
  public static final int power_mode_audio_on = 2131427412;

  public static final int power_mode_save_energy = 2131427413;

  public static final int power_mode_screen_on = 2131427414;

  public static final int preferences = 2131427415;

  public static final int presents = 2131427416;

  public static final int pulse = 2131427417;

  public static final int punch = 2131427418;

  public static final int quantize_pattern = 2131427419;

  public static final int quit = 2131427420;

  public static final int range = 2131427421;

  public static final int rate = 2131427422;

  public static final int really_quit = 2131427423;

  public static final int record = 2131427424;

  public static final int release = 2131427425;

  public static final int resonance = 2131427426;

  public static final int reverb = 2131427427;

  /**
   * The widest step in the class: save_as is eight above reverb, so 2131427428 through 2131427434
   * are held by no constant here.
   */
  public static final int save_as = 2131427435;

  public static final int save_recording = 2131427436;

  public static final int save_recording_title = 2131427437;

  public static final int save_song = 2131427438;

  public static final int saw = 2131427439;

  public static final int select_kit = 2131427440;

  public static final int select_song = 2131427441;

  public static final int send_file = 2131427442;

  public static final int send_file_using = 2131427443;

  public static final int sequencer = 2131427444;

  public static final int set = 2131427445;

  /**
   * Each setting_ name is followed by its _desc partner at one higher, for example setting_open_sl
   * at 2131427458 and setting_open_sl_desc at 2131427459.
   */
  public static final int setting_beats_hihat_gate = 2131427446;

  public static final int setting_beats_hihat_gate_desc = 2131427447;

  public static final int setting_filter_hq_mode = 2131427448;

  public static final int setting_filter_hq_mode_desc = 2131427449;

  public static final int setting_low_latency_audio = 2131427450;

  public static final int setting_low_latency_audio_desc = 2131427451;

  public static final int setting_midi_allocate_device = 2131427452;

  public static final int setting_midi_allocate_device_desc = 2131427453;

  public static final int setting_midi_clock_receive = 2131427454;

  public static final int setting_midi_clock_receive_desc = 2131427455;

  public static final int setting_midi_focus = 2131427456;

  public static final int setting_midi_focus_desc = 2131427457;

  public static final int setting_open_sl = 2131427458;

  public static final int setting_open_sl_desc = 2131427459;

  public static final int setting_power_mode = 2131427460;

  public static final int setting_power_mode_desc = 2131427461;

  /**
   * The settings_ group sorts after every setting_ name, because '_' is below 's' in character
   * order, so it starts at 2131427462, one above setting_power_mode_desc.
   */
  public static final int settings_audio = 2131427462;

  public static final int settings_bassline = 2131427463;

  public static final int settings_beats = 2131427464;

  public static final int settings_midi = 2131427465;

  public static final int shift_sequence = 2131427466;

  public static final int shift_sequence_message = 2131427467;

  public static final int slide = 2131427468;

  public static final int solo = 2131427469;

  public static final int soundcloud_text = 2131427470;

  public static final int soundcloud_upload_description = 2131427471;

  public static final int square = 2131427472;

  public static final int start_stop = 2131427473;

  public static final int status_bar_notification_info_overflow = 2131427474;

  public static final int sustain = 2131427475;

  public static final int synth = 2131427476;

  public static final int tempo = 2131427477;

  public static final int transpose_pattern = 2131427478;

  public static final int transpose_pattern_message = 2131427479;

  public static final int try_it = 2131427480;

  public static final int try_spc = 2131427481;

  public static final int tuning = 2131427482;

  public static final int up = 2131427483;

  public static final int upload_file_soundcloud = 2131427484;

  /**
   * The eight url_ constants take consecutive values from 2131427485 to 2131427492, with each
   * _amazon and _web variant placed directly after its base name.
   */
  public static final int url_full_version = 2131427485;

  public static final int url_full_version_amazon = 2131427486;

  public static final int url_full_version_web = 2131427487;

  public static final int url_homepage = 2131427488;

  public static final int url_midi_more_info = 2131427489;

  public static final int url_try_spc = 2131427490;

  public static final int url_try_spc_amazon = 2131427491;

  public static final int url_try_spc_web = 2131427492;

  public static final int velocity = 2131427493;

  public static final int version = 2131427494;

  public static final int version_expired = 2131427495;

  public static final int version_expired_message = 2131427496;

  public static final int visit_homepage = 2131427497;

  public static final int volume = 2131427498;

  public static final int warmth = 2131427499;

  /**
   * Highest value held here, 172 above accent.
   */
  public static final int yes = 2131427500;
}
