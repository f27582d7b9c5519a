/*
 * Shows a five-button popup that chooses which effect an instrument's effect slot uses: index 0 is
 * the off button and indexes 1 to 4 are the others. The owner must set engine, fxButton,
 * instrumentIndex and fxSlotIndex before use, because onClick, selectFx and dismiss read them. A
 * button click passes its index to selectFx with update set, which writes the index to the engine
 * and highlights the matching button, and then closes the popup. Touching the content closes it
 * through FxPopupDismisser. Each dismiss records the time and clears fxButton's selected state.
 */
package com.brivirex.RD4;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.brivirex.rdengine.RDEngine;

public final class FxAssignPopup extends PopupWindow implements View.OnClickListener
{
	int instrumentIndex = 0;
	int fxSlotIndex = 0;
	Button fxButton;
	private View contentView;
	RDEngine engine;
	/**
	 * Starts at -1 so the first selectFx call, whatever index it gets, always refreshes the button
	 * highlights.
	 */
	private int selectedFx = -1;
	long lastDismissTime;

	private Button[] fxButtons = new Button[5];
	
	public FxAssignPopup(Activity context)
	{
		super(context.getLayoutInflater().inflate(R.layout.popup_fx_assign, null));

		contentView = this.getContentView();

		// Setup the fx buttons
		fxButtons[0] = (Button) contentView.findViewById(R.id.SwitchFxOff);
		fxButtons[1] = (Button) contentView.findViewById(R.id.SwitchFx1);
		fxButtons[2] = (Button) contentView.findViewById(R.id.SwitchFx2);
		fxButtons[3] = (Button) contentView.findViewById(R.id.SwitchFx3);
		fxButtons[4] = (Button) contentView.findViewById(R.id.SwitchFx4);

		// Make them clickable
		for (int i = 0; i < 5; i++)
		{
			fxButtons[i].setClickable(true);
			fxButtons[i].setOnClickListener(this);
		}

		// Initialize the popup's properties
		contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The window size is fixed once here from the measured content, so later changes to the
		// content do not resize it.
		this.setWidth(contentView.getMeasuredWidth());
		this.setHeight(contentView.getMeasuredHeight());

		// Animate the popup.
		this.setAnimationStyle(ViewIds.AnimationPopupBottom);
		this.setTouchable(true);
		this.setOutsideTouchable(true);

		// Dismiss the popup when its content is touched
		contentView.setOnTouchListener(new FxPopupDismisser(this));
	}

	@Override
	public final void onClick(View v)
	{
		// Ids map to effect indexes in layout order: off is 0 and SwitchFx1 through SwitchFx4 are
		// 1 to 4. A view with any other id does nothing and leaves the popup open.
		if (v.getId() == R.id.SwitchFxOff)
		{
			selectFx(0, true);
			dismiss();
		}
		else if (v.getId() == R.id.SwitchFx1)
		{
			selectFx(1, true);
			dismiss();
		}
		else if (v.getId() == R.id.SwitchFx2)
		{
			selectFx(2, true);
			dismiss();
		}
		else if (v.getId() == R.id.SwitchFx3)
		{
			selectFx(3, true);
			dismiss();
		}
		else if (v.getId() == R.id.SwitchFx4)
		{
			selectFx(4, true);
			dismiss();
		}
	}

	@Override
	public final void dismiss()
	{
		// Every close path, an outside touch among them, arms DrumMachine's reopen guard.
		lastDismissTime = System.currentTimeMillis();
		super.dismiss();
		fxButton.setSelected(false);
	}

	/**
	 * With update false only the highlights change, so a caller can mirror an engine value without
	 * writing it back. With update true the value goes to engine control 210 for this instrument
	 * and slot first, even when it equals the current selection.
	 */
	final void selectFx(int fx, boolean update)
	{
		if (update == true)
			engine.setControlValue(210, instrumentIndex, fxSlotIndex,
					fx);
		if (selectedFx != fx)
		{
			selectedFx = fx;
			for (int i = 0; i < 5; i++)
				fxButtons[i].setSelected(fx == i);
		}

	}

}
