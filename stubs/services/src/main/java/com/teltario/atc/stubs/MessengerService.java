package com.teltario.atc.stubs;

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
import com.teltario.ctc.speech.recognizer.DaVinciResult;

/**
 * Base of the remote service stand-ins: a Messenger binder, the client that registered for
 * replies, and a SpeechService that speaks START_TTS {"text"}, replying TTS_END {"text"}, and
 * recognises on START_CSR. Each service passes its own message codes; other messages go to
 * handleMessage.
 */
public abstract class MessengerService extends Service {
	private Messenger client = null;
	private SpeechService speechService = new SpeechService();
	private int registerClient, startTts, startCsr, stopTts, stopCsr, ttsEnd;

	protected MessengerService(int registerClient, int startTts, int startCsr, int stopTts, int stopCsr, int ttsEnd) {
		this.registerClient = registerClient;
		this.startTts = startTts;
		this.startCsr = startCsr;
		this.stopTts = stopTts;
		this.stopCsr = stopCsr;
		this.ttsEnd = ttsEnd;
	}

	protected abstract void handleMessage(Message msg);

	protected abstract void onRecognised(DaVinciResult result);

	@Override
	public void onCreate() {
		super.onCreate();
		speechService.setContext(this);
		speechService.setSpeechListener(new CSRSpeechListener() {
			@Override
			public void onResult(DaVinciResult result) {
				onRecognised(result);
			}

			@Override
			public void onTtsEnd(String text) {
				Bundle b = new Bundle();
				b.putString("text", text);
				reply(ttsEnd, b);
			}
		});
		speechService.init();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	protected void reply(int what, Bundle b) {
		Message msg = Message.obtain(null, what);
		msg.setData(b);
		try {
			client.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private final Messenger messenger = new Messenger(new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == registerClient) client = msg.replyTo;
			else if (msg.what == startTts) speechService.startTTS(msg.getData().getString("text"));
			else if (msg.what == startCsr) speechService.startCSR();
			else if (msg.what == stopTts) speechService.stopTTS();
			else if (msg.what == stopCsr) speechService.stopCSR();
			else MessengerService.this.handleMessage(msg);
		}
	});
}
