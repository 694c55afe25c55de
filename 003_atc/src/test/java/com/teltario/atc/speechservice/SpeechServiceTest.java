/*
 * Checks that SpeechService does nothing for its listener before init, and that after init it
 * hands over a recognition result and then a TTS end, in that order.
 */
package com.teltario.atc.speechservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.teltario.ctc.speech.recognizer.DaVinciRecognizer;
import com.teltario.ctc.speech.recognizer.DaVinciResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeechServiceTest {

	@Test
	public void recognisesAndSpeaksOnlyAfterInit() {
		final List<String> heard = new ArrayList<String>();
		SpeechService speechService = new SpeechService();
		speechService.setContext(RuntimeEnvironment.getApplication());
		speechService.setSpeechListener(new CSRSpeechListener() {
			@Override
			public void onResult(DaVinciResult result) {
				heard.add(result.getScenario() + ":" + result.getChoiceList());
			}

			@Override
			public void onTtsEnd(String text) {
				heard.add("tts:" + text);
			}
		});
		// Queues one utterance for the stub recognizer's next recognition, with coffee as the best
		// text and toffee second.
		DaVinciRecognizer.heard("coffee", "toffee");

		speechService.startCSR();
		speechService.startTTS("dropped");
		// Idling runs whatever was posted to the main looper, so the check that follows also sees
		// callbacks delivered there.
		shadowOf(Looper.getMainLooper()).idle();
		// Nothing reaches the listener before init. The queued utterance survives these calls,
		// since the result checked at the end still holds it.
		assertEquals(0, heard.size());

		speechService.init();
		speechService.startCSR();
		speechService.startTTS("Tea or coffee?");
		shadowOf(Looper.getMainLooper()).idle();
		// The name google is the scenario made active during init. The recognition result is
		// listed before the TTS end because it arrives first.
		assertEquals("[google:[coffee, toffee], tts:Tea or coffee?]", heard.toString());
	}
}
