/*
 * Per-frame driver that runs on the app's UI handler. Each run queues the next one 50 ms later,
 * then either performs the initial setup or advances the engine one frame and refreshes the views.
 * After a frame it sends pending MIDI output and drains the engine's control changes into pages,
 * mixer, instruments and effects. It also copies a changed engine tempo into the app, and every
 * run ends by counting down the app's hold time.
 */
package com.brivirex.RD4;

final class PlaybackTicker implements Runnable {
    final RDApp app;
    PlaybackTicker(RDApp rdapp) {
        this.app = rdapp;
    }
    @Override
    public final void run() {
        float value = 0;
        if (!this.app.isFinishing()) {
            // Rescheduling happens first so the 50 ms cadence holds. Once the activity is
            // finishing nothing more is queued, which ends the loop.
            this.app.uiHandler.postDelayed(this, 50L);
        }
        // While initialLoad is set, a run only loads preferences and starts the engine. No frame,
        // MIDI or control change is processed in that run.
        if (this.app.initialLoad) {
            this.app.setupFromPrefs();
            this.app.initEngine();
        } else {
            RDApp.tickCount += 1;
            this.app.engine.updateFrame();
            if (this.app.pageController != null) {
                this.app.pageController.updateDisplay();
            }

            // The tablet layout refreshes only the current page: 0 shows mixer meters, 1 the
            // sequencer, 2 to 5 the instrument view at page minus 2 (page 4 is view 2), and 6 the
            // effects rack. The mixer tab's record time updates on pages 0 and 1.
            if (this.app.tabletLayout) {
                switch (this.app.currentPage) {
                    case 0:
                        if (this.app.tabMixer != null) {
                            this.app.tabMixer.updateRecordTime();
                        }
                        this.app.mixer.updateMeters();
                        break;
                    case 1:
                        if (this.app.tabMixer != null) {
                            this.app.tabMixer.updateRecordTime();
                        }
                        this.app.sequencer.refresh();
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        this.app.instrumentViews[this.app.currentPage - 2].onEngineChanged();
                        break;
                    case 6:
                        this.app.fxRackView.updateControls();
                }
            } else {
                // The other layout refreshes the sequencer or the mixer meters, whichever is
                // shown, plus all four instrument views and the effects rack on every frame.
                if (this.app.sequencer.isShown()) {
                    this.app.sequencer.refresh();
                } else {
                    this.app.mixer.updateMeters();
                }
                for (int i = 0; i < 4; i++) {
                    this.app.instrumentViews[i].onEngineChanged();
                }
                this.app.fxRackView.updateControls();
            }

            if (this.app.midiIo.canSendMidiOut()) {
                this.app.engine.processMidiOutput(this.app.midiIo);
            }

            // These out-parameters are reused for each fetch. Each fetch fills two indices and one
            // value and returns a control code, and a negative code ends the loop, so all queued
            // changes are handled in this frame.
            float[] value_param = new float[1];
            int[] index_param = new int[2];
            int control;
            for (
                    control = this.app.engine.fetchControlChange(index_param, value_param);
                    control >= 0;
                    control = this.app.engine.fetchControlChange(index_param, value_param)
                    ) {
                switch (control) {
                    case 6:
                        // Value 0 shows page 0, and values 1 to 4 show pages 2 to 5 (value 3 shows
                        // page 4). Other values are ignored.
                        switch ((int) value_param[0]) {
                            default:
                                continue;
                            case 0:
                                this.app.showPage(0);
                                continue;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                //Instrument
                                this.app.showPage(1 + ((int) value_param[0]));
                                continue;
                        }
                    case 10:
                    case 11:
                        //Mixer
                        Mixer mixerPage = this.app.mixer;
                        // Index 0 picks the mixer channel. Control 10 moves that channel's level
                        // slider to the value, and control 11 mutes it when the value is nonzero.
                        int levelIndex = index_param[0];
                        value = value_param[0];
                        switch (control) {
                            case 10:
                                mixerPage.levelSliders[levelIndex].setPosition(0, value, false);
                                continue;
                            case 11:
                                mixerPage.setMute(levelIndex, value != 0);
                                continue;
                        }
                    case 1:
                        this.app.setPlaying(value_param[0] != 0);
                        break;
                    case 5:
                        // Control 5 goes to all four instrument views with the second index. The
                        // mixer tab gets MIDI focus only when the value truncates to exactly 64.
                        int patternIndex = index_param[1];
                        for (int instrument = 0; instrument < 4; instrument++) {
                            this.app.instrumentViews[instrument].setControl(control, patternIndex, value_param[0]);
                        }
                        if (this.app.tabMixer != null) {
                            TabMixer tabMixer = this.app.tabMixer;
                            tabMixer.setMidiFocus((int) value_param[0] == 64);
                        }
                        break;
                    case 310:
                    case 311:
                    case 312:
                    case 320:
                        value = value_param[0];
                        int fxIndex = index_param[0];
                        // Effect controls are dropped unless the first index is one of the four
                        // slots 0 to 3.
                        if (fxIndex >= 0 && fxIndex < 4)
                            this.app.fxRackView.fxViews[fxIndex].fx.setValue(control, value);
                        break;
                    default:
                        // Any other code goes to the instrument view chosen by the first index,
                        // with the second index passed through.
                        int instrumentIndex = index_param[0];
                        this.app.instrumentViews[instrumentIndex].setControl(control, index_param[1], value_param[0]);
                }
            }

            float newTempo = this.app.engine.getTempo();
            // The app's tempo is set only when the engine reports a different value.
            if (newTempo != this.app.tempo) {
                this.app.setTempo(newTempo);
            }
        }

        this.app.canNavigateBack();
        // This runs on every tick, including during initial load. The hold time drops by one per
        // run and stays at 0 once it gets there, so setAudioSettings(true, -1) repeats on each
        // tick while backLocked is false.
        if (this.app.defaultHoldTime == 0) {
            if (!this.app.backLocked) this.app.setAudioSettings(true, -1);
        } else {
            this.app.defaultHoldTime--;
        }
    }
}
