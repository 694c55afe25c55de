package com.teltario.ctc.speech.recognizer;

import android.content.Context;

import com.teltario.ctc.speech.grammar.Scenario;

import java.util.LinkedList;

/**
 * Stand-in for the speech recognizer, a device. There is no microphone: what it hears next is
 * said by heard(...), one utterance a call, as its N-best texts, best first.
 */
public class DaVinciRecognizer {
	private static LinkedList<String[]> utterances = new LinkedList<String[]>();

	private Context context;
	private boolean enableSpeakerId;
	private int vadMode;
	private Scenario activeScenario;

	public interface SpeechDetectionListener {
		void onStartOfSpeech();
		void onEndOfSpeech(float EOScores);
		void onVolumeFeedback(float vol);
	}

	public interface ResultListener {
		void onResult(DaVinciResult result);
		void onPartialResult(DaVinciResult result);
		void onError(DaVinciError error);
	}

	/**
	 * The microphone hears this utterance at the next recognition.
	 */
	public static synchronized void heard(String... nBest) {
		utterances.add(nBest);
	}

	public DaVinciRecognizer(Context context) {
		this.context = context;
	}

	public void setEnableSpeakerId(boolean enable) {
		enableSpeakerId = enable;
	}

	public void setupLog() {
	}

	public void setActiveScenario(Scenario scenario) {
		activeScenario = scenario;
	}

	public void setVadMode(int mode) {
		vadMode = mode;
	}

	public void startRecognition(SpeechDetectionListener vad, ResultListener results) {
		String[] nBest;
		synchronized (DaVinciRecognizer.class) {
			nBest = utterances.poll();
		}
		if (nBest == null) {
			results.onError(new DaVinciError());
			return;
		}
		vad.onStartOfSpeech();
		vad.onEndOfSpeech(1);
		DaVinciNBestList choices = new DaVinciNBestList();
		for (String text : nBest) {
			choices.add(new DaVinciNBestList.Entry(text));
		}
		results.onResult(new DaVinciResult(activeScenario == null ? null : activeScenario.getName(), choices));
	}

	public void cancelRecognition() {
		synchronized (DaVinciRecognizer.class) {
			utterances.clear();
		}
	}
}
