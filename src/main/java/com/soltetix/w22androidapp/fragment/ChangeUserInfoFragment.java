/*
 * Fills four edit fields from the stored profile. On the save button it checks that weight and
 * height are not blank, posts all four values, and keeps the edited values in a field until the
 * reply comes. Only a reply with success 1 writes them to local storage, so a failed or rejected
 * save leaves the stored profile unchanged while the screen still shows the edits. Name and
 * surname may be sent empty.
 */
package com.soltetix.w22androidapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.net.NetWorkAccessTools;
import com.soltetix.w22androidapp.utils.HttpUtil;
import com.soltetix.w22androidapp.utils.PhoneUtil;
import com.soltetix.w22androidapp.utils.UIToastUtil;
import com.soltetix.w22androidapp.utils.UserInformationUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * Left menu "personal info" inside MainActivity: shows the stored name, surname, weight and height,
 * and saves the edited values to the registration service (action personal_info, as the profile
 * form does) and, once it accepts them, on the phone.
 */
public class ChangeUserInfoFragment extends Fragment implements View.OnClickListener,
		NetWorkAccessTools.RequestTaskListener<JSONObject> {

	/**
	 * This request code is sent with the post and handed back to the callbacks; the screen sends
	 * only this one request, so the callbacks never check the code.
	 */
	private static final int REQUEST_SAVE_PERSONAL_INFO = 301;
	private EditText et_name, et_surname, et_weight, et_height;
	/**
	 * Set again on each save tap before the post, so a second tap before the first reply replaces
	 * it, and the first reply would then store the later values.
	 */
	private UserInformationUtils.UserInfo edited;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_change_userinfo, container, false);
		et_name = (EditText) view.findViewById(R.id.changeinfo_et_name);
		et_surname = (EditText) view.findViewById(R.id.changeinfo_et_surname);
		et_weight = (EditText) view.findViewById(R.id.changeinfo_et_weight);
		et_height = (EditText) view.findViewById(R.id.changeinfo_et_height);
		view.findViewById(R.id.layout_setting_changeinfo_completed).setOnClickListener(this);
		// The profile is read each time the view is created, so the fields show what is stored now
		// and not unsaved edits from an earlier view.
		UserInformationUtils.UserInfo info = UserInformationUtils.getUserInfoFromSP(getActivity());
		et_name.setText(info.getName());
		et_surname.setText(info.getSurName());
		et_weight.setText(info.getWeight());
		et_height.setText(info.getHeight());
		// The labels name the stored units as the profile form reads them: any unit other than KG is lb, other than CM is in.
		((TextView) view.findViewById(R.id.changeinfo_label_weight)).setText(getString(R.string.changeinfo_label_weight,
				getString(TextUtils.equals(info.getUmWeight(), "KG") ? R.string.kg : R.string.lb)));
		((TextView) view.findViewById(R.id.changeinfo_label_height)).setText(getString(R.string.changeinfo_label_height,
				getString(TextUtils.equals(info.getUmHeight(), "CM") ? R.string.cm : R.string.inch)));
		return view;
	}

	@Override
	public void onClick(View v) {
		String name = et_name.getText().toString().trim();
		String surname = et_surname.getText().toString().trim();
		String weight = et_weight.getText().toString().trim();
		String height = et_height.getText().toString().trim();
		// Checked after trim, so a field holding only spaces is rejected too; weight is checked
		// first, so when both are blank only the weight message shows.
		if (weight.isEmpty()) {
			UIToastUtil.setToast(getActivity(), getString(R.string.reg_reget_weight_cannt_null));
			return;
		}
		if (height.isEmpty()) {
			UIToastUtil.setToast(getActivity(), getString(R.string.reg_reget_height_cannt_null));
			return;
		}
		// Fields left null keep their stored values when persisted.
		edited = new UserInformationUtils.UserInfo(name, surname, null, null, weight, height, null, null, null, null,
				null, null, null, null, null);
		// The eight parameter names and the eight values after the array are given in the same
		// order, so adding a parameter means adding its name and its value at matching positions.
		Map<String, String> params = NetWorkAccessTools.getParameterMap(new String[] { "key_check", "deviceid",
				"UserIDHelo", "name", "surname", "weight", "height", "action" }, HttpUtil.getOrigKeyCheck(getActivity()),
				PhoneUtil.getDeviceID(getActivity()), UserInformationUtils.getUserIDOrig(getActivity()), name, surname,
				weight, height, "personal_info");
		NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(
				"https://portal.example/registrationhelo.php", params, null, REQUEST_SAVE_PERSONAL_INFO, this);
	}

	@Override
	public void onRequestSuccess(JSONObject t, int requestCode) {
		// The reply can arrive after the user has left the screen; without an activity neither
		// storage nor toasts can be reached, so the result is dropped and nothing is stored.
		if (getActivity() == null) {
			return;
		}
		// optInt gives 0 when success is missing or not a number, so such a reply is treated as a
		// failure.
		if (t.optInt("success") == 1) {
			UserInformationUtils.persistenceUserInfo(getActivity(), edited);
			UIToastUtil.setToast(getActivity(), getString(R.string.changeinfo_saved));
		} else {
			UIToastUtil.setToast(getActivity(), getString(R.string.changeinfo_save_failed));
		}
	}

	/**
	 * On a network failure the edits remain only on screen and in edited, and nothing is written
	 * locally.
	 */
	@Override
	public void onRequestFail(int requestCode) {
		if (getActivity() != null) {
			UIToastUtil.setToast(getActivity(), getString(R.string.changeinfo_save_failed));
		}
	}

	/**
	 * No progress is shown while saving, so the start, loading and finish callbacks are left
	 * empty.
	 */
	@Override
	public void onRequestStart(int requestCode) {
	}

	@Override
	public void onRequestLoading(int requestCode, long current, long count) {
	}

	@Override
	public void onRequestFinish() {
	}
}
