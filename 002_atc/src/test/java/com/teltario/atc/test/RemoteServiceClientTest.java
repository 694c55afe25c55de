/*
 * Drives RemoteServiceClient through its buttons and checks the status view, and drives
 * DialogServiceConnector directly with a probe listener. The probe records results, IE results and
 * TTS ends. Before each test, the connector's static speechService field is cleared by reflection,
 * because every instance shares it and a binding would otherwise carry into the next test. The
 * dialog service is then registered again. press types, clicks, idles and returns the status
 * view's whole text, which accumulates across presses.
 */
package com.teltario.atc.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.teltario.atc.dialogservice.DMListener;
import com.teltario.atc.dialogservice.DMResult;
import com.teltario.atc.dialogservice.DialogRemoteService;
import com.teltario.atc.dialogservice.DialogServiceConnector;
import com.teltario.atc.stubs.ServiceHost;
import com.teltario.ctc.speech.recognizer.DaVinciRecognizer;

import core.ckip.datastructure.Sentence;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class RemoteServiceClientTest {
	/**
	 * greet has no response list, so any non-blank answer is accepted. Its next_plan then says
	 * "Welcome.", giving "Ann/Welcome." for the answer "Ann".
	 */
	private static final String RULES = "<rules><rule><plan_name>greet</plan_name>"
			+ "<output>Hello?</output><required_response_handler>name:any</required_response_handler><next_plan>welcome</next_plan></rule>"
			+ "<rule><plan_name>welcome</plan_name><output>Welcome.</output></rule></rules>";

	private List<String> events = new ArrayList<String>();
	private DMListener probe = new DMListener() {
		@Override
		public void onResult(DMResult result) {
			events.add(result.getText() + "/" + result.getLocalResponse());
		}

		@Override
		public void onIEResult(Sentence sentence) {
			events.add("ie:" + (sentence != null));
		}

		@Override
		public void onTtsEnd(String text) {
			events.add("tts:" + text);
		}
	};

	/**
	 * Each test is a new app process: the connector's speech service is shared by every instance.
	 */
	@Before
	public void newProcess() throws Exception {
		Field speechService = DialogServiceConnector.class.getDeclaredField("speechService");
		speechService.setAccessible(true);
		// The field is static, so both the instance and the new value passed to set are null.
		speechService.set(null, null);
		ServiceHost.serve(DialogRemoteService.class, "com.teltario.atc.dialogservice");
	}

	private String press(RemoteServiceClient activity, int button, String typed) {
		((EditText) activity.findViewById(R.id.editText1)).setText(typed);
		activity.findViewById(button).performClick();
		ServiceHost.idle();
		return ((TextView) activity.findViewById(R.id.edtStatus)).getText().toString();
	}

	@Test
	public void submitShowsTheUserTextOrNull() {
		RemoteServiceClient activity = Robolectric.setupActivity(RemoteServiceClient.class);
		ServiceHost.idle();
		assertEquals("User:hello...\n", press(activity, R.id.buttonSubmit, "hello"));
		// An empty submit appends a "null" line below the earlier "User:hello..." line.
		assertEquals("User:hello...\nnull\n", press(activity, R.id.buttonSubmit, ""));
	}

	@Test
	public void csrShowsWhatWasHeard() {
		RemoteServiceClient activity = Robolectric.setupActivity(RemoteServiceClient.class);
		ServiceHost.idle();
		DaVinciRecognizer.heard("a cup of tea");
		// The CSR click logs "CSR clicked", then the heard text as a User line.
		assertEquals("CSR clicked\nUser:a cup of tea...\n", press(activity, R.id.btnStartCSR, ""));
	}

	@Test
	public void ttsSpeaksTheField() {
		RemoteServiceClient activity = Robolectric.setupActivity(RemoteServiceClient.class);
		ServiceHost.idle();
		// This second connector is never bound, yet its listener receives the TTS end from the
		// activity's button because the speech service is shared.
		DialogServiceConnector other = new DialogServiceConnector(activity);
		other.setSpeechListener(probe);
		other.startCSR();
		assertEquals("TTS clicked\n", press(activity, R.id.btnStartTTS, "Hello there"));
		assertEquals(Arrays.asList("tts:Hello there"), events);
	}

	@Test
	public void connectorAnswersFromTheRules() {
		DialogServiceConnector connector = new DialogServiceConnector(RuntimeEnvironment.getApplication());
		connector.setSpeechListener(probe);
		// startCSR returns 0 before bindService and 1 right after it, even before idling.
		assertEquals(0, connector.startCSR());
		connector.bindService();
		assertEquals(1, connector.startCSR());
		ServiceHost.idle();
		connector.addDialogRule(new InputSource(new StringReader(RULES)));
		assertEquals("Hello?", connector.startScenario("greet"));
		connector.handleUserInput("Ann");
		ServiceHost.idle();
		assertEquals(Arrays.asList("Ann/Welcome."), events);
	}

	@Test
	public void suggestedResponseIsSpokenAndTextIsExtracted() {
		DialogServiceConnector connector = new DialogServiceConnector(RuntimeEnvironment.getApplication());
		connector.setSpeechListener(probe);
		connector.bindService();
		ServiceHost.idle();
		connector.addDialogRule(new InputSource(new StringReader(RULES)));
		// With auto-commit off, the result has a null local response. useSuggestedResponse then
		// speaks "Welcome.".
		connector.setAutoCommitSuggestedResponse(false);
		connector.startScenario("greet");
		connector.handleUserInput("Ann");
		ServiceHost.idle();
		connector.useSuggestedResponse();
		connector.extractInformation("Ann");
		ServiceHost.idle();
		assertEquals(Arrays.asList("Ann/null", "tts:Welcome.", "ie:true"), events);
	}

	@Test
	public void destroyReleasesTheService() {
		ActivityController<RemoteServiceClient> controller = Robolectric.buildActivity(RemoteServiceClient.class).setup();
		ServiceHost.idle();
		controller.pause().stop().destroy();
		// Destroying the activity must unbind exactly one service connection.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
}
