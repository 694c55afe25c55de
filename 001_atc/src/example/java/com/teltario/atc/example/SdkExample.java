/*
 * Drives the dialog and speech connectors end to end under Robolectric, printing every callback.
 * It registers both remote services with ServiceHost, binds the two connectors and idles so both
 * connections are in place. It then loads the tea-or-coffee rules, starts the order scenario and
 * answers it. Last, it runs TTS and recognition once through each connector. Each batch of calls
 * is followed by ServiceHost.idle() before the next step depends on its callbacks.
 */
package com.teltario.atc.example;

import android.app.Application;

import com.teltario.atc.dialogservice.DMListener;
import com.teltario.atc.dialogservice.DMResult;
import com.teltario.atc.dialogservice.DialogRemoteService;
import com.teltario.atc.dialogservice.DialogServiceConnector;
import com.teltario.atc.messenger.speechservice.AsrResult;
import com.teltario.atc.messenger.speechservice.SpeechConnector;
import com.teltario.atc.messenger.speechservice.SpeechListener;
import com.teltario.atc.messenger.speechservice.SpeechRemoteService;
import com.teltario.atc.stubs.ServiceHost;
import com.teltario.ctc.speech.recognizer.DaVinciRecognizer;

import java.io.StringReader;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;

/**
 * The client SDK at work, under Robolectric, with the stand-in services bound in the host's place.
 * The microphone hears the text given as -Dheard:
 * mvn -B -q test -pl 001_atc -am -Dtest=SdkExample -Dheard="a cup of tea"
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
	/**
	 * order has ask_drink as its prerequisite, storing the answer as drink. ask_drink matches the
	 * answer against tea,coffee and picks the answer-based output by the matched index, so
	 * "coffee" (index 1) yields "Coffee it is." followed by "Your order is in.".
	 */
	private static final String RULES = "<rules>"
			+ "<rule><plan_name>order</plan_name><output>Your order is in.</output>"
			+ "<prerequisite_plans>ask_drink:drink:1</prerequisite_plans></rule>"
			+ "<rule><plan_name>ask_drink</plan_name><output>Tea or coffee?</output>"
			+ "<required_response_data>drink:tea,coffee</required_response_data>"
			+ "<answer_based_output_string>Tea it is.;Coffee it is.</answer_based_output_string></rule>"
			+ "</rules>";

	@Test
	public void run() {
		// Falls back to "a cup of tea" when -Dheard is not given.
		String heard = System.getProperty("heard", "a cup of tea");
		Application application = RuntimeEnvironment.getApplication();
		// Both services are registered before either connector binds.
		ServiceHost.serve(DialogRemoteService.class, "com.teltario.atc.dialogservice");
		ServiceHost.serve(SpeechRemoteService.class, "com.teltario.atc.messenger.speechservice");

		final DialogServiceConnector dialog = new DialogServiceConnector(application);
		dialog.setSpeechListener(new DMListener() {
			@Override
			public void onConnected() {
				System.out.println("dialog: connected");
			}

			@Override
			public void onResult(DMResult result) {
				if (result == null) {
					System.out.println("dialog: onResult null");
					return;
				}
				System.out.println("dialog: onResult text=" + result.getText() + " localResponse=" + result.getLocalResponse());
				// Hands the result's local response back through responseToUser on the same
				// connector.
				dialog.responseToUser(result.getLocalResponse());
			}

			@Override
			public void onTtsEnd(String text) {
				System.out.println("dialog: onTtsEnd " + text);
			}
		});
		SpeechConnector speech = new SpeechConnector(application);
		speech.setSpeechListener(new SpeechListener() {
			@Override
			public void onConnected() {
				System.out.println("speech: connected");
			}

			@Override
			public void onTtsEnd(String text) {
				System.out.println("speech: onTtsEnd " + text);
			}

			@Override
			public void onAsrResult(ArrayList<AsrResult> asrResultList) {
				for (AsrResult asrResult : asrResultList) {
					System.out.println("speech: onAsrResult " + asrResult.originalText);
				}
			}
		});
		dialog.bindService();
		speech.bindSpeechService();
		// Idling here lets both connections complete before rules and scenarios are sent.
		ServiceHost.idle();

		dialog.addDialogRule(new InputSource(new StringReader(RULES)));
		// startScenario returns the first output at once ("Tea or coffee?"), but the reply to
		// handleUserInput only arrives later through onResult.
		System.out.println("dialog: startScenario order -> " + dialog.startScenario("order"));
		System.out.println("dialog: handleUserInput coffee");
		dialog.handleUserInput("coffee");
		ServiceHost.idle();
		dialog.startTTS("Enjoy your drink.");
		// heard sets the text the next recognition returns; it is set again before each of the two
		// startCSR calls.
		DaVinciRecognizer.heard(heard);
		dialog.startCSR();
		ServiceHost.idle();
		speech.startTTS("Anything else?");
		DaVinciRecognizer.heard(heard);
		speech.startCSR();
		ServiceHost.idle();
	}
}
