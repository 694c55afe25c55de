/*
 * A fixed triple of plan name, variable name and priority, created by
 * DesireTask.setPrerequisitePlans. It compares by priority so that the task's list sorts lowest
 * priority first.
 */
package com.teltario.atc.dialogservice.dialogs;

public class PrerequisitePlan implements Comparable {
	private String planName;
	private String variableName;
	private int  priority;
	
	public PrerequisitePlan(String planName, String variableName, int priority) {
		this.planName = planName;
		this.variableName = variableName;
		this.priority = priority;
	}
	
	public String getPlanName() {
		return planName;
	}
	
	public String getVariableName() {
		return variableName;
	}
	
	public int getPriority() {
		return priority;
	}
	
	/**
	 * Returns 1, -1 or 0 by comparing priorities. Any object that is not a PrerequisitePlan always
	 * gets -1.
	 */
	@Override
	public int compareTo(Object obj) {
		if(obj instanceof PrerequisitePlan) {
			PrerequisitePlan prerequisitePlan = (PrerequisitePlan)obj;
			if(this.priority > prerequisitePlan.priority) return 1;
			else if(this.priority < prerequisitePlan.priority) return -1;
			else return 0;
		}
		else return -1;
	}
}
