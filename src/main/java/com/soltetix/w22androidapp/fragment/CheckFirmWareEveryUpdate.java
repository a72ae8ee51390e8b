/*
 * Lists firmware versions from the server and starts an update of the one the user taps. getData
 * runs the HTTP request on a background thread and posts the raw JSON to handler as message 10001.
 * handler parses it into two index-aligned lists, display strings and VerisonInfo objects, then
 * attaches a fresh adapter if the fragment is still attached. A tap uses the row position to index
 * infoList. It checks the connection and battery and then passes the version's path, name, code
 * and description to UpdataFirmware.
 */
package com.soltetix.w22androidapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.constant.VerisonInfo;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.UIToastUtil;
import com.soltetix.w22androidapp.utils.UpdataFirmware;
import com.braveto.helo.GlobalData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckFirmWareEveryUpdate extends Fragment implements AdapterView.OnItemClickListener{
	
	private static final String TAG = "CheckFirmWareEveryUpdate";
	private View view;
	private ListView mListView;
	/**
	 * Row labels for the adapter; entry i describes the same version as infoList entry i.
	 */
	private List<String> upDateFirmWareList = new ArrayList<String>();
	private String resultJsonData;
	private String statusCode;
	private int verSionCode;
	private String filepath;
	private String versionNames;
	private String md5;
	private List<VerisonInfo> infoList = new ArrayList<VerisonInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_checkeveryupdate_list, container,false);
		initView(view);
		getData();
		return view;
	}
	private void initView(View view) {
		mListView = (ListView) view.findViewById(R.id.lv_firmware_update_list);
		mListView.setOnItemClickListener(this);
	}
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Network work stays off the main thread; the result, possibly null, goes back
				// through the handler.
				resultJsonData = HttpUrlRequest.getInstance().queryFirmWareRequestData(getActivity(), "0", "getAllFirmware.do");
				Log.i(TAG, "" + resultJsonData);
				Message msg = new Message();
				msg.what = 10001;
				msg.obj = resultJsonData;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * The handler is bound to the thread that builds the fragment, so handleMessage runs there and
	 * may touch the list view.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10001:
				String resultJsonData = (String) msg.obj;
				// On a null response the lists keep their earlier contents, which are empty on
				// first load, and an adapter is still set.
				if (resultJsonData != null) {
					pharesData(resultJsonData);
					Log.i(TAG, upDateFirmWareList.size() + "");
				}
				// The fragment can be detached while the request runs; getActivity is then null
				// and no adapter is built.
				if(getActivity() != null){
					LvAdapter mLvAdapter = new LvAdapter(getActivity());
					mListView.setAdapter(mLvAdapter);
				}
				break;
				default:
					super.handleMessage(msg);
				break;
			}
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		checkVersion_FirmwareUpdata1(position);
	}
	/**
	 * Both lists are cleared first so a repeated parse does not duplicate rows. Adds happen per
	 * entry, so a JSONException keeps the entries parsed before it. If the third entry lacks
	 * "filepath", two rows appear.
	 */
	private void pharesData(String jsons) {
		upDateFirmWareList.clear();
		infoList.clear();
		try {
			JSONObject mJSONObject = new JSONObject(jsons);
			statusCode = mJSONObject.getString("statusCode");
			JSONArray jsonArray = mJSONObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				VerisonInfo verisonInfo = new VerisonInfo();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				verSionCode = jsonObject.getInt("versionCode");
				filepath = jsonObject.getString("filepath");
				versionNames = jsonObject.getString("versionName");
				verisonInfo.setVersionCode(verSionCode);
				verisonInfo.setFilepath(filepath);
				verisonInfo.setVersionName(versionNames);
				// A versionCode of 5 becomes the label "服务器上的版本：5".
				upDateFirmWareList.add("服务器上的版本：" + verSionCode);
				infoList.add(verisonInfo);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	//先获取数据之后，再升级本地固件
	private void checkVersion_FirmwareUpdata1(int position) {
		// Checks run in order: connection, then battery, then version data; each failure shows its
		// own toast.
		if(GlobalData.status_Connected){
			// A battery level of 29 shows the no-charge toast, and 30 or more proceeds.
			if(GlobalData.POWER_BATTERY >= 30){
				if(infoList != null){
					UpdataFirmware upfirmwareManager = new UpdataFirmware(getActivity());
					Log.i(TAG, "version_firmware url = " + infoList.get(position).getFilepath() + ":versionname = " + infoList.get(position).getVersionName()
							+ ": versioncode = " + infoList.get(position).getVersionCode());
					// pharesData never sets a description, so that argument carries whatever
					// VerisonInfo holds by default. After this call the saved firmware version is
					// cleared, so the about screen shows the connect prompt.
					upfirmwareManager.checkUpdateInfo(infoList.get(position).getFilepath(), infoList.get(position).getVersionName(),infoList.get(position).getVersionCode(),infoList.get(position).getDescription());
					//清空已保存的固件版本
					PrefUtils.setString(getActivity(),"version_firmware","");
				}else{
					UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.get_info_of_the_new_firmware_failed));
				}
			}else{
				UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.ble_connect_status_ble_nocharge));
			}
		}else{
			UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.ble_connect_status_ble_nolinkble));
		}
	}
	
	class LvAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private Context context;

		public LvAdapter(Context context) {
			this.context =context;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the shared list on each call, so the count matches its contents at draw time.
			return upDateFirmWareList.size();
		}

		@Override
		public Object getItem(int position) {
			return upDateFirmWareList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows reuse the ViewHolder stored in the tag, which avoids a findViewById
			// per row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.fragment_checkupdate_list_item, null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.tv_item_update_firmware);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.name.setText(upDateFirmWareList.get(position));
			return convertView;
		}

		class ViewHolder {
			TextView name;
		}
	}

}
