/*
 * Tests ScenarioHandler directly, with a fresh handler and rule set for every test. Each case runs
 * startScenario and prepareResponseDialog and compares the joined text they return. setMode
 * reloads the rules with ask_drink given a data_inquiry_mode, relying on a repeated plan name
 * replacing the earlier rule, and presets drink to tea.
 */
package com.teltario.atc.dialogservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class ScenarioHandlerTest {
	/**
	 * The escaped comma in the retry output must come back as a literal comma, as the expected
	 * "Tea or coffee, please." shows, rather than splitting the text.
	 */
	private static final String RULES = "<rules>"
			+ "<rule><plan_name>order</plan_name><output>Your order is in.</output>"
			+ "<prerequisite_plans>ask_drink:drink:1</prerequisite_plans></rule>"
			+ "<rule><plan_name>ask_drink</plan_name><output>Tea or coffee?</output>"
			+ "<required_response_data>drink:tea,coffee</required_response_data>"
			+ "<answer_based_output_string>Tea it is.;Coffee it is.</answer_based_output_string>"
			+ "<wrong_response_retry>1</wrong_response_retry>"
			+ "<wrong_response_retry_output_string>Tea or coffee\\, please.</wrong_response_retry_output_string>"
			+ "<wrong_response_output_string>No drink then.</wrong_response_output_string>"
			+ "<wrong_response_action_plan>goodbye</wrong_response_action_plan></rule>"
			+ "<rule><plan_name>ask_size</plan_name><output>Small or large?</output>"
			+ "<required_response_data>size:small,large</required_response_data>"
			+ "<wrong_response_retry>true</wrong_response_retry></rule>"
			+ "<rule><plan_name>greet</plan_name><output>Hello.</output><next_plan>goodbye, help</next_plan></rule>"
			+ "<rule><plan_name>help</plan_name><output>Ask me.</output><priority>1</priority></rule>"
			+ "<rule><plan_name>goodbye</plan_name><output>Bye.</output><priority>2</priority></rule>"
			+ "<rule><plan_name>pay</plan_name><output>Card?</output><subgoal>card</subgoal></rule>"
			+ "</rules>";

	private ScenarioHandler handler;

	@Before
	public void loadRules() {
		handler = new ScenarioHandler();
		handler.addRule(new InputSource(new StringReader(RULES)));
	}

	private void setMode(String mode) {
		handler.addRule(new InputSource(new StringReader(RULES.replace("<output>Tea or coffee?</output>",
				"<output>Tea or coffee?</output><data_inquiry_mode>" + mode + "</data_inquiry_mode>"))));
		handler.addVariableValue("drink", "tea");
	}

	@Test
	public void prerequisiteIsAskedThenThePlanAnswers() {
		assertEquals("Tea or coffee?", handler.startScenario("order"));
		// Matching ignores case and takes the response found inside the input.
		assertEquals("Coffee it is. Your order is in.", handler.prepareResponseDialog("A COFFEE, please"));
		assertEquals("Coffee it is. Your order is in.", handler.getResponseDialog());
	}

	@Test
	public void wrongAnswerIsRetriedThenTheWrongResponsePlanStarts() {
		handler.startScenario("order");
		assertEquals("Tea or coffee, please.", handler.prepareResponseDialog("water"));
		// With one retry allowed, the second bad answer gives up: "No drink then." is said, and
		// goodbye is queued and says "Bye.". order never speaks, and no plan waits afterwards.
		assertEquals("No drink then. Bye.", handler.prepareResponseDialog(" "));
		assertNull(handler.prepareResponseDialog("tea"));

		handler.startScenario("ask_size");
		assertEquals("Small or large?", handler.prepareResponseDialog("huge"));
		// A true retry flag repeats every time; with no retry text set, the plain output is said
		// again.
		assertEquals("Small or large?", handler.prepareResponseDialog("huge"));
	}

	@Test
	public void bypassSkipsTheQuestionForAKnownValue() {
		setMode("bypass");
		// Bypass answers ask_drink from the preset tea, so its question is never said.
		assertEquals("Tea it is. Your order is in.", handler.startScenario("order"));
	}

	@Test
	public void confirmKeepsTheKnownValueOnANonMatchingAnswer() {
		setMode("confirm");
		assertEquals("Tea or coffee?", handler.startScenario("order"));
		// "water" matches nothing, so confirm mode accepts the known tea at index 0.
		assertEquals("Tea it is. Your order is in.", handler.prepareResponseDialog("water"));
	}

	@Test
	public void nextPlansStartInPriorityOrder() {
		assertEquals("Hello. Ask me. Bye.", handler.startScenario("greet"));
	}

	@Test
	public void nothingIsSaidWithoutAValidPlanOrAWaitingOne() {
		assertNull(handler.startScenario("pay"));
		assertNull(handler.startScenario("unknown"));
		assertNull(handler.prepareResponseDialog("tea"));
		handler.startScenario("ask_drink");
		handler.clearRules();
		// clearRules dropped the waiting plan, so this answer gets null, and getResponseDialog
		// reflects that last null step.
		assertNull(handler.prepareResponseDialog("tea"));
		assertNull(handler.getResponseDialog());
	}
}
