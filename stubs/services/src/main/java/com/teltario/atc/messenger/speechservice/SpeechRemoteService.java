package com.teltario.atc.messenger.speechservice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.teltario.atc.speechservice.CSRSpeechListener;
import com.teltario.atc.speechservice.SpeechService;
import com.teltario.ctc.speech.recognizer.DaVinciNBestList;
import com.teltario.ctc.speech.recognizer.DaVinciResult;

import java.util.ArrayList;

/**
 * Stand-in for the remote speech service: speaks and recognises through a SpeechService and
 * replies with the connector's message codes and bundle keys.
 */
public class SpeechRemoteService extends Service {
	static final int REGISTER_CLIENT = 900;
	static final int START_TTS = 901;
	static final int START_CSR = 902;
	static final int STOP_TTS = 903;
	static final int STOP_CSR = 904;
	static final int SET_DOMAIN = 905;
	static final int TTS_END = 906;
	static final int CSR_RESULT = 907;

	private Messenger client = null;
	private SpeechService speechService = new SpeechService();
	private String scenarioName = null;

	public String getScenarioName() {
		return scenarioName;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		speechService.setContext(this);
		speechService.setSpeechListener(new CSRSpeechListener() {
			@Override
			public void onResult(DaVinciResult result) {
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
			public void onTtsEnd(String text) {
				Bundle b = new Bundle();
				b.putString("text", text);
				reply(TTS_END, b);
			}
		});
		speechService.init();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	private void reply(int what, Bundle b) {
		Message msg = Message.obtain(null, what);
		msg.setData(b);
		try {
			client.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	final Messenger messenger = new Messenger(new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REGISTER_CLIENT:
				client = msg.replyTo;
				break;
			case START_TTS:
				speechService.startTTS(msg.getData().getString("text"));
				break;
			case START_CSR:
				speechService.startCSR();
				break;
			case STOP_TTS:
				speechService.stopTTS();
				break;
			case STOP_CSR:
				speechService.stopCSR();
				break;
			case SET_DOMAIN:
				scenarioName = msg.getData().getString("scenarioName");
				break;
			}
		}
	});
}
