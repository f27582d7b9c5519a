package com.brivirex.controls;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivirex.RD4.R;

/**
 * Dialog to allow choosing a value within limits.
 */
public final class AmountDialog extends ActionDialog implements Button.OnClickListener, TextView.OnEditorActionListener {

	protected int currentValue;
	protected int maxValue = 100;
	protected int minValue;
	private Button decButton;
	private Button focusCatcher;
	private Button incButton;
	private EditText valueEdit;

	/**
	 * The initial setValue(0) is clamped, so with minValue 5 the dialog starts at 5.
	 */
	public AmountDialog(Activity activity, int minValue, int maxValue) {
		super(activity);
		this.minValue = minValue;
		this.maxValue = maxValue;

		LayoutInflater inflater = activity.getLayoutInflater();

		// Inflate the custom amount picker layout and add it into the dialog
		View amountView = inflater.inflate(R.layout.custom_dialog_amount, null);
		setContentView(amountView);

		// Find the inc, dec buttons and add listeners
		incButton = (Button) findViewById(R.id.Inc);
		incButton.setOnClickListener(this);
		incButton.setFocusable(true);

		decButton = (Button) findViewById(R.id.Dec);
		decButton.setOnClickListener(this);
		decButton.setFocusable(true);

		// Find the edittext, set the listener and allow select on focus
		valueEdit = (EditText) findViewById(R.id.Value);
		valueEdit.setOnEditorActionListener(this);
		valueEdit.setSelectAllOnFocus(true);

		// Find the focus catcher button and allow focus
		focusCatcher = (Button) findViewById(R.id.FocusCatcher);
		focusCatcher.setFocusable(true);
		focusCatcher.setFocusableInTouchMode(true);

		// Give focus to the focus catcher instead of the edit field
		focusCatcher.requestFocus();

		// Set initial values
		setValue(0);
	}

	/**
	 * Runs only while the input method is active. Unparseable text keeps the previous value, and
	 * setValue rewrites the field either way.
	 */
	private void applyInput() {
		// If the IME is active, take over the typed value and hide it.
		// This removes focus from the edit control and closes the IME.

		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {

			// Try to parse the edit text and update the value
			String s = valueEdit.getText().toString();
			try {
				// Typed values are clamped too, so "250" with maxValue 100 shows and stores 100.
				setValue(Integer.parseInt(s));

			} catch (NumberFormatException e) {
				// Keep the previous value
			}

			// Clear focus from the editable
			valueEdit.clearFocus();

			// Kill the IME
			imm.hideSoftInputFromWindow(valueEdit.getWindowToken(), 0);

			// Grab focus
			focusCatcher.requestFocus();

		}
	}

	/**
	 * The maximum is checked last, so if minValue exceeds maxValue the result is maxValue.
	 */
	private void setValue(int value) {
		if (value < minValue) {
			// Don't go below minimum
			value = minValue;
		}
		if (value > maxValue) {
			// Don't go above maximum
			value = maxValue;
		}

		// Just assign the value
		currentValue = value;

		// Update the text
		valueEdit.setText(String.valueOf(currentValue));
	}

	/**
	 * Takes over any pending text input and returns the current value.
	 */
	public final int getValue() {
		// Text typed but not yet confirmed is included in the returned value.
		applyInput();

		return currentValue;
	}

	@Override
	public final void onClick(View v) {
		if (v == incButton) {
			// Takes over typed text first, so the step applies to what the user sees rather than a
			// stale value.
			applyInput();

			setValue(currentValue + 1);
		} else if (v == decButton) {
			applyInput();

			setValue(currentValue - 1);
		}
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
		if (v == valueEdit) {
			// Consumes the editor action only for the value field.
			result = true;

			applyInput();
		}
		return result;
	}
}
