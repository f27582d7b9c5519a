/*
 * Dialog for editing the tempo through a text field, 0.1 step buttons and a tap button, plus a
 * checkbox that toggles external clock on the engine. Every input path goes through setTempo,
 * which clamps the value to 20 to 250, stores it and redraws the field. Only Set and OK pass it on
 * to the app. The field color shows where the value came from: light for typed or stepped values,
 * green for a usable tap reading, red otherwise.
 */
package com.brivirex.RD4;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brivirex.controls.ActionDialog;
import com.brivirex.controls.PositionListener;
import com.brivirex.controls.TapButton;
import com.brivirex.rdengine.RDEngine;

public final class TempoDialog extends ActionDialog implements DialogInterface.OnClickListener, View.OnClickListener, TextView.OnEditorActionListener, PositionListener {
    private RDApp app;
    private EditText tempoField;
    private Button tempoUpButton;
    private Button tempoDownButton;
    private TapButton tapButton;
    private float tempo;
    private View contentView;
    RDEngine engine;
    CheckBox receiveClockCheck;
    public TempoDialog(Activity activity) {
        super(activity);
        this.app = (RDApp) activity;
        this.setTitle(R.string.edit_tempo);
        this.setPositiveButtonText(activity.getString(R.string.ok), this);
        this.setNegativeButtonText(activity.getString(R.string.set), this);
        this.setNeutralButton(activity.getString(R.string.cancel), this);
        this.contentView = activity.getLayoutInflater().inflate(R.layout.edit_tempo, null);
        this.setContentView(this.contentView);
        this.tempoField = (EditText) this.contentView.findViewById(R.id.Tempo);
        this.tempoField.setOnEditorActionListener(this);
        this.tempoField.setSelectAllOnFocus(true);
        this.tempoUpButton = (Button) this.contentView.findViewById(R.id.TempoUp);
        this.tempoUpButton.setOnClickListener(this);
        this.tempoDownButton = (Button) this.contentView.findViewById(R.id.TempoDown);
        this.tempoDownButton.setOnClickListener(this);
        this.tapButton = (TapButton) this.contentView.findViewById(R.id.TapButton);
        // Each tap reaches onPositionChanged, which redraws the field from the tap reading, and
        // the call below shows the current reading before any input.
        this.tapButton.listener = this;
        this.applyTapTempo();
        this.receiveClockCheck = (CheckBox) this.contentView.findViewById(R.id.CheckReceiveMidiClock);
        this.receiveClockCheck.setOnClickListener(this);
    }

    /**
     * A tap reading counts as usable after more than two taps and strictly between 20 and 250. For
     * example, three taps at 120 give green, while two taps or 260 give red. The reading is shown
     * either way, clamped, and not sent to the app.
     */
    private void applyTapTempo() {
        int color;
        float updatedTempo;

        if (this.tapButton.tapCount > 2 && (updatedTempo = this.tapButton.tempo) > 20 &&
                updatedTempo < 250) {
            color = 1;
        } else {
            color = 0;
        }
        this.setTempo(this.tapButton.tempo, (color == 0 ? 1 : 2), false);
    }

    /**
     * If the text does not parse, the stored tempo stays as it was and the field keeps the typed
     * text until the next redraw. Focus and the soft keyboard are released in both cases.
     */
    private void applyTypedTempo() {
        String input = this.tempoField.getText().toString();
        try {
            this.setTempo(Float.parseFloat(input), 0, false);
        } catch (NumberFormatException exception) {
        }
        this.tempoField.clearFocus();
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.tempoField.getWindowToken(), 0);
    }

    public final void setTempo(float tempo, int color, boolean update) {
        float minTempo = 20;
        float maxTempo = 250;
        float clampedTempo = tempo < minTempo ? minTempo : tempo;
        clampedTempo = clampedTempo > maxTempo ? maxTempo : clampedTempo;
        this.tempo = clampedTempo;
        // The value is formatted with one decimal in a width of five, and a comma decimal
        // separator is turned into a dot. For example, 7 clamps to 20 and shows as 20.0 with a
        // leading space, and 123.46 shows as 123.5.
        String text = String.format("%5.1f", clampedTempo).replace(",", ".");
        int textColor;
        if (color == 0) {
            textColor = 0xFFF0F0F0;
        } else if (color == 2) {
            //green
            textColor = 0xFF00EE00;
        } else {
            //red
            textColor = 0xFFEE0000;
        }
        this.tempoField.setText(text);
        this.tempoField.setTextColor(textColor);
        // Only callers passing update=true reach the app; all other paths change just the dialog's
        // stored value and display.
        if (update) this.app.setTempo(clampedTempo);
    }

    @Override
    public final void onPositionChanged(View tapButton, float tempo) {
        this.applyTapTempo();
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            // Set
            case DialogInterface.BUTTON_NEGATIVE:
                // A focused field may hold a typed value that has not been applied, so it is
                // parsed first. The stored tempo then goes to the app and the field is redrawn in
                // the light color, with the dialog left open.
                if (this.tempoField.isFocused()) this.applyTypedTempo();
                this.setTempo(this.tempo, 0, true);
                break;
            // OK
            case DialogInterface.BUTTON_POSITIVE:
                // This does the same as Set, then closes the dialog.
                if (this.tempoField.isFocused()) this.applyTypedTempo();
                this.setTempo(this.tempo, 0, true);
                this.dismiss();
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                this.cancel();
                break;
        }
    }

    @Override
    public final void onClick(View button) {
        if (button.getId() == R.id.TempoDown) {
            // Each press steps 0.1 from the stored value and is then clamped, so Up at 250.0 stays
            // at 250.0. The change stays local until Set or OK.
            this.setTempo(this.tempo - 0.1F, 0, false);
        } else if (button.getId() == R.id.TempoUp) {
            this.setTempo(this.tempo + 0.1F, 0, false);
        } else if (button == this.receiveClockCheck) {
            // The checkbox follows the engine's flag, not the click: it is set to the inverse of
            // the engine's current value, and the engine is switched to match.
            boolean externalClockEnabled = this.engine.isExternalClockEnabled();
            this.receiveClockCheck.setChecked(!externalClockEnabled);
            this.engine.setExternalClockEnabled(!externalClockEnabled);
        }
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean result = false;
        // Any editor action from the tempo field applies the typed value and is reported as
        // handled, whatever its actionId.
        if (textView == this.tempoField) {
            this.applyTypedTempo();
            result = true;
        }
        return result;
    }
}
