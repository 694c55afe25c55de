/*
 * Holds one dialog result that travels as a Serializable in the reply Bundle and is read back by
 * DialogServiceConnector: input text, suggested app and response, a local response, an IE Sentence
 * and a list of intentions. It has plain getters and setters and no checks.
 */
package com.teltario.atc.dialogservice;

import core.ckip.datastructure.Sentence;

import intentionidentifier.datastructure.Intention;

import java.io.Serializable;
import java.util.List;

public class DMResult implements Serializable{
	/**
	 * Java serialization checks this id on both ends, so changing it breaks reading DMResult from
	 * the reply.
	 */
	private static final long serialVersionUID = 8826472295622776147L;
private	String text;
private String suggestedApp;
private String suggestedResponse;
private String localResponse;
private Sentence sentence;
private List<Intention> intention;
	public void setText(String value){
		this.text = value;
	}
	public String getText(){
		return this.text;
	}
	
	/**
	 * On the client side, DialogServiceConnector's handleDialogRule sets this when auto-commit is
	 * on.
	 */
	public void setLocalResponse(String value){
		this.localResponse = value;
	}
	public String getLocalResponse(){
		return this.localResponse;
	}
	
	public void setSuggestedResponse(String value){
		this.suggestedResponse = value;
	}
	public String getSuggestedResponse(){
		return this.suggestedResponse;
	}
	
	public void setSuggestedApp(String value){
		this.suggestedApp = value;
	}
	public String getSuggestedApp(){
		return this.suggestedApp;
	}
	
	public void setIEResult(Sentence s){
		this.sentence = s;
	}
	public Sentence getIEResult(){
		return this.sentence;
	}
	
	public void setIntentions(List<Intention> l){
		this.intention = l;
	}
	public List<Intention> getIntentions(){
		return this.intention;
	}
}
