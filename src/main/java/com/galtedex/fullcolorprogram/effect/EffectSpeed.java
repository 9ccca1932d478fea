/*
 * Speed factors with display labels. Effect.setSpeed multiplies the duration by the factor, so
 * SPEED_5 lasts five times as long as SPEED_1.
 */
package com.galtedex.fullcolorprogram.effect;

public enum EffectSpeed {

	SPEED_1_5(0.2f,"1/5"),SPEED_1_4(0.25f,"1/4"), SPEED_1_3(0.33f,"1/3"), SPEED_1_2(0.5f,"1/2"),SPEED_1(1f,"1"),SPEED_2(2f,"2"),SPEED_3(3f,"3"),SPEED_4(4f,"4"),SPEED_5(5f,"5"),;

	float speed = 0;
	String name;
	private EffectSpeed(float speed,String name) {
		this.speed = speed;
		this.name = name;
	}
	
	/**
	 * Looks up by ordinal: 3 gives SPEED_1_2, and any number outside 0 to 8 gives SPEED_1.
	 */
	public static EffectSpeed toEffectSpeed(int value) {
		for (EffectSpeed effectSpeed : values()) {
			if(effectSpeed.ordinal() == value) {
				return effectSpeed;
			}
		}
		return EffectSpeed.SPEED_1;
	}
	
	public float getSpeed() {
		return speed;
	}
	
	public String getName() {
		return name;
	}
}
