/*
 * Builds a dialog from the custom_dialog layout and shows or hides its header, icon and three
 * buttons from a set of flags. Each setter stores text or a listener, sets its flag from whether
 * the text is null, and calls updateHeader or updateButtons to reapply visibility. Views passed to
 * setContentView are appended to the Content layout rather than replacing the base layout. Button
 * taps all go through one ButtonClickListener, which reads the package-level button and listener
 * fields.
 */
package com.brivirex.controls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivirex.RD4.R;
import com.brivirex.RD4.ViewIds;

/**
 * Dialog with a styled header, a content area and up to three buttons (positive, negative, neutral).
 */
public class ActionDialog extends Dialog {

	private View buttonBar;
	private LinearLayout contentLayout;
	private View headerView;
	/**
	 * All four flags start false, so a new dialog shows neither header nor button bar until a
	 * title or button text is set.
	 */
	private boolean hasNegative;
	private boolean hasNeutral;
	private boolean hasPositive;
	private boolean hasTitle;
	private ImageView iconView;
	/**
	 * The listener and button fields are package-level because ButtonClickListener compares the
	 * clicked view with them and calls the stored listener.
	 */
	DialogInterface.OnClickListener negativeListener;
	Button negativeButton;
	DialogInterface.OnClickListener neutralListener;
	Button neutralButton;
	DialogInterface.OnClickListener positiveListener;
	Button positiveButton;
	private View spacer1;
	private View spacer2;
	private TextView titleView;

	public ActionDialog(Activity activity) {
		super(activity.getWindow().getContext(), ViewIds.Dialog);

		// Put title and main content into base layout
		LayoutInflater inflater = activity.getLayoutInflater();
		View baseLayout = inflater.inflate(R.layout.custom_dialog, null);
		// Calls the base Dialog method directly, because this class's own setContentView appends
		// into contentLayout, which is not assigned yet at this point.
		super.setContentView(baseLayout);

		// Find and retain the content layout
		contentLayout = (LinearLayout) baseLayout.findViewById(R.id.Content);

		// Find the components of the content layout
		headerView = baseLayout.findViewById(R.id.Header);
		titleView = (TextView) baseLayout.findViewById(R.id.Title);
		iconView = (ImageView) baseLayout.findViewById(R.id.Icon);
		buttonBar = baseLayout.findViewById(R.id.ButtonBar);

		// assign listeners for the buttons
		ButtonClickListener listener = new ButtonClickListener(this);
		// All three buttons share one listener, which tells them apart by comparing the clicked
		// view with these fields.
		positiveButton = (Button) baseLayout.findViewById(R.id.PositiveButton);
		positiveButton.setOnClickListener(listener);
		negativeButton = (Button) baseLayout.findViewById(R.id.NegativeButton);
		negativeButton.setOnClickListener(listener);
		neutralButton = (Button) baseLayout.findViewById(R.id.NeutralButton);
		neutralButton.setOnClickListener(listener);

		spacer1 = baseLayout.findViewById(R.id.Spacer1);
		spacer2 = baseLayout.findViewById(R.id.Spacer2);

		updateHeader();
		updateButtons();
	}

	private void updateHeader() {
		headerView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
	}

	private void updateButtons() {
		buttonBar.setVisibility(hasNeutral || hasPositive || hasNegative ? View.VISIBLE : View.GONE);
		neutralButton.setVisibility(hasNeutral ? View.VISIBLE : View.GONE);
		positiveButton.setVisibility(hasPositive ? View.VISIBLE : View.GONE);
		negativeButton.setVisibility(hasNegative ? View.VISIBLE : View.GONE);
		// Spacers appear only between visible neighbours: with positive and neutral set but no
		// negative, spacer1 is gone and spacer2 is visible; with all three set, both show.
		spacer1.setVisibility(hasNegative && hasPositive ? View.VISIBLE : View.GONE);
		spacer2.setVisibility((hasNegative || hasPositive) && hasNeutral ? View.VISIBLE : View.GONE);
	}

	public final void setIcon(int resourceId) {
		iconView.setImageResource(resourceId);
		// A resource id of 0 hides the icon instead of leaving an empty image slot.
		iconView.setVisibility(resourceId != 0 ? View.VISIBLE : View.GONE);
	}

	public final void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		setNegativeButtonText(getContext().getString(textId), listener);
	}

	public final void setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
		neutralButton.setText(text);
		neutralListener = listener;
		// Passing null text hides the button, though the listener is still stored.
		hasNeutral = text != null;
		updateButtons();
	}

	public final void setMessage(int resourceId) {
		String s = getContext().getString(resourceId);

		// Reuses the Message view if an earlier call added one, so repeated calls change its text
		// instead of stacking messages.
		TextView tv = (TextView) contentLayout.findViewById(R.id.Message);
		if (tv == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with contentLayout as root attaches the message view and returns
			// contentLayout, so the lookup finds the new view inside it.
			tv = (TextView) inflater.inflate(R.layout.custom_dialog_message, contentLayout).findViewById(R.id.Message);
		}
		tv.setText(s);
	}

	public final void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		setPositiveButtonText(getContext().getString(textId), listener);
	}

	public final void setNegativeButtonText(CharSequence text, DialogInterface.OnClickListener listener) {
		negativeButton.setText(text);
		negativeListener = listener;
		hasNegative = text != null;
		updateButtons();
	}

	public final void setPositiveButtonText(CharSequence text, DialogInterface.OnClickListener listener) {
		positiveButton.setText(text);
		positiveListener = listener;
		hasPositive = text != null;
		updateButtons();
	}

	/**
	 * Adds the view to the dialog's content area instead of replacing the whole dialog layout.
	 */
	@Override
	public void setContentView(View view) {
		contentLayout.addView(view);
	}

	@Override
	public void setTitle(int id) {
		setTitle(getContext().getString(id));
	}

	@Override
	public void setTitle(CharSequence titleText) {
		// A null title hides the whole header view.
		hasTitle = titleText != null;
		titleView.setText(titleText);
		updateHeader();
	}
}
