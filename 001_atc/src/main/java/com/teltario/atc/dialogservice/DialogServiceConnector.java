/*
 * Wraps a bound remote dialog service that talks through Android Messengers. bindService binds by
 * explicit component name; onServiceConnected stores the service Messenger and sends
 * REGISTER_CLIENT carrying the local reply Messenger. Each command method packs its arguments into
 * a Bundle under fixed keys and sends a one-way Message. Replies arrive later on IncomingHandler,
 * which unpacks them and forwards them to the single registered DMListener. A full dialog result
 * first passes through the local scenario rules so that a local response can be attached. Commands
 * go through mService, which is set only in onServiceConnected, so callers should wait for the
 * listener's onConnected.
 */
package com.teltario.atc.dialogservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import core.ckip.datastructure.Sentence;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import nlgmodule.NaturalLanguageGenerator;

import org.xml.sax.InputSource;

public class DialogServiceConnector {
	private Context myContext = null;
	
	/**
	 * A non-null conn means bindService was called and not yet undone by unbindService or
	 * releaseService.
	 */
	private RemoteServiceConnection conn = null;

	// DMSpeechListener
	private DMListener myDMSpeechListener = null;

	public DialogServiceConnector(Context mContext) {
		myContext = mContext;
		// Rule, scenario and String-variable calls use scenarioHandler without a null check, so it
		// is created here with the connector.
		scenarioHandler = new ScenarioHandler();
	}

	/**
	 * Handles the connection between the service and activity
	 */
	class RemoteServiceConnection implements ServiceConnection {

		public void onServiceConnected(ComponentName className,
				IBinder iBinder) {

			// The binder is wrapped in a Messenger, so every later command is a one-way Message to
			// the service's handler.
			mService = new Messenger(iBinder);
			// Registration is sent before onConnected, so it is queued ahead of any command the
			// listener sends from that callback.
			registerToServer();
			Log.d(this.getClass().getSimpleName(), "onServiceConnected()");
			if (myDMSpeechListener != null)
				myDMSpeechListener.onConnected();

		}

		/**
		 * Only logs; the listener hears onDisconnected only from releaseService.
		 */
		public void onServiceDisconnected(ComponentName className) {
			Log.d(this.getClass().getSimpleName(), "onServiceDisconnected");
		}

	};

	private void registerToServer() {
		// Its only payload is replyTo, the local mMessenger through which TTS_END and CMD_RESULT
		// replies come back.
		Message msg = Message.obtain(null, REGISTER_CLIENT);
		msg.replyTo = mMessenger;

		try {
			mService.send(msg);
		} catch (RemoteException e) {
			// A failed send is only printed, and the listener is not told.
			e.printStackTrace();
		}
	}

	// Declare local messenger
	private Messenger mService = null;// Messenger used by clients

	/**
	 * Messenger object that receives the replies of the dialog service
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	public void addDialogRule(InputSource value) {
		scenarioHandler.addRule(value);
	}
	public void clearDialogRule() {
		scenarioHandler.clearRules();
	}
	/**
	 * With the default true, each successful full dialog result gets the scenario response as its
	 * local response before the listener sees it.
	 */
	private boolean autoCommitSuggestedResponse = true;
	/***
	 * if setAutoCommitSuggestedResponse is false, programmer should handle it and call  useSuggestedResponse manually
	 * @param value
	 */
	public void setAutoCommitSuggestedResponse(boolean value) {
		this.autoCommitSuggestedResponse = value;
	}

	ScenarioHandler scenarioHandler = null;

	private String expectedIntention;

	private void handleDialogRule(DMResult dmResult) {
		//from ie answer, get response dialog
		String input = dmResult.getText();
		// The scenario rules turn the result text into a response; when auto-commit is off it is
		// not attached, and useSuggestedResponse later speaks whatever getResponseDialog returns.
		String responseDialog = scenarioHandler.prepareResponseDialog(input);
		if (autoCommitSuggestedResponse)
			dmResult.setLocalResponse(responseDialog);
	}
	public void useSuggestedResponse() {
		// Goes through responseToUser, so a null response does nothing; otherwise it is spoken and
		// saved to history.
		responseToUser(scenarioHandler.getResponseDialog());
	}
	// Handles different messages
	// according to the types that defined above
	class IncomingHandler extends Handler {

		/**
		 * Runs on the looper of the thread that built the connector, because the handler is
		 * created during field initialization with no explicit Looper; a connector built on the
		 * main thread gets its listener callbacks there.
		 */
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();

			// The outer switch reads msg.what; a CMD_RESULT reply then names the command it
			// answers in its "cmd" int.
			switch (msg.what) {
			case TTS_END:
				handleTtsEnd(bundle);
				break;
			case CMD_RESULT:
				int cmd = bundle.getInt("cmd");
				switch (cmd) {
				case EXECUTE_FULL_DM_FLOW:
					// Only CMD_SUCCESS counts as success; CMD_FAIL, any other value or a missing
					// key (getInt then gives 0) takes the error branch.
					int result = bundle.getInt("result");
					Log.d("DevTest", "got EXECUTE_FULL_DM_FLOW, result="
							+ result);
					if (result == CMD_SUCCESS) {
						DMResult dmResult = (DMResult) bundle
								.getSerializable("DMResult");

						//analysis dm result
						handleDialogRule(dmResult);
						
						// The listener is called after handleDialogRule, so with auto-commit on,
						// getLocalResponse already holds the scenario response.
						if (myDMSpeechListener != null)
							myDMSpeechListener.onResult(dmResult);
					} else {
						// On failure the listener gets null instead of a DMResult, and errMsg is
						// only logged.
						String errMsg = bundle.getString("errMsg");
						Log.d("DevTest", "errMsg=" + errMsg);
						if (myDMSpeechListener != null)
							myDMSpeechListener.onResult(null);
					}
					break;
				case EXTRACT_INFORMATION:
					Log.d("DevTest", "got EXTRACT_INFORMATION");
					// Reuses the result variable declared in the case above; the same rule
					// applies, and failure gives onIEResult(null).
					result = bundle.getInt("result");
					if (result == CMD_SUCCESS) {
						Sentence sentence = (Sentence) bundle
								.getSerializable("IEResult");
						if (myDMSpeechListener != null)
							myDMSpeechListener.onIEResult(sentence);
					} else {
						
						String errMsg = bundle.getString("errMsg");
						Log.d("DevTest", "errMsg=" + errMsg);
						if (myDMSpeechListener != null)
							myDMSpeechListener.onIEResult(null);
					}
					break;
				}
				// Any other cmd value in a CMD_RESULT reply is ignored.
				break;
			default:
				// Every other what, CSR_RESULT included, goes to the base Handler, whose
				// handleMessage does nothing.
				super.handleMessage(msg);
			}
		}

	}

	private void handleTtsEnd(Bundle bundle) {
		// The text comes under "text", the same key startTTS uses for the text to speak.
		String text = bundle.getString("text");
		if (myDMSpeechListener != null)
			myDMSpeechListener.onTtsEnd(text);
	}

	/* Service Constants */
	public final static int REGISTER_CLIENT = 300;

	/**
	 * Codes 301 to 316 go out as msg.what; TTS_END also arrives as the what of a reply.
	 */
	public final static int START_TTS = 301;
	public final static int START_CSR = 302;
	public final static int STOP_TTS = 303;
	public final static int STOP_CSR = 304;
	public final static int EXTRACT_INFORMATION = 305;
	public final static int EXECUTE_FULL_DM_FLOW = 306;
	public final static int SET_VARIABLE = 307;
	public final static int SAVE_DIALOG_HISTORY = 308;
	public final static int SET_CONTENT = 309;
	public final static int SET_DIRECT_SERVICE = 310;
	public final static int SET_INTENTION_DOC = 311;
	public final static int SET_SPEECH_DOMAIN = 312;
	public final static int TTS_END = 313;
	public final static int CSR_RESULT = 314;
	public final static int UNBIND_SPEECH_SERVICE = 315;
	public final static int USE_IE = 316;

	/**
	 * CMD_RESULT is the what of a reply; CMD_SUCCESS and CMD_FAIL appear in that reply's "result"
	 * int.
	 */
	public final static int CMD_RESULT = 400;
	public final static int CMD_SUCCESS = 401;
	public final static int CMD_FAIL = 402;

	/**
	 * The intention is kept locally and sent under "expectedIntention"; a null is sent as is. The
	 * method returns 1 even when the send throws.
	 */
	public int startCSR(String expectedIntention) {
		this.expectedIntention = expectedIntention;
		Message msg = Message.obtain(null, START_CSR);
		Bundle bundle = new Bundle();
		bundle.putString("expectedIntention", expectedIntention);
		msg.setData(bundle);
		msg.replyTo = mMessenger;

		try {
			mService.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 1;
	}
	/**
	 * Same as startCSR(null).
	 */
	public int startCSR() { 

		this.expectedIntention = null;
		
		return startCSR(null);
		 
	}

	/**
	 * Returns 1 even when the send throws.
	 */
	public int startTTS(String input) {
		Message msg = Message.obtain(null, START_TTS);
		Bundle bundle = new Bundle();
		bundle.putString("text", input);
		msg.setData(bundle);
		msg.replyTo = mMessenger;

		try {
			mService.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 1;
	}

	public void setSpeechDomain(String domain) {
		Message msg = Message.obtain(null, SET_SPEECH_DOMAIN);
		Bundle bundle = new Bundle();
		bundle.putString("domain", domain);
		msg.setData(bundle);
		msg.replyTo = mMessenger;

		try {
			mService.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void responseToUser(String responseText) {
		if (responseText == null)
			return;
		// The TTS request is sent first, then the same text under SAVE_DIALOG_HISTORY, so both
		// reach the service queue in that order.
		startTTS(responseText);
		saveDialogHistory(responseText);
	}

	/**
	 * The result is not returned; it comes back later through the listener's onResult.
	 */
	public void handleUserInput(String input) {
		sendToDMService(input);
	}

	private void saveDialogHistory(String input) {
		Message msg = Message.obtain(null, SAVE_DIALOG_HISTORY);
		Bundle bundle = new Bundle();
		bundle.putString("text", input);
		msg.setData(bundle);
		msg.replyTo = mMessenger;

		try {
			mService.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void sendToDMService(String input) {
		Message msg = Message.obtain(null, EXECUTE_FULL_DM_FLOW);
		msg.replyTo = mMessenger;

		Bundle bundle = new Bundle();
		bundle.putString("input", input);
		msg.setData(bundle);
		try {
			mService.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
			// A failed send is a failure, as a CMD_FAIL reply is.
			if (myDMSpeechListener != null)
				myDMSpeechListener.onResult(null);
		}
	}

	/**
	 * Only one listener is held, so a new one replaces the old.
	 */
	public void setSpeechListener(DMListener l) {
		myDMSpeechListener = l;
	}

	public void clearSpeechListener() {
		// The local field is cleared first, so replies arriving afterwards find no listener and
		// are dropped, and then the service is sent UNBIND_SPEECH_SERVICE.
		myDMSpeechListener = null;
		clearMessengerSpeechListener();
	}

	private void clearMessengerSpeechListener() {
		Message msg = Message.obtain(null, UNBIND_SPEECH_SERVICE);
		msg.replyTo = mMessenger;

		try {
			mService.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public int stopCSR() {
		Message msg = Message.obtain(null, STOP_CSR);
		msg.replyTo = mMessenger;

		try {
			mService.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 1;
	}

	public int stopTTS() {
		Message msg = Message.obtain(null, STOP_TTS);
		msg.replyTo = mMessenger;

		try {
			mService.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 1;
	}

	/**
	 * The Sentence comes back through the listener's onIEResult; this returns null.
	 */
	public Sentence extractInformation(String text) {
		Message msg = Message.obtain(null, EXTRACT_INFORMATION);
		Bundle bundle = new Bundle();
		bundle.putString("text", text);
		msg.setData(bundle);
		msg.replyTo = mMessenger;

		try {
			mService.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Serializable getVariable(String name) {
		return null;
	}
	/**
	 * This overload sends the value to the service. A call with a String value, such as
	 * setVariable("k", "v"), picks the more specific String overload and stays local in
	 * scenarioHandler.
	 */
	public void setVariable(String name, Serializable value) {
		Message msg = Message.obtain(null, SET_VARIABLE);
		Bundle bundle = new Bundle();
		bundle.putString("key", name);
		bundle.putSerializable("value", value);
		msg.setData(bundle);
		msg.replyTo = mMessenger;

		try {
			mService.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void bindDMService() {
		Log.d(this.getClass().getSimpleName(), "bindDMService()");

		// A connection made by an earlier call is unbound before the new one replaces conn.
		unbindService();
		conn = new RemoteServiceConnection();
		Intent intent = new Intent();

		String name = "com.teltario.atc.dialogservice.DialogRemoteService";
		intent.setClassName("com.teltario.atc.dialogservice", name);
		// BIND_AUTO_CREATE starts the service if it is not running; onServiceConnected fires
		// later, not inside this call.
		myContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	public void bindService() {
		bindDMService();
	}

	public void unbindService() {
		// Does nothing when conn is null, so repeated calls do nothing. Unlike releaseService it
		// does not notify the listener.
		if (conn != null) {
			myContext.unbindService(conn);
			conn = null;
		}
	}

	public void releaseService() {
		Log.d(this.getClass().getSimpleName(), "releaseService()");
		// Unbinds as unbindService does but also calls onDisconnected; when not bound it shows a
		// short Toast instead.
		if (conn != null) {
			myContext.unbindService(conn);

			conn = null;
			if (myDMSpeechListener != null)
				myDMSpeechListener.onDisconnected();
		} else {
			Toast.makeText(myContext, "Cannot unbind - service not bound",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Query the object if it is bound to a service.
	 * 
	 * @return Returns {@code true} if the connection has been created,
	 *         {@code false} otherwise.
	 */
	private boolean isServiceConnected() {
		if (conn != null)
			return true;
		return false;
	}

	public void launchApp(String app) {
		// A null name, or a package with no launch intent, does nothing.
		if (app != null) {
			Intent LaunchIntent = myContext.getPackageManager()
					.getLaunchIntentForPackage(app);
			if (LaunchIntent != null)
				myContext.startActivity(LaunchIntent);
		}

	}


	public String startScenario(String answerName) {
		// Handled locally by scenarioHandler; nothing is sent to the service.
		return scenarioHandler.startScenario(answerName);
	}



	public void setContent(int resId) {
		Message msg = Message.obtain(null, SET_CONTENT);
		Bundle bundle = new Bundle();
		// The resource id is sent as an int under "content_id".
		bundle.putInt("content_id", resId);
		msg.setData(bundle);
		msg.replyTo = mMessenger;

		try {
			mService.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void setVariable(String key, String value) {
		scenarioHandler.addVariableValue(key, value);
	}

	public void setStrictDataChannel(String servicePackage,
			String serviceClass) {
		// Sends the package and class strings under their own keys as SET_DIRECT_SERVICE.
		Message msg = Message.obtain(null, SET_DIRECT_SERVICE);
		Bundle bundle = new Bundle();
		bundle.putString("servicePackage", servicePackage);
		bundle.putString("serviceClass", serviceClass);
		msg.setData(bundle);
		msg.replyTo = mMessenger;

		try {
			mService.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The stream is read to its end and its bytes are sent as one array under "data". The stream
	 * is not closed here.
	 */
	public void setIntentionInputStream(InputStream inputStream) {
		byte[] data;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read may return fewer bytes than the buffer, so only n bytes are copied each time; a
			// 10000-byte stream is read as 4096, 4096, 1808 and then -1.
			for (int n; (n = inputStream.read(buffer)) != -1;)
				out.write(buffer, 0, n);
			data = out.toByteArray();
			setIntentionData(data);
		} catch (IOException e) {
			// On IOException nothing is sent.
			e.printStackTrace();
		}

	}

	private void setIntentionData(byte[] data) {
		Message msg = Message.obtain(null, SET_INTENTION_DOC);
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", data);
		msg.setData(bundle);
		msg.replyTo = mMessenger;

		try {
			mService.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}


	/**
	 * One generator per connector, created with it and handed out by getNLG.
	 */
	NaturalLanguageGenerator nlg = new NaturalLanguageGenerator();

	public NaturalLanguageGenerator getNLG() {
		return nlg;
	}

	public void useIE(boolean value) {
		Message msg = Message.obtain(null, USE_IE);
		Bundle bundle = new Bundle();
		// The flag is sent as a boolean under "useIE".
		bundle.putBoolean("useIE", value);
		msg.setData(bundle);
		msg.replyTo = mMessenger;

		try {
			mService.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
