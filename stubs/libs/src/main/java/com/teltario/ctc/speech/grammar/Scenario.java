package com.teltario.ctc.speech.grammar;

/**
 * Stand-in for a speech engine scenario (a named grammar): it keeps its name.
 */
public class Scenario {
	private String name;

	public Scenario(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
