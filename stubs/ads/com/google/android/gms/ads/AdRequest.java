package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad service's ad request: its builder collects keywords into a request that the
 * AdView stand-in takes and does not send anywhere.
 */
public final class AdRequest {
	/**
	 * This stub exposes a public list, whereas the library's AdRequest offers getKeywords, which
	 * returns a set.
	 */
	public final List<String> keywords;

	AdRequest(List<String> keywords) {
		this.keywords = new ArrayList<String>(keywords);
	}

	public static final class Builder {
		private final List<String> keywords = new ArrayList<String>();

		/** Adds a keyword. */
		public Builder addKeyword(String keyword) {
			keywords.add(keyword);
			return this;
		}

		/** Builds the request. */
		public AdRequest build() {
			return new AdRequest(keywords);
		}
	}
}
