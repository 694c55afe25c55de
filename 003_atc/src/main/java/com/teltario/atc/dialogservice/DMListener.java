/*
 * Base listener whose callbacks all do nothing, so the anonymous subclasses used by the tests
 * record only the events they check.
 */
package com.teltario.atc.dialogservice;

import core.ckip.datastructure.Sentence;

/**
 * Listener of the dialog service. Callbacks do nothing, so subclasses override only what they
 * need. onResult and onIEResult receive null when the service reports a failure.
 */
public class DMListener {
	public void onConnected() {}
	public void onDisconnected() {}
	public void onResult(DMResult result) {}
	public void onIEResult(Sentence sentence) {}
	public void onTtsEnd(String text) {}
}
