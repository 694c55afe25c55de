/*
 * Tracks one run of a DesireTask through a dialog. The constructor gathers the variable names of
 * the task's prerequisite plans, setVariableValue fills values only for those names, and
 * isReadyToExecute reports when every name has a value. Most other methods pass straight through
 * to the wrapped DesireTask, so response settings and retry counts live there. This object holds
 * only per-run state: the abort flag, the prerequisite awaiting confirmation, and the escape task
 * and its flags.
 */
package com.teltario.atc.dialogservice.dialogs;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class ProgressingPlan {
	/**
	 * The wrapped task is set once and read by every delegating method, and the constructor calls
	 * it at once, so a null task makes construction throw.
	 */
	private DesireTask desireTask;
	/**
	 * Ordered list of the names a value must be collected for; addVariableName is the only method
	 * here that adds to it, and it skips names already present.
	 */
	private ArrayList<String> variableNames=new ArrayList<String>();
	private HashMap<String,String> variableValues=new HashMap<String,String>();
	private PrerequisitePlan confirmPrerequisite;
	private boolean abortTask=false;
	
	public ProgressingPlan(DesireTask desireTask){
		this.desireTask=desireTask;
		
		// Two prerequisites naming the same variable yield one entry. For example, plans for date,
		// time, date give [date, time].
		ArrayList<PrerequisitePlan> prerequisitePlanList=desireTask.getPrerequisitePlanList();
		for(PrerequisitePlan prerequisitePlan:prerequisitePlanList){
			String variableName=prerequisitePlan.getVariableName();
			addVariableName(variableName);
		}
	}
	
	public void setAbort(){
		abortTask=true;
	}
	
	public boolean isAbort(){
		return abortTask;
	}
	
	public DesireTask getDesireTask(){
		return desireTask;
	}
	
	public boolean hasPrerequisitePlans(){
		return desireTask.hasPrerequisitePlans();
	}
	
	public ArrayList<PrerequisitePlan> getPrerequisitePlanList(){
		return desireTask.getPrerequisitePlanList();
	}
	public String getPlanName(){
		return desireTask.getPlanName();
	}
	
	public String getResponseHandlingPlan(){
		return desireTask.getSubgoal();
	}
	
	
	/**
	 * Returns the internal list itself, so a caller's changes affect readiness checks and bypass
	 * the duplicate check in addVariableName.
	 */
	public ArrayList<String> getVariableNames(){
		return variableNames;
	}
	
	public boolean addVariableName(String variableName){
		if(variableNames.contains(variableName)==true){
			return false;
		}else{
			variableNames.add(variableName);
			return true;
		}
	}
	
	
	public boolean containsVaraibleName(String variableName){
		return variableNames.contains(variableName);
	}
	
	
	/**
	 * A name not collected from the prerequisites is rejected with false and nothing is stored. A
	 * second call for a known name overwrites the earlier value.
	 */
	public boolean setVariableValue(String variableName,String variableValue){

		if(variableNames.contains(variableName)==false){
			return false;
		}else{
			variableValues.put(variableName, variableValue);
			return true;
		}
	}
	
	
	/**
	 * With names [date, time] and only date set, it returns false when it reaches time. With no
	 * prerequisites the loop is empty and it returns true. A stored null value counts as unset.
	 */
	public boolean isReadyToExecute(){
		for(String variableName:variableNames){
			String variableValue=variableValues.get(variableName);
			if(variableValue==null){
				return false;
			}
		}
		
		return true;
	}

		
	public String getResponseSemantics(){
		return desireTask.getResponseSemantics();
	}
	
	public ArrayList<String> getPossibleResponseList(){
		return desireTask.getPossibleResponseList();
	}
	
	public String getStoredVariableName(){
		return desireTask.getStoredVariableName();
	}
	
	public boolean getWrongResponseRetry(){
		return desireTask.getWrongResponseRetry();
	}
	
	public ArrayList<String> getWrongResponseRetryOutputStrings(){
		return desireTask.getWrongResponseRetryOutputStrings();
	}
	
	public String getWrongResponseRetryOutputSemantics(){
		return desireTask.getWrongResponseRetryOutputSemantics();
	}
	
	public int getWrongResponseRetryTimes(){
		return desireTask.getWrongResponseRetryTimes();
	}
	
	/**
	 * The counter belongs to the DesireTask, so the decrease is made there rather than in this
	 * object.
	 */
	public void decreaseWrongResponseRetryTimes(){
		desireTask.decreaseWrongResponseRetryTimes();
	}
	
	public String getWrongResponseOutputSemantics(){
		return desireTask.getWrongResponseOutputSemantics();
	}
	
	public ArrayList<String> getWrongResponseOutputStrings(){
		return desireTask.getWrongResponseOutputStrings();
	}
	
	public void setWrongResponseOutputStrings(String wrongResponseOutputString){
		desireTask.setWrongResponseOutputStrings(wrongResponseOutputString);
	}
	
	public ArrayList<StateTransition> getWrongResponseStateTransition(){
		return desireTask.getWrongResponseStateTransition();
	}
	
	
	public void setWrongResponseStateTransition(String wrongResponseStateTransition){
		desireTask.setWrongResponseStateTransition(wrongResponseStateTransition);
	}
	
	
	public ArrayList<String> getWrongResponseActionPlan(){
		return desireTask.getWrongResponseActionPlan();
	}
	
	
	public void setWrongResponseActionPlan(String wrongResponseActionPlan){
		desireTask.setWrongResponseActionPlan(wrongResponseActionPlan);
	}
	
	
	public ArrayList<String> getOutputs(){
		return desireTask.getOutputs();
	}
	
	/**
	 * The argument must not be null, because its plan name is read for the log before it is
	 * stored; clearConfirmPrerequisite is the way to reset.
	 */
	public void setConfirmPrerequisite(PrerequisitePlan prerequisitePlan){
		Log.d("ProgressingPlan",getPlanName()+":"+"setConfirmPrerequisite="+prerequisitePlan.getPlanName());
		confirmPrerequisite=prerequisitePlan;
	}
	
	public void clearConfirmPrerequisite(){
		Log.d("ProgressingPlan","clearConfirmPrerequisite");
		confirmPrerequisite=null;
	}
	
	
	public PrerequisitePlan getConfirmPrerequisite(){
		return confirmPrerequisite;
	}
	
	
	public ArrayList<String> getAnswerBasedOutputStrings(int answerNumber){
		return desireTask.getAnswerBasedOutputStrings(answerNumber);
	}
	
	
	public String getAnswerBasedOutputSemantics(int answerNumber){
		return desireTask.getAnswerBasedOutputSemantics(answerNumber);
	}
	
	public ArrayList<StateTransition> getAnswerBasedStateTransition(int answerNumber){
		return desireTask.getAnswerBasedStateTransition(answerNumber);
	}
	
	
	public ArrayList<String> getAnswerBasedActionPlan(int answerNumber){
		return desireTask.getAnswerBasedActionPlan(answerNumber);
	}
	
	public ArrayList<String> getNextPlan(){
		return desireTask.getNextPlan();
	}
	
	public int getDataInquiryMode() {
		return desireTask.getDataInquiryMode();
	}

	public String getRequiredResponseHandler(){
		return desireTask.getRequiredResponseHandler();
	}

	private DesireTask escapeTask=null;
	public void setEscapeTask(DesireTask task){
		escapeTask=task;
	}
	private boolean resetEscapeState=false;
	public void setResetEscapeState(boolean state){
		resetEscapeState=state;
	}
	public DesireTask getEscapeTask(){
		return escapeTask;
	}
	public boolean getResetEscapeState(){
		return resetEscapeState;
	}
	
	private boolean allowEscape=true;
	public void setAllowEscape(boolean allow){
		allowEscape=allow;
	}
	public boolean isAllowEscape(){
		return allowEscape;
	}
	
}
