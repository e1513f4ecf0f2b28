package com.tianci.system.data;

/**
 * Stand-in for a value of the TV's settings that is the name of one choice.
 */
public class TCEnumSetData extends TCSetData {
	public TCEnumSetData(String current) {
		super(current);
	}
}
