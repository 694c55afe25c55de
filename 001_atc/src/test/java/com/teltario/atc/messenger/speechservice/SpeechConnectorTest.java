/*
 * Runs SpeechConnector against SpeechRemoteService in one sequence: bind, speak, recognise, set
 * the scenario, then release and rebind. Each candidate passed to heard arrives, in order, as its
 * own AsrResult in onAsrResult.
 */
package com.teltario.atc.messenger.speechservice;

import static org.junit.Assert.assertEquals;

import com.teltario.atc.stubs.ServiceHost;
import com.teltario.ctc.speech.recognizer.DaVinciRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpeechConnectorTest {

	@Test
	public void speaksRecognisesAndSetsTheScenario() {
		SpeechRemoteService service = ServiceHost.serve(SpeechRemoteService.class, "com.teltario.atc.messenger.speechservice");
		final List<String> events = new ArrayList<String>();
		SpeechConnector connector = new SpeechConnector(RuntimeEnvironment.getApplication());
		connector.setSpeechListener(new SpeechListener() {
			@Override
			public void onConnected() {
				events.add("connected");
			}

			@Override
			public void onTtsEnd(String text) {
				events.add("tts:" + text);
			}

			@Override
			public void onAsrResult(ArrayList<AsrResult> asrResultList) {
				for (AsrResult asrResult : asrResultList) {
					events.add("asr:" + asrResult.originalText);
				}
			}
		});
		connector.bindSpeechService();
		ServiceHost.idle();
		DaVinciRecognizer.heard("tea please", "tee please");
		connector.startTTS("Hello");
		connector.startCSR();
		connector.setScenario("drinks");
		ServiceHost.idle();
		assertEquals(Arrays.asList("connected", "tts:Hello", "asr:tea please", "asr:tee please"), events);
		// setScenario is checked on the service side through getScenarioName.
		assertEquals("drinks", service.getScenarioName());

		connector.releaseService();
		// The second release finds nothing bound and shows the "Cannot unbind" toast.
		connector.releaseService();
		assertEquals("Cannot unbind - service not bound", ShadowToast.getTextOfLatestToast());
		connector.bindSpeechService();
		connector.unbindSpeechService();
		connector.releaseService();
		// Two toasts in total means the release after unbindSpeechService toasts again, while
		// bindSpeechService and unbindSpeechService themselves show none.
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
