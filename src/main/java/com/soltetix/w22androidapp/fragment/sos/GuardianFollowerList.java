/*
 * Shows a dialog listing followers from the fragment arguments, each row with a check box, lets
 * the user tick up to ten of them, and sends the ticked user ids back to the target fragment. The
 * argument list feeds the list adapter, and when the "ischeck" argument is true, rows already
 * marked as guardians start out ticked. One map, keyed by row position and holding user ids, is
 * the whole selection. The adapter's check box listeners write to it, the touch listener reads its
 * size to enforce the cap, and the confirm click turns its values into the result array.
 */
package com.soltetix.w22androidapp.fragment.sos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.constant.FollowerInfo;
import com.soltetix.w22androidapp.utils.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuardianFollowerList extends DialogFragment implements View.OnClickListener{
	
	private Dialog dialog;
	private ListView lv_guardian_follower;
	private TextView tv_guardian_confirm;
	private ArrayList<String> userNameList = new ArrayList<String>();
	private ArrayList<Integer> userIdList = new ArrayList<Integer>();
	/**
	 * Set from the boolean "ischeck" argument; when true, rows marked as guardians start out
	 * ticked.
	 */
	public boolean flag;
	
	private List<FollowerInfo.FrendsInfo> frendsinfos = new ArrayList<FollowerInfo.FrendsInfo>();
	private List<FollowerInfo.FrendsInfo> frendsinfos_confirm = new ArrayList<FollowerInfo.FrendsInfo>();
	/**
	 * Key is the list position and value is that row's user id. Two positions with the same user
	 * id therefore give two entries and two ids in the result.
	 */
	private Map<Integer, Integer> isCheckMap = new HashMap<Integer, Integer>();

	/**
	 * Once the map holds this many entries, unticked rows stop responding to clicks.
	 */
	private static final int checkNumMax = 10;//最多能选择的数目
	private int checkNum = 0;
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //想要点击dialog外面的部分让弹窗消失的话，就将下面的设为true，反之
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_guardian_follower);
        // initView must run before getData, because getData sets the adapter on the list view that
        // initView looks up.
        initView();
        
        // Arguments must be set before the dialog is shown; otherwise b is null and getData
        // throws. The list is read under the key "tests".
        Bundle b = getArguments();
        getData(b);
        
		return dialog;
	}
	
	private void getData(Bundle b){
		frendsinfos = (List<FollowerInfo.FrendsInfo>) b.getSerializable("tests");
		// With no list there is no adapter, so the dialog shows no rows and nothing is
		// preselected.
		if(frendsinfos != null){
			Adapter adapter = new Adapter();
			lv_guardian_follower.setAdapter(adapter);
		}
		flag = b.getBoolean("ischeck");
		// Example: if rows 0 and 2 have getIsGuardian() == 1 and user ids 7 and 9, the map starts
		// as {0=7, 2=9}.
		if(frendsinfos != null && flag){
			for(int i = 0; i < frendsinfos.size(); i++){
				if(frendsinfos.get(i).getIsGuardian() == 1){
					isCheckMap.put(i, (int) frendsinfos.get(i).getUserId());
				}
			}
		}
		
	}
	
	private void initView(){
		lv_guardian_follower = (ListView) dialog.findViewById(R.id.lv_guardian_follower);
		tv_guardian_confirm = (TextView) dialog.findViewById(R.id.tv_guardian_confirm);
		
		tv_guardian_confirm.setOnClickListener(this);
	}
	
	class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return frendsinfos.size();
		}

		@Override
		public Object getItem(int position) {
			return frendsinfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled row views keep their ViewHolder in the tag, so findViewById runs only when
			// a row is first inflated.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_guardian_follower, parent, false);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_guardian_follower_name);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_guardian_follower);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			String name = frendsinfos.get(position).getName();
			// A null name falls back to a string resource before conversion.
			if(name == null){
				name = getResources().getString(R.string.no_name);
			}
			String nickName = MyUtil.unicodeToUtf8(name);
			holder.tvName.setText(nickName);
			
			// A row is shown checked when its position is in the map. Rows whose getIsGuardian()
			// is 1 are recorded there once in getData when flag is true.
			holder.checkBox.setOnCheckedChangeListener(null);
			if(isCheckMap.containsKey(position)){
				holder.checkBox.setChecked(true);
			}else {
			holder.checkBox.setChecked(false);
			} 
			
				
			// The touch fires before the tap toggles the box. With 10 entries, touching an
			// unticked row makes it unclickable so it cannot become the 11th, while ticked rows
			// stay clickable so they can be cleared. Returning false lets the normal touch
			// handling go on.
			holder.checkBox.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Log.d("sqs", "响应Touch"+position);
					if (isCheckMap.size() >= checkNumMax && !isCheckMap.containsKey(position)) {
						v.setClickable(false);
					} else {
						v.setClickable(true);
					}
					return false;
				}
	        	
	        });
			
			// Ticking stores this position's user id and unticking removes it. Ticking the same
			// position again only overwrites its entry.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					Log.d("sqs", "响应改变"+position);
					if(isChecked){
							isCheckMap.put(position, (int) frendsinfos.get(position).getUserId());
								Log.d("sqs", "你选择的是."+position);
							checkNum++;
					}else {
						isCheckMap.remove(position);
						Log.d("sqs", "你取消选择的是."+position);
						checkNum--;
					}
				}
				
			});
			
			holder.checkBox.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Log.d("sqs", "响应点击");
				}
				
			});
			
			return convertView;
		}
		
		
		
	}
	
	class ViewHolder{
		TextView tvName;
		CheckBox checkBox;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_guardian_confirm:
			saveFriendIdToSp();
			
			Intent aintent = getActivity().getIntent();
			// The flag is 1 when at least one follower is ticked and 0 when none are.
			if (isCheckMap != null && isCheckMap.size() > 0) {
				aintent.putExtra("CHECKEDFOLLOWER", 1);
			} else {
				aintent.putExtra("CHECKEDFOLLOWER", 0);
			}
			// The ids come from HashMap iteration, so the array order need not follow the list
			// order.
			int[] frindIdArray = new int[isCheckMap.size()];
			int a = 0;
			for (Map.Entry<Integer, Integer> entry : isCheckMap.entrySet()) {
				frindIdArray[a] = entry.getValue();
				a++;
			}
			Log.d("sqs", "frindIdArray回传选中的数组长度"+frindIdArray.length);
			aintent.putExtra("CHECKED_FRIEND_ID", frindIdArray);
			// The extras go onto the host activity's own intent, which is handed straight to the
			// target fragment under request code 1003. setTargetFragment must have been called, or
			// getTargetFragment returns null here.
			getTargetFragment().onActivityResult(1003, Activity.RESULT_OK, aintent);
			
			if(dialog != null){
				dialog.dismiss();
			}
			
			break;
		default:
			break;
		}
	}
	
	
	private void saveFriendIdToSp(){
		
	}

}
