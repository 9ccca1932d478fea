/*
 * Serializable holder pairing a BrightType with a Card; the no-arg constructor leaves both null
 * and the one-argument constructor leaves card null.
 */
package com.fenvinor.applibs.entity.model;

import com.fenvinor.applibs.entity.Card;

import java.io.Serializable;

public class BrightModel implements Serializable{
	
	public static enum BrightType{
		Default,ByTimePeriod,Auto
	}
	
	private BrightType type;
	/**
	 * Serializing a model with a non-null card requires Card itself to be Serializable.
	 */
	private Card card;
	public BrightModel(){}
	public BrightModel(BrightType type){
		this.type = type;
	}
	public BrightModel(BrightType type,Card card){
		this.type=type;
		this.card=card;
	}
	public BrightType getType() {
		return type;
	}
	public Card getCard() {
		return card;
	}
	public void setCard(Card card) {
		this.card = card;
	}
	public void setType(BrightType type) {
		this.type = type;
	}

}
