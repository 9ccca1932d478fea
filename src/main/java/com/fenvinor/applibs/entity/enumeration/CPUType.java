/*
 * Enumerates CPU models with integer codes and maps a code back to its constant.
 */
package com.fenvinor.applibs.entity.enumeration;

public enum CPUType {
	CPU_iMax6(10),
	CPU_AM335x(20),
	CPU_ZX296702(30),
	CPU_RK3188(40),
	CPU_Unkown(1000);
	private int mIntValue;
	public static CPUType mapIntToValue(final int stateInt) {
		for (CPUType value : CPUType.values()) {
			if (stateInt == value.getIntValue()) {
				return value;
			}
		}
		// Any unlisted code, e.g. 50, falls through to CPU_Unkown.
		return CPU_Unkown;
	}

	CPUType(int value) {
		mIntValue = value;

	}

	public int getIntValue() {
		return mIntValue;
	}

}
