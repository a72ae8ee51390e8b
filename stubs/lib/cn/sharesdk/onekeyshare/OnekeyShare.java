// Stand-in for the outside share SDK (cn.sharesdk), which is a service not served here: show() hands
// the title, text and picture to Android's own share intent (ACTION_SEND, in a chooser).
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * The title becomes EXTRA_SUBJECT; text, comment and site URL are joined by newlines into
 * EXTRA_TEXT; a set image path is sent as a file URI; and the site, or else the title, heads the
 * chooser.
 */
public class OnekeyShare {

	private String title = "";
	private String text = "";
	private String imagePath;
	private String comment = "";
	private String site = "";
	private String siteUrl = "";

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		StringBuilder body = new StringBuilder(text == null ? "" : text);
		for (String more : new String[] { comment, siteUrl }) {
			if (!TextUtils.isEmpty(more)) {
				body.append(body.length() > 0 ? "\n" : "").append(more);
			}
		}
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		if (!TextUtils.isEmpty(imagePath)) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		} else {
			send.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(send, TextUtils.isEmpty(site) ? title : site);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
