/*
 * Shows an untitled SOS alert dialog built from a user name and a latitude/longitude pair.
 * onCreate sets the layout, binds the views and then fills them. One text holds the user name with
 * the time the dialog was created, and two texts hold map links to the same coordinates on two
 * different map host sets. Tapping the OK view forwards the click to the listener supplied at
 * construction.
 */
package com.soltetix.w22androidapp.adpter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PopSosDialog extends Dialog implements View.OnClickListener {

	private TextView tv_title_sos;
	private TextView tv_username_sos;
	private TextView tv_position_sos;
	private TextView tv_username_sos2;
	private TextView tv_position_sos2;
	private TextView tv_ok_sos;
	private Context context;
	private String userName = null;
	/**
	 * Coordinates are kept as strings and inserted verbatim into the links, latitude first.
	 */
	private String lng = null;
	private String lat = null;
	private OnSosMessageDialogListener listener;

	public PopSosDialog(Context context, String userName, String lng,
			String lat, OnSosMessageDialogListener listener) {
		super(context);
		this.context = context;
		this.userName = userName;
		this.lng = lng;
		this.lat = lat;
		this.listener = listener;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, and initView must run
		// before initData because initData writes into the views it finds.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_sos_message);
		initView();
		initData();
	}

	private void initData() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// The timestamp is taken when the dialog is created and formatted in the default locale as
		// date plus 24-hour time.
		String time = sDateFormat.format(new Date());
		String message1 = userName
				+ context.getResources().getString(R.string.sos_sms_activate)
				+ " " + time + " "
				+ context.getResources().getString(R.string.sos_sms_location) + " ";
		String message2 = context.getResources().getString(
				R.string.sos_new_email_warn1);
		// Both link blocks put a caption above the coordinates on each of two hosts, separated by
		// a blank line. shortUrl and shortUrl1 differ only in the hosts they use.
		String shortUrl = context.getResources().getString(
				R.string.sos_message_mainactivity_popwindow1)
				+ "\n"
				+ "http://www.google.com/maps?q=loc:"
				+ lat
				+ ","
				+ lng
				+ "\n"
				+ "\n"
				+ context.getResources().getString(
						R.string.sos_message_mainactivity_popwindow2)
				+ "\n"
				+ "http://maps.google.com/maps?q=loc:" + lat + "," + lng;
		String shortUrl1 = context.getResources().getString(
				R.string.sos_message_mainactivity_popwindow1)
				+ "\n"
				+ "http://www.google.cn/maps?q=loc:"
				+ lat
				+ ","
				+ lng
				+ "\n"
				+ "\n"
				+ context.getResources().getString(
						R.string.sos_message_mainactivity_popwindow2)
				+ "\n"
				+ "http://maps.google.cn/maps?q=loc:" + lat + "," + lng;
		tv_username_sos.setText(message1);
		tv_position_sos.setText(shortUrl);
		tv_username_sos2.setText(message2);
		tv_position_sos2.setText(shortUrl1);
	}

	private void initView() {
		tv_title_sos = (TextView) findViewById(R.id.tv_title_sos);
		tv_username_sos = (TextView) findViewById(R.id.tv_username_sos);
		tv_position_sos = (TextView) findViewById(R.id.tv_position_sos);
		tv_username_sos2 = (TextView) findViewById(R.id.tv_username_sos2);
		tv_position_sos2 = (TextView) findViewById(R.id.tv_position_sos2);
		tv_ok_sos = (TextView) findViewById(R.id.tv_ok_sos);

		tv_ok_sos.setOnClickListener(this);
	}

	public interface OnSosMessageDialogListener {
		public void onClick(View v);
	}

	@Override
	public void onClick(View v) {
		// The constructor's listener must be non-null, because the OK click is passed straight to
		// it.
		listener.onClick(v);
	}

}
