package com.teltario.atc.messenger.speechservice;

import java.util.ArrayList;

/**
 * Base class with empty callbacks, so subclasses override only what they need.
 */
public class SpeechListener {
    /* callback when remote service is connected */
    public void onConnected() {
    }

    /* callback when the remote service reports that TTS has ended */
    public void onTtsEnd(String text) {
    }

    public void onAsrResult(ArrayList<AsrResult> asrResultList) {}
}
