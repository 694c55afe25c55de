package com.teltario.ctc.speech.grammar;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a speech engine word slot: a named list of words.
 */
public class WordSlot {
	private String name;
	private List<String> words = new ArrayList<String>();

	public WordSlot(String name) {
		this.name = name;
	}

	public void addWord(String word) {
		words.add(word);
	}

	public void removeWord(String word) {
		words.remove(word);
	}

	String getName() {
		return name;
	}

	List<String> getWords() {
		return words;
	}
}
