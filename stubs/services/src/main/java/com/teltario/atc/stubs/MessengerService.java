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
 * replies, and a SpeechService whose spoken texts come back as TTS_END {"text"}.
 */
public abstract class MessengerService extends Service {
	protected Messenger client = null;
	protected SpeechService speechService = new SpeechService();
	private int ttsEnd;

	protected MessengerService(int ttsEnd) {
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
			MessengerService.this.handleMessage(msg);
		}
	});
}
