package com.teltario.ctc.speech.vocalizer;

/**
 * Stand-in for the text-to-speech engine, a device: speaking starts and finishes at once, with no
 * sound.
 */
public class Vocalizer {
	private VocalizerConfig config;
	private int volume;

	public enum Voices {
		FEMALE
	}

	public interface TtsListener {
		void onStarted();
		void onFinished();
		void onError();
	}

	public void load(VocalizerConfig config) {
		this.config = config;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public void startTTS(String text, TtsListener listener) {
		listener.onStarted();
		listener.onFinished();
	}

	/** Speech here has always finished, so there is nothing left to stop. */
	public void stopTTS() {
	}
}
