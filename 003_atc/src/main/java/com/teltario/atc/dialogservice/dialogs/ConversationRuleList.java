/*
 * A map of ConversationRule objects keyed by string. Its toString dumps every rule's key/value
 * pairs, with a separator line after each rule, in HashMap iteration order.
 */
package com.teltario.atc.dialogservice.dialogs;

import java.util.HashMap;
import java.util.Iterator;

public class ConversationRuleList extends HashMap<String, ConversationRule> {
	
	@Override
	public String toString() {
		String res = "";
		Iterator<ConversationRule> it = this.values().iterator();
		while(it.hasNext()) {
			ConversationRule conversationRule = it.next();
			Iterator<String> keyIt = conversationRule.keySet().iterator();
			while(keyIt.hasNext()) {
				String key = keyIt.next();
				String value = conversationRule.get(key);
				// Each pair becomes one "[key]=value" line.
				res += "[" + key + "]=" + value + "\n";
			}
			res += "=======================\n";
		}
		
		
		return res;
	}
}
