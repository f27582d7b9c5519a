package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad service's request builder: collects keywords into a request that the
 * AdView stand-in takes and does not send anywhere.
 */
public final class e {
	private final List<String> keywords = new ArrayList<String>();

	/** Adds a keyword. */
	public e a(String keyword) {
		keywords.add(keyword);
		return this;
	}

	/** Builds the request. */
	public Request a() {
		return new Request(keywords);
	}

	public static final class Request {
		public final List<String> keywords;

		Request(List<String> keywords) {
			this.keywords = new ArrayList<String>(keywords);
		}
	}
}
