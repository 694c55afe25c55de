package com.teltario.ctc.speech.recognizer;

/**
 * Stand-in for the recognizer's error: handed over when nothing was heard.
 */
public class DaVinciError {
}
