/*
 * Checks DialogServiceConnector against a DialogRemoteService registered through ServiceHost.
 * Every listener callback is recorded as a short string in events. The tests compare that list,
 * and the Bundle the service kept for each message code (service.getKept), with expected values.
 * Setup binds the connector, loads two rules and idles, so "connected" is always the first
 * recorded event.
 */
package com.teltario.atc.dialogservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.teltario.atc.stubs.ServiceHost;
import com.teltario.ctc.speech.recognizer.DaVinciRecognizer;

import core.ckip.datastructure.Sentence;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class DialogServiceConnectorTest {
	/**
	 * ask_drink asks normally. ask_cup uses bypass mode, so a cup value already known is answered
	 * without asking: with cup set to glass, glass is index 1 of mug,glass and gives "A glass.".
	 */
	private static final String RULES = "<rules><rule><plan_name>ask_drink</plan_name><output>Tea or coffee?</output>"
			+ "<required_response_data>drink:tea,coffee</required_response_data>"
			+ "<answer_based_output_string>Tea it is.;Coffee it is.</answer_based_output_string></rule>"
			+ "<rule><plan_name>ask_cup</plan_name><output>Which cup?</output><data_inquiry_mode>bypass</data_inquiry_mode>"
			+ "<required_response_data>cup:mug,glass</required_response_data>"
			+ "<answer_based_output_string>A mug.;A glass.</answer_based_output_string></rule></rules>";

	private Application application = RuntimeEnvironment.getApplication();
	private DialogRemoteService service;
	private DialogServiceConnector connector;
	private List<String> events = new ArrayList<String>();

	@Before
	public void bind() {
		service = ServiceHost.serve(DialogRemoteService.class, "com.teltario.atc.dialogservice");
		connector = new DialogServiceConnector(application);
		connector.setSpeechListener(new DMListener() {
			@Override
			public void onConnected() {
				events.add("connected");
			}

			@Override
			public void onDisconnected() {
				events.add("disconnected");
			}

			@Override
			public void onResult(DMResult result) {
				// A null result is recorded as "null", so failures and empty input are visible in
				// the event list.
				events.add(result == null ? "null" : result.getText() + "/" + result.getLocalResponse());
			}

			@Override
			public void onIEResult(Sentence sentence) {
				// Records only whether a Sentence came back, not its content.
				events.add("ie:" + (sentence != null));
			}

			@Override
			public void onTtsEnd(String text) {
				events.add("tts:" + text);
			}
		});
		connector.bindService();
		connector.addDialogRule(new InputSource(new StringReader(RULES)));
		ServiceHost.idle();
	}

	@Test
	public void userInputGetsTheRulesResponse() {
		// startScenario returns the plan's output directly. The answer to "coffee" arrives later
		// as onResult with text "coffee" and local response "Coffee it is.".
		assertEquals("Tea or coffee?", connector.startScenario("ask_drink"));
		connector.handleUserInput("coffee");
		ServiceHost.idle();
		// With auto-commit off, "tea" comes back with a null local response. useSuggestedResponse
		// then speaks "Tea it is." (the tts event) and saves it under SAVE_DIALOG_HISTORY.
		connector.setAutoCommitSuggestedResponse(false);
		connector.startScenario("ask_drink");
		connector.handleUserInput("tea");
		ServiceHost.idle();
		connector.useSuggestedResponse();
		ServiceHost.idle();
		assertEquals("Tea it is.", service.getKept(DialogServiceConnector.SAVE_DIALOG_HISTORY).getString("text"));
		// Whitespace-only input reaches the listener as a null result.
		connector.handleUserInput(" ");
		ServiceHost.idle();
		assertEquals(Arrays.asList("connected", "coffee/Coffee it is.", "tea/null", "tts:Tea it is.", "null"), events);
	}

	@Test
	public void speechAndInformationExtractionComeBackThroughTheListener() {
		// Two candidates are heard, but only the first becomes the result text. The expected order
		// puts the IE result before the TTS end and the recognition result, although
		// extractInformation is called last.
		DaVinciRecognizer.heard("tea please", "tee please");
		connector.startTTS("Hello");
		connector.startCSR();
		connector.extractInformation("tea please");
		ServiceHost.idle();
		assertEquals(Arrays.asList("connected", "ie:true", "tts:Hello", "tea please/null"), events);
	}

	@Test
	public void settingsReachTheServiceWithTheirValues() {
		connector.setVariable("cups", Integer.valueOf(2));
		connector.setVariable("cup", "glass");
		connector.setContent(7);
		connector.setStrictDataChannel("com.example.shop", "com.example.shop.OrderService");
		// The stream is two concatenated streams. The service must receive all three bytes, so
		// reading only the first inner stream would fail the check below.
		connector.setIntentionInputStream(new SequenceInputStream(new ByteArrayInputStream(new byte[] {1, 2}),
				new ByteArrayInputStream(new byte[] {3})));
		connector.useIE(true);
		connector.setSpeechDomain("drinks");
		// After clearSpeechListener, the "unheard" TTS end reaches no listener, so events stays
		// ["connected"].
		connector.clearSpeechListener();
		connector.startTTS("unheard");
		ServiceHost.idle();
		// setVariable is called twice, but the kept SET_VARIABLE bundle is expected to be the
		// first, Integer-valued one.
		assertEquals(2, service.getKept(DialogServiceConnector.SET_VARIABLE).getSerializable("value"));
		assertEquals("cups", service.getKept(DialogServiceConnector.SET_VARIABLE).getString("key"));
		assertEquals(7, service.getKept(DialogServiceConnector.SET_CONTENT).getInt("content_id"));
		assertEquals("com.example.shop.OrderService", service.getKept(DialogServiceConnector.SET_DIRECT_SERVICE).getString("serviceClass"));
		assertArrayEquals(new byte[] {1, 2, 3}, service.getKept(DialogServiceConnector.SET_INTENTION_DOC).getByteArray("data"));
		assertEquals(true, service.getKept(DialogServiceConnector.USE_IE).getBoolean("useIE"));
		assertEquals("drinks", service.getKept(DialogServiceConnector.SET_SPEECH_DOMAIN).getString("domain"));
		// An UNBIND_SPEECH_SERVICE message with an empty Bundle must have reached the service by
		// this point.
		assertEquals(0, service.getKept(DialogServiceConnector.UNBIND_SPEECH_SERVICE).size());
		assertEquals(Arrays.asList("connected"), events);
		// setVariable must also reach the local rules: the known cup value lets the bypass plan
		// answer without asking.
		assertEquals("A glass.", connector.startScenario("ask_cup"));
	}

	@Test
	public void releaseAndLaunch() {
		// The first release reports disconnected. The second finds nothing bound, shows the toast
		// and adds no event.
		connector.releaseService();
		connector.releaseService();
		assertEquals(Arrays.asList("connected", "disconnected"), events);
		assertEquals("Cannot unbind - service not bound", ShadowToast.getTextOfLatestToast());

		ComponentName main = new ComponentName("com.example.shop", "com.example.shop.Main");
		shadowOf(application.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(application.getPackageManager()).addIntentFilterForActivity(main, filter);
		// A null package starts nothing. The shop package resolves to its launcher activity Main,
		// so exactly one activity is started.
		connector.launchApp(null);
		connector.launchApp("com.example.shop");
		assertEquals(main, shadowOf(application).getNextStartedActivity().getComponent());
		assertNull(shadowOf(application).getNextStartedActivity());
	}
}
