/*
 * Nine speed steps from one fifth to five times, each holding a float multiplier and the text
 * label that getName returns.
 */
package com.galtedex.fullcolorprogram.constant;

public enum SpeedLevel {
	SPEED_1_5(0.2f,"1/5"),
	SPEED_1_4(0.25f,"1/4"),
	SPEED_1_3(0.33f,"1/3"),
	SPEED_1_2(0.5f,"1/2"),
	SPEED_1(1f,"1"),
	SPEED_2(2f,"2"),
	SPEED_3(3f,"3"),
	SPEED_4(4f,"4"),
	SPEED_5(5f,"5");
	
	float multiplier;
	String label;
	
	SpeedLevel(float multiplier,String label) {
		this.multiplier = multiplier;
		this.label = label;
	}

	public String getName() {
		return label;
	}

	public float getMultiplier() {
		return multiplier;
	}
	
	public static SpeedLevel fromOrdinal(int ordinal){
		for(SpeedLevel speed:values()){
			if(speed.ordinal()==ordinal){
				return speed;
			}
		}
		// Unknown indices default to SPEED_1, the 1x multiplier at ordinal 4.
		return SPEED_1;
	}
}
