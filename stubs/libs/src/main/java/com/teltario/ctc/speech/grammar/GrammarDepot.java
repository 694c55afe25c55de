package com.teltario.ctc.speech.grammar;

import com.teltario.ctc.speech.grammar.content.ContentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the speech engine's grammar store. It keeps its content managers and the words of
 * each refreshed slot; it holds no compiled scenarios.
 */
public class GrammarDepot {
	private List<ContentManager> contentManagers;
	private HashMap<String, Scenario> scenarios = new HashMap<String, Scenario>();
	private HashMap<String, List<String>> wordSlots = new HashMap<String, List<String>>();

	public GrammarDepot(List<ContentManager> contentManagers) {
		this.contentManagers = contentManagers;
	}

	public List<String> getScenarioNames() {
		return new ArrayList<String>(scenarios.keySet());
	}

	public Scenario getScenario(String name) {
		return scenarios.get(name);
	}

	public void refreshWordSlot(WordSlot wordSlot) {
		wordSlots.put(wordSlot.getName(), new ArrayList<String>(wordSlot.getWords()));
	}
}
