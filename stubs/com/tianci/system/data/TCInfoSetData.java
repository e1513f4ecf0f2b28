package com.tianci.system.data;

/**
 * Stand-in for a text value of the TV's settings.
 */
public class TCInfoSetData extends TCSetData {
	public TCInfoSetData(String current) {
		super(current);
	}
}
