package com.teltario.ctc.speech.recognizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the speaker recognizer: it knows no speakers.
 */
public class SpeakerRecognizer {

	public static class Speaker {
		private String name;
		private boolean enable;

		public String getName() {
			return name;
		}

		public boolean isEnable() {
			return enable;
		}
	}

	public List<Speaker> listSpeaker() {
		return new ArrayList<Speaker>();
	}
}
