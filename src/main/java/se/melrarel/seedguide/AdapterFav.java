/*
 * Shows each fav entry as a list row with its name, info, and year and area. getView reuses the
 * row view Android passes back, or inflates row_fav if there is none, then writes the entry at
 * that position into three text views.
 */
package se.melrarel.seedguide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterFav extends ArrayAdapter<fav> {

	private ArrayList<fav> items;
	private Context context;


	 public AdapterFav(Context context, int textViewResourceId, ArrayList<fav> items) 
		{
		        super(context, textViewResourceId, items);
		        this.items = items;
		        this.context = context;

		        
		}

	 	//call to show
	 	@Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	 	{
			        View v = convertView;
			       
			        
			        // A recycled row already holds the three text views, so inflating only when
			        // none is given saves work while scrolling.
			        if (v == null)
			        {
			            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			            v = vi.inflate(R.layout.row_fav, null);
			        }
			   
			        
			        fav f = items.get(position);
			        
			        // A null entry leaves the row untouched, so a reused row would keep the texts
			        // of the entry it showed before.
			        if (f != null) 
			        {
			        	        
		    	            TextView cropTextName = (TextView) v.findViewById(R.id.favTextName);
		    	            TextView cropTextInfo = (TextView) v.findViewById(R.id.favTextInfo);
		    	            TextView cropTextYearArea = (TextView) v.findViewById(R.id.favTextYearArea);
		     
		   
		    	           
		    	           cropTextName.setText(f.getStrName());
		    	           cropTextInfo.setText(f.getStrInfo());
		    	           // Year and area share one view, so year Y and area A show as "Y - A".
		    	           cropTextYearArea.setText(f.getStrYear() + " - " + f.getStrArea());
			        }
			        
			    return v;
			    
	    }
	 
	 
	 
	 
}
