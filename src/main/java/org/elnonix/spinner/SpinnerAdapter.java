/*
 * Feeds a Spinner from two parallel arrays. The String texts go to ArrayAdapter for the count, and
 * each row inflates the given layout and fills its text and image from the entries at the same
 * position.
 */
package org.elnonix.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.elnonix.R;

/**
 * Spinner rows with a text and an image, the same in the closed and the drop-down view.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

	private final int resource;
	private final String[] texts;
	/**
	 * Drawable resource ids indexed like texts, so this array needs at least as many entries.
	 */
	private final Integer[] images;

	public SpinnerAdapter(Context context, int resource, String[] texts, Integer[] images) {
		super(context, resource, texts);
		this.resource = resource;
		this.texts = texts;
		this.images = images;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call; convertView is not reused.
		View row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		((TextView) row.findViewById(R.id.spinnerTextView)).setText(texts[position]);
		((ImageView) row.findViewById(R.id.spinnerImages)).setImageResource(images[position]);
		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
}
