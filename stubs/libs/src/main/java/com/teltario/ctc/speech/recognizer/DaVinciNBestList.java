package com.teltario.ctc.speech.recognizer;

import java.util.ArrayList;

/**
 * Stand-in for the recognizer's N-best list, best choice first.
 */
public class DaVinciNBestList extends ArrayList<DaVinciNBestList.Entry> {

	public static class Entry {
		private String text;

		public Entry(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}
}
