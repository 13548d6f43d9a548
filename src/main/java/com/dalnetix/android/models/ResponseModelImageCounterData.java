/*
 * Holds one long counter value with a getter and setter.
 */
package com.dalnetix.android.models;

public class ResponseModelImageCounterData {
	private long Counter;

	public long getCounter() {
		return Counter;
	}

	public void setCounter(long counter) {
		Counter = counter;
	}
	
}
