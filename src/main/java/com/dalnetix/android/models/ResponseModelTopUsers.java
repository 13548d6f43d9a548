/*
 * Adds a list of top users, each with a picture and points, as data.
 */
package com.dalnetix.android.models;

import java.util.ArrayList;

/**
 * Answer of User/GetTopUsers.
 */
public class ResponseModelTopUsers extends ResponseModel {
	private ArrayList<ResponseModelTopUsersData> data;

	public ArrayList<ResponseModelTopUsersData> getData() {
		return data;
	}
}
