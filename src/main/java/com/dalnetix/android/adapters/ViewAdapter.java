/*
 * Adapts a list of strings to row views. Each row inflates listview_choose_your_commitment and
 * shows the string at its position in text_view.
 */
package com.dalnetix.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnetix.android.R;

import java.util.ArrayList;

public class ViewAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Held by reference, so later changes to the caller's list show up in getCount and getView.
	 */
	private ArrayList<String> arrListSpinner;

	public ViewAdapter(Context context, ArrayList<String> arrListSpinner) {
		this.context = context;
		this.arrListSpinner = arrListSpinner;
	}

	/**
	 * convertView is ignored, so every call inflates a new row view.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.listview_choose_your_commitment,
				parent, false);
		TextView textView = (TextView) view.findViewById(R.id.text_view);
		textView.setText(arrListSpinner.get(position));
		return view;
	}

	@Override
	public int getCount() {
		return arrListSpinner.size();
	}

	@Override
	public String getItem(int position) {
		return arrListSpinner.get(position);
	}

	/**
	 * The position doubles as the id, and getTextViewStr returns the same string as getItem.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public String getTextViewStr(int position){
		return arrListSpinner.get(position);
	}

}
