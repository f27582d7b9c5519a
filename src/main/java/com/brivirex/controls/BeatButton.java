/*
 * Draws a button face picked by an integer state, using a normal or selected drawable per state
 * and an optional bitmap icon centred on top. setStateDrawable fills the per-state slots from
 * DrawableCache, onLayout sizes each filled slot to the view, and setState picks the slot and asks
 * for a redraw.
 */
package com.brivirex.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class BeatButton extends TouchButton {

    /**
     * -1 means no state is chosen; onDraw then draws nothing, not even the icon.
     */
    public int state = -1; 
    /**
     * Indexed by state, so states run from 0 to 2.
     */
    private Drawable[] normalDrawables = new Drawable[3];
    private Drawable[] selectedDrawables = new Drawable[3];
    private Rect drawingRect = new Rect();
    private Bitmap iconBitmap;
    private boolean iconShown;
    
    public BeatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onDraw(Canvas canvas){
        if(state>=0){
        	// Needs drawables set for the current state, since an unfilled slot is null here.
        	if(isSelected())
        		selectedDrawables[state].draw(canvas);
        	else
        		normalDrawables[state].draw(canvas);
        	if(iconBitmap!=null && iconShown){
        		// Centres the icon: a 40-pixel icon in a 100-pixel view starts at x = 30.
        		float x = 0.5f*(getWidth()-iconBitmap.getWidth());
        		float y = 0.5f*(getHeight()-iconBitmap.getHeight());
        		canvas.drawBitmap(iconBitmap, x, y, null);
        	}
        }
    }
    
    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
    	getDrawingRect(drawingRect);
    	for(int i=0;i<3;i++){
    		if(normalDrawables[i]!=null){
    			normalDrawables[i].setBounds(drawingRect);
    		}
    		if(selectedDrawables[i]!=null){
    			selectedDrawables[i].setBounds(drawingRect);
    		}
    	}
    }
    
    public void setIcon(int iconId){
    	// The cached drawable must be a BitmapDrawable for this cast to work; setting an icon also
    	// shows it.
    	iconBitmap = ((BitmapDrawable)com.brivirex.utils.DrawableCache.getDrawable(iconId)).getBitmap();
    	iconShown = true;
    }
    
    public void setState(int state){
    	if(this.state!=state){
    		this.state = state;
    		invalidate();
    	}
    }

    public void setStateDrawable(int state,int normal,int selected){
    	normalDrawables[state] = com.brivirex.utils.DrawableCache.getDrawable(normal);
    	selectedDrawables[state] = com.brivirex.utils.DrawableCache.getDrawable(selected);
    }
}
