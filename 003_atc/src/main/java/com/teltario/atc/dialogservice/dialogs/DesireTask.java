/*
 * Holds the settings of one dialog plan, filled by setters that each parse one text field. Comma
 * lists become output, action or state-transition lists, and colon forms split into a variable
 * name and its value. Most setters skip null or empty input and append to their lists, so calling
 * one twice adds more entries. setRequiredResponseData must run before the answer_based setters:
 * each of those checks that its ';'-separated groups match possibleResponseList one to one, and
 * the getters then take an answer index into these parallel lists. Bad colon or prerequisite
 * formats throw Error, which a catch(Exception) does not catch.
 */
package com.teltario.atc.dialogservice.dialogs;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class DesireTask implements Comparable {

	private String planName = null;
	private String  currentOutputCandidate = null;
	private ArrayList<String> outputs = new ArrayList<String>();
	private String subgoal = null;
	private ArrayList<String> nextPlan = new ArrayList<String>();
	private ArrayList<PrerequisitePlan> prerequisitePlanList = new ArrayList<PrerequisitePlan>();
	/**
	 * Set only by setPrerequisitePlans when the list holds at least one plan;
	 * removeFromPrerequisitePlanList does not clear it, so it can stay true after the list has
	 * been emptied.
	 */
	boolean hasPrerequisitePlanList = false; // does not include nextPlanList
	
	/**
	 * Written by setRequiredResponseHandler, setRequiredResponseSemantics and
	 * setRequiredResponseData, so whichever of them runs last decides the name.
	 */
	String storedVariableName = null; // used to store the response variable name
	
	/**
	 * Its size fixes how many ';'-separated groups every answer_based setter must supply.
	 */
	private ArrayList<String> possibleResponseList = new ArrayList<String>();
	private String responseSemantics = null;
	private String requiredResponseHandler = null;
	
	/**
	 * This flag and wrongResponseRetryTimes are both parsed from the same string in
	 * setWrongResponseRetry.
	 */
	private boolean wrongResponseRetry = false;
	private ArrayList<String> wrongResponseRetryOutputString = new ArrayList<String>();
	private String wrongResponseRetryOutputSemantics = null;
	private int wrongResponseRetryTimes = 0;
	
	private ArrayList<String> wrongResponseOutputString = new ArrayList<String>();
	private String wrongResponseOutputSemantics = null;
	private ArrayList<StateTransition> wrongResponseStateTransition = new ArrayList<StateTransition>();
	private ArrayList<String> wrongResponseActionPlan = new ArrayList<String>();
	
	private ArrayList<StateTransition> planStartStateTransition = new ArrayList<StateTransition>();
	private ArrayList<StateTransition> planEndStateTransition = new ArrayList<StateTransition>();
    
    /**
     * Defaults to 0 and is the only key compareTo uses.
     */
    private int priority ;

    private ArrayList<String> answerBasedOutputSemantics = new ArrayList<String>();

    /**
     * In each answer_based list, index i belongs to possibleResponseList entry i.
     */
    private ArrayList<ArrayList<StateTransition>> answerBasedStateTransition = new ArrayList<ArrayList<StateTransition>>();

    private ArrayList<ArrayList<String>> answerBasedActionPlan = new ArrayList<ArrayList<String>>();

    private ArrayList<ArrayList<String>> answerBasedOutputStrings  = new ArrayList<ArrayList<String>>();
	    
	public void setPriority(int p) {
    	this.priority = p;
    }
    
    public int getPriority() {
    	return this.priority;
    }
    
    
	public String getPlanName() {
		return this.planName;
	}
	
	/**
	 * Null or empty input leaves the earlier name in place.
	 */
	public void setPlanName(String pn) {
		if(pn == null) return;
		if(pn.length() == 0) return;
		this.planName = pn;
	}
	
	public ArrayList<String> getOutputs() {
		return this.outputs;
	}
	
	public String getSubgoal() {
		return this.subgoal;
	}
	
	/**
	 * A backslash-escaped comma is hidden behind a placeholder before the split and restored after
	 * it, so "Hi\, there, bye" adds the two outputs "Hi, there" and "bye".
	 */
	public void setOutput(String output) {
		if(output == null) return;
		if(output.length() == 0) return;
		output = output.replaceAll("\\\\,", "<comma/>");
		String[] output_array = output.split(",");
		for(int i=0;i<output_array.length;i++) {
			String o = output_array[i].trim();
			o = o.replaceAll("<comma/>", ",");
			outputs.add(o);
		}
	}
	
	public ArrayList<String> getNextPlan() {
		return this.nextPlan;
	}
	
	/**
	 * Commas are never escaped here. "a, b" adds "a" and "b". An empty item between two commas is
	 * kept as "", while trailing empty items are dropped by String.split.
	 */
	public void setNextPlan(String strNextPlan) {
		// next_plan : COMMA separated string or a single action string
		
		Log.d("DesireTask", "strNextPlan=" + strNextPlan);
		
		if(strNextPlan == null) return;
		strNextPlan = strNextPlan.trim();
		if(strNextPlan.length() == 0) return;
		String[] plan_array = strNextPlan.split(",");
		for(int i=0;i<plan_array.length;i++) {
			String action = plan_array[i].trim();
			nextPlan.add(action);
		}
	}
	
	public void setSubgoal(String sg) {
		if(sg == null) return;
		if(sg.length() == 0) return;
		this.subgoal = sg;
	}
	
	public String getStoredVariableName() {
		return storedVariableName;
	}
	
	
	public ArrayList<PrerequisitePlan> getPrerequisitePlanList() {
		return prerequisitePlanList;
	}
	
	/**
	 * PrerequisitePlan does not override equals, so this removes only the very object passed,
	 * which should come from getPrerequisitePlanList.
	 */
	public void removeFromPrerequisitePlanList(PrerequisitePlan prerequisitePlan) {
		prerequisitePlanList.remove(prerequisitePlan);
	}
	
	/**
	 * The same text feeds both parsers. "3" gives retry false and 3 times. "true" gives retry true
	 * and 0 times, because parseInt fails. Neither parse trims, so " 3" gives 0 times.
	 */
	public void setWrongResponseRetry(String s) {
		if(s == null) return;
		if(s.trim().length() == 0) return;
		
		try {
			wrongResponseRetry = Boolean.parseBoolean(s);
		}
		catch(Exception ex) {
			wrongResponseRetry = false;
		}
		
		try {
			wrongResponseRetryTimes = Integer.parseInt(s);
		}
		catch(Exception ex) {
			wrongResponseRetryTimes = 0;
		}
	}
	
	public void setWrongResponseRetryOutputSemantics(String s) {
		if(s == null) return;
		if(s.trim().length() == 0) return;
		wrongResponseRetryOutputSemantics = s;
	}
	
	public String getWrongResponseRetryOutputSemantics() {
		return wrongResponseRetryOutputSemantics;
	}
	
	/**
	 * Uses the same backslash-comma escaping as setOutput.
	 */
	public void setWrongResponseRetryOutputString(String s) {
		if(s == null) return;
		if(s.trim().length() == 0) return;
		
		s = s.replaceAll("\\\\,", "<comma/>");
		String[] output_array = s.split(",");
		for(int i=0;i<output_array.length;i++) {
			String o = output_array[i].trim();
			o = o.replaceAll("<comma/>", ",");
			wrongResponseRetryOutputString.add(o);
		}
	}
	
	public ArrayList<String> getWrongResponseOutputStrings() {
		return wrongResponseOutputString;
	}
	
	/**
	 * Uses the same backslash-comma escaping as setOutput.
	 */
	public void setWrongResponseOutputStrings(String s) {
		if(s == null) return;
		if(s.trim().length() == 0) return;
		
		s = s.replaceAll("\\\\,", "<comma/>");
		String[] output_array = s.split(",");
		for(int i=0;i<output_array.length;i++) {
			String o = output_array[i].trim();
			o = o.replaceAll("<comma/>", ",");
			wrongResponseOutputString.add(o);
		}
	}
	
	public String getWrongResponseOutputSemantics() {
		return wrongResponseOutputSemantics;
	}
	
	public void setWrongResponseOutputSemantics(String s) {
		if(s == null) return;
		if(s.trim().length() == 0) return;
		this.wrongResponseOutputSemantics = s;
	}
	
	public ArrayList<StateTransition> getWrongResponseStateTransition() {
		return wrongResponseStateTransition;
	}
	
	/**
	 * Only null is skipped. An empty string splits into one empty item, which still becomes a
	 * StateTransition.
	 */
	public void setWrongResponseStateTransition(String s) {
		if(s == null) return;
		String[] state_transition_array = s.split(",");
		
		for(int i=0;i<state_transition_array.length;i++) {
			StateTransition st = new StateTransition(state_transition_array[i].trim());
			wrongResponseStateTransition.add(st);
		}
	}
	
	public ArrayList<String> getWrongResponseActionPlan() {
		return wrongResponseActionPlan;
	}
	
	public void setWrongResponseActionPlan(String strWrongResponseActionPlan) {
		// WrongResponseActionPlan: COMMA separated string or a single action string
		if(strWrongResponseActionPlan == null) return;
		strWrongResponseActionPlan = strWrongResponseActionPlan.trim();
		if(strWrongResponseActionPlan.length() == 0) return;
		String[] plan_array = strWrongResponseActionPlan.split(",");
		for(int i=0;i<plan_array.length;i++) {
			String action = plan_array[i].trim();
			wrongResponseActionPlan.add(action);
		}
	}
	
	/**
	 * Needs exactly one colon: "city:askCity" sets the variable "city" and the handler "askCity".
	 * "city:" splits into one token and throws, since split drops the trailing empty part.
	 */
	public void setRequiredResponseHandler(String strRequiredResponseHandler) {
		if(strRequiredResponseHandler == null) return;
		if(strRequiredResponseHandler.length() == 0) return;
		String[] tokens = strRequiredResponseHandler.split(":");
		if(tokens.length != 2) throw new Error("invalid required_response_data");
		storedVariableName = tokens[0].trim();
		requiredResponseHandler = tokens[1].trim();
	}
	
	public String getRequiredResponseHandler() {
		return requiredResponseHandler;
	}
	
	/**
	 * Same name:value form and errors as setRequiredResponseHandler, with the value stored as the
	 * response semantics.
	 */
	public void setRequiredResponseSemantics(String requiredResponseSemanticsStr) {
		if(requiredResponseSemanticsStr == null) return;
		if(requiredResponseSemanticsStr.length() == 0) return;
		String[] tokens = requiredResponseSemanticsStr.split(":");
		if(tokens.length != 2) throw new Error("invalid required_response_data");
		storedVariableName = tokens[0].trim();
		responseSemantics = tokens[1].trim();
	}
	
	// Format --- variable_name:response1,response2,...
	public void setRequiredResponseData(String requiredResponseDataStr) {
		if(requiredResponseDataStr == null) return;
		requiredResponseDataStr = requiredResponseDataStr.trim();
		if(requiredResponseDataStr.length() == 0) return;
		String[] tokens = requiredResponseDataStr.split(":");
		if(tokens.length != 2) throw new Error("invalid required_response_data");
		storedVariableName = tokens[0].trim();
		String possibleResponseStr = tokens[1].trim();
		String[] possibleResponseArray = possibleResponseStr.split(",");
		for(int i=0;i<possibleResponseArray.length;i++) {
			String possibleResponse = possibleResponseArray[i].trim();
			possibleResponseList.add(possibleResponse);
		}
	}
	
	public String getResponseSemantics() {
		return responseSemantics;
	}
	
	public ArrayList<String> getPossibleResponseList() {
		return possibleResponseList;
	}
	
	public static final int ALWAYS_QUERY = 0;
	public static final int BYPASS_IF_EXISTS = 1;
	public static final int CONFIRM_IF_EXISTS = 2;
	private int dataInquiryMode = ALWAYS_QUERY;
	/**
	 * Matching ignores case and surrounding spaces. Any other text, including empty, resets the
	 * mode to ALWAYS_QUERY, while null leaves the mode unchanged.
	 */
	public void setDataInquiryMode(String strDataInquiryMode) {
		if(strDataInquiryMode == null) return;
		strDataInquiryMode = strDataInquiryMode.toLowerCase().trim();
		if(strDataInquiryMode.equals("bypass")) {
			dataInquiryMode = BYPASS_IF_EXISTS;
		}
		else if(strDataInquiryMode.equals("confirm")) {
			dataInquiryMode = CONFIRM_IF_EXISTS;
		}
		else {
			dataInquiryMode = ALWAYS_QUERY;
		}
	}
	
	public int getDataInquiryMode() {
		return dataInquiryMode;
	}
	
	/**
	 * Each comma item is parsed as PLAN:VARIABLE:PRIORITY with colons. "askName:name:2,
	 * askAge:age:1" gives askAge (1), then askName (2). The priority token is not trimmed, so
	 * "a:b: 2" throws.
	 */
	public void setPrerequisitePlans(String prerequisitePlans) {
		if(prerequisitePlans == null) return;
		if(prerequisitePlans.length() == 0) return;
		
		String[] prerequisitePlanStrArray = prerequisitePlans.split(",");
		for(int i=0;i<prerequisitePlanStrArray.length;i++) {
			String prerequisitePlanStr = prerequisitePlanStrArray[i].trim();
			String[] tokens = prerequisitePlanStr.split(":");
			if(tokens.length != 3) {
				Log.d("DesireTask", "invalid PrerequisitePlans format");
				throw new Error("invalid PrerequisitePlans format: PLAN_NAME,VARIABLE_NAME,PRIOROTY");
			}
			String planName = tokens[0].trim();
			if(planName.length() == 0) throw new Error("invalid PrerequisitePlans format: PLAN_NAME,VARIABLE_NAME,PRIOROTY");
			String variableName = tokens[1].trim();
			if(variableName.length() == 0) throw new Error("invalid PrerequisitePlans format: PLAN_NAME,VARIABLE_NAME,PRIOROTY");
			int priority = 0;
			try {
				priority = Integer.parseInt(tokens[2]);
			}
			catch(Exception ex) {
				throw new Error("invalid PrerequisitePlans format, priority must be a number");
			}
			
			PrerequisitePlan prerequisitePlan = new PrerequisitePlan(planName, variableName, priority);
			prerequisitePlanList.add(prerequisitePlan);
		}
		
		// Calls with no valid items throw before they get here, so reaching this line means at
		// least one plan was added.
		if(prerequisitePlanList.size() > 0) hasPrerequisitePlanList = true;
		// Collections.sort is stable, so the shuffle before it gives plans of equal priority a
		// random relative order on each call, while lower priorities still come first.
		Collections.shuffle(prerequisitePlanList);
		Collections.sort(prerequisitePlanList);
		
		Iterator<PrerequisitePlan> it = prerequisitePlanList.iterator();
		while(it.hasNext()) {
			PrerequisitePlan prerequisitePlan = it.next();
			Log.d("BTomTest", prerequisitePlan.getPlanName() + ":" + prerequisitePlan.getPriority());
		}
	}
	
	public boolean hasPrerequisitePlans() {
		return hasPrerequisitePlanList;
	}
	
	public boolean getWrongResponseRetry() {
		return wrongResponseRetry;
	}
	
	public int getWrongResponseRetryTimes() {
		return wrongResponseRetryTimes;
	}
	
	/**
	 * Stops at zero and never goes negative.
	 */
	public void decreaseWrongResponseRetryTimes() {
		if(wrongResponseRetryTimes > 0) wrongResponseRetryTimes--;
	}
	
	
	public ArrayList<String> getWrongResponseRetryOutputStrings() {
		return wrongResponseRetryOutputString;
	}
	
	/**
	 * Unlike setWrongResponseStateTransition, the items are not trimmed, so any spaces around
	 * commas reach StateTransition.
	 */
	public void setPlanStartStateTransition(String planStartStateTransition) {
		if(planStartStateTransition == null) return;
		if(planStartStateTransition.length() == 0) return;
		
		String[] state_transition_array = planStartStateTransition.split(",");
		for(int i=0;i<state_transition_array.length;i++) {
			StateTransition st = new StateTransition(state_transition_array[i]);
			this.planStartStateTransition.add(st);
		}
	}
	
	public ArrayList<StateTransition> getPlanStartStateTransition() {
		return planStartStateTransition;
	}
	
	/**
	 * Parses the same way as setPlanStartStateTransition, with untrimmed items.
	 */
	public void setPlanEndStateTransition(String planEndStateTransition) {
		if(planEndStateTransition == null) return;
		if(planEndStateTransition.length() == 0) return;
		
		String[] state_transition_array = planEndStateTransition.split(",");
		for(int i=0;i<state_transition_array.length;i++) {
			StateTransition st = new StateTransition(state_transition_array[i]);
			this.planEndStateTransition.add(st);
		}
	}
	
	public ArrayList<StateTransition> getPlanEndStateTransition() {
		return planEndStateTransition;
	}
	
	/**
	 * Returns null for an index outside the list, and also for an answer whose group was left
	 * empty.
	 */
	public ArrayList<String> getAnswerBasedOutputStrings(int index) {
		if(answerBasedOutputStrings == null) return null;
		Log.d("DesireTask", "answerBasedOutputStrings.size=" + answerBasedOutputStrings.size());
		if(index < 0 || index >= answerBasedOutputStrings.size()) return null;
		return answerBasedOutputStrings.get(index);
	}
	
	/**
	 * With answers [yes, no], "Great\, thanks;Sorry" stores ["Great, thanks"] for yes and
	 * ["Sorry"] for no. A trailing empty group as in "Great;" is dropped by split, so the count of
	 * 1 fails the check and throws.
	 */
	public void setAnswerBasedOutputStrings(String strAnswerBasedOutputString) {
		if(strAnswerBasedOutputString == null) return;
		if(strAnswerBasedOutputString.trim().length() == 0) return;
		Log.d("DesireTask", "strAnswerBasedOutputString=" + strAnswerBasedOutputString);
		String[] answerBasedOutputStringArray = strAnswerBasedOutputString.split(";");
		
		if(answerBasedOutputStringArray.length != possibleResponseList.size()) {
			throw new Error("In answer_based_output_string, number of arguments need to match required_response_data");
		}
		Log.d("DesireTask", "strAnswerBasedOutputString=" + strAnswerBasedOutputString + ", is ok");
		for(int i=0;i<answerBasedOutputStringArray.length;i++) {
			String outputStrings = answerBasedOutputStringArray[i].trim();
			Log.d("DesireTask", "strAnswerBasedOutputString(" + i +")=" + outputStrings + ", is ok");
			// An empty group stores null, so the indexes still line up with possibleResponseList.
			if(outputStrings.trim().length() != 0) {
				outputStrings = outputStrings.replaceAll("\\\\,", "<comma/>");
				String[] outputStringArray = outputStrings.split(",");
				ArrayList<String> outputStringList = new ArrayList<String>();
				for(int j=0;j<outputStringArray.length;j++) {
					String o = outputStringArray[j].trim();
					o = o.replaceAll("<comma/>", ",");
					outputStringList.add(o);
				}
				answerBasedOutputStrings.add(outputStringList);
			}
			else {
				answerBasedOutputStrings.add(null);
			}
		}
	}

    public String getAnswerBasedOutputSemantics(int index) {
    	if(answerBasedOutputSemantics == null) return null;
    	if(index < 0 || index >= answerBasedOutputSemantics.size()) return null;
    	return answerBasedOutputSemantics.get(index);
    }
    
    /**
     * An empty group is stored as null so that each index still lines up with its answer.
     */
    public void setAnswerBasedOutputSemantics(String strAnswerBasedOutputSemantics) {
    	if(strAnswerBasedOutputSemantics == null) return;
    	strAnswerBasedOutputSemantics = strAnswerBasedOutputSemantics.trim();
    	if(strAnswerBasedOutputSemantics.length() == 0) return;
    	String[] answerBasedOutputSemanticsArray = strAnswerBasedOutputSemantics.split(";");
    	if(answerBasedOutputSemanticsArray.length != possibleResponseList.size()) {
    		throw new Error("In answer_based_output_semantics, number of arguments need to match required_response_data");
    	}
    	
    	for(int i=0;i<answerBasedOutputSemanticsArray.length;i++) {
    		String semantics = answerBasedOutputSemanticsArray[i].trim();
    		if(semantics.length() == 0) answerBasedOutputSemantics.add(null);
    		else answerBasedOutputSemantics.add(semantics);
    	}
    	
    }
    
    
    public ArrayList<StateTransition> getAnswerBasedStateTransition(int index) {
    	if(answerBasedStateTransition == null) return null;
    	if(index < 0 || index >= answerBasedStateTransition.size()) return null;
    	return answerBasedStateTransition.get(index);
    }
    
    /**
     * Only the group as a whole is trimmed. An empty group splits into one empty item and yields a
     * one-element list, not null.
     */
    public void setAnswerBasedStateTransition(String strAnswerBasedStateTransition) {
    	if(strAnswerBasedStateTransition == null) return;
    	strAnswerBasedStateTransition = strAnswerBasedStateTransition.trim();
    	if(strAnswerBasedStateTransition.length() == 0) return;
    	
    	String[] answerBasedStateTransitionArray = strAnswerBasedStateTransition.split(";");
    	if(answerBasedStateTransitionArray.length != possibleResponseList.size()) {
    		throw new Error("In answer_based_state_transition, number of arguments need to match required_response_data");
    	}
    	
    	for(int i=0;i<answerBasedStateTransitionArray.length;i++) {
    		ArrayList<StateTransition> stateTransitionList = new ArrayList<StateTransition>();
    		String[] stateTransitionArray = answerBasedStateTransitionArray[i].trim().split(",");
    		for(int j=0;j<stateTransitionArray.length;j++) {
    			StateTransition stateTransition = new StateTransition(stateTransitionArray[j]);
    			stateTransitionList.add(stateTransition);
    		}
    		answerBasedStateTransition.add(stateTransitionList);
    	}
    }
    
    public ArrayList<String> getAnswerBasedActionPlan(int index) {
    	if(answerBasedActionPlan == null) return null;
    	if(index < 0 || index >= answerBasedActionPlan.size()) return null;
    	return answerBasedActionPlan.get(index);
    }
    
    /**
     * An empty group stores an empty list, whereas the output-string and semantics setters store
     * null.
     */
    public void setAnswerBasedActionPlan(String strAnswerBasedActionPlan) {
    	if(strAnswerBasedActionPlan == null) return;
    	if(strAnswerBasedActionPlan.trim().length() == 0) return;
    	
    	String[] answerBasedActionPlanArray = strAnswerBasedActionPlan.split(";");
    	if(answerBasedActionPlanArray.length != possibleResponseList.size()) {
    		throw new Error("In answer_based_action_plan, number of arguments need to match required_response_data");
    	}
    	
    	for(int i=0;i<answerBasedActionPlanArray.length;i++) {
    		String planNames = answerBasedActionPlanArray[i].trim();
    		ArrayList<String> planList = new ArrayList<String>();
    		if(planNames.length() != 0) {
	    		String[] plans = planNames.split(",");
	    		for(int j=0;j<plans.length;j++) {
	    			String planName = plans[j].trim();
	    			planList.add(planName);
	    		}
    			answerBasedActionPlan.add(planList);
    		}
    		else {
    			answerBasedActionPlan.add(planList);
    		}
    	}
    }
    
    // sort by ascending order of priority
    @Override
	public int compareTo(Object obj) {
		if(obj instanceof DesireTask) {
			DesireTask desireTask = (DesireTask)obj;
			if(this.priority > desireTask.priority) return 1;
			else if(this.priority < desireTask.priority) return -1;
			else return 0;
		}
		else {
			return -1;
		}
	}
	
    /**
     * Stored as given, null included, with no parsing.
     */
    public void setCurrentOutputCandidate(String currentOutputCandidate) {
    	this.currentOutputCandidate = currentOutputCandidate;
    }
    
    public String getCurrentOutputCandidate() {
    	return this.currentOutputCandidate;
    }
}
