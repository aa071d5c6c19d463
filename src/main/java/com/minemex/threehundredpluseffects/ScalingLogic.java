/*
 * Two scaling choices, FIT with int value 1 and CROP with 0; toString returns each one's stored
 * display string.
 */
package com.minemex.threehundredpluseffects;

public enum ScalingLogic {
	FIT("FIT", 1), CROP("CROP", 0);

	private String stringValue;
	private int intValue;

	ScalingLogic(String toString, int value) {
		stringValue = toString;
		intValue = value;
	}

	@Override
	public String toString() {
		return stringValue;
	}



}
