/*
 * Shows the user's followers in a pull-to-refresh list with paged load-more. Worker threads do the
 * network request and JSON parsing, then post message codes to a main-thread Handler, which builds
 * the adapter, appends pages, dismisses MainActivity's shared progress dialog and shows toasts. A
 * local broadcast triggers the same refetch while the view exists; it is registered in
 * onCreateView and unregistered in onDestroyView. frendsinfos is the list the adapter shows,
 * written from worker threads and read on the main thread.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.adpter.FollowerAdapter;
import com.soltetix.w22androidapp.constant.FollowerInfo;
import com.soltetix.w22androidapp.constant.FollowerInfo.FrendsInfo;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.AddFragmentDialog;
import com.soltetix.w22androidapp.utils.JsonUtil;
import com.soltetix.w22androidapp.utils.MyUtil;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.view.RefreshListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeCareFollowerFragment extends Fragment implements AdapterView.OnItemClickListener, RefreshListView.OnRefreshListener{
	private Context context;
	private RefreshListView lvFollower;
	/**
	 * List bound to the adapter; UPDATE appends later pages into this same list, and onItemClick
	 * hands it to the dialog.
	 */
	private List<FrendsInfo> frendsinfos;
	/**
	 * Last page fetched by onLoadMore, held until the handler appends it.
	 */
	private List<FrendsInfo> frends;
	private FollowerInfo followerInfo;
	private FollowerAdapter adapter;
	/**
	 * Page last appended by load-more: incremented before each request, rolled back on failure,
	 * reset to 1 after a refresh.
	 */
	private int pageNumber = 1;
	/**
	 * Sent to the server as a string, so it is kept as one.
	 */
	private String pageSize = "10";
	private LocalBroadcastManager localBroadcastManager;
	private FollowerFreshFrendsBroadcastReceiver receiver;
	private long frendsId;
	/**
	 * Message codes for the handler switch; each must be distinct.
	 */
	private static final int SETADAPTER = 120;
	private static final int UPDATE = 2323;
	private static final int REFRESH = 23;
	private static final int WARN = 232;
	private static final int SHOWTOAST = 232323;
	private String name;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wecare_follower, container,false);
		setView(view);
		// The request must not run on the main thread, so UI work is handed back through the
		// handler.
		new Thread(){
				public void run() {
					frendsinfos = getData();
					Log.i("yxc",frendsinfos+"=======frendsinfos========");
					if (frendsinfos != null) {
						handler.sendEmptyMessage(SETADAPTER);
					} else{
						// SHOWTOAST also dismisses the progress dialog, so a failed first load
						// does not leave it showing.
						handler.sendEmptyMessage(SHOWTOAST);
					}
				};
			}.start();

		// 注册本地广播监听，处理刷新逻辑
		receiver = new FollowerFreshFrendsBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.braveto.helo.MY_BROADCASTRECEIVER_REFRESH_FOLLOWER");
		// Repeats the lookup in setView; both return the same process-wide instance.
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		localBroadcastManager.registerReceiver(receiver, filter);//注册本地广播监听器
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the reference after unregistering keeps a second call from unregistering twice.
		if (receiver != null) {
			localBroadcastManager.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	private void setView(View view) {
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		lvFollower = (RefreshListView) view.findViewById(R.id.lv_wecare_follower);
		// Stored for setAdapter and onItemClick; getActivity returns null if the fragment is
		// detached.
		context = getActivity();
	}

	/**
	 * Builds a new adapter on each call, so a refresh replaces the shown list instead of merging
	 * into it; the listeners are attached even when the list is null.
	 */
	private void setAdapter() {
		// 刷新调用代码
		if (frendsinfos != null) {
			adapter = new FollowerAdapter(frendsinfos, context, getActivity(), getParentFragment());
			lvFollower.setAdapter(adapter);
		}
		lvFollower.setOnItemClickListener(this);
		lvFollower.setOnRefreshListener(this);

	}

	/**
	 * Also assigns frendsinfos as a side effect. A null response or a statusCode other than 1
	 * gives null (e.g. {"statusCode":0} leads the caller to send SHOWTOAST); on a JSONException,
	 * such as a missing statusCode, the previously held list is returned. The empty page argument
	 * is what the first load and refresh both send.
	 */
	private List<FrendsInfo> getData() {
		// 从服务器获取好友列表信息----好友
		String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
		String result = HttpUrlRequest.getInstance().ListFollower(getActivity(),
				userId, "", pageSize,
				"friends/findfollowerbycondition.action");

		Log.i("sqs","follower----------->"+ result);
		if (result == null) {
			frendsinfos = null;
			return frendsinfos;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int i = jsonObject.getInt("statusCode");
				if (i != 1) {
					frendsinfos = null;
					return null;
				} else {
					followerInfo = JsonUtil.parseOneDay(result, FollowerInfo.class);
					frendsinfos = followerInfo.getInfo();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return frendsinfos;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		FrendsInfo frendsInfo = (FrendsInfo) adapter.getItem(position);
		// Display name priority: non-empty remarks first, then non-empty name, else the no_name
		// string resource.
		if (frendsInfo.getFollowerRemarks() != null && !"".equals(frendsInfo.getFollowerRemarks())) {
			name = MyUtil.unicodeToUtf8(frendsInfo.getFollowerRemarks());
		} else if (frendsInfo.getName() == null || "".equals(frendsInfo.getName())){
			name = context.getResources().getString(R.string.no_name);
		} else{
			name = MyUtil.unicodeToUtf8(frendsInfo.getName());
		}
		frendsId = frendsInfo.getFriendsTableId();
		AddFragmentDialog add = new AddFragmentDialog(position, name, frendsId, adapter, frendsinfos);
		// The child manager ties the dialog to this fragment rather than to the activity.
		FragmentManager fm = getChildFragmentManager();
		add.show(fm, "");

	}

	@Override
	public void onRefresh() {

		// Only a statusCode of 1 with a non-null list posts REFRESH. Any other outcome only
		// completes the refresh header.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
				String result = HttpUrlRequest.getInstance().ListFollower(getActivity(),
						userId, "", pageSize,
						"friends/findfollowerbycondition.action");
				Log.i("cq","follower----------->"+ result);
				// Ensures the refresh header is completed even when nothing is posted for REFRESH.
				boolean refreshed = false;
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int i = jsonObject.getInt("statusCode");
						if (i == 1) {
							followerInfo = JsonUtil.parseOneDay(result, FollowerInfo.class);
							// The field is replaced on this worker thread before REFRESH rebuilds
							// the adapter on the main thread.
							frendsinfos = followerInfo.getInfo();
							if (frendsinfos != null) {
								handler.sendEmptyMessage(REFRESH);
								refreshed = true;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (!refreshed) {
					// onRefreshComplete touches the view, so it is posted to the handler's thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							lvFollower.onRefreshComplete(false);
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onLoadMore() {

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Example: after the first page pageNumber is 1, so this requests page 2; if
				// nothing is loaded, it returns to 1 below.
				pageNumber++;
				boolean loaded = false;
				String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
				String result = HttpUrlRequest.getInstance().ListFollower(getActivity(),
						userId, pageNumber + "", pageSize,
						"friends/findfollowerbycondition.action");
				
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int i = jsonObject.getInt("statusCode");
						if (i == 1) {
							// A local variable, so the field holding the first page's parse result
							// stays as it is.
							FollowerInfo followerInfo = JsonUtil.parseOneDay(result, FollowerInfo.class);
							frends = followerInfo.getInfo();
							if (frends != null && frends.size() > 0) {
								// UPDATE appends the new page to the shown list and notifies
								// the adapter.
								handler.obtainMessage(UPDATE, frends).sendToTarget();
								loaded = true;
							}
							// An empty or missing page warns the user; loaded stays false, so the
							// footer is also completed and the page number rolled back.
							if (frends == null || frends.size() == 0) {
								handler.sendEmptyMessage(WARN);
							}
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (!loaded) {
					pageNumber--;
					handler.post(new Runnable() {
						@Override
						public void run() {
							lvFollower.onRefreshComplete(false);
						}
					});
				}
			}
		}).start();
		
	}

	/**
	 * Refetches the whole list on broadcast; a failed fetch is ignored here, with no toast.
	 */
	public class FollowerFreshFrendsBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			new Thread(){
				@Override
				public void run() {
					frendsinfos = getData();
					if (frendsinfos != null) {
						handler.sendEmptyMessage(SETADAPTER);
					}

				}
			}.start();

		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * messages sent from worker threads are handled there.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:
				// If no list or adapter exists yet, the page is dropped, but the footer is still
				// completed.
				if (frendsinfos != null && adapter != null) {
					frendsinfos.addAll((List<FrendsInfo>) msg.obj);
					adapter.notifyDataSetChanged();
				}
				lvFollower.onRefreshComplete(true);
				break;
			case SETADAPTER:
				setAdapter();
				// The dialog is a static shared with MainActivity; nulling it after dismissal
				// keeps later messages from dismissing it again.
				if (MainActivity.m_pDialog != null) {
					MainActivity.m_pDialog.dismiss();
					MainActivity.m_pDialog = null;
				}
				break;
			case REFRESH:
				setAdapter();
				lvFollower.onRefreshComplete(true);
				// The fragment may be detached by the time the message arrives, so the toast is
				// skipped then.
				if (getActivity() != null) {
					Toast.makeText(
							getActivity(),
							getActivity().getResources().getString(
									R.string.text_myreport_refresh_success), Toast.LENGTH_SHORT).show();
				}
				// Reset so the next load-more asks for page 2 again.
				pageNumber = 1;
				break;
			case WARN:
				if (getActivity() != null) {
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.text_myreport_loadmore_fail), Toast.LENGTH_SHORT).show();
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
			default:
				break;
			}
		};
	};



}
