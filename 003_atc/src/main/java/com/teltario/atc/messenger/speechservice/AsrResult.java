/*
 * Holds one recognition result, Serializable so a list of them can travel in a reply Bundle.
 */
package com.teltario.atc.messenger.speechservice;

import java.io.Serializable;
import java.util.List;

public class AsrResult implements Serializable {
    public String originalText;
    public String dialog;
    public float confidence;
    public String constraint;
    public List<AsrWord> asrWords;
}
