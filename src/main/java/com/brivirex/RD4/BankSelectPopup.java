package com.brivirex.RD4;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.brivirex.rdengine.RDEngine;

public final class BankSelectPopup extends PopupWindow implements View.OnClickListener, View.OnTouchListener
{
	private Button bankButton;
	/**
	 * Track passed to the engine when reading or changing the selected bank.
	 */
	int track = 0;
	private Button[] bankButtons = new Button[2];
	private View contentView;
	RDEngine engine;
	/**
	 * -1 forces the first selectBank call to update the buttons and label.
	 */
	private int selectedBank = -1;	
	long lastDismissTime;
	
	public BankSelectPopup(Activity context, Button bankButton)
	{
		super(context.getLayoutInflater().inflate(R.layout.popup_bank_select, null));

		this.bankButton = bankButton;
		contentView = this.getContentView();

		// Setup the bank buttons
		bankButtons[0] = (Button) contentView.findViewById(R.id.SwitchBankA);
		bankButtons[1] = (Button) contentView.findViewById(R.id.SwitchBankB);

		// Make them clickable
		for (int i = 0; i < 2; i++)
		{
			bankButtons[i].setClickable(true);
			bankButtons[i].setOnClickListener(this);
		}
		
        // Initialize the popup's properties
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(contentView.getMeasuredWidth());
        this.setHeight(contentView.getMeasuredHeight());

        // Animate the popup.
        this.setAnimationStyle(ViewIds.AnimationPopup);

        this.setTouchable(true);        
        this.setOutsideTouchable(true);

        // Dismiss the popup when its content is touched; show it when the bank button is pressed
        contentView.setOnTouchListener(new BankPopupDismisser(this));
        this.bankButton.setOnTouchListener(this);
	}
    protected final void selectBank(int bank, boolean byUser)
    {
       // A user choice is always sent to the engine, even if it equals the current bank. The
       // visuals only change when the bank differs.
       if (byUser)
          this.engine.selectBank(this.track, bank, true);
       if (selectedBank != bank)
       {
          selectedBank = bank;
          for(int i = 0; i < 2; ++i)
          {
             this.bankButtons[i].setSelected(bank == i);
          }
          // Bank 0 is labelled "A" and bank 1 is labelled "B".
          char bankLabel = (char) ('A' + selectedBank);
          bankButton.setText(String.valueOf(bankLabel));
       }
    }
    
    /**
     * Every close path, an outside touch among them, arms the reopen guard in onTouch.
     */
    @Override
    public final void dismiss()
    {
        lastDismissTime = System.currentTimeMillis();
        super.dismiss();
    }

    @Override
    public final void onClick(View v)
    {
    	for (int i = 0; i < 2; i++)
    	{
    		if (v == bankButtons[i])
    		{
    		    this.selectBank(i, true);
    			this.dismiss();
    			break;
    		}
    	}
    }

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		if (v == bankButton)
		{
			final int action = event.getAction();
			switch (action)
			{
				// When pressing the button, we show the popup
				case MotionEvent.ACTION_DOWN:
					// Prevent the window from showing if we just dismissed it by tapping the button
					final long currentTime = System.currentTimeMillis();
					// Opens only if the popup is not showing and more than 100 ms have passed
					// since lastDismissTime, so the dismissing press does not reopen it.
					if (isShowing() == false && (currentTime - lastDismissTime) > 100)
					{
						// Centres the popup under the button. For example, a 200 px button and a
						// 120 px popup give an offset of 40.
						final int xOffset = (bankButton.getWidth() - this.getWidth()) / 2;
						// Show the pop up currently selected bank.
						this.selectBank(engine.getSelectedBank(this.track), false);
						this.showAsDropDown(bankButton, xOffset, 0);
					}
					break;
				default:
					break;

			}
		}
		// Returns false so the button's normal touch handling still runs.
		return false;
	}
}
