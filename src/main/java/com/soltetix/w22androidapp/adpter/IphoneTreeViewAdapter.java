/*
 * Adapts per-day health readings to an expandable list in which each group is one day and each
 * child is one measurement. Parallel arrays passed in together share indexes: days[g] supplies the
 * group header date, and children[g][c], datatype[g][c] and dataCount[g][c] describe child c of
 * group g. getChildView picks an icon, colour and label from datatype, then formats dataCount.
 * getGroupView and configureTreeHeader both render the header as a weekday name plus the day of
 * the month, using dayForWeek. The IphoneTreeView callbacks report a header state for each
 * position and keep a status for each clicked header.
 */
package com.soltetix.w22androidapp.adpter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.fragment.MainContentFragment;
import com.soltetix.w22androidapp.view.IphoneTreeView;
import com.soltetix.w22androidapp.view.MainNewestDataView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class IphoneTreeViewAdapter extends BaseExpandableListAdapter implements IphoneTreeView.IphoneTreeHeaderAdapter{
	private LayoutInflater mInflater;
	/**
	 * The view this adapter serves; getTreeHeaderState asks it whether a group is expanded.
	 */
	private IphoneTreeView iphoneTreeView;
	private String[] days;
	/**
	 * Holds the per-child status text that getChildView writes into the state field; it must be a
	 * non-null row for every group index that is asked for.
	 */
	public String[][] children;

	private String[][]  datatype;
	private String[][] dataCount;
	/**
	 * Only sizes the group count; its entries are never filled here, so the list has exactly
	 * days.length groups and getGroup returns whatever the array holds.
	 */
	private String[] groups;
	/**
	 * Static and overwritten by each new adapter, so the static dayForWeek resolves weekday
	 * strings through the most recently constructed adapter's context.
	 */
	private static Context context;
	/**
	 * Recursively walks a view tree and applies one asset typeface to every TextView it finds
	 * under contView; contView itself must be a ViewGroup or the cast fails.
	 */
	private void setFonts(View contView,String fontPath){ 
		Typeface tf = Typeface.createFromAsset(mInflater.getContext().getAssets(),fontPath); 
		for(int i =0 ; i<((ViewGroup) contView).getChildCount();i++){ 
			View txtGhost =((ViewGroup) contView).getChildAt(i);
			if(null!=txtGhost&&txtGhost instanceof TextView){ 
				((TextView)txtGhost).setTypeface(tf); 
			}
			if(null!=txtGhost&&txtGhost instanceof ViewGroup){ 
				setFonts(txtGhost,fontPath);
			} 
		} 
	}
	public IphoneTreeViewAdapter(LayoutInflater mInflater,
			IphoneTreeView iphoneTreeView,
			String[] days,
			String[][] children,
			String[][] datatype,
			String[][] dataCount,
			Context context) {
		super();
		this.mInflater = mInflater;
		this.iphoneTreeView = iphoneTreeView;
		this.days = days;
		this.children = children;
		this.datatype = datatype;
		this.dataCount = dataCount;
		this.groups = new String[days.length];

		IphoneTreeViewAdapter.context = context;
	}
	public Object getChild(int groupPosition, int childPosition) {
		return children[groupPosition][childPosition];
	}
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	public int getChildrenCount(int groupPosition) {
		// A non-negative group returns its child count; a negative position is passed back
		// unchanged.
		return groupPosition>=0?children[groupPosition].length:groupPosition;
	}
	public Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}
	public int getGroupCount() {	
		return groups.length;
	}
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/**
	 * Ids are plain positions, and they are reported as stable.
	 */
	public boolean hasStableIds() {
		return true;
	}
	
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mainexplist_item_view, null);
		}
		mInflater.getContext().getAssets();

		// tv gets the measurement's label, tv_measuredata its value and state the text from
		// children.
		TextView tv = (TextView) convertView.findViewById(R.id.contact_list_item_name );

		TextView tv_measuredata= (TextView) convertView.findViewById(R.id.item_maindata_measureresult);
		TextView state = (TextView) convertView.findViewById(R.id.cpntact_list_item_state);
		state.setText(children[groupPosition][childPosition]);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		Resources resource= (Resources)mInflater.getContext().getResources();
		// datatype selects the branch, and each branch sets the colour, icon, label and value
		// text; a datatype that matches no branch leaves those views as the recycled row last
		// showed them.
		if("Steps".equals(datatype[groupPosition][childPosition]))
		{
			ColorStateList csl=(ColorStateList)resource.getColorStateList(R.color.color_maindata_steps);
			tv_measuredata.setTextColor(csl);
			icon.setImageResource(R.drawable.icon_maindata_steps);                                
			tv_measuredata.setText(dataCount[groupPosition][childPosition]);
			 tv.setText(mInflater.getContext().getString(R.string.main_Step));

		  }else if("Sleep".equals(datatype[groupPosition][childPosition])){
			  ColorStateList csl=(ColorStateList)resource.getColorStateList(R.color.color_maindata_sleep);
			  icon.setImageResource(R.drawable.icon_maindata_sleep);  
			  tv_measuredata.setTextColor(csl);
			  tv_measuredata.setText(dataCount[groupPosition][childPosition]);
			  tv.setText(mInflater.getContext().getString(R.string.main_Sleep)); 

		  }else if("Blood Pressure".equals(datatype[groupPosition][childPosition])){
			  ColorStateList csl=(ColorStateList)resource.getColorStateList(R.color.color_maindata_blood);
			  tv_measuredata.setTextColor(csl);
			  icon.setImageResource(R.drawable.icon_maindata_blood);  
			  // Numeric readings are shown as the raw dataCount string with a unit suffix from
			  // resources appended.
			  tv_measuredata.setText(dataCount[groupPosition][childPosition]+mInflater.getContext().getString(R.string.main_show_bpmmHg));
			  tv.setText(mInflater.getContext().getString(R.string.main_Bloodpressure));
			  
		  }else if("ECG".equals(datatype[groupPosition][childPosition])){
			  ColorStateList csl=(ColorStateList)resource.getColorStateList(R.color.color_maindata_ecg);
			  tv_measuredata.setTextColor(csl);
			  icon.setImageResource(R.drawable.icon_maindata_ecg);  
			  // ECG, Mood and Fatigue values arrive as strings matching str_* resources and are
			  // swapped for the main_* display strings. A value that matches none of them leaves
			  // the measurement text unset here.
			  if(dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Normal)))
			  {  
				  tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Normal));   
			  }else if(dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Abnormal)))
			  {
				  tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Abnormal));
			  }
			  tv.setText(mInflater.getContext().getString(R.string.main_ECG));
			  
	}else if("Mood".equals(datatype[groupPosition][childPosition])){
		 ColorStateList csl=(ColorStateList)resource.getColorStateList(R.color.color_maindata_mood);
  	   tv_measuredata.setTextColor(csl);
  	   icon.setImageResource(R.drawable.icon_maindata_mood);  
  	   if(dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Depression)))
  	   {
  		  tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Depression));   
  	   }else if(dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Calm)))
  	   {
  		 tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Calm));   
  	   }else if(dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Excitement)))
  	   {
  		 tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Excitement));  
  	   }else if(dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Invalid)))
  	   {
  		 tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Invalid));  
  	   }
  	   tv.setText(mInflater.getContext().getString(R.string.main_Mood));
	}else if("Fatigue".equals(datatype[groupPosition][childPosition])){
		 ColorStateList csl=(ColorStateList)resource.getColorStateList(R.color.color_maindata_fatigue);
		  tv_measuredata.setTextColor(csl);
		   icon.setImageResource(R.drawable.icon_maindata_fatigue);  
		   if(dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Normal)))
		   {  
			  tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Normal));   
		   }else if(dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Tired)))
		   {
		 	   
		     tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Tired));   
		   }else if(dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Verytired)))
		   {
			   tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Verytired));  
		   }else if(dataCount[groupPosition][childPosition].equals(mInflater.getContext().getString(R.string.str_Invalid)))
			   {
			   tv_measuredata.setText(mInflater.getContext().getString(R.string.main_Invalid));  
		   }
		   tv.setText(mInflater.getContext().getString(R.string.main_Fatigue));
	}else if("Heart Rate".equals(datatype[groupPosition][childPosition])){
		 ColorStateList csl=(ColorStateList)resource.getColorStateList(R.color.color_maindata_hr);
		  tv_measuredata.setTextColor(csl);
		   icon.setImageResource(R.drawable.icon_maindata_hr);  
		   tv_measuredata.setText(dataCount[groupPosition][childPosition]+mInflater.getContext().getString(R.string.main_show_hrBmp));
		   tv.setText(mInflater.getContext().getString(R.string.main_Heartrate));
	}else if("Breath Rate".equals(datatype[groupPosition][childPosition])){
		 ColorStateList csl=(ColorStateList)resource.getColorStateList(R.color.color_maindata_breathTwo);
		  tv_measuredata.setTextColor(csl);
		   icon.setImageResource(R.drawable.icon_maindata_breath);  
		   tv_measuredata.setText(dataCount[groupPosition][childPosition]+mInflater.getContext().getString(R.string.main_show_brTimes));
		   tv.setText(mInflater.getContext().getString(R.string.main_Breathrate));
	}
       return convertView;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mainexplist_head_view2, null);
		}
		
		MainNewestDataView mainNewestDataView = (MainNewestDataView) convertView.findViewById(R.id.dataview_maindata);
		 LinearLayout mLinearLayout = (LinearLayout) convertView.findViewById(R.id.main_tips_icon);
		// The static flag from MainContentFragment decides whether any group shows the newest-data
		// panel and tips icon; when it is set, only group 0 shows them.
		if(MainContentFragment.isMainFragment){
			if(groupPosition!=0){
				mainNewestDataView.setVisibility(View.GONE);
				mainNewestDataView.setEnabled(false);
				mLinearLayout.setVisibility(View.GONE);
				mLinearLayout.setEnabled(false);
			}else{
				mainNewestDataView.setVisibility(View.VISIBLE);
				mainNewestDataView.setEnabled(true);
				
				// Listeners are attached again on every bind of group 0. A panel click passes the
				// tapped sub-item to the detail listener, or is ignored if no listener has been
				// set.
				mainNewestDataView.setOnClickListener(new MainNewestDataView.OnClickListener() {
					@Override
					public void onClick(int subItem) {
						if(listenerDetail!=null){
							listenerDetail.goToDetail(subItem);
						}
					}
				});
				 mLinearLayout.setVisibility(View.VISIBLE);
				 mLinearLayout.setEnabled(true);
				 mLinearLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse("http://www.wearable-store.example");
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						// Opens the address through the static context with a plain ACTION_VIEW
						// intent.
						context.startActivity(it);
					}
				});
			}
		}else{
			mainNewestDataView.setVisibility(View.GONE);
			mainNewestDataView.setEnabled(false);
			mLinearLayout.setVisibility(View.GONE);
			mLinearLayout.setEnabled(false);
		}
	
		ImageView indicator = (ImageView) convertView.findViewById(R.id.group_indicator);
		TextView onlineNum = (TextView) convertView.findViewById(R.id.online_count);
		String daysdata = "";
		try {
			// days[g] must start with yyyy-MM-dd. The first ten characters give the weekday and
			// characters 8 to 9 give the day of the month, so a Wednesday dated the 07th shows the
			// Wednesday string, a space and 07.
			if(days[groupPosition]!=null){
				daysdata = dayForWeek(days[groupPosition].substring(0, 10)) + " " + days[groupPosition].substring(8, 10);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		onlineNum.setText(daysdata);
		if (isExpanded) {
			indicator.setImageResource(R.drawable.indicator_expanded);
		} else {
			indicator.setImageResource(R.drawable.indicator_unexpanded);
		}
		
		return convertView;
	}
	
	/**
	 * Returns 2 when childPosition is the group's last child, 0 when it is the group row itself
	 * (-1) of a collapsed group, and 1 otherwise. For a group with 3 children, child 2 gives 2 and
	 * child 0 gives 1. With 0 children, childCount - 1 is -1, so the group row gives 2 even when
	 * collapsed.
	 */
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1 && !iphoneTreeView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}
		   /**
		    * Parses pTime as yyyy-MM-dd and returns the localized weekday name. Calendar numbers
		    * days from Sunday as 1, so the code remaps them to Monday as 1 through Sunday as 7. A
		    * Sunday (1) becomes 7 and a Wednesday (4) becomes 3. A parse failure propagates to the
		    * caller as an exception.
		    */
		   public static String dayForWeek(String pTime) throws Exception {        
			    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");        
			    String weekdata="";
			    
			    	Calendar c = Calendar.getInstance();        
			        c.setTime(format.parse(pTime));  
			        int dayForWeek = 0;
			        if(c.get(Calendar.DAY_OF_WEEK) == 1){
			            dayForWeek = 7;
			        }else{
			            dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
			        } 
			    
			    	switch(dayForWeek){
			        case 1:
			        	weekdata=context.getResources().getString(R.string.time_line_monday);
			            break;
			        case 2:
			        	weekdata=context.getResources().getString(R.string.time_line_tuesday);
			            break;
			        case 3:
			        	weekdata=context.getResources().getString(R.string.time_line_wens);
			            break;
			        case 4:
			        	weekdata=context.getResources().getString(R.string.time_line_thurs);
			            break;
			        case 5:
			        	weekdata=context.getResources().getString(R.string.time_line_friday);
			            break;
			        case 6:
			        	weekdata=context.getResources().getString(R.string.time_line_sat);
			            break;
			        case 7:
			        	weekdata=context.getResources().getString(R.string.time_line_sun);
			            break;
			    	}    
	        
		        return weekdata;    
		    }  
	/**
	 * Fills the pinned header with the same weekday and day-of-month text as getGroupView. A null
	 * days entry throws inside the try and leaves the text empty; alpha is not used.
	 */
	public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha) {
		String daysdata = "";
		try {
			daysdata = dayForWeek(days[groupPosition].substring(0, 10)) + " " + days[groupPosition].substring(8, 10);
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) header.findViewById(R.id.head_online_count)).setText(daysdata);
	}
	/**
	 * Remembers the last status reported for each clicked group header, keyed by group position.
	 */
	private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();

	@Override
	public void onHeadViewClick(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);

	}

	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			// Groups whose header has never been clicked report status 0.
			return 0;
		}
	}
	
	private goToDetailListener listenerDetail;
	public void setGoToDetailListener(goToDetailListener listener){
		this.listenerDetail = listener;
	}
	/**
	 * Receives the sub-item index tapped in the newest-data panel of group 0.
	 */
	public static interface goToDetailListener{
		public void goToDetail(int subItem);
	}

}
