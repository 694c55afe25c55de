package com.teltario.atc.messenger.speechservice;

import android.os.Bundle;
import android.os.Message;

import com.teltario.atc.stubs.MessengerService;
import com.teltario.ctc.speech.recognizer.DaVinciNBestList;
import com.teltario.ctc.speech.recognizer.DaVinciResult;

import java.util.ArrayList;

/**
 * Stand-in for the remote speech service: speaks and recognises through a SpeechService and
 * replies with the connector's message codes and bundle keys.
 */
public class SpeechRemoteService extends MessengerService {
	static final int REGISTER_CLIENT = 900;
	static final int START_TTS = 901;
	static final int START_CSR = 902;
	static final int STOP_TTS = 903;
	static final int STOP_CSR = 904;
	static final int SET_DOMAIN = 905;
	static final int TTS_END = 906;
	static final int CSR_RESULT = 907;

	private String scenarioName = null;

	public SpeechRemoteService() {
		super(REGISTER_CLIENT, START_TTS, START_CSR, STOP_TTS, STOP_CSR, TTS_END);
	}

	public String getScenarioName() {
		return scenarioName;
	}

	@Override
	protected void onRecognised(DaVinciResult result) {
		ArrayList<AsrResult> asrResultList = new ArrayList<AsrResult>();
		for (DaVinciNBestList.Entry choice : result.getChoiceList()) {
			AsrResult asrResult = new AsrResult();
			asrResult.originalText = choice.toString();
			asrResultList.add(asrResult);
		}
		Bundle b = new Bundle();
		b.putSerializable("AsrResultList", asrResultList);
		reply(CSR_RESULT, b);
	}

	@Override
	protected void handleMessage(Message msg) {
		if (msg.what == SET_DOMAIN) {
			scenarioName = msg.getData().getString("scenarioName");
		}
	}
}
