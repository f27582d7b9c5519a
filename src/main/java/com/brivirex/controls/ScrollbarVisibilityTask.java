/*
 * When run, asks the given ScrollViewX for a fresh layout pass, outside the onLayout call that
 * posted it.
 */
package com.brivirex.controls;

/**
 * Posted by ScrollViewX.onLayout when the scroll bar was shown or hidden (or on the first
 * layout): runs the further layout pass it queues.
 */
final class ScrollbarVisibilityTask implements Runnable {

	private final ScrollViewX view;

	ScrollbarVisibilityTask(ScrollViewX view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.requestLayout();
	}
}
