/*
 * A string-to-string map whose checkValid returns true only when the "subgoal" entry is missing or
 * empty.
 */
package com.teltario.atc.dialogservice.dialogs;

import java.util.HashMap;

public class ConversationRule extends HashMap<String, String> {
	
	public boolean checkValid() {
		String subgoal = this.get("subgoal");
		if(subgoal == null) {
			return true;
		}
		
		if(subgoal.length() == 0) {
			return true;
		}
		
		return false;
	}
}
