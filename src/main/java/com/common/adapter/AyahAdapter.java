/*
 * Binds each AyahItem to a row_ayah row and reads the display settings fresh from the GlobalClass
 * application object on every bind, so a change to those fields shows once the list redraws. Rows
 * are recycled, so every view property is set on every bind, including the background and the
 * transliteration visibility. Without that, a reused row would keep the previous item's highlight
 * or visibility.
 */
package com.common.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.common.model.AyahItem;
import com.globaldata.GlobalClass;
import com.surahalmulkaudio.surahmulkoffline.R;

import java.util.List;

/**
 * The ayah list: Arabic in the chosen face, size and top spacing, the translation, and the
 * transliteration when it is on. The row of GlobalClass.selectedAyah is highlighted.
 */
public class AyahAdapter extends ArrayAdapter<AyahItem> {

	private final Activity activity;

	public AyahAdapter(Activity activity, List<AyahItem> ayahs) {
		super(activity, R.layout.row_ayah, ayahs);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(R.layout.row_ayah, parent, false);
		GlobalClass globalClass = (GlobalClass) activity.getApplication();
		AyahItem item = getItem(position);
		TextView arabicText = (TextView) row.findViewById(R.id.txt_row_arabic);
		TextView translationText = (TextView) row.findViewById(R.id.txt_row_translation);
		TextView transliterationText = (TextView) row.findViewById(R.id.txt_row_transliteration);

		arabicText.setText(item.arabic);
		arabicText.setTypeface(globalClass.arabicTypeface);
		arabicText.setTextSize(globalClass.arabicTextSize);
		arabicText.setPadding(0, globalClass.arabicSpacing, 0, 0);
		translationText.setText(item.translation);
		translationText.setTextSize(globalClass.translationTextSize);
		transliterationText.setText(item.transliteration);
		transliterationText.setTextSize(globalClass.translationTextSize);
		// transliterationOn is a 0/1 flag; GONE rather than INVISIBLE also removes the line's
		// height from the row.
		transliterationText.setVisibility(globalClass.transliterationOn == 1 ? View.VISIBLE : View.GONE);

		row.setBackgroundColor(position == globalClass.selectedAyah
				? activity.getResources().getColor(R.color.btn_pressed) : Color.TRANSPARENT);
		return row;
	}
}
