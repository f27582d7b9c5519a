package com.brivirex.controls;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.brivirex.RD4.R;

public class ScrollViewX extends ScrollView {

	/**
	 * scrollbar-related section:
	 */

	private Paint thumbPaint, trackPaint;
	private Rect trackRect;
	private boolean drawScrollbar = false;
	private int scrollbarWidth = 15;
	private boolean scrollbarVisible = true;

	/**
	 * layout-related section:
	 */

	private static Handler handler = null;
	/**
	 * These are shared by all instances. Screen size and density are read once, from the first
	 * instance's resources.
	 */
	private static boolean initialized = false;
	private static boolean largeScreen = false;
	private static float density = 1.0f;
	private boolean measured = false;
	private int savedWidthSpec, savedHeightSpec;

	public ScrollViewX(Context context) {
		super(context);

		setFillViewport(true);

		if (handler == null)
			handler = new Handler();

		if (!initialized) {
			initialized = true;
			int s = getResources().getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK;
			// Every size bucket other than small or normal counts as large, including undefined.
			largeScreen = (s != Configuration.SCREENLAYOUT_SIZE_NORMAL && s != Configuration.SCREENLAYOUT_SIZE_SMALL);
			density = getContext().getResources().getDisplayMetrics().density;
		}

		setVerticalScrollBarEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		setScrollbarFadingEnabled(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// trackRect and the paints exist only after setDrawScrollbar(true), which this flag also
		// requires.
		if (!drawScrollbar)
			return;

		getDrawingRect(trackRect);

		canvas.drawRect(0, trackRect.top, scrollbarWidth, trackRect.bottom,
				trackPaint);

		// The visible span is scaled into the track height. For example, view 400, range 1200,
		// scrollY 300: top 300*399/1200 = 99, bottom 700*399/1200 = 232.
		int range = computeVerticalScrollRange();
		int height = trackRect.height() - 1;
		int top = trackRect.top * height / range;
		int bottom = trackRect.bottom * height / range;

		canvas.drawRect(0, trackRect.top + top, scrollbarWidth - 2,
				trackRect.top + bottom, thumbPaint);
	}

	/*
	 * non-standard layout semantics; The scroll view is laid out at first to
	 * its natural size, and afterwards laid out normally.
	 */

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		boolean reLayout = false;

		// first layout: compute the size of the view from the saved specs:

		if (!measured) {
			measured = true;
			changed = true;
			reLayout = true;
			// The first pass lays out at the size measured from the specs onMeasure saved, then
			// queues another pass.
			measure(savedWidthSpec, savedHeightSpec);
			setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
			r = l + getMeasuredWidth();
			b = t + getMeasuredHeight();
		}

		// layout at the computed size to be able to check for scrolling later:

		super.onLayout(changed, l, t, r, b);

		View scrollbar = findViewById(R.id.Scrollbar);
		if (scrollbar != null) {
			// scrollbarVisible starts true, so the first check hides a scrollbar that isn't
			// needed.
			boolean needsScrollbar = computeVerticalScrollRange() > getMeasuredHeight();
			if (needsScrollbar != scrollbarVisible) {
				scrollbarVisible = needsScrollbar;
				scrollbar.setVisibility(scrollbarVisible ? View.VISIBLE
						: View.GONE);
				if (largeScreen) {
					ViewGroup.LayoutParams params = scrollbar.getLayoutParams();
					// 20 dp on large screens, e.g. 40 px at density 2.
					params.width = (int) (20 * density);
					scrollbar.setLayoutParams(params);
				}
				reLayout = true;
			}
		}

		/*
		 * Another layout pass is queued to be carried out at a later time.
		 */

		if (!reLayout)
			return;

		handler.post(new ScrollbarVisibilityTask(this));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Until the first layout, this only records the specs and reports 0x0.
		if (!measured) {
			savedWidthSpec = widthMeasureSpec;
			savedHeightSpec = heightMeasureSpec;
			setMeasuredDimension(0, 0);
			return;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/*
	 * ScrollViewX-specific methods
	 */

	public void setDrawScrollbar(boolean enable) {
		if (enable && thumbPaint == null) {
			thumbPaint = new Paint();
			thumbPaint.setColor(0xffe0e0e0);
			thumbPaint.setStyle(Paint.Style.FILL);
			trackPaint = new Paint();
			trackPaint.setColor(0xff000000);
			trackPaint.setStyle(Paint.Style.FILL);
			trackRect = new Rect();

			View scrollbar = findViewById(R.id.Scrollbar);
			// Read when enabling. It is 0 if R.id.Scrollbar isn't laid out yet, and stays 15 if that
			// view is absent.
			if (scrollbar != null)
				scrollbarWidth = scrollbar.getWidth();
		}
		drawScrollbar = enable;
	}
}
