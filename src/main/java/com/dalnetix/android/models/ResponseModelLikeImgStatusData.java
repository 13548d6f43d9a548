/*
 * Holds one boolean like flag, read through isHasLike and set through setHasLike.
 */
package com.dalnetix.android.models;

public class ResponseModelLikeImgStatusData {
	
	boolean hasLike;

	public boolean isHasLike() {
		return hasLike;
	}

	public void setHasLike(boolean hasLike) {
		this.hasLike = hasLike;
	}
	
	
}
