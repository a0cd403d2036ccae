/*
 * Feeds a ListView with a mixed list of header rows and name/value rows, all stored as Item in one
 * list. For each position, isSection decides the row type, and the item is cast to HeaderSection
 * or EventAlarmChangeModel to match. The constructor keeps the caller's list by reference, so
 * addHeader and clearDevices change that same list and then ask the view to redraw.
 */
package com.melreTia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melreTia.common.EventAlarmChangeModel;
import com.melreTia.common.HeaderSection;
import com.melreTia.common.Item;
import com.melreTia.main.R;

import java.util.ArrayList;

public class EvenAlarmChangeAdapter  extends BaseAdapter{

	private LayoutInflater layoutInflater;
	private Context mcontext;
	private ArrayList<Item> mListValues = new ArrayList<Item>();  
	
	public EvenAlarmChangeAdapter(Context context, ArrayList<Item> devlist)
	{
		mcontext = context;
		layoutInflater=(LayoutInflater) context
		          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListValues = devlist;	
	}
	
	public void addHeader(HeaderSection header) {  
        // The header is appended, so it lands after every item already in the list.
        mListValues.add((HeaderSection)header);  
        notifyDataSetChanged();  
    } 
	
	public void clearDevices() {   
        mListValues.clear();  
        notifyDataSetChanged();  
    } 
	
	@Override
	public int getCount() {
		return mListValues.size();
	}
	
	@Override
	public Object getItem(int position){
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    // The recycled view is only a starting value: every non-null item gets a freshly inflated
	    // view, so a reused header view never ends up showing a parameter row.
	    View view=convertView;
	    Item i = mListValues.get(position);
	    if(i!=null){
	      if(i.isSection()){
	    	  HeaderSection si = (HeaderSection)i;  
	          view = layoutInflater.inflate(R.layout.inflate_listview_header, null);
	          TextView sectionView = (TextView) view.findViewById(R.id.textheader);  
	          sectionView.setText(si.getTitle());  
	          view.setTag("header");
	          
	      }else{
	    	  // Any item that is not a section must be an EventAlarmChangeModel, or this cast
	    	  // throws ClassCastException.
	    	  EventAlarmChangeModel ei = (EventAlarmChangeModel) i;  
	          view = layoutInflater.inflate(R.layout.inflate_listview_parameter, null);
	          TextView name = (TextView) view.findViewById(R.id.inflate_device_list_txt_paramName);
	          TextView address = (TextView) view.findViewById(R.id.inflate_device_list_txt_paramValue);
	          name.setText(ei.getTitle());
	          // Despite the variable name, this view shows the item's getValue.
	          address.setText(ei.getValue());
	      }
	    }
	    return view;
	  }

}
