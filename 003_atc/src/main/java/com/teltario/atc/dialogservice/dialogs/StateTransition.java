/*
 * Parses a state-change string into adding or removing a named state, with an optional
 * time-to-live, and applies such a change to a list of current state names.
 */
package com.teltario.atc.dialogservice.dialogs;

import java.util.ArrayList;

public class StateTransition{
	public static final int NONE =0;
	public static final int ADD_STATE=1;
	public static final int REMOVE_STATE=2;
	private int type=StateTransition.NONE;
	private String stateName=null;
	private int timeToLive=0;
	
	/**
	 * A null string leaves the type NONE and the name null, and a string starting with neither +
	 * nor - throws Error. For example, " + busy : 30 " gives ADD_STATE, name busy and timeToLive
	 * 30. A non-numeric part after the colon gives 0, and tokens after a second colon are ignored.
	 */
	public StateTransition(String stateTransition){
		if(stateTransition==null){
			return;
		}
		stateTransition=stateTransition.trim();
		
		if(stateTransition.startsWith("+")){
			type=ADD_STATE;
		}
		
		if(stateTransition.startsWith("-")){
			type=REMOVE_STATE;
		}
		
		if(type==NONE){
			throw new Error("Invalid State Transition");
		}
		
		String remainingString=stateTransition.substring(1).trim();
		
		String[] tokens=remainingString.split(":");
		
		
		stateName=tokens[0].trim();
		

		if(tokens.length>1){
			try{
				timeToLive=Integer.parseInt(tokens[1].trim());
			}catch(Exception e){
				timeToLive=0;
			}
			
		}
	}
	
	
	
	public String getStateName(){
		return stateName;
	}

	public int getType(){
		return type;
	}
	
	public int getTimeToLive(){
		return timeToLive;
	}
	
	/**
	 * Adding keeps the list free of duplicate names, and removing drops the first match. A NONE
	 * transition, or either argument being null, leaves the list unchanged.
	 */
	public static void handleStateTransition(ArrayList<String> currentStates,StateTransition stateTransition){
		
		if(currentStates==null){
			return;
		}
		
		if(stateTransition==null){
			return;
		}
		
		String stateName=stateTransition.getStateName();
		switch(stateTransition.getType()){
		case StateTransition.ADD_STATE:
			if(currentStates.contains(stateName)==false){
				currentStates.add(stateName);
			}
			break;
		case StateTransition.REMOVE_STATE:
			if(currentStates.contains(stateName)==true){
				currentStates.remove(stateName);
			}
			break;
		
		}
	}
}
