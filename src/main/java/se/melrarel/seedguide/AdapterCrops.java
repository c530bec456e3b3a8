/*
 * Binds a list of crops objects to rows of the row_crops layout for a list view. getView reuses a
 * row the list hands back when there is one, inflates a fresh row otherwise, and writes the crop's
 * name into that row's text field.
 */
package se.melrarel.seedguide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for crop rows; each row shows the crop's name.
 */
public class AdapterCrops extends ArrayAdapter<crops> {

	/**
	 * This is the same list object given to the superclass, and getView reads rows from it by
	 * position.
	 */
	private ArrayList<crops> items;
	private Context context;

	public AdapterCrops(Context context, int textViewResourceId, ArrayList<crops> items)
	{
		super(context, textViewResourceId, items);
		this.items = items;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		// A null convertView means there is no row to recycle, so one is inflated. Otherwise the
		// old row's views are reused and only its text is replaced.
		if (v == null)
		{
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_crops, null);
		}

		crops c = items.get(position);
		// A null entry leaves the row as it was inflated or recycled.
		if (c != null)
		{
			TextView cropTextName = (TextView) v.findViewById(R.id.cropTextName);
			cropTextName.setText(c.getStrName());
		}
		return v;
	}
}
