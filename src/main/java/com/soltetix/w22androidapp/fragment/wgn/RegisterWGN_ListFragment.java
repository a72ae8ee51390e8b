/*
 * Lists the helo devices registered under one WGN device, whose id comes from the GETWGNID
 * argument, and lets the user add a new device by name. On view creation it posts a query with
 * request code 1, and on success it rebuilds dataList from the response's devicelist and has the
 * handler refresh the adapter. The add button posts the typed name and the MAC stored under the
 * Target preference with request code 3, and on success it appends that pair locally instead of
 * querying again. A modal progress dialog is open during each request, and marker files on
 * external storage choose the server endpoint.
 */
package com.soltetix.w22androidapp.fragment.wgn;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.constant.RegisterWGN_List_domin;
import com.soltetix.w22androidapp.net.NetWorkAccessTools;
import com.soltetix.w22androidapp.utils.HttpUtil;
import com.soltetix.w22androidapp.utils.PhoneUtil;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.TextViewUtil;
import com.soltetix.w22androidapp.utils.UIToastUtil;
import com.soltetix.w22androidapp.utils.UserInformationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterWGN_ListFragment extends Fragment implements android.view.View.OnClickListener ,NetWorkAccessTools.RequestTaskListener<JSONObject>{
	private String wgnId =null;
	private TextView tv_wgn_pair_new_helo;
	private TextView tv_helo_text;
	private ListView lv_wgn_helo_list;
	private RegisterWGN_List_Adapter mRegisterWGN_List_Adapter;
	/**
	 * This list is the adapter's backing list, so clear and add calls here appear on screen after
	 * notifyDataSetChanged.
	 */
	private List<RegisterWGN_List_domin> dataList = new ArrayList<RegisterWGN_List_domin>();
	public static final String GETWGNID = "get_wgn_id";
	private RelativeLayout rl_image_pair_new_helo;
	private RelativeLayout rl_image_add_new_helo;
	private TextView tv_add_new_helo_text1;
	private TextView tv_add_new_helo_text2;
	private EditText et_add_device_name;
	private TextView tv_wgn_add_new_helo;
	private ScrollView sl_image_add_new_helo;
	private Handler handler;
	private ProgressDialog mPd;
	private String userIDHelo;
	/**
	 * The handler reacts to NETWORKERROR, ADD_DEVICE_TO_SERVER_SUCCESS and
	 * QUERY_DEVICE_LIST_TO_SERVER_SUCCESS, while postRequest receives the literals 1 and 3, which
	 * have the same values as GETDEVICELISTFROMSERVER and ADD_DEVICE_TO_SERVER.
	 */
	private static final int GETDEVICELISTFROMSERVER = 1;
	private static final int NETWORKERROR = 2;
	private static final int ADD_DEVICE_TO_SERVER = 3;
	private static final int ADD_DEVICE_TO_SERVER_SUCCESS =4;
	private static final int QUERY_DEVICE_LIST_TO_SERVER_SUCCESS =5;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register_wgn_list, container, false);
		initView(view);
		// initHandler and getWGNID must both run before getData, because a query reply posts to
		// handler and getData sends nothing while wgnId is null.
		initHandler();
		getWGNID();
		getData();
		initListener();

		return view;
	}

	/** 获取传入的wgn设备id */
	private void getWGNID() {
		Bundle arguments = getArguments();
		if (arguments != null){
			// If the key is missing, wgnId stays null, so no query is made and the list stays
			// empty.
			wgnId = arguments.getString(GETWGNID,null);
		}
	}

	private void initView(View view) {
		lv_wgn_helo_list = (ListView) view.findViewById(R.id.lv_wgn_helo_list);
		tv_wgn_pair_new_helo = (TextView) view.findViewById(R.id.tv_wgn_pair_new_helo);
		//设置监听事件
		tv_wgn_pair_new_helo.setOnClickListener(this);

		//设置 tv_helo_text 文本内容
		tv_helo_text = (TextView) view.findViewById(R.id.tv_helo_text);
		SpannableStringBuilder setSpanString = TextViewUtil.changeColorForText(getResources().getString(R.string.register_your_wgn_helo_list_text), 24, 36, Color.RED);
		tv_helo_text.setText(setSpanString);
		
		//添加helo界面
		rl_image_pair_new_helo = (RelativeLayout) view.findViewById(R.id.rl_image_pair_new_helo);
		rl_image_add_new_helo = (RelativeLayout) view.findViewById(R.id.rl_image_add_new_helo);
		tv_add_new_helo_text1 = (TextView) view.findViewById(R.id.tv_add_new_helo_text1);
		tv_add_new_helo_text2 = (TextView) view.findViewById(R.id.tv_add_new_helo_text2);
		et_add_device_name = (EditText) view.findViewById(R.id.et_add_device_name);
		tv_wgn_add_new_helo = (TextView) view.findViewById(R.id.tv_wgn_add_new_helo);
		tv_wgn_add_new_helo.setOnClickListener(this);

		sl_image_add_new_helo = (ScrollView) view.findViewById(R.id.sl_image_add_new_helo);
	}
	/**重命名名字的监听器*/
	private void initListener() {
		// The adapter wraps dataList itself rather than a copy of its items, so the later clear
		// and add calls on dataList are visible to it.
		mRegisterWGN_List_Adapter = new RegisterWGN_List_Adapter(getActivity(), dataList);
		lv_wgn_helo_list.setAdapter(mRegisterWGN_List_Adapter);
		mRegisterWGN_List_Adapter.setChangeDeviceNameListener(
				new RegisterWGN_List_Adapter.ChangeDeviceName() {
					@Override
					public void setEditDeviceNameToServer(String deviceName, int position) {
						Log.d("sqs", "wgn修改设备名: " + deviceName +", position = " + position);
						// A rename only changes the local entry at position and redraws the list,
						// and nothing is sent to the server here.
						dataList.get(position).setDeviceName(deviceName);
						mRegisterWGN_List_Adapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Hides the pairing panel and shows the add form, and nothing in this class switches back.
	 */
	private void changeView() {
		rl_image_pair_new_helo.setVisibility(View.GONE);
		rl_image_add_new_helo.setVisibility(View.VISIBLE);
		sl_image_add_new_helo.setVisibility(View.VISIBLE);
		SpannableStringBuilder setSpanString = TextViewUtil.changeColorForText(getResources().getString(R.string.register_your_wgn_helo_add_new_helo_text), 25, 32, Color.GREEN);
		tv_add_new_helo_text1.setText(setSpanString);
	}
	/**通过wgn设备的id获取所有helo设备的  mac地址*/
	private void getData() {
		userIDHelo = UserInformationUtils.getUserIDOrig(getActivity());
		// A request is made only when both the stored user id and wgnId are non-null.
		if ((userIDHelo!=null)&&(wgnId!=null)) {
			Map<String, String> parameterMap = NetWorkAccessTools.getParameterMap(
					new String[]{"key_check", "deviceid", "action", "UserIDHelo", "wgnid"},
					HttpUtil.getOrigKeyCheck(getActivity()), PhoneUtil.getDeviceID(getActivity()),
					"get_info_deviceid", userIDHelo, wgnId);
			String url = connEnvironment();
			// Request code 1 comes back in onRequestSuccess and selects the list-loading branch.
			NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(url, parameterMap, null, 1, this);
		}
	}
	private void initHandler() {
		// The no-argument Handler binds to the thread running onCreateView, so the adapter refresh
		// and the toasts in handleMessage run there and not on the network callback's thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case QUERY_DEVICE_LIST_TO_SERVER_SUCCESS:
					// The adapter already shown over dataList is refreshed whenever the list loads.
					mRegisterWGN_List_Adapter.notifyDataSetChanged();
					break;
				case ADD_DEVICE_TO_SERVER_SUCCESS:
					UIToastUtil.setToast(getActivity(),getResources().getString(R.string.guardian_sos_success_));
					// The device just added is appended locally from the fields set in onClick,
					// without fetching the list again.
					upDateQueryList(); 
					break;
				case NETWORKERROR:
					UIToastUtil.setToast(getActivity(),getResources().getString(R.string.net_work_error_));;
					break;

				default:
					break;
				}
			}
		};
	}
	/**
	 * onClick sets these just before the add request, and upDateQueryList reads them again when
	 * that request succeeds.
	 */
	private String deviceNameForAdd =null;
	private String deviceIDMac =null;
	/**更新一下原来的设备列表*/
	private void upDateQueryList() {
		RegisterWGN_List_domin _mRegisterWGN_List_domin = new RegisterWGN_List_domin();
		_mRegisterWGN_List_domin.setDeviceMacAddress(deviceIDMac );
		_mRegisterWGN_List_domin.setDeviceName(deviceNameForAdd);
		dataList.add(_mRegisterWGN_List_domin ); ;
		mRegisterWGN_List_Adapter.notifyDataSetChanged();
	}
	/**添加一个helo设备名和mac地址到服务器*/
	private void addNewHeloToServer() {
		// The name goes as nomedevice and the MAC as deviceIdHelo, and userIDHelo is whatever
		// getData read when the view was created.
		Map<String, String> parameterMap2 = NetWorkAccessTools.getParameterMap(
				new String[]{"key_check", "deviceid", "action", "UserIDHelo", "wgnid",
				"nomedevice", "deviceIdHelo"},
				HttpUtil.getOrigKeyCheck(getActivity()), PhoneUtil.getDeviceID(getActivity()),
				"add_deviceidinfo", userIDHelo, wgnId, deviceNameForAdd, deviceIDMac);
		String url = connEnvironment();
		// Request code 3 selects the add branch in onRequestSuccess.
		NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(url, parameterMap2, null, 3, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_wgn_pair_new_helo:
			changeView();
			break;
		case R.id.tv_wgn_add_new_helo://点击添加
			// getText().toString() does not return null, so only a missing Target preference stops
			// the request, and an empty name is still sent.
			deviceIDMac  = PrefUtils.getString(getActivity(),"Target",null);
			deviceNameForAdd = et_add_device_name.getText().toString();
			if ((deviceNameForAdd!=null)&&(deviceIDMac!=null)) {
				addNewHeloToServer();
			}	
			break;
		default:
			break;
		}
	}

	/**
	 * connecting destination of connection environment
	 */
	private String connEnvironment() {
		// declare sd file object
		File sdFilePro = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/helo_dev.txt");
		File sdFileDev = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/helo_stg.txt");
		// If either marker file exists on external storage, the dev endpoint is used, and with
		// neither the production endpoint is used; this check runs again on every request.
		String url = "";
		//here determine whether the file exists
		if (sdFilePro.exists() || sdFileDev.exists()) {
			Log.d("sqs", "使用dev wgn");
			url = "https://app-server.example/registrationhelodev.php";
		} else {
			Log.d("sqs", "使用produ wgn");
			url = "https://app-server.example/registrationhelo.php";
		}
		return url;
	}
	@Override
	public void onRequestStart(int requestCode) {
		// A dialog is created for each request, and onRequestFinish dismisses it.
		createProgressDialog();
	}
	@Override
	public void onRequestLoading(int requestCode, long countSize, long loadingSize) {
		
	}
	@Override
	public void onRequestSuccess(JSONObject t, int requestCode) {
		Log.d("sqs","网络访问成功:"+ t.toString());
		// status stays -1 when success is absent or is not an int, and then neither branch below
		// acts.
		int status  = -1;
	    try {
			status = t.getInt("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		switch (requestCode) {
		case 1://loading the query list of the all devic ed
			Log.d("sqs","请求服务器的wgn设备列表成功");
			if (status==1) {
	                // Example: a devicelist holding one object with deviceIdHelo "A" and
	                // nomedevice "B" produces one entry with MAC "A" and name "B".
	                JSONArray _jSONArray = t.optJSONArray("devicelist");
		        // dataList is cleared first, then the entries are appended.
		        dataList.clear();
		        for (int i = 0; i < _jSONArray.length(); i++) {
		        	RegisterWGN_List_domin _mRegisterWGN_List_domin = new RegisterWGN_List_domin();
		        	_mRegisterWGN_List_domin.setDeviceMacAddress(_jSONArray.optJSONObject(i).optString("deviceIdHelo"));
		        	_mRegisterWGN_List_domin.setDeviceName(_jSONArray.optJSONObject(i).optString("nomedevice"));
		        	dataList.add(_mRegisterWGN_List_domin);	
					}
		        // Sent to handler so the adapter is refreshed on the handler's thread.
		        handler.sendEmptyMessage(QUERY_DEVICE_LIST_TO_SERVER_SUCCESS);
			}
			break;
		case 3:
			Log.d("sqs","向服务器添加一个wgn设备成功");
			// Only status 1 triggers the toast and the local append, and any other status passes
			// with no feedback.
			if (status==1) { 
				handler.sendEmptyMessage(ADD_DEVICE_TO_SERVER_SUCCESS);
			}
			break;
		}	
	}
	@Override
	public void onRequestFail(int requestCode) {
	}
	@Override
	public void onRequestFinish() {
		// Clearing mPd after dismissing it means that a second finish callback does nothing.
		if (mPd != null) {
			mPd.dismiss();
			mPd = null;
		}
	}
	/**
	 * 创建进度条
	 */
	private void createProgressDialog() {
		mPd = new ProgressDialog(getActivity());
		mPd.setMessage(getString(R.string.text_text_dialog_registration));
		// The dialog is not cancelable, so the user cannot leave it until onRequestFinish runs.
		mPd.setCancelable(false);
		mPd.show();
	}
}
