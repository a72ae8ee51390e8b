package com.soltetix.w22androidapp.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

// Shifts positions by one so the first item is not shown.
public class MyArrayAdapter<CountrySpinnerItem> extends ArrayAdapter<CountrySpinnerItem> {  
    private List<CountrySpinnerItem> countrySpinnerItems;  
    
    public MyArrayAdapter(Context context, int resource,  
            List<CountrySpinnerItem> countrySpinnerItems) {  
        super(context, resource, countrySpinnerItems);  
        this.countrySpinnerItems = countrySpinnerItems;  
    }  
  
    @Override  
    public int getCount() {  
        int count = super.getCount();  
        // Drops the hidden first item from the count. An empty list gives -1.
        return  count - 1; 
    }  
  
    @Override  
    public int getPosition(CountrySpinnerItem item) {  
        // Subtracts one to map the list index to a shown position. An item not found gives -1.
        int index = super.getPosition(item);
        return index < 0 ? index : index - 1;  
    }  
  
    @Override  
    public CountrySpinnerItem getItem(int position) {  
        // Shifted: getItem(p) returns list item p + 1, which getView(p) and getDropDownView(p) draw.
        return countrySpinnerItems.get(position + 1);  
    }  
  
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
        View v = super.getView(position, convertView, parent);  
        return v;  
    }  

}
