/*
 * Holds one recognized word with its confidence and slot, Serializable for Bundle transport.
 */
package com.teltario.atc.messenger.speechservice;

import java.io.Serializable;

public class AsrWord implements Serializable {
    public String word;
    public float confidence;
    public String wordSlot;
}
