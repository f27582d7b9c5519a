/*
 * Named integer constants. Each value is one greater than the one before, starting at 2131492864,
 * except for one step of two before Widget_Compat_NotificationActionContainer. In the code shown,
 * only AboutDialog is read: the AboutDialog class passes it to the Dialog constructor as its
 * theme.
 */
package com.brivirex.RD4;

public final class ViewIds {

	/**
	 * Passed as the theme argument in AboutDialog's constructor, so changing this value changes
	 * the style that dialog is built with.
	 */
	public static final int AboutDialog = 2131492864;
	public static final int AboutFrame = 2131492865;
	public static final int AboutLabel = 2131492866;
	public static final int AboutPlusOneButton = 2131492867;
	public static final int AnalogButton = 2131492868;
	public static final int AnalogButtonBase = 2131492869;
	public static final int AnalogFrame = 2131492870;
	public static final int AnalogGroupOscType = 2131492871;
	public static final int AnalogKnob = 2131492872;
	public static final int AnalogLabel = 2131492873;
	public static final int AnalogOctaveButton = 2131492874;
	public static final int AnalogOscOn = 2131492875;
	public static final int AnalogOscSelect = 2131492876;
	public static final int AnalogOscTypeButton = 2131492877;
	public static final int AnalogPageSelect = 2131492878;
	public static final int AnalogPanel = 2131492879;
	public static final int AnalogPanelFrame = 2131492880;
	public static final int AnalogPitchBender = 2131492881;
	public static final int AnalogPitchBenderFrame = 2131492882;
	public static final int AnalogPositionLed = 2131492883;
	public static final int AnalogTuningRange = 2131492884;
	public static final int AnalogTuningRangeDisplay = 2131492885;
	public static final int AnimationPopup = 2131492886;
	public static final int AnimationPopupBottom = 2131492887;
	public static final int BasslineBottom = 2131492888;
	public static final int BasslineButton = 2131492889;
	public static final int BasslineButtonGroup = 2131492890;
	public static final int BasslineFrame = 2131492891;
	public static final int BasslineKeysGroup = 2131492892;
	public static final int BasslineKnob = 2131492893;
	public static final int BasslineLabel = 2131492894;
	public static final int BasslineOscButton = 2131492895;
	public static final int BasslineOscillatorGroup = 2131492896;
	public static final int BasslineOscillatorSeparator = 2131492897;
	public static final int BasslineStepButton = 2131492898;
	public static final int BasslineSteps = 2131492899;
	public static final int BeatsBeatGroup = 2131492900;
	public static final int BeatsButtonFx = 2131492901;
	public static final int BeatsButtonMute = 2131492902;
	public static final int BeatsChannelButton = 2131492903;
	public static final int BeatsChannelGroup = 2131492904;
	public static final int BeatsChannelSeparator = 2131492905;
	public static final int BeatsFrame = 2131492906;
	public static final int BeatsGroupSpacer = 2131492907;
	public static final int BeatsKnob = 2131492908;
	public static final int BeatsLabel = 2131492909;
	public static final int BeatsStepButton = 2131492910;
	public static final int BeatsStepsSeparator = 2131492911;
	public static final int ContextTabButton = 2131492912;
	public static final int ContextTabButtonMenu = 2131492913;
	public static final int ContextTabButtonPattern = 2131492914;
	public static final int ContextTabButtonSmall = 2131492915;
	public static final int ContextTabRecordButton = 2131492916;
	public static final int ContextTabSelect = 2131492917;
	public static final int ContextTabSequencerButton = 2131492918;
	public static final int ContextTabSpacer = 2131492919;
	public static final int Dialog = 2131492920;
	public static final int DialogButton = 2131492921;
	public static final int DialogButtonBar = 2131492922;
	public static final int DialogButtonBase = 2131492923;
	public static final int DialogButtonHuge = 2131492924;
	public static final int DialogButtonSmall = 2131492925;
	public static final int DialogContent = 2131492926;
	public static final int DialogContentMaxHeight = 2131492927;
	public static final int DialogEditTitle = 2131492928;
	public static final int DialogGroupLabel = 2131492929;
	public static final int DialogHeaderLabel = 2131492930;
	public static final int DialogInput = 2131492931;
	public static final int DialogInputText = 2131492932;
	public static final int DialogInputTitle = 2131492933;
	public static final int DialogLabel = 2131492934;
	public static final int DialogListItem = 2131492935;
	public static final int DialogMessage = 2131492936;
	public static final int DialogText = 2131492937;
	public static final int FxButtonBase = 2131492938;
	public static final int FxFrame = 2131492939;
	public static final int FxKnob = 2131492940;
	public static final int MainContextTab = 2131492941;
	public static final int MainTab = 2131492942;
	public static final int MainTabButton = 2131492943;
	public static final int MainTabInstrumentButton = 2131492944;
	public static final int MainTabPageSelect = 2131492945;
	public static final int MainTabSeparator = 2131492946;
	public static final int BrivirexStyle = 2131492947;
	public static final int MixerChannelGroup = 2131492948;
	public static final int MixerChannelInnerGroup = 2131492949;
	public static final int MixerChannelLabel = 2131492950;
	public static final int MixerChannelSlider = 2131492951;
	public static final int MixerChannelSpacer = 2131492952;
	public static final int MixerChannelsGroup = 2131492953;
	public static final int MixerFrame = 2131492954;
	public static final int MixerFxButton = 2131492955;
	public static final int MixerMuteButton = 2131492956;
	public static final int PanelButtonFx = 2131492957;
	public static final int PanelFxBox = 2131492958;
	public static final int PanelFxButtonGroup = 2131492959;
	public static final int PanelFxController = 2131492960;
	public static final int PanelFxControls = 2131492961;
	public static final int PanelFxFrame = 2131492962;
	public static final int PanelFxGroup = 2131492963;
	public static final int PanelFxLabel = 2131492964;
	public static final int PanelFxLevelMeter = 2131492965;
	public static final int PanelFxPedal = 2131492966;
	public static final int PanelGroup = 2131492967;
	public static final int PanelLabel = 2131492968;
	public static final int PanelLabelGroup = 2131492969;
	public static final int PianoRollKeys = 2131492970;
	public static final int Popup = 2131492971;
	public static final int PopupButton = 2131492972;
	public static final int PopupButtonSmall = 2131492973;
	public static final int PopupEntry = 2131492974;
	public static final int PopupGroup = 2131492975;
	public static final int PopupGroupInstrument = 2131492976;
	public static final int PopupVolumeSlider = 2131492977;
	public static final int PreferencesActionBar = 2131492978;
	public static final int PreferencesTheme = 2131492979;
	public static final int SequencerChannel = 2131492980;
	public static final int SequencerChannelLabel = 2131492981;
	public static final int SequencerLabel = 2131492982;
	public static final int SequencerNumericDisplay = 2131492983;
	public static final int SequencerNumericIncDec = 2131492984;
	public static final int SequencerPatternButton = 2131492985;
	public static final int SequencerSongGroup = 2131492986;
	public static final int SequencerSongModeButton = 2131492987;
	public static final int TextAppearance_Compat_Notification = 2131492988;
	public static final int TextAppearance_Compat_Notification_Info = 2131492989;
	public static final int TextAppearance_Compat_Notification_Info_Media = 2131492990;
	public static final int TextAppearance_Compat_Notification_Line2 = 2131492991;
	public static final int TextAppearance_Compat_Notification_Line2_Media = 2131492992;
	public static final int TextAppearance_Compat_Notification_Media = 2131492993;
	public static final int TextAppearance_Compat_Notification_Time = 2131492994;
	public static final int TextAppearance_Compat_Notification_Time_Media = 2131492995;
	public static final int TextAppearance_Compat_Notification_Title = 2131492996;
	public static final int TextAppearance_Compat_Notification_Title_Media = 2131492997;
	/**
	 * Here the sequence skips 2131492998, so values from this line on sit one higher than a steady
	 * count from the first constant would give.
	 */
	public static final int Widget_Compat_NotificationActionContainer = 2131492999;
	public static final int Widget_Compat_NotificationActionText = 2131493000;
	public static final int Widget_Support_CoordinatorLayout = 2131493001;

}
