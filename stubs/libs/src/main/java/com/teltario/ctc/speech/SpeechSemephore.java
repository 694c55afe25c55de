package com.teltario.ctc.speech;

import java.util.concurrent.Semaphore;

/**
 * Stand-in for the speech engine's semaphore: a real one, starting with no permits.
 */
public class SpeechSemephore {
	private Semaphore semaphore = new Semaphore(0);

	public void post() {
		semaphore.release();
	}

	public void pend() {
		semaphore.acquireUninterruptibly();
	}
}
