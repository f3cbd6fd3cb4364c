/*
 * Shows each drawable resource id in its list as one row image. The row_background layout's root
 * must itself be an ImageView, because both a fresh row and a recycled one are cast to ImageView
 * directly.
 */
package com.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.surahalmulkaudio.surahmulkoffline.R;

import java.util.List;

/**
 * The surah's page images, one drawable id a row.
 */
public class BackgroundAdapter extends ArrayAdapter<Integer> {

	private final Activity activity;

	public BackgroundAdapter(Activity activity, List<Integer> imageIds) {
		super(activity, R.layout.row_background, imageIds);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) (convertView != null ? convertView
				: activity.getLayoutInflater().inflate(R.layout.row_background, parent, false));
		image.setImageResource(getItem(position));
		return image;
	}
}
