/*
 * Edits a step pattern kept in two parallel 32-entry arrays, notes and lengths, indexed by start
 * step. onTouchEvent turns each gesture into edits: noteStartAt and freeUntil keep notes from
 * overlapping, and setNote and clearNote write the arrays, with setNote also moving the selection.
 * onDraw and the hit tests share placeRects for each note's geometry. setNotes and getNotes copy
 * the pattern in and out, and the attached PianoRollKeys drives transpose. notifyChange reports to
 * the Updatable once a gesture ends.
 */
package com.brivirex.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brivirex.utils.DrawableCache;

/**
 * Piano roll of a 32-step synth pattern: one column a step from left to right, one row a semitone
 * from the bottom up, ROWS rows from lowestNote. A step holds the note that starts there (-1 for
 * none) and that note's length in steps; notes don't overlap.
 * 
 * A touch on a free cell sets a note there (on even steps, two steps long, when quantize is on);
 * dragging on then sets its end. A touch on a note selects it and dragging moves it. The selected
 * note shows handles at its start and end, which drag its start or end, and a close mark, which
 * deletes it. When the touch ends the change listener is told to update.
 */
public class PianoRoll extends View {

	static final int STEPS = 32;
	static final int ROWS = 24;

	/**
	 * What the ACTION_MOVE events of the current gesture edit: nothing, the whole note, its start
	 * or its end. ACTION_DOWN chooses the mode.
	 */
	private static final int DRAG_NONE = 0, DRAG_MOVE = 1, DRAG_START = 2, DRAG_END = 3;

	/**
	 * Pitch 0..127 of the note starting at each step, or -1 when none starts there. lengths holds
	 * that note's length in steps, and clearNote leaves 0 there.
	 */
	private byte[] notes = new byte[STEPS];
	private byte[] lengths = new byte[STEPS];
	/** Note shown on the bottom row; PianoRollKeys draws its keys from it. */
	int lowestNote = 48;
	/** True snaps edits to a 1/16 grid (two steps), false to 1/32 (one step). */
	public boolean quantize = false;
	private int playPos = -1;
	/**
	 * The selection is honoured only while notes[selectedStep] still equals selectedNote (see
	 * hasSelection), so a setNotes from outside can drop it without clearing these fields.
	 */
	private int selectedStep = -1;
	private byte selectedNote = -1;
	private Bitmap shiftStartImage, shiftEndImage, closeImage;
	private Updatable changeListener;
	/**
	 * Set by PianoRollKeys.attach and invalidated when setNotes shifts lowestNote, so the key
	 * labels follow.
	 */
	PianoRollKeys keys;

	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; isEditing reads it.
	 */
	private boolean editing = false;
	private int dragMode = DRAG_NONE;
	/**
	 * Steps between a grabbed note's start and the touched step, so a moved note keeps its place
	 * under the finger.
	 */
	private int grabOffset;

	private Paint paint = new Paint();
	/**
	 * Shared by placeRects, onDraw and onTouchEvent, these hold the geometry of whichever note was
	 * placed last, so every user calls placeRects first.
	 */
	private RectF noteRect = new RectF(), startRect = new RectF(), endRect = new RectF(),
			closeRect = new RectF();

	public PianoRoll(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Every step starts empty; lengths stays all 0.
		for (int i = 0; i < STEPS; i++)
			notes[i] = -1;
	}

	public void setOverlayImages(int shiftStart, int shiftEnd, int close) {
		shiftStartImage = ((BitmapDrawable) DrawableCache.getDrawable(shiftStart)).getBitmap();
		shiftEndImage = ((BitmapDrawable) DrawableCache.getDrawable(shiftEnd)).getBitmap();
		closeImage = ((BitmapDrawable) DrawableCache.getDrawable(close)).getBitmap();
	}

	public void setChangeListener(Updatable l) {
		changeListener = l;
	}

	/**
	 * Copies the pattern in and moves the visible range to the octave of its lowest note when a
	 * note would fall outside it.
	 */
	public void setNotes(byte[] n, byte[] len) {
		// Both arrays must hold at least STEPS entries, or arraycopy throws.
		System.arraycopy(n, 0, notes, 0, STEPS);
		System.arraycopy(len, 0, lengths, 0, STEPS);
		int min = 128, max = -1;
		for (int i = 0; i < STEPS; i++) {
			if (notes[i] >= 0) {
				min = Math.min(min, notes[i]);
				max = Math.max(max, notes[i]);
			}
		}
		// Example: notes 30 to 40 with lowestNote 48 give min 30, which rounds down to 24 and
		// shows rows 24 to 47. The cap of 104 keeps the top row at 127.
		if (max >= 0 && (min < lowestNote || max >= lowestNote + ROWS)) {
			lowestNote = Math.min(min / 12 * 12, 128 - ROWS);
			if (keys != null)
				keys.invalidate();
		}
	}

	public void getNotes(byte[] n, byte[] len) {
		System.arraycopy(notes, 0, n, 0, STEPS);
		System.arraycopy(lengths, 0, len, 0, STEPS);
	}

	public boolean isEditing() {
		return editing;
	}

	/** -1 hides the play marker. */
	public void setPlayPos(int step) {
		if (playPos != step) {
			playPos = step;
			invalidate();
		}
	}

	public void setQuantize(boolean q) {
		quantize = q;
		invalidate();
	}

	/** Selects the note at step when it holds note; (-1, -1) clears the selection. */
	public void setSelection(int step, byte note) {
		selectedStep = step;
		selectedNote = note;
		invalidate();
	}

	/**
	 * Moves every note by semitones; refused as a whole when a note would leave 0..127.
	 */
	boolean transpose(int semitones) {
		// The whole pattern is checked in a first pass, so a refused shift leaves every note
		// untouched.
		for (int i = 0; i < STEPS; i++) {
			if (notes[i] >= 0 && (notes[i] + semitones < 0 || notes[i] + semitones > 127))
				return false;
		}
		for (int i = 0; i < STEPS; i++) {
			if (notes[i] >= 0)
				notes[i] += semitones;
		}
		// Keeps selectedNote equal to the moved pitch, so hasSelection still holds.
		if (selectedStep >= 0)
			selectedNote = notes[selectedStep];
		invalidate();
		return true;
	}

	void notifyChange() {
		if (changeListener != null)
			changeListener.update();
	}

	/**
	 * A stored length below 1 still counts as one step.
	 */
	private int lengthAt(int start) {
		return Math.max(1, (int) lengths[start]);
	}

	/** Start step of the note covering step, or -1. */
	private int noteStartAt(int step) {
		// Walks back to the nearest start at or before step; since notes don't overlap, only that
		// note can cover step. Example: a note at 4 of length 4 covers steps 4 to 7, so step 6
		// gives 4 and step 9 gives -1.
		for (int i = step; i >= 0; i--) {
			if (notes[i] >= 0)
				return (i + lengthAt(i) > step) ? i : -1;
		}
		return -1;
	}

	/**
	 * First step from start on that another note (not the one at skip) covers, or STEPS. A note
	 * placed at start may run up to it.
	 */
	private int freeUntil(int start, int skip) {
		if (start >= STEPS)
			return STEPS;
		// When an earlier note other than skip covers start, there is no room at all and the
		// result equals start.
		int before = noteStartAt(start);
		if (before >= 0 && before != skip)
			return start;
		// Example: with a note only at 8, freeUntil(4, -1) is 8, so a note at 4 may be up to 4
		// steps long. Passing skip lets a moved or resized note ignore itself.
		for (int i = start + 1; i < STEPS; i++) {
			if (notes[i] >= 0 && i != skip)
				return i;
		}
		return STEPS;
	}

	private boolean hasSelection() {
		// After setNotes replaces the pattern, a step that now holds another pitch, or none, drops
		// the selection.
		return selectedStep >= 0 && notes[selectedStep] >= 0 && notes[selectedStep] == selectedNote;
	}

	/**
	 * Writes without checking for room; callers test free space first.
	 */
	private void setNote(int start, int note, int length) {
		notes[start] = (byte) note;
		lengths[start] = (byte) length;
		selectedStep = start;
		selectedNote = (byte) note;
	}

	private void clearNote(int start) {
		notes[start] = -1;
		lengths[start] = 0;
	}

	/** True for the notes of the black keys. */
	static boolean isBlackKey(int note) {
		// note % 12 is the pitch class with C at 0, the same C that PianoRollKeys labels.
		int n = note % 12;
		return n == 1 || n == 3 || n == 6 || n == 8 || n == 10;
	}

	/**
	 * The edit grid in steps, which is also the spacing of the drawn vertical lines.
	 */
	private int grid() {
		return quantize ? 2 : 1;
	}

	private float columnWidth() {
		return (float) getWidth() / STEPS;
	}

	private float rowHeight() {
		return (float) getHeight() / ROWS;
	}

	/**
	 * Rows count up from lowestNote at the bottom: with lowestNote 48, note 48 is row 0 and its
	 * top lies 23 row heights down. The handles are centred on the note's left and right edges and
	 * the close mark on its middle.
	 */
	private void placeRects(int start) {
		float cw = columnWidth(), rh = rowHeight();
		float top = (ROWS - 1 - (notes[start] - lowestNote)) * rh;
		noteRect.set(start * cw, top, (start + lengthAt(start)) * cw, top + rh);
		float cy = noteRect.centerY();
		if (shiftStartImage != null) {
			float w = shiftStartImage.getWidth(), h = shiftStartImage.getHeight();
			startRect.set(noteRect.left - w / 2, cy - h / 2, noteRect.left + w / 2, cy + h / 2);
		}
		if (shiftEndImage != null) {
			float w = shiftEndImage.getWidth(), h = shiftEndImage.getHeight();
			endRect.set(noteRect.right - w / 2, cy - h / 2, noteRect.right + w / 2, cy + h / 2);
		}
		if (closeImage != null) {
			float w = closeImage.getWidth(), h = closeImage.getHeight();
			// Above the note, or below it on the top rows.
			float y = noteRect.top - h >= 0 ? noteRect.top - h : noteRect.bottom;
			closeRect.set(noteRect.centerX() - w / 2, y, noteRect.centerX() + w / 2, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cw = columnWidth(), rh = rowHeight();
		int w = getWidth(), h = getHeight();

		// Rows of black keys are darker.
		paint.setStyle(Paint.Style.FILL);
		for (int r = 0; r < ROWS; r++) {
			paint.setColor(isBlackKey(lowestNote + r) ? 0xff202020 : 0xff303030);
			float top = (ROWS - 1 - r) * rh;
			canvas.drawRect(0, top, w, top + rh, paint);
		}
		if (playPos >= 0) {
			paint.setColor(0xff404860);
			canvas.drawRect(playPos * cw, 0, (playPos + 1) * cw, h, paint);
		}
		// Grid lines: every grid column, stronger on beats (4 steps).
		for (int i = 0; i <= STEPS; i += grid()) {
			paint.setColor(i % 4 == 0 ? 0xff606060 : 0xff404040);
			canvas.drawLine(i * cw, 0, i * cw, h, paint);
		}
		for (int r = 0; r <= ROWS; r++) {
			paint.setColor(0xff404040);
			canvas.drawLine(0, r * rh, w, r * rh, paint);
		}

		boolean selected = hasSelection();
		for (int i = 0; i < STEPS; i++) {
			// Also skips empty steps, because -1 lies below lowestNote and setNotes never sets
			// lowestNote below 0.
			if (notes[i] < lowestNote || notes[i] >= lowestNote + ROWS)
				continue;
			placeRects(i);
			paint.setColor(selected && i == selectedStep ? 0xffffa020 : 0xff20c0ff);
			canvas.drawRect(noteRect.left + 1, noteRect.top + 1, noteRect.right - 1,
					noteRect.bottom - 1, paint);
		}
		// Handles are drawn after all notes so no bar covers them. placeRects runs again because
		// the loop left the rects on the last drawn note.
		if (selected && notes[selectedStep] >= lowestNote
				&& notes[selectedStep] < lowestNote + ROWS) {
			placeRects(selectedStep);
			if (shiftStartImage != null)
				canvas.drawBitmap(shiftStartImage, startRect.left, startRect.top, null);
			if (shiftEndImage != null)
				canvas.drawBitmap(shiftEndImage, endRect.left, endRect.top, null);
			if (closeImage != null)
				canvas.drawBitmap(closeImage, closeRect.left, closeRect.top, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// x and y map to a step and a pitch clamped to the grid, so a stray touch past an edge
		// acts on the border cells. Example: at a width of 640 a column is 20 px, and x 95 gives
		// step 4.
		int q = grid();
		int step = (int) (event.getX() / columnWidth());
		step = Math.max(0, Math.min(STEPS - 1, step));
		int row = ROWS - 1 - (int) (event.getY() / rowHeight());
		int note = lowestNote + Math.max(0, Math.min(ROWS - 1, row));

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps the page pager from taking sideways drags over from the roll.
			getParent().requestDisallowInterceptTouchEvent(true);
			editing = true;
			dragMode = DRAG_NONE;
			if (hasSelection()) {
				// The rects are refreshed for the selected note, since drawing may have left them
				// on another. Close is tested first, so it wins where it overlaps a handle.
				placeRects(selectedStep);
				float x = event.getX(), y = event.getY();
				if (closeImage != null && closeRect.contains(x, y)) {
					// Deleting ends the down handling; the listener hears of it when the gesture's
					// up or cancel arrives.
					clearNote(selectedStep);
					selectedStep = -1;
					selectedNote = -1;
					invalidate();
					return true;
				} else if (shiftStartImage != null && startRect.contains(x, y)) {
					dragMode = DRAG_START;
				} else if (shiftEndImage != null && endRect.contains(x, y)) {
					dragMode = DRAG_END;
				}
			}
			// Off the handles, a touch on a note grabs it; elsewhere a new note is placed at the
			// grid step at or before the touch.
			if (dragMode == DRAG_NONE) {
				int start = noteStartAt(step);
				if (start >= 0) {
					selectedStep = start;
					selectedNote = notes[start];
					grabOffset = step - start;
					dragMode = DRAG_MOVE;
				} else {
					// Example with quantize on: a touch on step 7 starts at 6. If a one-step note
					// sits at 6, freeUntil returns 6, no note is placed and the rest of the
					// gesture edits nothing.
					start = step - step % q;
					int free = freeUntil(start, -1);
					if (free > start) {
						// The note is one grid unit long, or shorter when the next note is nearer,
						// and its end then follows the finger.
						setNote(start, note, Math.min(q, free - start));
						dragMode = DRAG_END;
					}
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			// Also stops when the selection was lost during the gesture, for example through
			// setNotes.
			if (dragMode == DRAG_NONE || !hasSelection())
				break;
			int start = selectedStep;
			int length = lengthAt(start);
			if (dragMode == DRAG_MOVE) {
				// Example: a four-step note grabbed at its second step (offset 1) and dragged to
				// step 10 goes to 9, or to 8 on a two-step grid. It is clamped so it still ends by
				// step 32.
				int to = step - grabOffset;
				to = Math.max(0, Math.min(STEPS - length, to - to % q));
				// The pitch follows the finger's row. The note moves only where nothing but its
				// own old place is in the way; otherwise it stays put.
				if ((to != start || note != notes[start]) && freeUntil(to, start) >= to + length) {
					clearNote(start);
					setNote(to, note, length);
				}
			} else if (dragMode == DRAG_START) {
				// The end stays; the start moves within the free space before it.
				int end = start + length;
				// At least one step is kept. Example: with a note at 8 of length 4 and another at
				// 4 of length 2, dragging the start to step 5 walks on to 6, giving a note at 6 of
				// length 6.
				int to = Math.min(step - step % q, end - 1);
				while (to < start && noteStartAt(to) >= 0)
					to++;
				if (to != start) {
					int n = notes[start];
					clearNote(start);
					setNote(to, n, end - to);
				}
			} else {
				// The end snaps up to the grid and stops at the next note.
				int end = step + 1;
				// Example on a two-step grid: the finger on step 6 gives end 7, which rounds up to
				// 8; step 7 gives 8 as well.
				end = Math.min(end + (q - end % q) % q, freeUntil(start + 1, start));
				// A finger left of the note leaves its length unchanged.
				if (end > start)
					lengths[start] = (byte) (end - start);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Every gesture end reports a change, even one that only selected a note.
			dragMode = DRAG_NONE;
			editing = false;
			notifyChange();
			invalidate();
			break;
		}
		return true;
	}
}
