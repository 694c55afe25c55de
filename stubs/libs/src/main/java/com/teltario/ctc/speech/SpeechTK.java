package com.teltario.ctc.speech;

/**
 * Stand-in for the speech engine's toolkit. It has no recognizer, so recognising a PCM file does
 * nothing.
 */
public class SpeechTK {
	private static SpeechTK instance = new SpeechTK();

	public static SpeechTK getInstance() {
		return instance;
	}

	public void doPCM(String grammarId, String pcmFile, float lmWeight, float wip) {
	}
}
