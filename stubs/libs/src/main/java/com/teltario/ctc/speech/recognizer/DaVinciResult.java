package com.teltario.ctc.speech.recognizer;

/**
 * Stand-in for a recognition result: the heard N-best texts and the active scenario's name. No
 * speaker is identified and no time is measured.
 */
public class DaVinciResult {
	private String scenario;
	private DaVinciNBestList choiceList;

	public DaVinciResult(String scenario, DaVinciNBestList choiceList) {
		this.scenario = scenario;
		this.choiceList = choiceList;
	}

	public String getScenario() {
		return scenario;
	}

	public DaVinciNBestList getChoiceList() {
		return choiceList;
	}

	public String getSpeaker() {
		return null;
	}

	public float getSpeakerConfidence() {
		return 0;
	}

	public long getRecognitionTime() {
		return 0;
	}
}
