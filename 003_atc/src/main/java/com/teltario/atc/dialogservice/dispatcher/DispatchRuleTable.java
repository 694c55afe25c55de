/*
 * Map of DispatchRule values keyed by string, whose toString prints one line per rule in the map's
 * unspecified iteration order.
 */
package com.teltario.atc.dialogservice.dispatcher;

import java.util.Collection;
import java.util.HashMap;

public class DispatchRuleTable extends HashMap<String,DispatchRule> {

	@Override
	public String toString(){
		String res="";
		Collection<DispatchRule> dispatchRules=this.values();
		
		for(DispatchRule dispatchRule:dispatchRules){
			res+="AppName:"+dispatchRule.getAppName();
			res+=",IntentionName:"+dispatchRule.getIntentionName();
			res+=",PackageName:"+dispatchRule.getPackageName();
			res+="\n";
		}
		return res;
	}
}
