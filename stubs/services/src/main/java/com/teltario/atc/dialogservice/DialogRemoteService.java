package com.teltario.atc.dialogservice;

import android.os.Bundle;
import android.os.Message;

import com.teltario.atc.stubs.MessengerService;
import com.teltario.ctc.speech.recognizer.DaVinciResult;

import core.ckip.datastructure.Sentence;

import java.util.HashMap;

/**
 * Stand-in for the remote dialog service, which has no language understanding here: the full
 * dialog flow returns a DMResult that holds the input text, information extraction an empty
 * Sentence. Speech goes through a SpeechService, whose best recognised choice goes through the
 * dialog flow; the settings are only kept. The message codes and bundle keys are the connectors'
 * own.
 */
public class DialogRemoteService extends MessengerService {
	static final int REGISTER_CLIENT = 300;
	static final int START_TTS = 301;
	static final int START_CSR = 302;
	static final int STOP_TTS = 303;
	static final int STOP_CSR = 304;
	static final int EXTRACT_INFORMATION = 305;
	static final int EXECUTE_FULL_DM_FLOW = 306;
	static final int TTS_END = 313;
	static final int CMD_RESULT = 400;
	static final int CMD_SUCCESS = 401;
	static final int CMD_FAIL = 402;

	private HashMap<Integer, Bundle> kept = new HashMap<Integer, Bundle>();

	public DialogRemoteService() {
		super(REGISTER_CLIENT, START_TTS, START_CSR, STOP_TTS, STOP_CSR, TTS_END);
	}

	/**
	 * The data of the last message that arrived with this code, or null.
	 */
	public Bundle getKept(int what) {
		return kept.get(what);
	}

	@Override
	protected void onRecognised(DaVinciResult result) {
		executeFullDMFlow(result.getChoiceList().isEmpty() ? null : result.getChoiceList().get(0).toString());
	}

	private Bundle result(int cmd, boolean success) {
		Bundle b = new Bundle();
		b.putInt("cmd", cmd);
		b.putInt("result", success ? CMD_SUCCESS : CMD_FAIL);
		if (!success) b.putString("errMsg", "no input");
		return b;
	}

	private void executeFullDMFlow(String input) {
		boolean success = input != null && input.trim().length() > 0;
		Bundle b = result(EXECUTE_FULL_DM_FLOW, success);
		if (success) {
			DMResult dmResult = new DMResult();
			dmResult.setText(input);
			b.putSerializable("DMResult", dmResult);
		}
		reply(CMD_RESULT, b);
	}

	private void extractInformation(String text) {
		boolean success = text != null && text.trim().length() > 0;
		Bundle b = result(EXTRACT_INFORMATION, success);
		if (success) b.putSerializable("IEResult", new Sentence());
		reply(CMD_RESULT, b);
	}

	@Override
	protected void handleMessage(Message msg) {
		Bundle b = msg.getData();
		switch (msg.what) {
		case EXECUTE_FULL_DM_FLOW:
			executeFullDMFlow(b.getString("input"));
			break;
		case EXTRACT_INFORMATION:
			extractInformation(b.getString("text"));
			break;
		default:
			kept.put(msg.what, b);
		}
	}
}
