/*
 * Shows the accounts the user follows and limits which entries a non-VIP account can open. The
 * initial load, pull-to-refresh and a local broadcast each fetch on a worker thread and pass the
 * parsed list as the message object, so frendsInfos is only replaced on the handler's thread. vip
 * is read from preferences in onCreateView. For vip 0, noVipCanShow is the index of the first
 * entry with appstatus "1", and only that row opens WeCareMainFragment. setAdapter then tells the
 * listener from setListener whether more follows are allowed.
 */
package com.soltetix.w22androidapp.fragment.wecare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.adpter.FollowingAdapter;
import com.soltetix.w22androidapp.constant.FollowingInfo;
import com.soltetix.w22androidapp.constant.FollowingInfo.FollowingFrendsInfo;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.JsonUtil;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.view.RefreshListView;
import com.braveto.helo.GlobalData;
import com.braveto.helo.MyApplication;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeCareFollowingFragment extends Fragment implements AdapterView.OnItemClickListener, RefreshListView.OnRefreshListener{
	private Context context;
	private Context context1;
	private RefreshListView lvFollowing;
	/**
	 * Shown list; replaced as a whole by LOADLIST and REFRESH.
	 */
	private List<FollowingFrendsInfo> frendsInfos;
	private List<FollowingFrendsInfo> frends;
	private FollowingInfo followingInfo;
	private FollowingAdapter adapter;
	private int pageNumber = 1;
	/**
	 * Twenty matches the threshold setAdapter uses for VIP accounts.
	 */
	private String pageSize = "20";
	/**
	 * Read from preferences in onCreateView; only the values 0 and 1 drive the listener callbacks.
	 */
	private int vip = 0;
	/**
	 * Index of the single row a non-VIP account may open; recomputed by setAdapter and
	 * noVipDecide.
	 */
	private int noVipCanShow = 0;
	private LocalBroadcastManager localBroadcastManager;
	private FreshFrendsBroadcastReceiver receiver;
	/**
	 * Checked by onItemClick; REFRESH and REFRESHFAIL clear it.
	 */
	private boolean isRefresh = false;
	/**
	 * Set by onLoadMore and cleared by UPDATE; while set, onItemClick ignores out-of-range
	 * positions.
	 */
	private boolean isLoadingmore = false;
	private static final int LOADLIST = 1001;
	private static final int UPDATE = 1002;
	private static final int REFRESH = 1003;
	private static final int WARN = 1004;
	private static final int NOMORE = 1005;
	private static final int SHOWTOAST = 1006;
	private static final int REFRESHFAIL = 1007;
	private WeCareStatusListener mWeCareStatusListener;

	/**
	 * The argument is stored as a WeCareStatusListener; it must be set before setAdapter runs for
	 * the callbacks to fire.
	 */
	public void setListener(WeCareFragment mListener) {
		mWeCareStatusListener = mListener;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		vip=PrefUtils.getInt(getActivity(),"VIP_HELO_WORLD_ACCOUNT",0);
		View view = inflater.inflate(R.layout.fragment_wecare_following, container,false);
		setView(view);
		new Thread() {
			public void run() {
				List<FollowingFrendsInfo> data = getData();
				if (data != null) {
					// The list travels as msg.obj, so the field is assigned on the handler's
					// thread, not here.
					handler.obtainMessage(LOADLIST, data).sendToTarget();
				}else{
					handler.sendEmptyMessage(SHOWTOAST);
				}
			};
		}.start();

		// 注册本地广播监听，处理刷新逻辑
		receiver = new FreshFrendsBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.braveto.helo.MY_BROADCASTRECEIVER_REFRESH");
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		localBroadcastManager.registerReceiver(receiver, filter);//注册本地广播监听器
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Guards the unregister against a view destroyed before registration happened.
		if (localBroadcastManager != null && receiver != null) {
			localBroadcastManager.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	private void setView(View view) {
		// Application context, which the adapter receives alongside the activity.
		context = MyApplication.mApplication;
		lvFollowing = (RefreshListView) view.findViewById(R.id.lv_wecare_following);
	}

	/**
	 * Requires a non-null frendsInfos, since size() is read before the null check; LOADLIST and
	 * REFRESH only deliver non-null lists. Example: appstatus ["0","1","1"] gives noVipCanShow 1,
	 * and with no "1" it stays 0.
	 */
	private void setAdapter() {

		if(vip==0){
			noVipCanShow=0;
			for(int i=0;i<frendsInfos.size();i++){
				if("1".equals(frendsInfos.get(i).getAppstatus())){
					noVipCanShow=i;
					break;
				}
			}
		}

		if (frendsInfos != null) {
			adapter = new FollowingAdapter(frendsInfos, context,getActivity(),vip,mWeCareStatusListener,noVipCanShow);
			lvFollowing.setAdapter(adapter);
		}
		lvFollowing.setOnItemClickListener(this);
		lvFollowing.setOnRefreshListener(this);

		// vip 0: a non-empty list reports no more follows, an empty one reports more. vip 1: 20 or
		// more entries report no more, fewer report more. Other vip values fire nothing. Example:
		// vip 1 with 20 entries calls noMoreFriendsFollowing.
		if(mWeCareStatusListener != null){
			if(frendsInfos.size()>=1&&vip==0){
				mWeCareStatusListener.noMoreFriendsFollowing();
			}
			if(vip==1&&frendsInfos.size()>=20){
				mWeCareStatusListener.noMoreFriendsFollowing();
			}
			if(vip==0&&frendsInfos.size()==0){
				mWeCareStatusListener.moreFriendsFollowing();
			}
			if(vip==1&&frendsInfos.size()<20){
				mWeCareStatusListener.moreFriendsFollowing();
			}
		}

	}

	/**
	 * Does not touch frendsInfos on success. Returns null for a null response or a statusCode
	 * other than 1; on a JSONException it returns the currently shown list.
	 */
	private List<FollowingFrendsInfo> getData() {
		String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
		String result = HttpUrlRequest.getInstance().ListFollowing(getActivity(),
				userId, "", pageSize,
				"friends/findfollowingbycondition.action");

		Log.i("resultfriend",result+"");
		if (result == null) {
			return null;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int i = jsonObject.getInt("statusCode");
				if (i != 1) {
					return null;
				} else {
					followingInfo = JsonUtil.parseOneDay(result, FollowingInfo.class);
					Log.i("cq","following------>"+"result"+result);
					return followingInfo.getInfo();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return frendsInfos;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

		// 刷新或加载时，忽略越界的位置
		if ((isLoadingmore||isRefresh) && (position >= frendsInfos.size() || position <= 0)) {
			Log.d("sqs","数组下标越界修复！刷新和加载时！:"+position);
			return;
		}

		// Recomputed here because the list may have been replaced since setAdapter ran.
		noVipDecide();

		FollowingFrendsInfo followingfrendsInfo = (FollowingFrendsInfo) adapter.getItem(position);

		if("1".equals(followingfrendsInfo.getAppstatus())&&frendsInfos!=null){

			// VIP accounts can open any entry with appstatus "1"; others only the position equal
			// to noVipCanShow.
			if(vip!=0 || position == noVipCanShow){

				Fragment newContent = null;
				String title = null;
				newContent = new WeCareMainFragment(frendsInfos, position);
				// The global flags are set before switching so MainActivity sees the new screen
				// state.
				GlobalData.isMain=false;

				boolean Ismenu = false;
				MainActivity.isWeCareMain = true;
				MainActivity.isMysetting=false;
				if (newContent != null) {
					switchFragment(newContent, title, Ismenu);
				}
			}
		}
	}

	private void switchFragment(Fragment fragment, String title, Boolean IsMenu) {
		// Skipped when detached or hosted by another activity type.
		if (getActivity() != null && getActivity() instanceof MainActivity) {
			MainActivity fca = (MainActivity) getActivity();
			fca.switchConent(fragment,IsMenu);
		}
	}

	/**
	 * Both outcomes end up completing the header: REFRESH on a parsed list, REFRESHFAIL otherwise
	 * (null response, status other than 1, or a parse error).
	 */
	@Override
	public void onRefresh() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
				String result = HttpUrlRequest.getInstance().ListFollowing(getActivity(),
						userId, "", pageSize,"friends/findfollowingbycondition.action");
				Log.i("resultfriend",result+"");
				List<FollowingFrendsInfo> data = null;
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int i = jsonObject.getInt("statusCode");
						if (i == 1) {
							followingInfo = JsonUtil.parseOneDay(result,FollowingInfo.class);
							data = followingInfo.getInfo();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (data != null) {
					handler.obtainMessage(REFRESH, data).sendToTarget();
				} else {
					handler.sendEmptyMessage(REFRESHFAIL);
				}
			}
		}).start();
	}

	/**
	 * No request is made and pageNumber is unchanged; UPDATE only redraws the current list,
	 * completes the footer and clears the flag.
	 */
	@Override
	public void onLoadMore() {

		isLoadingmore=true;

		handler.sendEmptyMessage(UPDATE);
	}

	/**
	 * Refetches on broadcast; failures are ignored silently, unlike the first load.
	 */
	public class FreshFrendsBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			new Thread(){
				@Override
				public void run() {
					List<FollowingFrendsInfo> data = getData();
					if (data != null) {
						handler.obtainMessage(LOADLIST, data).sendToTarget();
					}
				}
			}.start();
		}
	}

	/**
	 * Same scan as in setAdapter. For vip 0 it needs a non-null list; other vip values leave
	 * noVipCanShow unchanged.
	 */
	private void noVipDecide() {
		if(vip==0){
			noVipCanShow=0;
			for(int i=0;i<frendsInfos.size();i++){
				if("1".equals(frendsInfos.get(i).getAppstatus())){
					noVipCanShow=i;
					return;
				}
			}
		}else{
			return;
		}
	}

	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADLIST:
//				头像列表数据更新
				frendsInfos = (List<FollowingFrendsInfo>) msg.obj;
				setAdapter();
				if (MainActivity.m_pDialog != null) {
					MainActivity.m_pDialog.dismiss();
					MainActivity.m_pDialog = null;
				}
				break;
			case UPDATE:
				// Assumes an adapter already exists, which happens once LOADLIST or REFRESH has
				// run.
				adapter.notifyDataSetChanged();
				lvFollowing.onRefreshComplete(true);
				if (isLoadingmore) {
					isLoadingmore=false;
				}
				break;
			case REFRESH:
//				刷新的时候更新adapter和list界面
				frendsInfos = (List<FollowingFrendsInfo>) msg.obj;
				setAdapter();
				lvFollowing.onRefreshComplete(true);
				if (getActivity() != null) {
					Toast.makeText(
							getActivity(),
							getActivity().getResources().getString(
									R.string.text_myreport_refresh_success), Toast.LENGTH_SHORT).show();
				}
				// Reset to 1, as after a refresh in the follower list.
				pageNumber = 1;
				if (isRefresh) {
					isRefresh = false;
				}
				break;
			case WARN:
				if (getActivity() != null) {
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.text_myreport_loadmore_fail), Toast.LENGTH_SHORT).show();
				}
				break;
			case NOMORE:
				if (getActivity() != null) {
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.wecare_vip_message2), Toast.LENGTH_SHORT).show();
				}
				break;
			case SHOWTOAST:
				if (MainActivity.m_pDialog != null) {
					MainActivity.m_pDialog.dismiss();
					MainActivity.m_pDialog = null;
				}
				if (getActivity() != null) {
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.wecare_add_fail_toast), Toast.LENGTH_SHORT).show();
				}
				break;
			case REFRESHFAIL:
				// Completes the header the same way as success, but keeps the old list and shows
				// no toast.
				lvFollowing.onRefreshComplete(true);
				if (isRefresh) {
					isRefresh = false;
				}
				break;
			default:
				break;
			}
		};
	};

}
