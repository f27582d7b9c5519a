/*
 * Four-channel mixer page whose strips are inflated and wired in setEngine, so refresh,
 * updateMeters, clicks and slider moves all need it called first. Each strip maps to engine
 * controls of its channel: 10 the level, 11 mute, 20 the effect assignment (0 none, 1 to 4 for an
 * effect). Slider moves and button clicks write those controls, refresh copies level, mute and kit
 * names back, and updateMeters polls levels and assignment. Solo state is not written to the
 * engine; setMute derives it from which channels are muted.
 */
package com.brivirex.RD4;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivirex.controls.PositionListener;
import com.brivirex.controls.Slider;
import com.brivirex.rdengine.RDEngine;

public class Mixer extends FrameLayout implements View.OnClickListener, PositionListener {
	private TextView[] channelLabels = new TextView[4];
	private Button[] muteButtons = new Button[4];
	private Button[] soloButtons = new Button[4];
	private Button[][] fxAssignButtons = new Button[4][4];
	Slider[] levelSliders = new Slider[4];
	/**
	 * Last assignment shown per channel, 0 for none; updateMeters compares against it so buttons
	 * repaint only when the engine's value changes.
	 */
	private int[] assignedFx = new int[4];
	private LinearLayout[] channelViews = new LinearLayout[4];
	private InstrumentSelectPopup[] instrumentSelectors = new InstrumentSelectPopup[4];
	private RDEngine engine;
	protected RDApp app;
	// ---------------------------------------------------------------------------
	public Mixer(Activity context) {
		super(context);
		app = (RDApp) context;
		LayoutInflater inflater = context.getLayoutInflater();
		inflater.inflate(R.layout.mixer, this);
	}
	// ---------------------------------------------------------------------------
	public final void refresh() {
		for(int i=0; i<4; i++) {
			channelLabels[i].setText(engine.getKitName(i));
			// A slider being dragged keeps its position so the engine does not pull it back
			// mid-drag.
			if (!levelSliders[i].touched)
				levelSliders[i].setPosition(0, engine.getControl(10, i, 0), false);
			float ctrlMute = engine.getControl(11, i, 0);			
			// Going through setMute writes the same value back and recomputes the solo highlight.
			setMute(i, ctrlMute != 0);
			instrumentSelectors[i].engine = engine;
		}
	}
	// ---------------------------------------------------------------------------
	@Override
	public final void onPositionChanged(View caller, float pos) {
		for(int i=0;i<4; i++) {
			if (caller == levelSliders[i]) {
				engine.setControlValue(10, i, 0, pos);
				break;
			}
		}
	}
	// ---------------------------------------------------------------------------
	private void setFxAssignment(int index, int assignment) {
		assignedFx[index] = assignment;
		engine.setControlValue(20, index, 0, assignment);
		fxAssignButtons[index][0].setSelected(assignment == 1);
		fxAssignButtons[index][1].setSelected(assignment == 2);
		fxAssignButtons[index][2].setSelected(assignment == 3);
		fxAssignButtons[index][3].setSelected(assignment == 4);
	}
	// ---------------------------------------------------------------------------
	public final void updateMeters() {
		for(int i=0; i<4; i++) {
			// Axis 1 carries the live channel level, separate from the axis 0 thumb that sets
			// control 10.
			levelSliders[i].setPosition(1, engine.getChanLevel(i), false);
			int assignment = (int)engine.getControl(20, i, 0);
			if (assignment != assignedFx[i])
				setFxAssignment(i, assignment);
		}
	}
	// ---------------------------------------------------------------------------
	private int soloChannel = -1;
	public void setSolo(int ch, boolean enable) {
		if (enable) {
			soloChannel = ch;
			// Each setMute also recomputes soloChannel; after the last one three channels are
			// muted, so it ends equal to ch.
			for (int i=0; i<4; i++) {
				if (i == ch) {
					setMute(i, false);
					soloButtons[i].setSelected(true);
				}
				else {
					setMute(i, true);
					soloButtons[i].setSelected(false);
				}
			}
		}
		else {
			soloChannel = -1;
			for (int i=0; i<4; i++) {
				setMute(i, false);
				soloButtons[i].setSelected(false);
			}
		}
	}
	// ---------------------------------------------------------------------------
	@Override
	public void onClick(View v) {

		// Labels open the matching instrument page: channel 0 opens page 2, channel 3 page 5.
		for (int i=0; i<4; i++) {
			if (v == channelLabels[i]) {
				app.showPage(i+2);
				break;
			}

			if (v == soloButtons[i]) {
				boolean set = !soloButtons[i].isSelected();
				setSolo(i, set);
				break;
			}
			if (v == muteButtons[i]) {
				boolean set = !muteButtons[i].isSelected();
				setMute(i, set);
				break;
			}

			for (int f=0; f<4; f++) {
				if (v == fxAssignButtons[i][f]) {
					int newAssignment = f + 1;
					// Clicking the lit button clears it: on a channel assigned 2, clicking the
					// second button (f 1) sends 0.
					if (assignedFx[i] == newAssignment)
						newAssignment = 0;
					setFxAssignment(i, newAssignment);
					break;
				}
			}
		}
	}
	// ---------------------------------------------------------------------------
	public void setMute(int ch, boolean set) {
		muteButtons[ch].setSelected(set);
		muteButtons[ch].setTextColor(set ? Color.RED : Color.BLACK);
		engine.setControlValue(11, ch, 0, set ? 1.0f : 0.0f);
		int muteCnt = 0;
		for (int i=0; i<4; i++) {
			float mute = engine.getControl(11, i, 0);
			if (mute != 0)
				muteCnt++;
		}
		// Exactly three muted channels make the fourth the solo channel: with 0, 1 and 3 muted,
		// soloCh is 2. Any other count clears the solo highlight.
		int soloCh = -1;
		if (muteCnt == 3) {
			for (int i=0; i<4; i++) {
				float mute = engine.getControl(11, i, 0);
				if (mute == 0.0f) {
					soloCh = i;
					break;
				}
			}
		}
		// Only the old and new solo buttons are touched, so muting three channels by hand lights
		// solo on the fourth.
		if (soloChannel != soloCh) {
			if (soloChannel != -1)
				soloButtons[soloChannel].setSelected(false);
			if (soloCh != -1)
				soloButtons[soloCh].setSelected(true);
			soloChannel = soloCh;
		}
	}
	// ---------------------------------------------------------------------------
	private void initChannel(int index, int frameId, String text) {

		// Inflated with no parent, then added to the frame named by frameId.
		channelViews[index] = (LinearLayout) app.getLayoutInflater().inflate(R.layout.mixer_channel, null);
		FrameLayout frame = (FrameLayout) findViewById(frameId);
		frame.addView(channelViews[index]);
		levelSliders[index] = (Slider) channelViews[index].findViewById(R.id.LevelSlider);
		levelSliders[index].setMode(3);
		levelSliders[index].setThumbImage(R.drawable.slider_thumb_mixer);
		levelSliders[index].setAnimationImage(R.drawable.level_green, 1);
		// Thumb moves come back through onPositionChanged, which finds the channel by slider
		// identity.
		levelSliders[index].listener = this;
		muteButtons[index] = (Button) channelViews[index].findViewById(R.id.MuteButton);
		muteButtons[index].setOnClickListener(this);
		soloButtons[index] = (Button) channelViews[index].findViewById(R.id.SoloButton);
		soloButtons[index].setOnClickListener(this);
		fxAssignButtons[index][0] = (Button) channelViews[index].findViewById(R.id.AssignFx1);
		fxAssignButtons[index][0].setOnClickListener(this);
		fxAssignButtons[index][1] = (Button) channelViews[index].findViewById(R.id.AssignFx2);
		fxAssignButtons[index][1].setOnClickListener(this);
		fxAssignButtons[index][2] = (Button) channelViews[index].findViewById(R.id.AssignFx3);
		fxAssignButtons[index][2].setOnClickListener(this);
		fxAssignButtons[index][3] = (Button) channelViews[index].findViewById(R.id.AssignFx4);
		fxAssignButtons[index][3].setOnClickListener(this);
		channelLabels[index] = (TextView) channelViews[index].findViewById(R.id.ChannelLabel);
		channelLabels[index].setText(text);
		channelLabels[index].setOnClickListener(this);
		View anchor = channelViews[index].findViewById(R.id.InstrumentSelect);
		// Each strip's instrument selector is anchored to its InstrumentSelect view and receives
		// the engine in refresh.
		instrumentSelectors[index] = new InstrumentSelectPopup(app, index, anchor);	
	}
	// ---------------------------------------------------------------------------
	public void setEngine(RDEngine eng) {
		engine = eng;
		// The initial labels come from the engine's kit names, so strips are built only once an
		// engine exists.
		initChannel(0, R.id.MixerChan0, engine.getKitName(0));
		initChannel(1, R.id.MixerChan1, engine.getKitName(1));
		initChannel(2, R.id.MixerChan2, engine.getKitName(2));
		initChannel(3, R.id.MixerChan3, engine.getKitName(3));
		refresh();
	}
	// ---------------------------------------------------------------------------
}
