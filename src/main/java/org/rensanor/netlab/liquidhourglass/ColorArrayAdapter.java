/*
 * Builds the rows of the color picker list that ColorSelector shows. Each row gets a swatch
 * painted from its color string and a radio button that is checked only at the preselected index.
 * Tapping a row sends its color string to the selector's SetResult, which stores the color and
 * closes the dialog.
 */
package org.rensanor.netlab.liquidhourglass;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;

public class ColorArrayAdapter extends ArrayAdapter<String> implements
		OnClickListener {
	/**
	 * Position of the row whose radio button starts checked; ColorSelector passes 0 when the
	 * stored color is not among the entries.
	 */
	int index;
	ColorSelector cs;

	public ColorArrayAdapter(Context context, int layoutId, String[] values,
			int index, ColorSelector cs) {
		super(context, layoutId, values);
		this.index = index;
		this.cs = cs;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		//convertView has to be recreated because elements are changing and this row have not to be reused
		String color = getItem(position);
		
		//Carica il layout
		LayoutInflater li = ((Activity) getContext()).getLayoutInflater();
		convertView = li.inflate(R.layout.color_row, parent, false);
		// The tag carries the color string that onClick reads back and hands to the selector.
		convertView.setTag(color);
		convertView.setOnClickListener(this);

		//Setta il colore
		ImageView ivc = (ImageView) convertView
				.findViewById(R.id.imageViewColor);
		if (ivc != null)
			ivc.setBackgroundColor(Color.parseColor(color));

		/* Checkbox */
		RadioButton cb = (RadioButton) convertView.findViewById(R.id.ckbox);
		// Only the preselected row is checked, and since rows are never reused, no other row needs
		// unchecking.
		if (position == index)
			cb.setChecked(true);
		// The button never toggles by itself; choosing a color goes through the row's click
		// listener.
		cb.setClickable(false);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		//settaggio color picker
		cs.SetResult(v.getTag().toString());
	}
}
