/*
 * Builds the firmware-upload dialog in two steps: setters store a title, message and
 * positive-button text and listener, then create() inflates the upload layout into a new dialog
 * and fills in those texts. create() also publishes the status line, message, progress bar and
 * button as public Builder fields, so callers can read them only after create() has run. A click
 * on the button goes to the stored listener, with the dialog and BUTTON_POSITIVE, and does nothing
 * when no listener is set.
 */
package com.soltetix.w22androidapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;

/**
 * The firmware-upload dialog: a title, a status line, a 0..100 progress bar, a message and a
 * confirm button that stays hidden until the transfer ends. The caller reaches the views through
 * the Builder's fields after create().
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;

		/**
		 * Null until create() runs; a second create() on the same Builder points all four fields
		 * at the newer dialog's views.
		 */
		public Button bt_complete;
		public TextView tv_message_status;
		public TextView dialog_message;
		public ProgressBar progressBar_transport;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_upfirmware, null);
			dialog.setContentView(layout);
			// When the dialog has no window, only the animation style is skipped and the dialog is
			// still returned.
			if (dialog.getWindow() != null) {
				dialog.getWindow().setWindowAnimations(R.style.Animation_CustomDialog);
			}
			((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
			tv_message_status = (TextView) layout.findViewById(R.id.tv_message_status);
			progressBar_transport = (ProgressBar) layout.findViewById(R.id.progressBar_transport);
			dialog_message = (TextView) layout.findViewById(R.id.dialog_message);
			dialog_message.setText(message);
			bt_complete = (Button) layout.findViewById(R.id.dialog_positiveButton);
			bt_complete.setText(positiveButtonText);
			// The listener field is read at click time, so a setPositiveButton call after create()
			// changes what a click does, though the button keeps its old text.
			bt_complete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (positiveButtonClickListener != null) {
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				}
			});
			return dialog;
		}
	}
}
