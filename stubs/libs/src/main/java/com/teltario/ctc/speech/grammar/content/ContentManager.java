package com.teltario.ctc.speech.grammar.content;

/**
 * Stand-in for the speech engine's grammar content source; the grammar depot only holds them.
 */
public class ContentManager {
}
