/*
 * Shows toasts that use the toast_layout view with a given message, position and duration, through
 * one static Toast. The public overloads default to centred gravity and zero offsets before
 * calling showToast.
 */
package com.soltetix.w22androidapp.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.soltetix.w22androidapp.R;

public class PopToast {

	/**
	 * Shared by all calls, so each call reconfigures and shows the same toast object.
	 */
	private static Toast mToast;

	public static void popLongToast(Context context, String msg, int gravity,
			int xoffset, int yoffset) {
		showToast(context, msg, gravity, xoffset, yoffset, 1);
	}

	public static void popLongToast(Context conetxt, String msg, int gravity) {
		popLongToast(conetxt, msg, gravity, 0, 0);
	}

	public static void popLongToast(Context conetxt, String msg) {
		popLongToast(conetxt, msg, Gravity.CENTER);
	}

	// 短吐司
	public static void popShortToast(Context context, String msg, int gravity,
			int xoffset, int yoffset) {
		showToast(context, msg, gravity, xoffset, yoffset, 0);
	}

	public static void popShortToast(Context conetxt, String msg, int gravity) {
		popShortToast(conetxt, msg, gravity, 0, 0);
	}

	public static void popShortToast(Context conetxt, String msg) {
		popShortToast(conetxt, msg, Gravity.CENTER);
	}

	// 显示吐司
	private static void showToast(Context context, String msg, int gravity,
			int xoffset, int yoffset, int duration) {
		// The application context is used so the static toast does not hold the caller's Activity.
		context = context.getApplicationContext();
		if (mToast == null) {
			mToast = new Toast(context);
		}
		// An empty parent gives the inflater a root for layout params; attachToRoot is false, so
		// the view is never added to it.
		ViewGroup viewGroup = new ViewGroup(context) {
			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {

			}
		};
		View toastView = LayoutInflater.from(context).inflate(
				R.layout.toast_layout, viewGroup, false);
		TextView textView = (TextView) toastView.findViewById(R.id.text_view);
		textView.setText(msg);
		mToast.setView(toastView);
		mToast.setGravity(gravity, xoffset, yoffset);
		// Callers pass 1 from the long variants and 0 from the short ones, matching
		// Toast.LENGTH_LONG and LENGTH_SHORT.
		mToast.setDuration(duration);
		mToast.show();
	}
}
