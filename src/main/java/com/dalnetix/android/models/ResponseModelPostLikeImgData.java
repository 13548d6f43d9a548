/*
 * Holds one int counter value with a getter and setter.
 */
package com.dalnetix.android.models;

public class ResponseModelPostLikeImgData {
	int counter;

	public int getCounter() {
		return counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}
}
