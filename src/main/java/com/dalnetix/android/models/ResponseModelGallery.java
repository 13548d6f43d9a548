/*
 * Adds a list of gallery pictures, each an id with a Base64 image, as data.
 */
package com.dalnetix.android.models;

import java.util.ArrayList;

/**
 * Answer of Images/GetImages.
 */
public class ResponseModelGallery extends ResponseModel {
	private ArrayList<ResponseModelGalletyData> data;

	public ArrayList<ResponseModelGalletyData> getData() {
		return data;
	}
}
