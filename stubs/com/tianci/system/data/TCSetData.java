package com.tianci.system.data;

/**
 * Stand-in for a value of the TV's settings.
 */
public class TCSetData {
	private final String current;

	public TCSetData(String current) {
		this.current = current;
	}

	public String getCurrent() {
		return current;
	}
}
