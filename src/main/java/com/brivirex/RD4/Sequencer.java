/*
 * Presents a four-channel pattern sequencer backed by an RDEngine, with song mode, song position
 * and song length controls. Each channel row has two bank buttons, eight pattern buttons and a
 * pattern-mode button. The constructor wires only the song buttons; setEngine builds the displays
 * and channel rows, so it must run before refresh, syncWithEngine or onClick. Clicks and display
 * edits write to the engine first, then re-read engine values into the widgets. syncWithEngine
 * compares the cached bank, pattern and mode arrays with the engine and redraws only channels that
 * differ.
 */
package com.brivirex.RD4;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivirex.controls.SegmentChangeListener;
import com.brivirex.controls.SegmentDisplay;
import com.brivirex.rdengine.RDEngine;

public class Sequencer extends FrameLayout
        implements View.OnClickListener, SegmentChangeListener {
    private RDEngine engine;
    private FrameLayout[] channelViews;
    private Button[][] bankButtons;
    /**
     * Cached bank (0 or 1) per channel, compared with the engine in syncWithEngine so unchanged
     * rows are not redrawn.
     */
    private int[] selectedBanks;
    private Button[][] patternButtons;
    /**
     * Cached pattern per channel. It is seeded with -1 and addChannel never sets it, so the first
     * syncWithEngine sees a mismatch with any engine value 0..7 and draws the pattern buttons.
     */
    private int[] selectedPatterns;
    PatternModePopup[] modeSelectors;
    private ImageButton[] modeButtons;
    private int[] patternModes;
    private SegmentDisplay songPosDisplay;
    private SegmentDisplay songLengthDisplay;
    protected RDApp app;
    private Button songModeButton;
    private ImageButton songPosUpButton;
    private ImageButton songPosDownButton;
    private ImageButton songLengthUpButton;
    private ImageButton songLengthDownButton;

    public Sequencer(final Activity context) {
        super(context);

        channelViews = new FrameLayout[4];
        bankButtons = new Button[4][2];
        selectedBanks = new int[4];
        patternButtons = new Button[4][8];
        selectedPatterns = new int[4];
        modeSelectors = new PatternModePopup[4];
        modeButtons = new ImageButton[4];
        patternModes = new int[4];

        // The hosting activity must be an RDApp; any other Activity fails this cast.
        this.app = (RDApp) context;
        context.getLayoutInflater().inflate(R.layout.sequencer, this);

        for (int channel = 0; channel < 4; channel++) {
            this.selectedPatterns[channel] = -1;
        }

        for (int channel = 0; channel < 4; channel++) {
            this.selectedBanks[channel] = 0;
        }

        // Song controls are in the sequencer layout itself and are wired now; the channel rows and
        // both displays wait for setEngine.
        this.songModeButton = (Button) this.findViewById(R.id.SongMode);
        this.songModeButton.setOnClickListener(this);

        this.songPosUpButton = (ImageButton) this.findViewById(R.id.SongPosUp);
        this.songPosUpButton.setOnClickListener(this);
        this.songPosDownButton = (ImageButton) this.findViewById(R.id.SongPosDown);
        this.songPosDownButton.setOnClickListener(this);
        this.songLengthUpButton = (ImageButton) this.findViewById(R.id.SongLengthUp);
        this.songLengthUpButton.setOnClickListener(this);
        this.songLengthDownButton = (ImageButton) this.findViewById(R.id.SongLengthDown);
        this.songLengthDownButton.setOnClickListener(this);
    }

    /**
     * Stores the engine's pattern for the channel in the cache and selects only the matching
     * button; a value outside 0..7 leaves all eight unselected.
     */
    private void refreshPatternButtons(int channel) {
        selectedPatterns[channel] = engine.getSelectedPattern(channel);
        for (int pattern = 0; pattern < 8; pattern++) {
            patternButtons[channel][pattern].setSelected(pattern == selectedPatterns[channel]);
        }
    }

    /**
     * Builds one channel row inside the container parentId. The engine must already be set,
     * because refreshBankButtons and getPatternMode both read it.
     */
    private void addChannel(final int channel, int parentId, final String kitName) {
        channelViews[channel] = (FrameLayout) app
                .getLayoutInflater()
                .inflate(R.layout.sequencer_channel, null);
        ((FrameLayout) findViewById(parentId)).addView(channelViews[channel]);
        TextView textView = (TextView) channelViews[channel].findViewById(R.id.ChannelLabel);
        textView.setText(kitName);
        bankButtons[channel][0] = (Button) channelViews[channel].findViewById(R.id.BankA);
        bankButtons[channel][1] = (Button) channelViews[channel].findViewById(R.id.BankB);
        for (int bank = 0; bank < 2; bank++) {
            bankButtons[channel][bank].setOnClickListener(this);
        }

        // Bank buttons are drawn here, while the pattern buttons are left for the syncWithEngine
        // pass that refresh runs.
        refreshBankButtons(channel);
        patternButtons[channel][0] = (Button) channelViews[channel].findViewById(R.id.Pattern1);
        patternButtons[channel][1] = (Button) channelViews[channel].findViewById(R.id.Pattern2);
        patternButtons[channel][2] = (Button) channelViews[channel].findViewById(R.id.Pattern3);
        patternButtons[channel][3] = (Button) channelViews[channel].findViewById(R.id.Pattern4);
        patternButtons[channel][4] = (Button) channelViews[channel].findViewById(R.id.Pattern5);
        patternButtons[channel][5] = (Button) channelViews[channel].findViewById(R.id.Pattern6);
        patternButtons[channel][6] = (Button) channelViews[channel].findViewById(R.id.Pattern7);
        patternButtons[channel][7] = (Button) channelViews[channel].findViewById(R.id.Pattern8);

        for (int pattern = 0; pattern < 8; pattern++) {
            patternButtons[channel][pattern].setOnClickListener(this);
        }

        modeButtons[channel] = (ImageButton) channelViews[channel].findViewById(R.id.ModeSelect);
        modeSelectors[channel] = new PatternModePopup(app, modeButtons[channel]);
        modeSelectors[channel].engine = engine;
        modeSelectors[channel].track = channel;
        // Passing true writes the engine's own mode back to it and sets both the patternModes
        // cache and the button image.
        setPatternMode(channel, engine.getPatternMode(channel), true);
    }

    private void refreshBankButtons(int channel) {
        selectedBanks[channel] = engine.getSelectedBank(channel);
        for (int bank = 0; bank < 2; bank++) {
            bankButtons[channel][bank].setSelected(bank == selectedBanks[channel]);
        }
    }

    /**
     * Reads the length back from the engine rather than trusting the argument, then narrows the
     * position range to 1..length. For example, position 8 with the length cut to 7 is pulled down
     * to 7.
     */
    private void applySongLength(int length) {
        engine.setSongLength(length);
        int songLength = engine.getSongLength();
        songLengthDisplay.setValue(songLength, false);
        songPosDisplay.setRange(1, songLength);
        if (songPosDisplay.value > songLength) {
            songPosDisplay.setValue(songLength, true);
        }
    }

    public final void refresh() {
        for (int i = 0; i < 4; i++) {
            TextView label = channelViews[i].findViewById(R.id.ChannelLabel);
            label.setText(engine.getKitName(i));
        }

        setSongMode(engine.getSongMode());
        // The engine's position is 0-based and the display is 1-based, so engine position 0 shows
        // as 1.
        songPosDisplay.setValue(engine.getSongPos() + 1, false);
        songPosDisplay.setRange(1, engine.getSongLength());
        songLengthDisplay.setValue(engine.getSongLength(), false);
        syncWithEngine();
    }

    /**
     * Turns a display edit back into engine values; a shown position of 5 becomes setSongPos(4).
     */
    @Override
    public final void onValueChanged(SegmentDisplay segment, int value) {
        if (segment == songPosDisplay)
            engine.setSongPos(value - 1);
        else if (segment == songLengthDisplay)
            applySongLength(value);
    }

    /**
     * Mode changes are applied with update false, so the engine's value is only drawn and not
     * written back to the engine.
     */
    public final void syncWithEngine() {
        int mode;

        for (int channel = 0; channel < 4; channel++) {
            mode = engine.getPatternMode(channel);
            if (patternModes[channel] != mode) {
                setPatternMode(channel, mode, false);
            }

            if (selectedPatterns[channel] != engine.getSelectedPattern(channel))
                refreshPatternButtons(channel);

            if (selectedBanks[channel] != engine.getSelectedBank(channel)) {
                refreshBankButtons(channel);
            }
        }

        // The position display follows the engine only in song mode, and not while the display
        // reports itself active.
        if (engine.getSongMode()) {
            if (!songPosDisplay.isActive())
                songPosDisplay.setValue(engine.getSongPos() + 1, false);
        }
    }

    /**
     * Checks each channel's bank buttons, then its pattern buttons, and handles the first match
     * and stops; the song controls are checked only when no channel button matched.
     */
    public void onClick(View view) {
        boolean donePress = false;

        for (int channel = 0; channel < 4; channel++) {

            for (int bank = 0; bank < 2; bank++) {
                if (bankButtons[channel][bank] == view) {
                    // In song mode, a bank press first programs the song step with the new bank
                    // and the channel's current pattern. For example, channel 2 on pattern 3 with
                    // bank B pressed gives programSongStep(2, 1, 3).
                    if (engine.getSongMode()) {
                        engine.programSongStep(channel, bank, engine.getSelectedPattern(channel));
                    }
                    engine.selectBank(channel, bank, !engine.getSongMode());
                    refreshBankButtons(channel);
                    donePress = true;
                    break;
                }
            }

            if (!donePress) {

                for (int pattern = 0; pattern < 8; pattern++) {
                    if (patternButtons[channel][pattern] == view) {
                        // A pattern press in song mode programs the step with the channel's
                        // current bank and the pressed pattern.
                        if (engine.getSongMode()) {
                            engine.programSongStep(channel, engine.getSelectedBank(channel),
                                    pattern);
                        }
                        engine.selectPattern(channel, pattern);
                        refreshPatternButtons(channel);
                        donePress = true;
                        break;
                    }
                }
                if (donePress)
                    break;
            } else
                break;
        }

        if (!donePress) {
            if (view == this.songModeButton) {
                // Toggles from the button state, which setSongMode keeps equal to the mode it last
                // gave the engine.
                this.setSongMode(!this.songModeButton.isSelected());
            } else if (view == this.songPosUpButton) {
                this.engine.setSongPos(this.engine.getSongPos() + 1);
                // The display shows the engine's position after the change, plus one, not the
                // computed value.
                songPosDisplay.setValue(this.engine.getSongPos() + 1, false);
            } else if (view == this.songPosDownButton) {
                this.engine.setSongPos(this.engine.getSongPos() - 1);
                songPosDisplay.setValue(this.engine.getSongPos() + 1, false);
            } else if (view == this.songLengthUpButton) {
                applySongLength(this.engine.getSongLength() + 1);
            } else if (view == this.songLengthDownButton) {
                applySongLength(this.engine.getSongLength() - 1);
            }
        }
    }

    /**
     * Creates both displays and all four channel rows, then draws everything with refresh; each
     * call appends another four rows to the containers.
     */
    public void setEngine(RDEngine engine) {
        this.engine = engine;

        songPosDisplay = (SegmentDisplay) this.findViewById(R.id.SongPos);
        songPosDisplay.setImage(R.drawable.display_7segment, 99);
        songPosDisplay.setValue(1, false);
        songPosDisplay.setChangeListener(this);

        songLengthDisplay = (SegmentDisplay) this.findViewById(R.id.SongLength);
        songLengthDisplay.setImage(R.drawable.display_7segment, 99);
        songLengthDisplay.setValue(1, false);
        songLengthDisplay.setChangeListener(this);

        addChannel(0, R.id.SequencerChan0, engine.getKitName(0));
        addChannel(1, R.id.SequencerChan1, engine.getKitName(1));
        addChannel(2, R.id.SequencerChan2, engine.getKitName(2));
        addChannel(3, R.id.SequencerChan3, engine.getKitName(3));
        refresh();
    }

    /**
     * Caches the mode and writes it to the engine only when update is true and an engine is set.
     * Modes 1..7 map to tab_mode_1_2..1_8 (mode 3 gives 1_4), and -4 and -8 map to the random
     * images. Mode 0 and any other value fall to the single image.
     */
    public void setPatternMode(int channel, int mode, boolean update) {
        patternModes[channel] = mode;
        if (update && engine != null)
            engine.setPatternMode(channel, mode);
        int imageResource;
        switch (mode) {
            default:
            case 0:
                imageResource = R.drawable.tab_mode_single;
                break;
            case 1:
                imageResource = R.drawable.tab_mode_1_2;
                break;
            case 2:
                imageResource = R.drawable.tab_mode_1_3;
                break;
            case 3:
                imageResource = R.drawable.tab_mode_1_4;
                break;
            case 4:
                imageResource = R.drawable.tab_mode_1_5;
                break;
            case 5:
                imageResource = R.drawable.tab_mode_1_6;
                break;
            case 6:
                imageResource = R.drawable.tab_mode_1_7;
                break;
            case 7:
                imageResource = R.drawable.tab_mode_1_8;
                break;
            case -4:
                imageResource = R.drawable.tab_mode_random4;
                break;
            case -8:
                imageResource = R.drawable.tab_mode_random8;
        }

        modeButtons[channel].setImageResource(imageResource);
    }

    /**
     * Updates the engine, the button state and all four mode buttons together; INVISIBLE keeps the
     * buttons' layout space while song mode hides them.
     */
    public void setSongMode(boolean songMode) {
        engine.setSongMode(songMode);
        songModeButton.setSelected(songMode);
        for (int i = 0; i < 4; i++) {
            modeButtons[i].setVisibility(songMode ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
