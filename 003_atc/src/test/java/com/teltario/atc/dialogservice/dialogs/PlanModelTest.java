/*
 * Unit tests of the dialog plan model. Each test builds its objects from scratch, feeds them the
 * text settings a plan definition uses, and checks the parsed result. The settings are
 * comma-separated lists where a backslash escapes a comma, semicolon-separated groups with one
 * group per possible response, and plan:variable:priority triples. No state is shared between
 * tests; only the assertError helper is common to them.
 */
package com.teltario.atc.dialogservice.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.teltario.atc.dialogservice.dispatcher.DispatchRule;
import com.teltario.atc.dialogservice.dispatcher.DispatchRuleTable;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlanModelTest {

	private static void assertError(Runnable r) {
		try {
			r.run();
			fail("no Error");
		} catch (Error expected) {
		}
	}

	@Test
	public void outputsKeepEscapedCommas() {
		DesireTask task = new DesireTask();
		// In Java source this is the text Hi\, there, Bye. The escaped comma stays inside the item
		// and loses its backslash, the plain comma splits, and the space before Bye is trimmed,
		// giving [Hi, there] and [Bye].
		task.setOutput("Hi\\, there, Bye");
		assertEquals(Arrays.asList("Hi, there", "Bye"), task.getOutputs());
	}

	@Test
	public void prerequisitePlansSortByPriorityAndRejectBadEntries() {
		final DesireTask task = new DesireTask();
		// Each entry is plan:variable:priority. Priority 1 sorts ahead of 2, so ask_drink comes
		// first although it is listed second, and pay with its variable card moves to index 1.
		task.setPrerequisitePlans("pay:card:2, ask_drink:drink:1");
		assertEquals("ask_drink", task.getPrerequisitePlanList().get(0).getPlanName());
		assertEquals("card", task.getPrerequisitePlanList().get(1).getVariableName());
		assertTrue(task.hasPrerequisitePlans());
		// These inputs are malformed: the first has only two fields, the second a blank plan name,
		// and the third a priority that is not a number.
		assertError(() -> task.setPrerequisitePlans("ask_drink:drink"));
		assertError(() -> task.setPrerequisitePlans(" :drink:1"));
		assertError(() -> task.setPrerequisitePlans("ask_drink:drink:first"));
	}

	@Test
	public void tasksOfEqualPriorityCompareAsEqual() {
		DesireTask task = new DesireTask();
		// A fresh task equals itself and another fresh task, because both keep the default
		// priority.
		assertEquals(0, task.compareTo(task));
		assertEquals(0, task.compareTo(new DesireTask()));
	}

	@Test
	public void answerBasedListsFollowRequiredResponses() {
		final DesireTask task = new DesireTask();
		// Text before the colon names the stored variable, and the comma list after it gives the
		// possible responses, so index 0 is tea and index 1 is coffee.
		task.setRequiredResponseData("drink: tea, coffee");
		// The semicolon groups line up with the responses. The empty first group gives null for
		// tea, and the second gives one item with its escaped comma kept.
		task.setAnswerBasedOutputStrings(";Coffee\\, hot.");
		task.setAnswerBasedActionPlan("brew;grind, brew");
		task.setAnswerBasedStateTransition("+tea;-tea");
		assertEquals("drink", task.getStoredVariableName());
		assertEquals(Arrays.asList("tea", "coffee"), task.getPossibleResponseList());
		assertNull(task.getAnswerBasedOutputStrings(0));
		assertEquals(Arrays.asList("Coffee, hot."), task.getAnswerBasedOutputStrings(1));
		assertEquals(Arrays.asList("grind", "brew"), task.getAnswerBasedActionPlan(1));
		assertEquals(StateTransition.REMOVE_STATE, task.getAnswerBasedStateTransition(1).get(0).getType());
		// Index 2 is past the two responses, so the result is null.
		assertNull(task.getAnswerBasedActionPlan(2));
		// Three groups here set against only two responses; the second input has no colon and no
		// response list.
		assertError(() -> task.setAnswerBasedOutputStrings("a;b;c"));
		assertError(() -> task.setRequiredResponseData("drink"));
	}

	@Test
	public void wrongResponseRetryIsAFlagOrACount() {
		DesireTask task = new DesireTask();
		// TRUE turns the flag on with a count of 0, while a number such as 1 turns the flag off
		// and sets the count.
		task.setWrongResponseRetry("TRUE");
		assertTrue(task.getWrongResponseRetry());
		assertEquals(0, task.getWrongResponseRetryTimes());
		task.setWrongResponseRetry("1");
		assertFalse(task.getWrongResponseRetry());
		assertEquals(1, task.getWrongResponseRetryTimes());
		task.decreaseWrongResponseRetryTimes();
		// The second decrement starts from 0 and still leaves 0, so the count stops at zero rather
		// than going to -1.
		task.decreaseWrongResponseRetryTimes();
		assertEquals(0, task.getWrongResponseRetryTimes());
	}

	@Test
	public void stateTransitionsParseAndApply() {
		// The leading space is trimmed. A plus sign means add, the name follows, and 5 is the time
		// to live.
		StateTransition add = new StateTransition(" +greeting:5");
		assertEquals(StateTransition.ADD_STATE, add.getType());
		assertEquals("greeting", add.getStateName());
		assertEquals(5, add.getTimeToLive());
		// A time to live that is not a number, here x, gives 0. The next input has no sign at all.
		StateTransition remove = new StateTransition("-greeting:x");
		assertEquals(StateTransition.REMOVE_STATE, remove.getType());
		assertEquals(0, remove.getTimeToLive());
		assertError(() -> new StateTransition("greeting"));

		ArrayList<String> states = new ArrayList<String>();
		StateTransition.handleStateTransition(states, add);
		// Adding the same state twice still leaves one entry, so no duplicates are stored.
		StateTransition.handleStateTransition(states, add);
		assertEquals(Arrays.asList("greeting"), states);
		StateTransition.handleStateTransition(states, remove);
		assertTrue(states.isEmpty());
	}

	@Test
	public void ruleWithSubgoalIsInvalid() {
		ConversationRule rule = new ConversationRule();
		assertTrue(rule.checkValid());
		// An empty subgoal still counts as valid; only a non-empty one makes the rule invalid.
		rule.put("subgoal", "");
		assertTrue(rule.checkValid());
		rule.put("subgoal", "pay");
		assertFalse(rule.checkValid());
	}

	@Test
	public void planIsReadyOnceEveryPrerequisiteVariableIsFilled() {
		DesireTask task = new DesireTask();
		task.setPrerequisitePlans("ask_drink:drink:1,ask_size:size:2");
		ProgressingPlan plan = new ProgressingPlan(task);
		assertFalse(plan.isReadyToExecute());
		assertTrue(plan.setVariableValue("drink", "tea"));
		// milk is not a prerequisite variable, so the call returns false and does not count toward
		// readiness.
		assertFalse(plan.setVariableValue("milk", "yes"));
		assertFalse(plan.isReadyToExecute());
		// Once both drink and size are filled, the plan becomes ready.
		plan.setVariableValue("size", "large");
		assertTrue(plan.isReadyToExecute());
	}

	@Test
	public void dispatchRuleTableListsItsRules() {
		DispatchRuleTable table = new DispatchRuleTable();
		table.put("weather", new DispatchRule("Weather", "ask_weather", "com.example.weather"));
		// The output has one line per rule with its three fields, each line ending in a newline;
		// the table key weather does not appear.
		assertEquals("AppName:Weather,IntentionName:ask_weather,PackageName:com.example.weather\n", table.toString());
	}
}
