package se.melrarel.seedguide;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

//varjabla namn:
//varietiesTextName sortens namn, text i breda
//varietiesTextInfo text under namnet
//varietiesCheckBoxCompare "jämför" checkboxen



// Varieties tab, adapter

public class AdapterVarieties extends ArrayAdapter<varieties> {

	private final Activity context;
	private ArrayList<varieties> items;
	/**
	 * Counts boxes checked through this adapter. It starts at 0 for each adapter and changes only
	 * in the checkbox listener.
	 */
	int counter = 0;
	 

	public AdapterVarieties(Activity context, int textViewResourceId, ArrayList<varieties> items)
		{
		    super(context, textViewResourceId, items);
		    this.items = items;
		    this.context = context;
		       
		        
		}


	static class ViewHolder {
		
		  protected TextView varietiesTextName;
		  protected TextView varietiesTextInfo;
		  protected CheckBox checkbox;
		  protected RelativeLayout varietiesRelLay;
		 

		}
	 	 
	 	 
	 
      /**
       * A fresh row is inflated on every call and the passed view is ignored, so the holder,
       * listener and tags are rebuilt each time.
       */
      public View getView(final int position, View view, ViewGroup parent) {
    	  
    	  LayoutInflater vi = context.getLayoutInflater();
    	  view = vi.inflate(R.layout.row_varieties, null);
    	  
    	  
    	  final ViewHolder viewHolder = new ViewHolder();
    	  //Titta om det är rätt layout som gäller?
          viewHolder.varietiesTextName = (TextView) view.findViewById(R.id.varietiesTextName);
    	  viewHolder.varietiesTextInfo = (TextView) view.findViewById(R.id.varietiesTextInfo);
    	  viewHolder.checkbox = (CheckBox) view.findViewById(R.id.varietiesCheckBoxCompare);
    	  viewHolder.varietiesRelLay = (RelativeLayout) view.findViewById(R.id.varietiesRelLay);
    	  
    	  
    	  
    	  
    	  //Fyller upp vyn med texter, info och check inte checked
    	  viewHolder.varietiesTextName.setText(items.get(position).getStrName());
    	  viewHolder.varietiesTextInfo.setText("");
    	  // Set before the listener is attached, so this does not run the save logic.
    	  viewHolder.checkbox.setChecked(items.get(position).isSelected());
    	  
    	  // Reference varieties get a blue background and the others white. A null value here
    	  // throws.
    	  if (items.get(position).getStrIsReference().equals("true")){
    		  viewHolder.varietiesRelLay.setBackgroundColor(0xffc2d3eb);
    	  	}
    	  else
    	  	{viewHolder.varietiesRelLay.setBackgroundColor(0xffffffff);}
    	  
    	 //Om den klickas 
    	  viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
    	   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    		     
    		   	// The tag is the list item. It is set below before the row is returned, so it is
    		   	// present when a click arrives.
    		   	varieties element = (varieties) viewHolder.checkbox.getTag();
    		   
    		   //Varietetsvalet
	  			element.setSelected(buttonView.isChecked());
	  		      System.out.println("Checked : " + element.getStrName());
	  		     
	  		     //Spara i inställningar
	  		      varieties v = items.get(position);	 
	  		      
	  		      
	  		    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = preferences.edit();
				
				//Läs in vald i sträng
				String strChecked = "";
				strChecked = preferences.getString("checked", "");
				ArrayList<String> arrChecked = new ArrayList<String>();
				
				// Stored as comma-separated GUIDs. An empty setting splits into one empty entry,
				// which the join below drops: "" plus g1 is saved as "g1".
				String[] arr = strChecked.split(",");
				for (String str : arr) {
					 arrChecked.add(str.trim());
					}
				
				
				if (element.isSelected() == false) {
					
					
					counter = counter - 1;
					items.get(position).setSelected(false);
					
					//Plocka bort från lista
					for (int x = 0;                      // Initialize the loop counter
						     arrChecked.size() > x;        // Loop test
						     x++                           // Increment
						)
					{ 
						//Tar bort den som inte är ibockad
						String id = arrChecked.get(x);
						// Removes only the first matching GUID.
						if (v.getGuidVarieties().equals(id))
							{
							//Ta bort ur arrayen
							arrChecked.remove(x);
							
							// Break out of the for loop when the item is removed
							break;
							}
					}
					
					
				} else {
					counter = counter + 1;
					items.get(position).setSelected(true);
					
					v.setSelected(element.isSelected());
					
					// Checks one to five are accepted and the sixth is undone and not saved.
					if (counter>5){
						counter = counter - 1;
						Toast.makeText(context, R.string.max_4_to_compare, Toast.LENGTH_LONG).show();
						// Unchecking here does not call this listener again: CompoundButton passes
						// on no change made while it reports one, so the counter drops only once.
						buttonView.setChecked(false);
						element.setSelected(false);
						v.setSelected(element.isSelected());
					} else {
						//Lägg till i arrayen
						arrChecked.add(v.getGuidVarieties());
					}
				}
				
				//loopar array med kryssade sorter
				StringBuilder sb = new StringBuilder();
				
				// Commas go only between entries: ["a","b"] becomes "a,b".
				for (Iterator<String> iter = arrChecked.iterator(); iter.hasNext();) {
				  if (sb.length() > 0)
				    sb.append(",");
				  sb.append(iter.next());
				  }
				
				System.out.println("Sparar : " +  sb.toString());
				
				editor.putString("checked", sb.toString());
				// commit writes synchronously on the UI thread.
				editor.commit();
				
   		   }
    	  });
          
    	  view.setTag( viewHolder );
          viewHolder.checkbox.setTag( items.get( position ) );
         
      
      
      
    	  //Den här koden finns i getView igen. Vet inte om den behövs
          //Men jag får ut namnen om det fanns texter på skärmen då
    	  ViewHolder holder = (ViewHolder ) view.getTag();
    	  holder.varietiesTextName.setText( items.get(position).getStrName());
    	  holder.varietiesTextInfo.setText("");
    	  
    	  
          if (items.get(position).getStrIsReference().equals("true")){
    		  holder.varietiesRelLay.setBackgroundColor(0xffc2d3eb);}
    	  else{holder.varietiesRelLay.setBackgroundColor(0xffffffff);}
    	  
    	  
    	  // Same value as set above, so the box does not change and the listener does not fire.
    	  holder.checkbox.setChecked(items.get( position ).isSelected());
    	  
    	  
    	  
    	  
    	  return view;
    
    	  
      }
}
