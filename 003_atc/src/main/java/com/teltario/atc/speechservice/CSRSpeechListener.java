/*
 * Base listener whose callbacks all do nothing; SpeechService calls onResult and onTtsEnd on it,
 * so subclasses override what they need.
 */
package com.teltario.atc.speechservice;

import com.teltario.ctc.speech.recognizer.DaVinciResult;

/**
 * Listener of Speech Service Result
 * */
public class CSRSpeechListener {	
	private String name = "CSRSpeechListener";
	
	public String getListnerName() { return name; }
	public void onResult(DaVinciResult result) {return;}
	public void onConnected() {return;}
	public void onDisconnected() {return;}
	public void onTtsEnd(String text) {return;}
}
