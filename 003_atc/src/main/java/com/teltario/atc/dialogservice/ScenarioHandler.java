/*
 * Interprets dialog rules parsed from XML. Each public step clears said, runs plans and returns
 * what they said, joined with spaces. A plan runs through startPlan and continuePlan, which start
 * prerequisite plans one at a time with the parent linked in parentPlans. executePlan then says an
 * output and either waits in waitingPlan for a variable or ends the plan. Answers go through
 * acceptAnswer or handleWrongResponse; endPlan resumes the parent and queues next plans, and
 * endStep starts queued plans until one waits. Variables outlive scenarios and clearRules and
 * drive the bypass and confirm modes.
 */
package com.teltario.atc.dialogservice;

import android.util.Log;

import com.teltario.atc.dialogservice.dialogs.ConversationRule;
import com.teltario.atc.dialogservice.dialogs.ConversationRuleList;
import com.teltario.atc.dialogservice.dialogs.DesireTask;
import com.teltario.atc.dialogservice.dialogs.PrerequisitePlan;
import com.teltario.atc.dialogservice.dialogs.ProgressingPlan;
import com.teltario.atc.dialogservice.dialogs.StateTransition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Runs the local dialog rules. Rules arrive as XML, one rule element per plan; a plan says one of
 * its outputs, may wait for an answer, and may first run its prerequisite plans. Each step returns
 * what was said in it.
 */
public class ScenarioHandler {
	/**
	 * Holds the parsed rules; desireTasks, not this list, is what startPlan runs.
	 */
	private ConversationRuleList conversationRuleList = new ConversationRuleList();
	private HashMap<String, DesireTask> desireTasks = new HashMap<String, DesireTask>();
	/**
	 * Answers keyed by each plan's stored variable name; only addVariableValue and acceptAnswer
	 * write here.
	 */
	private HashMap<String, String> variables = new HashMap<String, String>();
	/**
	 * Changed only through StateTransition.handleStateTransition.
	 */
	private ArrayList<String> currentStates = new ArrayList<String>();

	// the dialog in progress: the plan waiting for an answer, the parents waiting on their
	// prerequisite plans, and the plans to start once nothing waits
	private ProgressingPlan waitingPlan = null;
	/**
	 * Maps a running prerequisite plan to the parent waiting on it; endPlan removes the entry and
	 * resumes the parent.
	 */
	private HashMap<ProgressingPlan, ProgressingPlan> parentPlans = new HashMap<ProgressingPlan, ProgressingPlan>();
	/**
	 * First in, first out; endStep drains it only while no plan waits.
	 */
	private LinkedList<DesireTask> plansToStart = new LinkedList<DesireTask>();

	private ArrayList<String> said = new ArrayList<String>();
	private String responseDialog = null;
	/**
	 * Outputs are picked at random, so a rule with several outputs gives varying step text.
	 */
	private Random random = new Random();

	/**
	 * Reads each rule element into a ConversationRule and a DesireTask. An invalid rule is logged
	 * and skipped; the DesireTask setters' Errors reach the caller.
	 */
	public void addRule(InputSource inputSource) {
		NodeList rules;
		try {
			rules = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputSource)
					.getElementsByTagName("rule");
		}
		catch(Exception ex) {
			// A parse failure becomes an Error, so callers get no checked exception.
			throw new Error("invalid dialog rules", ex);
		}
		for(int i=0;i<rules.getLength();i++) {
			ConversationRule rule = new ConversationRule();
			NodeList fields = rules.item(i).getChildNodes();
			for(int j=0;j<fields.getLength();j++) {
				Node field = fields.item(j);
				// Only element children count; whitespace text between fields is skipped, and each
				// field's trimmed text is stored under its tag name.
				if(field instanceof Element) {
					rule.put(field.getNodeName(), field.getTextContent().trim());
				}
			}
			// An invalid rule never reaches desireTasks, so starting it later logs an unknown plan
			// and says nothing.
			if(!rule.checkValid()) {
				Log.d("ScenarioHandler", "invalid rule: " + rule);
				continue;
			}
			// Converting before either put means a setter Error leaves the rule out of both maps.
			DesireTask task = toDesireTask(rule);
			// A repeated plan name replaces the earlier rule and task; the tests' setMode relies
			// on this.
			conversationRuleList.put(rule.get("plan_name"), rule);
			desireTasks.put(rule.get("plan_name"), task);
		}
	}

	private DesireTask toDesireTask(ConversationRule rule) {
		DesireTask task = new DesireTask();
		task.setPlanName(rule.get("plan_name"));
		task.setOutput(rule.get("output"));
		task.setSubgoal(rule.get("subgoal"));
		task.setNextPlan(rule.get("next_plan"));
		// Priority is parsed only when present; non-numeric text throws NumberFormatException to
		// the caller.
		if(rule.get("priority") != null) task.setPriority(Integer.parseInt(rule.get("priority")));
		task.setPrerequisitePlans(rule.get("prerequisite_plans"));
		task.setDataInquiryMode(rule.get("data_inquiry_mode"));
		task.setRequiredResponseData(rule.get("required_response_data"));
		task.setRequiredResponseSemantics(rule.get("required_response_semantics"));
		task.setRequiredResponseHandler(rule.get("required_response_handler"));
		task.setWrongResponseRetry(rule.get("wrong_response_retry"));
		task.setWrongResponseRetryOutputString(rule.get("wrong_response_retry_output_string"));
		task.setWrongResponseRetryOutputSemantics(rule.get("wrong_response_retry_output_semantics"));
		task.setWrongResponseOutputStrings(rule.get("wrong_response_output_string"));
		task.setWrongResponseOutputSemantics(rule.get("wrong_response_output_semantics"));
		task.setWrongResponseStateTransition(rule.get("wrong_response_state_transition"));
		task.setWrongResponseActionPlan(rule.get("wrong_response_action_plan"));
		task.setPlanStartStateTransition(rule.get("plan_start_state_transition"));
		task.setPlanEndStateTransition(rule.get("plan_end_state_transition"));
		task.setAnswerBasedOutputStrings(rule.get("answer_based_output_string"));
		task.setAnswerBasedOutputSemantics(rule.get("answer_based_output_semantics"));
		task.setAnswerBasedStateTransition(rule.get("answer_based_state_transition"));
		task.setAnswerBasedActionPlan(rule.get("answer_based_action_plan"));
		return task;
	}

	/**
	 * Drops rules, tasks and the dialog in progress. Variables stay.
	 */
	public void clearRules() {
		conversationRuleList.clear();
		desireTasks.clear();
		dropDialog();
	}

	public void addVariableValue(String name, String value) {
		variables.put(name, value);
	}

	/**
	 * Drops any dialog in progress and starts the plan. Returns what was said, or null.
	 */
	public String startScenario(String planName) {
		dropDialog();
		said.clear();
		// A null parent marks a top-level plan with no one to resume.
		startPlan(planName, null);
		return endStep();
	}

	/**
	 * Answers the plan waiting for one. Returns what was said, or null when nothing was, as when no
	 * plan waits.
	 */
	public String prepareResponseDialog(String input) {
		said.clear();
		ProgressingPlan plan = waitingPlan;
		if(plan != null) {
			ArrayList<String> possibleResponses = plan.getPossibleResponseList();
			int answer = -1;
			// The first listed response found in the lowercased input wins. For example, "A
			// COFFEE, please" contains "coffee", giving index 1.
			for(int i=0;i<possibleResponses.size() && answer < 0 && input != null;i++) {
				if(input.toLowerCase().contains(possibleResponses.get(i).toLowerCase())) answer = i;
			}
			String knownValue = variables.get(plan.getStoredVariableName());
			if(answer >= 0) {
				acceptAnswer(plan, answer, possibleResponses.get(answer));
			}
			else if(possibleResponses.isEmpty() && input != null && input.trim().length() > 0) {
				acceptAnswer(plan, -1, input);
			}
			else if(knownValue != null && plan.getDataInquiryMode() == DesireTask.CONFIRM_IF_EXISTS) {
				// In confirm mode the known value is accepted when the answer matches nothing. Its
				// index is -1 if it is not in the list.
				acceptAnswer(plan, possibleResponses.indexOf(knownValue), knownValue);
			}
			else {
				handleWrongResponse(plan);
			}
		}
		return endStep();
	}

	/**
	 * What the last step said.
	 */
	public String getResponseDialog() {
		return responseDialog;
	}

	private void dropDialog() {
		waitingPlan = null;
		parentPlans.clear();
		plansToStart.clear();
	}

	private String endStep() {
		// A queued plan that starts waiting stops the loop, and the rest stay queued for a later
		// step.
		while(waitingPlan == null && !plansToStart.isEmpty()) {
			startPlan(plansToStart.poll().getPlanName(), null);
		}
		// Returns null, never an empty string, when nothing was said.
		responseDialog = said.isEmpty() ? null : String.join(" ", said);
		return responseDialog;
	}

	private void say(ArrayList<String> candidates) {
		if(candidates == null || candidates.isEmpty()) return;
		said.add(candidates.get(random.nextInt(candidates.size())));
	}

	private void applyStateTransitions(ArrayList<StateTransition> stateTransitions) {
		if(stateTransitions == null) return;
		for(StateTransition stateTransition : stateTransitions) {
			StateTransition.handleStateTransition(currentStates, stateTransition);
		}
	}

	/**
	 * Queues the plans, in ascending priority, to start one after another.
	 */
	private void queuePlans(ArrayList<String> planNames) {
		if(planNames == null) return;
		ArrayList<DesireTask> tasks = new ArrayList<DesireTask>();
		for(String planName : planNames) {
			DesireTask task = desireTasks.get(planName);
			if(task == null) Log.d("ScenarioHandler", "unknown plan: " + planName);
			else tasks.add(task);
		}
		// Ties compare as 0 and the sort is stable, so the shuffle orders equal priorities at random.
		Collections.shuffle(tasks);
		Collections.sort(tasks);
		plansToStart.addAll(tasks);
	}

	private void startPlan(String planName, ProgressingPlan parent) {
		DesireTask task = desireTasks.get(planName);
		if(task == null) {
			Log.d("ScenarioHandler", "unknown plan: " + planName);
			return;
		}
		ProgressingPlan plan = new ProgressingPlan(task);
		// Only prerequisite plans get a parent link.
		if(parent != null) parentPlans.put(plan, parent);
		// Start transitions apply before any prerequisite plan runs.
		applyStateTransitions(task.getPlanStartStateTransition());
		continuePlan(plan);
	}

	/**
	 * Starts the plan's next prerequisite plan, or executes the plan once it is ready.
	 */
	private void continuePlan(ProgressingPlan plan) {
		if(plan.isReadyToExecute()) {
			executePlan(plan);
			return;
		}
		ArrayList<PrerequisitePlan> prerequisitePlans = plan.getPrerequisitePlanList();
		// indexOf is -1 before the first prerequisite, so next starts at 0 and moves up by one
		// each time a prerequisite ends.
		int next = prerequisitePlans.indexOf(plan.getConfirmPrerequisite()) + 1;
		if(next < prerequisitePlans.size()) {
			plan.setConfirmPrerequisite(prerequisitePlans.get(next));
			startPlan(prerequisitePlans.get(next).getPlanName(), plan);
		}
	}

	private void executePlan(ProgressingPlan plan) {
		String variableName = plan.getStoredVariableName();
		String knownValue = variables.get(variableName);
		// Bypass mode answers straight from the known value without saying the output; the index
		// is -1 when the value is not in the list.
		if(knownValue != null && plan.getDataInquiryMode() == DesireTask.BYPASS_IF_EXISTS) {
			int answer = plan.getPossibleResponseList().indexOf(knownValue);
			acceptAnswer(plan, answer, knownValue);
			return;
		}
		ArrayList<String> outputs = plan.getOutputs();
		if(!outputs.isEmpty()) {
			plan.getDesireTask().setCurrentOutputCandidate(outputs.get(random.nextInt(outputs.size())));
			said.add(plan.getDesireTask().getCurrentOutputCandidate());
		}
		// A plan that stores a variable waits for an answer; any other plan ends at once.
		if(variableName != null) waitingPlan = plan;
		else endPlan(plan, null);
	}

	private void acceptAnswer(ProgressingPlan plan, int answer, String value) {
		// Cleared first, so endStep can start queued plans once this answer is handled.
		waitingPlan = null;
		if(plan.getStoredVariableName() != null) variables.put(plan.getStoredVariableName(), value);
		say(plan.getAnswerBasedOutputStrings(answer));
		applyStateTransitions(plan.getAnswerBasedStateTransition(answer));
		// endPlan runs before the answer-based action plans are queued. For the order example,
		// "Coffee it is." is said, then endPlan passes coffee to order, which now executes and
		// says "Your order is in.".
		endPlan(plan, value);
		queuePlans(plan.getAnswerBasedActionPlan(answer));
	}

	private void endPlan(ProgressingPlan plan, String value) {
		applyStateTransitions(plan.getDesireTask().getPlanEndStateTransition());
		ProgressingPlan parent = parentPlans.remove(plan);
		if(parent != null) {
			// The parent gets the value under the variable name of the prerequisite it is waiting
			// on.
			parent.setVariableValue(parent.getConfirmPrerequisite().getVariableName(), value);
			continuePlan(parent);
		}
		queuePlans(plan.getNextPlan());
	}

	private void handleWrongResponse(ProgressingPlan plan) {
		// Retries while the flag is set or retry times remain; the count is decreased even when
		// the flag alone allows the retry. A retry says the retry text, or the plan's own output
		// when there is none, and keeps the plan waiting.
		if(plan.getWrongResponseRetry() || plan.getWrongResponseRetryTimes() > 0) {
			plan.decreaseWrongResponseRetryTimes();
			if(plan.getWrongResponseRetryOutputStrings().isEmpty()) say(plan.getOutputs());
			else say(plan.getWrongResponseRetryOutputStrings());
			return;
		}
		// Giving up clears the wait, says the wrong-response text, aborts the plan and every
		// ancestor (unlinking each one), then queues the wrong-response action plans.
		waitingPlan = null;
		say(plan.getWrongResponseOutputStrings());
		applyStateTransitions(plan.getWrongResponseStateTransition());
		for(ProgressingPlan aborted = plan; aborted != null; aborted = parentPlans.remove(aborted)) {
			aborted.setAbort();
		}
		queuePlans(plan.getWrongResponseActionPlan());
	}
}
