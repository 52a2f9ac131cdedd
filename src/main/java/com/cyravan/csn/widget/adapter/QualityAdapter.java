/*
 * Fills rows of the platform's two-line list layout from QualityParcelable items, reusing a
 * recycled row when the list offers one.
 */
package com.cyravan.csn.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyravan.csn.parcelable.QualityParcelable;

import java.util.ArrayList;

/**
 * Rows of the quality dialogs: the quality label over its size.
 */
public class QualityAdapter extends ArrayAdapter<QualityParcelable> {

	public QualityAdapter(Context context, ArrayList<QualityParcelable> qualities) {
		super(context, android.R.layout.simple_list_item_2, qualities);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is safe to reuse because every row uses the same two-line layout.
		View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(
				android.R.layout.simple_list_item_2, parent, false);
		// text1 gets the quality label and text2 its size.
		QualityParcelable quality = getItem(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(quality.getQuality());
		((TextView) view.findViewById(android.R.id.text2)).setText(quality.getSize());
		return view;
	}
}
