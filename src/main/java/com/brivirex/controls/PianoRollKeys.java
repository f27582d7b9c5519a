/*
 * Draws a key column from the attached PianoRoll's lowestNote and turns vertical drags into calls
 * to its transpose. attach must run first; until then onDraw draws nothing and touches are not
 * taken. The view keeps how far the pattern has already moved, so each move event asks the roll
 * only for the difference, and the change listener is told at most once per gesture.
 */
package com.brivirex.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brivirex.utils.DrawableCache;

/**
 * The keyboard beside a PianoRoll: one key a row, from the roll's lowest note up, C keys named
 * with their octave. Dragging along the keys transposes the roll's whole pattern, a semitone a
 * row, showing the transpose image under the finger; when the drag ends the roll's change
 * listener is told to update.
 */
public class PianoRollKeys extends View {

	private PianoRoll roll;
	private Bitmap transposeImage;
	private boolean editing = false;
	private float downY, lastY;
	/**
	 * Semitones already applied in the current gesture.
	 */
	private int applied;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PianoRollKeys(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void attach(PianoRoll pianoRoll, int transposeImageId) {
		roll = pianoRoll;
		// Lets the roll redraw these keys when it shifts lowestNote.
		roll.keys = this;
		transposeImage = ((BitmapDrawable) DrawableCache.getDrawable(transposeImageId)).getBitmap();
		invalidate();
	}

	public boolean isEditing() {
		return editing;
	}

	private float rowHeight() {
		return (float) getHeight() / PianoRoll.ROWS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (roll == null)
			return;
		float rh = rowHeight();
		int w = getWidth();
		paint.setTextSize(rh * 0.7f);
		for (int r = 0; r < PianoRoll.ROWS; r++) {
			int note = roll.lowestNote + r;
			boolean black = PianoRoll.isBlackKey(note);
			float top = (PianoRoll.ROWS - 1 - r) * rh;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(black ? 0xff101010 : 0xffe0e0e0);
			canvas.drawRect(0, top, black ? w * 0.6f : w, top + rh, paint);
			paint.setColor(0xff808080);
			canvas.drawLine(0, top + rh, w, top + rh, paint);
			if (note % 12 == 0) {
				paint.setColor(0xff000000);
				// The octave number is note / 12 - 1, so note 48 reads C3 and note 60 reads C4.
				canvas.drawText("C" + (note / 12 - 1), w * 0.65f, top + rh * 0.8f, paint);
			}
		}
		if (editing && transposeImage != null) {
			canvas.drawBitmap(transposeImage, (w - transposeImage.getWidth()) * 0.5f,
					lastY - transposeImage.getHeight() * 0.5f, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (roll == null)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			editing = true;
			downY = lastY = event.getY();
			applied = 0;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			lastY = event.getY();
			// Dragging up raises the notes: a row's height is one semitone.
			int semitones = Math.round((downY - lastY) / rowHeight());
			// Example: with rows of 20 px, dragging up 50 px rounds 2.5 to 3 and transposes by 3;
			// easing back to 30 px gives 2, so -1 is sent. A refused shift leaves applied as it
			// was, and the next move retries the full difference.
			if (semitones != applied && roll.transpose(semitones - applied))
				applied = semitones;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			editing = false;
			// A drag that ends where it began, with applied back at 0, reports nothing.
			if (applied != 0)
				roll.notifyChange();
			invalidate();
			break;
		}
		return true;
	}
}
