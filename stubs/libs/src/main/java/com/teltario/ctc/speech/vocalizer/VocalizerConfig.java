package com.teltario.ctc.speech.vocalizer;

/**
 * Stand-in for the text-to-speech configuration: it keeps the voice.
 */
public class VocalizerConfig {
	private Vocalizer.Voices voice;

	public VocalizerConfig(Vocalizer.Voices voice) {
		this.voice = voice;
	}
}
